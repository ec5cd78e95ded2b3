/*
 * Sends one backend request for popular search words and reduces the outcome to a single
 * array-or-null handed to one listener. setCallback is meant to come before requestHotWords, but
 * the listener is read only when the answer arrives. Every kind of failure collapses into the same
 * null.
 */
package com.mp3.freedownload.musicdownloader.hotwords;

import com.mp3.freedownload.musicdownloader.http.Connections;
import com.mp3.freedownload.musicdownloader.http.Protocol;
import com.mp3.freedownload.musicdownloader.http.ProtocolCallback;
import com.mp3.freedownload.musicdownloader.service.HotWordsService;
import com.briteria.framework.log.NLog;

/**
 * Asks the app's backend for the popular search words. The callback runs on the main thread, with
 * the words, or null when the request failed.
 */
public class HotWordsPresenter {

    private static final String TAG = "HotWordsPresenter";
    /**
     * Only one listener is kept, and a later setCallback replaces it. It is read at delivery, so
     * setting null before the answer lands drops the result silently.
     */
    private IOnHotWordCallback callback;

    public void setCallback(IOnHotWordCallback callback) {
        this.callback = callback;
    }

    public void requestHotWords() {
        // Each call sends its own request and nothing cancels earlier ones. Two calls in a row can
        // therefore deliver twice.
        Connections.createService(HotWordsService.class).getHotWords().enqueue(new ProtocolCallback<String[]>() {
            @Override
            public void onSuccess(Protocol<String[]> protocol) {
                // A success with code 0 may still carry no data, so the listener can get null here
                // too.
                notifyLoaded(protocol.data);
            }

            @Override
            public void onFailure(int errCode, String message) {
                NLog.warn(TAG, "hot words failed: %d %s", errCode, message);
                // An HTTP error, a nonzero envelope code and no answer at all (-1) all arrive as
                // null. The code and message survive only in the log.
                notifyLoaded(null);
            }
        });
    }

    private void notifyLoaded(String[] words) {
        if (callback != null) {
            callback.onHotWordsLoaded(words);
        }
    }

    public interface IOnHotWordCallback {
        void onHotWordsLoaded(String[] words);
    }
}
