package com.galvavo.createvideo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.galvavo.createvideo.R;
import com.galvavo.ladyload.ImageLoader;
import com.galvavo.lib.Util;

/**
 * Grid of online border themes. Each cell shows the theme icon and, while the border file is not
 * yet in CreateVideoKUFU/border_theme on external storage, a download mark; tapping such a cell
 * downloads the border with a progress dialog, after which the mark disappears.
 */
public class LazyAdapterBoder extends BaseAdapter {
	static final String FOLDER = "/CreateVideoKUFU/border_theme";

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
		return Environment.getExternalStorageDirectory().getPath() + FOLDER + "/"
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

		final ImageView mark = holder.mark;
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
				// The mark over the cell is hidden once the border is on disk.
				new DownloadEffect(activity, mark, pDialog, activity.getString(R.string.name_vps)
						+ "public_html/android_ads/Border_THEME/" + names[position], names[position], FOLDER)
						.execute();
			}
		});
		return cell;
	}

	protected class ViewHolder {
		public ImageView icon;
		public ImageView mark;
	}
}
