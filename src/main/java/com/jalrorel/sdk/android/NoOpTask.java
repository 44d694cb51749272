package com.jalrorel.sdk.android;

public final class NoOpTask extends RegisteredObject {

	@Override
	protected final void onUpdate() {
	}

	@Override
	protected final void onReset() {
	}

	@Override
	protected final void onStart() {
	}
}
