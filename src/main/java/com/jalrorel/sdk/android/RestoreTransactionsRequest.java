/*
 * Asks the market service to restore past transactions with a fresh nonce. Creating the request
 * sets BillingManager.storageDisabled, and only a later RESULT_OK response code clears the flag.
 * Any other code leaves storage disabled.
 */
package com.jalrorel.sdk.android;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Billing request for restoring transaction information.
 */
final class RestoreTransactionsRequest extends BillingRequest {
    
    private long nonce;

    /**
     * @param service - instance of pending service
     */
    public RestoreTransactionsRequest(BillingService service) {
        super(service, -1);
        // The flag is set at construction, so it is already on while the request waits in
        // BillingService.pendingRequests.
        BillingManager.storageDisabled = true;
    }

    @Override
    protected long execute() throws RemoteException {
        nonce = NonceGenerator.generateNonce();
        Bundle request = BillingRequest.buildRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        BillingRequest.checkResponseCode(response);
        return response.getLong("REQUEST_ID", TimeHolder.lastTime);
    }

    @Override
    protected void onRemoteError(RemoteException e) {
        super.onRemoteError(e);
        // Removes the nonce that execute generated, as GetPurchaseInfoRequest does.
        NonceGenerator.removeNonce(nonce);
    }

    @Override
    protected void setResponseCode(ResponseCode rc) {
        super.setResponseCode(rc);
        // Only success re-enables storage; error codes keep it disabled.
        if (rc == ResponseCode.RESULT_OK) {
            BillingManager.storageDisabled = false;
        }
    }
}
