package com.jalrorel.sdk.android;

import android.util.Log;

final class PlasmaLog
{
	static void logException(Exception exception)
	{
		if (SdkConfig.debugEnabled)
		{
			Log.e("Plasma", exception.getMessage(), exception);
		}
	}

	static void logDebug(String message)
	{
		if (SdkConfig.debugEnabled)
		{
			Log.d("Plasma", message);
		}
	}
}
