package com.jalrorel.sdk.android;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    private ListHolder holder;
    
    CheckedChangeListener(final ListHolder holder) {
        this.holder = holder;
    }
    
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        this.holder.updateSelection();
    }
}
