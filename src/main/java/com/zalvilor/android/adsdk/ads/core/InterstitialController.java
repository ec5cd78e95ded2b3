/*
 * Runs one interstitial ad slot, either as an HTML page fetched from a server and shown in a
 * dialog, or as an ad loaded through a mediator adapter. loadAd checks the stored init config and
 * a per-unit frequency limit. It then hands the unit to the tactics object, whose load hook picks
 * a platform and branches on its port type. Success, failure and timeout callbacks from both paths
 * share sessionId, currentPlatForm and the isCallbackApp flag, and report events to the trace.
 * showDialog and closeDialog then display and tear down whichever path produced the ad.
 */
package com.zalvilor.android.adsdk.ads.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.zalvilor.android.adsdk.R;
import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.HkAdRequest;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.Constants;
import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;
import com.zalvilor.android.adsdk.ads.internal.RequestManager;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClose;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.MediatorInterstitialAd;
import com.zalvilor.android.adsdk.ads.mediator.TacticsInterstitial;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvilor.android.adsdk.ads.util.DensityUtil;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.view.AdWebview;
import com.zalvilor.android.adsdk.ads.view.InterstitialDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialController {

    /**
     * Read from preferences on each loadAd; sent as "NIL" in server params while still null.
     */
    private String appId;

    /**
     * Client session id copied from the "cssnId" preference on each loadAd.
     */
    private String cSessionId;
    /**
     * Regenerated for every platform attempt in fetcherADFromPlatForm, so events from one attempt
     * share an id that differs from the next attempt's.
     */
    private String sessionId; //中介在上报事件时上报
    private HkAdListener mHkAdListener;
    /**
     * Set true by either success path and cleared by loadAd and showDialog, so getLoaded reports a
     * ready but not yet shown ad.
     */
    private boolean isLoaded = false;
    /**
     * Refreshed from mHkAdRequest in getParams whenever a request is set; otherwise keeps any
     * earlier value.
     */
    private Location mLocation;
    private Context mContext;
    private String mAdUnitId;
    private HkAdRequest mHkAdRequest;

    /**
     * Created lazily by initMediator and reused across platform attempts until closeDialog
     * destroys it.
     */
    private MediatorInterstitialAd mMediatorInterstitialAd;

    /**
     * 当前优选平台
     */
    private PlatFormAlgEntity currentPlatForm;

    /**
     * Stays null when the "adApi" preference is missing, unparsable or has no "viewUrl", and the
     * server path then sends nothing.
     */
    private String serverAdUrl;

    private AdWebview mAdWebview;

    private InterstitialDialog mDialog;

    /**
     * Per-attempt start stamp; onAdLoaded subtracts it from endTime to report load duration.
     */
    private long startTime;
    private long endTime;



    /**
     * Guards the failure callbacks and the mediator success callback so the app hears one outcome
     * per loadAd. It is reset there and is volatile because mediator callbacks may arrive on
     * another thread.
     */
    volatile boolean isCallbackApp =false;

    /**
     * Minimum number of loads after a show before a new request is allowed; stays 0 when the unit
     * has no space config.
     */
    private int mFrequency = 0;

    /**
     * The server page URL is read once here, so a later change to the "adApi" preference does not
     * reach an existing controller.
     */
    public InterstitialController(Context context) {
        mContext = context;
        String json = SharedPreferenceUtils.getValueOfSharedPreferences(context, "adApi", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("viewUrl")) {
                    serverAdUrl = jsonObject.getString("viewUrl");
                }
            } catch (JSONException e) {
                L.e_r("parse native server url error");
            }
        }
    }

    /**
     * Builds the dialog only when context is non-null: the web view is centred, with a close icon
     * at top right that routes to closeDialog. Show and dismiss resume and pause the page. The
     * listener is copied into the web view now, which is why setAdListner also updates it.
     */
    private void initView(Activity context) {
        if (context != null) {
            RelativeLayout relativeLayout = new RelativeLayout(context);

            mAdWebview = new AdWebview(context);
            LayoutParams webParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            webParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            mAdWebview.setUnitId(getAdUnitId());
            mAdWebview.setHkAdListener(mHkAdListener);
            relativeLayout.addView(mAdWebview, webParams);

            LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ImageView img = new ImageView(context);
            img.setImageDrawable(context.getResources().getDrawable(R.mipmap.ad_close));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                }
            });
            relativeLayout.addView(img, iconParams);

            // Reuses an existing dialog so repeated builds do not stack dialogs; the listeners and
            // content are replaced each time.
            if (mDialog == null) {
                mDialog = new InterstitialDialog(context, R.style.Dialog);
            }
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (mAdWebview != null) {
                        mAdWebview.pause();
                    }
                }
            });

            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (mAdWebview != null) {
                        mAdWebview.resume();
                    }
                }
            });
            // Outside touches cannot close the ad; only the close icon or closeDialog can.
            mDialog.setCanceledOnTouchOutside(false);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mDialog.setContentView(relativeLayout, params);
        }
    }

    /**
     * 通过优选策略魔数执行平台切换.
     */
    private void excuteAdRequest() {
        // Starts platform selection; the tactics object is expected to call back into load for
        // each platform it tries.
        mTacticsInterstitial.excute(mContext, mAdUnitId, null);
    }

    //请求广告
    private void requestAdFromServer() {
        // With an invalid or null URL nothing is requested, no event is reported and no listener
        // is called.
        if (URLUtil.isValidUrl(serverAdUrl)) {

            final long requestStartTime = System.currentTimeMillis();
            L.i_r("start intersitial Ad request...");
            Response.Listener<String> adSuccessListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A null or empty body counts as a failure and goes to onLoadFail like a
                    // network error.
                    if (response != null && !"".equals(response)) {
                        L.i_r("intersitial Ad request success");
                        // The view is built on the first successful response only, and the cast
                        // requires the controller's context to be an Activity.
                        if (mContext != null && mAdWebview == null) {
                            initView((Activity) mContext);
                            // A fresh web view gets the start stamp here; a reused one got it
                            // before the request was sent.
                            mAdWebview.setStarttime(requestStartTime);
                        }

                        isLoaded = true;
                        // The page has loaded: the platform's timeout must not fail it over.
                        mTacticsInterstitial.onAdLoaded();
                        if (mHkAdListener != null) {
                            mHkAdListener.onAdLoaded();
                        }

                        // Session ids go to the web view before the HTML loads, so events raised
                        // by the page carry the current attempt's ids.
                        mAdWebview.setSessionId(sessionId);
                        mAdWebview.setcSessionId(cSessionId);
                        mAdWebview.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);

                        // Loaded content is paused at once and resumed only by the dialog's show
                        // listener.
                        if (mAdWebview != null) {
                            mAdWebview.pause();
                        }
                    } else {
                        // A true result from onLoadFail ends the rotation; only then, and only
                        // once per loadAd, is the app told failure code 4.
                        if (mTacticsInterstitial.onLoadFail(currentPlatForm) && !isCallbackApp) {
                            if (mHkAdListener != null) {
                                mHkAdListener.onAdFailedLoad(4);
                                isCallbackApp = true;
                            }
                        }
                    }
                }
            };

            // errorListener
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Logs the response body when the server returned one, otherwise just the
                    // error class name.
                    if (error != null) {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            L.e_r("Ad request error : %1$s", new Object[]{new String(error.networkResponse.data)});
                        } else {
                            L.e_r("Ad request error : %1$s", new Object[]{error.getClass().getName()});
                        }
                    }

                    if (mTacticsInterstitial.onLoadFail(currentPlatForm) && !isCallbackApp) {
                        if (mHkAdListener != null) {
                            mHkAdListener.onAdFailedLoad(4);
                            isCallbackApp = true;
                        }
                    }
                }
            };

            // Sets the start time on a web view left from an earlier load before the request goes
            // out.
            if (mAdWebview != null) {
                mAdWebview.setStarttime(requestStartTime);
            }

            // The query is built from getParams and appended after the "?".
            RequestManager.getInstance(mContext).getAdContent(mContext, "", serverAdUrl + "?", getParams(), adSuccessListener, errorListener);

            //certrace
            EventTrace.getInstance(mContext, false).repoEvent(
                    new RepoRequest(2, mAdUnitId, currentPlatForm.getUnid(), sessionId, 4, currentPlatForm.isReport()));
        }
    }

    /**
     * Builds the query for the server ad. Missing ids become "NIL" and a missing unit becomes "".
     * Location is sent as "lat|lng" only when known. The ad size is the screen size in dp minus
     * fixed margins: if px2dip yields 360 for the width and 640 for the height, adW is 320 and adH
     * is 560.
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId == null ? "NIL" : appId);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        L.e("widthPixels ="+dm.widthPixels+",heightPixels"+dm.heightPixels);
        String adW = String.valueOf(DensityUtil.px2dip(mContext, DensityUtil.getScreenWidthInPixels(mContext)) - 4 * 10);
        String adH = String.valueOf(DensityUtil.px2dip(mContext, DensityUtil.getScreenHeightInPixels(mContext)) - 4 * 20);
        L.e("adW =" + adW + ",adH" + adH);
        params.put("adW", adW);
        params.put("adH", adH);
        params.put("spaceId", mAdUnitId == null ? "" : mAdUnitId);

        if (mHkAdRequest != null) {
            mLocation = mHkAdRequest.getLocation();
        }
        if (mLocation != null) {
            params.put("info", String.valueOf(mLocation.getLatitude()) + "|" + String.valueOf(mLocation.getLongitude()));
        }
        params.put("ssnId", sessionId == null ? "NIL" : sessionId);
        params.put("cssnId", cSessionId == null ? "NIL" : cSessionId);

        return params;
    }

    /**
     * Requires setUnitId first and a stored init config; without them, or with adSwitch 0, it
     * returns without any listener callback. Otherwise it applies the frequency limit and starts
     * platform selection.
     */
    public void loadAd(final HkAdRequest hkAdRequest) {
        mHkAdRequest = hkAdRequest;

        isLoaded = false;

        isCallbackApp =false;

        if (mAdUnitId != null) {
            if (SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "is_init_config", false)) {
                int adSwitch = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "adSwitch", 0);
                appId = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "app_id", "NIL");
                cSessionId = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "cssnId", "");
                if(adSwitch == 0){
                    return;
                }

                //广告单元是否有限制展现
                if(!TextUtils.isEmpty(InitConfigManager.space)){
                    try {
                        JSONObject spaceJson = JsonPraseUtil.praseJsonStr(InitConfigManager.space);
                        String unitValue = JsonPraseUtil.getStr4JsonObj(spaceJson, mAdUnitId);
                        JSONObject unitJson = JsonPraseUtil.praseJsonStr(unitValue);
                        mFrequency = JsonPraseUtil.getInt4JsonObj(unitJson,"frequency");
                    } catch (Throwable e) {
                        L.e(e);
                    }
                }

                // showDialog marks the unit, and later loads are refused until enough have been
                // counted. With mFrequency 3, the first load after a show stores 1 and fails with
                // 21, the second stores 2 and fails, and the third reaches 3, clears both entries
                // and proceeds. The maps are static, so the count is shared by every controller
                // using the same unit id.
                if(Constants.mLimitShowParam.containsKey(mAdUnitId) && Constants.mLimitShowParam.get(mAdUnitId)) { //当前存在频次控制项
                    if (Constants.mLimitShowFrequency.containsKey(mAdUnitId)){
                        int count = Constants.mLimitShowFrequency.get(mAdUnitId);
                        Constants.mLimitShowFrequency.remove(mAdUnitId);
                        Constants.mLimitShowFrequency.put(mAdUnitId,count+1);
                        if(count+1 < mFrequency){
                            if(mHkAdListener!=null){
                                L.e("request limit");
                                mHkAdListener.onAdFailedLoad(21);
                            }
                            return;
                        }else {
                            Constants.mLimitShowParam.remove(mAdUnitId);
                            Constants.mLimitShowFrequency.remove(mAdUnitId);
                        }

                    }else {
                        // With mFrequency of 0 or 1 the first load proceeds at once, and the show
                        // mark stays set since nothing is counted.
                        if(1 < mFrequency){
                            Constants.mLimitShowFrequency.put(mAdUnitId, 1);
                            if(mHkAdListener!=null){
                                L.e("request limit");
                                mHkAdListener.onAdFailedLoad(21);
                            }
                            return;
                        }
                    }
                }

                excuteAdRequest();

            } else {
                //未收到服务端配置
                L.e_r("init config data fail");
            }
        } else {
            L.e_r("Ad unitId is null");
        }
    }

    public boolean getLoaded() {
        return isLoaded;
    }

    /**
     * Consumes the loaded state and marks the unit for the frequency limit before showing. The
     * server path needs a dialog, which exists only after a successful server load.
     */
    public boolean showDialog() {
        isLoaded = false;

        // A server (port type 2) ad shows its web page in the dialog.
        if (currentPlatForm != null && currentPlatForm.getPortType() == 2 && mDialog != null) {
            Constants.mLimitShowParam.put(mAdUnitId,true);
            mDialog.show();
            return true;
        }
        if (mMediatorInterstitialAd != null) {
            // 限制插屏展现
            Constants.mLimitShowParam.put(mAdUnitId,true);
            // Returns false when no mediator ad exists, including after closeDialog has destroyed
            // it.
            return mMediatorInterstitialAd.show();
        }
        return false;
    }

    /**
     * Dismiss triggers the dismiss listener, which pauses the page, and onAdClosed fires only if
     * the dialog was showing. The mediator ad is destroyed and nulled in every case, so the next
     * mediator load builds a new one.
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            L.i_r("Ad closed..");
            mDialog.dismiss();
            mDialog.cancel();
            if (mHkAdListener != null) {
                mHkAdListener.onAdClosed();
            }
            if (mAdWebview != null) {
                mAdWebview.pause();
            }
        }

        if (mMediatorInterstitialAd != null) {
            mMediatorInterstitialAd.onDestroy();
            mMediatorInterstitialAd = null;
        }
    }

    public void setUnitId(String unitId) {
        mAdUnitId = unitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * Also updates a web view that already exists, since it keeps the listener it was built with.
     */
    public void setAdListner(HkAdListener hkAdListener) {
        mHkAdListener = hkAdListener;
        if (mAdWebview != null) {
            mAdWebview.setHkAdListener(hkAdListener);
        }
    }

    public HkAdListener getmHkAdListener() {
        return mHkAdListener;
    }

    /**
     * Callback object that drives platform rotation. load starts one attempt, and onError and
     * onTimeout turn its failures into reports and app callbacks. It is a field initializer, so it
     * exists before the constructor body runs.
     */
    public TacticsInterstitial mTacticsInterstitial = new TacticsInterstitial() {
        @Override
        public void load(PlatFormAlgEntity platFormAlg) {
            fetcherADFromPlatForm(platFormAlg);
        }

        // Each attempt records the platform, stamps the start time and creates a name-based UUID
        // from the current millisecond string, so two attempts in the same millisecond get the
        // same session id. Port type 2 goes to the server; every other type goes through the
        // mediator adapter.
        public void fetcherADFromPlatForm(final PlatFormAlgEntity pf) {
            if (pf != null) {

                currentPlatForm = pf;
                // 时间费控指标
                startTime = System.currentTimeMillis();
                // 会话session 加载一次创建1个sessionID
                sessionId = UUID.nameUUIDFromBytes(String.valueOf(System.currentTimeMillis()).getBytes()).toString();

                if (pf.getPortType() == 2) {
                    //server
                    requestAdFromServer();
                } else {
                    initMediator();

                    // Builds a non-test request for the single network class of this platform and
                    // loads it with a new forwarder, so callbacks for this attempt go to the
                    // forwarder.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            HawkAdRequest request = new HawkAdRequest();
                            //默认传递false(不测试)
                            request.setTesting(false);
                            request.addNetWork(pf.getPlatformClazz(), null);
                            mMediatorInterstitialAd.loadAd(request, pf, new HawkAdapterListenerForwder());
                            //certrace
                            EventTrace.getInstance(mContext, false).repoEvent(new RepoRequest(pf.getId(), mAdUnitId
                                    , currentPlatForm.getUnid(), sessionId, 4, pf.isReport()));
                        }
                    };

                    // Two listed platform ids must load on the UI thread; others load on the
                    // calling thread.
                    if (pf.getId() == HawkAdPlatform.PlatForms.MOPUB.id || pf.getId() == HawkAdPlatform.PlatForms.SMART.id) {
                        ThreadHelper.runOnUiThread(runnable);
                    } else {
                        runnable.run();
                    }
                }
            }
        }

        // Reports a generic failure with platform -1 and passes the tactics error code straight to
        // the app, without checking or setting isCallbackApp.
        @Override
        public void onError(@ErrorCode int errorCode) {
            //certrace
            EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(-1,
                    2, mAdUnitId
                    , null, sessionId, 4, false));

            if (mHkAdListener != null) {
                mHkAdListener.onAdFailedLoad(errorCode);
            }
        }

        @Override
        public void onTimeout(PlatFormAlgEntity currentPlatForm) {
            if (mMediatorInterstitialAd != null && mMediatorInterstitialAd.getHawkInterstitialAdapter() != null) {
                L.i_r("onTimeout");
                // Detaching the adapter's listener stops a late result from the timed-out platform
                // from reaching the forwarder after rotation has moved on.
                mMediatorInterstitialAd.getHawkInterstitialAdapter().setHawkAdapterListener(null);
            }

            boolean isAllFail = isAllFail();
            if(currentPlatForm != null){
                //certrace
                EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(currentPlatForm.getId(),
                        15, mAdUnitId
                        , currentPlatForm.getUnid(), sessionId, 4, currentPlatForm.isReport()));
            }
            // Code 2 is sent only when every platform has failed and the app has not yet heard an
            // outcome for this load.
            if(isAllFail && !isCallbackApp && mHkAdListener != null){
                //SDK当前所有平台，全部都请求失败
                mHkAdListener.onAdFailedLoad(2);
                isCallbackApp = true;
                L.i_r("所有平台都已失败，已通知应用方");
            }
        }
    };

    /**
     * Keeps one mediator ad per controller so successive attempts reuse it.
     */
    private void initMediator() {
        if (mMediatorInterstitialAd == null) {
            mMediatorInterstitialAd = new MediatorInterstitialAd(mContext);
        }
    }

    /**
     * Turns adapter events into trace reports and app callbacks, tagged with the current platform
     * and session id.
     */
    private class HawkAdapterListenerForwder implements HawkAdapterListener {

        @Override
        public void onAdLoaded(BaseAdAdapter baseAdAdapter) {
            // Tells the tactics object the ad loaded before reporting, then sends the duration
            // since the attempt began; a start of 1000 and an end of 1750 report 750 ms.
            isLoaded = true;
            if (mMediatorInterstitialAd != null) {
                mTacticsInterstitial.onAdLoaded();
            }
            L.i("插屏广告加载成功" + ", 当前平台: " + baseAdAdapter.getSdkName());

            // certrace成功时间
            endTime = System.currentTimeMillis();
            //certrace
            EventTrace.getInstance(mContext, false).repoEvent(new RepoSuccess(baseAdAdapter.getSdkType(), mAdUnitId
                    , currentPlatForm == null ? null : currentPlatForm.getUnid(), sessionId, endTime - startTime
                    , 4, currentPlatForm.isReport()));
            // Exceptions thrown by the app's listener are caught and logged so they cannot break
            // the adapter's callback chain.
            try {
                if (mHkAdListener != null && !isCallbackApp) {
                    mHkAdListener.onAdLoaded();
                    isCallbackApp = true;
                }

            } catch (Exception e) {
                L.e(e);
            }
        }

        @Override
        public void onAdFailedToLoad(BaseAdAdapter baseAdAdapter, @ErrorCode int errorCode) {

            if (baseAdAdapter != null) {
                //certrace
                EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(baseAdAdapter.getSdkType(), errorCode
                        , mAdUnitId, currentPlatForm == null ? null : currentPlatForm.getUnid(), sessionId, 4, currentPlatForm.isReport()));

                L.e("onAdFailedToLoad == 加载失败 =errorCode ==" + errorCode + "  当前平台==" + baseAdAdapter.getSdkName());
            } else {
                L.e("onAdFailedToLoad == 加载失败 =errorCode ==" + errorCode + "  当前平台==" + "未知");
            }

            // Only when onLoadFail ends the rotation is the app told, with the platform code
            // converted by platform id, or by 0 when no platform is set.
            if (mTacticsInterstitial.onLoadFail(currentPlatForm)) { //轮询平台结束
                if(!isCallbackApp){
                    if (mHkAdListener != null) {
                        //所有均已失败，不要把平台错误码直接暴露给调用方
                        //做一次HAWKID与平台错误码的映射
                        mHkAdListener.onAdFailedLoad(ErrorCodeUtils.convertErrorCode(errorCode,(currentPlatForm == null ? 0 : currentPlatForm.getId())));
                        isCallbackApp = true;
                    }
                    L.i_r("所有平台都已失败，已通知应用方");
                }
            }
        }

        /**
         * Reports the show event and forwards it; this path does not change isLoaded, which
         * showDialog has already cleared.
         */
        @Override
        public void onAdOpened(BaseAdAdapter baseAdAdapter) {
            L.i("广告被展示，当前平台:" + (baseAdAdapter.getSdkName()));

            //certrace
            EventTrace.getInstance(mContext, false).repoEvent(new RepoShow(baseAdAdapter.getSdkType(),
                    mAdUnitId, currentPlatForm == null ? null : currentPlatForm.getUnid(), sessionId, 4));

            if (mHkAdListener != null) {
                mHkAdListener.onAdShowed();
            }
        }

        /**
         * Closing is reported only when an adapter is given, but the app is notified either way.
         */
        @Override
        public void onAdClosed(BaseAdAdapter baseAdAdapter) {
            if (baseAdAdapter != null) {
                //certrace
                EventTrace.getInstance(mContext, false).repoEvent(new RepoClose(baseAdAdapter.getSdkType(), mAdUnitId
                        , currentPlatForm == null ? null : currentPlatForm.getUnid(), sessionId, currentPlatForm.isReport()));
            }
            if (mHkAdListener != null) {
                mHkAdListener.onAdClosed();
            }
        }

        /**
         * Clicks are reported only with a known adapter, but the app is always notified.
         */
        @Override
        public void onAdClicked(BaseAdAdapter baseAdAdapter) {
            if (baseAdAdapter != null) {
                //certrace
                EventTrace.getInstance(mContext, false).repoEvent(new RepoClick(baseAdAdapter.getSdkType(), mAdUnitId
                        , currentPlatForm == null ? null : currentPlatForm.getUnid(), sessionId, 4));
            }
            if (mHkAdListener != null) {
                mHkAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdLeftApplication(BaseAdAdapter baseAdAdapter) {
        }
    }

}
