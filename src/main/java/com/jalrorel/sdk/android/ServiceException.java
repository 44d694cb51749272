/*
 * Checked exception for service failures, with or without a message.
 */
package com.jalrorel.sdk.android;

public final class ServiceException extends Exception {
    public ServiceException() {
    }

    public ServiceException(String message) {
        super(message);
    }
}
