package com.mp3.freedownload.musicdownloader.http;

/**
 * HTTP response handler for requests that don't care about response contents.
 */
public abstract class SimpleResponseHandler extends ResponseHandler<Protocol.Empty> {

  /**
   * The empty body carries nothing, so subclasses only learn that the request succeeded.
   */
  @Override
  protected void onSuccess(Protocol.Empty body) {
    handleSuccess();
  }

  /**
   * Called when the request is a success.
   */
  protected abstract void handleSuccess();
}
