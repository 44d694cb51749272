package com.jalrorel.sdk.android;

/** Commands shared by the HCLib screens. */
final class CommonCommands {

	static final Command ok = new Command("OK", 4, 0);
}
