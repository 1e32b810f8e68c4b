package com.pridalio.android.security;

import android.support.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lower-case hexadecimal strings.
 */
public final class Hash {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Hash() {}

    /**
     * @param text text hashed in its UTF-8 form
     * @return the 32-character MD5 hex string
     */
    public static String md5(@NonNull String text) {
        return md5(text.getBytes(UTF_8));
    }

    /**
     * @param data bytes to hash
     * @return the 32-character MD5 hex string
     */
    public static String md5(@NonNull byte[] data) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
