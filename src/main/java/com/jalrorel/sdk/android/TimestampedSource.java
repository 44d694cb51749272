package com.jalrorel.sdk.android;

public interface TimestampedSource extends PixelImage {
    long getTimestamp();
}
