/*
 * Fetches a URL over HttpURLConnection and writes the response stream straight to a file as an
 * IMAGE_DOWNLOAD task, supplying HttpTask with the URL, the connection settings and a stream
 * reader.
 */
package com.jalrinia.android.tracker.core.tasks;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.http.HttpTask;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the body at url into outputFile. readResponse returns null; the task's result tells
 * whether the status was 2xx.
 */
public final class ImageDownloadTask extends HttpTask {

    private String url;
    private File outputFile;

    public ImageDownloadTask(File outputFile, String url) {

        this.url = url;
        this.outputFile = outputFile;
    }

    @Override
    protected final HttpURLConnection configureConnection(final HttpURLConnection conn) {

        // 300 * 1000 ms gives five minutes for connecting and five minutes for reading.
        conn.setConnectTimeout(300 * 1000);
        conn.setReadTimeout(300 * 1000);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }


    @Override
    protected final Object readResponse(final InputStream stream) {

        try {

            // FileOutputStream creates the file or truncates an existing one, so a previous
            // download at the same path is overwritten.
            final OutputStream out = new FileOutputStream(this.outputFile);
            try {
                IOUtil.copyStream(stream, out);
            } finally {
                // Closing in finally releases the file even when copying fails; any bytes already
                // written stay in the file.
                out.close();
            }
            return null;

        } catch (IOException e) {
            // Any IOException, whether from opening, copying or closing the file, is rethrown
            // unchecked with its message.
            throw new NUUncheckedException(e.getMessage(), e);
        }

    }

    @Override
    protected final String getUrl() {
        return this.url;
    }


    @Override
    public final EventType getTaskType() {
        return EventType.IMAGE_DOWNLOAD;
    }


}
