/*
 * Drives one banner view. loadAd builds a BannerTactics subclass for the ad unit once, and the
 * tactics hand each chosen platform to fetcherADFromPlatForm, which starts a session, attaches a
 * MediatorAdView on first use and loads that platform's banner. The Forward listener takes the
 * outcome back to the tactics, reports it to EventTrace and passes it to the app's HkAdListener.
 * currentPlatForm, sessionId and startTime describe the latest attempt and are shared by both
 * inner classes, so every report uses them. A load failure reaches the app only when the tactics
 * say all platforms failed.
 */
package com.zalvilor.android.adsdk.ads.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.zalvilor.android.adsdk.R;
import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.HkAdRequest;
import com.zalvilor.android.adsdk.ads.HkAdSize;
import com.zalvilor.android.adsdk.ads.HkBaseAdView;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClose;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.mediator.BannerTactics;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.MediatorAdView;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.UUID;

/**
 * Runs a banner view: picks the platforms through BannerTactics (rotating every adFreqTime
 * seconds), hosts the chosen network's banner in a MediatorAdView inside the HkBaseAdView, and
 * passes its events on to the app, reporting each.
 */
public class AdController {
    private final HkBaseAdView mAdView;
    private final Context mContext;
    private String mAdUnitId;
    private String mAdSizeName;
    private HkAdSize mHkAdSize;
    private HkAdListener mHkAdListener;
    private HkAdRequest mHkAdRequest;
    private MediatorAdView mMediatorAdView;
    private BannerTactics mBannerTactics;
    private boolean mTacticsFailed;
    private PlatFormAlgEntity currentPlatForm;
    private String sessionId;
    private long startTime;

