package com.jalrorel.sdk.android;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

final class FormTextWatcher implements TextWatcher {
	private final String expectedKey;
	private final EditText text5;
	private final EditText text2;
	private final Button button1;
	private final EditText text3;
	private final EditText text4;
	private final CheckBox checkBox2;
	private final Button button2;
	private final Button button3;
	private final LinearLayout linearLayout1;
	private final Spinner spinner1;
	private final TextView textView3;
	private final LinearLayout linearLayout3;
	private MicroPurchaseMethod owner;

	FormTextWatcher(MicroPurchaseMethod owner, String expectedKey, EditText text5,
			Button button1, EditText text2, EditText text3, EditText text4, CheckBox checkBox2,
			Button button2, Button button3, LinearLayout linearLayout1,
			Spinner spinner1, TextView textView3, LinearLayout linearLayout3) {
		this.owner = owner;
		this.expectedKey = expectedKey;
		this.text5 = text5;
		this.button1 = button1;
		this.text2 = text2;
		this.text3 = text3;
		this.text4 = text4;
		this.checkBox2 = checkBox2;
		this.button2 = button2;
		this.button3 = button3;
		this.linearLayout1 = linearLayout1;
		this.spinner1 = spinner1;
		this.textView3 = textView3;
		this.linearLayout3 = linearLayout3;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		boolean keyMatches = expectedKey != null && expectedKey.length() > 0 && expectedKey.equals(text5.getText().toString());
		boolean enable = text5.length() > 0 && text2.length() > 0
				&& text3.length() > 0 && (keyMatches || text4.length() > 0)
				&& checkBox2.isChecked();
		button1.setEnabled(enable);
		button2.setEnabled(text5.length() > 0 && text2.length() > 0
				&& text3.length() > 0);
		if (s == text5.getEditableText()) {
			if (keyMatches) {
				button3.setVisibility(View.VISIBLE);
				linearLayout1.setVisibility(View.GONE);
				spinner1.setVisibility(View.GONE);
				textView3.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.GONE);
			} else {
				button3.setVisibility(View.GONE);
				linearLayout1.setVisibility(View.VISIBLE);
				spinner1.setVisibility(View.VISIBLE);
				textView3.setVisibility(View.VISIBLE);
				linearLayout3.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int before,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
