package com.galvavo.createvideo;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galvavo.ladyload.JSONParser;
import com.galvavo.lib.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the music list and keeps only the tracks not found at AppUtil.get_Path_Music(link).
 */
public class LoadInforMusic extends AsyncTask<String, String, String> {

	private static String url_all_products;
	// Music tracks not yet downloaded
	public static ArrayList<HashMap<String, String>> adsList;

	JSONParser jParser = new JSONParser();

	// products JSONArray
	JSONArray table_ads = null;
	// ALL JSON node names
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_TABLE_ADS = "table_music";
	public static final String TAG_PID = "id";
	public static final String TAG_LINK = "link";
	Activity context;
	ListView lv;
	FrameLayout layoutLoad;
	// 1: server reported no success, 2: malformed response
	int failure = 0;
	boolean show;

	public LoadInforMusic(Activity context) {
		this.context = context;

		url_all_products = AppUtil.getURL_SEVER_MUSIC_PHP();
	}

	public LoadInforMusic(Activity context, ListView v, FrameLayout layoutLoad, boolean show) {
		this.context = context;
		lv = v;
		this.layoutLoad = layoutLoad;
		this.show = show;
		url_all_products = AppUtil.getURL_SEVER_MUSIC_PHP();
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

		adsList = new ArrayList<HashMap<String, String>>();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// getting JSON string from URL
		JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", params);
		String file_url = "";

		if (json == null) {
			// no response: result stays empty
		} else {
			// check your log for json response
			Log.d("All Products: ", json.toString());

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					// products found
					table_ads = json.getJSONArray(TAG_TABLE_ADS);

					// looping ALL products
					for (int i = 0; i < table_ads.length(); i++) {
						JSONObject c = table_ads.getJSONObject(i);
						// Storing each json item in variable
						String id = c.getString(TAG_PID);
						String link = c.getString(TAG_LINK);

						// The music folder is ensured before each existence check.
						Util2.createDirIfNotExists(AppUtil.get_Path_Music());

						if (Util.checkExitFile(AppUtil.get_Path_Music(link))) {

						} else {
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							map.put(TAG_PID, id);
							map.put(TAG_LINK, link);

							// adding HashList to ArrayList
							adsList.add(map);
						}

					}
				} else {
					// nodata
					failure = 1;
				}
			} catch (JSONException e) {
				// On a malformed response, the tracks parsed before the error stay in adsList.
				failure = 2;
				e.printStackTrace();
			}

			file_url = null;
		}
		return file_url;
	}

	@Override
	protected void onPostExecute(String file_url) {
		// Any exception in here is caught and ignored without a message.
		try {
			if (adsList.size() == 0) {
				// An empty result string means no response; a response with nothing new (every track
				// already present, no success, or a malformed reply) shows "No New Item!".
				if (file_url != null) {
					Toast.makeText(context, "Can't Connect Internet!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "No New Item!", Toast.LENGTH_SHORT).show();
				}
			}

			if (show && adsList.size() != 0) {
				lv.setVisibility(View.VISIBLE);
				String[] nameTHEME = new String[adsList.size()];

				for (int i = 0; i < adsList.size(); i++) {
					nameTHEME[i] = adsList.get(i).get("link");
					// New names are appended to the shared arrayMusic; its existing entries are
					// kept.
					ListMusicActivity2.arrayMusic.add(nameTHEME[i]);
				}
				ListMusicActivity2.adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}

	}

}
