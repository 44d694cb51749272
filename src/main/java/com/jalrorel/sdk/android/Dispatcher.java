package com.jalrorel.sdk.android;

import android.content.Intent;

/** Routes HCLib requests by code: 2 = table key lookup, 7 = share, the rest are timer events. */
final class Dispatcher {

	static String resolve(byte kind, String key) {
		return key;
	}

	static Object call(byte code, Object arg) {
		if (code == 7) {
			String[] a = (String[]) arg;
			try {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, a[0]);
				share.putExtra(Intent.EXTRA_TEXT, a[1]);
				AppCtrl.context.startActivity(Intent.createChooser(share, a[0]));
				return Boolean.TRUE;
			} catch (Exception e) {
				return Boolean.FALSE;
			}
		}
		dispatch(code, arg);
		return null;
	}

	static void dispatch(byte code, Object arg) {
		Platform.refresh();
	}
}
