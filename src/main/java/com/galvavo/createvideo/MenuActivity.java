/*
 * Builds the home screen: a full-screen background bitmap, a banner ad and four icon buttons. One
 * icon opens the app's store page; the others start ScanFolderActivity, MyVideoActivity and
 * AllBanerActivity. onCreate measures the display into the static witdhScreen and heightScreen,
 * which setUpFrame uses for every size and offset, and then starts SetupCopy. SetupCopy shows a
 * progress dialog and, when the CreateVideoKUFU/input_temp folder on external storage is absent,
 * copies the bundled image assets into it with the recursive doCopyAsset. It then dismisses the
 * dialog.
 */
package com.galvavo.createvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.galvavo.ladyload.AllBanerActivity;
import com.galvavo.ladyload.AllProductsActivity;
import com.galvavo.lib.Util;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is menu activity of application 
 */
public class MenuActivity extends Activity {

	/**
	 * Created in SetupCopy.onPreExecute and dismissed in its onPostExecute.
	 */
	ProgressDialog progressStatus;

	/**
	 * Server root from R.string.name_vps, made available statically once onCreate has run.
	 */
	public static String vps_name;
	AdView ads;
	MediaPlayer mediaPlayer;
	
	/**
	 * Display size in pixels, set in onCreate; every size and offset in setUpFrame and the ad
	 * margin are fractions of these.
	 */
	public static int witdhScreen, heightScreen;
	FrameLayout layoutRoot;
	Bitmap bmBG;

	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
		
		setContentView(R.layout.activity_menu);
		vps_name = getResources().getString(R.string.name_vps);

		Display display = getWindowManager().getDefaultDisplay();

		// Display.getWidth and getHeight give the display size in pixels.
		witdhScreen = display.getWidth();

		heightScreen = display.getHeight();
		layoutRoot = findViewById(R.id.layout_root);

		ImageView background = Util.createImageView(this, 0, 0, witdhScreen,
				heightScreen);
		 bmBG = Util.getBitmapFromAsset(getApplicationContext(),
					"background_menu.png");
		 // The background asset is rescaled to the screen size and kept in bmBG for the background
		 // view.
		 bmBG = Util.getResizedBitmap(bmBG, heightScreen, witdhScreen);
		 background.setImageBitmap(bmBG);
		 layoutRoot.addView(background);
		 setUpFrame();
		 // The asset copy runs off the UI thread while its progress dialog is shown.
		 new SetupCopy().execute();
		 
			FFMPEG.getInstance(this);
			
			// Create the adView
			ads = new AdView(this, AppConst.baner_facebook, AdSize.BANNER_HEIGHT_90);

			
			FrameLayout.LayoutParams paad=new  
			FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Bottom gravity with a top margin of 8% of the height; on a 1920-pixel-high screen,
			// (int)(1920*0.08) gives 153.
			paad.gravity=Gravity.BOTTOM;
			paad.topMargin = (int) (heightScreen * 0.08);
			ads.setLayoutParams(paad);
			
