/*
 * Stream connection that also reports the content length declared by the underlying URL
 * connection, which is -1 when unknown.
 */
package com.jalrorel.sdk.android;

import java.net.URLConnection;

class ContentConnection extends StreamConnection implements TimestampedSource {
    protected ContentConnection(URLConnection connection) {
        super(connection);
    }

    @Override
    public final long getLength() {
        return this.connection.getContentLength();
    }
}
