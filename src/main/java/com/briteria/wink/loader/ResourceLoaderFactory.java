/*
 * Creates a loader from the app context and the shared registry; also resettable.
 */
package com.briteria.wink.loader;

import android.content.Context;

public interface ResourceLoaderFactory<T, Y> {
  ResourceLoader<T, Y> createLoader(Context context, GenericLoaderFactory factories);
  void reset();
}
