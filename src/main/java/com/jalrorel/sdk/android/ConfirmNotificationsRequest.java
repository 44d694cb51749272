/*
 * Sends a CONFIRM_NOTIFICATIONS billing request carrying the given notification ids. It returns
 * the reply's request id, or TimeHolder.lastTime when the reply has none.
 */
package com.jalrorel.sdk.android;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Billing request for confirming notifications.
 */
final class ConfirmNotificationsRequest extends BillingRequest {

    private String[] notifyIds;

    /**
     * @param service - instance of pending service
     */
    public ConfirmNotificationsRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        this.notifyIds = notifyIds;
    }

    @Override
    protected long execute() throws RemoteException {

        Bundle request = BillingRequest.buildRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        // Only converts the reply code through ResponseCode.fromInt; the response code of this
        // request is left unset here.
        BillingRequest.checkResponseCode(response);
        return response.getLong("REQUEST_ID", TimeHolder.lastTime);
    }
}
