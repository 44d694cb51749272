package com.jalrorel.sdk.android;

/**
 * One order from a market purchase notification.
 */
public final class Purchase {
    /** 0 = purchased, 1 = canceled, 2 = refunded */
    public final int state;
    public final String notificationId;
    public final String productId;
    public final String orderId;
    public final long purchaseTime;
    public final String developerPayload;

    public Purchase(int state, String notificationId, String productId, String orderId,
            long purchaseTime, String developerPayload) {
        this.state = state;
        this.notificationId = notificationId;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }
}
