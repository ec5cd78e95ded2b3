/*
 * Turns a loaded native ad object, either a Google UnifiedNativeAd or a Facebook NativeAd, into an
 * inflated Android view for a named screen position. The static build makes a fresh instance per
 * call. dispatchAd picks a small or large layout from the position string. The chosen build method
 * then inflates that layout into the adView field, and a bind method fills in its text, icon,
 * media and click targets. The bind methods read adView, so it must be assigned before they run.
 * An unknown position or an ad of another class leaves adView null, and build then returns null.
 */
package com.mp3.freedownload.musicdownloader.ad;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mp3.freedownload.musicdownloader.R;
import com.briteria.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;

public class NativeViewBuild {
    private static final String TAG = "NativeViewBuild";
    protected final Context context;
    /**
     * Set only by buildSmallAd or buildLargeAd; it stays null when nothing matches, and that null
     * is what build returns.
     */
    private View adView;

    /**
     * A new instance per call keeps adView from carrying over between ads. nativeAd must not be
     * null, because dispatchAd logs its class before anything else.
     */
    public static View build(Context context, Object nativeAd, String adType, String position) {
        NativeViewBuild nativeViewBuild = new NativeViewBuild(context);
        return nativeViewBuild.buildView(nativeAd, adType, position);
    }

    private NativeViewBuild(Context context) {
        this.context = context;
    }

    private View buildView(Object nativeAd, String adType, String position) {
        dispatchAd(nativeAd, adType, position);
        return adView;
    }

    private void dispatchAd(Object nativeAd, String adType, String position) {
        NLog.debug(TAG, "initHorizonAdView: ad object = " + nativeAd.getClass(), new Object[0]);
        // Large layouts, which add a media view, go to settings, suggesting and personal; search,
        // download, downloaded_manager, downloading_manager and local get the small layout. A null
        // position throws from the string switch, and any other string builds nothing.
        switch (position) {
            case "search":
                buildSmallAd(nativeAd, adType, position);
                break;
            case "settings":
                buildLargeAd(nativeAd, adType, position);
                break;
            case "download":
                buildSmallAd(nativeAd, adType, position);
                break;
            case "downloaded_manager":
                buildSmallAd(nativeAd, adType, position);
                break;
            case "downloading_manager":
                buildSmallAd(nativeAd, adType, position);
                break;
            case "local":
                buildSmallAd(nativeAd, adType, position);
                break;
            case "suggesting":
                buildLargeAd(nativeAd, adType, position);
                break;
            case "personal":
                buildLargeAd(nativeAd, adType, position);
                break;
            default:
                break;
        }
    }

    /**
     * The admob layout's root is cast to UnifiedNativeAdView, so that layout must use it as its
     * root. A Facebook NativeAd fails the first check and gets the Facebook layout instead.
     */
    private void buildSmallAd(Object nativeAd, String adType, String position) {
        if (nativeAd instanceof UnifiedNativeAd) {
            adView = View.inflate(context, R.layout.small_admob_native_layout, null);
            bindSmallAdmobAd((UnifiedNativeAd) nativeAd, (UnifiedNativeAdView) adView);
            NLog.info("HawkAdManager", "谷歌类型 %s 绘制", HawkAdManager.getPositionLabel(position));
        } else if (nativeAd instanceof NativeAd) {
            adView = View.inflate(context, R.layout.small_facebook_native_layout, null);
            bindSmallFacebookAd((NativeAd) nativeAd, adView);
            NLog.info("HawkAdManager", "FACEBOOk类型 %s 绘制", HawkAdManager.getPositionLabel(position));
        }
    }

    private void buildLargeAd(Object nativeAd, String adType, String position) {
        if (nativeAd instanceof UnifiedNativeAd) {
            adView = View.inflate(context, R.layout.large_admob_native_layout, null);
            bindLargeAdmobAd((UnifiedNativeAd) nativeAd, (UnifiedNativeAdView) adView);
            NLog.info("HawkAdManager", "谷歌类型 %s 绘制", HawkAdManager.getPositionLabel(position));
        } else if (nativeAd instanceof NativeAd) {
            adView = View.inflate(context, R.layout.large_facebook_native_layout, null);
            bindLargeFacebookAd((NativeAd) nativeAd, adView);
            NLog.info("HawkAdManager", "FACEBOOk类型 %s 绘制", HawkAdManager.getPositionLabel(position));
        }
    }

