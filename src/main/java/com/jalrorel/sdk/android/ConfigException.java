/*
 * Checked exception with an optional message; it adds no state.
 */
package com.jalrorel.sdk.android;

public final class ConfigException extends Exception {
	public ConfigException() {
		super();
	}
	public ConfigException(String msg) {
		super(msg);
	}
}
