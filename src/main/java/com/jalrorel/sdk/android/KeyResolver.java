package com.jalrorel.sdk.android;

public interface KeyResolver {
	
	public int compareKeys( String keyA, String keyB );
	
	public void reset();
	
}
