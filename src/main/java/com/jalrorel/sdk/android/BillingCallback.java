/*
 * Callback receiving a purchase state change with its product id and payload.
 */
package com.jalrorel.sdk.android;

public interface BillingCallback {
	boolean onPurchaseStateChanged(int state, String productId, String payload);
}
