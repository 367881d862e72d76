/*
 * Adapts a shared list of GridViewItem entries to rows built entirely in code, each a white
 * horizontal LinearLayout with a square thumbnail and the item's name. getView builds a row and
 * its ViewHolder only when no recycled view is passed in, then binds the item at the position on
 * every call, so recycled rows show their new item. Every size is derived from the width given to
 * the constructor, and the list is held by reference, so entries added elsewhere appear after
 * notifyDataSetChanged. GridAdapter reuses these fields with its own getView.
 */
package com.galvavo.scanfolder;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavo.ladyload.ImageLoader;

import java.util.List;

/**
 * List of picture folders: each row shows the folder's first picture as a square thumbnail of
 * width / 6 and the folder name beside it.
 */
public class ListAdapter extends BaseAdapter {
	Context mContext;
	ImageLoader imageLoader;
	List<GridViewItem> items;
	/**
	 * Base for every size below; package-visible, like the other fields, so GridAdapter can read
	 * it.
	 */
	int width;

	public ListAdapter(Context context, ImageLoader imageLoader,
			List<GridViewItem> items, int width) {
		this.mContext = context;
		this.imageLoader = imageLoader;
		this.items = items;
		this.width = width;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// Thumbnail side; for a width of 720 this is 120 px.
		int size = width / 6;

		if (row == null) {
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			// Padding follows the width with integer division: for 720, 18 px on the sides and 9
			// px at top and bottom.
			layout.setPadding(width / 40, width / 80, width / 40, width / 80);
			layout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			holder = new ViewHolder();
			holder.image = new ImageView(mContext);
			holder.image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			holder.image.setScaleType(ScaleType.CENTER_CROP);
			layout.addView(holder.image);

			holder.text = new TextView(mContext);
			LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pa.leftMargin = width / 30;
			holder.text.setLayoutParams(pa);
			holder.text.setTextColor(Color.parseColor("#282828"));
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			layout.addView(holder.text);

			row = layout;
			// The holder travels in the tag so the else branch reaches the child views without
			// searching the layout.
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Binding runs for new and recycled rows alike; the loader gets the item's thumbnail path
		// rather than its own path, plus the target size.
		GridViewItem item = items.get(position);
		holder.text.setText(item.getName());
		imageLoader.DisplayImage(item.getThumbnailPath(), holder.image, size);
		return row;
	}

	/**
	 * Keeps the row's views in its tag so recycled rows skip rebuilding.
	 */
	protected class ViewHolder {
		public ImageView image;
		public TextView text;
	}
}
