/*
 * Touch listener that returns true for every event, so the view it is attached to consumes all
 * touches.
 */
package com.jalrorel.sdk.android;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker implements View.OnTouchListener
{
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        return true;
    }
}
