package com.jalrorel.sdk.android;

// Turns the strings PreferenceStore keeps into their stored form and back.
public interface StringCodec {

	String encode(String value);

	String decode(String stored) throws FormatException;
}
