package com.jalrorel.sdk.android;

/** Base of the HCLib store classes. */
public abstract class StoreBase {
}
