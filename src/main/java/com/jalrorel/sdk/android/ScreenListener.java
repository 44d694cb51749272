/*
 * Two callbacks, onShow and onHide, for implementers to handle.
 */
package com.jalrorel.sdk.android;

public interface ScreenListener {
	void onShow();
	void onHide();
}
