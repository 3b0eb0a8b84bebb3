/*
 * Shows a picture from a URL in an ImageView: a hit in the in-memory map is set at once, otherwise
 * a shared pool of three threads downloads it into a cache file named by the URL's hash, decodes
 * it and hands it to the UI thread. The view is updated only if its tag still equals the URL, so a
 * view reused for another URL keeps its newer picture. Subclasses change only the decoding step by
 * overriding decode.
 */
package com.velvatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.velvatix.app.ATXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the UI thread, keeps them in memory and in the cache folder, and shows each
 * in its ImageView if the view's tag still names that url.
 */
public class ImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Map<String, Bitmap> memory = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final File cache_dir;

	public ImageLoader(Context context) {
		cache_dir = new File(context.getCacheDir(), "images");
		cache_dir.mkdirs();
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		Bitmap bitmap = memory.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				// Failures are not stored in memory, so the next DisplayImage for this URL tries
				// again.
				if (loaded == null)
					return;
				memory.put(url, loaded);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		File file = new File(cache_dir, String.valueOf(url.hashCode()));
		try {
			if (!file.exists()) {
				InputStream in = new URL(url).openStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) > 0)
					out.write(buffer, 0, read);
				out.close();
				in.close();
			}
			return decode(file.getPath());
		} catch (IOException e) {
			// Deleting the partial file makes a later call download it again instead of decoding a
			// truncated file.
			file.delete();
			ATXLog.addError(e.toString());
			return null;
		}
	}

	protected Bitmap decode(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
