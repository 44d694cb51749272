/*
 * Stand-in for com.google.android.apps.analytics.GoogleAnalyticsTracker (Google Analytics SDK for
 * Android v1), because that library was only a download (libGoogleAnalytics.jar) and is on no
 * package registry. Only the members Analytics calls. It sends nothing: tracked events are kept
 * in memory, and dispatch() moves them to the list of sent events that a test can read.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private final List<String[]> events = new ArrayList<String[]>();
	private final List<String[]> sent = new ArrayList<String[]>();
	private String accountId;
	private int dispatchPeriod;
	private Context context;

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		this.dispatchPeriod = dispatchPeriod;
		this.context = context;
	}

	public void stop() {
		this.context = null;
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		events.add(new String[] { category, action, label, Integer.toString(value) });
	}

	/** Hands the tracked events over (here: to the sent list); false if there was nothing to send. */
	public synchronized boolean dispatch() {
		boolean any = !events.isEmpty();
		sent.addAll(events);
		events.clear();
		return any;
	}

	/** The events dispatch() has sent so far: {category, action, label, value}. */
	public synchronized List<String[]> sentEvents() {
		return new ArrayList<String[]>(sent);
	}
}
