package com.briteria.framework.crypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

    private MD5() {
    }

    /**
     * The MD5 digest of the string's bytes in the given charset.
     */
    public static byte[] digest(String data, String charset) throws UnsupportedEncodingException {
        byte[] bytes = data.getBytes(charset);
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e);
        }
    }
}
