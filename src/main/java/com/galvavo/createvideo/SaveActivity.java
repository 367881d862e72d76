/*
 * Shows a saved video looping in a square player, with a title bar, a share button and an
 * interstitial ad. onCreate reads the path from the KEY_LINK_VIDEO extra and the screen size into
 * static fields. It then calls initVideoView, initTitle and initShare and starts loading the ad,
 * which is shown as soon as it loads. If the file check fails, initVideoView shows a toast and
 * finishes. The title's back icon and the system back key both start the menu activity in a
 * cleared task, and onDestroy releases the ad, stops playback and detaches drawables.
 */
package com.galvavo.createvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.galvavo.lib.Util;

import java.io.File;

public class SaveActivity extends Activity implements InterstitialAdListener {
	FrameLayout layoutRoot;
	private InterstitialAd interstitialAd;
	/**
	 * Screen size in pixels; every layout offset and size here is a fraction of these, so they are
	 * read before the init methods run.
	 */
	public static int witdhScreen, heightScreen;
	/**
	 * Path of the video file, used both for playback and as the shared stream.
	 */
	String linkVideo;
	FrameLayout videoLayout;
	VideoView myVideo;
	/**
	 * Playback point used once the player is ready; 0 means start playing from the beginning.
	 */
	private int position = 0;
	MediaController mediaControls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag and the no-title request are both applied before setContentView,
		// which requestWindowFeature requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save_activity);
		layoutRoot = findViewById(R.id.layout_root);
		layoutRoot.setBackgroundColor(Color.parseColor("#e2e2e2"));
		Display display = getWindowManager().getDefaultDisplay();
		witdhScreen = display.getWidth();
		heightScreen = display.getHeight();
		linkVideo = getIntent().getStringExtra("KEY_LINK_VIDEO");
		initVideoView();
		initTitle();
		initShare();
		loadInterstitialAd();
	}

	/**
	 * Load failures are ignored, so the screen carries on without an ad.
	 */
	@Override
	public void onError(Ad ad, AdError error) {
	}

	@Override
	public void onAdLoaded(Ad ad) {
		// Shows the ad as soon as it loads; any exception from show is swallowed so that a display
		// failure does not end the activity.
		try {
			interstitialAd.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onLoggingImpression(Ad ad) {
	}

	private void loadInterstitialAd() {
		// Placement id comes from AppConst; this activity is the listener, so onAdLoaded receives
		// the result.
		interstitialAd = new InterstitialAd(this,
				AppConst.id_full_facebook);
		interstitialAd.setAdListener(this);
		interstitialAd.loadAd();
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
	}

	@Override
	public void onAdClicked(Ad ad) {
	}

	@Override
	protected void onDestroy() {
		// The ad is released before the activity tears down.
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		super.onDestroy();
		// myVideo is created in initVideoView before the file check that may finish early, so it
		// is already set when this runs.
		myVideo.stopPlayback();
		unbindDrawables(layoutRoot);
	}

	/**
	 * Same recursive cleanup as the list screen: clears background callbacks and image drawables,
	 * and empties plain view groups but not adapter-backed ones.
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

	/**
	 * Replaces the default back handling. Instead of just finishing, it starts the menu with
	 * NEW_TASK and CLEAR_TASK, which removes this activity and the rest of its task.
	 */
	@Override
	public void onBackPressed(){		
		Intent in = new Intent(this, MenuActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(in);
	}
	
	public void initTitle(){
		// The vertical offset is minus half the screen height plus 4%, and the bar is 8% tall; for
		// 1920 that gives -960 + 76 = -884 and 153 pixels.
		FrameLayout layoutTitle = Util.createLayer(this, 0,
				-(int) (heightScreen * 0.5) + (int) (heightScreen * 0.04),
				witdhScreen, (int) (heightScreen * 0.08));
		layoutTitle.setBackgroundColor(Color.parseColor("#211d1d"));
		layoutRoot.addView(layoutTitle);
		ImageView back = Util.createImageView(this,
				-(int) (witdhScreen * 0.43), 0, (int) (heightScreen * 0.05),
				(int) (heightScreen * 0.05));
		back.setBackgroundResource(R.drawable.icon_back);
		layoutTitle.addView(back);
		// Same navigation as onBackPressed: the menu in a cleared task.
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				Intent in = new Intent(SaveActivity.this, MenuActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
			}
		});	
		TextView sucess=Util.createTextViewCenter(this, 0,  0,  LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		sucess.setText("Save successfull");
		sucess.setTextColor(Color.parseColor("#ffffff"));
		sucess.setTextSize(18);
		layoutTitle.addView(sucess);
	}
	
	public void initShare() {
		// Share icon is a square 8% of screen height wide, offset by 30% of the height.
		ImageView share = Util.createImageView(this, 0, (int) (heightScreen * 0.3),
				(int) (heightScreen * 0.08), (int) (heightScreen * 0.08));
		share.setBackgroundResource(R.drawable.icon_share);
		layoutRoot.addView(share);
		share.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("video/*");
				String shareBody = "Here is the share content body";
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(linkVideo)));
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
			}
		});		
	}
	
	public void initVideoView() {

		// Square container as wide as the screen, holding a player 90% of that width; on a
		// 1080-pixel-wide screen that is 1080 and 972 pixels.
		videoLayout = Util.createLayer(this, 0, -(int) (heightScreen * 0.1),
				witdhScreen, witdhScreen);
		layoutRoot.addView(videoLayout);

		myVideo = Util.createVideoView(this, 0, 0,
				(int) (witdhScreen * 0.9), (int) (witdhScreen * 0.9));
		videoLayout.addView(myVideo);

		// add controls to a MediaPlayer like play, pause.
		if (mediaControls == null) {
			// The controller is created only when none exists; it is anchored to the video view
			// and drives it.
			mediaControls = new MediaController(SaveActivity.this);
			mediaControls.setAnchorView(myVideo);
			mediaControls.setMediaPlayer(myVideo);
			myVideo.setMediaController(mediaControls);
		}
		// When the check fails, the method toasts, finishes and returns before any path is set, so
		// the prepared listener is never installed.
		if (!Util.checkExitFile(linkVideo)) {
			Toast.makeText(SaveActivity.this, "Video can't load",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// set the uri for the video view
		myVideo.setVideoPath(linkVideo);

		// Runs once the player is ready. It turns on looping on the MediaPlayer, shows and enables
		// the controls, and seeks to position. Playback starts only when position is 0; otherwise
		// the video stays paused at that point.
		myVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(final MediaPlayer mp) {
			mp.setLooping(true);
			mediaControls.show();
			mediaControls.setEnabled(true);

			myVideo.seekTo(position);
			if (position == 0) {
				myVideo.start();
			} else {
				myVideo.pause();
				mp.pause();
			}
		}

	});
	}
}
