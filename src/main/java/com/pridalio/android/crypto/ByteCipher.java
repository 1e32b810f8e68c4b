package com.pridalio.android.crypto;

import android.support.annotation.NonNull;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS#5 padding) encryption of byte arrays. The AES key is the SHA-256 of the given
 * key bytes, so a key of any length can be used. A random IV is made for every encryption and
 * written in front of the cipher text.
 */
public final class ByteCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private ByteCipher() {}

    /**
     * @param data plain bytes
     * @param key secret key
     * @return IV followed by the cipher text
     */
    public static byte[] encrypt(@NonNull byte[] data, @NonNull byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, toSecretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);

            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to encrypt", e);
        }
    }

    /**
     * @param data bytes made by {@link #encrypt(byte[], byte[])}
     * @param key the key they were encrypted with
     * @return the plain bytes
     */
    public static byte[] decrypt(@NonNull byte[] data, @NonNull byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, toSecretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to decrypt", e);
        }
    }

    private static SecretKeySpec toSecretKey(@NonNull byte[] key) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES");
    }
}
