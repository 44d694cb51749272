/*
 * Runnable that does small UI jobs on the app's UI thread, chosen by a task type code: showing a
 * modal dialog, dismissing it, or showing a toast. Static helpers cover image orientation
 * matrices, permission checks, the device id, null-string markers and opening bundled resources.
 * Dialog state lives in static fields shared with DialogListener: currentDialog holds the dialog
 * on screen and dialogResult the last button choice. run always resets the task type to -1 when it
 * finishes, and the show-dialog case polls that value.
 */
package com.jalrorel.sdk.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.widget.Toast;

import java.io.InputStream;

public final class UiTask implements Runnable {

    public static boolean runsMidlet = false;
    /**
     * -1 marks a finished task; run resets it in a finally block.
     */
    private int taskType = -1;
    private Object taskArgs = null;

    public static Class targetClass = null;
    public static AbstractWidget sharedHandler = null;
    public static Browser midlet = null;
    public static byte[] savedState = null;

    /**
     * Decoding options built once in the static initializer.
     */
    private static final BitmapFactory.Options bitmapOptions;

    private static final DialogListener dialogListener;
    /**
     * Shared with DialogListener, which sets dialogResult and clears currentDialog when a button
     * is clicked.
     */
    static Dialog currentDialog;
    static boolean dialogResult;

    private UiTask(int taskType, Object taskArgs) {
        this.taskType = taskType;
        this.taskArgs = taskArgs;
    }

    /**
     * Resets m, then mirrors for codes 1, 2, 4 and 7. It then rotates about the origin: 90 degrees
     * for 5 and 7, 180 for 1 and 3, 270 for 4 and 6. Because the mirror is pre-applied, it acts
     * before the rotation; code 4, for example, is a mirror followed by 270 degrees. Code 0 and
     * codes outside 1 to 7 leave the identity.
     */
    public static final void applyOrientation(Matrix m, int o, int w, int h) {
        m.reset();

        if (o == 0) {
            // no transformation
        } else if (o == 2 || o == 7) { // mirror horizontally
            m.preScale(-1, 1, 0, 0);
        } else if (o == 1 || o == 4) { // mirror horizontally, rotated below
            m.preScale(-1, 1, 0, 0);
        }

        if (o == 5 || o == 7) {
            m.postRotate(90.0f, 0, 0);
        } else if (o == 3 || o == 1) {
            m.postRotate(180.0f, 0, 0);
        } else if (o == 6 || o == 4) {
            m.postRotate(270.0f, 0, 0);
        }
    }

    public static final boolean hasPermission(String permission) {
        boolean granted = false;
        try {
            // Any exception during the lookup yields false.
            granted = AppCtrl.context.getPackageManager().checkPermission(permission, AppCtrl.context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch(Exception e) {
            // ignored
        }
        return granted;
    }

    public static final void showToast(String s, boolean longVer) {
        // The length is boxed as 1 or 0, the values of Toast.LENGTH_LONG and Toast.LENGTH_SHORT,
        // and unboxed again in run.
        UiTask r = new UiTask(2, new Object[] { s, longVer ? 1 : 0 });
        AppCtrl.context.runOnUiThread(r);
        // The posted task is not awaited; yielding only gives the UI thread a chance to run it
        // sooner.
        Thread.yield();
    }

    private static final byte[] DEF_PAYLOAD_BYTES = new byte[0];
    private static final byte[] previouslySignedJarMarker = new byte[0];
    public static String resourcePrefix = "";
    private static ArchiveSource archive = null;

    public static final String getDeviceId() {
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) AppCtrl.context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception during the lookup leaves the result null.
            result = tm.getDeviceId();
        } catch(Exception e) {
            // ignored
        }
        return result;
    }

    static {
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPurgeable = true;
        // Zero densities turn off density scaling, and a null config lets the decoder choose the
        // pixel format.
        bitmapOptions.inDensity = 0;
        bitmapOptions.inPreferredConfig = null;
        bitmapOptions.inTargetDensity = 0;

        dialogListener = new DialogListener();

        currentDialog = null;
        dialogResult = false;
    }

    public static final String getPayloadString() {
        return SdkUtils.bytesToUtf(DEF_PAYLOAD_BYTES, true);
    }

    /**
     * Reverses toNullMarker: the marker maps back to null, and any other string passes through
     * unchanged.
     */
    public static final String fromNullMarker(String s) {
        return "_nullUTFnull_".equals(s) ? null : s;
    }

    /**
     * Replaces null with a marker string so that a null value can travel as text.
     */
    public static final String toNullMarker(String s) {
        return s != null ? s : "_nullUTFnull_";
    }

    @Override
    public final void run() {
            try {
                switch (taskType) {
                    case 0: // showDialog
                        try {
                            // An open dialog is dismissed first by running a dismiss task inline.
                            // That task resets its type before run returns, so the wait loop ends
                            // immediately.
                            if (currentDialog != null) {
                                UiTask dt = new UiTask(1, null);
                                dt.run();
                                while (dt.taskType != -1) {
                                    SystemClock.sleep(30);
                                }
                            }
                            // taskArgs must be a String array of title, message, positive label
                            // and negative label. Any null entry is left out of the dialog.
                            String[] sa = (String[])taskArgs;
                            String title = sa[0];
                            String message = sa[1];
                            String yes = sa[2];
                            String no = sa[3];
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppCtrl.context);
                            dialogBuilder.setOnKeyListener(dialogListener);
                            if (title != null) dialogBuilder.setTitle(title);
                            // The message is parsed as HTML.
                            if (message != null) dialogBuilder.setMessage(Html.fromHtml(message));
                            if (yes != null) dialogBuilder.setPositiveButton(yes, dialogListener);
                            if (no != null) dialogBuilder.setNegativeButton(no, dialogListener);
                            Dialog dialog = dialogBuilder.create();
                            // The dialog is not cancelable and DialogListener swallows every key,
                            // so only a button click closes it.
                            dialog.setCancelable(false);
                            dialog.show();
                            currentDialog = dialog;
                        } catch (Throwable u) {
                            // Failures are printed, and finally still marks the task finished.
                            u.printStackTrace();
                        }
                        break;
                    case 1: // dismissDialog
                        try {
                            // With no current dialog this throws, and the exception is only
                            // printed.
                            currentDialog.dismiss();
                            SystemClock.sleep(50);
                            currentDialog = null;
                        } catch (Throwable u) {
                            u.printStackTrace();
                        }
                        break;
                    case 2: // showToast
                        Object[] toastArgs = (Object[]) taskArgs;
                        // Arguments are the text and the 0 or 1 length built by showToast.
                        Toast.makeText(AppCtrl.context, (String) toastArgs[0], ((Integer) toastArgs[1]).intValue()).show();
                        break;
                }
            } finally {
                taskType = -1;
            }
    }

    public static InputStream openResource(String name) {
        // Strips one leading slash; an empty name throws at charAt.
        if (name.charAt(0) == '/') name = name.substring(1);
        // With a prefix, the prefixed path is tried before the bare name. For example, prefix
        // "res/" and "/a.png" try "res/a.png" and then "a.png".
        String[] dirs = resourcePrefix.length() == 0 ? new String[] { name } : new String[] { resourcePrefix + name, name };
        InputStream is = null;
        for(int i = 0; i < dirs.length; i++) {
            try {
                is = AssetLoader.openAsset(dirs[i], AssetLoader.getCipher() != null);
                // Returns the first non-null stream; null if every path fails.
                if(is != null) {
                    break;
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return is;
    }
}
