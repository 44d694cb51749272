/*
 * A license callback that, when created, schedules an ActionRunnable on the host's handler to run
 * 10000 ms (10 s) later. Each dispatched result is posted to that same handler as a
 * ResultRunnable.
 */
package com.jalrorel.sdk.android;

final class TimedCallback extends LicenseResultStub {
	final HostActivity host;
	final ScreenBinding listener;
	Runnable timeoutTask;

	public TimedCallback(HostActivity h, ScreenBinding s) {
		host = h;
		listener = s;
		timeoutTask = new ActionRunnable(this);
		host.handler.postDelayed(timeoutTask, 10000);
	}

	@Override
	public final void dispatch(int status, String message, String url) {
		host.handler.post(new ResultRunnable(this, status, message, url));
	}
}
