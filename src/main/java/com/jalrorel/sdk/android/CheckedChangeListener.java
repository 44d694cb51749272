/*
 * Sends every checked-state change of a compound button to its option group, which rebuilds its
 * state through refreshState; the new checked value is not passed on.
 */
package com.jalrorel.sdk.android;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    private OptionGroup holder;
    
    CheckedChangeListener(final OptionGroup holder) {
        this.holder = holder;
    }
    
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        this.holder.refreshState();
    }
}
