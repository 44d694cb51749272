/*
 * On click, picks the message type from the key: a key equal to a non-empty expectedKey sends
 * adminValue, otherwise the spinner's selection is sent. It submits the key, the joined title and
 * body and the contact to owner.handler with true and the match result as the flags, then stores
 * the spinner position and the field texts on the owner and marks it submitted.
 */
package com.jalrorel.sdk.android;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

final class SubmitClickListener implements View.OnClickListener {
	private final String expectedKey;
	private final EditText keyField;
	private final String adminValue;
	private final Spinner typeSpinner;
	private final EditText titleField;
	private final EditText bodyField;
	private final EditText contactField;
	private MicroPurchaseMethod owner;

	SubmitClickListener(MicroPurchaseMethod owner, String expectedKey, EditText keyField, String adminValue, Spinner typeSpinner, 
			EditText titleField, EditText bodyField, EditText contactField) {
		this.owner = owner;
		this.expectedKey = expectedKey;
		this.keyField = keyField;
		this.adminValue = adminValue;
		this.typeSpinner = typeSpinner;
		this.titleField = titleField;
		this.bodyField = bodyField;
		this.contactField = contactField;
	}

	@Override
	public final void onClick(View v) {
		boolean keyMatches = expectedKey != null && expectedKey.length() > 0 && expectedKey.equals(keyField.getText().toString());
		String messageType = keyMatches ? adminValue : 
			(String) typeSpinner.getSelectedItem();
		String key = keyField.getText().toString();
		String title = titleField.getText().toString();
		String body = bodyField.getText().toString();
		String contact = contactField.getText().toString();
		// Title and body are joined with no separator, as on the send path.
		StringBuffer sb = new StringBuffer().append(title).append(body);
		owner.handler.submit(owner.productName, owner.productCode,
				messageType, key, sb.toString(), contact, true, keyMatches);
		// These are saved only after submit returns, so the owner holds the values just sent; if
		// submit throws, none of them are stored.
		owner.spinnerPosition = typeSpinner.getSelectedItemPosition();
		owner.lastKey = key;
		owner.lastTitle = title;
		owner.lastBody = body;
		owner.submitted = true;
	}
}
