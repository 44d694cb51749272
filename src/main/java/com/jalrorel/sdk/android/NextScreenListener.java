package com.jalrorel.sdk.android;

final class NextScreenListener implements ActionListener {
	
	private NextScreenListener(byte b) {
		
	}
	
	NextScreenListener() {
		this((byte) 0);
	}

	@Override
	public final void onAction(Command obj, BaseComponent object2) {
		DisplayManager.getInstance().setDisplayable(AppCtrl.nextDisplayable);
	}
}
