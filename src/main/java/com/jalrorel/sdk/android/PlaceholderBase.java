package com.jalrorel.sdk.android;

// Base of the unused Placeholder; nothing is known of it beyond that.
public class PlaceholderBase {
}
