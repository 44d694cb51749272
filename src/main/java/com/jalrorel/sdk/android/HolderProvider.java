/*
 * A single-method contract for objects that can supply a LicenseResult.
 */
package com.jalrorel.sdk.android;

public interface HolderProvider {
	public LicenseResult getHolder();
}
