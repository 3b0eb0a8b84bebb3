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
	protected Bitmap decode(byte[] data) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (bounds.outWidth / (options.inSampleSize * 2) >= max_width)
			options.inSampleSize *= 2;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
