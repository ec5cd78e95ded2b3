/*
 * Builds an MD5 signature over a list of parameter values: signParams appends each non-empty value
 * followed by "&", adds the salt and hashes the whole string with md5, which returns lowercase
 * hex.
 */
package com.mp3.freedownload.musicdownloader.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class SignUtil {
    private static String separator = "&";
    private static String salt = "SIGN_SALT_PLACEHOLDER";

    /**
     * Order matters and empty or null entries are skipped, so ["a", "", "b"] signs the same text
     * as ["a", "b"]: "a&b&" plus the salt.
     */
    public static String signParams(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String value : list) {
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            sb.append(value);
            sb.append(separator);
        }
        sb.append(salt);
        return md5(sb.toString());
    }

    public static String md5(String info) {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset.
            byte[] result = mDigest.digest(info.getBytes());
            String encryStr = "";
            for (byte aResult : result) {
                int temp = aResult & 0xFF;
                String tempHex = Integer.toHexString(temp);
                // toHexString drops leading zeros, so the byte 0x0A gives "a" and is padded to
                // "0a"; each byte adds exactly two characters.
                if (tempHex.length() == 1) {
                    encryStr += "0" + tempHex;
                } else {
                    encryStr += tempHex;
                }
            }
            return encryStr;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
