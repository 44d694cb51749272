package com.jalrorel.sdk.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows LicenseChecker's message box on the UI thread; its button releases the waiting checker.
 */
final class ShowDialogTask implements Runnable, DialogInterface.OnClickListener {
    private final String message;
    private final String title;
    private final String confirm;

    ShowDialogTask(String message, String title, String confirm) {
        this.message = message;
        this.title = title;
        this.confirm = confirm;
    }

    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        if (confirm != null) {
            builder.setPositiveButton(confirm, this);
        }
        LicenseChecker.activeDialog = builder.create();
        LicenseChecker.activeDialog.show();
    }

    public final void onClick(DialogInterface dialog, int which) {
        LicenseChecker.releaseDialog();
    }
}
