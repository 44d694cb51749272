/*
 * Exception for a nonzero numeric error code. Its message comes from Platform.getErrorMessage, and
 * the code itself is used as text when that lookup returns null or an empty string.
 */
package com.jalrorel.sdk.android;

public final class HeroException extends Exception
{
    private String message;
    int code;
    
    public HeroException(final int code) {
        super("" + code);
        this.message = null;
        this.code = 0;
        this.code = code;
        // A zero code makes the constructor throw IllegalArgumentException instead of building the
        // exception.
        if (this.code == 0) {
            throw new IllegalArgumentException("");
        }
        this.message = Platform.getErrorMessage(code);
        if (this.message == null || this.message.length() <= 0) {
            this.message = "" + this.code;
        }
    }
    
    public final boolean isErrorCode1001() {
        return this.code == 1001;
    }
    
    @Override
    public final String getMessage() {
        return this.message;
    }
    
    @Override
    public final String toString() {
        return this.getMessage();
    }
}
