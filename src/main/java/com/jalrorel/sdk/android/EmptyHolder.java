package com.jalrorel.sdk.android;

public final class EmptyHolder {
}
