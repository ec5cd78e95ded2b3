/*
 * Drives one placement's native ad load through platforms chosen by NativeAdTactics. The inner
 * Tactics class builds a loader and its config for each platform, and a fresh Forward relays each
 * attempt's result. Per-load state (requested, isCallbackApp, sessionId, startTime, mForward) is
 * reset or replaced on each loadNative or attempt. currentPlatform, currentLoader and mAd change
 * only when an attempt succeeds, so view registration, getAd and anotherPlatform all refer to the
 * last ad that actually loaded.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.view.View;

import com.zalvilor.android.adsdk.ads.core.ErrorCodeUtils;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoAppGet;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.MediatorNativeAd;
import com.zalvilor.android.adsdk.ads.mediator.NativeAdTactics;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Mediates one placement serially: one platform at a time, picked by NativeAdTactics, the next
 * one after a failure or a timeout. The app gets the first ad, or one failure when every platform
 * has failed. Same surface as NativeAdPairingManager.
 */
public class NativeAdManagerInternal {
    public static String IMG_URL_MODE = "imgurlmode";

    private final Context mContext;
    private final String placementId;
    private final NativeAdTactics mTactics;
    private HkNativeAdListener mHkNativeAdListener;
    /**
     * These defaults stay until a non-null HawkAdRequest replaces them, so a loadNative with a
     * null request reuses the previous request's values.
     */
    private List<String> mDeviceIdList = new ArrayList<>();
    private boolean isImgUrlMode;
    private int hawkAdRequestCount = 1;
    /**
     * The listener of the newest attempt, kept so that onTimeout can mark it done and a late
     * result from a timed-out platform is dropped.
     */
    private Forward mForward;
    private PlatFormAlgEntity currentPlatform;
    private INativeAdloader currentLoader;
    private Object mAd;
    private String sessionId;
    private long startTime;
    /**
     * requested is set by Tactics.load and isCallbackApp by any outcome handed to the app.
     * loadNative clears both before running the tactics so it can tell afterwards whether either
     * happened.
     */
    private boolean requested;
    private boolean isCallbackApp;

    public NativeAdManagerInternal(Context context, String placementId) {
        this.mContext = context;
        this.placementId = placementId;
        mTactics = new Tactics();
    }

    public void setNativeAdListener(HkNativeAdListener listener) {
        mHkNativeAdListener = listener;
    }

    /** anotherPlatform: skip the platform of the last ad. */
    public void loadNative(HawkAdRequest request, boolean anotherPlatform) {
        if (request != null) {
            mDeviceIdList = request.getTestDevices();
            isImgUrlMode = request.isImgUrlMode();
            hawkAdRequestCount = request.getHawkAdRequestCount();
        }
        // Only currentPlatform, the platform of the last loaded ad, is excluded. With no earlier
        // ad nothing is excluded, even when anotherPlatform is true.
        Integer ignored = anotherPlatform && currentPlatform != null ? currentPlatform.getId() : null;
        requested = false;
        isCallbackApp = false;
        mTactics.excute(mContext, placementId, ignored);
        // Checked right after excute returns: if load was not called and no outcome reached the
        // app during that call, the app is told of failure with code 20.
        if (!requested && !isCallbackApp) {
            // No platform of this unit has an adapter here.
            callbackFail(20);
        }
    }

    public Object getAd() {
        // Each call made while an ad is loaded reports an app-get event, so repeated calls report
        // repeatedly.
        if (mAd != null && currentPlatform != null) {
            EventTrace.getInstance(mContext, false).repoEvent(new RepoAppGet(currentPlatform.getId(), placementId,
                    currentPlatform.getUnid(), sessionId, 4, 1, currentPlatform.isReport()));
        }
        return mAd;
    }

    public void unregisterView() {
        if (currentLoader != null) {
            currentLoader.unregisterView();
        }
    }

    public void registerNativeAdviewInstance(View view) {
        if (currentLoader != null) {
            currentLoader.registerNativeAdview(view);
            // currentLoader is set only together with currentPlatform on a successful load, so
            // reportShow can use currentPlatform here without a null check.
            reportShow();
        }
    }

    public void registerNativeAdviewInstance(View view, View... clickViews) {
        // Only the mediated loader takes separate click views. For the server loader the click
        // views are dropped and only the root view is registered.
        if (currentLoader instanceof MediatorNativeAd) {
            ((MediatorNativeAd) currentLoader).registerNativeAdview(view, clickViews);
            reportShow();
        } else {
            registerNativeAdviewInstance(view);
        }
    }

    public void destory() {
        mTactics.onDestory();
        if (currentLoader instanceof MediatorNativeAd) {
            ((MediatorNativeAd) currentLoader).destory();
        }
    }

    private void reportShow() {
        EventTrace.getInstance(mContext, false).repoEvent(new RepoShow(currentPlatform.getId(), placementId,
                currentPlatform.getUnid(), sessionId, 4));
    }

    private void callbackFail(int errorCode) {
        // isCallbackApp gives the app at most one outcome per loadNative: after a success or an
        // earlier failure, later failures are swallowed.
        if (!isCallbackApp && mHkNativeAdListener != null) {
            isCallbackApp = true;
            mHkNativeAdListener.onNativeAdFailed(errorCode);
        }
    }

