/*
 * Adds HTTP control to a content connection. It keeps the same connection typed as
 * HttpURLConnection so it can set the method and headers, read the status and disconnect.
 */
package com.jalrorel.sdk.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

final class HttpConnection extends ContentConnection implements RemoteSource {
    private HttpURLConnection httpConnection = null;

    protected HttpConnection(HttpURLConnection connection) {
        super(connection);
        this.httpConnection = connection;
    }

    @Override
    public final void close() {
        this.httpConnection.disconnect();
    }

    @Override
    public final void setRequestMethod(String method) throws ProtocolException {
        this.httpConnection.setRequestMethod(method);
    }

    @Override
    public final void setRequestProperty(String key, String value) {
        this.httpConnection.setRequestProperty(key, value);
    }

    @Override
    public final int getResponseCode() throws IOException {
        return this.httpConnection.getResponseCode();
    }
}
