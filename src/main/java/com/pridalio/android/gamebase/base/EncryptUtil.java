/*
 * Provides MD5 hex hashing, reversible phone-number masking, and password-based AES encryption
 * keyed from a string set by initialize. initialize stores that string in shared static state and
 * must run before encryptWithAES or decryptWithAES, which otherwise log a warning and return null.
 * Encryption hashes the stored string with SHA-256 and encrypts that hash with AES under itself to
 * form a password. It then stretches the password with PBKDF2 and a fresh random salt and encrypts
 * the text with AES/CBC under a random IV. Decryption rebuilds the key from the same stored string
 * and the salt carried in the ciphertext, so both sides need the same initialize input.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 암호화에 사용되는 유틸리티 클래스입니다.
 */
public final class EncryptUtil {
    private static final String TAG = "EncryptUtil";

    /**
     * Set true by either initialize overload without checking the stored input, so a null string
     * still counts as initialized.
     */
    private static boolean mInitialized = false;
    private static String mUpdateHashInput = null;

    private EncryptUtil() {}

    /**
     * 유틸리티 클래스를 초기화 합니다.
     * @param updateString 암호화 할 때 사용할 문자열, {@link Context#getPackageName()}을 추천하며, null이면 안됩니다.
     */
    public static void initialize(@NonNull String updateString) {
        mUpdateHashInput = updateString;
        mInitialized = true;
    }

    /**
     * 유틸리티 클래스를 초기화 합니다.
     * @param context {@link Context#getPackageName()}을 사용할 액티비티, null이면 안됩니다.
     */
    public static void initialize(@NonNull Context context) {
        mUpdateHashInput = context.getPackageName();
        mInitialized = true;
    }

