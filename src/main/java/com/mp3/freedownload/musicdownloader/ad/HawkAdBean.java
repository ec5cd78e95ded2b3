package com.mp3.freedownload.musicdownloader.ad;

/**
 * A native ad loaded for one placement: the network's ad object (an AdMob UnifiedNativeAd or a
 * Facebook NativeAd for NativeViewBuild), when it was loaded and when it was first shown.
 */
public class HawkAdBean {
    private final String position;
    private final Object ad;
    private final long loadTime;
    private long startShowTime;

    public HawkAdBean(String position, Object ad, long loadTime) {
        this.position = position;
        this.ad = ad;
        this.loadTime = loadTime;
    }

    public String getPosition() {
        return position;
    }

    public Object getAd() {
        return ad;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public long getStartShowTime() {
        return startShowTime;
    }

    public void setStartShowTime(long startShowTime) {
        this.startShowTime = startShowTime;
    }
}
