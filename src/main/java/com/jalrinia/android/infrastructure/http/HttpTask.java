/*
 * A template for a GET in which subclasses supply the URL, prepare the opened connection and
 * consume the body. execute opens and prepares the connection and reads the status. For a 2xx
 * status it passes the stream to readResponse and closes the stream afterwards. The connection is
 * disconnected on every path.
 */
package com.jalrinia.android.infrastructure.http;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.Task;
import com.jalrinia.android.infrastructure.TaskResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain GET over HttpURLConnection. A 2xx body is passed to readResponse; the result tells
 * whether the status was 2xx.
 */
public abstract class HttpTask extends Task {

    protected abstract String getUrl();

    protected abstract HttpURLConnection configureConnection(HttpURLConnection conn);

    protected abstract Object readResponse(InputStream stream);

    @Override
    public TaskResult execute() {
        HttpURLConnection conn = null;
        try {
            conn = configureConnection((HttpURLConnection) new URL(getUrl()).openConnection());
            // getResponseCode connects and sends the request, so all setup has to be done by
            // configureConnection before this line.
            int code = conn.getResponseCode();
            // A non-2xx status skips the body, e.g. 404 gives HttpResult(404) with isSuccess
            // false.
            if (code < 200 || code >= 300) {
                return new HttpResult(code);
            }
            InputStream stream = conn.getInputStream();
            try {
                readResponse(stream);
                return new HttpResult(code);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            throw new NUUncheckedException(e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static final class HttpResult implements TaskResult {
        public final int code;

        HttpResult(int code) {
            this.code = code;
        }

        @Override
        public boolean isSuccess() {
            return code >= 200 && code < 300;
        }
    }
}
