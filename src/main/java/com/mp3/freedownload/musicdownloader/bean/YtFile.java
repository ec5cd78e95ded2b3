/*
 * Value object for one stream: a Format and its URL, plus an optional extension, quality and label
 * set afterwards. Equality and hashing use only format and url, so two files that differ only in
 * label or quality compare equal.
 */
package com.mp3.freedownload.musicdownloader.bean;

import com.mp3.freedownload.musicdownloader.yt.Format;

public class YtFile {
    private String extension;
    private String quality;
    private String label;
    /**
     * The empty default is always overwritten by the constructor argument, which may be null.
     */
    private String url = "";
    private Format format;

    public YtFile(Format format, String url) {
        this.format = format;
        this.url = url;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * Returns the same field as getFormat, under a deprecated name.
     */
    @Deprecated
    public Format getFormatLegacy() {
        return format;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        YtFile ytFile = (YtFile) o;
        // Null-tolerant: two null formats count as equal, and the url is compared the same way.
        if (format != null ? !format.equals(ytFile.format) : ytFile.format != null) return false;
        return url != null ? url.equals(ytFile.url) : ytFile.url == null;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals with the usual 31 multiplier, counting null as 0,
        // so equal objects hash equally.
        int result = format != null ? format.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints only format and url, leaving out extension, quality and label.
        return "YtFile{" +
                "format=" + format +
                ", url='" + url + '\'' +
                '}';
    }
}
