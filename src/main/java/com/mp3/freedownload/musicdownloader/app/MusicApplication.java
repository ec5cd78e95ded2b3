package com.mp3.freedownload.musicdownloader.app;

import android.app.Application;

import com.briteria.framework.network.NetworkHelper;

public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new GlobalContext(this);
        NetworkHelper.getInstance().init(this);
    }
}
