/*
 * Receives clicks and key presses from the dialogs UiTask builds, and reports the chosen button
 * back through UiTask's static fields.
 */
package com.jalrorel.sdk.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogListener implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {

    protected DialogListener()
    {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE, so only the positive button sets the result to
        // true.
        UiTask.dialogResult = which == -1;
        UiTask.currentDialog = null;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes every key, including Back.
        return true;
    }
}
