package com.zenrenia.camera.threed.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

	/**
	 * Writes the bitmap as the JPEG file name in dir, making dir when it is missing.
	 */
	public static void writeFile(Bitmap bitmap, String dir, String name) throws IOException {
		File folder = new File(dir);
		// The result of mkdirs is ignored; if dir cannot be made, the FileOutputStream below
		// throws.
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, name));
		try {
			// Quality 100 is the highest JPEG quality; name is used as given, so it should carry
			// its own extension.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			// The stream is closed even when compress throws.
			out.close();
		}
	}
}
