package com.jalrorel.sdk.android;

/**
 * Runs the licensing service's answer on the checker's handler, unless the check already timed out.
 */
final class ResultRunnable implements Runnable {
    private final TimedCallback callback;
    private final int code;
    private final String signedData;
    private final String signature;

    ResultRunnable(TimedCallback callback, int code, String signedData, String signature) {
        this.callback = callback;
        this.code = code;
        this.signedData = signedData;
        this.signature = signature;
    }

    @Override
    public final void run() {
        HostActivity host = callback.host;
        if (host.checksInProgress.contains(callback.listener)) {
            host.handler.removeCallbacks(callback.timeoutTask);
            callback.listener.verify(host.publicKey, code, signedData, signature);
            host.finishCheck(callback.listener);
        }
    }
}
