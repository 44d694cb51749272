package com.jalrorel.sdk.android;

public interface BillingCallback {
}
