package com.jalrorel.sdk.android;

/** The services AppCtrl starts with the application and stops with it: analytics. */
final class ServiceManager {

	static void start() {
		Analytics.startTracking();
		Analytics.trackFirstStart();
	}

	static void stop() {
		Analytics.stopTracking();
	}
}
