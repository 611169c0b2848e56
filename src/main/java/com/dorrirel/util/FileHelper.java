/*
 * Writes a string as UTF-8 into a private file of the given name in the app's own storage.
 */
package com.dorrirel.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes text files into the app's private storage.
 */
public class FileHelper {
	/**
	 * The context is not kept; save takes its own.
	 */
	public FileHelper(Context context) {
	}

	public void save(String fileName, String content, Context context) throws IOException {
		// MODE_PRIVATE replaces any existing content of the file instead of appending.
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			// The stream is closed even when the write throws.
			out.close();
		}
	}
}