			layoutRoot.addView(ads);
				ads.loadAd();
	}

	@Override
	public void onBackPressed() {
		// Back opens AllProductsActivity instead of calling super, so the back key does not finish
		// this activity.
		Intent in = new Intent(this, AllProductsActivity.class);
		startActivity(in);
	}

	public void doThing(View v) {
	}

	

	public void setUpFrame()
	{
		layoutRoot.setBackgroundColor(Color.parseColor("#ffffff"));
		FrameLayout layoutStudio=Util.createLayer(this, 0, heightScreen/2-heightScreen/16,
				witdhScreen, heightScreen/8);
		layoutStudio.setBackgroundColor(Color.parseColor("#419ea9"));
		
	
		// All four buttons share one size, witdhScreen/3.8 (284 pixels on a 1080-wide screen).
		// Each takes its position from one sign combination of witdhScreen/6 and heightScreen/10.
		ImageView imageStudio =Util.createImageView(this, -witdhScreen/6, heightScreen/10,(int)(witdhScreen/3.8), (int)(witdhScreen/3.8));
		imageStudio.setBackgroundResource(R.drawable.icon_studio);
		layoutRoot.addView(imageStudio);
		
		imageStudio.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP acts. Returning true for every event consumes ACTION_DOWN, which
				// Android needs before it sends the rest of the gesture, ACTION_UP included, to
				// this listener.
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:
					// open the app's store page
					Intent i = new Intent(Intent.ACTION_VIEW);
					// The store address is built from this app's own package name.
					i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
					startActivity(i);
					break;

				default:
					break;
				}
				return true;
			}
		});

		final ImageView imageEdit =Util.createImageView(this, -witdhScreen/6, -heightScreen/10,(int)(witdhScreen/3.8), (int)(witdhScreen/3.8));
		imageEdit.setBackgroundResource(R.drawable.icon_video_edit);
		layoutRoot.addView(imageEdit);
		imageEdit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				// Press shows the highlighted drawable; release restores the normal one and then
				// opens ScanFolderActivity.
				case MotionEvent.ACTION_DOWN:
					imageEdit.setBackgroundResource(R.drawable.icon_video_edit_press);
					break;

				case MotionEvent.ACTION_UP:

					imageEdit.setBackgroundResource(R.drawable.icon_video_edit);
					Intent in = new Intent(MenuActivity.this, ScanFolderActivity.class);
					startActivity(in);

					break;

				default:
					break;
				}
				return true;
			}
		});
		
		
		final ImageView imageMyVideo =Util.createImageView(this, witdhScreen/6, -heightScreen/10,(int)(witdhScreen/3.8), (int)(witdhScreen/3.8));
		imageMyVideo.setBackgroundResource(R.drawable.icon_my_video);
		layoutRoot.addView(imageMyVideo);
		imageMyVideo.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				// Same press and release pattern, opening MyVideoActivity.
				case MotionEvent.ACTION_DOWN:
					imageMyVideo.setBackgroundResource(R.drawable.icon_my_video_press);
					break;

				case MotionEvent.ACTION_UP:

					imageMyVideo.setBackgroundResource(R.drawable.icon_my_video);
					Intent in = new Intent(MenuActivity.this, MyVideoActivity.class);
					startActivity(in);
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		final ImageView imagePhoto =Util.createImageView(this, witdhScreen/6, heightScreen/10,(int)(witdhScreen/3.8), (int)(witdhScreen/3.8));
		imagePhoto.setBackgroundResource(R.drawable.icon_photo_app);
		layoutRoot.addView(imagePhoto);
		imagePhoto.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				// Same press and release pattern, opening AllBanerActivity.
				case MotionEvent.ACTION_DOWN:
					imagePhoto.setBackgroundResource(R.drawable.icon_photo_app_press);
					break;

				case MotionEvent.ACTION_UP:

					imagePhoto.setBackgroundResource(R.drawable.icon_photo_app);
					Intent in = new Intent(MenuActivity.this, AllBanerActivity.class);
					startActivity(in);
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		
	}
	/**
	 * Prepares the input_temp working folder in the background; onCreate starts one run each time
	 * this activity is created.
	 */
	public class SetupCopy extends AsyncTask<Void, Void, Void>
	{
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// ProgressDialog.show already shows an indeterminate dialog; the title is then
			// replaced with Installing....
			progressStatus = ProgressDialog.show(MenuActivity.this, "Sta", "", true);
			progressStatus.show();
			progressStatus.setTitle("Installing...");
			
			
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			progressStatus.dismiss();
		}
		@Override
		protected Void doInBackground(Void... params) {

			File imageFileFolder = new File(
					Environment.getExternalStorageDirectory(),"/CreateVideoKUFU/input_temp");
			
			// The copy is skipped entirely when Util.checkExitFile reports the folder, so files
			// later removed from it are not put back.
			if (Util.checkExitFile(imageFileFolder.toString())) {

			}else{
			Util.createDirIfNotExists("/CreateVideoKUFU/input_temp");

			try {
				// Copies the asset folder named image; an IOException is only printed, so
				// onPostExecute still dismisses the dialog.
				doCopyAsset("image", imageFileFolder.toString());

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			return null;
		}	
		
	}
	/**
	 * Copies every entry under the asset folder dirName into outPath, going into subfolders by
	 * recursion. For dirName image and an entry a.png, it reads image/a.png and writes
	 * outPath/a.png.
	 */
	public void doCopyAsset(String dirName, String outPath) throws IOException {
	    // fetch all files in Asset dir
	    String[] srcFiles = getAssets().list(dirName);

	    for (String srcFileName : srcFiles) {
	        String outFileName = outPath + File.separator + srcFileName;
	        String inFileName = dirName + File.separator + srcFileName;

	        // if dirName is "" (i.e. root)
	        if (dirName.equals("")) inFileName = srcFileName;

	        // An entry that throws IOException while being opened or copied as a file is treated
	        // as a folder: a directory of the same name is made, and its contents are copied into
	        // it by the recursive call.
	        try {
	            // try to open it as a file and copy the contents
	            InputStream inputStream = getAssets().open(inFileName);
	            Util.copyAndClose(inputStream, new FileOutputStream(outFileName));
	        } catch (IOException e) {
	            // if it fails try to recurse into it assuming its a dir
	            new File(outFileName).mkdir();
	            doCopyAsset(inFileName, outFileName);
	        }
	    }
	}

}
