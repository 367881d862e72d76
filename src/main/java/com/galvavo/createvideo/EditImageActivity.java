/*
 * Shows the picture named in the intent in a screen-wide square on a dark full-screen frame. On
 * Done it writes the picture as a JPEG named after the slot number and returns the new path. The
 * bitmap field links onCreate, which decodes it, to savePhoto, which compresses it. Done is only
 * added after a successful decode, and a failed decode closes the activity with a toast.
 */
package com.galvavo.createvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvavo.lib.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture given in "link" (a file path or a Uri string). Done writes it as
 * CreateVideoKUFU/input/n.jpg, n being "index_name", and returns that path as "linksave", the
 * link as "linkGallery" and n as "index_name".
 */
public class EditImageActivity extends Activity {

	final String KEY_INDEX_NAME = "index_name";
	String link;
	int indexName;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		link = getIntent().getStringExtra("link");
		indexName = getIntent().getIntExtra(KEY_INDEX_NAME, 1);

		FrameLayout layoutRoot = new FrameLayout(this);
		layoutRoot.setBackgroundColor(Color.parseColor("#282828"));
		setContentView(layoutRoot);

		bitmap = loadBitmap(link, width);
		if (bitmap == null) {
			Toast.makeText(this, "Can't load image", Toast.LENGTH_SHORT).show();
			finish();
			// Stops here so no views are built on an activity that is already finishing.
			return;
		}
		ImageView image = Util.createImageView(this, 0, 0, width, width);
		image.setImageBitmap(bitmap);
		layoutRoot.addView(image);

		// Done sits width/40 in from the top and right edges and measures width/6 by width/12; on
		// a 1080 px wide screen that is 27 px in and 180 by 90 px.
		ImageView done = Util.createImageViewRightTop(this, width / 40, width / 40, width / 6, width / 12);
		done.setBackgroundResource(R.drawable.icon_done);
		layoutRoot.addView(done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePhoto();
			}
		});
	}

	/**
	 * Decodes the picture, sampled down by powers of two while it stays at least maxSize wide.
	 */
	Bitmap loadBitmap(String link, int maxSize) {
		if (link == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The stream is opened twice because the bounds pass consumes it.
			try (InputStream in = open(link)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// For a 4000 px wide picture and maxSize 1080, 2000 >= 1080 gives 2, then 1000 < 1080
			// stops, so the picture decodes at 2000 px wide.
			while (options.outWidth / (options.inSampleSize * 2) >= maxSize) {
				options.inSampleSize *= 2;
			}
			try (InputStream in = open(link)) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (IOException e) {
			return null;
		}
	}

	InputStream open(String link) throws IOException {
		// A leading slash means a plain file path; anything else goes through the ContentResolver
		// as a Uri.
		if (link.startsWith("/")) {
			return new FileInputStream(link);
		}
		return getContentResolver().openInputStream(Uri.parse(link));
	}

	void savePhoto() {
		Util.createDirIfNotExists("CreateVideoKUFU/input");
		// The slot number is the file name, so saving the same slot again overwrites its earlier
		// copy.
		File file = new File(new File(Environment.getExternalStorageDirectory(), "CreateVideoKUFU/input"),
				indexName + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			// The activity stays open, so Done can be tapped again.
			Toast.makeText(this, "Can't save image", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent result = new Intent();
		result.putExtra("linksave", file.getPath());
		result.putExtra("linkGallery", link);
		result.putExtra(KEY_INDEX_NAME, indexName);
		setResult(RESULT_OK, result);
		finish();
	}
}
