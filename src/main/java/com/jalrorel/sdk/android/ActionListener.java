/*
 * Callback that receives a Command and the component it acted on.
 */
package com.jalrorel.sdk.android;

public interface ActionListener {

    void onAction(Command cmd, BaseComponent target);
}
