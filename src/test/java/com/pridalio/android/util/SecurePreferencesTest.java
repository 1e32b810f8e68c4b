/*
 * Writes a string and a long through SecurePreferences, reads them back through a second instance
 * on the same preferences file, then opens that file as plain SharedPreferences to check that the
 * key is stored hashed and the value not in plain text.
 */
package com.pridalio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    @Test
    public void valuesRoundTripUnderHashedKeysAndEncryptedValues() {
        Context context = RuntimeEnvironment.getApplication();
        SecurePreferences preferences = new SecurePreferences(context, "secure");
        preferences.putString("token", "secret-value");
        preferences.putLong("count", 42L);

        SecurePreferences reopened = new SecurePreferences(context, "secure");
        assertEquals("secret-value", reopened.getString("token", null));
        assertEquals(42L, reopened.getLong("count", 0L));
        // A key never written gives back the default passed in.
        assertEquals("fallback", reopened.getString("missing", "fallback"));

        SharedPreferences raw = context.getSharedPreferences("secure", Context.MODE_PRIVATE);
        assertFalse(raw.contains("token"));
        // MD5 of "token"
        String stored = raw.getString("94a08da1fecbb6e8b46990538c7b50b2", null);
        assertNotNull(stored);
        // Finding the entry under the hashed key but without the plain text shows the value is
        // transformed before storage.
        assertFalse(stored.contains("secret-value"));
    }
}
