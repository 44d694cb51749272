/*
 * A dialog click listener that cancels the dialog it is attached to, the same way for whichever
 * button was pressed.
 */
package com.jalrorel.sdk.android;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	
	private Object owner;
	
    CancelClickListener(Object owner) {
		this.owner = owner;
	}

	@Override
    public final void onClick(final DialogInterface dialog, final int which) {
    	dialog.cancel();
    }
}
