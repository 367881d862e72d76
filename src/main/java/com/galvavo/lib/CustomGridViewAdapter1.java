/*
 * Binds a list of Item to square grid cells, each a third of the given width. getView inflates the
 * layout only for a new cell and caches its image and text views in a holder, then fills them for
 * each position. The add tile gets a coloured background and a label. A picture gets its saved
 * file decoded and sampled down, on the calling thread, every time the cell is bound.
 */
package com.galvavo.lib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavo.createvideo.R;

import java.util.ArrayList;

/**
 * The picture grid of SelectImageActivity: three square cells a row. A picture (id 0) shows its
 * saved copy; the add tile (id 1) shows "+ Add".
 */
public class CustomGridViewAdapter1 extends BaseAdapter {
	private final Context context;
	private final int layoutResourceId;
	private final int cellSize;
	private final ArrayList<Item> data;

	public CustomGridViewAdapter1(Context context, int width, int layoutResourceId, ArrayList<Item> data) {
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		// A width of 1080 gives 360 px cells.
		this.cellSize = width / 3;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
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
			row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
			row.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			holder = new ViewHolder();
			holder.image = row.findViewById(R.id.item_image);
			holder.text = row.findViewById(R.id.item_text);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		Item item = data.get(position);
		if (item.getId() == 1) {
			// A recycled cell may still show an earlier picture, so it is cleared.
			holder.image.setImageBitmap(null);
			holder.image.setBackgroundColor(Color.parseColor("#419ea9"));
			holder.text.setText("+ Add");
		} else {
			// Sampled down by powers of two while the picture still covers the cell.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(item.getLinkBitmap(), options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// For a 3000 by 2000 picture and 360 px cells, 1500/1000 gives 2 and 750/500 gives 4,
			// then 250 < 360 stops, so the picture decodes at 750 by 500.
			while (options.outWidth / (options.inSampleSize * 2) >= cellSize
					&& options.outHeight / (options.inSampleSize * 2) >= cellSize) {
				options.inSampleSize *= 2;
			}
			holder.image.setImageBitmap(BitmapFactory.decodeFile(item.getLinkBitmap(), options));
			// Removes the colour a recycled add tile left behind.
			holder.image.setBackgroundColor(Color.TRANSPARENT);
			holder.text.setText("");
		}
		return row;
	}

	static class ViewHolder {
		ImageView image;
		TextView text;
	}
}
