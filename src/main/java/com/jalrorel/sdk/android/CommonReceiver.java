/*
 * A broadcast receiver that passes install-referrer broadcasts to the analytics library's
 * receiver. It turns three in-app billing broadcasts into explicit intents for ABService, copying
 * only the extras each one needs.
 */
package com.jalrorel.sdk.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.AnalyticsReceiver;

public class CommonReceiver extends BroadcastReceiver {
    /*
     * Intent actions
     */
	static private String installReferrerAction = "com.android.vending.INSTALL_REFERRER"; 
	static private String inAppNotifyAction = "com.android.vending.billing.IN_APP_NOTIFY";
	static private String responseCodeAction = "com.android.vending.billing.RESPONSE_CODE";
	static private String purchaseStateAction = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		
		String action = intent.getAction();
		
		// A fresh analytics receiver is created for each referrer broadcast.
		if (CommonReceiver.installReferrerAction.equals(action)) {
			// process referrer intent from Google Analytics
			AnalyticsReceiver receiver = new AnalyticsReceiver();
			receiver.onReceive(context, intent);
		} else
		if (CommonReceiver.inAppNotifyAction.equals(action) ||
			CommonReceiver.responseCodeAction.equals(action) ||
			CommonReceiver.purchaseStateAction.equals (action)) {
			// process In-App Billing Actions
			new EmptyHolder();
			// Billing broadcasts are forwarded only while BillingManager has a callback
			// registered; with none, they never reach the service.
			if (BillingManager.callback != null) {
				String intentAction = intent.getAction();
			    if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(intentAction)) {
			    	// The signed data and signature are passed on unchanged. This receiver checks
			    	// neither.
			    	String signedData = intent.getStringExtra("inapp_signed_data");
			        String signature = intent.getStringExtra("inapp_signature");
			        // pass Intent to the billing service
			        Intent serviceIntent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
			        serviceIntent.setClass(context, ABService.class);
			        serviceIntent.putExtra("inapp_signed_data", signedData);
			        serviceIntent.putExtra("inapp_signature", signature);
			        context.startService(serviceIntent);
			    } else 
			    if ("com.android.vending.billing.IN_APP_NOTIFY".equals(intentAction)) {
			    	String notifyId = intent.getStringExtra("notification_id");
			        // pass Intent to the billing service
		        	Intent serviceIntent = new Intent("com.example.dungeons.GET_PURCHASE_INFORMATION");
		        	serviceIntent.setClass(context, ABService.class);
		        	serviceIntent.putExtra("notification_id", notifyId);
		        	context.startService(serviceIntent);
			    } else 
			    if ("com.android.vending.billing.RESPONSE_CODE".equals(intentAction)) {
			    	long requestId = intent.getLongExtra("request_id", -1);
			        // Missing extras fall back to a request id of -1 and to the ordinal of
			        // RESULT_ERROR, so an incomplete broadcast still reaches the service as an
			        // error reply.
			        int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
			        // pass Intent to the billing service
		        	Intent serviceIntent = new Intent("com.android.vending.billing.RESPONSE_CODE");
		        	serviceIntent.setClass(context, ABService.class);
		        	serviceIntent.putExtra("request_id", requestId);
		        	serviceIntent.putExtra("response_code", responseCodeIndex);
		        	context.startService(serviceIntent);
			    }
			}
		}
	}
	
}
