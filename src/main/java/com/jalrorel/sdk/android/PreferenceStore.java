/*
 * Stores strings in shared preferences in encoded form and decodes them on read. The caller's
 * default is returned when a key is missing or its value fails to decode.
 */
package com.jalrorel.sdk.android;

import android.content.SharedPreferences;

public final class PreferenceStore {
    private final StringCodec codec;
    private final SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public PreferenceStore(SharedPreferences preferences, StringCodec codec) {
        this.preferences = preferences;
        this.codec = codec;
        this.editor = null;
    }

    /**
     * Puts go into one lazily created editor that is reused; they reach storage only after commit
     * or apply is called on it.
     */
    public final void putSecureString(String key, String value) {
        if (this.editor == null)
            this.editor = this.preferences.edit();
        String encoded = this.codec.encode(value);
        this.editor.putString(key, encoded);
    }

    public final String getSecureString(String key, String defaultValue) {
        String stored = this.preferences.getString(key, null);
        if (stored != null)
            try {
                defaultValue = this.codec.decode(stored);
            } catch (FormatException formatException) {
            }
        return defaultValue;
    }
}
