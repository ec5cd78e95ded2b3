/*
 * Base factory for DownloadInfo loaders whose reset does nothing unless a subclass overrides it.
 */
package com.briteria.wink.loader;

import com.briteria.wink.request.DownloadInfo;

public abstract class AbstractResourceLoaderFactory<T>
        implements ResourceLoaderFactory<T, DownloadInfo> {
    @Override
    public void reset() {
        // Do nothing.
    }
}
