/*
 * Decodes cached pictures at a reduced size by reading only the picture's bounds first, then
 * doubling the sample size while half the current width still reaches the screen width.
 */
package com.velvatix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An ImageLoader that scales large pictures down by powers of two to about the screen's width.
 */
public class ResizeImageLoader extends ImageLoader {

	private final int max_width;

	public ResizeImageLoader(Context context) {
		super(context);
		max_width = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected Bitmap decode(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// For example, 4000 px wide on a 1080 px screen: 4000/2 ≥ 1080 gives 2, 4000/4 = 1000
		// stops, so it decodes 2000 px wide.
		while (bounds.outWidth / (options.inSampleSize * 2) >= max_width)
			options.inSampleSize *= 2;
		return BitmapFactory.decodeFile(path, options);
	}
}
