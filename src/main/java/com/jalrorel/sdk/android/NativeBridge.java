/*
 * Wraps an SdkCore built for a product code and activity, forwarding commands and state to it, and
 * passes each rendered result and product on to the registered ResponseCallback.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;

public final class NativeBridge extends Renderer {
	
	SdkCore engine = null;
	
	private ResponseCallback listener = null;
	
	public NativeBridge(String productCode, Activity activity) {
		engine = new SdkCore(this, productCode, activity);
	}
	
	@Override
	final void render(int requestCode, int result, ProductInfo product) {
		// Results that arrive before setListener is called are dropped.
		if (listener != null) {
			listener.onResponse(result, product);
		}
	}
	
	public final void notifyState(int state) {
		if (engine != null) {
			engine.notifyState(1);
		}
	}
	
	public final void setListener(ResponseCallback listener) {
		this.listener = listener;
	}
	
	
	public final boolean dispatchCommand(int command, String param) {
		if (engine == null) {
			return false;
		}
		return engine.dispatchCommand(command, param);
	}
}
