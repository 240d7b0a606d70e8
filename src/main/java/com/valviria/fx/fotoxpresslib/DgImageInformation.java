package com.valviria.fx.fotoxpresslib;

import android.graphics.Bitmap;

/**
 * A bitmap kept by MemoryCache with its load status: 0 for a decoded file, 1 for a file that
 * could not be decoded and is shown as the placeholder.
 */
public class DgImageInformation {
	public Bitmap bitmap;
	public int bitmapStatus;

	public DgImageInformation(Bitmap theBitmap, int theBitmapStatus) {
		bitmap = theBitmap;
		bitmapStatus = theBitmapStatus;
	}
}
