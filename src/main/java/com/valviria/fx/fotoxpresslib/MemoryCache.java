/*
 * Keeps bitmaps in memory under string keys and evicts the least recently accessed ones once their
 * total byte size exceeds a limit. put and the removal methods keep the running size in step with
 * the map contents, and checkSize trims the map after each insertion.
 */
package com.valviria.fx.fotoxpresslib;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

	private static final String TAG = "MemoryCache";
	/**
	 * Access order means a get moves an entry to the end, so iteration starts with the least
	 * recently used entry.
	 */
	private Map<String, DgImageInformation> cache = Collections.synchronizedMap(new LinkedHashMap<String, DgImageInformation>(10, 1.5f, true));// Last argument true for LRU ordering
	private long size = 0;// current allocated size
	private long limit = 1000000;// max memory in bytes
	
	/**
	 * With a 256 MB heap, for example, the limit becomes 64 MB and replaces the initial value.
	 */
	public MemoryCache() {
		// use 25% of the maximum heap size
		setLimit(Runtime.getRuntime().maxMemory() / 4);
	}
	
	public void clearSingleFile(String theUrl) {
		DgImageInformation removed = cache.remove(theUrl);
		if (removed != null) {
			size -= getSizeInBytes(removed.bitmap);
		}
	}

	public void setLimit(long new_limit) {
		limit = new_limit;
	}

	public Bitmap get(String id)
	{
		Bitmap bitmap = null;
		
		try {
			// containsKey does not count as an access but get does, so only a hit refreshes the
			// entry's position.
			if (!cache.containsKey(id)) {
				bitmap = null;
			} else {
				bitmap = cache.get(id).bitmap;
			}
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	public void put(String id, DgImageInformation dgImageInfo) {
		try {
			if (cache.containsKey(id)) {
				// Replacing an entry subtracts the old bitmap's size first, so its bytes are not
				// counted twice.
				size -= getSizeInBytes(cache.get(id).bitmap);
			}
			cache.put(id, dgImageInfo);
			size += getSizeInBytes(dgImageInfo.bitmap);
			checkSize();
		}
		catch (Throwable th) {
			th.printStackTrace();
		}
	}

	private void checkSize() {
		// Evicts from the oldest entry until size is within the limit; if the new bitmap alone
		// exceeds the limit, it is evicted too, because it is iterated last.
		if (size > limit) {
			// least recently accessed item will be the first one iterated
			Iterator<Map.Entry<String, DgImageInformation>> iter = cache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, DgImageInformation> entry = iter.next();
				size -= getSizeInBytes(entry.getValue().bitmap); 
				iter.remove();
				if (size <= limit)
					break;
			}
		}
	}

	public void clear() {
		try {
			cache.clear();
			size = 0;
		}
		catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}
	
	public void clearDamagedBitmapFromCache() {
		
		Iterator<Map.Entry<String, DgImageInformation>> iter = cache.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, DgImageInformation> entry = iter.next();
			// Removes every entry whose bitmapStatus is 1 and deducts its bytes from size.
			if (entry.getValue().bitmapStatus == 1) {
				size -= getSizeInBytes(entry.getValue().bitmap);
				iter.remove();
			}
		}
	}
	
	long getSizeInBytes(Bitmap bitmap) {
		
		// Row stride times height: a 1000-pixel-wide ARGB_8888 bitmap has 4000 row bytes, so 800
		// rows count as 3,200,000 bytes, and a null bitmap counts 0.
		return (bitmap == null)?0:bitmap.getRowBytes() * bitmap.getHeight();
	}
}
