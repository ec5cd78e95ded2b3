/*
 * Configures the Wink download library. applyOptions sets builder options, and registerComponents
 * attaches data-access factories, the event-forwarding callback and the notification controller to
 * the built Wink instance. The same browser user-agent string is given both to Wink as its task
 * name and to Networks.
 */
package com.mp3.freedownload.musicdownloader.wink.support;

import android.content.Context;

import com.mp3.freedownload.musicdownloader.wink.MediaModelDao;
import com.mp3.freedownload.musicdownloader.wink.MediaResource;
import com.mp3.freedownload.musicdownloader.wink.MediaResourceLoader;
import com.mp3.freedownload.musicdownloader.wink.Video;
import com.mp3.freedownload.musicdownloader.wink.VideoModelDao;
import com.mp3.freedownload.musicdownloader.wink.net.Networks;
import com.briteria.framework.log.NLog;
import com.briteria.wink.Wink;
import com.briteria.wink.WinkBuilder;
import com.briteria.wink.module.WinkModule;

/**
 * winkModule settings
 */

public class TubeWinkModule implements WinkModule {

    @Override
    public void applyOptions(Context context, WinkBuilder winkBuilder) {
        winkBuilder.setTaskName("Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MTC19T; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/44.0.2403.117 Mobile Safari/537.36");

        // Supports breakpoint resume
        winkBuilder.setResumeEnabled(true);
        // Stored in a static field in Networks; LengthRequest.buildRequest sends a User-Agent
        // header only when this value is non-empty.
        Networks.setUserAgent("Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MTC19T; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/44.0.2403.117 Mobile Safari/537.36");

        // Sets network sensor class
        winkBuilder.setNetworkSensor(new WinkNetworkSensor());
    }

    @Override
    public void registerComponents(Context context, Wink wink) {
        NLog.info("devTest", "wink.registerComponents()", new Object[0]);
        wink.register(Video.class, new VideoModelDao.Factory(context));
        // MediaResource receives two registrations, a loader factory and then a DAO factory, both
        // on the same Wink instance.
        wink.register(MediaResource.class, new MediaResourceLoader.Factory());
        wink.register(MediaResource.class, new MediaModelDao.Factory(context));
        wink.setCallback(new TubeWinkCallback());
        wink.setNotificationController(new NotificationControllerImpl(context));
    }
}
