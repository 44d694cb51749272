package com.jalrorel.sdk.android;

/** Polled by SdkUtils.tick: locks the platform down when a debugger is attached. */
final class Monitor {

	static void poll() {
		if (android.os.Debug.isDebuggerConnected()) {
			Platform.lockDown();
		}
	}
}
