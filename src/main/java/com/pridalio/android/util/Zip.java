/*
 * Compresses and expands byte arrays in memory with java.util.zip streams. compress sends the
 * input through deflate into a growing byte buffer, and decompress sends it through inflate in
 * 512-byte reads. Both public methods return null or empty input unchanged, as the same reference,
 * without creating a new array.
 */
package com.pridalio.android.util;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * A utility class for compressing and decompressing data in the zlib format.
 */
public class Zip {

    /**
     * The chunk size for each inflate read and the starting capacity of the decompress output
     * buffer.
     */
    private static final int BUFFER_SIZE = 512;

    /**
     * Compress data in the zlib format.
     *
     * @param src raw data to be compressed
     * @return Compressed data
     * @throws IOException if data read/write failed
     */
    public static byte[] compress(byte[] src) throws IOException {
        if (src == null || src.length == 0) {
            return src;
        }

        // The buffer starts at the input length; a 10,000-byte input reserves 10,000 bytes. It
        // grows if data that does not compress well comes out larger than that.
        ByteArrayOutputStream compressOutputStream = new ByteArrayOutputStream(src.length);
        try {
            // deflate closes its stream before toByteArray runs. Closing writes the final
            // compressed block, so reading the buffer earlier would return incomplete data.
            deflate(src, compressOutputStream);
            return compressOutputStream.toByteArray();
        } finally {
            compressOutputStream.close();
        }
    }

    /**
     * Decompresses data compressed in the zlib format.
     *
     * @param src encoded data
     * @return Decompressed data
     * @throws IOException if data read/write failed
     */
    public static byte[] decompress(byte[] src) throws IOException {
        if (src == null || src.length == 0) {
            return src;
        }

        ByteArrayInputStream compressInputStream = new ByteArrayInputStream(src);
        ByteArrayOutputStream decompressOutputStream = new ByteArrayOutputStream(BUFFER_SIZE);
        try {
            inflate(compressInputStream, decompressOutputStream);
            return decompressOutputStream.toByteArray();
        } finally {
            compressInputStream.close();
            decompressOutputStream.close();
        }
    }

    private static void deflate(@NonNull byte[] src, @NonNull OutputStream dest) throws IOException {
        // Because this Deflater is passed in, closing DeflaterOutputStream does not end it, so
        // end() below is what frees its native memory.
        Deflater deflater = new Deflater();
        DeflaterOutputStream deflaterOutputStream = null;
        try {
            deflaterOutputStream = new DeflaterOutputStream(dest, deflater);
            deflaterOutputStream.write(src);
        } finally {
            if (deflaterOutputStream != null) {
                deflaterOutputStream.close();
            }
            deflater.end();
        }
    }

    private static void inflate(@NonNull InputStream src, @NonNull OutputStream dest) throws IOException {
        InflaterInputStream inflaterInputStream = null;
        try {
            inflaterInputStream = new InflaterInputStream(src);
            byte[] buffer = new byte[BUFFER_SIZE];
            int readLength;
            // read returns -1 once the compressed stream is finished. If every read fills the
            // buffer, 1,300 bytes of output arrive as 512, 512 and then 276.
            while ((readLength = inflaterInputStream.read(buffer)) != -1) {
                dest.write(buffer, 0, readLength);
            }
        } finally {
            if (inflaterInputStream != null) {
                inflaterInputStream.close();
            }
        }
    }
}
