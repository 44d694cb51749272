/*
 * Checked exception with an optional message; it adds no state.
 */
package com.jalrorel.sdk.android;

public final class FormatException extends Exception {
	public FormatException() {
		super();
	}
	public FormatException(String msg) {
		super(msg);
	}
}
