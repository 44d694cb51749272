package com.jalrorel.sdk.android;

import android.util.Log;

final class PlasmaLog
{
	static void logException(Exception p_exception)
	{
		if (SdkConfig.debugEnabled)
		{
			Log.e("Plasma", p_exception.getMessage(), p_exception);
		}
	}

	static void logDebug(String p_message)
	{
		if (SdkConfig.debugEnabled)
		{
			Log.d("Plasma", p_message);
		}
	}
}
