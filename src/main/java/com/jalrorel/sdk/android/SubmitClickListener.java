package com.jalrorel.sdk.android;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

final class SubmitClickListener implements View.OnClickListener {
	private final String expectedKey;
	private final EditText text5;
	private final String adminValue;
	private final Spinner spinner1;
	private final EditText text2;
	private final EditText text3;
	private final EditText text4;
	private MicroPurchaseMethod owner;

	SubmitClickListener(MicroPurchaseMethod owner, String expectedKey, EditText text5, String adminValue, Spinner spinner1, 
			EditText text2, EditText text3, EditText text4) {
		this.owner = owner;
		this.expectedKey = expectedKey;
		this.text5 = text5;
		this.adminValue = adminValue;
		this.spinner1 = spinner1;
		this.text2 = text2;
		this.text3 = text3;
		this.text4 = text4;
	}

	@Override
	public final void onClick(View v) {
		boolean keyMatches = expectedKey != null && expectedKey.length() > 0 && expectedKey.equals(text5.getText().toString());
		String messageType = keyMatches ? adminValue : 
			(String) spinner1.getSelectedItem();
		String key = text5.getText().toString();
		String title = text2.getText().toString();
		String body = text3.getText().toString();
		String contact = text4.getText().toString();
		StringBuffer sb = new StringBuffer().append(title).append(body);
		owner.handler.submit(owner.productName, owner.productCode,
				messageType, key, sb.toString(), contact, true, keyMatches);
		owner.spinnerPosition = spinner1.getSelectedItemPosition();
		owner.lastKey = key;
		owner.lastTitle = title;
		owner.lastBody = body;
		owner.submitted = true;
	}
}
