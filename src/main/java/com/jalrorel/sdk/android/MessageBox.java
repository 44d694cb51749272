package com.jalrorel.sdk.android;

import android.view.Gravity;

/**
 * Dialog showing a centred icon and message, with a shared dismiss command that is present while
 * no other command is. addCommand and removeCommand swap that dismiss command in and out based on
 * the bottom layout's child count. A null listener is replaced by a default one shared by all
 * boxes.
 */
public final class MessageBox extends DialogPanel {
	private static final NextScreenListener defaultListener = new NextScreenListener();

	public static final Command dismissCommand = new Command("", 4, 0);

	private Instances alertType = null;
	private TextLabel messageView = null;
	private ImageSlide iconView = null;

	public MessageBox(String title, String message, Glyph icon, Instances alertType) {
		super(true, true);
		setName(title);

		layout.setGravity(Gravity.CENTER);
		iconView = new ImageSlide(null, icon, 0x33, null);
		layout.addView(iconView.getView());

		messageView = new TextLabel(null, message, 0);
		messageView.setAlignment(3);
		layout.addView(messageView.getView());

		this.alertType = null;

		addCommand(dismissCommand);
		setListener(defaultListener);
	}

	@Override
	public final void addCommand(Command command) {
		// With exactly one child in the bottom layout, the dismiss command is removed before the
		// new command is added.
		if(bottomLayout.getChildCount() == 1)
			super.removeCommand(dismissCommand);
		super.addCommand(command);
	}

	@Override
	public final void setListener(ActionListener listener) {
		// A listener is always set; null falls back to the shared default.
		if(listener==null)
			listener = defaultListener;
		super.setListener(listener);
	}

	@Override
	public final void removeCommand(Command command) {
		super.removeCommand(command);
		// Once the last command is gone, dismiss is put back so the box keeps an action.
		if(bottomLayout.getChildCount() == 0)
			super.addCommand(dismissCommand);
	}

}
