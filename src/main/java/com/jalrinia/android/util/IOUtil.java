/*
 * Small blocking file and stream helpers: whole-file text reading and writing in UTF-8, plus a
 * buffered copy loop that the reading path uses.
 */
package com.jalrinia.android.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtil {

    private IOUtil() { }

    /**
     * Reads the whole file as UTF-8 text.
     */
    public static String readFromFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            // Decoding once, after all the bytes are in, means a multi-byte character is never
            // split across buffer reads.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Replaces the file's content with the text in UTF-8.
     */
    public static void writeToFile(File file, String content) throws IOException {
        // FileOutputStream truncates an existing file and creates a missing one, but it does not
        // create missing parent folders.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Copies until the end of input; neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks. read returns the count actually filled, which may be less than
        // the buffer, and returns -1 at the end of input.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
