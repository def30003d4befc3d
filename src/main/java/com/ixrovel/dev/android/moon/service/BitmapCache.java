/*
 * Keeps decoded bitmaps in one process-wide LruCache keyed by string, where each entry costs its
 * byte count in kilobytes and least recently used entries are evicted once the total passes an
 * eighth of the maximum heap.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of decoded bitmaps, bounded to an eighth of the heap.
 */
public class BitmapCache
{
	private static BitmapCache instance;

	private final LruCache<String, Bitmap> cache;

	private BitmapCache()
	{
		// For example, a 256 MB heap gives 262144 / 8 = 32768 KB.
		int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKilobytes)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Must stay in kilobytes to match the limit; a bitmap under 1024 bytes counts as
				// 0.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapCache getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new BitmapCache();
		}
		return instance;
	}

	public Bitmap get(String key)
	{
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap)
	{
		// A null bitmap is ignored.
		if (bitmap != null)
		{
			cache.put(key, bitmap);
		}
	}
}
