/*
 * Keeps three static slots. get returns slot 0 as text when BoundedValue.isSet accepts slot 2, and
 * null otherwise.
 */
package com.jalrorel.sdk.android;

final class ValueHolder
{

	protected static final Object slots;

	/**
	 * Command.sharedBuffer must already be allocated with at least three entries.
	 */
	ValueHolder()
	{
		Command.sharedBuffer[2] = new byte[8];
	}

	protected static String get()
	{
		return BoundedValue.isSet(((Object[])slots)[2]) ? (new StringBuilder()).append("").append(((Object[])slots)[0]).toString() : null;
	}

	static 
	{
		slots = new Object[3];
		((Object[])slots)[1] = new BoundedValue("", false, 5, 3);
	}
}
