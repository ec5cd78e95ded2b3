/*
 * Runs a fallback chain of interstitial ad requests. It reads the ad unit's settings from a JSON
 * string in shared preferences, builds a sorted list of platform entries, and asks the subclass to
 * load from one entry at a time. Each request starts a timer on mHandler. A timeout or an
 * onLoadFail call removes that entry from the working list and picks the next one, while
 * onAdLoaded stops the timer. Once the working list is empty, the full list refills it, so a later
 * excute starts over.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
import com.zalvilor.android.adsdk.ads.mediator.util.AlgUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class TacticsInterstitial {

    /**
     * Entry most recently handed to load; the timeout handler treats it as the one that ran out of
     * time.
     */
    private PlatFormAlgEntity lastPlatform;
    private boolean                    inited;
    /**
     * Request timeout in milliseconds once initData has run; the config stores seconds.
     */
    private int                        mWaitTime;
    private static final int            SWITCH_PLATFORM = 1;
    private static final int            PROLAOD = 2;
    private static final int            WAITTIME = 4;
    private String                     json;
    private String                     mAdUnid;
    private Context                    mContext;
    /**
     * mPlatForms is the full sorted list; mSwitchPlatForms is the working copy that failed entries
     * are removed from.
     */
    private List<PlatFormAlgEntity>               mPlatForms;
    private List<PlatFormAlgEntity>               mSwitchPlatForms;

    private  boolean isReport = false;

    private boolean isJoinNextRandomFailed;
    /**
     * Passed to AlgUtil.priority on every pick; may be null.
     */
    private Integer mPlatformIdShouldIgnored = null;

    /**
     * Stores context, unit id and ignored platform id first, because initData and the pick read
     * them from fields.
     */
    public void excute(Context c,String adUnid,Integer platformId,int[] platformIds){
        mContext                   = c;
        this.mAdUnid               = adUnid;
        this.mPlatformIdShouldIgnored = platformId;
        getPlatform(platformIds);
    }
    public void excute(Context c,String adUnid,Integer platformId){
        excute(c, adUnid,platformId,null);
    }


    public void getPlatform(int[] platformIds) {

        // inited only becomes true when initData succeeds, so a missing config is read again on
        // the next call.
        if (!inited) {
            inited = initData(platformIds);
        }

        // Refills the working list from the full list once every entry has been removed, for
        // example after all platforms failed in an earlier round.
        if (mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0) {
            if (mPlatForms != null) {
                mSwitchPlatForms = cloneOnePlatForms(mPlatForms);
            }
        }
        excuteLoad(getPlatFormClazz());
    }

    private boolean excuteLoad(PlatFormAlgEntity adapter) {
        if(adapter==null){
            return false;
        }
            load(adapter);
            if(BuildConfig.DEBUG){
                L.i("执行广告请求 -->" + adapter.toString());
            }
            L.i_r("已发起广告请求");
        // Clears the previous request's timeout, so only the newest request can time out.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(WAITTIME, mWaitTime);
        return true;
    }

    private boolean initData(int[] platformIds) {
        // The whole config is one JSON string whose fields are looked up by ad unit id.
        json = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "space", "");
        if(BuildConfig.DEBUG) {
            L.i("数据 ==" + json);
        }
        if (TextUtils.isEmpty(json)) {
            L.e_r("未找到此应用的数据配置");
            onError(10);
            return false;
        }

        String unitConfig = JsonPraseUtil.getStr4JsonObj(JsonPraseUtil.praseJsonStr(json),mAdUnid);

        if (TextUtils.isEmpty(unitConfig)){
            L.i_r("广告位ID: " + mAdUnid +" 不存在");
            onError(11);
            return  false;
        }

        JSONObject jsonObject = JsonPraseUtil.praseJsonStr(unitConfig);

            if (mWaitTime == 0)
            mWaitTime = JsonPraseUtil.getInt4JsonObj(jsonObject,"waitTime");

        // Negative seconds become 0 before the seconds-to-milliseconds step: -3 gives 0 ms and 8
        // gives 8000 ms, and 0 posts the timeout with no delay.
        if (mWaitTime < 0 ){
            mWaitTime = 0;
        }
        mWaitTime = mWaitTime * 1000;

        // Any non-zero isReport turns reporting on; the flag is copied onto each chosen entry.
        isReport = JsonPraseUtil.getInt4JsonObj(jsonObject,"isReport")!= 0;

        String levSdk = JsonPraseUtil.getStr4JsonObj(jsonObject, "levSdk");

        // The platform list is built once, using DataResolver's overload that takes the ids when
        // platformIds is given, then sorted by the entries' natural order.
        if (mPlatForms == null) {
            if(platformIds !=null) {
                mPlatForms = DataResolver.getOtherPlatFormConfs(levSdk, mAdUnid, platformIds);
            }
            else{
                mPlatForms = DataResolver.getOtherPlatFormConfs(levSdk, mAdUnid);
            }
            Collections.sort(mPlatForms);
        }
        return true;
    }

    /**
     * Picks the next entry, attaches its adapter class and records it as lastPlatform; returns
     * null when nothing can be picked.
     */
    private PlatFormAlgEntity getPlatFormClazz() {

        if (mSwitchPlatForms != null && mSwitchPlatForms.size() > 0) {

            if(BuildConfig.DEBUG){
                L.i_r("可选择的平台有: " + mSwitchPlatForms.toString());
            }

            PlatFormAlgEntity next = AlgUtil.priority(mSwitchPlatForms,mPlatformIdShouldIgnored);
            if(next == null){
                L.i_r("没有可用的广告平台，忽略平台:\t"+mPlatformIdShouldIgnored);
                return null;
            }
            // Entries with port type 2 skip the adapter lookup; all others need a class from
            // HawkAdPlatform.
            if(next ==null || next.getPortType()!=2){
                Class adapterClazz = HawkAdPlatform.getAdapterClass(next.getId());
                next.setPlatformClazz(adapterClazz);
                if(BuildConfig.DEBUG){
                    L.i("getPlatFormClazz -->" + next.toString()+ "  adapterClazz="+adapterClazz);
                }

                // An entry with no adapter class is dropped from both lists, so a refill never
                // offers it again, and the pick is retried.
                if(adapterClazz==null){
                    removePlatForm(mSwitchPlatForms,next.getId());
                    removePlatForm(mPlatForms,next.getId());
                    return getPlatFormClazz();
                }
            }

            next.setReport(isReport);

            lastPlatform = next;
            L.i_r("选择了平台: " + next.getName());
            return next;
        } else {
            L.i_r("没有找到注册的广告平台");
        }

        return null;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WAITTIME:
                    L.e_r("插屏广告请求超时,请检查网络"+lastPlatform.getName());
                    //handle map out of time
                    timeOutFail(lastPlatform);
                    break;
            }
        }
    };

    /**
     * Removes the timed-out entry from the working list only, notifies the subclass, then starts
     * the next pick; if none is left, excuteLoad returns false and arms no timer.
     */
    private  void timeOutFail(PlatFormAlgEntity pE){
        if(BuildConfig.DEBUG){
            L.i(" onloadfail 加载失败："+pE);
        }
        if (pE==null){
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        removePlatForm(mSwitchPlatForms, pE.getId());
        onTimeout(pE);
        excuteLoad(getPlatFormClazz());
    }

    public abstract void load(PlatFormAlgEntity entity);
    public abstract void onTimeout(PlatFormAlgEntity entity);
    public abstract void onError(@ErrorCode int errorCode);

    private void loadFail(PlatFormAlgEntity pE){
        onLoadFail(pE);
    }

    /**
     * The subclass calls this when the current platform fails. Returns false when another request
     * was started, and true when no entry remains or no request was ever made.
     */
    public boolean onLoadFail(PlatFormAlgEntity pE) {
        L.i(" onloadfail 加载失败："+pE);
        if (lastPlatform == null){
            return true;
        }

        mHandler.removeCallbacksAndMessages(null);
        removePlatForm(mSwitchPlatForms, pE.getId());

        if(excuteLoad(getPlatFormClazz())){
            return false;
        }

        return true;
    }

    public boolean isAllFail(){
        if (mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0){
            return true;
        }

        return false;
    }

    /**
     * Removes only the first entry whose id equals t. An id of 0 or below, or an empty list,
     * leaves the list unchanged.
     */
    private void removePlatForm(List<PlatFormAlgEntity> pES,int t){
        synchronized (this) {
            if(BuildConfig.DEBUG){
                L.i("移除前的平台" + pES.toString());
            }
            if (pES != null && pES.size() > 0 && t > 0) {
            Iterator<PlatFormAlgEntity> iterator = pES.iterator();
            while (iterator.hasNext()) {
                PlatFormAlgEntity object = iterator.next();
                if (object.getId() == t) {
                    iterator.remove();
                    break;
                }
            }

            L.i_r("已移除失败平台,当前供选择平台剩余 "+pES.size()+" 个");

            }
        }
    }

    /**
     * Shallow copy: it shares the entry objects, but removals from it leave mPlatForms intact.
     */
    private List<PlatFormAlgEntity> cloneOnePlatForms(List<PlatFormAlgEntity> platForms) {
        List<PlatFormAlgEntity> mSwitchPlatForms =new  ArrayList<>();
        mSwitchPlatForms.addAll(platForms);
        return mSwitchPlatForms;
    }


    /**
     * Call on a successful load so the pending timeout does not trigger a fallback.
     */
    public void onAdLoaded() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Drops pending messages so no timeout runs after the owner is destroyed.
     */
    public void onDestory(){
        mHandler.removeCallbacksAndMessages(null);
    }
}
