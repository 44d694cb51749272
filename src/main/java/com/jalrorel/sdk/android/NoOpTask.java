package com.jalrorel.sdk.android;

public final class NoOpTask extends RegisteredObject {

	@Override
	protected final void onPause() {
	}

	@Override
	protected final void onExit() {
	}

	@Override
	protected final void onEnter() {
	}
}
