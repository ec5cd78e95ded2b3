package com.mp3.freedownload.musicdownloader.http;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * A Retrofit callback for the backend's envelope: a done answer goes to onSuccess, anything else
 * (an HTTP error, an empty body, a code other than 0, a transport failure) to onFailure with
 * the HTTP or envelope code (-1 for a transport failure).
 */
public abstract class ProtocolCallback<T> implements Callback<Protocol<T>> {

    public abstract void onSuccess(Protocol<T> protocol);

    public abstract void onFailure(int errCode, String message);

    @Override
    public void onResponse(Response<Protocol<T>> response, Retrofit retrofit) {
        if (!response.isSuccess()) {
            onFailure(response.code(), response.message());
            return;
        }
        Protocol<T> protocol = response.body();
        if (protocol == null) {
            onFailure(response.code(), "empty body");
        } else if (protocol.code != Protocol.CODE_OK) {
            onFailure(protocol.code, protocol.msg);
        } else {
            onSuccess(protocol);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        onFailure(-1, String.valueOf(t));
    }
}
