/*
 * A dialog click listener that empties the EditText given to its constructor, whichever button
 * fired. It does not cancel or dismiss the dialog itself.
 */
package com.jalrorel.sdk.android;

import android.content.DialogInterface;
import android.widget.EditText;

final class ClearTextClickListener implements DialogInterface.OnClickListener {
	
	private Object owner;
	
	private final EditText textField;
	
    ClearTextClickListener(Object owner, EditText textField) {
		this.owner = owner;
		this.textField = textField;
	}

	@Override
    public final void onClick(final DialogInterface dialog, final int which) {
    	textField.setText("");
    }
}
