package com.galvavo.scanfolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.galvavo.ladyload.ImageLoader;

import java.util.List;

/**
 * Grid of the pictures in one folder: square cells of width / 4 for the 4-column GridView, each
 * showing its picture cropped to fill. The items are those of ListAdapter, drawn as cells.
 */
public class GridAdapter extends ListAdapter {

	public GridAdapter(Context context, ImageLoader imageLoader,
			List<GridViewItem> items, int width) {
		super(context, imageLoader, items, width);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = (ImageView) convertView;
		int size = width / 4;

		// The cell is its own holder: the image view is all it has.
		if (cell == null) {
			cell = new ImageView(mContext);
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			cell.setScaleType(ScaleType.CENTER_CROP);
		}

		imageLoader.DisplayImage(items.get(position).getPath(), cell, size);
		return cell;
	}
}
