package com.jalrorel.sdk.android;

public final class RecordStoreNotFoundException extends ApplicationException {

}