    /**
     * 문자열을 MD5 기반으로 암호화 합니다.
     * @param text 원본 문자열
     * @return MD5로 암호화된 문자열
     * @throws Exception 암호화에 문제가 생긴 예외사항
     */
    public static String encryptWithMD5(String text) throws Exception {
        StringBuffer sb = new StringBuffer();
        MessageDigest msgDigest = MessageDigest.getInstance("MD5");
        msgDigest.update(text.getBytes());
        byte[] bytes = msgDigest.digest();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so each
            // byte gives exactly two digits: 0x0a becomes "10a" and then "0a".
            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

    /**
     * 전화번호 마스킹을 수행합니다.
     * @param phoneNumber 전화번호
     * @return 전화번호 마스킹 값
     */
    public static int maskPhoneNumber(String phoneNumber) {
        int digitToInt = 0;

        if (phoneNumber == null) {
            return digitToInt;
        }

        // A leading +82 is replaced by 0 so the international and domestic forms of a number
        // produce the same mask.
        if (phoneNumber.startsWith("+82")) {
            phoneNumber = phoneNumber.replace("+82", "0");
        }

        int n = phoneNumber.length();

        // Non-digit characters such as dashes or spaces are skipped, and digits accumulate as a
        // decimal int, so a leading 0 adds nothing: "010-1234-5678" gives 1012345678. Digit
        // strings above 2147483647 wrap in int arithmetic.
        for (int i = 0; i < n; i++) {
            char d = phoneNumber.charAt(i);
            if (d >= '0' && d <= '9') {
                digitToInt = 10 * digitToInt + (d - '0');
            }
        }
        return feistel(digitToInt);
    }

    /**
     * 전화번호 역 마스킹을 수행합니다.
     * @param maskedPhoneNumber 전화번호 마스킹 값
     * @return 전화번호
     */
    public static String unmaskPhoneNumber(int maskedPhoneNumber) {
        long number = feistel(maskedPhoneNumber);

        // Tracing 1012345678: feistel here restores it from its mask, it is neither negative nor
        // in the 410065408 to 510065408 range, and the leading zero dropped during masking is
        // prefixed again to give "01012345678"; negative results and results in that range have
        // 8589934592 added first.
        return "0" + ((number < 0 || (number >= 410065408 && number < 510065408)) ? (number + 8589934592L) : number);
    }

    private static int feistel(int input) {
        // Reversing the byte order and then all 32 bits leaves the bytes in place with each byte's
        // bits mirrored, so 1 becomes 128; applying it twice returns the input, which lets the
        // same method both mask and unmask.
        return Integer.reverse(Integer.reverseBytes(input));
    }

    /**
     * 주어진 문자열을 AES방식으로 암호화한 문자열을 반환합니다.
     * @param text 원문 문자열
     * @return AES 암호화된 문자열 (Base64 인코딩)
     */
    public static String encryptWithAES(String text) {
        if (!mInitialized) {
            Logger.w(TAG, "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        // If encrypt throws, the error is logged and the input text is returned; encrypt itself
        // catches its own failures and returns null.
        String result = text;
        try {
            result = encrypt(text);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * 주어진 문자열을 AES방식으로 복호화한 문자열을 반환합니다.
     * @param text 복호화할 문자열 (Base64 인코딩 문자열)
     * @return 복호화한 문자열
     */
    public static String decryptWithAES(String text) {
        if (!mInitialized) {
            Logger.w(TAG, "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        String result = text;
        try {
            result = decrypt(text);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return result;
    }

    private static SecretKey getPassword() {
        // Reached from the public AES methods only if initialize stored a null string, because
        // those methods check mInitialized first.
        if (mUpdateHashInput == null) {
            throw new NullPointerException("Input string for updating digest is null. Please EncryptUtil.initialize() first.");
        }

        SecretKeySpec keySpec = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(mUpdateHashInput.getBytes());
            // The 32-byte SHA-256 digest of the initialize string serves directly as the AES key.
            keySpec = new SecretKeySpec(md.digest(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return keySpec;
    }

    private static String getEncryptedPassword() {
        String password = "rP5-LZ4h6zo1qw";
        try {
            // The hash key is AES-encrypted with itself and Base64-encoded, and that text becomes
            // the PBKDF2 password; if a step throws, the literal above remains the password.
            password = encryptPassword(getPassword().getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }
        return password;
    }

    private static String encryptPassword(byte[] password) {
        String ret = null;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, getPassword());
            ret = Base64.encodeToString(cipher.doFinal(password), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }

        return ret;
    }

    private static String encrypt(String text) {
        String result = null;
        try {
            result = encryptText(getEncryptedPassword().toCharArray(), text);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }
        return result;
    }

    private static String decrypt(String text) {
        String result = null;
        try {
            result = decryptText(getEncryptedPassword().toCharArray(), text);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }
        return result;
    }

    private static SecretKey generateCipherKey(char[] password, byte[] salt) {
        if (password == null || password.length == 0) {
            return null;
        }

        if (salt == null || salt.length == 0) {
            return null;
        }

        SecretKeyFactory factory = null;
        try {
            // From KITKAT on, the 8bit variant name is requested; earlier releases use the plain
            // name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            } else {
                factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
            return null;
        }

        // PBKDF2 with HMAC-SHA1 runs 1000 iterations to derive 128 bits, so the text is encrypted
        // under an AES-128 key; an empty password or salt, a missing factory or a failed
        // derivation all return null instead.
        PBEKeySpec spec = new PBEKeySpec(password, salt, 1000, 128);
        try {
            return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
            return null;
        }

    }

    private static String encryptText(char[] password, String plainText) throws Exception {
        if (password == null || password.length == 0) {
            return null;
        }

        if (plainText == null || plainText.length() == 0) {
            return null;
        }

        // A new 8-byte salt and a block-size IV are drawn on each call, so encrypting the same
        // text twice gives different output.
        SecureRandom secureRandom = new SecureRandom();
        byte[] salt = new byte[8];
        secureRandom.nextBytes(salt);
        SecretKey secretKey = generateCipherKey(password, salt);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] iv = new byte[cipher.getBlockSize()];
        secureRandom.nextBytes(iv);
        IvParameterSpec ivParams = new IvParameterSpec(iv);

        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);
        byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
        String base64Cipher = Base64.encodeToString(cipherText, Base64.NO_WRAP | Base64.NO_PADDING);
        String base64IV = Base64.encodeToString(iv, Base64.NO_WRAP | Base64.NO_PADDING);
        String base64Salt = Base64.encodeToString(salt, Base64.NO_WRAP | Base64.NO_PADDING);
        // Fields are joined by ']', which is not a Base64 character, so decryptText can split
        // them; encrypting "abc" pads to one 16-byte block, giving 22 cipher characters, 22 IV
        // characters and 11 salt characters.
        return base64Cipher + "]" + base64IV + "]" + base64Salt;
    }

    private static String decryptText(char[] password, String cipherString) throws Exception {
        if (password == null || password.length == 0) {
            return null;
        }

        if (cipherString == null || cipherString.length() == 0) {
            return null;
        }

        // Input with fewer than three ']'-separated fields returns null rather than throwing.
        String[] fields = cipherString.split("]");
        if (fields == null || fields.length < 3) {
            return null;
        }

        // Base64.DEFAULT decoding accepts the unpadded, unwrapped text written by encryptText.
        byte[] cipherText = Base64.decode(fields[0], Base64.DEFAULT);
        byte[] iv = Base64.decode(fields[1], Base64.DEFAULT);
        byte[] salt = Base64.decode(fields[2], Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, generateCipherKey(password, salt), ivParams);
        return new String(cipher.doFinal(cipherText), "UTF-8");
    }

}