    private class Tactics extends NativeAdTactics {
        @Override
        public void load(PlatFormAlgEntity platForm) {
            requested = true;
            startTime = System.currentTimeMillis();
            // A name-based UUID made from the start time in milliseconds as decimal text. Two
            // attempts started in the same millisecond get the same session id.
            sessionId = UUID.nameUUIDFromBytes(String.valueOf(startTime).getBytes()).toString();
            Forward forward = new Forward(platForm);
            mForward = forward;
            INativeAdloader loader;
            Map<String, Object> config = new HashMap<>();
            // portType 2 selects the SDK's own server loader. That loader is fed stored app
            // settings and the nativeUrl field of the stored adApi JSON, which is "" when the
            // field is absent or the JSON can't be parsed. Any other portType goes to the mediated
            // adapter loader.
            if (platForm.getPortType() == 2) {
                loader = new HawkNativeAdloader();
                config.put(HawkNativeAdloader.HAWK_APP_ID, SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "app_id", "NIL"));
                config.put(HawkNativeAdloader.HAWK_UNIT_ID, placementId);
                config.put(HawkNativeAdloader.APP_KEY, platForm.getAppKey());
                config.put(HawkNativeAdloader.UNIT_KEY, platForm.getUnid());
                config.put(HawkNativeAdloader.SESSION_ID, sessionId);
                config.put(HawkNativeAdloader.CSESSION_ID, SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "cssnId", ""));
                config.put(HawkNativeAdloader.REQUEST_URL, JsonPraseUtil.getStr4JsonObj(JsonPraseUtil.praseJsonStr(
                        SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "adApi", "")), "nativeUrl"));
                config.put(HawkNativeAdloader.TYPE_CODE, "4");
                config.put(HawkNativeAdloader.SERVER_SDKID, String.valueOf(platForm.getId()));
            } else {
                loader = new MediatorNativeAd();
                config.put(HawkNativeAd.KEY_PLACEMENT_ID, platForm.getUnid());
                config.put(HawkNativeAd.KEY_APP_ID, platForm.getAppKey());
                config.put(HawkNativeAd.KEY_DEVICE_IDS, mDeviceIdList);
                config.put(IMG_URL_MODE, isImgUrlMode);
                config.put(HawkNativeAd.HAWK_UNID, platForm.getHawkUnid());
                config.put(MediatorNativeAd.HAWK_Ad_RERUES_COUNT, hawkAdRequestCount);
            }
            EventTrace.getInstance(mContext, false).repoEvent(new RepoRequest(platForm.getId(), placementId,
                    platForm.getUnid(), sessionId, 4, platForm.isReport()));
            // Set before loadAd, so a loader that calls back synchronously already finds its
            // loader on the Forward for onNativeAdLoaded to make current.
            forward.loader = loader;
            if (!loader.loadAd(mContext, config, platForm.getPlatformClazz(), forward)) {
                // A refused start goes through the Forward like any adapter failure, so it is
                // reported and onLoadFail decides whether the app hears of it.
                forward.onNativeAdFailed(20);
            }
        }

        @Override
        public void onTimeout(PlatFormAlgEntity platForm) {
            // Marking the timed-out attempt done makes its Forward ignore any result that arrives
            // later, whether an ad or a second failure.
            if (mForward != null) {
                mForward.done = true;
            }
            EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(platForm.getId(), 15, placementId,
                    platForm.getUnid(), sessionId, 4, platForm.isReport()));
            // The app hears of the timeout, as code 2, only when isAllFail returns true.
            if (isAllFail()) {
                callbackFail(2);
            }
        }

        @Override
        public void onError(int errorCode) {
            L.i_r("原生广告获取失败，失败码：" + errorCode);
            // Unlike a platform failure, the tactics' own error code reaches the app unconverted.
            callbackFail(errorCode);
        }
    }

    /** Forwards one platform request's result; only its first callback counts. */
    private class Forward implements HkNativeAdListener {
        private final PlatFormAlgEntity mPlatForm;
        private INativeAdloader loader;
        private volatile boolean done;

        Forward(PlatFormAlgEntity platForm) {
            mPlatForm = platForm;
        }

        @Override
        public void onNativeAdLoaded(Object nativeAd) {
            // done makes each attempt count once: a second callback, or one arriving after a
            // timeout, is ignored.
            if (done) {
                return;
            }
            done = true;
            // The tactics are told first and then the ad becomes current. The success report
            // carries the milliseconds elapsed since this attempt's load started.
            mTactics.onAdLoaded();
            currentPlatform = mPlatForm;
            currentLoader = loader;
            mAd = nativeAd;
            EventTrace.getInstance(mContext, false).repoEvent(new RepoSuccess(mPlatForm.getId(), placementId,
                    mPlatForm.getUnid(), sessionId, System.currentTimeMillis() - startTime, 4, mPlatForm.isReport()));
            if (mHkNativeAdListener != null && !isCallbackApp) {
                isCallbackApp = true;
                mHkNativeAdListener.onNativeAdLoaded(nativeAd);
            }
        }

        @Override
        public void onNativeAdFailed(int errorCode) {
            if (done) {
                return;
            }
            done = true;
            EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(mPlatForm.getId(), errorCode, placementId,
                    mPlatForm.getUnid(), sessionId, 4, mPlatForm.isReport()));
            // The app is told only when onLoadFail returns true, and the adapter's code is first
            // converted with the platform id by ErrorCodeUtils.
            if (mTactics.onLoadFail(mPlatForm)) {
                callbackFail(ErrorCodeUtils.convertErrorCode(errorCode, mPlatForm.getId()));
            }
        }

        @Override
        public void onAdClick() {
            // Clicks are not guarded by done, so every click on the loaded ad is reported and
            // forwarded.
            EventTrace.getInstance(mContext, false).repoEvent(new RepoClick(mPlatForm.getId(), placementId,
                    mPlatForm.getUnid(), sessionId, 4));
            if (mHkNativeAdListener != null) {
                mHkNativeAdListener.onAdClick();
            }
        }
    }
}
