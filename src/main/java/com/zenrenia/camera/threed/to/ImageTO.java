package com.zenrenia.camera.threed.to;

import android.graphics.Bitmap;

/**
 * One picture taken: its JPEG bytes and the decoded bitmap.
 */
public class ImageTO {

	public byte[] source;
	/**
	 * Nothing here fills either field, so both are null until set.
	 */
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
