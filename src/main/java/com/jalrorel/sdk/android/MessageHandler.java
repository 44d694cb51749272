/*
 * Callback that receives a node container and a table of named parameters.
 */
package com.jalrorel.sdk.android;

import java.util.Hashtable;

public interface MessageHandler {
    void handleMessage(NodeContainer node, Hashtable inParams);
}
