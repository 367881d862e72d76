/*
 * Copies a URL to the music file named by name in a background task. It reports percent progress
 * to a ProgressDialog it is given and refreshes the given adapter when done. cancelDow stops the
 * copy loop; the partial file is then deleted and isFinish stays false. isFinish turns true after
 * a complete copy and also after an error that was not a cancel.
 */
package com.galvavo.createvideo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileMusic extends AsyncTask<Void, String, Void>
{

	ProgressDialog dialog;
	String urlString, name;
	Context mContext;
	/**
	 * volatile so that a cancelDow call from another thread is seen by the copy loop in
	 * doInBackground.
	 */
	volatile boolean finishdownload, cancelDownload;
	BaseAdapter parent;
	boolean noError = true;
	public DownloadFileMusic(Context c, BaseAdapter parent, ProgressDialog dialog, String urlStringName, String name)
	{
		this.dialog = dialog;
		this.urlString = urlStringName;
		this.mContext = c;
		this.name = name;
		this.parent = parent;
		AppUtil.createAllFolderIfNotExit();
	}

	public boolean isFinish()
	{
		return finishdownload;
	}
	
	public void cancelDow()
	{
		cancelDownload = true;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		dialog.show();
		// Reset on each run so an earlier failure does not leave a stale toast.
		noError = true;
	}

	@Override
	protected Void doInBackground(Void... unsused)
	{
		try
		{
			URL url = new URL(urlString);
			URLConnection conection = url.openConnection();
			conection.connect();
			// this will be useful so that you can show a tipical 0-100% progress bar
			int lenghtOfFile = conection.getContentLength();
			// download the file
			// input stream to read file - with 8k buffer
			InputStream input = new BufferedInputStream(url.openStream(), 8192);

			String linkFull = AppUtil.get_Path_Music(name);

			// Output stream to write file
			OutputStream output = new FileOutputStream(linkFull);
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1)
			{
				// Checked before the write, so the chunk just read is dropped on cancel.
				if(cancelDownload)
				{
					break;
				}
				total += count;
				// publishing the progress....
				publishProgress("" + (int) ((total * 100) / lenghtOfFile));
				// Percent uses long math, e.g. 512,000 of 2,048,000 bytes gives 25. A content
				// length of 0 divides by zero and lands in the catch below.
				output.write(data, 0, count);
			}
			output.flush();
			// closing streams
			output.close();
			input.close();
			if(!cancelDownload)
			{
			finishdownload = true;	
			}

			// A cancelled copy leaves no file behind.
			if(cancelDownload)
			{
				Util2.deleteDir(new File(linkFull));
			}

		}
		catch (Exception e)
		{
			Log.e("Error: ", "" + e.getMessage());
			noError = false;
			// A partial file would count as downloaded, so it goes as after a cancel.
			Util2.deleteDir(new File(AppUtil.get_Path_Music(name)));
			if(!cancelDownload)
			{
			finishdownload = true;	
			}
		}

		return null;
	}

	protected void onProgressUpdate(String... progress)
	{

		// updating progress bar value
		dialog.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(Void unused)
	{
		if(!noError)
		{
			Toast.makeText(mContext, "Can't download", Toast.LENGTH_SHORT).show();
		}
		try
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
		catch (IllegalArgumentException e)
		{

		}
		catch (Exception e)
		{

		}
		finally
		{
			dialog = null;
		}

		// Lets the list redraw with the new download state.
		parent.notifyDataSetChanged();
	}

}
