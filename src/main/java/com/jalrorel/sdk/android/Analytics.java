package com.jalrorel.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.SystemClock;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * simple google analytics wrapper
 */
public final class Analytics {

	private static GoogleAnalyticsTracker tracker = null;

	/**
	 * 0 - not read yet<br>
	 * 1 - first start already tracked<br>
	 * 2 - first start not tracked yet
	 */
	private static byte trackingMode = 0;

	private static String installKey = "GA_INST";
	private static String packageName = null;


	/**
	 * starts google analytics tracker
	 */
	public static final void startTracking() {

		if(UiTask.hasPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
				&& UiTask.hasPermission(android.Manifest.permission.INTERNET)) {

			// get the trackers id + key
			String accountId = SdkUtils.bytesToUtf(new byte[] {}, true) ;
			int dispatchPeriod = 0x14;

			// start the tracker
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.start(accountId, dispatchPeriod, AppCtrl.context);
		}
	}

	/**
	 * stops google analytics tracker
	 */
	public static final void stopTracking() {
		if(tracker != null)
			tracker.stop();
	}

	/**
	 * tracks first start
	 * runs only once on very first start
	 */
	public static final void trackFirstStart() {
		try {
			GoogleAnalyticsTracker t = tracker;
			if(t != null) {
				boolean tracked = false;
				// use the cached state if already read
				if(trackingMode > 0) {
					tracked = trackingMode == 1;
				} else {	// read the state from the preferences
					SharedPreferences prefs = AppCtrl.context.getPreferences(Context.MODE_PRIVATE) ;
					if(prefs != null) {
						boolean installed = prefs.getBoolean(installKey, false);
						if(installed)
							trackingMode = 1;
						else
							trackingMode = 2;
					}
					tracked = trackingMode == 1;
				}

				if(!tracked) {
					// get version name
					String version = null;
					try {
						PackageInfo pInfo = AppCtrl.context.getPackageManager()
								.getPackageInfo(AppCtrl.context.getPackageName(), 0);
						version = pInfo.versionName;
					} catch(Exception ex) {}
					// track event
					tracker.trackEvent("AppFirstStart", resolvePackageName(), version, 0);

					// remember
					SharedPreferences prefs = AppCtrl.context.getPreferences(Context.MODE_PRIVATE) ;
					if(prefs != null) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean(installKey, true) ;
						editor.commit() ;
						trackingMode = 0 ;
					}

					// dispatch tracked events
					tracker.dispatch();
					SystemClock.sleep(700);
				}
			}
		} catch(Exception ignore) {}
	}

	private static final String resolvePackageName() {
		if(packageName == null) {
			try {
				packageName = AppCtrl.context.getPackageName();
				if(packageName == null || packageName.length() <=0)
					packageName = "unknown";
			} catch(Exception ignore) {}
		}
		return packageName;
	}

}
