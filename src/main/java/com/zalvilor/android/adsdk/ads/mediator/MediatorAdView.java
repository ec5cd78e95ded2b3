/*
 * Shows a banner from one mediated ad adapter inside a FrameLayout. The adapter is chosen for each
 * request by the adapter class carried in the HawkAdRequest. loadAd builds a new HawkBannerAdapter
 * by reflection only when that class differs from the last one built. render then turns the
 * platform entity into a Bundle of server parameters and asks the adapter for a banner.
 * switchOtherView later puts the adapter's banner view into this layout, and the isAllowSwith flag
 * links the two calls so that a reused adapter skips one swap.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zalvilor.android.adsdk.R;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkBannerAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.Iterator;
import java.util.Map;

/**
 * Hosts one banner from a mediated adapter. The adapter is rebuilt only when the requested adapter
 * class differs from the last one that was built successfully.
 */
public class MediatorAdView extends FrameLayout{


    /**
     * Cleared to null by destory; on the XML path init casts it to Activity, so inflating this
     * view with any other Context type throws ClassCastException.
     */
    private Context mContext;
    private String adUnitidStr;
    private String adSizeStr;
    private HkMediatorAdSize mHkAdSize;
    private HawkAdRequest mHawkAdRequest;
    /**
     * Adapter class of the last successful build, or null after a failed build, so a later loadAd
     * with the same class tries a fresh build instead of reusing nothing.
     */
    private Class<? extends BaseAdAdapter> mLastClazz;

    /**
     * True when the last loadAd built a new adapter and false when it reused the old one; a false
     * value makes the next switchOtherView only reset the flag.
     */
    private boolean isAllowSwith = true;
    private HawkAdapterListener mHawkAdapterListener;
    private HawkBannerAdapter mNewBannerAdapter;
    private HawkAdListener mHawkAdListener;

    public MediatorAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Built from code, this constructor skips init, so no size is read; setAdSize must be called
     * before loadAd for mHkAdSize to be set.
     */
    public MediatorAdView(Context context) {
        super(context);
        this.mContext = context;
    }

    public MediatorAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Reads hkAdSize from the ads styleable; a missing or empty value throws
     * IllegalArgumentException, so every XML-inflated instance must declare it.
     */
    private void init(Context context, AttributeSet attrs) {
        this.mContext = (Activity) context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ads);
        adSizeStr = a.getString(R.styleable.ads_hkAdSize);
        if (TextUtils.isEmpty(adSizeStr)) {
            throw new IllegalArgumentException("adSize cann't null");
        }
        prepare();
    }

    /**
     * Runs the current field values through the setters; from init the unit id and listener are
     * still null, so the real effect is setAdSize turning adSizeStr into mHkAdSize.
     */
    private void prepare() {
        if (TextUtils.isEmpty(adSizeStr)) {
            return;
        }
        setUnitId(adUnitidStr);
        setAdSize(adSizeStr);
        setAdListener(mHawkAdListener);
    }


    /**
     * A null adapter class throws. A new class destroys the old adapter, builds another and
     * reports code 20 to the ad listener if that build fails. The same class reuses the adapter
     * and clears isAllowSwith. render runs in every case that does not throw, and does nothing
     * when no adapter exists.
     */
    @RequiresPermission("android.permission.INTERNET")
    public void loadAd(HawkAdRequest mHawkAdRequest,PlatFormAlgEntity mPlatFormAlgEntity){
        this.mHawkAdRequest = mHawkAdRequest;
        Class<? extends BaseAdAdapter> clazz = mHawkAdRequest.getClass() == null ? null : mHawkAdRequest.getAdapterClazz();
        if (clazz == null) {
            throw new IllegalArgumentException("广告平台的adapter 不能为 null");

        }else if(clazz!=mLastClazz){
            if(mNewBannerAdapter!=null){
                mNewBannerAdapter.onDestroy();
                mNewBannerAdapter = null;
            }
            mNewBannerAdapter = getHawkBannerAdapter(clazz);
            mLastClazz = mNewBannerAdapter == null ? null : clazz;
            if(mNewBannerAdapter == null && mHawkAdListener != null){
                mHawkAdListener.onAdFailedToLoad(20);
            }
            isAllowSwith = true;
        }else{
            isAllowSwith = false;
        }
        render(mPlatFormAlgEntity);
    }

    /**
     * Needs a public no-argument constructor; instantiation errors are logged and give null, while
     * a class that is not a HawkBannerAdapter throws ClassCastException out of loadAd.
     */
    private HawkBannerAdapter getHawkBannerAdapter(Class<? extends BaseAdAdapter> clazz) {
        HawkBannerAdapter mAdapter = null;
        try {
            mAdapter = (HawkBannerAdapter) clazz.newInstance();
        } catch (InstantiationException e) {
            L.e(e);
        } catch (IllegalAccessException e) {
            L.e(e);
        }
        return mAdapter;
    }



    /**
     * Copies every map entry from DataResolver into a Bundle of strings and requests a banner with
     * the listener from setMeadiatorListener; an adapter that reports itself unusable gives code
     * 20 on the ad listener instead.
     */
    private void render(PlatFormAlgEntity entity) {
        if(mNewBannerAdapter!=null){
            Bundle mBundle;
            Map<String, String> map = DataResolver.requestServerBannerParmer(entity);
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            mBundle = new Bundle();
            while (iterator.hasNext()){
                Map.Entry<String, String> next = iterator.next();
                mBundle.putString(next.getKey(),next.getValue());

            }

            // Only logs: the request still goes out with a null adapter listener.
            if(mHawkAdapterListener==null){
                L.i("(HawkAdListener 为null，请在调用loadAd()之前setAdListener()！)");
            }
        if(mNewBannerAdapter.isUseable()){
            mNewBannerAdapter.requestBannerAd(mContext,mHawkAdapterListener,mBundle,mHkAdSize,mHawkAdRequest,null);
        }else{
            if(mHawkAdListener!=null){
                mHawkAdListener.onAdFailedToLoad(20);
            }
        }
    }

    }

    /**
     * After a reuse this only re-arms the flag, so the following call does swap; otherwise it
     * replaces all children with the adapter's banner view.
     */
    public void switchOtherView() {
        if(!isAllowSwith){
            isAllowSwith = true;
            return;
        }
        if(mNewBannerAdapter!=null){
            removeAllViews();
            addView(mNewBannerAdapter.getBannerView());
        }
    }



    protected void onPause() {

    }


    protected void onResume() {

    }

    protected void onStart() {

    }


    protected void onStop() {
    }

    public void setUnitId(String adUnitId) {
        this.adUnitidStr = adUnitId;
    }

    public void setAdSize(@NonNull @HawkAdSize String adSize) {
        this.adSizeStr = adSize;
        // Converts the size string into the size object that render passes to requestBannerAd.
        mHkAdSize = HawkAdSizeHelp.transformToTclAdSize(adSizeStr);
    }

    public void setMeadiatorListener(HawkAdapterListener listener){
        this.mHawkAdapterListener = listener;
    }
    public void setAdListener(HawkAdListener listener){
        this.mHawkAdListener = listener;
    }

    /**
     * Destroys and drops the adapter and clears the context reference.
     */
    public void destory(){
        if(mNewBannerAdapter!=null){
            mNewBannerAdapter.onDestroy();
            mNewBannerAdapter = null;
        }
        if(mContext!=null){
            mContext = null;
        }

    }


}
