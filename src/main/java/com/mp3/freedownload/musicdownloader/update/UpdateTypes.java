/*
 * Byte values for an optional or a forced update.
 */
package com.mp3.freedownload.musicdownloader.update;

public class UpdateTypes {
    public static final byte TYPE_OPTIONAL = 0;
    public static final byte TYPE_FORCED = 1;
}
