/*
 * Requests purchase information for a set of notification ids with a fresh nonce from
 * NonceGenerator. It returns the reply's request id or TimeHolder.lastTime. On a remote failure it
 * runs the shared error handling and then removes that nonce again.
 */
package com.jalrorel.sdk.android;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Billing request for getting transaction information.
 */
final class GetPurchaseInfoRequest extends BillingRequest {

    /**
     * @param notifyIds - array of notification ids
     * @param service - instance of pending service
     */
    public GetPurchaseInfoRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        this.notifyIds = notifyIds;
    }
    private String[] notifyIds;
    private long nonce;

    @Override
    protected long execute() throws RemoteException {
        // Kept in a field so onRemoteError can remove this same nonce if the send throws.
        nonce = NonceGenerator.generateNonce();

        Bundle request = BillingRequest.buildRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        BillingRequest.checkResponseCode(response);
        return response.getLong("REQUEST_ID", TimeHolder.lastTime);
    }

    @Override
    protected void onRemoteError(RemoteException e) {
        super.onRemoteError(e);
        NonceGenerator.removeNonce(nonce);
    }
}
