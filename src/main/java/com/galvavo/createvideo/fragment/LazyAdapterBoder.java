package com.galvavo.createvideo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.galvavo.createvideo.R;
import com.galvavo.ladyload.ImageLoader;
import com.galvavo.lib.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Grid of online border themes. Each cell shows the theme icon and, while the border file is not
 * yet in CreateVideoKUFU/border_theme on external storage, a download mark; tapping such a cell
 * downloads the border with a progress dialog, after which the mark disappears.
 */
public class LazyAdapterBoder extends BaseAdapter {
	static final String FOLDER = "/CreateVideoKUFU/border_theme/";

	private Activity activity;
	private String[] iconUrls;
	private String[] names;
	private int cellWidth, cellHeight;
	private ImageLoader imageLoader;

	public LazyAdapterBoder(Activity activity, String[] iconUrls, String[] names,
			int cellWidth, int cellHeight) {
		this.activity = activity;
		this.iconUrls = iconUrls;
		this.names = names;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Local path of the border file for a cell.
	 */
	String getPathBorder(int position) {
		return Environment.getExternalStorageDirectory().getPath() + FOLDER
				+ names[position];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		ViewHolder holder;

		if (cell == null) {
			FrameLayout frame = new FrameLayout(activity);
			frame.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));

			holder = new ViewHolder();
			holder.icon = new ImageView(activity);
			holder.icon.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			holder.icon.setScaleType(ScaleType.FIT_CENTER);
			frame.addView(holder.icon);

			holder.mark = new ImageView(activity);
			FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(
					cellWidth / 5, cellWidth / 5);
			pa.gravity = Gravity.RIGHT | Gravity.TOP;
			pa.topMargin = cellWidth / 30;
			pa.rightMargin = cellWidth / 30;
			holder.mark.setLayoutParams(pa);
			holder.mark.setBackgroundResource(R.drawable.icon_download_online);
			frame.addView(holder.mark);

			cell = frame;
			cell.setTag(holder);
		} else {
			holder = (ViewHolder) cell.getTag();
		}

		imageLoader.DisplayImage(iconUrls[position], holder.icon, cellWidth);

		// Set on every call, because a recycled cell carries the previous theme's state.
		holder.mark.setVisibility(Util.checkExitFile(getPathBorder(position)) ? View.INVISIBLE
				: View.VISIBLE);

		cell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The file is checked at tap time; a downloaded border does nothing.
				if (Util.checkExitFile(getPathBorder(position))) {
					return;
				}
				ProgressDialog pDialog = new ProgressDialog(activity);
				pDialog.setMessage("Downloading file. Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setMax(100);
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pDialog.setCancelable(true);
				String url = activity.getString(R.string.name_vps)
						+ "public_html/android_ads/Border_THEME/" + names[position];
				url = url.replace(" ", "%20");
				new DownloadBorder(pDialog, url, getPathBorder(position)).execute();
			}
		});
		return cell;
	}

	/**
	 * Downloads one border file with percent progress in the dialog. Dismissing the dialog before
	 * the end cancels the download and deletes the partial file.
	 */
	class DownloadBorder extends AsyncTask<Void, String, Void> {
		ProgressDialog dialog;
		String urlString, linkFull;
		volatile boolean finishdownload, cancelDownload;
		boolean flag = true;

		DownloadBorder(ProgressDialog dialog, String urlString, String linkFull) {
			this.dialog = dialog;
			this.urlString = urlString;
			this.linkFull = linkFull;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Util.createDirIfNotExists(FOLDER);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					if (!finishdownload) {
						cancelDownload = true;
						Toast.makeText(activity, "Download is canceled",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			try {
				URL url = new URL(urlString);
				URLConnection conection = url.openConnection();
				conection.connect();
				int lenghtOfFile = conection.getContentLength();
				InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);
				OutputStream output = new FileOutputStream(linkFull);
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				try {
					while ((count = input.read(data)) != -1) {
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
				flag = false;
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
			if (!flag && !cancelDownload) {
				Toast.makeText(activity, "Can't download", Toast.LENGTH_SHORT).show();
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
			notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the cell's views in its tag so recycled cells skip rebuilding.
	 */
	protected class ViewHolder {
		public ImageView icon;
		public ImageView mark;
	}
}
