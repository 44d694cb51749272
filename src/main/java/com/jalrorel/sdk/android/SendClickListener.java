package com.jalrorel.sdk.android;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

final class SendClickListener implements View.OnClickListener {
	private final Spinner spinner1;
	private final EditText text2;
	private final EditText text3;
	private final EditText text4;
	private MicroPurchaseMethod owner;

	SendClickListener(MicroPurchaseMethod owner, Spinner spinner1, EditText text2, 
			EditText text3, EditText text4) {
		this.owner = owner;
		this.spinner1 = spinner1;
		this.text2 = text2;
		this.text3 = text3;
		this.text4 = text4;
	}

	@Override
	public final void onClick(View v) {
		String messageType = (String) spinner1
				.getSelectedItem();
		StringBuffer sb = new StringBuffer().append(text2.getText())
				.append(text3.getText());
		owner.handler.submit(owner.productName, owner.productCode, messageType, text4.getText()
				.toString(), sb.toString(), null, false, false);
	}
}
