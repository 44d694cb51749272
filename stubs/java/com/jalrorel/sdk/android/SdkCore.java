/*
 * STAND-IN for SdkCore, the engine of the Samsung Apps "Plasma" in-app purchase library, because the store's
 * payment service (and the library that talks to it) can't be had. It answers every request the way the service
 * answers a user who has NOT paid: the login fails, no payment is taken and nothing is ever purchased. Each
 * answer goes back at once through the Renderer (NativeBridge -> ResponseCallback) with RESULT_FAILED.
 * Only the members the SDK calls.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;

final class SdkCore {

	// answer code of a request: 0 would be success, this one is "failed / not purchased"
	static final int RESULT_FAILED = 1;

	private final Renderer renderer;

	private final String productCode;

	private int state = 0;

	SdkCore(Renderer renderer, String productCode, Activity activity) {
		this.renderer = renderer;
		this.productCode = productCode;
	}

	// the app's state (e.g. resumed); the stand-in only keeps it
	final void notifyState(int newState) {
		state = newState;
	}

	// a request by its code (Request.setCode); accepted and refused
	final boolean dispatchCommand(int command, String param) {
		refuse(command);
		return true;
	}

	// login (5010)
	final void login(String userName, String password) {
		refuse(5010);
	}

	// card payment of the chosen method (creditcardPurchaseItem 6002)
	final void submit(int order, String summary, String number, String pin) {
		refuse(6002);
	}

	// appItemPurchasePrepaid (6009)
	final void purchasePrepaid(String appId, String itemId, String number, String pin, double price, String currency) {
		refuse(6009);
	}

	// appItemPurchaseCyberCash (6006)
	final void purchaseCyberCash(String appId, String itemId, String account, String password, double price, String currency) {
		refuse(6006);
	}

	// micro purchase: ask for the auth code (microPurchaseAuthCode 6013) or confirm with it (microPurchase 6012)
	final void submit(String productName, String productCode, String type, String key, String text, String contact,
			boolean confirm, boolean admin) {
		refuse(confirm ? 6012 : 6013);
	}

	// a message form; its form id is the request
	final void send(int formId, String formTag, String title, String body, String metaName, String metaValue,
			String attachment) {
		refuse(formId);
	}

	private void refuse(int request) {
		PlasmaLog.logDebug("stand-in: request " + request + " for " + productCode + " refused (state " + state + ")");
		renderer.render(request, RESULT_FAILED, null);
	}
}
