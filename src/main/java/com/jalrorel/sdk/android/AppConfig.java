package com.jalrorel.sdk.android;

public interface AppConfig {
}
