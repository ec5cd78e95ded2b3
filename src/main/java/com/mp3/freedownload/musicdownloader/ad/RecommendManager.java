/*
 * Keeps two process-wide flags, whether recommendations are enabled and whether they have loaded,
 * behind an eagerly created singleton whose synchronized accessors read and write static volatile
 * fields.
 */
package com.mp3.freedownload.musicdownloader.ad;

public class RecommendManager {

    private static RecommendManager instance = new RecommendManager();
    /**
     * Both flags start false until a setter runs.
     */
    private static volatile boolean recommendEnabled;
    private static volatile boolean recommendLoaded;
    private RecommendManager(){}

    public static RecommendManager getInstance() {
        return instance;
    }

    public synchronized boolean getRecommendEnabled() {
        return recommendEnabled;
    }

    public synchronized void setRecommendEnabled(boolean enabled) {
        recommendEnabled = enabled;
    }

    public synchronized boolean getRecommendLoaded() {
        return recommendLoaded;
    }

    public synchronized void setRecommendLoaded(boolean loaded) {
        recommendLoaded = loaded;
    }

}
