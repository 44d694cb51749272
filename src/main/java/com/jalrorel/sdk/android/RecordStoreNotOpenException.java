package com.jalrorel.sdk.android;

public final class RecordStoreNotOpenException extends ApplicationException {
    public RecordStoreNotOpenException() {
        super();
    }
}
