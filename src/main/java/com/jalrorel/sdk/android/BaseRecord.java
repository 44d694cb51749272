/*
 * Abstract base holding public record fields, all starting at zero or null.
 */
package com.jalrorel.sdk.android;

public abstract class BaseRecord {

    public int type = 0;

    public String name = null;

    public String value = null;

    public String description = null;

    public long timestamp = 0L;

    public String source = null;
}
