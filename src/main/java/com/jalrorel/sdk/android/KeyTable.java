package com.jalrorel.sdk.android;

/** Identity key for the HCLib table entries, and the list of timer keys. */
final class KeyTable {

	private static final byte[][] keys = {};

	static byte[][] getKeys() {
		return keys;
	}
}
