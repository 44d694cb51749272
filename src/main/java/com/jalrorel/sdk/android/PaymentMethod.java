package com.jalrorel.sdk.android;

import android.content.Context;
import android.view.View;

abstract class PaymentMethod {

	protected SdkCore handler = null;

	private String methodId = null;

	protected String title = null;

	protected double price = -1;

	protected String currency = null;

	private String label = null;

	protected String subtitle = null;

	protected int order = -1;

	protected String summary = null;

	private View view = null;

	protected abstract View createView(Context context);

	final void setPrice(double _price) {
		price = _price;
	}

	final void setOrder(int _order) {
		order = _order;
	}

	final void setHandler(SdkCore _handler) {
		handler = _handler;
	}

	final void setMethodId(String id) {
		methodId = id;
	}

	final double getPrice() {
		return price;
	}

	final String getTitle() {
		return title;
	}

	final String getCurrency() {
		return currency;
	}

	final void setTitle(String _title) {
		title = _title;
	}

	String getLabel() {
		return label;
	}

	final void setLabel(String _label) {
		label = _label;
	}

	final void setSubtitle(String _subtitle) {
		subtitle = _subtitle;
	}

	final void setSummary(String _summary) {
		summary = _summary;
	}

	abstract String getBodyText();
}
