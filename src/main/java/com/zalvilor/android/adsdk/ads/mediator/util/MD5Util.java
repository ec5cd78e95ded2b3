/*
 * Turns a string into the lowercase hexadecimal text of its MD5 digest. The string's bytes go
 * through degist, and byteArrayToHexString then writes each digest byte as two hex characters,
 * giving 32 characters for MD5's 16 bytes.
 */
package com.zalvilor.android.adsdk.ads.mediator.util;

import android.support.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static final char[] hexDigits = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String encoder(@NonNull String data) {
        if (data == null) {
            return "";
        }
        // getBytes uses the platform default charset, so the same text can hash differently where
        // that charset differs.
        return byteArrayToHexString(degist(data.getBytes()));
    }

    private static byte[] degist(byte[] bytes) {
        // Starts empty, so if no MD5 provider exists the array stays empty and encoder returns an
        // empty string.
        byte[] digest = new byte[0];
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            digest = md5.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    private static String byteArrayToHexString(byte[] bytes) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
            resultSb.append(byteToHexString(bytes[i]));
        return resultSb.toString();
    }

    private static char[] byteToHexString(byte b) {
        int n = b;
        // Maps the signed byte into 0..255; for example, -1 becomes 255, whose high and low
        // nibbles are both 15, giving "ff".
        if (n < 0)
            n = 256 + n;
        char hexStr[] = new char[2];
        hexStr[0] = hexDigits[n >>> 4 & 0x0f];
        hexStr[1] = hexDigits[n & 0x0f];
        return hexStr;
    }
}
