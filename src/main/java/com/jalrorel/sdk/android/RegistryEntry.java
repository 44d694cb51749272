package com.jalrorel.sdk.android;

import java.util.Hashtable;

// A keyed entry of the APK self-check's registry; tableFor gives the table kept under a key.
// Must not throw (TextInputField.resolveValue builds one outside its try).
final class RegistryEntry {

	private static final Hashtable tables = new Hashtable();

	private final String key;

	RegistryEntry(String key, int slot) {
		this.key = key;
	}

	String getKey() {
		return key;
	}

	static Hashtable tableFor(String key) {
		Hashtable table = (Hashtable) tables.get(key);
		if (table == null) {
			table = new Hashtable();
			tables.put(key, table);
		}
		return table;
	}
}
