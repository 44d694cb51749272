/*
 * Receives an integer code plus a key and value, and returns a boolean.
 */
package com.jalrorel.sdk.android;

public abstract interface Callback {
    public abstract boolean handle(int code, String key, String value);
}
