package com.jalrorel.sdk.android;

import android.content.Intent;
import android.net.Uri;

/** The MIDlet base: AppCtrl creates the application class and drives it through Lifecycle. */
public abstract class Browser {

	protected Browser() {
	}

	/** startApp */
	protected abstract void onEnter();

	/** pauseApp */
	protected abstract void onPause();

	/** destroyApp */
	protected abstract void onExit();

	public final void notifyDestroyed() {
		if (AppCtrl.appcontrol != null) {
			AppCtrl.appcontrol.destroy();
		}
	}

	public String getAppProperty(String key) {
		return Localization.getString(key);
	}

	/** platformRequest: opens the URL in the matching Android activity. */
	public static boolean open(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppCtrl.context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
