/*
 * Callback for a click at the given x and y coordinates.
 */
package com.jalrorel.sdk.android;

public interface Clickable {

    void onClick(int x, int y);
}
