package com.mp3.freedownload.musicdownloader.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mp3.freedownload.musicdownloader.R;

/**
 * Store links: this app's rating page, another app's store page, the recommended app.
 */
public class CommonUtils {

    private static final String MARKET_DETAILS = "market://details?id=";
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";

    public static void openRatingPage(Activity activity) {
        openAppStore(activity, activity.getPackageName());
    }

    /**
     * The store app's page of the package; the web page where no store app takes it.
     */
    public static void openAppStore(Context context, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS + packageName));
        if (!(context instanceof Activity)) {
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_DETAILS + packageName));
            web.setFlags(market.getFlags());
            context.startActivity(web);
        }
    }

    /**
     * Opens the recommended app when installed, else its store page.
     */
    public static void openRecommendApp(Context context) {
        String packageName = context.getString(R.string.recommend_app_package);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        } else {
            openAppStore(context, packageName);
        }
    }
}
