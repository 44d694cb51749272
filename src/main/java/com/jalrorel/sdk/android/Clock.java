package com.jalrorel.sdk.android;

import java.util.Calendar;

public final class Clock {

	private static long startTime = System.currentTimeMillis();
	
	public static int getTimestamp() {
		return (int) ( System.currentTimeMillis() - startTime );
	}
	
	public static int getTimestampDelta( int t ) {
		return Math.abs( getTimestamp() - t );
	}
	
	public static void resetStartTime() {
		startTime = Calendar.getInstance().getTime().getTime();
	}

}
