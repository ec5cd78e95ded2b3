/*
 * Enumerates video origins with a protocol and domain, and maps a watch link back to one of them;
 * guessSourceFromURL is the fallback VideoModelDao uses when a stored source name cannot be
 * parsed.
 */
package com.mp3.freedownload.musicdownloader.wink;

import android.text.TextUtils;

/**
 * <h5>VideoSource</h5>
 */
public enum VideoSource {
    unknown("http", "unknown", "", ""),
    you("https", "", "", ""),
    sc("https", "", "", ""),
    rd("https", "", "", ""),
    xm("https", "", "", ""),
    ;

    private final String protocol;
    private final String domain;
    private final String title;
    private final String hostSuffix;

    /**
     * Arguments come in the order protocol, domain, hostSuffix, title, which differs from the
     * field declaration order.
     */
    VideoSource(String protocol, String domain, String hostSuffix, String title) {
        this.protocol = protocol;
        this.domain = domain;
        this.hostSuffix = hostSuffix;
        this.title = title;
    }

    public String getHostSuffix() {
        return hostSuffix;
    }

    public String getTitle() {
        return title;
    }

    public String getDomain() {
        return domain;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getDomainAuthority() {
        return protocol + "://" + domain;
    }


    public static VideoSource guessSourceFromURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return unknown;
        }

        for (VideoSource src : VideoSource.values()) {
            if (src.equals(unknown)) {
                continue;
            }
            if (url.startsWith(src.getDomainAuthority())) {
                return src;
            }
        }

        return unknown;
    }


}
