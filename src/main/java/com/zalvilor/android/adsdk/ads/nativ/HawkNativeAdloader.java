/*
 * Loads one native ad over HTTP and wires it to a host view. loadAd copies request settings out of
 * a config map. requestAd checks the URL and sends the request through RequestManager, using
 * getParams for the parameters. A parsed response is kept as NativeData, converted to a
 * HawkNativeAd and handed to the listener. registerNativeAdview reads that stored data, so it
 * needs a successful load first; it sets this object as click and touch listener across the view
 * tree and passes expose report URLs to EventTrace, while clicks notify the listener, pass click
 * report URLs and open the click target.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.zalvilor.android.adsdk.ads.entity.NativeData;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.JSONParser;
import com.zalvilor.android.adsdk.ads.internal.RequestManager;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.MD5Util;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * the implement for hawk ad loader
 *
 */
public class HawkNativeAdloader implements View.OnClickListener ,View.OnTouchListener, INativeAdloader{
    /**
     * Also passed to RequestManager as the request tag.
     */
    public final String TAG = "HawkNativeAdloader";
    /**
     * Keys read from the config map in loadAd.
     */
    public static final String HAWK_APP_ID = "hawkappid";
    public static final String HAWK_UNIT_ID  = "hawkunitId";
    public static final String APP_KEY = "appkey";
    public static final String UNIT_KEY = "unitIdKey";

    public static final String SESSION_ID = "sessionId";
    public static final String CSESSION_ID = "cSessionId";
    public static final String REQUEST_URL = "requestUrl";

    public static final String TYPE_CODE = "typeCode";
    public static final String SERVER_SDKID = "serverSdkId";  // server sdk id

    private Context mContext;
    private String mApppId;
    private String mAdUnitId;
    private String mAppkey;
    private String mAdUnitKey;

    /**
     * Null until a response parses; registerNativeAdview dereferences it, so it must be set before
     * that call.
     */
    private NativeData mNativeData;
    private String sdkTypeId;
    private String sessionId;
    private String cSessionId;
    private String requestUrl;
    private String requestTypeCode;

    /** ad view */
    private View mAdView;
    private HawkNativeAd mHawkNativeAd;
    private HkNativeAdListener mHkNativeAdListener;
    private JSONParser mParser = JSONParser.getInstance();


    /**
     *  load the native ad
     *
     */
    @Override
    public boolean loadAd(@NonNull Context context, @NonNull Map config, Class<HawkNativeAdapter> clazz, @NonNull
        HkNativeAdListener hkNativeAdListener) {

        // Each call overwrites all stored settings; every config value is cast to String, so a
        // non-String value throws ClassCastException and an absent key yields null.
        mContext = context;

        mApppId = (String)config.get(HAWK_APP_ID);
        mAdUnitId = (String)config.get(HAWK_UNIT_ID);
        mAppkey = (String)config.get(APP_KEY);
        mAdUnitKey = (String)config.get(UNIT_KEY);
        sessionId = (String)config.get(SESSION_ID);
        cSessionId = (String)config.get(CSESSION_ID);
        requestUrl = (String)config.get(REQUEST_URL);
        requestTypeCode = (String)config.get(TYPE_CODE);
        sdkTypeId = (String) config.get(SERVER_SDKID);

        mHkNativeAdListener = hkNativeAdListener;

        // True only means the request was sent; the load result arrives later through the
        // listener.
        return requestAd();

    }

