package com.jalrorel.sdk.android;

import android.content.pm.ApplicationInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

// MIDP Item: one control of a form screen (DialogPanel), shown as an Android view whose tag is the item.
public abstract class BaseControl implements Cipher2 {

	// the screen holding the item (MIDP Form)
	DialogPanel container = null;

	// the item's default command
	protected Command event = null;

	private String label = null;

	// MIDP layout bits: LEFT 1, RIGHT 2, CENTER 3
	private int alignment = 0;

	private View content = null;

	private View view = null;

	public void setName(String text) {
		label = text;
	}

	public String getLabel() {
		return label;
	}

	// the item's view; a label is shown above it
	protected final void setContentView(View itemView) {
		content = itemView;
		view = itemView;
		if (label != null && label.length() > 0) {
			LinearLayout box = new LinearLayout(AppCtrl.context);
			box.setOrientation(LinearLayout.VERTICAL);
			TextView caption = new TextView(AppCtrl.context);
			caption.setText(label);
			box.addView(caption);
			box.addView(itemView);
			view = box;
		}
		view.setTag(this);
		applyStyle();
	}

	public final View getView() {
		return view;
	}

	public final void setAlignment(int layout) {
		alignment = layout;
		applyStyle();
	}

	// applies the horizontal layout to a text item
	protected final void applyStyle() {
		if (content instanceof TextView && (alignment & 3) != 0) {
			int h = alignment & 3;
			((TextView) content).setGravity(h == 1 ? Gravity.LEFT : h == 2 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
		}
	}

	// MIDP ItemStateListener: tells the screen's listener that the user changed this item
	final void refreshState() {
		if (container != null && container.itemListener != null) {
			container.itemListener.onViewSelected(this);
		}
	}

	public String getText() {
		return label;
	}

	public Object decode(String text) {
		return new String[] { text };
	}

	// joins a token list, any other value as its text
	public Object encode(Object value) {
		if (value instanceof String[]) {
			StringBuffer sb = new StringBuffer();
			String[] tokens = (String[]) value;
			for (int i = 0; i < tokens.length; i++) {
				sb.append(tokens[i]);
			}
			return sb.toString();
		}
		return String.valueOf(value);
	}

	// an 8-byte key folded from the name
	public byte[] keyFor(String name) {
		byte[] key = new byte[8];
		byte[] raw = SdkUtils.utfToBytes(name, false);
		for (int i = 0; i < raw.length; i++) {
			key[i % 8] ^= raw[i];
		}
		return key;
	}

	public int decode(byte value, byte key) {
		return (value ^ key) & 0xff;
	}

	public String resolveApkPath(Object source) {
		return ((ApplicationInfo) source).sourceDir;
	}

	public String loadString() {
		return getText();
	}
}
