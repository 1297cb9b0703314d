/*
 * Compresses and decompresses whole byte arrays in memory using the GZIP format. Each method
 * returns null on IOException instead of throwing, so null means failure.
 */
package com.pelneren.qkad.base.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP压缩/解压工具
 */
public class GzipHelper {

    public static byte[] gzipByteArray(byte[] src) {
        byte[] results = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos;
        try {
            gos = new GZIPOutputStream(bos);
            gos.write(src);
            // Closing the GZIP stream writes the remaining compressed data and the trailer, so
            // toByteArray must come after it.
            gos.close();
            bos.close();
        } catch (IOException e) {
            return results;
        }
        results = bos.toByteArray();
        return results;
    }

    public static byte[] unzipByteArray(byte[] src) {
        byte[] results = null;
        ByteArrayInputStream zipStream = new ByteArrayInputStream(src);
        GZIPInputStream gzipStream;
        ByteArrayOutputStream bos;
        try {
            // The GZIPInputStream constructor reads the GZIP header, so input that is not GZIP
            // fails here and gives null.
            gzipStream = new GZIPInputStream(zipStream);
            bos = new ByteArrayOutputStream();
        } catch (IOException e) {
            return results;
        }
        int length = 0;
        byte[] buffer = new byte[1024];
        try {
            // Reads until end of stream. Truncated or corrupt data raises an IOException, and the
            // whole result becomes null.
            while ((length = gzipStream.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            gzipStream.close();
            bos.close();
        } catch (IOException e) {
            return results;
        }
        results = bos.toByteArray();
        return results;
    }
}
