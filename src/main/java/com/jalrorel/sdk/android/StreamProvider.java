package com.jalrorel.sdk.android;

import java.io.DataOutputStream;
import java.io.IOException;

public interface StreamProvider extends Handle {

	public DataOutputStream openOutputStream() throws IOException;

}
