package com.jalrorel.sdk.android;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ClickWatcher implements TextWatcher, View.OnClickListener {
   final TextInputField owner;

   ClickWatcher(TextInputField owner) {
      this(owner, (byte)0);
   }

   private ClickWatcher(TextInputField owner, byte flag) {
      this.owner = owner;
   }

   public final void afterTextChanged(Editable s) {
      this.owner.refreshState();
   }

   public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   public final void onClick(View view) {
      synchronized(this.owner.input) {
         if(view == this.owner.actionButton) {
            (new ContactPicker(this)).execute();
            SystemClock.sleep(10L);
         }

      }
   }

   public final void onTextChanged(CharSequence s, int start, int before, int count) {
   }
}
