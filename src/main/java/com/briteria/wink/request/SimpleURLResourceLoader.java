/*
 * Prepares a SimpleURLResource for download. getModel copies its key, title, url and the resource
 * itself into a DownloadInfo, and getFetcher hands back a direct URL fetcher. getFile chooses the
 * target directory, preferring the configured cache directory and otherwise external or
 * app-private storage, then names the file after the key plus the stored extension. The nested
 * Factory creates one loader per call, bound to the given context.
 */
package com.briteria.wink.request;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.briteria.wink.Wink;
import com.briteria.wink.loader.AbstractResourceLoader;
import com.briteria.wink.loader.AbstractResourceLoaderFactory;
import com.briteria.wink.loader.DirectUrlFetcher;
import com.briteria.wink.loader.GenericLoaderFactory;
import com.briteria.wink.loader.ResourceLoader;
import com.briteria.wink.loader.UrlFetcher;

import java.io.File;
import java.util.Locale;

public class SimpleURLResourceLoader extends AbstractResourceLoader<SimpleURLResource> {

    private final Context context;

    private SimpleURLResourceLoader(Context context) {
        this.context = context;
    }

    @Override
    public DownloadInfo getModel(SimpleURLResource resource) {
        DownloadInfo info = new DownloadInfo();
        info.setKey(resource.getKey());
        info.setTitle(resource.getTitle());
        info.setResource(resource);
        info.setUrl(resource.getUrl());
        return info;
    }

    @Override
    public UrlFetcher<SimpleURLResource> getFetcher(SimpleURLResource r) {
        // Returns a new fetcher on every call; no state is shared between resources.
        return new DirectUrlFetcher<SimpleURLResource>();
    }

    @Override
    public File getFile(SimpleURLResource resource, DownloadInfo info) {
        // A configured cache directory always takes precedence; the storage checks below run only
        // when it is null.
        File storagePath = Wink.getInstance().getConfig().getCacheDirectory();
        if (storagePath == null) {
            //if removable external storage is not mounted, use a path in internal storage.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                // Used when external storage is mounted, or when it is not removable.
                storagePath = context.getExternalFilesDir("winks");
            } else {
                // getDir creates or opens the private "winks" directory inside the app's internal
                // storage.
                storagePath = context.getDir("winks", Context.MODE_PRIVATE);
            }
        }
        // replace removes every "url_" in the key, not only a leading one. For example, "url_abc"
        // becomes "abc", which with ext "mp3" gives "abc.mp3".
        final String fileName = resource.getKey().replace("url_", "");
        final String ext = resource.mExt;
        // A null or empty extension leaves the name without a trailing dot.
        if (TextUtils.isEmpty(ext)) {
            return new File(storagePath, fileName);
        } else {
            // Locale.US keeps the formatting free of locale-specific rules.
            final String fileNameWithExt = String.format(Locale.US, "%s.%s", fileName, ext);
            return new File(storagePath, fileNameWithExt);
        }
    }

    public static class Factory extends AbstractResourceLoaderFactory<SimpleURLResource> {
        @Override
        public ResourceLoader<SimpleURLResource, DownloadInfo> createLoader(Context context, GenericLoaderFactory master) {
            return new SimpleURLResourceLoader(context);
        }
    }
}
