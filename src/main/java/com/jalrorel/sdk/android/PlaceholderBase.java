package com.jalrorel.sdk.android;

// Base of the unused Placeholder.
public class PlaceholderBase {
}
