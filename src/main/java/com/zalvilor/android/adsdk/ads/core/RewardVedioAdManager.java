/*
 * loadAd resets the shared state and calls startLoad on an anonymous RewardVedioAdTactics
 * subclass, and the tactics call back into load with a platform or into onError with a failure.
 * load binds a Forward to that platform's adapter, and each Forward reports its platform's events
 * through EventTrace and relays them to the app. currentPlatform, sessionId, startTime and
 * isCallbackApp are shared by these paths, and isCallbackApp lets the app get at most one load
 * outcome per loadAd.
 */
package com.zalvilor.android.adsdk.ads.core;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.RewardVedioAdListener;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClose;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.tatics.RewardVedioAdTactics;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Mediates one rewarded video unit: its platforms in turn until one loads; the app gets that ad,
 * or one failure once all have failed.
 */
public class RewardVedioAdManager {
    private final Context mContext;
    private final String mUnitId;
    private final RewardVedioAdTactics mTactics;
    private RewardVedioAdListener mAdListener;
    private PlatFormAlgEntity currentPlatform;
    private String sessionId;
    private long startTime;
    /**
     * Set once the app has a load outcome; volatile so a write from one callback thread is seen by
     * the others.
     */
    private volatile boolean isCallbackApp;

    public RewardVedioAdManager(Context context, String unitId) {
        mContext = context;
        mUnitId = unitId;
        mTactics = new RewardVedioAdTactics(context, unitId) {
            @Override
            public void load(PlatFormAlgEntity algEntity) {
                // Each platform attempt restarts the clock and the session, so RepoSuccess times
                // only the latest attempt; the id is a name-based UUID of the millisecond string,
                // so attempts started in the same millisecond share it.
                startTime = System.currentTimeMillis();
                sessionId = UUID.nameUUIDFromBytes(String.valueOf(startTime).getBytes()).toString();
                algEntity.getRewardVedioAdapter().setAdListener(new Forward(algEntity));
                Map<String, Object> extras = new HashMap<>();
                extras.put("placementid", algEntity.getUnid());
                extras.put("appid", algEntity.getAppKey());
                EventTrace.getInstance(mContext, false).repoEvent(new RepoRequest(algEntity.getId(), mUnitId,
                        algEntity.getUnid(), sessionId, 4, algEntity.isReport()));
                algEntity.getRewardVedioAdapter().loadAdProxy(mContext, extras);
            }

            @Override
            public void onError(PlatFormAlgEntity algEntity, int errCode) {
                // algEntity may be null here: the report then carries -1 and no unit, and no
                // platform is marked failed. When all have failed, the code reaches the app as
                // given, without ErrorCodeUtils.
                L.i_r("激励视频获取失败，失败码：" + errCode);
                EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(algEntity == null ? -1 : algEntity.getId(),
                        errCode, mUnitId, algEntity == null ? null : algEntity.getUnid(), sessionId, 4, false));
                if (algEntity != null) {
                    onLoadFail(algEntity);
                }
                if (isAllFail()) {
                    callbackFail(errCode);
                }
            }
        };
    }

    public void setAdListener(RewardVedioAdListener listener) {
        mAdListener = listener;
    }

    public void loadAd() {
        // Clearing both lets this load reach the app again and keeps isAdLoaded false until a
        // platform loads.
        isCallbackApp = false;
        currentPlatform = null;
        mTactics.startLoad();
    }

    public boolean isAdLoaded() {
        return currentPlatform != null && currentPlatform.getRewardVedioAdapter().isAdLoaded();
    }

    public void show() {
        if (isAdLoaded()) {
            currentPlatform.getRewardVedioAdapter().show();
        }
    }

    public void destory() {
        // Only the adapter of the last winning platform is destroyed; before any success this does
        // nothing.
        if (currentPlatform != null) {
            currentPlatform.getRewardVedioAdapter().onDestroy();
        }
    }

    private void callbackFail(int errCode) {
        // Checking and setting the flag gives one failure per loadAd and none after a success;
        // without a listener the flag stays false.
        if (!isCallbackApp && mAdListener != null) {
            isCallbackApp = true;
            mAdListener.onAdFailedLoad(errCode);
        }
    }

    /** Forwards one platform's events to the app, reporting each. */
    private class Forward implements RewardVedioAdListener {
        private final PlatFormAlgEntity mPlatForm;

        Forward(PlatFormAlgEntity platForm) {
            mPlatForm = platForm;
        }

        @Override
        public void onAdLoaded() {
            // A platform that loads after the app already has an outcome is ignored, so
            // currentPlatform keeps the first winner.
            if (isCallbackApp) {
                return;
            }
            // Set before the app is told, so isAdLoaded and show already see this platform inside
            // onAdLoaded.
            currentPlatform = mPlatForm;
            EventTrace.getInstance(mContext, false).repoEvent(new RepoSuccess(mPlatForm.getId(), mUnitId,
                    mPlatForm.getUnid(), sessionId, System.currentTimeMillis() - startTime, 4, mPlatForm.isReport()));
            isCallbackApp = true;
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedLoad(int errorCode) {
            EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(mPlatForm.getId(), errorCode, mUnitId,
                    mPlatForm.getUnid(), sessionId, 4, mPlatForm.isReport()));
            // The failure is recorded with the tactics before isAllFail is asked, and the
            // network's code is mapped for this platform only once all have failed.
            mTactics.onLoadFail(mPlatForm);
            if (mTactics.isAllFail()) {
                callbackFail(ErrorCodeUtils.convertErrorCode(errorCode, mPlatForm.getId()));
            }
        }

        @Override
        public void onAdShow() {
            EventTrace.getInstance(mContext, false).repoEvent(new RepoShow(mPlatForm.getId(), mUnitId,
                    mPlatForm.getUnid(), sessionId, 4));
            if (mAdListener != null) {
                mAdListener.onAdShow();
            }
        }

        @Override
        public void onAdClicked() {
            EventTrace.getInstance(mContext, false).repoEvent(new RepoClick(mPlatForm.getId(), mUnitId,
                    mPlatForm.getUnid(), sessionId, 4));
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            EventTrace.getInstance(mContext, false).repoEvent(new RepoClose(mPlatForm.getId(), mUnitId,
                    mPlatForm.getUnid(), sessionId, mPlatForm.isReport()));
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (mAdListener != null) {
                mAdListener.onRewardedVideoCompleted();
            }
        }
    }
}
