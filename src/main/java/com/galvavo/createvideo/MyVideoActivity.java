/*
 * Lists the .mp4 files found in an output folder on external storage and opens a tapped one in an
 * outside video player. onCreate reads the display size into static fields. init then builds a
 * title bar with a back icon and a label. initGrid adds a ListView bound to listDirectionCurrent
 * and starts a LoadFile task. LoadFile scans the folder off the main thread and hands each match
 * to onProgressUpdate on the UI thread, which appends it to the shared list and refreshes the
 * adapter. onDestroy walks the view tree under layoutRoot to detach drawables.
 */
package com.galvavo.createvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavo.createvideo.fragment.CustomGridMyVideo;
import com.galvavo.lib.Util;

import java.io.File;
import java.util.ArrayList;

public class MyVideoActivity extends Activity {

	/**
	 * Display size in pixels, set in onCreate before init and initGrid run; every position and
	 * size below is a fraction of these, so they must be read first.
	 */
	public static int width, height;

	/**
	 * Files backing the adapter; row i of the list is element i here, which the click listener
	 * relies on to choose the file to open.
	 */
	public ArrayList<File> listDirectionCurrent = new ArrayList<File>();
	public CustomGridMyVideo adapter;
	FrameLayout layoutRoot,layoutTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myvideo_layout);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		listDirectionCurrent.clear();
		layoutRoot = findViewById(R.id.layout_grid);
		layoutTitle=findViewById(R.id.layoutTitle);
		// init and initGrid need layoutTitle and layoutRoot found above; initGrid also creates
		// adapter, which LoadFile's progress callback uses.
		init();
		initGrid();
	}

	public void init() {
		// Back icon placed 3% of width from the left and 1.5% of height from the top, in a square
		// 4% of height wide; on a 1920-pixel-high screen that is (int) 76.8 = 76 pixels.
		final ImageView imageView = Util.createImageViewNOCENTER(this,
				(int) (width * 0.03), (int) (height * 0.015),
				(int) (height * 0.04), (int) (height * 0.04));
		imageView.setBackgroundResource(R.drawable.icon_back);
		layoutTitle.addView(imageView);

		final TextView text = Util.createTextView(this, (int) (width * 0.09),
				(int) (height * 0.018), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		text.setTextColor(Color.WHITE);
		text.setText("My video");
		layoutTitle.addView(text);
		
		// The listener returns true for every event, so it receives the whole gesture; ACTION_DOWN
		// highlights the icon and ACTION_UP restores white and closes the activity.
		imageView.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					imageView.setBackgroundColor(Color.parseColor("#e6f131"));
					break;
				case MotionEvent.ACTION_UP:
					imageView.setBackgroundColor(Color.parseColor("#ffffff"));
					finish();
					break;
				}
				return true;
			}
		});
		// Same press-and-release handling for the label, changing the text color instead of the
		// background.
		text.setOnTouchListener(new  View.OnTouchListener() {	
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					text.setTextColor(Color.parseColor("#e6f131"));
					break;
				case MotionEvent.ACTION_UP:
					text.setTextColor(Color.parseColor("#ffffff"));
					finish();
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Empties the list and refreshes the adapter first so no old rows remain, then rescans the
	 * same folder with a new LoadFile whose results arrive one file at a time. adapter must
	 * already exist, so this is usable only after initGrid.
	 */
	public void update() {
		this.listDirectionCurrent.clear();
		adapter.notifyDataSetChanged();
		File root = new File(Environment.getExternalStorageDirectory(),
				"CreateVideoKUFU/output");
		LoadFile loadFile = new LoadFile(root);
		loadFile.execute();
	}

	// Xử lý bấm nút
	public void doThing(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Cleanup covers only the views under layoutRoot, not the title bar.
		unbindDrawables(layoutRoot);
	}

	/**
	 * Recursively drops background drawable callbacks and clears ImageView drawables. Children of
	 * AdapterView subclasses are not visited, and those views are not emptied with removeAllViews,
	 * which AdapterView rejects.
	 */
	protected void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				imageView.setImageDrawable(null);
			}
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				if (!(view instanceof AbsSpinner)
						&& !(view instanceof AbsListView)) {
					((ViewGroup) view).removeAllViews();
				}
			}
		}
	}

	public void initGrid() {
		ListView listView=new ListView(this);
		// The height leaves room for the title bar: height - height/18 - height/15. For 1920 that
		// is 1920 - 106 - 128 = 1686 pixels.
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(width,
				height-height/18-height/15);
		pa.gravity = Gravity.CENTER;
		pa.topMargin = (int) (height * 0.01);
		listView.setLayoutParams(pa);
		layoutRoot.addView(listView);

		File root = new File(Environment.getExternalStorageDirectory(),
				"CreateVideoKUFU/output");

		adapter = new CustomGridMyVideo(this, listDirectionCurrent, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Opens the tapped file through a file URI with whichever app handles video/mp4.
				Intent intent = new Intent(
						android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(listDirectionCurrent.get(index)),
						"video/mp4");
				startActivity(intent);
			}
		});

		LoadFile loadFile = new LoadFile(root);
		loadFile.execute();
	}

	/**
	 * Lists a single folder in the background. The execute arguments are ignored and the folder
	 * comes from the constructor. Each found file is a progress value delivered on the UI thread.
	 */
	public class LoadFile extends AsyncTask<File, File, Void> {
		File root;

		public LoadFile(File root) {
			this.root = root;
		}

		@Override
		protected void onProgressUpdate(File... values) {
			super.onProgressUpdate(values);
			// Only values[0] is read, which matches publishProgress sending one file per call.
			listDirectionCurrent.add(values[0]);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(File... f) {
			// listFiles returns null when root is missing or is not a directory; then nothing is
			// published and the list stays empty.
			File listFile[] = root.listFiles();
			if (listFile != null && listFile.length > 0) {
				for (int i = 0; i < listFile.length; i++) {
					// Matches any name that contains .mp4 anywhere, so both clip.mp4 and
					// clip.mp4.tmp pass; subfolders are not entered.
					if (listFile[i].getName().contains(".mp4")) {
						publishProgress(listFile[i]);
					}
				}
			}

			return null;
		}
	}

}
