package com.jalrorel.sdk.android;

public interface TimestampedSource extends Connection {
    long getLength();
}
