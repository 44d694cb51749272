package com.jalrorel.sdk.android;

/**
 * Stream connection (MIDP GCF StreamConnection): a connection that can be read and written.
 */
public interface Connection extends StreamSource, StreamProvider {
}
