package com.jalrorel.sdk.android;

// APK self-check: a value kept between bounds, held in ValueHolder's slots. Nothing is signed, so
// checkSignature gives no holder. Must not throw.
final class BoundedValue {

	BoundedValue(String name, boolean wraps, int max, int min) {
	}

	static ValueHolder checkSignature(String text, Object owner) {
		return null;
	}

	// whether a slot holds a bounded value
	static boolean isSet(Object slot) {
		return slot instanceof BoundedValue;
	}
}
