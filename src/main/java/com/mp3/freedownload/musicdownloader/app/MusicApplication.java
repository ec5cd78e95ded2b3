package com.mp3.freedownload.musicdownloader.app;

import android.app.Application;
import android.os.Bundle;

import com.briteria.framework.network.NetworkHelper;
import com.briteria.wink.Wink;
import com.briteria.wink.util.WLog;
import com.mp3.freedownload.musicdownloader.ad.HawkAdManager;
import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.update.DialogUpdateConfirmer;
import com.mp3.freedownload.musicdownloader.update.UpdateManager;
import com.mp3.freedownload.musicdownloader.util.ActivityStackHelper;
import com.mp3.freedownload.musicdownloader.util.CuteLifecycleDelegate;
import com.mp3.freedownload.musicdownloader.wink.FileDataSource;
import com.mp3.freedownload.musicdownloader.wink.support.TubeWinkModule;
import com.mp3.freedownload.musicdownloader.wink.support.WinkLogger;
import com.ralsadex.base.PushActivityLifecycleLogger;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.view.PushStatHandler;
import com.zalvilor.android.adsdk.ads.HkMobileAds;

import java.util.HashMap;
import java.util.Map;

public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new GlobalContext(this);
        NetworkHelper.getInstance().init(this);
        // The download engine: its log goes to NLog, its downloads come back, the lists load.
        WLog.setLogger(new WinkLogger());
        Wink.init(this, new TubeWinkModule());
        FileDataSource.getInstance().loadInfos();
        TclPusher.init(this);
        // The push library's stats (t_push_msg, t_device_activity) go out as analytics events.
        TclPusher.setStatHandler(new PushStatHandler() {
            @Override
            public void onStat(String statKey, HashMap<String, String> props) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : props.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                AnalyticsUtils.logEvent(statKey, bundle);
            }
        });
        HkMobileAds.initialize(this, HawkAdManager.APP_ID, HawkAdManager.UNIT_IDS);
        // The activity stack (top activity for dialogs, finishAll on exit) and the app's
        // foreground/background log.
        ActivityStackHelper.register(this);
        registerActivityLifecycleCallbacks(new PushActivityLifecycleLogger(new CuteLifecycleDelegate()));
        // A newer version found by the update check is offered in a dialog on the top activity.
        UpdateManager.getInstance().setConfirmer(new DialogUpdateConfirmer());
    }
}
