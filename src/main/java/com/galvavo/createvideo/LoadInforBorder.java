/*
 * Fetches the border-theme list from the server as JSON on a background thread and shows the
 * themes not yet saved under CreateVideoKUFU/border_theme on external storage. doInBackground
 * rebuilds the static adsList from the response. onPostExecute runs on the UI thread: it hides the
 * loading layout and reports an empty result. When show is set, it turns adsList into icon URLs
 * and link names for a LazyAdapterBoder, which is kept in ThemeActivity.adapter and set on the
 * grid. onPostExecute uses layoutLoad and lv, which only the four-argument constructor sets.
 */
package com.galvavo.createvideo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.galvavo.createvideo.fragment.LazyAdapterBoder;
import com.galvavo.ladyload.JSONParser;
import com.galvavo.lib.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadInforBorder extends AsyncTask<String, String, String> {

	/**
	 * Static, so every instance shares it, and each constructor overwrites it with the same path
	 * built from R.string.name_vps.
	 */
	private static String url_all_products;
	// Border themes not yet downloaded
	public static ArrayList<HashMap<String, String>> adsList;

	JSONParser jParser = new JSONParser();

	// products JSONArray
	JSONArray table_ads = null;
	// ALL JSON node names
	public static final String TAG_SUCCESS = "success";
	/**
	 * Key of the array of theme objects in the response; each object must carry id, icon, des and
	 * link, or getString throws JSONException.
	 */
	public static final String TAG_TABLE_ADS = "table_theme";
	public static final String TAG_PID = "id";
	public static final String TAG_ICON = "icon";
	public static final String TAG_DES = "des";
	public static final String tag_link = "link";
	Activity context;
	GridView lv;
	FrameLayout layoutLoad;

	boolean show;

	public LoadInforBorder(Activity context) {
		this.context = context;

		url_all_products = context.getResources().getString(R.string.name_vps)
				+ "public_html/android_ads/get_all_theme.php";
	}

	public LoadInforBorder(Activity context, GridView v,
			FrameLayout layoutLoad, boolean show) {
		this.context = context;
		lv = v;
		this.layoutLoad = layoutLoad;
		this.show = show;
		url_all_products = context.getResources().getString(R.string.name_vps)
				+ "public_html/android_ads/get_all_theme.php";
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

		// Every run assigns a new list to the shared static field, so readers see only this run's
		// themes.
		adsList = new ArrayList<HashMap<String, String>>();

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// getting JSON string from URL
		JSONObject json = jParser.makeHttpRequest(url_all_products, "GET",
				params);
		// Stays empty when no JSON came back and becomes null once a response has been read;
		// onPostExecute here does not look at it.
		String file_url = "";

		if (json == null) {
			// no response: result stays empty
		} else {
			// check your log for json response
			Log.d("All Products: ", json.toString());

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);
				// Any success value other than 1 shows "Load Error", and so does a JSONException;
				// the items parsed before it stay in adsList.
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
						String dest = c.getString(TAG_DES);
						String link = c.getString(tag_link);
						Util.createDirIfNotExists("/CreateVideoKUFU/border_theme/");

						// A theme is left out of adsList when Util.checkExitFile reports a file
						// named by its link in the border_theme folder.
						if (Util.checkExitFile(rootFile + "/CreateVideoKUFU/border_theme/"
								+ link)) {

						} else {
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							map.put(TAG_PID, id);
							map.put(TAG_ICON, icon);
							map.put(TAG_DES, dest);
							map.put(tag_link, link);

							// adding HashList to ArrayList
							adsList.add(map);
						}

					}
				} else {
					// nodata
					context.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "Load Error", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				context.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, "Load Error", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}

			file_url = null;
		}
		return file_url;
	}

	@Override
	protected void onPostExecute(String file_url) {
		layoutLoad.setVisibility(View.INVISIBLE);

		// No response and a list whose themes are all present already both end here with an empty
		// adsList.
		if (adsList.size() == 0) {
			Toast.makeText(context, "No New Item!", Toast.LENGTH_SHORT)
					.show();
		}

		if (show && adsList.size() != 0) {
			lv.setVisibility(View.VISIBLE);
			context.runOnUiThread(new Runnable() {
				public void run()

				{
					String[] linkICON = new String[adsList.size()];
					String[] nameTHEME = new String[adsList.size()];

					for (int i = 0; i < adsList.size(); i++) {
						// Each icon URL is the server root, then the Border_THEME folder, then the
						// theme's icon name; the matching label is its link.
						linkICON[i] = context.getResources().getString(R.string.name_vps)
								+ "public_html/android_ads/Border_THEME/"
								+ adsList.get(i).get("icon");
						nameTHEME[i] = adsList.get(i).get("link");
					}

					// Getting adapter by passing xml data ArrayList

					ThemeActivity.adapter = new LazyAdapterBoder(context,linkICON,nameTHEME, (int) (ThemeActivity.witdhScreen *0.36),(int) (ThemeActivity.witdhScreen *0.36*1.3));
					lv.setAdapter(ThemeActivity.adapter);
				}
			});
		}

	}

}
