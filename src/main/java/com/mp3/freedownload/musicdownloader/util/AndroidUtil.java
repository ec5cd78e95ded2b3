/*
 * Helpers that colour a range of characters in text with a foreground span.
 */
package com.mp3.freedownload.musicdownloader.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class AndroidUtil {
    /**
     * 设置前景text颜色
     */
    public static SpannableStringBuilder createColorText(String text, int begin, int end, int color) {
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // With EXCLUSIVE_INCLUSIVE, text inserted later at end takes the colour while text
        // inserted at begin does not. begin and end must lie within the text.
        style.setSpan(new ForegroundColorSpan(color), begin, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    /**
     * 设置前景text颜色(SpannableStringBuilder)
     */
    public static SpannableStringBuilder setColorSpan(SpannableStringBuilder builder, String text, int begin, int end, int color) {
        // Colours the given builder in place and returns that same builder.
        builder.setSpan(new ForegroundColorSpan(color), begin, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }
}
