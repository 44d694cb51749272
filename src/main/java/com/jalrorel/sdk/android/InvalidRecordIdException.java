package com.jalrorel.sdk.android;

public final class InvalidRecordIdException extends ApplicationException {
    public InvalidRecordIdException() {
        super();
    }
}
