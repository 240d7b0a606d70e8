/*
 * Loads image files into ImageViews without blocking the UI thread. DisplayImage records which
 * path each view wants, then shows a cached bitmap at once or the stub while one of three worker
 * threads decodes the file. The result is cached and posted to the main thread, where it is
 * applied only if the view still wants that path. Decoding reads the image bounds first to choose
 * a sample size.
 */
package com.valviria.fx.fotoxpresslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows image files in ImageViews: each file is decoded off the UI thread, scaled near
 * theRequiredSize, and kept in a MemoryCache under its path. A file that cannot be decoded is
 * shown as theStubId and marked damaged (bitmapStatus 1).
 */
public class ImageLoader {
	private Context myContext;
	private int myRequiredSize;
	private int myStubId;
	private MemoryCache myMemoryCache = new MemoryCache();
	/**
	 * Weak keys keep this map from holding views alive; the last path given for a view replaces
	 * the earlier one.
	 */
	private Map<ImageView, String> myImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three decodes run at the same time; later requests wait in the pool's queue.
	 */
	private ExecutorService myExecutorService = Executors.newFixedThreadPool(3);
	private Handler myHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context theContext, int theLoadType, int theRequiredSize, int theStubId, String theCacheFolder) {
		myContext = theContext;
		myRequiredSize = theRequiredSize;
		myStubId = theStubId;
	}

	public void DisplayImage(final String thePath, final ImageView theImageView) {
		myImageViews.put(theImageView, thePath);
		Bitmap bitmap = myMemoryCache.get(thePath);
		if (bitmap != null) {
			theImageView.setImageBitmap(bitmap);
			return;
		}
		theImageView.setImageResource(myStubId);
		myExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				final DgImageInformation imageInfo = decodeFile(thePath);
				// The stub result for an undecodable file is cached as well, under the same path.
				myMemoryCache.put(thePath, imageInfo);
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						// A view reused for another path in the meantime keeps that path's image.
						if (thePath.equals(myImageViews.get(theImageView))) {
							theImageView.setImageBitmap(imageInfo.bitmap);
						}
					}
				});
			}
		});
	}

	public void clearSingleFile(String thePath) {
		myMemoryCache.clearSingleFile(thePath);
	}

	private DgImageInformation decodeFile(String thePath) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(thePath, options);
			// When the decoder cannot read the file, outWidth and outHeight are not positive, so
			// the second decode is skipped and the stub is used.
			if (options.outWidth > 0 && options.outHeight > 0) {
				options.inSampleSize = CommonUtils.calculateInSampleSize(options, myRequiredSize, myRequiredSize);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(thePath, options);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		if (bitmap == null) {
			return new DgImageInformation(BitmapFactory.decodeResource(myContext.getResources(), myStubId), 1);
		}
		return new DgImageInformation(bitmap, 0);
	}
}
