/*
 * When run, creates an EditText on AppCtrl.context and stores it as the target's input.
 */
package com.jalrorel.sdk.android;

import android.widget.EditText;

final class EditTextCreator
	implements Runnable
{

	private TextInputField target;

	EditTextCreator(TextInputField target)
	{
		this.target = target;
	}

	@Override
	public final void run()
	{
		target.input = new EditText(AppCtrl.context);
	}
}
