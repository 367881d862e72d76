/*
 * Lets the user browse folders on external storage, pick up to 30 images, send each one in turn to
 * EditImageActivity, and then run one ffmpeg command that joins the numbered images in
 * CreateVideoKUFU/input into an MP4 before opening EditVideoActivity. onCreate stacks a title bar,
 * a folder list and an image grid that share one area (only one of the two is visible), and a
 * bottom strip of selected thumbnails. listCurrentFile works as a folder stack that the back arrow
 * and onBackPressed pop. The static listSelectPaht keeps the selected paths in order. It is read
 * by the Done button, by the onActivityResult edit loop and by calutationDuration.
 */
package com.galvavo.createvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.galvavo.ladyload.ImageLoader;
import com.galvavo.lib.Util;
import com.galvavo.scanfolder.GridAdapter;
import com.galvavo.scanfolder.GridViewItem;
import com.galvavo.scanfolder.ListAdapter;
import com.galvavo.scanfolder.ScanDirectionImage;
import com.galvavo.scanfolder.ScanImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ScanFolderActivity extends Activity {
	GridView girdView;
	ListView listView;
	FrameLayout layoutRoot;
	int width, height;
	ProgressDialog progressStatus;
	ImageLoader imageLoad;

	/**
	 * Backs the grid of images in the opened folder; loadListImage empties it before each scan.
	 */
	List<GridViewItem> imageItems = new ArrayList<GridViewItem>();
	/**
	 * Backs the folder list; loadDirection empties it before each scan.
	 */
	List<GridViewItem> directionItems = new ArrayList<GridViewItem>();
	public static GridAdapter adapterImage;

	ScanImage scanImage;
	ScanDirectionImage scanFile;

	File rootFile;
	/**
	 * Navigation stack whose first entry is the storage root; with only that entry left, going
	 * back leaves the activity.
	 */
	List<File> listCurrentFile = new ArrayList<File>();

	private FrameLayout layoutGrid;
	private FrameLayout layoutList;
	private FrameLayout layoutSelect;
	private FrameLayout layoutTilte;

	LinearLayout layoutContainImageSelect;
	TextView textNumberSelect;
	TextView titleDirection;
	ListAdapter adapterDirection;
	/**
	 * Index into listSelectPaht of the image being sent to the editor; it is reset to 0 before
	 * each editing pass and after the last image.
	 */
	int currentEditImage = 0;
	final int SELECT_PHOTO_SAVE = 1;
	final String KEY_INDEX_NAME = "index_name";
	/**
	 * Selected paths in click order; the same path can appear more than once because grid clicks
	 * never check for it.
	 */
	public static ArrayList<String> listSelectPaht = new ArrayList<String>();
	/**
	 * Seconds each image stays on screen in the video, set by calutationDuration before editing
	 * starts.
	 */
	float duration_frame = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_scan_folder);

		// set width, height screen
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		// The list is static, so it is cleared here to drop selections left by an earlier
		// instance.
		listSelectPaht.clear();

		// create layout
		layoutRoot = findViewById(R.id.layoutRoot);
		// Screen split by height: title 6%, list or grid 74% starting below the title, selection
		// strip 20% at the bottom; at 2000 px that gives 120, 1480 (from y=120) and 400.
		layoutTilte = Util.createLayerTop(this, 0, 0, width,
				(int) (height * 0.06));
		layoutList = Util.createLayerTop(this, 0, (int) (height * 0.06), width,
				(int) (height * 0.74));
		layoutGrid = Util.createLayerTop(this, 0, (int) (height * 0.06), width,
				(int) (height * 0.74));
		layoutSelect = Util.createLayerBottom(this, 0,
				0, width, (int) (height * 0.2));

		layoutGrid.setBackgroundColor(Color.parseColor("#ffffff"));
		// Add order sets drawing order, so the title bar is added last and drawn over the others.
		layoutRoot.addView(layoutList);
		layoutRoot.addView(layoutGrid);
		layoutRoot.addView(layoutSelect);
		layoutRoot.addView(layoutTilte);
		layoutTilte.setBackgroundColor(Color.parseColor("#282828"));
		// The folder list shows first; the grid only appears once loadListImage runs.
		layoutGrid.setVisibility(View.INVISIBLE);

		imageLoad = new ImageLoader(getApplicationContext());

		// khoi tao thu muc goc
		File currentFile = Environment.getExternalStorageDirectory();
		listCurrentFile.add(currentFile);

		rootFile = Environment.getExternalStorageDirectory();

		// tao list image
		listView = new ListView(this);
		listView.setDividerHeight(1);
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(pa);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only directory rows react: the folder's images open in the grid and the folder
				// is pushed on the stack so back returns to the list.
				if (directionItems.get(position).isDirectory()) {
					File currentFile = new File(
							directionItems.get(position).getPath());
					loadListImage(currentFile);
					listCurrentFile.add(currentFile);
					// Set after loadListImage so the title is not left blank, since loadDirection
					// clears it.
					titleDirection.setText(currentFile.getName());
				}
			}
		});
		layoutList.addView(listView);

		adapterDirection = new ListAdapter(this, imageLoad, directionItems,
				width);
		listView.setAdapter(adapterDirection);

		// create grid view image
		girdView = new GridView(this);

		FrameLayout.LayoutParams paGrid = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paGrid.gravity = Gravity.TOP;
		girdView.setLayoutParams(paGrid);
		girdView.setNumColumns(4);
		girdView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		girdView.setMinimumHeight(width / 4);
		adapterImage = new GridAdapter(this, imageLoad, imageItems, width);
		girdView.setAdapter(adapterImage);
		layoutGrid.addView(girdView);
		girdView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The 30-image cap matches the top bracket in calutationDuration.
				if (listSelectPaht.size() < 30) {
					girdView.setItemChecked(position, true);
					// This cast relies on initSelectList having placed layoutContainImageSelect
					// inside a HorizontalScrollView.
					HorizontalScrollView soc = (HorizontalScrollView) layoutContainImageSelect
							.getParent();
					layoutContainImageSelect
							.addView(addImageSelect(imageItems.get(position)
									.getPath()));
					// Scrolls the strip to its end so the newest thumbnail shows.
					soc.fullScroll(View.FOCUS_RIGHT);
					listSelectPaht.add(imageItems.get(position).getPath());
					textNumberSelect
							.setText(listSelectPaht.size() + " Images");
				} else {
					Toast.makeText(ScanFolderActivity.this, "Limit Images", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		initSelectList();
		initTitle();
		loadDirection(currentFile);
	}

	public void initTitle() {
		ImageView imageBack = Util.createImageViewLeft(this, width / 40, 0,
				width / 15, width / 15);
		imageBack.setBackgroundResource(R.drawable.icon_back);
		layoutTilte.addView(imageBack);
		imageBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Same stack rule as onBackPressed: pop and show the previous folder, or clear the
				// selection and close at the root.
				if (listCurrentFile.size() > 1) {
					listCurrentFile.remove(listCurrentFile.size() - 1);
					File currentFile = listCurrentFile.get(listCurrentFile
							.size() - 1);
					loadDirection(currentFile);
				} else {
					if (listSelectPaht != null) {
						listSelectPaht.clear();
					}
					imageLoad.clearCache();
					finish();
				}
			}
		});

		final ImageView imageDone = Util.createImageViewRightTop(this,
				width / 40, width / 60, width / 8, width / 16);
		imageDone.setBackgroundResource(R.drawable.icon_done);
		layoutSelect.addView(imageDone);

		titleDirection = Util.createTextViewCenter(this, 0, 0,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleDirection.setTextColor(Color.WHITE);
		titleDirection.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		layoutTilte.addView(titleDirection);

		imageDone.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// At least two images are needed; with fewer, a toast appears instead of starting
				// the edit pass.
				if (listSelectPaht.size() > 1) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						imageDone.setBackgroundResource(R.drawable.icon_done_press);
					}
					// On release the pass starts at index 0. The folders are reset and the
					// duration fixed, then the first path goes out with index name 1, which
					// onActivityResult reads back as the next index.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						currentEditImage = 0;
						imageDone.setBackgroundResource(R.drawable.icon_done);

						initFolder();
						calutationDuration();
						String link = listSelectPaht.get(currentEditImage);
						Intent in = new Intent(ScanFolderActivity.this,
								EditImageActivity.class);
						in.putExtra("link", link);
						in.putExtra(KEY_INDEX_NAME, currentEditImage + 1);
						startActivityForResult(in, SELECT_PHOTO_SAVE);
					}
				} else {
					Toast.makeText(ScanFolderActivity.this,
							"Select more 1 pictures", Toast.LENGTH_SHORT).show();
				}
				// Returning true consumes every touch so the press and release images are handled
				// here only.
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(layoutRoot);
		imageLoad.clearCache();
	}

	/**
	 * Walks the view tree depth-first, dropping background callbacks and image drawables, then
	 * removes the children of plain containers; adapter views are neither walked nor emptied.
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

	public void initFolder() {
		// Deletes and recreates both working folders so numbered frames and temp videos from an
		// earlier run cannot join this one.
		Util.deleteDir(new File(Environment.getExternalStorageDirectory(),
				"CreateVideoKUFU/input"));
		Util.createDirIfNotExists("CreateVideoKUFU/input");
		Util.deleteDir(new File(Environment.getExternalStorageDirectory(),
				"CreateVideoKUFU/output_temp"));
		Util.createDirIfNotExists("CreateVideoKUFU/output_temp");
	}

	public void calutationDuration() {
		// Brackets by count: 1–10 images give 1 s each, 11–20 give 0.6 s, 21–30 give 0.4 s; for
		// example 15 images give 0.6 s, about 9 s of video.
		if (listSelectPaht.size() <= 10) {
			duration_frame = 1;
		} else if (listSelectPaht.size() <= 20) {
			duration_frame = 0.6f;
		} else if (listSelectPaht.size() <= 30) {
			duration_frame = 0.4f;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
		case SELECT_PHOTO_SAVE:
			// Only RESULT_OK continues the loop; any other result stops it without making a video.
			if (resultCode == RESULT_OK) {
				// The returned index name is the next image to edit; a missing extra gives 0 and
				// restarts at the first image.
				currentEditImage = imageReturnedIntent.getIntExtra(
						KEY_INDEX_NAME, 0);
				// With 3 images the editor is sent index names 1, 2 and 3; when 3 comes back it
				// equals the size, so createVideo runs instead.
				if (currentEditImage < listSelectPaht.size()) {
					String link = listSelectPaht.get(currentEditImage);
					Intent in = new Intent(ScanFolderActivity.this,
							EditImageActivity.class);
					in.putExtra("link", link);
					in.putExtra(KEY_INDEX_NAME, currentEditImage + 1);
					startActivityForResult(in, SELECT_PHOTO_SAVE);
				} else {
					currentEditImage = 0;
					createVideo();
				}
			}
			break;
		}

	}

	public void initSelectList() {
		textNumberSelect = Util.createTextView(this, width / 50, width / 50,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textNumberSelect.setTextColor(Color.WHITE);
		textNumberSelect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		textNumberSelect.setAlpha(0.7f);
		layoutSelect.addView(textNumberSelect);

		HorizontalScrollView ho = new HorizontalScrollView(this);
		layoutSelect.addView(ho);

		layoutContainImageSelect = Util.createLayerLineroButton(this, 0, 0,
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		ho.addView(layoutContainImageSelect);
	}

	/**
	 * Builds one thumbnail cell: a frame of width/5 holding a width/6 image and a width/25 remove
	 * button; at width 1080 that is 216, 180 and 43 px, with 5 px margins.
	 */
	public FrameLayout addImageSelect(final String paht) {
		final FrameLayout layout = new FrameLayout(this);
		LinearLayout.LayoutParams paroot = new LinearLayout.LayoutParams(
				width / 5, width / 5);
		paroot.gravity = Gravity.BOTTOM;
		layout.setLayoutParams(paroot);

		// create image
		final ImageView image = new ImageView(this);
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(width / 6,
				width / 6);
		pa.gravity = Gravity.BOTTOM;
		image.setPadding(4, 4, 4, 4);
		image.setLayoutParams(pa);
		layout.addView(image);
		image.setScaleType(ScaleType.CENTER_CROP);
		imageLoad.DisplayImage(paht, image, width / 8);

		// create image clear
		final ImageView imageExit = new ImageView(this);
		FrameLayout.LayoutParams paback = new FrameLayout.LayoutParams(
				width / 25, width / 25);
		paback.gravity = Gravity.LEFT | Gravity.TOP;
		paback.topMargin = width / 200;
		paback.leftMargin = width / 200;
		imageExit.setLayoutParams(paback);
		imageExit.setBackgroundResource(R.drawable.icon_remove);
		layout.addView(imageExit);
		imageExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Removing the cell clears its bitmap, drops the view and deletes the first
				// matching path, so a path picked twice needs two removals.
				image.setBackground(null);
				image.setImageBitmap(null);

				imageExit.setBackgroundResource(0);
				layoutContainImageSelect.removeView(layout);
				removeStringArray(listSelectPaht, paht);
				textNumberSelect.setText(listSelectPaht.size() + " Images");
			}
		});
		return layout;
	}

	/**
	 * Removes only the first equal entry.
	 */
	public void removeStringArray(ArrayList<String> list, String name) {
		for (String s : list) {
			if (s.equals(name)) {
				list.remove(s);
				// Breaking right after remove stops the for-each before its iterator sees the
				// changed list, which would otherwise throw ConcurrentModificationException.
				break;
			}
		}
	}

	private void loadDirection(File path) {
		// Clearing and notifying first makes stale rows vanish before the new scan fills the list.
		directionItems.clear();

		adapterDirection.notifyDataSetChanged();
		titleDirection.setText("");
		// A running scan is stopped first, and a new one starts only if the old one reports itself
		// cancelled.
		if (scanFile != null) {
			scanFile.stopScan();
			if (scanFile.isCancelled()) {
				scanFile = new ScanDirectionImage(this, path, directionItems,
						adapterDirection);
				scanFile.execute();
			}
		} else {
			scanFile = new ScanDirectionImage(this, path, directionItems,
					adapterDirection);
			scanFile.execute();
		}
		// Switches the shared area back to the folder list.
		layoutList.setVisibility(View.VISIBLE);
		layoutGrid.setVisibility(View.INVISIBLE);
	}

	public void loadListImage(File path) {
		imageItems.clear();
		adapterImage.notifyDataSetChanged();
		// Same stop-then-restart rule as loadDirection, for the image grid.
		if (scanImage != null) {
			scanImage.stopScan();
			if (scanImage.isCancelled()) {
				scanImage = new ScanImage(this, path.getPath(), imageItems);
				scanImage.execute();
			}
		} else {
			scanImage = new ScanImage(this, path.getPath(), imageItems);
			scanImage.execute();
		}
		layoutList.setVisibility(View.INVISIBLE);
		layoutGrid.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		if (listCurrentFile.size() > 1) {
			listCurrentFile.remove(listCurrentFile.size() - 1);
			File currentFile = listCurrentFile.get(listCurrentFile.size() - 1);
			loadDirection(currentFile);
		} else {
			if (listSelectPaht != null) {
				listSelectPaht.clear();
			}
			imageLoad.clearCache();
			super.onBackPressed();
		}
	}

	public void createVideo() {
		// While the progress dialog is showing, a second call does nothing, so only one encode
		// runs at a time.
		if (progressStatus != null && progressStatus.isShowing()) {

		} else {
			if (listSelectPaht.size() > 1) {
				Util.deleteDir(new File(Environment
						.getExternalStorageDirectory(),
						"CreateVideoKUFU/output_temp"));
				Util.createDirIfNotExists("CreateVideoKUFU/output_temp");
				progressStatus = ProgressDialog.show(this, "Copying files..",
						"", true);
				progressStatus.show();
				String rootFile = Environment.getExternalStorageDirectory()
						.getPath();
				// With -start_number 0 ffmpeg reads 0.jpg, 1.jpg and onward from the input folder
				// in order.
				String nameImagesInput = rootFile + "/CreateVideoKUFU/input/%d.jpg";
				String temp_out = rootFile + "/CreateVideoKUFU/output_temp/"
						+ Util.createNameTime() + "temp_basic.mp4";

				// The input rate is one frame per duration_frame seconds; 0.6f gives "-framerate
				// 1/0.6" and 1f gives "1/1.0". Output is 13 fps, yuv420p, scaled to 480x480.
				String cmd1 = "-framerate 1/"+duration_frame
						+ " -start_number 0 -i " + nameImagesInput
						+ " -c:v libx264 -r 13 -pix_fmt yuv420p -vf scale=480x480 "
						+ temp_out;

				// Splitting on spaces turns each token into one ffmpeg argument.
				String[] command1 = cmd1.split(" ");

				ArrayList<String[]> listComae = new ArrayList<String[]>();

				listComae.add(command1);

				// The chain starts at index 0 and opens the video editor with temp_out once every
				// command has finished.
				execFFmpegBinary(0, listComae, temp_out);

			} else {
				Toast.makeText(this, "Select more 1 pictures", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Runs command[index] and, when it finishes, chains to the next entry until the list is
	 * exhausted; only then does it open EditVideoActivity with nameOutput. A failed command ends
	 * the chain instead. Indices are 0-based, so
	 * lastIndex is the count of commands done after this one.
	 */
	private void execFFmpegBinary(final int index,
			final ArrayList<String[]> command, final String nameOutput) {
		final int lastIndex=index+1;
		try {
			FFMPEG.getInstance(this);
			FFMPEG.ffmpeg.execute(command.get(lastIndex-1),
					new ExecuteBinaryResponseHandler() {
						// Set in onFailure and read in onFinish, where it ends the chain.
						boolean failed;
						@Override
						public void onFailure(String s) {
							failed = true;
						}

						@Override
						public void onSuccess(String s) {
						}

						@Override
						public void onProgress(String s) {
							// Shows in the dialog the latest text ffmpeg reports.
							progressStatus.setMessage("Processing\n" + s);
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
							if (lastIndex == command.size() || failed) {
								try {
									if (progressStatus != null
											&& progressStatus.isShowing()) {
										progressStatus.dismiss();
									}
								} catch (final IllegalArgumentException e) {
									// Do nothing.
								} catch (final Exception e) {
									// Do nothing.
								} finally {
									// Nulling the dialog lets createVideo's guard accept the next
									// run.
									progressStatus = null;
								}
								// A failed step ends the chain without opening the editor.
								if (failed) {
									Toast.makeText(ScanFolderActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
									return;
								}
								Intent in = new Intent(ScanFolderActivity.this,
										EditVideoActivity.class);
								in.putExtra("KEY_LINK_VIDEO",
										nameOutput);
								// The per-image duration goes along with the video path.
								in.putExtra("KEY_DURATION", duration_frame);
								startActivity(in);
							} else {
								execFFmpegBinary(lastIndex, command, nameOutput);
							}
						}
					});
		} catch (FFmpegCommandAlreadyRunningException e) {
		}
	}
	/**
	 * Writes the bitmap as 0.jpg at full JPEG quality into the input folder, replacing any earlier
	 * 0.jpg, and returns its path.
	 */
	public String savePhoto(Bitmap bmp) {
		Util.createDirIfNotExists("CreateVideoKUFU/input");
		File imageFileFolder = new File(
				Environment.getExternalStorageDirectory(),
				"/CreateVideoKUFU/input");
		imageFileFolder.mkdir();
		File imageFileName = new File(imageFileFolder, "0.jpg");
		// Stays empty if opening the file or compressing throws.
		String link = "";
		try (FileOutputStream out = new FileOutputStream(imageFileName)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			link = imageFileName.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return link;
	}

}
