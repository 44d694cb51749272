/*
 * On click, sends the selected message type, the joined title and body and the contact text to
 * owner.handler.submit with the owner's product name and code, null for the sixth argument and
 * both flags false. Nothing is saved on the owner.
 */
package com.jalrorel.sdk.android;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

final class SendClickListener implements View.OnClickListener {
	private final Spinner typeSpinner;
	private final EditText titleField;
	private final EditText bodyField;
	private final EditText contactField;
	private MicroPurchaseMethod owner;

	SendClickListener(MicroPurchaseMethod owner, Spinner typeSpinner, EditText titleField, 
			EditText bodyField, EditText contactField) {
		this.owner = owner;
		this.typeSpinner = typeSpinner;
		this.titleField = titleField;
		this.bodyField = bodyField;
		this.contactField = contactField;
	}

	@Override
	public final void onClick(View v) {
		// The spinner's items must be Strings, or this cast throws.
		String messageType = (String) typeSpinner
				.getSelectedItem();
		// Title and body are joined with no separator, e.g. "Hi" and "there" become "Hithere".
		StringBuffer sb = new StringBuffer().append(titleField.getText())
				.append(bodyField.getText());
		owner.handler.submit(owner.productName, owner.productCode, messageType, contactField.getText()
				.toString(), sb.toString(), null, false, false);
	}
}
