/*
 * Sends a REQUEST_PURCHASE billing request for one item with an optional developer payload. If the
 * reply holds a purchase PendingIntent, it is launched through BillingManager and the reply's
 * request id is returned. Otherwise the reply code becomes the response code at once, so
 * BillingRequest.waitForResponse does not wait for a later reply.
 */
package com.jalrorel.sdk.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

/**
 * Billing request for purchasing an item.
 */
final class PurchaseRequest extends BillingRequest {

    /**
     * @param developerPayload - optional payload sent with the purchase request
     * @param service - instance of pending service
     */
    public PurchaseRequest(BillingService service, String itemId, String developerPayload) {
        super(service, -1);
        this.itemId = itemId;
        this.developerPayload = developerPayload;
    }
    private String itemId;
    private String developerPayload;

    @Override
    protected long execute() throws RemoteException {
        Bundle request = BillingRequest.buildRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", itemId);
        // DEVELOPER_PAYLOAD is sent only when a payload was given.
        if (developerPayload != null) {
            request.putString("DEVELOPER_PAYLOAD", developerPayload);
        }
        long requestId;

        Bundle response = BillingService.marketService.sendBillingRequest(request);
        int responseCode = response.getInt("RESPONSE_CODE");
        PendingIntent intent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");

        // With no intent, the request finishes here using the reply's code, and
        // TimeHolder.lastTime as its id.
        if (intent == null) {
            setResponseCode(ResponseCode.fromInt(responseCode));
            requestId = TimeHolder.lastTime;
        } else {
            Intent sendIntent = new Intent();

            BillingManager.sendIntent(intent, sendIntent);

            // Blocks the calling thread for 1.5 seconds after launching the intent, before the
            // request id is read.
            SystemClock.sleep(1500);
            requestId = response.getLong("REQUEST_ID", TimeHolder.lastTime);
        }
        return requestId;
    }

    @Override
    protected void setResponseCode(ResponseCode rc) {
        super.setResponseCode(rc);
    }
}
