/*
 * Base for loaders whose resource type is fixed to DownloadInfo.
 */
package com.briteria.wink.loader;

import com.briteria.wink.request.DownloadInfo;

public abstract class AbstractResourceLoader<T>
        implements ResourceLoader<T, DownloadInfo> {}
