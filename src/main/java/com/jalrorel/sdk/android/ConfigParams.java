package com.jalrorel.sdk.android;

/** Command parameters: the values a Command reads, and what a stored value stands for. */
final class ConfigParams {

	static final String[] values = { "0", "0" };

	static Object resolve(Object value) {
		return value;
	}
}
