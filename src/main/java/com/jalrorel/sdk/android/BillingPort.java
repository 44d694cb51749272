package com.jalrorel.sdk.android;

/**
 * What the application sees of the in-app billing manager.
 */
public interface BillingPort {
	/** Buys an item; returns the ResponseCode ordinal of the market's answer. */
	int requestPurchase(String transactionId, String itemId);

	/** Stores the purchase history and releases the manager. */
	void dispose();
}
