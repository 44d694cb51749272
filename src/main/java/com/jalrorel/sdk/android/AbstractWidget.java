package com.jalrorel.sdk.android;

public abstract class AbstractWidget {
}
