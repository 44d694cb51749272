package com.jalrorel.sdk.android;

import java.util.Calendar;
import java.util.Date;

public final class Clock {

	private static long startTime = 0L;
	
	public static int getTimestamp() {
		return Math.abs( (int) startTime );
	}
	
	public static int getTimestampDelta( int t ) {
		int m = Math.abs( (int) startTime );
		return Math.abs( m - t );
	}
	
	public static void resetStartTime() {
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		startTime = date.getTime();
	}

}
