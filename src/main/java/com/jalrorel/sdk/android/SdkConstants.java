package com.jalrorel.sdk.android;

// Tamper residue: the marker byte of TextLabel.keyBytes (value not known).
final class SdkConstants {

	static final int markerByte = 0;
}
