package com.jalrorel.sdk.android;

/** Shared HCLib state: the fall-back slot counters and the yes/no choice of a confirmation screen. */
final class Registry {

	static final Command acceptCommand = new Command("OK", 4, 0);
	static final Command declineCommand = new Command("Cancel", 3, 0);
	/** 0 = none yet, 1 = accepted, 2 = declined */
	static int choice = 0;

	private static final Registry instance = new Registry();

	final Counter[] slots = new Counter[6];

	private Registry() {
		Counter.fill(slots, 0);
	}

	static Registry getInstance() {
		return instance;
	}
}
