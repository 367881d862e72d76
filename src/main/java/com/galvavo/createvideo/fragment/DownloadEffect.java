package com.galvavo.createvideo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvavo.lib.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one effect clip (or border) into folder/name under external storage, showing percent
 * progress in the dialog. Dismissing the dialog before the end cancels the download and deletes the
 * partial file; on success the download mark over the tile is hidden.
 */
public class DownloadEffect extends AsyncTask<Void, String, Void> {
	Activity activity;
	ImageView mark;
	ProgressDialog dialog;
	String urlString, name, folder, linkFull;
	/**
	 * finishdownload becomes true after success or failure, but never after a cancel.
	 */
	volatile boolean finishdownload, cancelDownload;
	/**
	 * Set to false only when an exception occurs; it drives the error toast.
	 */
	boolean noError = true;

	public DownloadEffect(Activity activity, ImageView mark, ProgressDialog dialog,
			String url, String name, String folder) {
		this.activity = activity;
		this.mark = mark;
		this.dialog = dialog;
		this.urlString = url;
		this.name = name;
		this.folder = folder;
		linkFull = Environment.getExternalStorageDirectory().getPath() + folder + "/"
				+ name;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Util.createDirIfNotExists(folder);
		noError = true;
		// Dismissal also happens after a normal finish; only an early one cancels.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (!finishdownload) {
					cancelDownload = true;
					Toast.makeText(activity, "Download is canceled", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		dialog.show();
	}

	@Override
	protected Void doInBackground(Void... unused) {
		try {
			URL url = new URL(urlString.replace(" ", "%20"));
			URLConnection conection = url.openConnection();
			conection.connect();
			int lenghtOfFile = conection.getContentLength();
			// input stream to read file - with 8k buffer
			InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);
			OutputStream output = new FileOutputStream(linkFull);
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			try {
				while ((count = input.read(data)) != -1) {
					// Checked before writing, so the chunk read after a cancel is not written.
					if (cancelDownload) {
						break;
					}
					total += count;
					if (lenghtOfFile > 0) {
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					}
					output.write(data, 0, count);
				}
				output.flush();
			} finally {
				output.close();
				input.close();
			}
			if (cancelDownload) {
				new File(linkFull).delete();
			} else {
				finishdownload = true;
			}
		} catch (Exception e) {
			Log.e("Error: ", "" + e.getMessage());
			noError = false;
			new File(linkFull).delete();
			if (!cancelDownload) {
				finishdownload = true;
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		dialog.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(Void unused) {
		if (!noError && !cancelDownload) {
			Toast.makeText(activity, "Can't download", Toast.LENGTH_SHORT).show();
		} else if (noError && !cancelDownload) {
			// The effect is on disk now, so the next tap applies it.
			mark.setVisibility(View.INVISIBLE);
		}
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			// The window may already be gone.
		} finally {
			dialog = null;
		}
	}
}
