/*
 * Carries the key, title and url that the Resource interface reports, plus a numeric id. The
 * fields are package-visible so code in this package can fill them in directly.
 */
package com.briteria.wink.request;

import com.briteria.wink.Resource;

/**
 * A plain URL to download, stored in the "simples" table.
 */
public class SimpleURLResource implements Resource {

    private int id;
    String mKey;
    String mTitle;
    String mURL;
    String mMimeType;
    String mExt;

    public SimpleURLResource() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getUrl() {
        return mURL;
    }
}
