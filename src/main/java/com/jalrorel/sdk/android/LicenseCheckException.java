package com.jalrorel.sdk.android;

public final class LicenseCheckException extends Exception {
}
