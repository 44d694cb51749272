package com.jalrorel.sdk.android;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

final class InputWatcher implements TextWatcher {
   private BasePaymentMethod owner;
   private final Button button;
   private final EditText firstField;
   private final EditText secondField;

   InputWatcher(BasePaymentMethod owner, Button button, EditText first, EditText second) {
      this.owner = owner;
      this.button = button;
      this.firstField = first;
      this.secondField = second;
   }

   public final void afterTextChanged(Editable s) {
      this.button.setEnabled(this.firstField.length() > 0 && this.secondField.length() > 0);
   }

   public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   public final void onTextChanged(CharSequence s, int start, int before, int count) {
   }
}
