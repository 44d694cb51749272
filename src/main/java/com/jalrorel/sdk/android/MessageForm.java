package com.jalrorel.sdk.android;

// A message form of the store (title, body, level); SaveClickListener sends it and keeps what was sent.
final class MessageForm {

	final SdkCore sender;

	int formId = 0;

	String formTag = null;

	String metaName = null;

	String metaValue = null;

	String attachment = null;

	String lastTitle = null;

	String lastBody = null;

	int lastLevel = 0;

	MessageForm(SdkCore sender) {
		this.sender = sender;
	}
}
