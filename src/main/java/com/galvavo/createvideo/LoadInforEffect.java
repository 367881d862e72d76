/*
 * Fetches the video-effect list as JSON in the background, keeps the effects whose video is not
 * yet in CreateVideoKUFU/Effect_Video on external storage, and adds a tappable icon for each to a
 * LinearLayout of EditVideoActivity. doInBackground rebuilds the static adsList and stores each
 * lenght as a string. onPostExecute parses lenght back and passes each entry as an ItemEffect to
 * addButtonEffect. Tapping an icon applies the effect when its file is present; otherwise it
 * starts a DownloadEffect task to fetch it.
 */
package com.galvavo.createvideo;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvavo.createvideo.fragment.DownloadEffect;
import com.galvavo.ladyload.ImageLoader;
import com.galvavo.ladyload.JSONParser;
import com.galvavo.lib.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadInforEffect extends AsyncTask<String, String, String> {

	/**
	 * Static and shared by all instances; the constructor overwrites it with the server path from
	 * R.string.name_vps.
	 */
	private static String url_all_products;
	// Video effects not yet downloaded
	public static ArrayList<HashMap<String, String>> adsList;

	JSONParser jParser = new JSONParser();

	// products JSONArray
	JSONArray table_ads = null;
	// ALL JSON node names
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_TABLE_ADS = "table_effect_video";
	public static final String TAG_PID = "id";
	public static final String TAG_ICON = "icon";
	public static final String TAG_LENGHT = "lenght";
	public static final String tag_link = "link";
	EditVideoActivity parentActivity;
	LinearLayout lv;
	/**
	 * Created in the constructor from the application context and used by addButtonEffect to fill
	 * each icon.
	 */
	public ImageLoader imageLoader;


	boolean show;

	public LoadInforEffect(EditVideoActivity parentActivity, LinearLayout v,
			boolean show) {
		this.parentActivity = parentActivity;
		lv = v;
		this.show = show;
		imageLoader = new ImageLoader(parentActivity.getApplicationContext());
		url_all_products = parentActivity.getResources()
				.getString(R.string.name_vps)
				+ "public_html/android_ads/get_all_effect_video.php";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * getting All products from url
	 * */
	@Override
	protected String doInBackground(String... args) {

		// Every run assigns a new list to the shared static field, so onPostExecute sees only this
		// run's effects.
		adsList = new ArrayList<HashMap<String, String>>();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// getting JSON string from URL
		JSONObject json = jParser.makeHttpRequest(url_all_products, "GET",
				params);
		String file_url = "";

		if (json == null) {
			// no response: result stays empty
		} else {
			// check your log for json response
			Log.d("All Products: ", json.toString());

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);
				// A success value other than 1, like a JSONException, shows Load Error through
				// runOnUiThread, because this method runs off the UI thread.
				if (success == 1) {
					// products found
					table_ads = json.getJSONArray(TAG_TABLE_ADS);

					String rootFile = android.os.Environment
							.getExternalStorageDirectory().getPath();

					// looping ALL products
					for (int i = 0; i < table_ads.length(); i++) {
						JSONObject c = table_ads.getJSONObject(i);
						// Storing each json item in variable
						String id = c.getString(TAG_PID);
						String icon = c.getString(TAG_ICON);
						String link = c.getString(tag_link);
						// A missing or non-integer lenght throws JSONException, which ends the
						// loop and shows "Load Error"; earlier items stay listed.
						int lenght = c.getInt(TAG_LENGHT);

						Util.createDirIfNotExists("/CreateVideoKUFU/Effect_Video/");

						if (Util.checkExitFile(rootFile
								+ "/CreateVideoKUFU/Effect_Video/" + link)) {

						} else {
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							map.put(TAG_PID, id);
							map.put(TAG_ICON, icon);
							
							// The map holds only strings, so the number is stored as text and
							// parsed back with Integer.parseInt in onPostExecute.
							map.put(TAG_LENGHT, lenght + "");
							
							map.put(tag_link, link);

							// adding HashList to ArrayList
							adsList.add(map);
						}

					}
				} else {
					// nodata
					parentActivity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(parentActivity, "Load Error",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				parentActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(parentActivity, "Load Error",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			file_url = null;
		}
		return file_url;
	}

	@Override
	protected void onPostExecute(String file_url) {
		// An empty adsList adds no buttons and shows no message.
		if (adsList.size() != 0) {
		if (show && adsList.size() != 0) {
			lv.setVisibility(View.VISIBLE);
			parentActivity.runOnUiThread(new Runnable() {
				public void run()

				{
					String[] linkICON = new String[adsList.size()];
					String[] nameTHEME = new String[adsList.size()];

					for (int i = 0; i < adsList.size(); i++) {
						// Here icon holds the bare file name; addButtonEffect adds the server
						// folder when it loads the image.
						linkICON[i] = adsList.get(i).get("icon");
						nameTHEME[i] = adsList.get(i).get("link");
						int lenght=Integer.parseInt(adsList.get(i).get("lenght"));
						// Each entry becomes one button appended to lv in list order.
						addButtonEffect(lv,new ItemEffect(lenght, linkICON[i], nameTHEME[i]));
					}
				}
			});
		}
		}
	}

	/**
	 * Builds one square slot: a frame 10% of EditVideoActivity.heightScreen on each side, holding
	 * the effect icon and a download mark at 9%. On a 1920-pixel-high screen that is 192 and 172
	 * pixels. The mark is added after the icon, so it is drawn over it.
	 */
	public void addButtonEffect(LinearLayout parent, final ItemEffect item)
	{
		FrameLayout frame = Util.createLayer(parentActivity, 0, 0,(int) (EditVideoActivity.heightScreen *0.10),
				(int) (EditVideoActivity.heightScreen * 0.10));

	
			final ImageView but1=Util.createImageView(parentActivity, 0, 0, (int)
					(EditVideoActivity.heightScreen *0.09),
							(int) (EditVideoActivity.heightScreen *0.09));
			
			
		
			// The image comes from the Effect_Video folder on the server; 200 is passed straight
			// to ImageLoader.DisplayImage.
			imageLoader.DisplayImage(parentActivity.getResources().getString(R.string.name_vps)
					+ "public_html/android_ads/Effect_Video/" +item.icon,
					but1, 200);
			
			frame.addView(but1);
			
			final ImageView  markdownload=Util.createImageView(parentActivity, 0, 0, (int)
					(EditVideoActivity.heightScreen *0.09),
							(int) (EditVideoActivity.heightScreen *0.09));
			markdownload.setBackgroundResource(R.drawable.icon_mark_download);
			frame.addView(markdownload);
			
			parent.addView(frame);

		
		// Only the icon view gets a click listener; markdownload is handed to DownloadEffect.
		but1.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {

				String rootFile = android.os.Environment
						.getExternalStorageDirectory().getPath();

				// Uses linkVideo, the same name that doInBackground checked with
				// Util.checkExitFile.
				final String nameImagesInput = rootFile
						+ "/CreateVideoKUFU/Effect_Video/" + item.linkVideo;

				if (Util.checkExitFile(nameImagesInput)) {
					// An effect whose lenght is 0 is ignored even when its file exists; any other
					// value applies it through EditVideoActivity and keeps the item in the static
					// effectItem.
					if (item.lenght == 0) {

					} else {
						// add effect to video
					
							parentActivity.addEffectToVideo(item);
							EditVideoActivity.effectItem=item;
					
					}

				} else {
					// Before the download starts, the icon as drawn in but1 is saved under
					// CreateVideoKUFU/Effect_Video with the icon's name, and the bitmap is then
					// recycled.
					Bitmap bitma = Util.getBitmapFromViewTranparen(but1);
					if (bitma != null) {
						Util.savePhotoBitmap(bitma,
								"CreateVideoKUFU/Effect_Video", item.icon);
					}
					Util.recyleBitmap(bitma);

					// A cancelable horizontal progress bar from 0 to 100; DownloadEffect receives
					// it together with the remote URL, the file name and the target folder.
					ProgressDialog pDialog = new ProgressDialog(parentActivity);
					pDialog.setMessage("Downloading file. Please wait...");
					pDialog.setIndeterminate(false);
					pDialog.setMax(100);
					pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pDialog.setCancelable(true);
					new DownloadEffect(parentActivity, markdownload, pDialog,
							parentActivity.getResources().getString(
									R.string.name_vps)
									+ "public_html/android_ads/Effect_Video/"
									+ item.linkVideo, item.linkVideo,
							"/CreateVideoKUFU/Effect_Video")
							.execute();

				}

			}
		});
	}

}
