/*
 * Base for components backed by an Android Dialog whose state is changed only on the UI thread.
 * Each change stores an action code and argument in pendingAction and pendingArg and posts
 * showRunnable. The calling thread then polls every 5 ms until pendingAction returns to 0. Codes
 * are 1 at construction, 2 on activation, 3 on deactivation, 4 for setName, 5 for addCommand and 6
 * for removeCommand.
 */
package com.jalrorel.sdk.android;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.ScrollView;

// visual dialog box
public abstract class DialogPanel extends BaseComponent {

    public static final String[] textCache = new String[]{"", "", ""};

    // Dialog structural parts
    protected volatile Dialog dialog = null;

    protected ScrollView scrollView = null;
    protected LinearLayout topLayout = null;
    protected LinearLayout bottomLayout = null;

    // common root
    protected LinearLayout layout = null;

    protected ViewListener itemListener = null;

    protected Drawable background = null;

    /**
     * runnable helpers
     */
    private UiRunnable showRunnable = null;

    /**
     * 0 means no request is pending; the UI-thread runnable must reset it to 0, or postAndWait
     * keeps polling.
     */
    byte pendingAction = 0;
    Object pendingArg = null;

    public DialogPanel() {
        this(false, false);
    }

    public DialogPanel(boolean alwaysAliveFlag, boolean contentFlag) {
        showRunnable = new UiRunnable(this, this);
        postAndWait((byte) 1, new Boolean[]{new Boolean(alwaysAliveFlag),
                new Boolean(contentFlag)});
    }

    // runs the requested action on the UI thread and waits until it is done
    private void postAndWait(byte type, Object arg) {
        // The request is stored before posting so the runnable can read it when it runs.
        pendingAction = type;
        pendingArg = arg;
        AppCtrl.context.runOnUiThread(showRunnable);
        Thread.yield();
        while (pendingAction != 0) {
            // busywait
            SystemClock.sleep(5);
        }

        // For show and hide, the runnable having run is not taken as enough; the caller also polls
        // isShowing every 10 ms until it matches.
        if (type == 2) {
            while (!dialog.isShowing()) {
                SystemClock.sleep(10);
            }
        } else if (type == 3) {
            while (dialog.isShowing()) {
                SystemClock.sleep(10);
            }
        }
    }

    @Override
    public void addCommand(Command command) {
        // The base list change and the UI-side change happen under one lock, so concurrent add and
        // remove calls reach both in the same order. bottomLayout must be non-null here, or
        // synchronized throws NullPointerException.
        synchronized (bottomLayout) {
            super.addCommand(command);
            postAndWait((byte) 5, command);
        }
    }

    @Override
    public void removeCommand(Command command) {
        synchronized (bottomLayout) {
            super.removeCommand(command);
            postAndWait((byte) 6, command);
        }
    }

    // make this non-overridable
    @Override
    public final void setName(String newVal) {
        super.setName(newVal);
        postAndWait((byte) 4, newVal);
    }

    @Override
    public final int getWidth() {
        // The size comes from the Android layout, so it reads 0 until that view has been laid out.
        return layout.getWidth();
    }

    @Override
    public final int getHeight() {
        return layout.getHeight();
    }

    /**
     * Shows the dialog, if not shown yet
     */
    @Override
    protected final void onActivated() {
        synchronized (topLayout) {
            postAndWait((byte) 2, null);
        }
    }

    /**
     * Hides the dialog, if not hidden already
     */
    @Override
    protected final void onDeactivated() {
        synchronized (topLayout) {
            postAndWait((byte) 3, null);
        }
    }

}
