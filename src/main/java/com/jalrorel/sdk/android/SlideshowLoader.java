package com.jalrorel.sdk.android;

/** Background loader that SecureStore.flushStore resets when it ran. */
final class SlideshowLoader {

	static boolean enabled = false;

	static void reset() {
		enabled = false;
	}
}
