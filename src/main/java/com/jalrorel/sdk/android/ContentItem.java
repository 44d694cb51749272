/*
 * Holds descriptive fields for one listed item, accessible within the package; rating starts at -1
 * and enabled and visible start true.
 */
package com.jalrorel.sdk.android;

import java.net.URL;

public class ContentItem {
	String name    = null;
	String version = null;
	String vendor  = null;
	String category = null;
	String summary = null;
	String copyright = null;
	URL iconUrl = null;
	URL pageUrl = null;
    boolean enabled = true;
	boolean visible = true;
	double rating = -1;
	
	public final String getName() {
		return name;
	}
}
