package com.jalrorel.sdk.android;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play (Market) in-app billing service client: binds the market's billing service,
 * runs the queued billing requests and handles the answers CommonReceiver forwards.
 */
public abstract class BillingService extends Service implements ServiceConnection {
    static BundleService marketService = null;
    static final LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
    static final Map<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();

    /** The connection to the market was lost; the next request binds again. */
    static void handleRemoteError() {
        marketService = null;
    }

    /** Used when the service is created by the application rather than by the system. */
    public void setContext(Context context) {
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.example.dungeons.GET_PURCHASE_INFORMATION".equals(action)) {
                String notifyId = intent.getStringExtra("notification_id");
                new GetPurchaseInfoRequest(this, startId, new String[] { notifyId }).enqueue(false);
            } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
                purchaseStateChanged(startId, intent.getStringExtra("inapp_signed_data"),
                        intent.getStringExtra("inapp_signature"));
            } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
                long requestId = intent.getLongExtra("request_id", -1);
                int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
                BillingRequest request = sentRequests.remove(requestId);
                if (request != null) {
                    request.setResponseCode(ResponseCode.fromInt(responseCodeIndex));
                }
            }
        }
        return START_NOT_STICKY;
    }

    public boolean bindMarketService() {
        try {
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            intent.setPackage("com.android.vending");
            return bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isBillingSupported() {
        CheckBillingRequest request = new CheckBillingRequest(this);
        return request.enqueue(true) && request.responseCode == ResponseCode.RESULT_OK;
    }

    public boolean restoreTransactions() {
        return new RestoreTransactionsRequest(this).enqueue(false);
    }

    /**
     * Buys one item and waits for the market's answer.
     * @return the ResponseCode ordinal of the answer
     */
    public int requestPurchase(String transactionId, String itemId) {
        PurchaseRequest request = new PurchaseRequest(this, itemId, transactionId);
        if (request.enqueue(true)) {
            request.waitForResponse();
        }
        return (request.responseCode != null ? request.responseCode
                : ResponseCode.RESULT_SERVICE_UNAVAILABLE).ordinal();
    }

    public void unbind() {
        marketService = null;
        try {
            unbindService(this);
        } catch (IllegalArgumentException e) {
        }
    }

    /** Parses the purchase notification, hands every order to BillingManager and confirms the notifications. */
    private void purchaseStateChanged(int startId, String signedData, String signature) {
        if (signedData == null) {
            return;
        }
        ArrayList<String> notifyIds = new ArrayList<String>();
        try {
            JSONObject json = new JSONObject(signedData);
            long nonce = json.optLong("nonce");
            if (!NonceGenerator.isNonceKnown(nonce)) {
                return;
            }
            JSONArray orders = json.optJSONArray("orders");
            int count = orders != null ? orders.length() : 0;
            for (int i = 0; i < count; i++) {
                JSONObject order = orders.getJSONObject(i);
                int state = order.getInt("purchaseState");
                String notificationId = order.has("notificationId") ? order.getString("notificationId") : null;
                if (notificationId != null) {
                    notifyIds.add(notificationId);
                }
                BillingManager.queuePurchase(new Purchase(state, notificationId, order.getString("productId"),
                        order.optString("orderId", ""), order.getLong("purchaseTime"),
                        order.optString("developerPayload", null)));
            }
            NonceGenerator.removeNonce(nonce);
        } catch (JSONException e) {
            return;
        }
        if (!notifyIds.isEmpty()) {
            new ConfirmNotificationsRequest(this, startId, notifyIds.toArray(new String[notifyIds.size()])).enqueue(false);
        }
    }

    private void runPendingRequests() {
        int maxStartId = -1;
        BillingRequest request;
        while ((request = pendingRequests.peek()) != null) {
            if (request.tryExecute()) {
                pendingRequests.remove();
                if (maxStartId < request.startId) {
                    maxStartId = request.startId;
                }
            } else {
                bindMarketService();
                return;
            }
        }
        if (maxStartId >= 0) {
            stopSelf(maxStartId);
        }
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        marketService = BundleService.Stub.asInterface(service);
        runPendingRequests();
    }

    public void onServiceDisconnected(ComponentName name) {
        marketService = null;
    }
}
