package com.jalrorel.sdk.android;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public final class OptionGroup extends BaseControl {
   public RadioGroup radioGroup = new RadioGroup(AppCtrl.context);
   private CheckedChangeListener changeListener = new CheckedChangeListener(this);
   private ArchiveSource styles;
   int selectionMode = 0;
   private int pendingCount = 0;

   public final boolean isOptionChecked(int index) {
      if(index >= 0 && index < this.radioGroup.getChildCount()) {
         return ((CompoundButton)this.radioGroup.getChildAt(index)).isChecked();
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public OptionGroup(String label, int groupType) {
      this(label, groupType, new String[0], (Glyph[])null);
   }

   public OptionGroup(String label, int groupType, String[] options, Glyph[] icons) {
      this.styles = ArchiveSource.getDefault();
      if(groupType != 1 && groupType != 2 && groupType != 4) {
         throw new IllegalArgumentException();
      } else if(icons != null && icons.length != options.length) {
         throw new IllegalArgumentException();
      } else {
         this.selectionMode = groupType;

         for(int i = 0; i < options.length; ++i) {
            String text = options[i];
            Glyph image = icons != null?icons[i]:null;
            int position = this.radioGroup.getChildCount();
            if(text == null) {
               throw new NullPointerException();
            }

            if(position < 0 || position > this.radioGroup.getChildCount()) {
               throw new IndexOutOfBoundsException();
            }

            // Mode 2 allows several choices, all other modes are exclusive.
            CompoundButton button;
            if(this.selectionMode == 2) {
               button = new CheckBox(AppCtrl.context);
            } else {
               button = new RadioButton(AppCtrl.context);
            }

            button.setText(text);
            button.setOnCheckedChangeListener(this.changeListener);
            this.radioGroup.addView(button, position);
            position = this.radioGroup.getChildCount() - 1;
         }

         this.setName(label);
         this.setContentView(this.radioGroup);
      }
   }
}
