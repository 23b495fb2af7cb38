package com.nhaarman.listviewanimations.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Helper class that provides a cache for images, using an {@link android.util.LruCache}.
 */
public class BitmapCache extends LruCache<Integer, Bitmap> {

	private static final int MEMORY_FACTOR = 2048;
	private static final int KILO = 1024;

	public BitmapCache() {
		// Capacity in KB, matching sizeOf. maxMemory/2048 KB equals half the heap, so a 64 MB heap
		// gives 32768.
		super((int) (Runtime.getRuntime().maxMemory() / MEMORY_FACTOR));
	}

	@Override
	protected int sizeOf(Integer key, Bitmap value) {
		// Integer division counts any bitmap under 1 KB as 0.
		return value.getRowBytes() * value.getHeight() / KILO;
	}

}