    /**
     * Reads the unit id and size name from the view's XML attributes; without attrs both stay
     * null, and loadAd does nothing until they are set.
     */
    public AdController(HkBaseAdView adView, AttributeSet attrs) {
        mAdView = adView;
        mContext = adView.getContext();
        if (attrs != null) {
            TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ads);
            mAdUnitId = a.getString(R.styleable.ads_hkAdUnitId);
            setSizeName(a.getString(R.styleable.ads_hkAdSize));
            a.recycle();
        }
    }

    public AdController(HkBaseAdView adView, String adUnitId, String adSizeName) {
        mAdView = adView;
        mContext = adView.getContext();
        mAdUnitId = adUnitId;
        setSizeName(adSizeName);
    }

    /**
     * Keeps the name and its HkAdSize together; the name is what MediatorAdView is given.
     */
    private void setSizeName(String name) {
        mAdSizeName = name;
        mHkAdSize = HkAdSize.getAdSize(name);
    }

    public void setHkAdListener(HkAdListener listener) {
        mHkAdListener = listener;
    }

    public HkAdListener getHKAdListener() {
        return mHkAdListener;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setHkAdSize(HkAdSize size) {
        mHkAdSize = size;
        // Finds the name whose HkAdSize is this same object; a size matching none of the seven
        // leaves mAdSizeName as it was.
        String[] names = {"BANNER", "FULL_BANNER", "LARGE_BANNER", "LEADERBOARD", "MEDIUM_RECTANGLE",
                "WIDE_SKYSCRAPER", "SMART_BANNER"};
        for (String name : names) {
            if (HkAdSize.getAdSize(name) == size) {
                mAdSizeName = name;
            }
        }
    }

    public HkAdSize getHkAdSize() {
        return mHkAdSize;
    }

    public void loadAd(HkAdRequest request) {
        // Kept even when the checks below stop the load, and reused for every later platform.
        mHkAdRequest = request;
        if (mAdUnitId == null || mAdSizeName == null) {
            L.e_r("Ad unitId or adSize is null");
            return;
        }
        // Tactics are built once and reused; onError clears them, so a later loadAd builds new
        // ones.
        if (mBannerTactics == null) {
            // The tactics read the unit's config when built; a missing config fails through onError.
            mTacticsFailed = false;
            BannerTactics tactics = new Tactics(mContext, mAdUnitId);
            // onError may run while the tactics are being built; the flag, reset just before,
            // makes this call drop them.
            if (mTacticsFailed) {
                return;
            }
            mBannerTactics = tactics;
        }
        mBannerTactics.loadAd();
    }

    public void pause() {
        if (mBannerTactics != null) {
            mBannerTactics.pause();
        }
    }

    public void resume() {
        if (mBannerTactics != null) {
            mBannerTactics.resume();
        }
    }

    public void destory() {
        if (mBannerTactics != null) {
            mBannerTactics.destory();
        }
        if (mMediatorAdView != null) {
            mMediatorAdView.destory();
        }
    }

    public void show() {
        mAdView.setVisibility(View.VISIBLE);
    }

    public void close() {
        mAdView.setVisibility(View.GONE);
        // The close is reported only when a platform has been picked.
        if (currentPlatForm != null) {
            EventTrace.getInstance(mContext, false).repoEvent(new RepoClose(currentPlatForm.getId(), mAdUnitId,
                    currentPlatForm.getUnid(), sessionId, currentPlatForm.isReport()));
        }
        if (mHkAdListener != null) {
            mHkAdListener.onAdClosed();
        }
    }

    private class Tactics extends BannerTactics {
        Tactics(Context context, String adUnid) {
            super(context, adUnid);
        }

        @Override
        public void fetcherADFromPlatForm(PlatFormAlgEntity platForm) {
            currentPlatForm = platForm;
            // Each platform attempt starts a session; sessionId is a name-based UUID of the start
            // time, so it is the same for any two attempts in one millisecond.
            startTime = System.currentTimeMillis();
            sessionId = UUID.nameUUIDFromBytes(String.valueOf(startTime).getBytes()).toString();
            // Port type 2 is counted as a failed platform; error 20 goes to the app only once
            // every platform has failed.
            if (platForm.getPortType() == 2) {
                L.e_r("banner ads are not served by the server");
                loadFail();
                if (isAllFail() && mHkAdListener != null) {
                    mHkAdListener.onAdFailedLoad(20);
                }
                return;
            }
            // Created and added to the ad view once, then reused for later platforms.
            if (mMediatorAdView == null) {
                mMediatorAdView = new MediatorAdView(mContext);
                mMediatorAdView.setMeadiatorListener(new Forward());
                mAdView.addView(mMediatorAdView);
            }
            mMediatorAdView.setAdSize(mAdSizeName);
            // The app's request is the same object on every attempt, so addNetWork is called on it
            // once per platform; without one a fresh request is used.
            HkAdRequest request = mHkAdRequest != null ? mHkAdRequest : new HkAdRequest();
            request.addNetWork(HawkAdPlatform.getAdapterClass(platForm.getId()), null);
            // Reported before the load, under the session id that the result reports reuse.
            EventTrace.getInstance(mContext, false).repoEvent(new RepoRequest(platForm.getId(), mAdUnitId,
                    platForm.getUnid(), sessionId, 4, platForm.isReport()));
            mMediatorAdView.loadAd(request, platForm);
        }

        @Override
        public void onError(int errorCode) {
            // Lets loadAd notice a failure raised while the tactics are built.
            mTacticsFailed = true;
            mBannerTactics = null;
            if (mHkAdListener != null) {
                mHkAdListener.onAdFailedLoad(errorCode);
            }
        }
    }

    private class Forward implements HawkAdapterListener<BaseAdAdapter> {
        @Override
        public void onAdLoaded(BaseAdAdapter adapter) {
            mBannerTactics.loadAdSuccess();
            mMediatorAdView.switchOtherView();
            // Load time runs from this attempt's startTime, e.g. 1850 - 1000 = 850 ms.
            EventTrace.getInstance(mContext, false).repoEvent(new RepoSuccess(adapter.getSdkType(), mAdUnitId,
                    currentPlatForm.getUnid(), sessionId, System.currentTimeMillis() - startTime, 4, currentPlatForm.isReport()));
            EventTrace.getInstance(mContext, false).repoEvent(new RepoShow(adapter.getSdkType(), mAdUnitId,
                    currentPlatForm.getUnid(), sessionId, 4));
            // Each success also counts as a show: a RepoShow report and onAdShowed follow
            // onAdLoaded.
            if (mHkAdListener != null) {
                mHkAdListener.onAdLoaded();
                mHkAdListener.onAdShowed();
            }
        }

        @Override
        public void onAdFailedToLoad(BaseAdAdapter adapter, int errorCode) {
            EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(currentPlatForm.getId(), errorCode,
                    mAdUnitId, currentPlatForm.getUnid(), sessionId, 4, currentPlatForm.isReport()));
            // Read before loadFail, so the code is converted for the failing platform even if
            // loadFail goes on to another one and replaces currentPlatForm.
            int platformId = currentPlatForm.getId();
            mBannerTactics.loadFail();
            // The app hears of a failure only after all platforms have failed, with the last one's
            // converted code.
            if (mBannerTactics.isAllFail() && mHkAdListener != null) {
                mHkAdListener.onAdFailedLoad(ErrorCodeUtils.convertErrorCode(errorCode, platformId));
            }
        }

        @Override
        public void onAdOpened(BaseAdAdapter adapter) {
            if (mHkAdListener != null) {
                mHkAdListener.onAdOpen();
            }
        }

        @Override
        public void onAdClosed(BaseAdAdapter adapter) {
            if (mHkAdListener != null) {
                mHkAdListener.onAdClosed();
            }
        }

        @Override
        public void onAdClicked(BaseAdAdapter adapter) {
            // Clicks and successes are reported under the adapter's SDK type, failures and
            // requests under currentPlatForm's id.
            EventTrace.getInstance(mContext, false).repoEvent(new RepoClick(adapter.getSdkType(), mAdUnitId,
                    currentPlatForm.getUnid(), sessionId, 4));
            if (mHkAdListener != null) {
                mHkAdListener.onAdClicked();
            }
        }

        /**
         * Leaving the app is neither reported nor passed on.
         */
        @Override
        public void onAdLeftApplication(BaseAdAdapter adapter) {
        }
    }
}
