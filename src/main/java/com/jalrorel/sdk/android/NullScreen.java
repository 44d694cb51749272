/*
 * Screen object whose register and lifecycle hooks all do nothing.
 */
package com.jalrorel.sdk.android;

public final class NullScreen extends RegisteredObject {
	@Override
	protected final void register() {}

	@Override
	protected final void onPause() {}

	@Override
	protected final void onExit() {}

	@Override
	protected final void onEnter() {}
}
