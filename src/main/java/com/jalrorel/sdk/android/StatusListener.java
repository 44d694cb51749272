package com.jalrorel.sdk.android;

/** Told when the application is paused and resumed (AppCtrl.addApplicationStatusListener). */
public interface StatusListener {
	void onApplicationPaused();

	void onApplicationResumed();
}
