/*
 * Wraps a URL connection's input and output streams in data streams. Each open call wraps a fresh
 * stream taken from the connection.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;

class StreamConnection implements Connection {
    protected URLConnection connection = null;

    protected StreamConnection(URLConnection connection) {
        this.connection = connection;
    }

    @Override
    public final DataInputStream openDataStream() throws IOException {
        return new DataInputStream(connection.getInputStream());
    }

    @Override
    public final DataOutputStream openOutputStream() throws IOException {
        return new DataOutputStream(connection.getOutputStream());
    }

    /**
     * No resources to release here; subclasses such as HttpConnection override it to disconnect.
     */
    @Override
    public void close() {
    }
}
