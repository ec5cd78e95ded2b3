/*
 * Thin static wrappers around Glide. Each one starts a request with
 * Glide.with(context).load(source) for one source kind and, except for load, passes placeholderId
 * to the builder's a method. The builder is returned without a target attached, so the caller
 * finishes the request.
 */
package com.mp3.freedownload.musicdownloader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;

public class ImageLoader {

    /**
     * These constants are read only by loadWithType; any other int takes its default branch.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_GIF = 1;
    public static final int TYPE_BITMAP = 2;

    /**
     * Unlike the other methods, this one has no placeholder step.
     */
    public static RequestBuilder load(Context context, String url) {
        return Glide.with(context).load(url);
    }

    public static RequestBuilder loadWithPlaceholder(Context context, String url, int placeholderId) {
        return (RequestBuilder) Glide.with(context).load(url).a(placeholderId);
    }

    public static RequestBuilder loadResource(Context context, int resId, int placeholderId) {
        return (RequestBuilder) Glide.with(context).load(Integer.valueOf(resId)).a(placeholderId);
    }

    public static RequestBuilder loadFile(Context context, File file, int placeholderId) {
        return (RequestBuilder) Glide.with(context).load(file).a(placeholderId);
    }

    public static RequestBuilder loadBitmap(Context context, Bitmap bitmap, int placeholderId) {
        return (RequestBuilder) Glide.with(context).load(bitmap).a(placeholderId);
    }

    public static RequestBuilder loadUri(Context context, Uri uri, int placeholderId) {
        return (RequestBuilder) Glide.with(context).load(uri).a(placeholderId);
    }

    /**
     * TYPE_GIF adds a call to m and TYPE_BITMAP adds a call to k. Any other type, for example 5,
     * builds the same request as loadWithPlaceholder.
     */
    public static RequestBuilder loadWithType(Context context, String url, int placeholderId, int type) {
        // The null is always replaced, because every branch assigns.
        RequestBuilder requestBuilder = null;
        if (type == ImageLoader.TYPE_GIF) {
            requestBuilder = (RequestBuilder) ((RequestBuilder) Glide.with(context).load(url).a(placeholderId)).m();
        } else if (type == ImageLoader.TYPE_BITMAP) {
            requestBuilder = (RequestBuilder) ((RequestBuilder) Glide.with(context).load(url).a(placeholderId)).k();
        } else {
            requestBuilder = (RequestBuilder) Glide.with(context).load(url).a(placeholderId);
        }

        return requestBuilder;
    }
}
