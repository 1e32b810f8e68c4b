/*
 * Compresses a repetitive UTF-8 string with Zip, checks the bytes changed, and checks that
 * decompress restores the exact input.
 */
package com.pridalio.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.nio.charset.Charset;
import java.util.Arrays;

public class ZipTest {

    @Test
    public void compressedDataDecompressesToTheOriginal() throws Exception {
        byte[] data = "aaaaaaaaaabbbbbbbbbbaaaaaaaaaa-zip-me".getBytes(Charset.forName("UTF-8"));
        byte[] compressed = Zip.compress(data);

        assertFalse(Arrays.equals(data, compressed));
        assertArrayEquals(data, Zip.decompress(compressed));
    }
}
