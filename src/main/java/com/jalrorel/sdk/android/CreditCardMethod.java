package com.jalrorel.sdk.android;

final class CreditCardMethod extends BasePaymentMethod {

	@Override
	final String getBodyText() {
		return Localization.getString("IDS_SAPPS_BODY_CREDIT_CARD");
	}
	
	@Override
	protected final void submit(String number, String pin) {
		handler.submit(order, summary, number, pin);
	}
	
}
