package com.jalrorel.sdk.android;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

// A payment method paid with two entries (card number and PIN, account and password): its form is the body
// text, the two fields and a button that is enabled once both are filled (InputWatcher).
abstract class BasePaymentMethod extends PaymentMethod {

	protected String appId = null;

	protected String itemId = null;

	protected abstract void submit(String first, String second);

	@Override
	protected View createView(Context context) {
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		TextView body = new TextView(context);
		body.setText(getBodyText());
		final EditText first = new EditText(context);
		final EditText second = new EditText(context);
		second.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button button = new Button(context);
		button.setText(getLabel());
		button.setEnabled(false);
		InputWatcher watcher = new InputWatcher(this, button, first, second);
		first.addTextChangedListener(watcher);
		second.addTextChangedListener(watcher);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(first.getText().toString(), second.getText().toString());
			}
		});
		form.addView(body);
		form.addView(first);
		form.addView(second);
		form.addView(button);
		return form;
	}

	@Override
	String getBodyText() {
		return subtitle;
	}
}
