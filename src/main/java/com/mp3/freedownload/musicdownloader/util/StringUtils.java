/*
 * Static helpers for strings, dates and numbers: display width, encoding to bytes, date formatting
 * in the device or GMT time zone, email matching, thousands grouping, repetition, joining, and
 * distance and duration text. They share no state, and each call builds its own formatter.
 */
package com.mp3.freedownload.musicdownloader.util;

import com.briteria.framework.util.CollectionUtils;
import com.briteria.framework.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Code points 0 to 255 count one column and others two, so "a中" gives 3. The loop steps by
     * char, so a surrogate pair is counted at both of its indexes and adds 4.
     */
    public static int getDisplayLength(String s) {
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            int codePoint = Character.codePointAt(s, i);
            if (codePoint >= 0 && codePoint <= 255) {
                length++;
            } else {
                length += 2;
            }
        }
        return length;
    }

    public static byte[] toUtf8Bytes(String s) {
        return getBytes(s, "utf-8");
    }

    /**
     * Null input returns null; an unknown encoding is rethrown as an unchecked
     * IllegalStateException.
     */
    public static byte[] getBytes(String s, String encoding) {
        if (s == null) {
            return null;
        } else {
            try {
                return s.getBytes(encoding);
            } catch (UnsupportedEncodingException e) {
                throw createEncodingException(encoding, e);
            }
        }
    }

    private static IllegalStateException createEncodingException(String encoding, UnsupportedEncodingException e) {
        return new IllegalStateException(encoding + ": " + e);
    }

    /**
     * Parses in the device time zone and returns null when the text does not start with a
     * yyyy-MM-dd date.
     */
    public static Date parseDate(String dateStr) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * text holds epoch milliseconds as a decimal string, formatted in the device time zone;
     * non-numeric text returns "". formatDate uses GMT instead, so the two can differ by a day for
     * the same instant.
     */
    public static String formatTimestamp(String text) {
        try {
            Date date = new Date(Long.parseLong(text));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            text = simpleDateFormat.format(date);
        } catch (Exception e) {
            return "";
        }
        return text;
    }

    /**
     * The Long is unboxed, so null throws NullPointerException.
     */
    public static String formatDate(Long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(date);
    }

    /**
     * Builds "yyyy-MM-dd HH:mm:ss" in GMT, padding each field by hand: 90061000 gives "1970-01-02
     * 01:01:01". A value of 0 or less leaves the calendar at the current time, which is why
     * getCurrentDateTime passes 0.
     */
    public static String formatDateTime(long millsecond) {
        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
        if (millsecond > 0) {
            cal.setTimeInMillis(millsecond);
        }
        sb.append(cal.get(Calendar.YEAR));
        sb.append("-");
        // Calendar.MONTH counts from 0, hence the +1 here and when appending.
        if (cal.get(Calendar.MONTH) + 1 < 10) {
            sb.append(0);
        }
        sb.append(cal.get(Calendar.MONTH) + 1);
        sb.append("-");
        if (cal.get(Calendar.DATE) < 10) {
            sb.append(0);
        }
        sb.append(cal.get(Calendar.DATE));
        sb.append(" ");
        if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
            sb.append(0);
        }
        sb.append(cal.get(Calendar.HOUR_OF_DAY));
        sb.append(":");
        if (cal.get(Calendar.MINUTE) < 10) {
            sb.append(0);
        }
        sb.append(cal.get(Calendar.MINUTE));
        sb.append(":");
        if (cal.get(Calendar.SECOND) < 10) {
            sb.append(0);
        }
        sb.append(cal.get(Calendar.SECOND));
        return sb.toString();
    }

    public static String getCurrentDateTime() {
        return formatDateTime(0);
    }

    public static boolean isEmail(String email) {
        // The pattern is compiled on every call. The last part must be 2 to 4 letters or 1 to 3
        // digits, with an optional closing bracket for the bracketed address form.
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static String formatNumber(long number) {
        // Grouping symbols come from the default locale: 1234567 gives "1,234,567" in a US locale.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.applyPattern("#,###");
        return decimalFormat.format(number);
    }

    public static String formatNumberWithLocale(int number, Locale locale) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        DecimalFormat decimalFormat = new DecimalFormat("#,###", symbols);
        return decimalFormat.format(number);
    }

    /**
     * "ab" with num 3 gives "ababab". A negative num throws for 1- and 2-char text because of the
     * array size, but gives "" for longer or empty text.
     */
    public static String repeatString(String text, int num) {
        char chars[];
        int textLen = text.length();
        int len = textLen * num;
        StringBuilder sb;
        switch (textLen) {
            case 1:
                return repeatChar(text.charAt(0), num);
            case 2:
                char c0 = text.charAt(0);
                char c1 = text.charAt(1);
                chars = new char[len];
                for (int i = 0; i < num * 2; i += 2) {
                    chars[i] = c0;
                    chars[i + 1] = c1;
                }
                return new String(chars);
            default:
                sb = new StringBuilder();
                for (int i = 0; i <= num - 1; i++) {
                    sb.append(text);
                }
                return sb.toString();
        }
    }

    /**
     * Null or empty input returns null, not "". A single element skips the loop; with more
     * elements, nulls are skipped and the separator goes only between kept values, so [a, null, b]
     * with "," gives "a,b".
     */
    public static <T> String join(Collection<T> source, String separator) {
        if (source == null || source.size() == 0) {
            return null;
        } else if (source.size() == 1) {
            return String.valueOf((Object) CollectionUtils.getFirst(source));
        } else {
            final StringBuilder sb = new StringBuilder();
            int c = 0;
            for (T value : source) {
                if (value == null) {
                    continue;
                }
                if (c != 0) {
                    sb.append(separator);
                }
                c++;
                sb.append(value);
            }
            return sb.toString();
        }
    }

    public static <T> String join(T[] source, String separator) {
        if (source == null || source.length == 0) {
            return null;
        } else if (source.length == 1) {
            // A one-element array holding null yields "null".
            return source[0] + "";
        } else {
            final StringBuilder sb = new StringBuilder();
            int c = 0;
            for (T value : source) {
                if (value == null) {
                    continue;
                }
                if (c != 0) {
                    sb.append(separator);
                }
                c++;
                sb.append(value);
            }
            return sb.toString();
        }
    }

    /**
     * A negative count throws NegativeArraySizeException.
     */
    public static String repeatChar(char aChar, int count) {
        char chars[] = new char[count];
        for (int k = count - 1; k >= 0; k--) {
            chars[k] = aChar;
        }
        return new String(chars);
    }

    public static String readStream(InputStream ins, String enc) throws IOException {
        return IOUtils.readString(ins, enc);
    }

    public static void writeString(OutputStream streamout, String text, String enc) throws IOException {
        streamout.write(text.getBytes(enc));
    }

    /**
     * distance is in meters: 50 gives "<100m", 250 gives "250m", 800 gives "0.80km", 1500 gives
     * "1.50km", 100001 gives ">100km" and a negative value gives null.
     */
    public static String formatDistance(int distance) {
        if (distance < 0) {
            return null;
        } else if (distance <= 100) {
            return "<100m";
        } else if (distance <= 500) {
            String ret = String.format(Locale.US, "%dm", distance);
            return ret;
        } else if (distance <= 1000) {
            String ret = String.format(Locale.US, "%.2fkm", distance / 1000.0f);
            return ret;
        } else if (distance <= 100000) {
            String ret = String.format(Locale.US, "%.2fkm", distance / 1000.0f);
            return ret;
        } else {
            return ">100km";
        }
    }

    /**
     * duration is in milliseconds. The hours field appears only when it is non-zero, and minutes
     * are zero-padded only after hours, so 3725000 gives "1:02:05", 65000 gives "1:05" and 5000
     * gives "0:05".
     */
    public static String formatDuration(long duration) {
        StringBuilder sb = new StringBuilder();
        long hours = duration / (3600 * 1000L);
        long minutes = (duration % (3600 * 1000L)) / (60 * 1000);
        // Seconds come from the remainder within the current minute, so they do not depend on
        // hours.
        long seconds = (duration % (60 * 1000)) / 1000;
        if (hours != 0) {
            if (minutes < 10) {
                sb.append(hours).append(":").append(0);
            } else {
                sb.append(hours).append(":");
            }
        }
        if (seconds < 10) {
            sb.append(minutes).append(":").append(0).append(seconds);
        } else {
            sb.append(minutes).append(":").append(seconds);
        }
        return sb.toString();
    }
}
