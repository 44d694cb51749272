/*
 * CRC32 subclass whose non-null tag prefixes the strings computeHash builds.
 */
package com.jalrorel.sdk.android;

import java.util.zip.CRC32;

public final class Crc32Checksum extends CRC32 {

	private String tag = null;

	public Crc32Checksum(String tag) {
		if(tag == null)
			throw new NullPointerException();
		this.tag = tag;
	}

	public static Object computeHash(Object o) {
		Crc32Checksum checksum = new Crc32Checksum("");
		Object ret = null;
		try {
			// Expects an Object[]: a numeric element 0 is returned; otherwise the CRC gets the
			// bytes in element 2 and element 1 is parsed.
			ret = checksum.tag + Integer.parseInt(((Object[])o)[0]+"");
		} catch (Exception e) {
			try {
				checksum.update(((byte[])(((Object[])o)[2])));
				ret = checksum.tag + Integer.parseInt(((Object[])o)[1]+"");
			} catch(Exception e2) {
				// Input that is not an array gives "0", the CRC of no data.
				ret = checksum.tag + ((int)checksum.getValue());
			}
		}
		return ret;
	}

}
