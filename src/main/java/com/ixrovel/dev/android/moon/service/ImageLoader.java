/*
 * Loads drawable resources as Bitmaps scaled down toward a requested size and caches them in a
 * shared BitmapCache keyed by resource id and size. getBitmap checks the cache first and decodes
 * only on a miss. decodeBitmap reads the dimensions before choosing a power-of-two sample size.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageLoader 
{
	private final Context context;
	private final Resources resources;
	private final BitmapCache cache;
	
	public ImageLoader(Context context) 
	{
		super();
		
		this.context = context;
		this.resources = context.getResources();
		this.cache = BitmapCache.getInstance(context);
	}	
		
	public Bitmap getBitmap(int resourceId, int width, int height)
	{
		// The key is the id, width and height joined by underscores, such as "42_100_50", so one
		// resource requested at two sizes is cached twice.
		String key = cacheKey(resourceId, width, height);
		Bitmap bitmap = cache.get(key);
		
		if(bitmap == null)
		{
			bitmap = decodeBitmap(resourceId, width, height);
			cache.put(key, bitmap);
		}			
		return bitmap;		
	}
	
    private String cacheKey(int resourceId, int width, int height)
    {
    	return resourceId + "_" + width + "_" + height;
    }    	
	
	public Bitmap decodeBitmap(int resourceId, int width, int height)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills outWidth and outHeight without allocating pixels. The flag must be
		// cleared before the second decode, or no Bitmap comes back.
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeResource(resources, resourceId, options);
		
		options.inSampleSize = calculateSampleSize(options, width, height);
		options.inJustDecodeBounds = false;	
		
		return BitmapFactory.decodeResource(resources, resourceId, options);
	}	
	
	public int calculateSampleSize(BitmapFactory.Options options, int width, int height)
    {  
        final int photoHeight = options.outHeight;  
        final int photoWidth = options.outWidth;  
        
        int inSampleSize = 1;  
        
        // Doubles the factor only while both halved dimensions still exceed the target. For
        // example, a 2000x1000 image aimed at 300x300 gets a factor of 2 and decodes to 1000x500.
        if (photoHeight > height || photoWidth > width) 
        {    
            final int halfHeight = photoHeight / 2;  
            final int halfWidth = photoWidth / 2; 
            
            while ((halfHeight / inSampleSize) > height && (halfWidth / inSampleSize) > width) 
            {    
                inSampleSize *= 2;  
            }    
        }   
        return inSampleSize;
    }
}
