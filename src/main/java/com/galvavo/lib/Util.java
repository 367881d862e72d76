/*
 * Stateless helpers, apart from one process-wide counter used to make names unique. The view
 * factories all funnel into paramsCenter or params, which fix the size and turn x and y into the
 * margins that fit each gravity. Bitmap helpers decode assets, scale, snapshot views and recycle.
 * File helpers make folders relative to external storage, delete trees, copy streams and save
 * PNGs.
 */
package com.galvavo.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers for views built in code, bitmaps and files. Every view factory takes (x, y, w, h)
 * and gives the view FrameLayout.LayoutParams(w, h); x and y are margins whose meaning follows the
 * gravity named by the factory.
 */
public class Util {

	/**
	 * Atomic, so callers on different threads still get distinct numbers.
	 */
	private static final AtomicInteger counterName = new AtomicInteger();

	/**
	 * Centre gravity: the view is offset by (x, y) from the parent's centre.
	 */
	private static FrameLayout.LayoutParams paramsCenter(int x, int y, int w, int h) {
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(w, h);
		pa.gravity = Gravity.CENTER;
		pa.leftMargin = x;
		pa.topMargin = y;
		return pa;
	}

	protected static FrameLayout.LayoutParams params(int gravity, int left, int top, int right,
			int bottom, int w, int h) {
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(w, h);
		pa.gravity = gravity;
		// Callers choose which margin carries x and y; for right-aligned gravity, x goes in the
		// right margin.
		pa.setMargins(left, top, right, bottom);
		return pa;
	}

	public static FrameLayout createLayer(Context context, int x, int y, int w, int h) {
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(paramsCenter(x, y, w, h));
		return layout;
	}

	public static FrameLayout createLayerTop(Context context, int x, int y, int w, int h) {
		FrameLayout layout = new FrameLayout(context);
		FrameLayout.LayoutParams pa = params(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y, 0, 0, w, h);
		// Set apart from params: with horizontal centring, x shifts the layer right of centre.
		pa.leftMargin = x;
		layout.setLayoutParams(pa);
		return layout;
	}

	public static FrameLayout createLayerBottom(Context context, int x, int y, int w, int h) {
		FrameLayout layout = new FrameLayout(context);
		// Here y is the bottom margin, lifting the layer y px above the parent's bottom edge.
		FrameLayout.LayoutParams pa = params(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, y, w, h);
		pa.leftMargin = x;
		layout.setLayoutParams(pa);
		return layout;
	}

	/**
	 * A horizontal row, used for the strip of picked thumbnails.
	 */
	public static LinearLayout createLayerLineroButton(Context context, int x, int y, int w, int h) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(params(Gravity.LEFT | Gravity.CENTER_VERTICAL, x, y, 0, 0, w, h));
		return layout;
	}

	public static ImageView createImageView(Context context, int x, int y, int w, int h) {
		ImageView image = new ImageView(context);
		image.setLayoutParams(paramsCenter(x, y, w, h));
		return image;
	}

	public static ImageView createImageViewNOCENTER(Context context, int x, int y, int w, int h) {
		ImageView image = new ImageView(context);
		image.setLayoutParams(params(Gravity.TOP | Gravity.LEFT, x, y, 0, 0, w, h));
		return image;
	}

	public static ImageView createImageViewLeft(Context context, int x, int y, int w, int h) {
		ImageView image = new ImageView(context);
		image.setLayoutParams(params(Gravity.LEFT | Gravity.CENTER_VERTICAL, x, y, 0, 0, w, h));
		return image;
	}

	public static ImageView createImageViewRightTop(Context context, int x, int y, int w, int h) {
		ImageView image = new ImageView(context);
		// x becomes the right margin, so it is measured in from the right edge.
		image.setLayoutParams(params(Gravity.RIGHT | Gravity.TOP, 0, y, x, 0, w, h));
		return image;
	}

	public static Button createImageViewButton(Context context, int x, int y, int w, int h) {
		Button button = new Button(context);
		button.setLayoutParams(paramsCenter(x, y, w, h));
		return button;
	}

	public static VideoView createVideoView(Context context, int x, int y, int w, int h) {
		VideoView video = new VideoView(context);
		video.setLayoutParams(paramsCenter(x, y, w, h));
		return video;
	}

	public static TextView createTextViewCenter(Context context, int x, int y, int w, int h) {
		TextView text = new TextView(context);
		text.setLayoutParams(paramsCenter(x, y, w, h));
		return text;
	}

	public static TextView createTextView(Context context, int x, int y, int w, int h) {
		TextView text = new TextView(context);
		text.setLayoutParams(params(Gravity.TOP | Gravity.LEFT, x, y, 0, 0, w, h));
		return text;
	}

	public static Bitmap getBitmapFromAsset(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The asset scaled to the given width, its aspect kept.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String path, int width) {
		Bitmap bitmap = getBitmapFromAsset(context, path);
		// A failed decode or a non-positive width returns the bitmap unscaled.
		if (bitmap == null || width <= 0) {
			return bitmap;
		}
		// An 800 by 600 asset at width 400 gives 600*400/800 = 300; Math.max keeps a very flat
		// picture from rounding down to 0 rows.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		// Note the height-before-width argument order.
		return getResizedBitmap(bitmap, height, width);
	}

	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		if (bm == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}

	/**
	 * The view as drawn now, on a transparent bitmap; null while the view has no size.
	 */
	public static Bitmap getBitmapFromViewTranparen(View view) {
		// Before layout, the size comes from the layout params; MATCH_PARENT and WRAP_CONTENT are
		// negative there, so such views give null.
		int w = view.getWidth() > 0 ? view.getWidth() : view.getLayoutParams().width;
		int h = view.getHeight() > 0 ? view.getHeight() : view.getLayoutParams().height;
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Cleared so the pixels the view does not paint stay transparent.
		bitmap.eraseColor(Color.TRANSPARENT);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void recyleBitmap(Bitmap bm) {
		// Skipping recycled bitmaps makes a second call harmless.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}

	public static boolean checkExitFile(String path) {
		// A null path counts as missing rather than throwing.
		return path != null && new File(path).exists();
	}

	/**
	 * Makes the folder at path under external storage; a leading "/" makes no difference.
	 */
	public static boolean createDirIfNotExists(String path) {
		File folder = new File(Environment.getExternalStorageDirectory(), path);
		// True when the folder was already there or has just been made.
		return folder.exists() || folder.mkdirs();
	}

	public static boolean deleteDir(File file) {
		// listFiles gives null for a plain file, which ends the recursion. Children go first, so
		// each folder is empty when it is deleted, and only the top-level result is returned.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return file.delete();
	}

	public static void copyAndClose(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// Both streams are closed in finally, so the caller must not reuse them, even after a
			// failed copy.
			in.close();
			out.close();
		}
	}

	/**
	 * A time stamp without spaces, made unique by a counter, so commands split on spaces keep it
	 * whole and no two outputs share a name.
	 */
	public static String createNameTime() {
		// The pattern is year, month and day, an underscore, then hours, minutes, seconds and
		// milliseconds; two calls in the same millisecond still differ by the counter suffix.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
		return time + "_" + counterName.incrementAndGet();
	}

	/**
	 * Writes the bitmap as PNG, keeping its alpha, to folder/name under external storage.
	 */
	public static String savePhotoBitmap(Bitmap bitmap, String folder, String name) {
		// The folder is made first, or opening the file would fail for a missing parent.
		createDirIfNotExists(folder);
		File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getPath();
		} catch (IOException e) {
			// Failure is signalled by an empty path, not null.
			return "";
		}
	}
}
