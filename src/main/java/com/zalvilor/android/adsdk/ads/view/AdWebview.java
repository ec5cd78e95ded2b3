/*
 * A WebView for server interstitials that reports its own show and its clicks through EventTrace,
 * under SERVER_PLATFORM with ad type 4. It also forwards both events to the app's HkAdListener.
 * The reports read the unit id, session id and listener as set at that moment, so the owner sets
 * them before the view is resumed.
 */
package com.zalvilor.android.adsdk.ads.view;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.util.Tools;

/**
 * Shows a server interstitial's page. Its first showing reports the show; a link the user
 * follows reports the click and opens in the browser.
 */
public class AdWebview extends WebView {
    /** The platform id the server path reports under. */
    private static final int SERVER_PLATFORM = 2;
    private String mUnitId;
    private long mStarttime;
    private String mSessionId;
    private String mcSessionId;
    private HkAdListener mHkAdListener;
    private boolean mShown;

    public AdWebview(Activity context) {
        super(context);
        // Returning true stops the WebView from loading any URL the page navigates to. Each such
        // URL is treated as a click and opened in the browser instead.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                onAdClick(url);
                return true;
            }
        });
    }

    public void setUnitId(String unitId) {
        mUnitId = unitId;
    }

    public void setStarttime(long starttime) {
        mStarttime = starttime;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setcSessionId(String cSessionId) {
        mcSessionId = cSessionId;
    }

    public void setHkAdListener(HkAdListener listener) {
        mHkAdListener = listener;
    }

    public void pause() {
        onPause();
    }

    /** Called when the dialog shows. */
    public void resume() {
        onResume();
        // mShown makes the show report and onAdShowed happen once per view, however often the
        // dialog resumes it.
        if (!mShown) {
            mShown = true;
            EventTrace.getInstance(getContext(), false).repoEvent(new RepoShow(SERVER_PLATFORM, mUnitId, null, mSessionId, 4));
            if (mHkAdListener != null) {
                mHkAdListener.onAdShowed();
            }
        }
    }

    private void onAdClick(String url) {
        // Every intercepted navigation reports a click, so a page that navigates several times
        // reports several clicks.
        EventTrace.getInstance(getContext(), false).repoEvent(new RepoClick(SERVER_PLATFORM, mUnitId, null, mSessionId, 4));
        if (mHkAdListener != null) {
            mHkAdListener.onAdClicked();
        }
        Tools.openBrowser(getContext(), url);
    }
}
