package com.galvavo.scanfolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.galvavo.ladyload.ImageLoader;

import java.util.List;

/**
 * Grid of the pictures in one folder: square cells of width / 4 for the 4-column GridView, each
 * showing its picture cropped to fill.
 */
public class GridAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader imageLoader;
	private List<GridViewItem> items;
	private int width;

	public GridAdapter(Context context, ImageLoader imageLoader,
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		ViewHolder holder;
		int size = width / 4;

		if (cell == null) {
			holder = new ViewHolder();
			holder.image = new ImageView(mContext);
			holder.image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			holder.image.setScaleType(ScaleType.CENTER_CROP);
			cell = holder.image;
			cell.setTag(holder);
		} else {
			holder = (ViewHolder) cell.getTag();
		}

		imageLoader.DisplayImage(items.get(position).getPath(), holder.image, size);
		return cell;
	}

	/**
	 * Keeps the cell's image view in its tag so recycled cells skip rebuilding.
	 */
	protected class ViewHolder {
		public ImageView image;
	}
}
