package com.galvavo.ladyload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galvavo.lib.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews off the UI thread, sampled down to about the required size. A
 * source is an http(s) URL, a file path or an asset path. Bitmaps are kept in a memory cache, and
 * downloads in a file cache under the app's cache folder.
 */
public class ImageLoader {

	private final Context context;
	private final File cacheDir;
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * The source each view waits for; a recycled view that asked for another source in the
	 * meantime is left alone.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
		cacheDir = new File(context.getCacheDir(), "imagecache");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String source, final ImageView imageView, final int requiredSize) {
		final String key = source + "#" + requiredSize;
		imageViews.put(imageView, key);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageDrawable(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(source, requiredSize);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String source, int requiredSize) {
		try {
			if (source.startsWith("http://") || source.startsWith("https://")) {
				File cached = new File(cacheDir, String.valueOf(source.hashCode()));
				if (!cached.exists()) {
					HttpURLConnection connection = (HttpURLConnection) new URL(source.replace(" ", "%20"))
							.openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					Util.copyAndClose(connection.getInputStream(), new FileOutputStream(cached));
				}
				return decode(cached.getPath(), null, requiredSize);
			}
			if (source.startsWith("/")) {
				return decode(source, null, requiredSize);
			}
			return decode(null, source, requiredSize);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Decodes twice: the first pass reads only the size, the second samples by the largest power
	 * of two that keeps both sides at least requiredSize.
	 */
	private Bitmap decode(String path, String asset, int requiredSize) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		try (InputStream in = open(path, asset)) {
			BitmapFactory.decodeStream(in, null, bounds);
		}
		int scale = 1;
		while (bounds.outWidth / (scale * 2) >= requiredSize && bounds.outHeight / (scale * 2) >= requiredSize) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		try (InputStream in = open(path, asset)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}

	private InputStream open(String path, String asset) throws IOException {
		return path != null ? new FileInputStream(path) : context.getAssets().open(asset);
	}

	public void clearCache() {
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
