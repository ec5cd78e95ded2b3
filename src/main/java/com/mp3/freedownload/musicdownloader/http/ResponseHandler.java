package com.mp3.freedownload.musicdownloader.http;

/**
 * A ProtocolCallback that hands its subclass only the envelope's payload.
 */
public abstract class ResponseHandler<T> extends ProtocolCallback<T> {

    protected abstract void onSuccess(T body);

    @Override
    public void onSuccess(Protocol<T> protocol) {
        onSuccess(protocol.data);
    }
}
