/*
 * Shows a full-screen grid of themes under a "Theme Studio" title bar, with a spinning loading
 * image while LoadInforBorder fetches the entries. The grid starts invisible, and both it and the
 * loading frame are passed to LoadInforBorder, which is run with execute() after its static
 * adsList is replaced by a fresh list. Screen width and height are stored in public static fields,
 * and pressing back returns RESULT_OK.
 */
package com.galvavo.createvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavo.createvideo.fragment.LazyAdapterBoder;

import java.util.ArrayList;

public class ThemeActivity extends Activity {
	GridView lv;
	FrameLayout layoutLoad;
	public static LazyAdapterBoder adapter;
	/**
	 * Screen size in pixels, static so other classes can read it; refreshed on each onCreate.
	 */
	public static int witdhScreen, heightScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.all_products);
		Display display = getWindowManager().getDefaultDisplay();
		// Get screen size
		witdhScreen = display.getWidth();
		heightScreen = display.getHeight();
		// Empties any list left over from an earlier visit before a new one is installed.
		if (LoadInforBorder.adsList != null)
			LoadInforBorder.adsList.clear();
		lv = findViewById(R.id.grid);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		// The grid fills the 94% of the height below the 6% title bar; the same params object is
		// reused for the loading frame, so both cover the same area.
		FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(witdhScreen, (int) (heightScreen * 0.94));
		par.topMargin = (int) (heightScreen * 0.06);
		par.leftMargin = 0;
		lv.setLayoutParams(par);
		lv.setVerticalSpacing((int) (heightScreen * 0.01));
		lv.setHorizontalSpacing((int) (heightScreen * 0.01));

		FrameLayout frameRoot = findViewById(R.id.frameRoot);
		frameRoot.getLayoutParams().height = heightScreen;
		frameRoot.getLayoutParams().width = witdhScreen;
		FrameLayout title = new FrameLayout(this);
		FrameLayout.LayoutParams parTitle = new FrameLayout.LayoutParams(witdhScreen, (int) (heightScreen * 0.06));
		parTitle.topMargin = 0;
		parTitle.leftMargin = 0;
		title.setLayoutParams(parTitle);
		title.setBackgroundColor(Color.parseColor("#282828"));
		frameRoot.addView(title);

		FrameLayout.LayoutParams parText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		parText.gravity = Gravity.CENTER;
		TextView text = new TextView(this);
		text.setText("Theme Studio");
		text.setTextAppearance(this, android.R.style.TextAppearance_Large);
		text.setLayoutParams(parText);
		text.setTextColor(Color.WHITE);
		title.addView(text);

		lv.setVisibility(View.INVISIBLE);
		layoutLoad = findViewById(R.id.frame_loading);
		layoutLoad.setLayoutParams(par);
		ImageView imageLadong = findViewById(R.id.load_icon);
		imageLadong.getLayoutParams().width = (int) (witdhScreen * 0.3);
		imageLadong.getLayoutParams().height = (int) (witdhScreen * 0.3);
		// Spins the loading icon two full turns about its centre every four seconds and repeats
		// without end.
		Animation animation = new RotateAnimation(0.0f, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(4000);
		animation.setRepeatCount(Animation.INFINITE);
		imageLadong.setAnimation(animation);
		LoadInforBorder.adsList = new ArrayList<>();
		new LoadInforBorder(this, lv, layoutLoad, true).execute();
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK with an empty intent, whatever happened on this screen.
		Intent returnIntent = new Intent();
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
