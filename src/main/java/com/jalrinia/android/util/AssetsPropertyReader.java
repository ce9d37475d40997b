/*
 * Loads a java.util.Properties set from a file in the app's assets folder and closes the stream
 * whether or not parsing succeeds.
 */
package com.jalrinia.android.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class AssetsPropertyReader {

    private AssetsPropertyReader() { }

    /**
     * A missing asset throws FileNotFoundException, an IOException.
     */
    public static Properties readProperties(Context context, String fileName) throws IOException {
        InputStream in = context.getAssets().open(fileName);
        try {
            Properties properties = new Properties();
            // Properties.load reads the stream as ISO 8859-1, so characters outside that set need
            // backslash-u escapes in the asset.
            properties.load(in);
            return properties;
        } finally {
            in.close();
        }
    }
}
