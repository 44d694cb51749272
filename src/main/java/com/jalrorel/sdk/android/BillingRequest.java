package com.jalrorel.sdk.android;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

/**
 * Contains request description, that allows to execute it asap or wait until connection established
 */
abstract class BillingRequest {

    protected ResponseCode responseCode;
    /**
     * Reference to pending service instance
     */
    private BillingService service = null;

    final int startId;
    /**
     * Unique request ID that arrives together with request response
     */
    private long requestId;

    public BillingRequest(BillingService service, int startId) {
        this.service = service;
        responseCode = null;
        this.startId = startId;
    }

    /**
     * Executes request and waits for it's unique response identifier.
     * @return unique request response identifier
     * @throws RemoteException on losing remote access to market
     */
    protected abstract long execute() throws RemoteException;

    /**
     * Handles remote access error
     * @param e exception thrown on request fail
     */
    protected void onRemoteError(RemoteException e) {
        BillingService.handleRemoteError();
    }

    protected static void checkResponseCode(Bundle response) {
        ResponseCode.fromInt(response.getInt("RESPONSE_CODE"));
    }

    protected static Bundle buildRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", AppCtrl.context.getPackageName());
        return request;
    }
    
    /**
     * Executes the request at once or, if that fails, queues it and binds the service,
     * waiting a short time for the queue to be processed
     */
    public final boolean enqueue(boolean blocking) {
        boolean queued = false;

        if(tryExecute()) {
            return true;
        }        

        if (!queued) {
            BillingService.pendingRequests.add(this);
            if (service.bindMarketService()
            ) {
                int tries = 0;
                while(BillingService.pendingRequests.size() > 0 && tries++ < 50)
                {
                    SystemClock.sleep(50);
                }

                queued = true;
            } else {
                BillingService.pendingRequests.removeLast();
            }
        }
        return queued;
    }

    public final boolean tryExecute() {
        if (BillingService.marketService != null) {
            try {
                requestId = execute();
                if (requestId >= 0) {
                    BillingService.sentRequests.put(requestId, this);
                }
                return true;
            } catch (RemoteException e) {
 
                onRemoteError(e);
            }
        }
        return false;
    }

    public final void waitForResponse() {
        long start = System.currentTimeMillis();
        while (responseCode == null && System.currentTimeMillis() - start < 5 * 60 * 1000) {
            SystemClock.sleep(200);
        }
    }

    protected void setResponseCode(ResponseCode rc) {
        this.responseCode = rc;
    }
}
