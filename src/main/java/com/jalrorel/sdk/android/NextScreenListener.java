package com.jalrorel.sdk.android;

final class NextScreenListener implements ActionListener {
	
	private NextScreenListener(byte b) {
		
	}
	
	NextScreenListener() {
		this((byte) 0);
	}

	@Override
	public final void onAction(Command command, BaseComponent target) {
		// Every command and target switches the display to AppCtrl.nextDisplayable.
		DisplayManager.getInstance().setDisplayable(AppCtrl.nextDisplayable);
	}
}
