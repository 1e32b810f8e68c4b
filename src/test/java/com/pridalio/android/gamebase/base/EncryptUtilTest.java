/*
 * Checks that EncryptUtil's AES returns null until initialize is called and then round-trips a
 * string. Also checks the MD5 hex digest and that the phone number mask can be reversed.
 */
package com.pridalio.android.gamebase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilTest {

    @Test
    public void aesIsNullBeforeInitializeAndRoundTripsAfter() {
        // Nothing else in the project initializes EncryptUtil, so it starts uninitialized here.
        assertNull(EncryptUtil.encryptWithAES("plain text"));

        // After initialize, the same input encrypts to different text and decrypts back.
        EncryptUtil.initialize("com.zenviren.match3.starchasers");
        String encrypted = EncryptUtil.encryptWithAES("plain text");

        assertNotNull(encrypted);
        assertNotEquals("plain text", encrypted);
        assertEquals("plain text", EncryptUtil.decryptWithAES(encrypted));
    }

    @Test
    public void md5AndPhoneMask() throws Exception {
        assertEquals("5d41402abc4b2a76b9719d911017c592", EncryptUtil.encryptWithMD5("hello"));

        int masked = EncryptUtil.maskPhoneNumber("+82-10-1234-5678");
        // The masked int is not the plain digits, yet unmasking gives "01012345678": the country
        // prefix and dashes are gone and a leading 0 stands in.
        assertNotEquals(1012345678, masked);
        assertEquals("01012345678", EncryptUtil.unmaskPhoneNumber(masked));
    }
}
