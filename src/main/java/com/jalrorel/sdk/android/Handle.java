package com.jalrorel.sdk.android;

import java.io.IOException;

/**
 * Generic connection (MIDP GCF Connection): the common base of everything
 * ConnectionFactory opens.
 */
public interface Handle {
    void close() throws IOException;
}
