/*
 * A handle that can also be opened as a DataInputStream; opening may fail with IOException.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;

public interface StreamSource extends Handle
{
    DataInputStream openDataStream() throws IOException;
}
