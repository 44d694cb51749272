package com.jalrorel.sdk.android;

import java.util.Calendar;
import java.util.Date;

public final class Clock {

	private static long startTime = System.currentTimeMillis();
	
	public static int getTimestamp() {
		return (int) ( System.currentTimeMillis() - startTime );
	}
	
	public static int getTimestampDelta( int t ) {
		int m = getTimestamp();
		return Math.abs( m - t );
	}
	
	public static void resetStartTime() {
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		startTime = date.getTime();
	}

}
