/*
 * Compresses and decompresses byte arrays in zlib format with java.util.zip, copying the data
 * through a 1024-byte buffer into a growing output stream. decompress reverses compress. Each
 * method ends its Deflater or Inflater in a finally block, which releases the native memory even
 * when an exception is thrown.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib compression of biometric templates.
 */
public final class CompressionUtil {

    private CompressionUtil() {
    }

    public static byte[] compress(byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        // Calling finish() before the loop marks the input as complete, so deflate eventually
        // drains everything and finished() becomes true.
        deflater.finish();
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }

    public static byte[] decompress(byte[] data) throws IOException, DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // If inflate returns 0 and needs more input or a preset dictionary, the stream
                // cannot progress; without this check the loop would spin forever on truncated
                // data.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated data");
                }
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            inflater.end();
        }
    }
}
