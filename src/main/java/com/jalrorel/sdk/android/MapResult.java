/*
 * Holds a map and a boolean flag, set and read through package-private accessors, on top of
 * Request.
 */
package com.jalrorel.sdk.android;

import java.util.HashMap;

final class MapResult extends Request {
    private HashMap map = null;
    private boolean flag = false;

    final void setMap(HashMap map) {
        this.map = map;
    }

    final void setFlag(boolean flag) {
        this.flag = flag;
    }

    final HashMap getMap() {
        return this.map;
    }

    final boolean isFlag() {
        return this.flag;
    }
}
