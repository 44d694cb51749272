/*
 * Opens a named asset through AppCtrl.context and, when force is set, decodes it before returning
 * it. The decoding uses a per-file key from the shared static cipher, which setCipher must install
 * first. The whole stream is read into memory and each byte is decoded. The result is returned
 * through Cipher2.wrap. If a forced open gets no key, the method returns null instead of a stream.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AssetLoader {

	private static byte key[] = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

	static InputStream openAsset(String filename, boolean force) throws IOException {

		InputStream mStream = AppCtrl.context.getAssets().open(filename);

		if (force) {
			try {
				key = cipher.keyFor(filename);
			} catch (Exception ex) {
			}
			if (key != null) {
				int b;
				int i = 0;
				ByteArrayOutputStream out = new ByteArrayOutputStream(mStream.available());

				// The key index cycles, so with an 8-byte key the ninth byte uses key[0] again.
				while ((b = mStream.read()) != -1) {
					out.write(cipher.decode((byte) b, key[i]));
					if (i + 1 < key.length) {
						i++;
					} else {
						i = 0;
					}

				}
				mStream.close();

				// This shifts key[4..6] down into key[3..5] after decoding, which changes the
				// shared array that getKey returns.
				for (i = 3; i < 6; i++) {
					key[i] = key[i + 1];
				}
				return Cipher2.wrap(new ByteArrayInputStream(out.toByteArray()));
			}

			mStream = null;
		}

		return mStream;
	}

	private static Cipher2 cipher = null;

	public static Object getKey() {
		return key;
	}

	public static Object setCipher(Object _cipher) {
		cipher = (Cipher2) _cipher;
		return cipher;
	}

	public static Object getCipher() {
		return cipher;
	}

}
