package com.jalrorel.sdk.android;

public enum LicenseResult {
   LICENSED,
   NOT_LICENSED,
   RETRY;
}
