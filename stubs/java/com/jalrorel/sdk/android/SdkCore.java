/*
 * STAND-IN for SdkCore, the engine of the Samsung Apps "Plasma" in-app purchase library, because the store's
 * payment service (and the library that talks to it) can't be had. It answers every request the way the service
 * answers a user who has NOT paid: the payment-method search lists the store's methods with their prices, but the
 * login fails, no payment is taken and nothing is ever purchased. Each answer is kept in `result` (request code,
 * result code, message, items) and goes back at once through the Renderer (NativeBridge -> ResponseCallback).
 * Only the members the SDK calls.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;

import java.util.ArrayList;

final class SdkCore {

	// answer code of a request: 0 would be success, this one is "failed / not purchased"
	static final int RESULT_FAILED = 1;

	private final Renderer renderer;

	private final String productCode;

	private int state = 0;

	// the answer to the last request
	ListResult result = null;

	SdkCore(Renderer renderer, String productCode, Activity activity) {
		this.renderer = renderer;
		this.productCode = productCode;
	}

	// the app's state (e.g. resumed); the stand-in only keeps it
	final void notifyState(int newState) {
		state = newState;
	}

	// a request by its code (Request.setCode); the payment-method search is answered, the others refused
	final boolean dispatchCommand(int command, String param) {
		if (command != 6007) {
			refuse(command, "not purchased");
			return true;
		}
		ArrayList methods = new ArrayList();
		methods.add(method("CreditCard", "Credit card", 0));
		methods.add(method("PrepaidCard", "Prepaid card", 1));
		methods.add(method("CyberCash", "CyberCash", 2));
		methods.add(method("MicroPurchase", "Phone bill", 3));
		answer(command, 0, null).setItems(methods);
		renderer.render(command, 0, null);
		return true;
	}

	// one payment method of the product as the service describes it: 0.99 USD whatever the method
	private PaymentMethod method(String id, String title, int order) {
		PaymentMethod method = PaymentMethodFactory.getInstance().getMethod(id);
		method.setHandler(this);
		method.setTitle(title);
		method.setLabel("Buy");
		method.setSubtitle("Pay " + productCode + " by " + title);
		method.setOrder(order);
		method.setSummary(productCode);
		method.setPrice(0.99);
		method.currency = "USD";
		return method;
	}

	// login (5010)
	final void login(String userName, String password) {
		refuse(5010, "login failed");
	}

	// card payment of the chosen method (creditcardPurchaseItem 6002)
	final void submit(int order, String summary, String number, String pin) {
		refuse(6002, "not purchased");
	}

	// appItemPurchasePrepaid (6009)
	final void purchasePrepaid(String appId, String itemId, String number, String pin, double price, String currency) {
		refuse(6009, "not purchased");
	}

	// appItemPurchaseCyberCash (6006)
	final void purchaseCyberCash(String appId, String itemId, String account, String password, double price, String currency) {
		refuse(6006, "not purchased");
	}

	// micro purchase: ask for the auth code (microPurchaseAuthCode 6013) or confirm with it (microPurchase 6012)
	final void submit(String productName, String productCode, String type, String key, String text, String contact,
			boolean confirm, boolean admin) {
		refuse(confirm ? 6012 : 6013, "not purchased");
	}

	// a message form; its form id is the request
	final void send(int formId, String formTag, String title, String body, String metaName, String metaValue,
			String attachment) {
		refuse(formId, "not purchased");
	}

	private void refuse(int request, String message) {
		PlasmaLog.logDebug("stand-in: request " + request + " for " + productCode + " refused (state " + state + ")");
		answer(request, RESULT_FAILED, message);
		renderer.render(request, RESULT_FAILED, null);
	}

	private ListResult answer(int request, int resultCode, String message) {
		result = new ListResult();
		result.setCode(request);
		result.setResultCode(resultCode);
		result.setMessage(message);
		return result;
	}
}
