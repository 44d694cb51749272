/*
 * Data output stream whose writeString turns null into an empty string and writes the
 * SdkUtils.toHex result of its bytes and SecureStore.xorKey with writeUTF.
 */
package com.jalrorel.sdk.android;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DataWriter extends DataOutputStream {
	
	public DataWriter(final OutputStream out) {
		super(out);
	}
	
	public final void writeString(String s) throws IOException {
		if(s == null) { 
			s = ""; 
		}
		writeUTF(SdkUtils.toHex(SdkUtils.utfToBytes(s, false), SecureStore.xorKey.get()));
	} 
}
