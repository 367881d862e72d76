package com.galvavo.createvideo;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvavo.lib.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's helpers: those of com.galvavo.lib.Util, plus full-path folders, top and right bars,
 * video lengths and picked files.
 */
public class Util2 extends Util {

	public static boolean createDirIfNotExistsFullPaht(String path) {
		File folder = new File(path);
		return folder.exists() || folder.mkdirs();
	}

	public static FrameLayout createFrameTop(Context context, int x, int y, int w, int h) {
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(params(Gravity.TOP | Gravity.LEFT, x, y, 0, 0, w, h));
		return layout;
	}

	public static FrameLayout createFrameRight(Context context, int x, int y, int w, int h) {
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(params(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, y, x, 0, w, h));
		return layout;
	}

	/**
	 * A title centred at the top, y below the parent's top edge.
	 */
	public static TextView createImageViewTOPOCENTER(Context context, int x, int y, int w, int h) {
		TextView text = new TextView(context);
		text.setLayoutParams(params(Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y, 0, 0, w, h));
		return text;
	}

	/**
	 * The video's length in ms, or 0 when it cannot be read.
	 */
	public static long getDurationVideo(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A file path for a file: or content: Uri from ACTION_GET_CONTENT. A content: Uri without a
	 * file behind it is copied into the cache folder first.
	 */
	public static String getPathFromUri(Context context, Uri uri) throws IOException {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		File copy = new File(context.getCacheDir(), uri.getLastPathSegment());
		copyAndClose(context.getContentResolver().openInputStream(uri), new FileOutputStream(copy));
		return copy.getPath();
	}
}
