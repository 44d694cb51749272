package com.jalrorel.sdk.android;

import java.io.InputStream;

public interface StreamOpener {
    InputStream openStream(String url);
}
