package com.galvavo.createvideo.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the music file browser: one name per File, folders with a trailing "/" in a different
 * colour than files. The list is kept by reference, so the caller's changes appear after
 * notifyDataSetChanged().
 */
public class CustomGridScan extends BaseAdapter {
	private Context mContext;
	private final ArrayList<File> files;
	boolean change;

	public CustomGridScan(Context context, ArrayList<File> files, boolean change) {
		this.mContext = context;
		this.files = files;
		this.change = change;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		if (row == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			holder = new ViewHolder();
			holder.text = new TextView(mContext);
			holder.text.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			holder.text.setMinHeight((int) (48 * density));
			holder.text.setGravity(Gravity.CENTER_VERTICAL);
			holder.text.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			row = holder.text;
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Text and colour are set on every call, because a recycled row keeps the last entry's.
		File file = files.get(position);
		if (file.isDirectory()) {
			holder.text.setText(file.getName() + "/");
			holder.text.setTextColor(Color.parseColor("#1b6fa8"));
		} else {
			holder.text.setText(file.getName());
			holder.text.setTextColor(Color.parseColor("#333333"));
		}
		return row;
	}

	/**
	 * Keeps the row's text view in its tag so recycled rows skip rebuilding.
	 */
	protected class ViewHolder {
		public TextView text;
	}
}
