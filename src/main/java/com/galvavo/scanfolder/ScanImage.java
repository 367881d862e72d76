package com.galvavo.scanfolder;

import android.app.Activity;
import android.os.AsyncTask;

import com.galvavo.createvideo.ScanFolderActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the pictures directly inside one folder in the background, sorted by name, and adds each
 * one to the shared list on the UI thread, refreshing ScanFolderActivity's grid adapter.
 */
public class ScanImage extends AsyncTask<Void, GridViewItem, Void> {
	Activity activity;
	String folder;
	List<GridViewItem> items;

	public ScanImage(Activity activity, String folder, List<GridViewItem> items) {
		this.activity = activity;
		this.folder = folder;
		this.items = items;
	}

	/**
	 * Cancels the task; the listing checks isCancelled() and stops at the next picture.
	 */
	public void stopScan() {
		cancel(true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		File[] children = new File(folder).listFiles();
		if (children == null) {
			return null;
		}
		Arrays.sort(children, ScanDirectionImage.BY_NAME);
		for (File child : children) {
			if (isCancelled()) {
				break;
			}
			if (child.isFile() && ScanDirectionImage.isImage(child.getName())) {
				publishProgress(new GridViewItem(child.getPath(), child.getName(),
						false, child.getPath()));
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(GridViewItem... values) {
		super.onProgressUpdate(values);
		if (isCancelled()) {
			return;
		}
		items.add(values[0]);
		ScanFolderActivity.adapterImage.notifyDataSetChanged();
	}
}
