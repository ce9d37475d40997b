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
 * whether the status was 2xx and carries what readResponse returned.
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
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return new HttpResult(code, null);
            }
            InputStream stream = conn.getInputStream();
            try {
                return new HttpResult(code, readResponse(stream));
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
        public final Object body;

        HttpResult(int code, Object body) {
            this.code = code;
            this.body = body;
        }

        @Override
        public boolean isSuccess() {
            return code >= 200 && code < 300;
        }
    }
}
