package com.galvavo.createvideo.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the saved-video list: the rows of CustomGridScan, in white for the dark list.
 */
public class CustomGridMyVideo extends CustomGridScan {

	public CustomGridMyVideo(Context context, ArrayList<File> files, boolean change) {
		super(context, files, change);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setTextColor(Color.WHITE);
		return row;
	}
}
