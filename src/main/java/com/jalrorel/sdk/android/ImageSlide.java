package com.jalrorel.sdk.android;

import android.widget.ImageView;

// MIDP ImageItem: an image with an alternative text, shown in an ImageView.
public final class ImageSlide extends BaseControl {

	private final ImageView image = new ImageView(AppCtrl.context);

	public ImageSlide(String label, Glyph img, int layout, String altText) {
		setName(label);
		if (img != null) {
			image.setImageBitmap(img.bitmap);
		}
		image.setContentDescription(altText);
		setContentView(image);
		setAlignment(layout);
	}

	// APK self-check: whether the text is the entry at index of the list
	static boolean matches(int index, String text, String[] list) {
		return text.equals(list[index]);
	}
}
