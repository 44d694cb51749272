package com.jalrorel.sdk.android;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** HCLib files: resources from the assets, and the app's own files. */
final class FileStore {

	static InputStream open(String path) {
		return path == null ? null : UiTask.openResource(path);
	}

	/** Size of a resource, 0 when it is missing. */
	static int read(String path, byte[] key) {
		InputStream is = open(path);
		int size = 0;
		try {
			if (is != null) {
				while (is.read() >= 0) {
					size++;
				}
			}
		} catch (IOException e) {
		}
		SdkUtils.closeInput(is);
		return size;
	}

	static void init() {
		AppCtrl.context.getFilesDir().mkdirs();
	}

	static boolean delete(String name) {
		return new File(AppCtrl.context.getFilesDir(), name).delete();
	}
}
