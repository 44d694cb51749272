package com.jalrorel.sdk.android;

public final class PlaceholderScreen extends ApplicationException {
}
