/*
 * Integer download modes (0 off, 1 on) and a check for whether a mode counts as enabled.
 */
package com.briteria.wink;

public class DownloadMode {
    /**
     * 关闭下载
     */
    public static final int modeDisabled = 0;
    /**
     * 开启下载
     */
    public static final int modeEnabled = 1;

    /**
     * 判断下载模式是否开启
     */
    public static boolean isEnabled(final int mode) {
        // Any value of 1 or more counts as enabled, e.g. 2; 0 and negatives count as disabled.
        return mode >= modeEnabled;
    }
}
