package com.mp3.freedownload.musicdownloader.http;

/**
 * HTTP response handler that hands subclasses only the payload of a successful answer.
 */
public abstract class ResponseHandler<T> extends ProtocolCallback<T> {

    @Override
    public void onSuccess(Protocol<T> protocol) {
        onSuccess(protocol.data);
    }

    protected abstract void onSuccess(T body);
}
