package com.mp3.freedownload.musicdownloader.app;

import android.app.Application;

import com.briteria.framework.network.NetworkHelper;
import com.mp3.freedownload.musicdownloader.ad.HawkAdManager;
import com.zalvilor.android.adsdk.ads.HkMobileAds;

public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new GlobalContext(this);
        NetworkHelper.getInstance().init(this);
        HkMobileAds.initialize(this, HawkAdManager.APP_ID, HawkAdManager.UNIT_IDS);
    }
}
