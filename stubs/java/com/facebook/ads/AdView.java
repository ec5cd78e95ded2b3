// Stand-in for Facebook Audience Network (audience-network-sdk; the served 5.1.0 fails the JVM verifier): only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/** A banner: loading shows a plain face naming the placement; a tap is a click. */
public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void disableAutoRefresh() {
    }

    /**
     * Unlike the real SDK, which requests the ad over the network, this stub builds a local face
     * on the next main-loop turn and reports loaded and an impression at once.
     */
    public void loadAd() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(AdView.this, StandIn.noPlacement());
                    return;
                }
                removeAllViews();
                View face = StandIn.face(getContext(), "Facebook banner " + placementId);
                face.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onAdClicked(AdView.this);
                    }
                });
                addView(face, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onAdLoaded(AdView.this);
                listener.onLoggingImpression(AdView.this);
            }
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
