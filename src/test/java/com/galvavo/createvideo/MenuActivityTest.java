/*
 * Robolectric tests for the start menu and the screens it opens. Each test finds the menu's icons
 * in the root FrameLayout, taps or touches them, and checks which Intent the menu starts next.
 * Every test runs TestSupport.setUp first and builds a fresh MenuActivity. The My Video tests open
 * that screen by replaying the Intent that the menu's third icon starts. Files written under
 * external storage decide what the My Video list shows.
 */
package com.galvavo.createvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavo.ladyload.AllBanerActivity;
import com.galvavo.ladyload.AllProductsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Keeps only the ImageView children that have a background, in child order. The startup test
	 * checks that exactly four pass this filter, and the other tests index the list as studio,
	 * edit, my video, photo.
	 */
	private List<ImageView> icons(MenuActivity menu) {
		FrameLayout root = menu.findViewById(R.id.layout_root);
		List<ImageView> icons = new ArrayList<>();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof ImageView && root.getChildAt(i).getBackground() != null) {
				icons.add((ImageView) root.getChildAt(i));
			}
		}
		return icons;
	}

	private int backgroundRes(ImageView view) {
		// Robolectric's drawable shadow records the resource id each drawable was inflated from,
		// so pressed and normal states can be compared with R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void startShowsBackgroundAndFourIconsAndCopiesTheImages() throws Exception {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		File copied = new File(Environment.getExternalStorageDirectory(), "CreateVideoKUFU/input_temp/0.png");
		// The image copy finishes after setup returns, so this polls until 0.png exists and the
		// progress dialog has closed, and fails after 10000 ms.
		assertTrue(TestSupport.waitFor(() -> copied.exists() && !menu.progressStatus.isShowing(), 10000));

		FrameLayout root = menu.findViewById(R.id.layout_root);
		ImageView background = (ImageView) root.getChildAt(0);
		// The full-screen picture at child 0 is scaled to the width stored in
		// MenuActivity.witdhScreen.
		assertEquals(MenuActivity.witdhScreen, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
		List<Integer> shown = new ArrayList<>();
		for (ImageView icon : icons(menu)) {
			shown.add(backgroundRes(icon));
		}
		assertTrue(shown.contains(R.drawable.icon_studio));
		assertTrue(shown.contains(R.drawable.icon_video_edit));
		assertTrue(shown.contains(R.drawable.icon_my_video));
		assertTrue(shown.contains(R.drawable.icon_photo_app));
		assertEquals(4, shown.size());
	}

	@Test
	public void iconsOpenTheirScreensAndShowPressedState() throws Exception {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		List<ImageView> icons = icons(menu);
		// These names only hold while the icons are added to the root in this order.
		ImageView studio = icons.get(0), edit = icons.get(1), myVideo = icons.get(2), photo = icons.get(3);

		// The studio icon opens a store page as an ACTION_VIEW Intent whose data ends with this
		// app's details query.
		TestSupport.tap(studio);
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getData().toString().endsWith("details?id=com.galvavo.createvideo"));

		// ACTION_DOWN must come before ACTION_UP. Down swaps in the pressed drawable, and up
		// restores the normal one and then starts the screen.
		TestSupport.touch(edit, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.icon_video_edit_press, backgroundRes(edit));
		TestSupport.touch(edit, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.icon_video_edit, backgroundRes(edit));
		assertEquals(ScanFolderActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		TestSupport.touch(myVideo, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.icon_my_video_press, backgroundRes(myVideo));
		TestSupport.touch(myVideo, MotionEvent.ACTION_UP);
		assertEquals(MyVideoActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		TestSupport.touch(photo, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.icon_photo_app_press, backgroundRes(photo));
		TestSupport.touch(photo, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.icon_photo_app, backgroundRes(photo));
		assertEquals(AllBanerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// Back does not finish the menu; it starts AllProductsActivity instead.
		menu.onBackPressed();
		assertFalse(menu.isFinishing());
		assertEquals(AllProductsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void houseAdScreensOpenAndClose() {
		// Both house-ad screens finish on back, and the products screen must build its window
		// first.
		AllBanerActivity baner = Robolectric.setupActivity(AllBanerActivity.class);
		baner.onBackPressed();
		assertTrue(baner.isFinishing());
		AllProductsActivity products = Robolectric.setupActivity(AllProductsActivity.class);
		assertNotNull(products.getWindow().getDecorView());
		products.onBackPressed();
		assertTrue(products.isFinishing());
	}

	/**
	 * Builds MyVideoActivity from the exact Intent the menu started, so any extras the menu adds
	 * reach the screen as they would in the app.
	 */
	private MyVideoActivity openMyVideo() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		TestSupport.tap(icons(menu).get(2));
		Intent open = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(MyVideoActivity.class, open).setup().get();
	}

	@Test
	public void myVideoListsSavedVideosAndOpensTheTappedOne() throws Exception {
		File output = new File(Environment.getExternalStorageDirectory(), "CreateVideoKUFU/output");
		output.mkdirs();
		new File(output, "first.mp4").createNewFile();
		new File(output, "second.mp4").createNewFile();
		// The .txt file must not appear, which is why the adapter count is expected to reach 2 and
		// not 3.
		new File(output, "notes.txt").createNewFile();
		MyVideoActivity myVideo = openMyVideo();
		assertTrue(TestSupport.waitFor(() -> myVideo.adapter.getCount() == 2, 5000));

		ListView list = (ListView) ((FrameLayout) myVideo.findViewById(R.id.layout_grid)).getChildAt(0);
		List<String> names = new ArrayList<>();
		// getView with a null convertView builds a fresh row. The names are checked as a set
		// because the listing order is not asserted.
		for (int i = 0; i < 2; i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		assertTrue(names.contains("first.mp4") && names.contains("second.mp4"));

		// Clicking row 1 must play the second entry of listDirectionCurrent as a video/mp4 file
		// Uri.
		shadowOf(list).performItemClick(1);
		Intent play = shadowOf(myVideo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals(Uri.fromFile(myVideo.listDirectionCurrent.get(1)), play.getData());

		FrameLayout title = myVideo.findViewById(R.id.layoutTitle);
		// The first child of the title bar acts as the close button.
		TestSupport.tap(title.getChildAt(0));
		assertTrue(myVideo.isFinishing());
	}

	@Test
	public void myVideoWithoutSavedVideosShowsAnEmptyListAndTitleCloses() throws Exception {
		MyVideoActivity myVideo = openMyVideo();
		// The condition never holds, so this only waits 300 ms and gives a background scan time to
		// finish before the empty count is checked.
		TestSupport.waitFor(() -> false, 300);
		assertEquals(0, myVideo.adapter.getCount());
		TestSupport.tap(TestSupport.findText(myVideo.findViewById(R.id.layoutTitle), "My video"));
		assertTrue(myVideo.isFinishing());
	}
}
