/*
 * Reads a whole stream into bytes, or into a string in a named charset.
 */
package com.fenreria.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class StreamUtils {
    public static String bytesToString(byte[] bytes, String charset) {
        // Null bytes give null. An unknown charset name throws from Charset.forName.
        return bytes == null ? null : new String(bytes, Charset.forName(charset));
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read returns -1 at the end of the stream. The stream is never closed here;
        // callers close it, as OfflineHelper does with try-with-resources.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static String readString(InputStream in, String charset) throws IOException {
        return bytesToString(readBytes(in), charset);
    }
}
