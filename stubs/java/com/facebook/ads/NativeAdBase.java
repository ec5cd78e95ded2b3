// Stand-in for Facebook Audience Network (audience-network-sdk; the served 5.1.0 fails the JVM verifier): only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** A native ad: texts naming its placement; registered views report impressions and clicks. */
public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {
        ALL
    }

    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private List<View> clickViews;

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadAd(MediaCacheFlag.ALL);
    }

    /**
     * The flag is ignored here, while the real SDK uses it to pick which media to cache; no
     * network fetch happens either, only the placement id is checked.
     */
    public void loadAd(MediaCacheFlag flag) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                loaded = placementId != null && !placementId.isEmpty();
                if (listener == null) return;
                if (loaded) {
                    listener.onAdLoaded(NativeAdBase.this);
                    listener.onMediaDownloaded(NativeAdBase.this);
                } else {
                    listener.onError(NativeAdBase.this, StandIn.noPlacement());
                }
            }
        });
    }

    public String getAdvertiserName() {
        return loaded ? "Facebook ad " + placementId : null;
    }

    public String getAdBodyText() {
        return loaded ? "A stand-in native ad for placement " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    void register(AdIconView icon, List<View> views) {
        if (icon != null) {
            icon.showPlaceholder();
        }
        clickViews = views;
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(NativeAdBase.this);
            }
        };
        for (View view : views) {
            if (view != null) view.setOnClickListener(click);
        }
        // The real SDK logs an impression once the registered view is on screen; this stub reports
        // one on the next main-loop turn whether or not it is shown.
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLoggingImpression(NativeAdBase.this);
            }
        });
    }

    public void unregisterView() {
        if (clickViews != null) {
            for (View view : clickViews) {
                if (view != null) view.setOnClickListener(null);
            }
            clickViews = null;
        }
    }

    public void destroy() {
        unregisterView();
        listener = null;
        loaded = false;
    }
}