    private boolean requestAd(){

        // An invalid URL returns false without calling the listener.
        if (URLUtil.isValidUrl(requestUrl)) {
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // An empty body, a parse error or an empty parse result is logged and
                    // reported to the listener as failure code 0.
                    boolean loaded = false;
                    if (!TextUtils.isEmpty(response)) {
                        L.i_r("native request success");
                        L.i("native request response : " + response);
                        try {
                            mNativeData =  mParser.parseNativeData(response);
                            if (mNativeData!=null){
                                loaded = true;
                                convertToHawkNativeAd(mNativeData);
                            }
                        }catch (Exception e){
                            L.e(e);
                        }
                    }
                    if (!loaded && mHkNativeAdListener!=null) {
                        mHkNativeAdListener.onNativeAdFailed(0);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    L.e("native request data error");
                    if (mHkNativeAdListener!=null){
                        // Failure codes: 2 for no connection or timeout, 0 for a server error.
                        // Other error types are also reported with code 0.
                        if (error != null && (error instanceof NoConnectionError || error instanceof
                            TimeoutError)) {
                            mHkNativeAdListener.onNativeAdFailed(2);
                        } else {
                            mHkNativeAdListener.onNativeAdFailed(0);
                        }

                    }
                    // Logged after the listener is told; the body bytes are decoded with the
                    // platform default charset.
                    if(error!=null&&error.networkResponse!=null&&error.networkResponse.data!=null){
                        L.e_r("native request data error : " + new String(error.networkResponse.data));
                    }
                }
            };
            // Success and error are delivered to the two listeners built above.
            RequestManager.getInstance(mContext).getAdContent(mContext, TAG, requestUrl, getParams(), listener, errorListener);
        } else {
            L.i_r("invalid native request url");
            return false;
        }
        return true;
    }


    private Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();
        // Falls back to the "app_id" shared preference, default "NIL"; the field is overwritten,
        // so later requests reuse the stored value. Example: no hawkappid in config gives null,
        // then the saved id or "NIL".
        if (TextUtils.isEmpty(mApppId) || "NIL".equals(mApppId)) {
            mApppId = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "app_id", "NIL");
        }
        // Missing values become the "NIL" sentinel; appKey is also replaced when empty, the others
        // only when null.
        map.put("appId", mApppId!=null? mApppId:"NIL");
        // Width, height and type are sent as fixed values.
        map.put("adW", String.valueOf(0));
        map.put("adH", String.valueOf(0));
        map.put("spaceId", mAdUnitId!=null?mAdUnitId:"NIL");
        map.put("appKey", TextUtils.isEmpty(mAppkey)?"NIL":mAppkey);
        map.put("spaceKey", mAdUnitKey!=null?mAdUnitKey:"NIL");
        map.put("ssnId", sessionId!=null?sessionId:"NIL");
        map.put("cssnId", cSessionId!=null?cSessionId:"NIL");
        // typeCode and sdkId are passed through even when null.
        map.put(TYPE_CODE, requestTypeCode);
        map.put("sdkId", sdkTypeId);
        map.put("type", String.valueOf(5));
        return map;
    }

    /**
     * convert to HawkNativeAd
     */
    private HawkNativeAd convertToHawkNativeAd(NativeData data){
        // A new object per response replaces the previous one, so getAd returns the latest.
        mHawkNativeAd = new HawkNativeAd();
        mHawkNativeAd.setAdTitle(data.getTitle());
        mHawkNativeAd.setAdDescription(data.getText());
        mHawkNativeAd.setCallToAction(data.getCta());
        mHawkNativeAd.setAdStarRate(data.getRating());
        mHawkNativeAd.setAdIcons(data.getIcon());
        mHawkNativeAd.setAdImages(data.getScreenshots());
        // Load report URLs are sent only after the listener is notified; with no listener they are
        // not sent.
        if(mHkNativeAdListener!=null){
            mHkNativeAdListener.onNativeAdLoaded(mHawkNativeAd);

            if (data.getLoadReport()!=null && data.getLoadReport().size()>0) {
                for (String url : data.getLoadReport()) {
                    EventTrace.getInstance(mContext).repoThirdServer(url);
                }
            }
        }
        return mHawkNativeAd;
    }

    @Override
    public INativeAd getAd() {
        // Null before a response has parsed.
        return mHawkNativeAd;
    }

    @Override
    public void registerNativeAdview(View adView) {

        mAdView = adView;
        // Covers the view and all its descendants through the recursion in setListener.
        setListener(adView, this, this);

        // Runs on every call, so registering twice reports the expose URLs twice.
        if (mNativeData.getExposeReport()!=null && mNativeData.getExposeReport().size()>0) {
            for (String url : mNativeData.getExposeReport()) {
                EventTrace.getInstance(mContext).repoThirdServer(url);
            }
        }
    }
    @Override
    public void registerNativeListener(HkNativeAdListener listener) {
        // Replaces the listener given to loadAd for later callbacks.
        mHkNativeAdListener = listener;
    }

    @Override
    public void unregisterView() {
        if(mAdView!=null){
            // Passing null clears both listeners over the same tree; mAdView stays set.
            setListener(mAdView, null, null);
        }
    }

    @Override
    public String getDigits() {
        // The digest is the MD5 of the ad title; an empty string means nothing has loaded yet.
        if(mNativeData!=null){
            return  MD5Util.encoder(mNativeData.getTitle());
        }
        return  "";
    }

    private void setListener(View view, View.OnClickListener listener, @Nullable View.OnTouchListener onTouchListener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(listener);
        view.setOnTouchListener(onTouchListener);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Depth-first over children present now; children added later get no listeners.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setListener(viewGroup.getChildAt(i), listener, onTouchListener);
            }
        }
    }



    @Override
    public void onClick(View v) {
        if(mHkNativeAdListener!=null){
            mHkNativeAdListener.onAdClick();
        }

        // Each click re-sends every click report URL.
        if (mNativeData!=null && mNativeData.getClickReport()!=null && mNativeData.getClickReport().size()>0) {
            for (String url : mNativeData.getClickReport()) {
                EventTrace.getInstance(mContext).repoThirdServer(url);
            }
        }

        // The browser opens only when a click target is present.
        if(mNativeData!=null && !TextUtils.isEmpty(mNativeData.getClickTarget())){
            openBrowser(mNativeData.getClickTarget());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the click still reaches onClick.
        return false;
    }

    private void openBrowser(String url) {
        try {
            if (url != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required when starting an activity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            // Failures such as no activity handling the URL are caught and logged, not thrown.
            L.e_r(e, "open broswer error: %1$s", url);
        }
    }
}
