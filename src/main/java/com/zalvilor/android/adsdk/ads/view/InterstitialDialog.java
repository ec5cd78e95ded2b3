package com.zalvilor.android.adsdk.ads.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that shows a server interstitial.
 */
public class InterstitialDialog extends Dialog {
    public InterstitialDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
