/*
 * Exception whose message joins the text, the XML parser's position description and the cause, and
 * which also keeps the parser's line and column.
 */
package com.jalrorel.sdk.android;

import org.xmlpull.v1.XmlPullParser;

public final class PositionalException extends Exception {

    private int line = -1;

    private int column = -1;

    private Throwable cause = null;

    public PositionalException(String message, XmlPullParser position, Throwable cause) {
        // For example, message "bad" with no position and no cause gives "bad ".
        super((message == null ? "" : message + " ") + (position == null ? "" : "(position:" + position.getPositionDescription() + ") ")
            + (cause == null ? "" : "caused by: " + cause));
        if (position != null) {
            line = position.getLineNumber();
            column = position.getColumnNumber();
        }
        this.cause = cause;
    }

    @Override
    public final void printStackTrace() {
        // With a cause, it prints this message and then the cause's own stack trace instead of
        // this exception's trace. Both are written under a lock on System.err.
        if (cause == null) {
            super.printStackTrace();
        } else {
            synchronized (System.err) {
                System.err.println(super.getMessage() + "; nested exception is:");
                cause.printStackTrace();
            }
        }
    }
}
