/*
 * Stand-in for the Google Play store app (package com.android.vending), which can't be had here: its in-app
 * billing service (IMarketBillingService, bound by BillingService) and its licensing service (ILicensingService,
 * bound by HostActivity). Tests and the start register these binders with Robolectric (src/test/java/stubs/PlayStoreHost).
 * Billing answers as for a user who has not paid: a purchase request is cancelled, restoring finds no orders, and
 * an order is only notified when the caller's own reportPurchase() asks for it. Licensing always answers NOT_LICENSED.
 */
package stubs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.jalrorel.sdk.android.BundleService;
import com.jalrorel.sdk.android.EventData;
import com.jalrorel.sdk.android.LicensingServiceStub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {
    public static final String PACKAGE = "com.android.vending";
    public static final String BILLING_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String LICENSING_ACTION = "com.android.vending.licensing.ILicensingService";
    /** The billing service: answers each request of the Bundle protocol, and broadcasts the way the store does. */
    public static final class Billing extends BundleService.Stub {
        private final Context context;
        private final boolean supported;
        private final Map<String, JSONObject> notified = new HashMap<String, JSONObject>();
        private long nextId = 1;

        /** supported false: the store answers every request with RESULT_BILLING_UNAVAILABLE. */
        public Billing(Context context, boolean supported) {
            this.context = context;
            this.supported = supported;
        }

        public synchronized Bundle sendBillingRequest(Bundle request) throws RemoteException {
            String method = request.getString("BILLING_REQUEST");
            long requestId = nextId++;
            int code = !supported ? 3 : "REQUEST_PURCHASE".equals(method) ? 1 : 0;
            if (supported && "GET_PURCHASE_INFORMATION".equals(method)) {
                sendOrders(request.getLong("NONCE"), request.getStringArray("NOTIFY_IDS"));
            } else if (supported && "CONFIRM_NOTIFICATIONS".equals(method)) {
                for (String id : request.getStringArray("NOTIFY_IDS")) {
                    notified.remove(id);
                }
            }
            if (!"CHECK_BILLING_SUPPORTED".equals(method) && !"REQUEST_PURCHASE".equals(method)) {
                broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
                        .putExtra("request_id", requestId).putExtra("response_code", code));
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", code);
            answer.putLong("REQUEST_ID", requestId);
            return answer;
        }

        /** The caller's own call: the store notifies the app that an order of the product is now in the state (0 purchased, 1 cancelled, 2 refunded). */
        public synchronized void reportPurchase(String productId, int state) {
            String id = "notify" + nextId++;
            try {
                notified.put(id, new JSONObject().put("notificationId", id).put("orderId", "order" + id)
                        .put("packageName", context.getPackageName()).put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", state));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", id));
        }

        private void sendOrders(long nonce, String[] ids) {
            JSONArray orders = new JSONArray();
            for (String id : ids) {
                if (notified.containsKey(id)) {
                    orders.put(notified.get(id));
                }
            }
            String data;
            try {
                data = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                    .putExtra("inapp_signed_data", data));
        }

        private void broadcast(Intent intent) {
            context.sendBroadcast(intent.setPackage(context.getPackageName()));
        }
    }

    /** The licensing service: every check is answered NOT_LICENSED, after the call returns (the call is one-way). */
    public static final class Licensing extends LicensingServiceStub {
        private final Context context;

        public Licensing(Context context) {
            this.context = context;
        }

        public void dispatch(long nonce, String packageName, final EventData listener) throws RemoteException {
            String versionCode = "";
            try {
                versionCode = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
            } catch (Exception e) {
            }
            final String data = "1|" + nonce + "|" + packageName + "|" + versionCode + "|user|" + System.currentTimeMillis();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        listener.dispatch(1, data, "");
                    } catch (RemoteException e) {
                    }
                }
            });
        }
    }
}
