package com.pridalio.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.pridalio.android.ToastLog;
import com.pridalio.android.crypto.ByteCipher;
import com.pridalio.android.security.Hash;

/**
 * A class to provide the functionality of encrypting and storing data by SharedPreferences.
 * Preference keys are stored as MD5 hashes and values are stored encrypted and Base64 encoded.
 * Unless given explicitly, the encryption key is the MD5 hash value of the application certificate.
 */
public class SecurePreferences {

    private static final String TAG = "SecurePreferences";
    private final Context context;
    private final String preferencesName;
    private final String key;

    /**
     *
     * @param context {@link Context}
     * @param preferencesName SharedPreferences object that will be opened for reading and writing.
     * @param key Encryption secret key
     */
    public SecurePreferences(@NonNull Context context,
                             @NonNull String preferencesName,
                             @NonNull String key) {
        this.context = context;
        this.preferencesName = preferencesName;
        this.key = key;
    }

    /**
     * @param context {@link Context}
     * @param preferencesName SharedPreferences object that will be opened for reading and writing.
     */
    public SecurePreferences(@NonNull Context context, @NonNull String preferencesName) {
        // Without an explicit key, the key comes from the first signing certificate. Values
        // written under one certificate will not decrypt after re-signing with another.
        this(context, preferencesName, getSignatureHash(context));
    }

    /**
     * Returns the MD5 of the first signature. If the package info or signatures are unavailable,
     * it logs a warning and returns one fixed constant, so all such cases share the same key.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private static String getSignatureHash(@NonNull Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null && pi.signatures != null && pi.signatures.length > 0) {
            return Hash.md5(pi.signatures[0].toByteArray());
        }

        ToastLog.w(TAG, "Failed to get application information or signature.");
        return "FALLBACK_ENCRYPTION_KEY_PLACEHOLDER";
    }

    private String encrypt(@NonNull String data) {
        // getBytes and new String in decrypt both use the default charset. Both sides must stay on
        // the same charset for values to round-trip.
        byte[] encrypted = ByteCipher.encrypt(data.getBytes(), key.getBytes());
        // NO_WRAP keeps the output on one line. decrypt decodes with the same flag.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    private String decrypt(@NonNull String data) {
        byte[] decrypted = ByteCipher.decrypt(Base64.decode(data, Base64.NO_WRAP), key.getBytes());
        return new String(decrypted);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Get encrypted data and decrypt and return.
     *
     * @param key key value to be retrieved
     * @param defaultValue default value if no value is stored for the key
     * @return Return the saved value
     */
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        // Entries are stored under the MD5 of the key name, so plain key names never reach the
        // file. The same name always maps to the same entry.
        String encoded = getPreferences().getString(Hash.md5(key), null);
        if (encoded != null) {
            return decrypt(encoded);
        }
        return defaultValue;
    }

    /**
     *
     * @param key The name of the preference to modify
     * @param value The new value for the preference
     */
    public void putString(@NonNull String key, @NonNull String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(Hash.md5(key), encrypt(value));
        // apply writes to disk asynchronously, and later reads in this process see the new value.
        editor.apply();
    }

    /**
     * Get encrypted data and decrypt and return.
     *
     * @param key The name of the preference to retrieve
     * @param defaultValue default value if no value is stored for the key
     * @return Return the saved value
     */
    public long getLong(@NonNull String key, long defaultValue) {
        String value = getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        // Throws NumberFormatException if the stored text is not a number, e.g. a value written
        // with putString under the same key.
        return Long.valueOf(value);
    }

    /**
     *
     * @param key The name of the preference to modify
     * @param value The new value for the preference
     */
    public void putLong(String key, long value) {
        // Stored as decimal text, e.g. 42 becomes "42", then encrypted like any string.
        putString(key, String.valueOf(value));
    }
}
