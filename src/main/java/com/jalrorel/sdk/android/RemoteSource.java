package com.jalrorel.sdk.android;

import java.io.IOException;
import java.net.ProtocolException;

public interface RemoteSource extends TimestampedSource {
    void setRequestMethod(String method) throws ProtocolException;

    void setRequestProperty(String key, String value);

    int getResponseCode() throws IOException;
}