    private void bindSmallFacebookAd(NativeAd nativeAd, View convertView) {
        List<View> clickableViews;

        if (nativeAd == null) {
            return;
        }

        // Detaches the ad from any view it was registered on before, so it can be registered on
        // this new view below.
        nativeAd.unregisterView();
        TextView txtTitle = convertView.findViewById(R.id.ad_title);
        TextView txtSubTitle = convertView.findViewById(R.id.ad_description);

        AdIconView adIconView = convertView.findViewById(R.id.ad_icon_small);
        Button btnCTA = convertView.findViewById(R.id.ad_btn_click);


        // Set the Text.

        btnCTA.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the row keeps its shape when the
        // ad has no call to action.
        btnCTA.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        txtTitle.setText(nativeAd.getAdvertiserName());
        txtSubTitle.setText(nativeAd.getAdBodyText());

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        // Clearing first stops repeated binds from stacking AdChoices icons, and index 0 puts the
        // icon before any other child. The container is read from the adView field, which is the
        // same view as convertView here.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Register the icon and CTA button to listen for clicks.
        clickableViews = new ArrayList<>();
        clickableViews.add(adIconView);
        clickableViews.add(btnCTA);
        // Only the icon and the button take clicks; the title and description are shown but not
        // registered.
        nativeAd.registerViewForInteraction(convertView, adIconView, clickableViews);
    }

    /**
     * The set*View calls must come before the getters below, which cast the registered views.
     * setNativeAd goes last, after every asset view is filled. When getIcon is null, the layout's
     * own image stays in place.
     */
    private void bindSmallAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_title));
        adView.setBodyView(adView.findViewById(R.id.ad_description));
        adView.setIconView(adView.findViewById(R.id.ad_icon_small));
        adView.setCallToActionView(adView.findViewById(R.id.ad_btn_click));

        // Set the headline.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        // The icon may be missing, so check before displaying it.

        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        adView.setNativeAd(nativeAd);
    }


    private void bindLargeFacebookAd(NativeAd nativeAd, View convertView) {
        List<View> clickableViews;

        if (nativeAd == null) {
            return;
        }

        // As in the small binder, the ad is unregistered before it is bound to this view.
        nativeAd.unregisterView();
        MediaView mv = convertView.findViewById(R.id.iv_banner);
        TextView txtTitle = convertView.findViewById(R.id.ad_title);
        TextView txtSubTitle = convertView.findViewById(R.id.ad_description);

        AdIconView adIconView = convertView.findViewById(R.id.ad_icon_small);
        Button btnCTA = convertView.findViewById(R.id.ad_btn_click);


        // Set the Text.
        btnCTA.setText(nativeAd.getAdCallToAction());
        btnCTA.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        txtTitle.setText(nativeAd.getAdvertiserName());
        txtSubTitle.setText(nativeAd.getAdBodyText());

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Register the icon, media and CTA button to listen for clicks.
        clickableViews = new ArrayList<>();
        clickableViews.add(adIconView);
        // The media view is both a click target and the media slot passed to
        // registerViewForInteraction.
        clickableViews.add(mv);
        clickableViews.add(btnCTA);
        nativeAd.registerViewForInteraction(convertView, mv, adIconView, clickableViews);
    }

    private void bindLargeAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Unlike the Facebook path, nothing is drawn into mv here. It is only handed to the ad
        // view through setMediaView, alongside the same four asset views as the small layout.
        com.google.android.gms.ads.formats.MediaView mv = adView.findViewById(R.id.iv_banner);

        adView.setHeadlineView(adView.findViewById(R.id.ad_title));
        adView.setBodyView(adView.findViewById(R.id.ad_description));
        adView.setIconView(adView.findViewById(R.id.ad_icon_small));
        adView.setCallToActionView(adView.findViewById(R.id.ad_btn_click));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        adView.setMediaView(mv);
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        // The icon may be missing, so check before displaying it.

        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Called after every asset and the media view are set, in the same order as the small
        // binder.
        adView.setNativeAd(nativeAd);
    }

}
