/*
 * Asks the market service whether billing is supported and turns any failure into an error result.
 * The outcome is written straight into the inherited response code, so
 * BillingRequest.waitForResponse returns at once.
 */
package com.jalrorel.sdk.android;

import android.os.Bundle;

/**
 * Billing request check for supported billing version.
 */
final class CheckBillingRequest extends BillingRequest {

    /**
     * @param service - instance of pending service
     */
    public CheckBillingRequest(BillingService service) {
        super(service, -1);
    }

    @Override
    protected long execute() {
        boolean supported = false;
        try {
            Bundle request = BillingRequest.buildRequestBundle("CHECK_BILLING_SUPPORTED");
            Bundle response = BillingService.marketService.sendBillingRequest(request);

            // The -123 default can never equal an enum ordinal, so a reply without a code counts
            // as unsupported.
            int responseCode = response.getInt("RESPONSE_CODE", -123);
            supported = ResponseCode.RESULT_OK.ordinal() == responseCode;
        } catch(Exception e) {
            // ignored
        }
        if (supported) {
            responseCode = ResponseCode.RESULT_OK;
        } else {
            responseCode = ResponseCode.RESULT_ERROR;
        }
        // BillingRequest.tryExecute stores this value in sentRequests only when it is
        // non-negative.
        return TimeHolder.lastTime;
    }
}
