package com.jalrorel.sdk.android;

// CyberCash payment: account and password.
final class CyberCashMethod extends BasePaymentMethod {

	@Override
	protected final void submit(String account, String password) {
		handler.purchaseCyberCash(appId, itemId, account, password, price, currency);
	}
}
