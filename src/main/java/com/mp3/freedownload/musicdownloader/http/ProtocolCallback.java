package com.mp3.freedownload.musicdownloader.http;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Retrofit callback for the backend's envelope: onSuccess with the whole Protocol when the HTTP
 * answer is a success with code 0, onFailure with the HTTP or envelope code otherwise, and -1
 * when no answer came.
 */
public abstract class ProtocolCallback<T> implements Callback<Protocol<T>> {

    @Override
    public void onResponse(Response<Protocol<T>> response, Retrofit retrofit) {
        Protocol<T> protocol = response.body();
        if (!response.isSuccess() || protocol == null) {
            onFailure(response.code(), response.message());
        } else if (protocol.code != 0) {
            onFailure(protocol.code, protocol.msg);
        } else {
            onSuccess(protocol);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        onFailure(-1, t.getMessage());
    }

    public abstract void onSuccess(Protocol<T> protocol);

    public abstract void onFailure(int errCode, String message);
}
