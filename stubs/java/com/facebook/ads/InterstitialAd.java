// Stand-in for Facebook Audience Network (audience-network-sdk; the served 5.1.0 fails the JVM verifier): only the members this app calls.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** A full-screen ad shown in a dialog naming the placement; a tap is a click, dismissing closes it. */
public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * No network request here, unlike the real SDK; success depends only on the placement id being
     * non-empty.
     */
    public void loadAd() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                loaded = placementId != null && !placementId.isEmpty();
                if (listener == null) return;
                if (loaded) listener.onAdLoaded(InterstitialAd.this);
                else listener.onError(InterstitialAd.this, StandIn.noPlacement());
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        // The real SDK shows the ad in its own full-screen activity; this stub shows a Dialog on
        // the given context instead.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View face = StandIn.face(context, "Facebook interstitial " + placementId);
        face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(InterstitialAd.this);
            }
        });
        dialog.setContentView(face);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onInterstitialDisplayed(InterstitialAd.this);
            listener.onLoggingImpression(InterstitialAd.this);
        }
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
