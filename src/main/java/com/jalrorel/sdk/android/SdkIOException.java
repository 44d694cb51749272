/*
 * An IOException subtype that adds no fields or behaviour of its own.
 */
package com.jalrorel.sdk.android;

import java.io.IOException;

@SuppressWarnings("serial")
public final class SdkIOException 
    extends IOException
{

}
