package com.jalrorel.sdk.android;

import java.io.IOException;
import java.net.ProtocolException;

public interface RemoteSource extends TimestampedSource {
    void open(String uri) throws ProtocolException;

    void save(String file, String param);

    int getStatus() throws IOException;
}
