package com.mp3.freedownload.musicdownloader.yt;

/**
 * A stream format: its itag and file extension. A value: equal when both parts are equal.
 */
public class Format {
    private final int itag;
    private final String ext;

    public Format(int itag, String ext) {
        this.itag = itag;
        this.ext = ext;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Format format = (Format) o;
        return itag == format.itag && (ext != null ? ext.equals(format.ext) : format.ext == null);
    }

    @Override
    public int hashCode() {
        return 31 * itag + (ext != null ? ext.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Format{itag=" + itag + ", ext='" + ext + "'}";
    }
}
