/*
 * Stand-in for com.google.android.apps.analytics.AnalyticsReceiver (Google Analytics SDK for
 * Android v1), because that library was only a download (libGoogleAnalytics.jar) and is on no
 * package registry. Like the library's receiver it keeps the install referrer Google Play
 * broadcasts; here it goes into the app's default preferences under "referrer".
 */
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class AnalyticsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) || referrer == null) {
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("referrer", referrer).commit();
	}
}
