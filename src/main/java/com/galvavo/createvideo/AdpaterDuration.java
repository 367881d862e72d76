/*
 * Shows a list of ItemDuration entries as checkable text rows, marking checked entries with a
 * tinted background. Each row is inflated once and then recycled through a ViewHolder stored as
 * the view's tag, so getView rewrites the text, check state and colour every time it is called.
 */
package com.galvavo.createvideo;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.galvavo.lib.ItemDuration;

import java.util.ArrayList;

public class AdpaterDuration extends BaseAdapter {

	private Context mContext;
	private final ArrayList<ItemDuration> items;
	AssetManager manager;

	private LayoutInflater mInflater;

	public AdpaterDuration(Context c, ArrayList<ItemDuration> items) {
		mContext = c;
		this.items = items;
		manager = mContext.getAssets();
		mInflater = LayoutInflater.from(mContext);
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
		// Every row reports id 0, so callers have to identify rows by position.
		return 0;
	}

	/**
	 * The holder is a field, but getView resets and reassigns it on each call, so it only refers
	 * to the current row during that call.
	 */
	ViewHolder holder;
	boolean change;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View gridItem = convertView;
		holder = null;
		if (gridItem == null) {

			LayoutInflater inflater = LayoutInflater.from(mContext);

			gridItem = inflater.inflate(R.layout.layout_item_duration, parent,
					false);

			holder = new ViewHolder();

			holder.text = gridItem.findViewById(R.id.text1);
			// The holder is stored as the tag so that a recycled row can skip findViewById on
			// later calls.
			gridItem.setTag(holder);
		} else {
			holder = (ViewHolder) gridItem.getTag();
		}

		holder.text.setText(items.get(position).getName());

		holder.text.setChecked(items.get(position).getCheck());

		// The background is set in both branches because a recycled row may still show the colour
		// from the entry it displayed before.
		if (items.get(position).getCheck()) {
			holder.text.setBackgroundColor(Color.parseColor("#ACEFE0"));
		} else {
			holder.text.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		return gridItem;
	}

	protected class ViewHolder {
		public CheckedTextView text;
	}

}
