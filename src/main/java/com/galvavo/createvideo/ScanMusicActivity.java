/*
 * A full-screen picker that browses external storage one folder at a time and hands a chosen audio
 * file's path and name back to the calling activity. onCreate stores the display size in static
 * fields, then initTitle builds a header bar and a tappable path bar, and initGrid builds the
 * list, picks the starting folder and starts the first listing. Every move, whether an item tap, a
 * path bar tap or a back press, clears the shared list, starts a new LoadFile for the target
 * folder and updates the path text. The static currentRoot keeps the last folder between launches.
 */
package com.galvavo.createvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvavo.createvideo.fragment.CustomGridScan;
import com.galvavo.lib.Util;

import java.io.File;
import java.util.ArrayList;

public class ScanMusicActivity extends Activity {

	FrameLayout layoutRoot;
	/**
	 * Set in onCreate before initTitle and initGrid run, because all of their layout math is
	 * derived from these sizes.
	 */
	public static int width, height;
	TextView text_directio_root;
	ArrayList<File> listDirectionCurrent = new ArrayList<File>();
	CustomGridScan adapter;
	File rootFile;
	/**
	 * Static, so it outlives this activity instance and the next launch opens in the same folder,
	 * unless Util.checkExitFile rejects that path.
	 */
	static File currentRoot;
	/**
	 * The most recent listing task, which the next LoadFile cancels as it is created.
	 */
	LoadFile loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.scan_music);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		layoutRoot = findViewById(R.id.layout_root);
		initTitle();
		initGrid();
	}

	public void initTitle() {
		FrameLayout layoutTitle = Util.createLayer(ScanMusicActivity.this, 0, -height / 2 + height / 36, width, height / 18);
		layoutTitle.setBackgroundColor(Color.parseColor("#282828"));
		layoutRoot.addView(layoutTitle);
		final FrameLayout layoutDirectionRoot = Util.createLayer(ScanMusicActivity.this, 0, -height / 2 + height / 18 + height / 30, width, height / 15);
		layoutDirectionRoot.setBackgroundColor(Color.parseColor("#dde7eb"));
		layoutRoot.addView(layoutDirectionRoot);
		text_directio_root = Util.createTextViewCenter(ScanMusicActivity.this, 0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		text_directio_root.setTextColor(Color.parseColor("#7f8688"));
		text_directio_root.setTextSize(18);
		layoutDirectionRoot.addView(text_directio_root);
		layoutDirectionRoot.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					layoutDirectionRoot.setBackgroundColor(Color.parseColor("#d6f893"));
					break;
				case MotionEvent.ACTION_UP:
					layoutDirectionRoot.setBackgroundColor(Color.parseColor("#dde7eb"));
					// At the storage root, tapping the path bar closes the picker with no result
					// set. Anywhere else it moves up one folder.
					if (rootFile.getPath().equals(currentRoot.getPath())) {
						finish();
					} else {
						File current = currentRoot.getParentFile();
						// The old entries are cleared and the adapter notified before the new task
						// starts, so the two folders' entries never mix.
						listDirectionCurrent.clear();
						adapter.notifyDataSetChanged();
						new LoadFile(current).execute();
						// The task already holds its own root, so updating currentRoot after
						// constructing it does not affect which folder is listed.
						currentRoot = current;
						text_directio_root.setText(currentRoot.getPath());
					}
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the path bar: it leaves only from the storage root and otherwise moves
		// up a folder.
		if (rootFile.getPath().equals(currentRoot.getPath())) {
			super.onBackPressed();
		} else {
			File current = currentRoot.getParentFile();
			listDirectionCurrent.clear();
			adapter.notifyDataSetChanged();
			new LoadFile(current).execute();
			currentRoot = current;
			text_directio_root.setText(currentRoot.getPath());
		}
	}

	public void initGrid() {
		ListView listView = new ListView(ScanMusicActivity.this);
		// The list fills what the two bars leave. With a height of 1800 it is 1800 - 100 - 120 =
		// 1580 tall, with a top margin of 108.
		android.widget.FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(width, height - (height / 18) - (height / 15));
		pa.gravity = Gravity.CENTER;
		pa.topMargin = (int) (height * 0.06);
		listView.setLayoutParams(pa);
		layoutRoot.addView(listView);
		File root = new File(Environment.getExternalStorageDirectory().getPath());
		rootFile = root;
		if (currentRoot == null) {
			currentRoot = root;
		} else if (!Util.checkExitFile(currentRoot.getPath())) {
			currentRoot = root;
		}
		text_directio_root.setText(currentRoot.getPath());
		adapter = new CustomGridScan(ScanMusicActivity.this, listDirectionCurrent, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a directory descends into it and lists its contents.
				if (listDirectionCurrent.get(position).isDirectory()) {
					currentRoot = listDirectionCurrent.get(position);
					listDirectionCurrent.clear();
					adapter.notifyDataSetChanged();
					new LoadFile(currentRoot).execute();
					text_directio_root.setText(currentRoot.getPath());
				} else {
					// The file's folder is remembered even when the format is rejected, so a later
					// launch reopens there.
					currentRoot = listDirectionCurrent.get(position).getParentFile();
					String name = listDirectionCurrent.get(position).getName().toLowerCase();
					// The check ignores case and looks for each extension at the end of the name.
					if (!name.endsWith(".mp3") && !name.endsWith(".aac") && !name.endsWith(".m4a") && !name.endsWith(".3gp") && !name.endsWith(".ogg") && !name.endsWith(".wav")) {
						Toast.makeText(ScanMusicActivity.this, "Don't support format", Toast.LENGTH_SHORT).show();
					} else {
						// The caller reads the result from the extras "link_audio" (full path) and
						// "name_audio" (file name only).
						Intent in = new Intent();
						in.putExtra("link_audio", listDirectionCurrent.get(position).getPath());
						in.putExtra("name_audio", listDirectionCurrent.get(position).getName());
						setResult(RESULT_OK, in);
						finish();
					}
				}
			}
		});
		// Started only after the adapter is attached, because onProgressUpdate notifies the
		// adapter.
		new LoadFile(currentRoot).execute();
	}

	/**
	 * Copies a directory's entries into a list. It returns an empty list when listFiles gives
	 * null, for example when dir is not a readable directory.
	 */
	public ArrayList<File> getfile(File dir) {
		ArrayList<File> fileList = new ArrayList<File>();
		File listFile[] = dir.listFiles();
		if (listFile != null && listFile.length > 0) {
			for (int i = 0; i < listFile.length; i++) {
				fileList.add(listFile[i]);
			}
		}
		return fileList;
	}

	// Lists the directory in the background and adds each entry to the list as it is found. A newer
	// listing cancels the one before, whose queued entries are then dropped.
	public class LoadFile extends AsyncTask<File, File, Void> {

		File root;

		public LoadFile(File root) {
			this.root = root;
			if (loading != null) {
				loading.cancel(false);
			}
			loading = this;
		}

		@Override
		protected void onProgressUpdate(File... values) {
			super.onProgressUpdate(values);
			// cancel(false) does not stop doInBackground, so this check is what keeps a superseded
			// task's entries out of the list.
			if (isCancelled()) {
				return;
			}
			listDirectionCurrent.add(values[0]);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(File... params) {
			// The entries are listed unsorted, in whatever order the file system returns. A null
			// result from an unreadable folder leaves the list empty.
			File listFile[] = root.listFiles();
			if (listFile != null && listFile.length > 0) {
				for (int i = 0; i < listFile.length; i++) {
					// Publishes one entry per update, so the list grows on the UI thread while the
					// folder is still being read.
					publishProgress(listFile[i]);
				}
			}
			return null;
		}
	}
}
