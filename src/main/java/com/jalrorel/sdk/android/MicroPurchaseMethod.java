package com.jalrorel.sdk.android;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

// Micro purchase (phone bill): key, title and body, message type (spinner) and contact; "send" asks the
// engine for an auth code, "submit" confirms the purchase once the terms box is ticked (FormTextWatcher).
final class MicroPurchaseMethod extends PaymentMethod {

	String productName = null;

	String productCode = null;

	int spinnerPosition = 0;

	String lastKey = null;

	String lastTitle = null;

	String lastBody = null;

	boolean submitted = false;

	@Override
	protected final View createView(Context context) {
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		TextView body = new TextView(context);
		body.setText(getBodyText());
		EditText keyField = new EditText(context);
		EditText titleField = new EditText(context);
		EditText bodyField = new EditText(context);
		LinearLayout typeRow = new LinearLayout(context);
		Spinner typeSpinner = new Spinner(context);
		TextView contactLabel = new TextView(context);
		LinearLayout contactRow = new LinearLayout(context);
		EditText contactField = new EditText(context);
		contactField.setInputType(InputType.TYPE_CLASS_PHONE);
		Button sendButton = new Button(context);
		sendButton.setText("Send");
		CheckBox agreeBox = new CheckBox(context);
		agreeBox.setText("I agree to the terms");
		Button submitButton = new Button(context);
		submitButton.setText(getLabel());
		Button keySubmitButton = new Button(context);
		keySubmitButton.setText(getLabel());
		keySubmitButton.setVisibility(View.GONE);
		sendButton.setEnabled(false);
		submitButton.setEnabled(false);

		// no key opens the key-only path: expectedKey and its message type stay unset
		String expectedKey = null;
		FormTextWatcher watcher = new FormTextWatcher(this, expectedKey, keyField, submitButton, titleField,
				bodyField, contactField, agreeBox, sendButton, keySubmitButton, typeRow, typeSpinner,
				contactLabel, contactRow);
		keyField.addTextChangedListener(watcher);
		titleField.addTextChangedListener(watcher);
		bodyField.addTextChangedListener(watcher);
		contactField.addTextChangedListener(watcher);
		// the terms box is one of the watched conditions: ticking it re-runs the watcher
		agreeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton box, boolean checked) {
				watcher.afterTextChanged(null);
			}
		});
		sendButton.setOnClickListener(new SendClickListener(this, typeSpinner, titleField, bodyField, contactField));
		SubmitClickListener submit = new SubmitClickListener(this, expectedKey, keyField, null, typeSpinner,
				titleField, bodyField, contactField);
		submitButton.setOnClickListener(submit);
		keySubmitButton.setOnClickListener(submit);

		typeRow.addView(typeSpinner);
		contactRow.addView(contactField, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		contactRow.addView(sendButton);
		form.addView(body);
		form.addView(keyField);
		form.addView(titleField);
		form.addView(bodyField);
		form.addView(typeRow);
		form.addView(contactLabel);
		form.addView(contactRow);
		form.addView(agreeBox);
		form.addView(submitButton);
		form.addView(keySubmitButton);
		return form;
	}

	@Override
	final String getBodyText() {
		return subtitle;
	}
}
