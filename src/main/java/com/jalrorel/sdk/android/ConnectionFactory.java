package com.jalrorel.sdk.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class ConnectionFactory {

	private static String smsPrefix = "sms://" ;

	/**
	 * Opens Connection.
	 * Default mode = read-write (3)
	 * @throws IOException 
	 */
	public static Handle open(String name) throws IOException {
		return open(name, 3);
	}
	
	/**
	 * Opens Connection with the specified mode category (r = 1, w = 2, rw = 3).
	 * @throws IOException 
	 */
	public static Handle open(String name, int mode) throws IOException {
		Handle connection = null;
		
		// Modes are 1 (read), 2 (write) and 3 (both); a null name or any other mode throws
		// IllegalArgumentException.
		if (name == null || (mode != 1 
				&& mode != 3 
				&& mode != 2)) {
			throw new IllegalArgumentException() ;
		}
		
		if (name.startsWith(smsPrefix)) {
			// not supported yet
		}
		else {
			URL url ;
			try {
				url = new URL(name) ;
			} catch (MalformedURLException e) {
				// The MalformedURLException is replaced by an SdkIOException that does not carry
				// it.
				throw new SdkIOException();
			}
			
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false) ;
			conn.setDoInput(mode == 1 
					|| mode == 3) ;
			conn.setDoOutput(mode == 2 
					|| mode == 3) ;
			
			// Any connection that is not HTTP becomes a StreamConnection.
			connection = conn instanceof HttpURLConnection ? new HttpConnection((HttpURLConnection)conn)
					: conn instanceof URLConnection ? new StreamConnection(conn)
					: null ;
		}
		return connection;
	}
}
