/*
 * Runnable that, when run, has the callback's host detach the callback's listener and then finish
 * the check for that same listener.
 */
package com.jalrorel.sdk.android;

final class ActionRunnable implements Runnable
{
    private TimedCallback callback;
    
    ActionRunnable(final TimedCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        this.callback.host.detach(this.callback.listener);
        this.callback.host.finishCheck(this.callback.listener);
    }
}
