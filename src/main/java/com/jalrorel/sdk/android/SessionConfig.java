package com.jalrorel.sdk.android;

/**
 * Identity a licence session is bound to: salt, application package and device name.
 */
final class SessionConfig {
    final byte[] salt;
    final String packageName;
    final String deviceName;

    SessionConfig(byte[] salt, String packageName, String deviceName) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceName = deviceName;
    }
}
