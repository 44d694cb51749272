package com.jalrorel.sdk.android;

/** Moves the current MIDlet (UiTask.midlet) through its states. */
public final class Lifecycle {

	private static int state = 0;

	/** 1 = started (startApp), 2 = paused (pauseApp). */
	public static synchronized void postState(int newState) {
		Browser app = UiTask.midlet;
		if (app == null || newState == state) {
			return;
		}
		state = newState;
		if (newState == 1) {
			app.onEnter();
		} else if (newState == 2) {
			app.onPause();
		}
	}

	public static synchronized void terminate(boolean unconditional) {
		Browser app = UiTask.midlet;
		state = 0;
		if (app != null) {
			app.onExit();
		}
	}
}
