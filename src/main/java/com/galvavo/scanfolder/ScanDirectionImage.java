package com.galvavo.scanfolder;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Walks the whole tree under a root folder in the background, depth first with folders sorted by
 * name, and publishes one directory item for every folder that directly holds pictures. Each item
 * is added to the shared list on the UI thread and the list adapter is refreshed.
 */
public class ScanDirectionImage extends AsyncTask<Void, GridViewItem, Void> {
	Activity activity;
	File root;
	List<GridViewItem> items;
	ListAdapter adapter;

	public ScanDirectionImage(Activity activity, File root,
			List<GridViewItem> items, ListAdapter adapter) {
		this.activity = activity;
		this.root = root;
		this.items = items;
		this.adapter = adapter;
	}

	/**
	 * Cancels the task; the walk checks isCancelled() and stops at the next step.
	 */
	public void stopScan() {
		cancel(true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		scan(root);
		return null;
	}

	private void scan(File dir) {
		if (isCancelled() || dir == null) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children, BY_NAME);

		// The first picture by name is the folder's thumbnail.
		for (File child : children) {
			if (child.isFile() && isImage(child.getName())) {
				publishProgress(new GridViewItem(dir.getPath(), dir.getName(),
						true, child.getPath()));
				break;
			}
		}

		for (File child : children) {
			if (isCancelled()) {
				return;
			}
			if (child.isDirectory() && !child.getName().startsWith(".")) {
				scan(child);
			}
		}
	}

	@Override
	protected void onProgressUpdate(GridViewItem... values) {
		super.onProgressUpdate(values);
		if (isCancelled()) {
			return;
		}
		items.add(values[0]);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Pictures are recognised by a .jpg, .jpeg or .png ending, whatever the case.
	 */
	static boolean isImage(String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				|| lower.endsWith(".png");
	}

	static final Comparator<File> BY_NAME = new Comparator<File>() {
		@Override
		public int compare(File a, File b) {
			return a.getName().compareTo(b.getName());
		}
	};
}
