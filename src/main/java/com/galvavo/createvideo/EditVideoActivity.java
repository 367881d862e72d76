/*
 * Runs the editor screen for a photo slideshow video. It plays the video passed in the intent and
 * lets the user choose a border overlay, a looping effect clip, background music and how many
 * seconds each photo is shown. Each edit becomes a list of ffmpeg argument arrays that run one at
 * a time; the last output replaces the preview or, when saving, opens SaveActivity. Edit state
 * lives in fields, several of them static and reset in onCreate. linkBasicVideo is the plain
 * slideshow and linkVideo the file playing. linkAudio, effectItem and the two border paths record
 * the user's choices.
 */
package com.galvavo.createvideo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.galvavo.ladyload.ImageLoader;
import com.galvavo.lib.ItemDuration;
import com.galvavo.lib.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.ArrayList;

/**
 * The activity is its own interstitial ad listener, so the ad callbacks below run on this
 * instance. All of the editor's views are built in code on top of layout_root, not declared in the
 * layout file.
 */
public class EditVideoActivity extends Activity implements InterstitialAdListener{

	TextView DurationCurrent;
	/**
	 * Scratch values shared by the two time labels. lenght first holds a duration or position in
	 * ms and is then cut down to the remainder after hours and minutes are removed.
	 */
	int hour, m, s, lenght;
	TextView lenghtText;
	/**
	 * An empty string means no music is chosen, and every save and effect branch tests for it. It
	 * is static, so onCreate resets it. The back-press dialog clears it again before finishing.
	 */
	public static String linkAudio="";
	/**
	 * Set by addEffectToVideo to the file name of the effect last applied to the preview. onCreate
	 * resets it because static values outlive an earlier editor instance.
	 */
	public static String linkEffect = "";
	/**
	 * Full path of a border image downloaded to external storage. At most one of this and
	 * bitmapLinkBoderResource is non-null, because every border click sets one and clears the
	 * other. When both are null, the saves take their no-border branch.
	 */
	String bitmapLinkBoder = null;
	/**
	 * Asset path of a built-in border, such as one of the bother/botherN.png files.
	 * getCommandAddTheme decodes it again when a save runs.
	 */
	String bitmapLinkBoderResource= null;
	ImageView backButton;
	ImageView saveButton;
	FrameLayout titleLayout;
	FrameLayout featureLayout;
	FrameLayout videoLayout;
	public FrameLayout layoutRoot;
	FrameLayout layoutTheme;
	LinearLayout layoutBoder;
	FrameLayout videoEffectLayout;
	FrameLayout layoutEffectBottom;
	/**
	 * Seconds each photo is shown. Every builder multiplies it by the photo count to get the
	 * slideshow length. It is static so that the static command builders can read it.
	 */
	public static float DURATION_FRAME = 1f;
	VideoView myVideo;
	/**
	 * Screen size in pixels, taken from the default display in onCreate. Nearly every view size
	 * and margin in this class is a fraction of these two values.
	 */
	public static int witdhScreen;
	public static int heightScreen;
	/**
	 * The file currently loaded in the VideoView. The no-border saves start from it, so music or
	 * an effect already mixed into it is kept.
	 */
	public static String linkVideo;
	public static String linkBasicVideo;//use for effect,theme;
	/**
	 * Music length in ms. onCreate sets it to 0, and it is refreshed from the music picker's
	 * result. It is compared with the slideshow length to decide whether ffmpeg gets -shortest.
	 */
	public static int duration_music=42000;
	public ImageLoader imageLoader;
	/**
	 * Thumbnails decoded by this class for the border and effect strips. onDestroy recycles every
	 * entry.
	 */
	ArrayList<Bitmap> listBitmapRecyle;
	FrameLayout bordervideoLayout;
	/**
	 * Full-size border bitmap currently set as the background of bordervideoLayout. It is recycled
	 * before each replacement and in onDestroy.
	 */
	Bitmap resourceBorder;
	boolean flag1 =false;
	FrameLayout layoutMusic;
	FrameLayout buttonMusic;
	SeekBar seekBar;
	ImageView playbtn;
	/**
	 * Tracks the play/pause button. The button's icon is swapped to match each time it changes.
	 */
	boolean playing = true;
	/**
	 * One progress dialog shared by all ffmpeg chains. The chain runners set it to null when they
	 * finish, so the next operation creates a new one; addEffectToVideo reuses it if it is still
	 * present.
	 */
	ProgressDialog progressStatus;
	public static ItemEffect effectItem = null;//to get itemEffect to Save.
	LinearLayout layoutEffectContain;
	ImageView iconTheme;
	ImageView iconDuration;
	ImageView iconMusic;
	ImageView iconEffect; 

	private InterstitialAd interstitialAd;

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		
	}

	@Override
	public void onError(Ad ad, AdError error) {
		
	}

	/**
	 * The ad is shown as soon as it has loaded. Any exception from show is caught, so a failed
	 * display leaves the editor running.
	 */
	@Override
	public void onAdLoaded(Ad ad) {
		try {
			interstitialAd.show();
		} catch (Exception e) {

		}
		
	}

	@Override
	public void onAdClicked(Ad ad) {
		
	}

	@Override
	public void onLoggingImpression(Ad ad) {
		
	}

	/**
	 * Creates the interstitial with the placement id from AppConst and registers this activity as
	 * its listener, so onAdLoaded can display it.
	 */
	private void loadInterstitialAd() {
		
	        interstitialAd = new InterstitialAd(this, AppConst.id_full_facebook);
	        interstitialAd.setAdListener(this);
	        interstitialAd.loadAd();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The window feature must be requested before setContentView, because Android rejects the
		 // request once content has been set.
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 	 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_edit_video);
		// The display's width and height in pixels are stored in the static fields before any init
		// method runs, because every init method sizes its views from them.
		Display display = getWindowManager().getDefaultDisplay();
		imageLoader = new ImageLoader(getApplicationContext());
		witdhScreen = display.getWidth();
		heightScreen = display.getHeight();
		// KEY_LINK_VIDEO names the slideshow file to edit, and KEY_DURATION gives its seconds per
		// photo, 1 if the extra is absent. The unedited video also becomes linkBasicVideo, the
		// base for later effects and saves.
		linkVideo = getIntent().getStringExtra("KEY_LINK_VIDEO");
		DURATION_FRAME = getIntent().getFloatExtra("KEY_DURATION", 1f);
		linkBasicVideo = linkVideo;
		// The static edit state is cleared here, so a new editor does not inherit music, an effect
		// or a music length from an earlier one.
		linkAudio= "";
		duration_music=0;
		linkEffect = "";
		effectItem = null;
		layoutRoot = findViewById(R.id.layout_root);
		// The list must exist before initLayoutTheme runs, because the sdcard border and effect
		// loaders append their thumbnails to it.
		listBitmapRecyle = new ArrayList<Bitmap>();
		// The order matters. initVideoView creates myVideo and bordervideoLayout. initSeebar then
		// attaches listeners to myVideo and creates playbtn. initLayoutTheme comes after both,
		// because its border buttons draw into bordervideoLayout.
		initTitle();
		initFeature();
		initVideoView();
		initSeebar();
		initLayoutTheme();
		loadInterstitialAd();
	}
	public void initLayoutTheme(){
		// Theme, music and effect panels are all built with the same geometry: 0.42 of the screen
		// height for the second position value and 0.14 of it for the height. On a 1920 px tall
		// screen those are 806 and 268. The feature buttons keep at most one of them visible.
		layoutTheme = Util.createLayer(EditVideoActivity.this, 0, (int)(heightScreen*0.42), witdhScreen, (int)(heightScreen*0.14));
		layoutRoot.addView(layoutTheme);
		HorizontalScrollView scor = new HorizontalScrollView(EditVideoActivity.this);
		scor.setHorizontalScrollBarEnabled(false);
		layoutBoder = new LinearLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams par1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int)(heightScreen*0.12));
		par1.gravity = Gravity.LEFT;
		layoutBoder.setLayoutParams(par1);
		scor.addView(layoutBoder);
		layoutTheme.addView(scor);
		layoutTheme.setVisibility(View.INVISIBLE);
		// The strip's first button is the "none" tile. It passes 0 as the border resource, which
		// removes any border. Built-in asset borders follow, then downloaded ones, then the
		// download tile. onActivityResult rebuilds the strip in this same order.
		addButtonBorder(layoutBoder, R.drawable.icon_none, 0);
		addButtonBorderAssets(layoutBoder, "bother/icon_bother1.png", "bother/bother1.png");
		addButtonBorderAssets(layoutBoder, "bother/icon_bother2.png", "bother/bother2.png");
		addButtonBorderAssets(layoutBoder, "bother/icon_bother3.png", "bother/bother3.png");
		addButtonBorderAssets(layoutBoder, "bother/icon_bother4.png", "bother/bother4.png");
		addButtonBorderAssets(layoutBoder, "bother/icon_bother5.png", "bother/bother5.png");
		addButtonBorderAssets(layoutBoder, "bother/icon_bother6.png", "bother/bother6.png");
		addButtonBorderAssets(layoutBoder, "bother/icon_bother7.png", "bother/bother7.png");
		addButtonBorderAssets(layoutBoder, "bother/icon_bother8.png", "bother/bother8.png");
		addButtonBorderAssets(layoutBoder, "bother/icon_bother9.png", "bother/bother9.png");
		addButtonBorderAssets(layoutBoder, "bother/icon_bother10.png", "bother/bother10.png");
		loadBorderFromSdcard(layoutBoder);
		addButtonBorderDownload(layoutBoder);
		layoutMusic = Util.createLayer(EditVideoActivity.this, 0, (int)(heightScreen*0.42), witdhScreen, (int)(heightScreen*0.14));
		layoutRoot.addView(layoutMusic);
		layoutMusic.setVisibility(View.INVISIBLE);
		// buttonMusic is 0.4 of the screen width wide and 0.08 of it high, 432 by 86 px on a 1080
		// px wide screen. Its label is rebuilt each time the music panel opens.
		buttonMusic = Util.createLayer(EditVideoActivity.this, 0, 0, (int)(witdhScreen*0.4), (int)(witdhScreen*0.08));
		buttonMusic.setBackgroundResource(R.drawable.triangle);
		layoutMusic.addView(buttonMusic);
		buttonMusic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layoutMusic.setVisibility(View.INVISIBLE);
				iconMusic.setBackgroundResource(R.drawable.icon_music);
				// The picker receives the seconds per photo. On RESULT_OK, onActivityResult under
				// KEY_ADD_MUSIC reads back the new video, the audio path and its duration.
				Intent in = new Intent(EditVideoActivity.this, ListMusicActivity2.class);
				in.putExtra("DURATION_FRAME", DURATION_FRAME);
				startActivityForResult(in, KEY_ADD_MUSIC);
				
			}
		});
		// The effect panel must exist before initEffect runs, because initEffect adds its scroll
		// strip to layoutEffectBottom.
		layoutEffectBottom = Util.createLayer(EditVideoActivity.this, 0, (int)(heightScreen*0.42), witdhScreen, (int)(heightScreen*0.14));
		layoutRoot.addView(layoutEffectBottom);
		layoutEffectBottom.setVisibility(View.INVISIBLE);
		initEffect();
	}
	public void addButtonBorderAssets(LinearLayout parent,final String sourceIcon,final String sourceSet){
		// Each tile is a 0.10-height frame holding a 0.09-height image, which leaves a gap between
		// tiles in the horizontal strip. The thumbnail is loaded through imageLoader with 150 as
		// its size argument.
		FrameLayout frame = Util.createLayer(EditVideoActivity.this, 0, 0, (int)(heightScreen*0.10), (int)(heightScreen*0.10));
		ImageView but1 = Util.createImageView(EditVideoActivity.this, 0, 0, (int)(heightScreen*0.09), (int)(heightScreen*0.09));
		imageLoader.DisplayImage(sourceIcon, but1, 150);
		frame.addView(but1);
		parent.addView(frame);
		but1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The border is decoded at 0.85 of the screen width, with the width capped at
				// 1080. A 1440 px screen gives 1080 × 0.85 = 918, and a 720 px screen gives 612.
				int maxWidht = witdhScreen>1080?1080:witdhScreen;
				// The background is cleared before the old bitmap is recycled, so the view never
				// draws a recycled bitmap.
				bordervideoLayout.setBackground(null);
				recyleBitmap(resourceBorder);
				resourceBorder = Util.getBitmapFromAsset(EditVideoActivity.this, sourceSet, (int)(maxWidht*0.85));
				BitmapDrawable ob= new BitmapDrawable(getResources(),resourceBorder);
				bordervideoLayout.setBackground(ob);
				bitmapLinkBoderResource = sourceSet;
				bitmapLinkBoder = null;
			}
		});
	}
	public void initEffect(){
		
		HorizontalScrollView scor = new HorizontalScrollView(EditVideoActivity.this);
		scor.setHorizontalScrollBarEnabled(false);
		layoutEffectContain = new LinearLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams par1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int)(heightScreen*0.12));
		par1.gravity = Gravity.LEFT;
		layoutEffectContain.setLayoutParams(par1);
		scor.addView(layoutEffectContain);
		layoutEffectBottom.addView(scor);
		// The "none" effect has lenght 0, which the click handlers treat as removing the effect.
		// Downloaded effects follow it, then LoadInforEffect is started with the same container.
		addButtonEffect(layoutEffectContain, new ItemEffect(0, R.drawable.icon_no_none, ""));
		loadEffectFromSdcard(layoutEffectContain);
		new LoadInforEffect(EditVideoActivity.this,layoutEffectContain, true).execute();
	}
	//load effect downloaded in sdcard...
	public void loadEffectFromSdcard(final LinearLayout parent){
		// Each downloaded effect is a pair of files in the effect folder: an icon named icon_X.png
		// and its clip X.mp4. Only icons whose clip exists get a button.
		String rootFile = Environment.getExternalStorageDirectory().getPath();
		String nameImagesInput = rootFile+"/CreateVideoKUFU/Effect_Video/";
		File file = new File(nameImagesInput);
		// mkdir creates the folder if it is missing, so listFiles has a directory to read.
		file.mkdir();
		File[] listFile = file.listFiles();
		if(listFile!=null&&listFile.length>0){
			for (int i = 0; i < listFile.length; i++) {
				String name = listFile[i].getName();
				if(name.contains(".png")){
					// The last four characters (".png") are cut off and "icon_" removed to find
					// the clip. For example, icon_rain.png becomes rain.mp4.
					String namenoprefix = name.substring(0, name.length()-4);
					namenoprefix = namenoprefix.replace("icon_", "")+".mp4";
					if(Util.checkExitFile(nameImagesInput+namenoprefix)){
						//check duration Effect;
						MediaPlayer mp = MediaPlayer.create(this, Uri.parse(nameImagesInput+namenoprefix));
						if(mp!=null){
							int duration = mp.getDuration()/1000;
							mp.release();
							addButtonEffectFromSDcard(parent, listFile[i].getPath(),new ItemEffect(duration, 0, namenoprefix));
						}else{
							//delete effect and icon.
							Util.deleteDir(new File(nameImagesInput+namenoprefix));
							Util.deleteDir(new File(listFile[i].getPath()));
						}
					}
				}
			}
		}
	}
	
	public void addButtonEffectFromSDcard(LinearLayout parent,final String bitmapString,final ItemEffect item){
		FrameLayout frame = Util.createLayer(EditVideoActivity.this, 0, 0, (int)(heightScreen*0.10), (int)(heightScreen*0.10));
		ImageView but1 = Util.createImageView(EditVideoActivity.this, 0, 0, (int)(heightScreen*0.09), (int)(heightScreen*0.09));
		// The icon is decoded down to about 0.2 of the screen width and kept in listBitmapRecyle
		// so onDestroy can recycle it.
		Bitmap bit = decodeScaledBitmapFromSdCard(bitmapString, (int)(witdhScreen*0.2), (int)(witdhScreen*0.2));
		but1.setImageBitmap(bit);
		listBitmapRecyle.add(bit);
		frame.addView(but1);
		parent.addView(frame);
		but1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// lenght 0 marks the "none" item. Playback goes back to linkBasicVideo, or with
				// music to the slideshow made again with it, and effectItem is cleared so that
				// saving adds no effect.
				if(item.lenght != 0){
					addEffectToVideo(item);
					effectItem = item;
				}else if(!linkAudio.equals("")){
					effectItem = null;
					changeDuration(DURATION_FRAME);
				}else{//add video origin.Not Effect
					linkVideo = linkBasicVideo;
					myVideo.pause();
					myVideo.setVideoPath(linkVideo);
					myVideo.start();
					effectItem = null;
				}
			}
		});
	}
	
	public void addButtonEffect(LinearLayout parent, final ItemEffect item){
		FrameLayout frame = Util.createLayer(EditVideoActivity.this, 0, 0, (int)(heightScreen*0.10), (int)(heightScreen*0.10));
		Button but1 = Util.createImageViewButton(EditVideoActivity.this, 0, 0, (int)(heightScreen*0.09), (int)(heightScreen*0.09));
		// Items with iconRes 0 get no background drawable, and the button keeps its default look.
		if(item.iconRes!= 0){
			but1.setBackgroundResource(item.iconRes);
		}
		frame.addView(but1);
		parent.addView(frame);
		but1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the sdcard buttons: lenght 0 restores the base video, with its music.
				if(item.lenght != 0){
					addEffectToVideo(item);
					effectItem = item;
				}else if(!linkAudio.equals("")){
					effectItem = null;
					changeDuration(DURATION_FRAME);
				}else{//add video origin.Not Effect
					linkVideo = linkBasicVideo;
					myVideo.pause();
					myVideo.setVideoPath(linkVideo);
					myVideo.start();
					effectItem = null;
				}
			}
		});
	}
	
	/**
	 * Effects are applied to linkBasicVideo, never to the file already playing, so effects do not
	 * stack. The clip must exist and open in MediaPlayer; otherwise nothing happens and no dialog
	 * appears.
	 */
	public void addEffectToVideo(final ItemEffect item){
		String	rootFile = Environment.getExternalStorageDirectory().getPath();
		String effect = rootFile + "/CreateVideoKUFU/Effect_Video/" +item.linkVideo;
		if(Util.checkExitFile(effect)){
			//check the effect video can be opened.
			MediaPlayer mp=null;
			try {
				mp = MediaPlayer.create(this, Uri.parse(effect));
				if(mp==null) return;
			} catch (Exception e) {
			}
			if(mp!=null){
				mp.release();
				// The result goes to output_temp with a time-based name. Only the preview uses it;
				// the saves build their effect steps again.
				final String nameVideoEffect = rootFile+"/CreateVideoKUFU/output_temp/"+Util.createNameTime()+"effect.mp4";
				if(progressStatus==null){
					progressStatus = ProgressDialog.show(EditVideoActivity.this, "Add Effect..", "",true);
				}
				if(!progressStatus.isShowing()){
					progressStatus.show();
				}
				// With music, the audio mux runs first and its output feeds the effect steps, so
				// the preview has both. Audio arguments are split on "@#" and effect arguments on
				// spaces, matching how each builder joins them.
				linkEffect = item.linkVideo;
				if(!linkAudio.equals("")){
					ArrayList<String[]> listComae = new ArrayList<String[]>();
					ArrayList<String> liscomAudio =EditVideoActivity.getCommandAddAudio(linkBasicVideo, linkAudio, duration_music);
					// Each builder returns its command strings followed by the output path as the
					// last element. That is why the loops stop one short and take the final entry
					// as the next input.
					String outAudio = liscomAudio.get(liscomAudio.size()-1);
					for (int i = 0; i < liscomAudio.size()-1; i++) {
						String[]COMAUDIO = liscomAudio.get(i).split("@#");
						listComae.add(COMAUDIO);
					}
					ArrayList<String> listcomEff = getCommandAddEffect(outAudio, nameVideoEffect,item,false);
					String outEffect = listcomEff.get(listcomEff.size()-1);
					for (int i = 0; i < listcomEff.size()-1; i++) {
						String[]com1 = listcomEff.get(i).split(" ");
						listComae.add(com1);
					}
					execFFmpegBinary(0, listComae,outEffect);
				}else{
					ArrayList<String[]> listComae = new ArrayList<String[]>();
					ArrayList<String> listcomEff = getCommandAddEffect(linkBasicVideo, nameVideoEffect,item,false);
					String outEffect = listcomEff.get(listcomEff.size()-1);
					for (int i = 0; i < listcomEff.size()-1; i++) {
						String[]com1 = listcomEff.get(i).split(" ");
						listComae.add(com1);
					}
					// The preview always uses the non-HD effect commands. Index 0 starts the
					// chain, and each step's completion starts the next.
					execFFmpegBinary(0, listComae,outEffect);
				}
				
			}
			
		}
		
	}
	
	public void loadBorderFromSdcard(final LinearLayout parent){
		String rootFile = Environment.getExternalStorageDirectory().getPath();
		// Downloaded borders are the .png or .jpg files in the border_theme folder. A file that
		// BitmapFactory cannot decode is deleted.
		String nameImagesInput = rootFile+"/CreateVideoKUFU/border_theme/";
		File file = new File(nameImagesInput);
		file.mkdir();
		File[] listFile = file.listFiles();
		int maxWidht = witdhScreen>1080?1080:witdhScreen;
		Bitmap bitmap;
		if(listFile!=null&&listFile.length>0){
			for (int i = 0; i < listFile.length; i++) {
				String name = listFile[i].getName();
				if(name.contains(".png")||name.contains(".jpg")){
					bitmap = BitmapFactory.decodeFile(listFile[i].getPath());
					if(bitmap!=null){
						// The decoded image is shrunk to a square thumbnail of 0.2 of the width,
						// capped at 1080. That is 216 px on a 1080 px screen. The image is decoded
						// again at full size only when its tile is tapped.
						bitmap = Util.getResizedBitmap(bitmap, (int)(maxWidht*0.2), (int)(maxWidht*0.2));
						addButtonBorderBitmap(parent, bitmap, listFile[i].getPath());
						listBitmapRecyle.add(bitmap);
						
					}else{
						//delete unreadable file
						Util.deleteDir(new File(listFile[i].getPath()));
					}
					
				}
			}
		}
	}
	
	public void addButtonBorderBitmap(LinearLayout parent,Bitmap bitmap,final String sourceSet){
		FrameLayout frame = Util.createLayer(EditVideoActivity.this, 0, 0, (int)(heightScreen*0.10), (int)(heightScreen*0.10));
		Button but1 = Util.createImageViewButton(EditVideoActivity.this, 0, 0, (int)(heightScreen*0.09), (int)(heightScreen*0.09));
		BitmapDrawable ob= new BitmapDrawable(getResources(),bitmap);
		but1.setBackground(ob);
		frame.addView(but1);
		parent.addView(frame);
		but1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int maxWidht = witdhScreen>1080?1080:witdhScreen;
				bordervideoLayout.setBackground(null);
				recyleBitmap(resourceBorder);
				// Unlike the asset tiles, this path decodes with sampling from the file, so a
				// large download is reduced while decoding rather than loaded at full size.
				resourceBorder = decodeScaledBitmapFromSdCard(sourceSet, (int)(maxWidht*0.85), (int)(maxWidht*0.85));
				BitmapDrawable ob= new BitmapDrawable(getResources(),resourceBorder);
				bordervideoLayout.setBackground(ob);
				bitmapLinkBoder = sourceSet;
				bitmapLinkBoderResource = null;
			}
		});
	}

	/**
	 * The first pass reads only the image's dimensions into options. The second pass decodes with
	 * the sample size computed from them, so the full-resolution bitmap is never allocated.
	 */
	public Bitmap decodeScaledBitmapFromSdCard(String filePath,
			int reqWidth, int reqHeight) {
			// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(filePath, options);
	}
	/**
	 * The sample size is the smaller of the two rounded ratios, so neither side ends up far below
	 * the request. A 2000×1500 image asked for at 918×918 gives round(1.63) = 2 and round(2.18) =
	 * 2, so 2. An image already within the bounds keeps 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			
            final int heightRatio = Math.round((float) height /(float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			
		}
		return inSampleSize;
	}
	public void addButtonBorderDownload(LinearLayout parent){
		FrameLayout frame = Util.createLayer(EditVideoActivity.this, 0, 0, (int)(heightScreen*0.10), (int)(heightScreen*0.10));
		Button but1 = Util.createImageViewButton(EditVideoActivity.this, 0, 0, (int)(heightScreen*0.09), (int)(heightScreen*0.09));
		// The download tile is a plain colored button with a centered icon 0.06 of the screen
		// height square. Tapping it opens ThemeActivity for the KEY_DOWNLOAD_BORTHER result.
		but1.setBackgroundColor(Color.parseColor("#269bd8"));
		frame.addView(but1);
		parent.addView(frame);
		but1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(EditVideoActivity.this, ThemeActivity.class);
				startActivityForResult(in, KEY_DOWNLOAD_BORTHER);
			}
		});
		ImageView image = new ImageView(EditVideoActivity.this);
		image.setBackgroundResource(R.drawable.icon_download_online);
		FrameLayout.LayoutParams pa2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		pa2.gravity = Gravity.CENTER;
		image.setLayoutParams(pa2);
		frame.addView(image);
		image.getLayoutParams().width = (int) (heightScreen*0.06);
		image.getLayoutParams().height = (int) (heightScreen*0.06);
	}
	public void addButtonBorder(LinearLayout parent,final int source,final int sourceSet){
		FrameLayout frame = Util.createLayer(EditVideoActivity.this, 0, 0, (int)(heightScreen*0.10), (int)(heightScreen*0.10));
		Button but1 = Util.createImageViewButton(EditVideoActivity.this, 0, 0, (int)(heightScreen*0.09), (int)(heightScreen*0.09));
		but1.setBackgroundResource(source);
		frame.addView(but1);
		parent.addView(frame);
		but1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A nonzero sourceSet decodes that drawable as the border. Zero removes the border
				// and clears both border paths, so saves take the no-border branch.
				if(sourceSet!= 0){
					int maxWidht = witdhScreen>1080?1080:witdhScreen;
					bordervideoLayout.setBackground(null);
					recyleBitmap(resourceBorder);
					Bitmap resourceBorder = decodeSampledBitmapFromResource(getResources(), sourceSet, (int)(maxWidht*0.85), (int)(maxWidht*0.85));
					BitmapDrawable ob= new BitmapDrawable(getResources(),resourceBorder);
					bordervideoLayout.setBackground(ob);
					bitmapLinkBoderResource = null;
					bitmapLinkBoder = null;
				}else{
					bitmapLinkBoder = null;
					bitmapLinkBoderResource = null;
					bordervideoLayout.setBackgroundResource(0);
				}
			}
		});
	}
	
	
	/**
	 * This is the same two-pass decode as decodeScaledBitmapFromSdCard, applied to a drawable
	 * resource.
	 */
	public Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {
			// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeResource(res, resId, options);
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//recyle Bitmap Boder
		bordervideoLayout.setBackground(null);
		recyleBitmap(resourceBorder);
		unbindDrawables(layoutRoot);
		if(listBitmapRecyle!=null){
			for (Bitmap bit : listBitmapRecyle) {
				recyleBitmap(bit);
			}
		}
		listBitmapRecyle.clear();
		listBitmapRecyle = null;
		mHandler.removeCallbacks(updateTimeTask);
		myVideo.stopPlayback();
		imageLoader.clearCache();
	}
	
	//recycle
    protected void unbindDrawables(View view) {
    	if(view!=null){
    		if(view.getBackground()!=null)
    			view.getBackground().setCallback(null);
    		if (view instanceof ImageView) {
                ImageView imageView = (ImageView)view;
                imageView.setImageDrawable(null);
    		}
    		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
    			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
    				unbindDrawables(((ViewGroup)view).getChildAt(i));
    			}
    			if(!(view instanceof AbsSpinner) && !(view instanceof AbsListView)) {
    				((ViewGroup)view).removeAllViews();
                }
            }
    	}
        
    }
	/**
	 * Skips null and already recycled bitmaps, so it can be called on a border that was never set.
	 */
	public void recyleBitmap(Bitmap map){
		try {
			if(map!=null&&!map.isRecycled())
				map.recycle();
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	public void initVideoView(){
		// The video area is a square 0.94 of the screen width, 1015 px on a 1080 px wide screen.
		// bordervideoLayout is the same size and added after the VideoView, so a border background
		// is drawn over the video.
		videoLayout = Util.createLayer(EditVideoActivity.this, 0, -heightScreen/2+(int)(heightScreen*0.05)+witdhScreen/2, (int)(witdhScreen*0.94), (int)(witdhScreen*0.94));
		videoLayout.setBackgroundColor(Color.BLUE);
		layoutRoot.addView(videoLayout);
		
		myVideo = Util.createVideoView(EditVideoActivity.this, 0, 0, (int)(witdhScreen*0.94), (int)(witdhScreen*0.94));
		videoLayout.addView(myVideo);
		
		bordervideoLayout = Util.createLayer(EditVideoActivity.this, 0, 0, (int)(witdhScreen*0.94), (int)(witdhScreen*0.94));
		videoLayout.addView(bordervideoLayout);
		
		// If the slideshow file does not exist, a toast is shown and the activity finishes instead
		// of loading a missing path.
		if(!Util.checkExitFile(linkVideo)){
			Toast.makeText(EditVideoActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		myVideo.setVideoPath(linkVideo);
	}
	@Override
	public void onBackPressed() {
		// Back never leaves directly; it always asks through the confirmation dialog.
		showDiaglogYesNoDel();
	}
	
	public void showDiaglogYesNoDel(){
		final Dialog dialog = new Dialog(EditVideoActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		// The dialog is 0.9 of the width wide and a third of that high, 972 by 324 px on a 1080 px
		// screen. Its title strip and buttons each take 0.2 of that height.
		dialog.getWindow().setLayout((int)(witdhScreen*0.9), (int)((witdhScreen*0.9)/3));
		
		final int w = (int)(witdhScreen*0.9);
		final int h = (int)((witdhScreen*0.9)/3);
		final FrameLayout root = dialog.findViewById(R.id.layout_root_dialog);
		root.setBackgroundColor(Color.parseColor("#ffffff"));
		
		FrameLayout layoutTitle = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams paTitle = new FrameLayout.LayoutParams(w, (int)(h*0.2));
		paTitle.gravity = Gravity.TOP;
		layoutTitle.setLayoutParams(paTitle);
		layoutTitle.setBackgroundColor(Color.parseColor("#ece8ed"));
		root.addView(layoutTitle);
		
		TextView text = new TextView(EditVideoActivity.this);
		FrameLayout.LayoutParams pca1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		pca1.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		pca1.leftMargin = (int)(w*0.05);
		text.setLayoutParams(pca1);
		text.setText("Exit without save?");
		text.setTextColor(Color.parseColor("#484747"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		root.addView(text);
		
		final FrameLayout layoutCancel = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams pacancel = new FrameLayout.LayoutParams(w/2, (int)(h*0.2));
		pacancel.gravity = Gravity.BOTTOM|Gravity.LEFT;
		layoutCancel.setLayoutParams(pacancel);
		root.addView(layoutCancel);
		ImageView imageCancel = Util.createImageView(EditVideoActivity.this, 0, 0, (int)(h*0.18), (int)(h*0.18));
		imageCancel.setBackgroundResource(R.drawable.icon_cancel);
		layoutCancel.addView(imageCancel);
		
		// The touch listener returns true for every event, so it keeps receiving the gesture.
		// ACTION_DOWN highlights the tile, and ACTION_UP restores the color and acts.
		layoutCancel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					layoutCancel.setBackgroundColor(Color.parseColor("#faedfc"));
					
					break;
				case MotionEvent.ACTION_UP:
					layoutCancel.setBackgroundColor(Color.parseColor("#ffffff"));
					dialog.dismiss();
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		final FrameLayout layoutOK = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams pacok = new FrameLayout.LayoutParams(w/2, (int)(h*0.2));
		pacok.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		layoutOK.setLayoutParams(pacok);
		root.addView(layoutOK);
		ImageView imageOK = Util.createImageView(EditVideoActivity.this, 0, 0, (int)(h*0.18), (int)(h*0.18));
		imageOK.setBackgroundResource(R.drawable.icon_ok);
		layoutOK.addView(imageOK);
		
		layoutOK.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					layoutOK.setBackgroundColor(Color.parseColor("#faedfc"));
					
					break;
				// Confirming clears linkAudio before finishing, so the next editor starts without
				// music even before onCreate resets it.
				case MotionEvent.ACTION_UP:
					layoutOK.setBackgroundColor(Color.parseColor("#ffffff"));
					dialog.dismiss();
					linkAudio="";
					finish();
					break;
				default:
					break;
				}
				return true;
			}
		});
		dialog.show();
	}
	
	public void initFeature(){
		
		
		// The feature bar is 0.10 of the height tall. Its four cells are a quarter of the width
		// each, at -3/8, -1/8, 1/8 and 3/8 of the width: duration, theme, music, effect.
		featureLayout = Util.createLayer(EditVideoActivity.this, 0, heightScreen/2-(int)(heightScreen*0.20), witdhScreen, (int)(heightScreen*0.10));
		layoutRoot.addView(featureLayout);
		FrameLayout layoutThemeC = Util.createLayer(EditVideoActivity.this, -(witdhScreen/8), 0, witdhScreen/4, (int)(heightScreen*0.10));
		iconTheme = new ImageView(EditVideoActivity.this);
		FrameLayout.LayoutParams par1 = new FrameLayout.LayoutParams((int)(heightScreen*0.09), (int)(heightScreen*0.09));
		par1.gravity = Gravity.CENTER;
		iconTheme.setLayoutParams(par1);
		iconTheme.setBackgroundResource(R.drawable.icon_theme);
		layoutThemeC.addView(iconTheme);
		featureLayout.addView(layoutThemeC);
		// Each feature handler first resets the other three icons and hides the other panels, then
		// toggles its own. That keeps at most one panel open at a time.
		layoutThemeC.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					iconDuration.setBackgroundResource(R.drawable.icon_duration);
					iconMusic.setBackgroundResource(R.drawable.icon_music);
					iconEffect.setBackgroundResource(R.drawable.icon_effect);
					layoutMusic.setVisibility(View.INVISIBLE);
					layoutEffectBottom.setVisibility(View.INVISIBLE);
					if(layoutTheme.getVisibility() == View.VISIBLE){
						layoutTheme.setVisibility(View.INVISIBLE);
						iconTheme.setBackgroundResource(R.drawable.icon_theme);
					}else{
						layoutTheme.setVisibility(View.VISIBLE);
						iconTheme.setBackgroundResource(R.drawable.icon_theme_press);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});

		FrameLayout layoutEffect = Util.createLayer(EditVideoActivity.this, witdhScreen*3/8, 0, witdhScreen/4, (int)(heightScreen*0.10));
		iconEffect = new ImageView(EditVideoActivity.this);
		FrameLayout.LayoutParams par12 = new FrameLayout.LayoutParams((int)(heightScreen*0.09), (int)(heightScreen*0.09));
		par12.gravity = Gravity.CENTER;
		iconEffect.setLayoutParams(par12);
		iconEffect.setBackgroundResource(R.drawable.icon_effect);
		layoutEffect.addView(iconEffect);
		featureLayout.addView(layoutEffect);
		layoutEffect.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					iconDuration.setBackgroundResource(R.drawable.icon_duration);
					iconTheme.setBackgroundResource(R.drawable.icon_theme);
					iconMusic.setBackgroundResource(R.drawable.icon_music);
					layoutMusic.setVisibility(View.INVISIBLE);
					layoutTheme.setVisibility(View.INVISIBLE);
					if(layoutEffectBottom.getVisibility() == View.VISIBLE){
						layoutEffectBottom.setVisibility(View.INVISIBLE);
						iconEffect.setBackgroundResource(R.drawable.icon_effect);
					}else{
						layoutEffectBottom.setVisibility(View.VISIBLE);
						iconEffect.setBackgroundResource(R.drawable.icon_effect_press);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});

		
		FrameLayout layoutDuration = Util.createLayer(EditVideoActivity.this, -(witdhScreen*3/8), 0, witdhScreen/4, (int)(heightScreen*0.10));
		iconDuration = new ImageView(EditVideoActivity.this);
		FrameLayout.LayoutParams par2 = new FrameLayout.LayoutParams((int)(heightScreen*0.09), (int)(heightScreen*0.09));
		par2.gravity = Gravity.CENTER;
		iconDuration.setLayoutParams(par2);
		iconDuration.setBackgroundResource(R.drawable.icon_duration);
		layoutDuration.addView(iconDuration);
		featureLayout.addView(layoutDuration);
		// Duration acts on ACTION_UP. Its icon shows the pressed state only between down and up,
		// because the dialog it opens is modal rather than a panel.
		layoutDuration.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					iconDuration.setBackgroundResource(R.drawable.icon_duration_press);
					break;
				case MotionEvent.ACTION_UP:
					iconTheme.setBackgroundResource(R.drawable.icon_theme);
					iconMusic.setBackgroundResource(R.drawable.icon_music);
					iconEffect.setBackgroundResource(R.drawable.icon_effect);
					layoutTheme.setVisibility(View.INVISIBLE);
					layoutMusic.setVisibility(View.INVISIBLE);
					layoutEffectBottom.setVisibility(View.INVISIBLE);
					iconDuration.setBackgroundResource(R.drawable.icon_duration);
					flag1 = flag1?false:true;
					showLayoutDuration();
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		
		FrameLayout layoutFrame = Util.createLayer(EditVideoActivity.this, witdhScreen/8, 0, witdhScreen/4, (int)(heightScreen*0.10));
		iconMusic = new ImageView(EditVideoActivity.this);
		iconMusic.setBackgroundResource(R.drawable.icon_music);
		FrameLayout.LayoutParams par3 = new FrameLayout.LayoutParams((int)(heightScreen*0.09), (int)(heightScreen*0.09));
		par3.gravity = Gravity.CENTER;
		iconMusic.setLayoutParams(par3);
		layoutFrame.addView(iconMusic);
		// The listener is attached to the icon, not its cell, so only touches on the icon open the
		// music panel.
		iconMusic.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					iconDuration.setBackgroundResource(R.drawable.icon_duration);
					iconTheme.setBackgroundResource(R.drawable.icon_theme);
					iconEffect.setBackgroundResource(R.drawable.icon_effect);
					layoutTheme.setVisibility(View.INVISIBLE);
					layoutEffectBottom.setVisibility(View.INVISIBLE);
					if(layoutMusic.getVisibility() == View.INVISIBLE){
						layoutMusic.setVisibility(View.VISIBLE);
						iconMusic.setBackgroundResource(R.drawable.icon_music_press);
						// The label shows the file name after the last "/", cut to 17 characters
						// plus ".." when longer than 18. For example, a_very_long_song_title.mp3
						// becomes "a_very_long_song_..". With no music, lastIndexOf returns -1 and
						// the label reads "Add Music".
						int index = linkAudio.lastIndexOf("/");
						// Old labels are removed first, so opening the panel again does not stack
						// text views.
						buttonMusic.removeAllViews();
						TextView dur = Util.createTextViewCenter(EditVideoActivity.this, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						dur.setTextColor(Color.WHITE);
						dur.setTextSize(14);
						buttonMusic.addView(dur);
						if(index !=-1){
							String nameSub = linkAudio.substring(index+1);
							if(nameSub.length()>18){
								nameSub = nameSub.substring(0, 17)+"..";
							}
							dur.setText(nameSub);
						}else{
							dur.setText("Add Music");
						}
					}else{
						layoutMusic.setVisibility(View.INVISIBLE);
						iconMusic.setBackgroundResource(R.drawable.icon_music);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		featureLayout.addView(layoutFrame);
	}
	
	public void initTitle(){
		titleLayout = Util.createLayer(EditVideoActivity.this, 0, -heightScreen/2+(int)(heightScreen*0.035), witdhScreen, (int)(heightScreen*0.07));
		layoutRoot.addView(titleLayout);
		backButton = new ImageView(EditVideoActivity.this);
		// Clicks open the exit dialog unless the tag is 2. Here it is set to 1.
		backButton.setTag(1);
		backButton.setBackgroundResource(R.drawable.icon_back);
		FrameLayout.LayoutParams pa1 = new FrameLayout.LayoutParams((int)(heightScreen*0.045), (int)(heightScreen*0.045));
		pa1.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		pa1.leftMargin = witdhScreen/50; 
		backButton.setLayoutParams(pa1);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(backButton.getTag()!= null&&(Integer)backButton.getTag()!=2)
					initDialogYesNoExit();
			}
		});
		titleLayout.addView(backButton);
		
		final TextView save = new TextView(EditVideoActivity.this);
		FrameLayout.LayoutParams pa2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		pa2.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		pa2.rightMargin = witdhScreen/50; 
		save.setLayoutParams(pa2);
		save.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		save.setTextColor(Color.parseColor("#f57b00"));
		save.setText("| Save");
		titleLayout.addView(save);
		// Save changes color while pressed and opens the quality dialog on release. Returning true
		// keeps the whole gesture on this view.
		save.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					save.setTextColor(Color.parseColor("#d6f893"));
					break;
				
				case MotionEvent.ACTION_UP:
					save.setTextColor(Color.parseColor("#f57b00"));
					showDialogSave();
					break;
				default:
					break;
				}
				return true;
			}
		});
		
	}
	public void showDialogSave(){
		
		final Dialog dialog = new Dialog(EditVideoActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		dialog.getWindow().setLayout((int)(witdhScreen*0.9), (int)(witdhScreen*0.9));
		final int w = (int) (witdhScreen*0.9);
		final int h = (int) (witdhScreen*0.9);
		final FrameLayout root = dialog.findViewById(R.id.layout_root_dialog);
		root.setBackgroundColor(Color.parseColor("#ffffff"));

		
		FrameLayout layoutLine = Util.createLayer(EditVideoActivity.this, 0, -h/2+(int)(h*0.12), w, (int) (h*0.005));
		layoutLine.setBackgroundColor(Color.parseColor("#da566f"));
		root.addView(layoutLine);
		
		TextView nameText = Util.createTextView(EditVideoActivity.this, w/30, h/40, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		nameText.setText("Save with quality?");
		nameText.setTextColor(Color.BLACK);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		root.addView(nameText);
		
		
		ListView listView = new ListView(EditVideoActivity.this);
		FrameLayout.LayoutParams pa1 = new FrameLayout.LayoutParams(w, (int)(h*0.77));
		pa1.gravity = Gravity.CENTER;
		pa1.topMargin = (int)(h*0.01);
		
		listView.setLayoutParams(pa1);
		root.addView(listView);
		// Normal quality starts checked, so Apply always finds a choice. A click moves the single
		// check mark to the tapped row.
		final ArrayList<ItemDuration> list = new ArrayList<ItemDuration>();
		list.add(new ItemDuration( "Normal Quality",true));
		list.add(new ItemDuration("HD Quality(Take Long Time)",false));
		AdpaterDuration adapter = new AdpaterDuration(EditVideoActivity.this, list);
		listView.setAdapter(adapter);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).check = false;
				} 
				list.get(position).check = true;
			}
		});
		
		final FrameLayout buttonCanel = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams pacancel = new FrameLayout.LayoutParams(w/2, (int) (h*0.1));
		pacancel.gravity = Gravity.BOTTOM|Gravity.LEFT;
		buttonCanel.setLayoutParams(pacancel);
		buttonCanel.setBackgroundColor(Color.parseColor("#b2c7c9"));
		root.addView(buttonCanel);
		
		buttonCanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buttonCanel.setBackgroundColor(Color.parseColor("#e6245f"));
				dialog.dismiss();
			}
		});
		TextView cancelText = new TextView(EditVideoActivity.this);
		
		FrameLayout.LayoutParams pca = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		pca.gravity = Gravity.CENTER;
		cancelText.setLayoutParams(pca);
		cancelText.setText("Cancel");
		cancelText.setTextColor(Color.WHITE);
		cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		buttonCanel.addView(cancelText);
		
		//init Button Apply(ADD)
		final FrameLayout buttonAdd = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams padd2 = new FrameLayout.LayoutParams(w/2, (int) (h*0.1));
		padd2.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		buttonAdd.setLayoutParams(padd2);
		buttonAdd.setBackgroundColor(Color.parseColor("#419ea9"));
		
		TextView addText = new TextView(EditVideoActivity.this);
		FrameLayout.LayoutParams padd = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		padd.gravity = Gravity.CENTER;
		addText.setLayoutParams(padd);
		addText.setText("Apply");
		addText.setTextColor(Color.WHITE);
		addText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		buttonAdd.addView(addText);
		root.addView(buttonAdd);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loop keeps the last checked index. Index 0 saves at 480 and index 1 at 720;
				// the dialog closes before the long ffmpeg chain starts.
				int index = -1;
				for (int i = 0; i < list.size(); i++) {
					if( list.get(i).check){
						index = i;
					}
				}
				if(index!=-1){
					buttonCanel.setBackgroundColor(Color.parseColor("#e6245f"));
					dialog.dismiss();
					if(index == 0){
						saveVideo(false);
					}else{
						saveVideo(true);
					}
					
				}
				
			}
		});
		
	}
	public void initDialogYesNoExit() {
		
		final Dialog dialog = new Dialog(EditVideoActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		// The dialog is not cancelable, so only its two buttons close it. Yes returns
		// RESULT_CANCELED to the caller and finishes.
		dialog.setCancelable(false);
		TextView m = dialog.findViewById(R.id.message);
		TextView t = dialog.findViewById(R.id.title);
		Button n = dialog.findViewById(R.id.button2);
		Button p = dialog.findViewById(R.id.next_button);
		
		t.setText(bold("Exit Without Save"));
		m.setText("Confirm Exit ?");
		dialog.show();
		
		n.setText(bold("Yes"));
		p.setText(bold("No"));
		
		n.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				dialog.dismiss();
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});
		
		p.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
	}
	/**
	 * Request codes that onActivityResult uses to tell the music picker's result from the border
	 * download screen's.
	 */
	final int KEY_ADD_MUSIC= 1;
	final int KEY_DOWNLOAD_BORTHER = 3;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Results other than RESULT_OK are ignored, so backing out of a picker leaves the edit
		// state unchanged.
		if (resultCode == RESULT_OK) {
			if(requestCode == KEY_ADD_MUSIC){
				// The music screen returns a ready video that already contains the audio, plus the
				// audio path and its length. The length arrives as a long and is cast to int ms,
				// then the preview switches to the new file.
				linkVideo = imageReturnedIntent.getStringExtra("link_video");
				linkAudio = imageReturnedIntent.getStringExtra("linkAudio");
				duration_music = (int) imageReturnedIntent.getLongExtra("duration", 0);
				myVideo.pause();
				myVideo.setVideoPath(linkVideo);
				myVideo.start();
			}
			if(requestCode == KEY_DOWNLOAD_BORTHER){
				
				// After a download, the strip is emptied and rebuilt in the same order as
				// initLayoutTheme, so new files in the border folder appear. The rebuilt
				// thumbnails are added to listBitmapRecyle.
				if(layoutBoder!= null){
					layoutBoder.removeAllViews();
					addButtonBorder(layoutBoder, R.drawable.icon_none, 0);
					addButtonBorderAssets(layoutBoder, "bother/icon_bother1.png", "bother/bother1.png");
					addButtonBorderAssets(layoutBoder, "bother/icon_bother2.png", "bother/bother2.png");
					addButtonBorderAssets(layoutBoder, "bother/icon_bother3.png", "bother/bother3.png");
					addButtonBorderAssets(layoutBoder, "bother/icon_bother4.png", "bother/bother4.png");
					addButtonBorderAssets(layoutBoder, "bother/icon_bother5.png", "bother/bother5.png");
					addButtonBorderAssets(layoutBoder, "bother/icon_bother6.png", "bother/bother6.png");
					addButtonBorderAssets(layoutBoder, "bother/icon_bother7.png", "bother/bother7.png");
					addButtonBorderAssets(layoutBoder, "bother/icon_bother8.png", "bother/bother8.png");
					addButtonBorderAssets(layoutBoder, "bother/icon_bother9.png", "bother/bother9.png");
					addButtonBorderAssets(layoutBoder, "bother/icon_bother10.png", "bother/bother10.png");
					loadBorderFromSdcard(layoutBoder);
					addButtonBorderDownload(layoutBoder);
				}
			}
			
		}
	}
	
	// runs the commands one after another; the last one plays nameOutput
	private void execFFmpegBinary(final int index, final ArrayList<String[]> command,final String nameOutput) {
		// Steps run one at a time. Only onFinish starts the next step; after a failed step it starts
		// none. command must hold more than index entries, or get throws outside the catch.
		try {
			// The arguments are joined with no separator only to build the log text; execute
			// receives the array itself.
			String []parts = command.get(index);
            String line = "";
            for (int i = 0; i < parts.length; i++) {
				line = line + parts[i];
			}
            //info command script
			Log.d("Start Command:", "Started command : ffmpeg "+ line);
			// getInstance is called before each step, ahead of the FFMPEG.ffmpeg reference that
			// execute runs on.
			FFMPEG.getInstance(EditVideoActivity.this);
            FFMPEG.ffmpeg.execute(command.get(index), new ExecuteBinaryResponseHandler() {
				// Each step gets its own handler, so failed only covers the step that set it.
				// onFinish reads it to stop the chain.
				boolean failed;
				@Override
				public void onFailure(String s) {
					//info command script
					Log.d("TAG", "Fail with output " + s);
					failed = true;
				}
				
				@Override
				public void onSuccess(String s) {
					//info command script
					Log.d("TAG", "SUCCESS with output" +s);
				}
				
				@Override
				public void onProgress(String s) {
					//info command script
					Log.d("TAG", "Process command : ffmpeg "+ s);
					progressStatus.setMessage("Processing" + '\n' + s);
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFinish() {
					// The chain ends after the last command or at the first failure. The dialog is
					// dismissed and nulled either way, so later operations create a fresh one.
					if (index == command.size()-1 || failed) {
						try {
							if (progressStatus != null && progressStatus.isShowing()) {
								progressStatus.dismiss();
							}
						} catch (IllegalArgumentException e) {

						} catch (Exception e) {

						} finally {
							progressStatus=null;
						}
						// A failed step ends the chain and the preview keeps the video it had.
						if (failed) {
							Toast.makeText(EditVideoActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
							return;
						}
						// Only a fully successful chain switches the preview to nameOutput. That
						// file then becomes the input of the no-border saves.
						linkVideo = nameOutput;
						myVideo.setVideoPath(linkVideo);
						myVideo.start(); 
					} else {
						// The next step starts from this step's finish callback, so commands never
						// overlap. A later step can read a file the earlier step wrote.
						execFFmpegBinary(index + 1,command,nameOutput);
					}
				}
            });
		} catch (FFmpegCommandAlreadyRunningException e) {
			
		}
    }
	private void execFFmpegBinarySave(final int index, final ArrayList<String[]> command,final String nameOutput) {
		// Same chaining as execFFmpegBinary. After the last step it deletes output_temp with every
		// intermediate file and opens SaveActivity with the result; a failed step only says so.
		try {
			FFMPEG.getInstance(EditVideoActivity.this);
            FFMPEG.ffmpeg.execute(command.get(index), new ExecuteBinaryResponseHandler() {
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
					progressStatus.setMessage("Processing" + '\n' + s);
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFinish() {
					if (index == command.size()-1 || failed) {
						try {
							if (progressStatus != null && progressStatus.isShowing()) {
								progressStatus.dismiss();
							}
						} catch (IllegalArgumentException e) {

						} catch (Exception e) {

						} finally {
							progressStatus=null;
						}
						// A failed step ends the chain; the editor and its temp files stay.
						if (failed) {
							Toast.makeText(EditVideoActivity.this, "Video can't save", Toast.LENGTH_SHORT).show();
							return;
						}
						// output_temp is removed only after the final file is written to output,
						// because earlier steps read their inputs from there.
						Util.deleteDir(new File(Environment.getExternalStorageDirectory(), "CreateVideoKUFU/output_temp"));
						Intent in = new Intent(EditVideoActivity.this, SaveActivity.class);
						// NEW_TASK with CLEAR_TASK starts SaveActivity as the only activity in a
						// new task, so back does not return to this editor.
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						in.putExtra("KEY_LINK_VIDEO", nameOutput);
						startActivity(in);
					} else {
						execFFmpegBinarySave(index + 1,command,nameOutput);
					}
				}
            });
		} catch (FFmpegCommandAlreadyRunningException e) {
			
		}
    }

	
	//change Duration when user click Duration. no concat Effect and Theme;
	public void changeDuration(float dulationNew){
		// DURATION_FRAME is updated first, because the command text and the length comparison
		// below both read it.
		if(dulationNew!= DURATION_FRAME){
			DURATION_FRAME = dulationNew;
		}
		progressStatus = ProgressDialog.show(EditVideoActivity.this, "Change Duration", "",true);
		if(!progressStatus.isShowing()){
			progressStatus.show();
		}
		String	rootFile = Environment.getExternalStorageDirectory().getPath();
		String nameImagesInput = rootFile+"/CreateVideoKUFU/input/%d.jpg";
		String temp_out = rootFile+"/CreateVideoKUFU/output_temp/"+Util.createNameTime()+"temp_durtion.mp4";
		String nameOutPutVideo = rootFile+"/CreateVideoKUFU/output_temp/"+Util.createNameTime()+".mp4";
		// Builds a 480x480, 13 fps slideshow, the rate the saves' fade frame counts assume, from
		// input/0.jpg, 1.jpg, ..., numbered from 0. The float prints with a decimal point, so 2 s
		// gives "1/2.0".
		String[] command1 = ("-framerate 1/"+DURATION_FRAME+" -start_number 0 -i "+nameImagesInput+" -c:v libx264 -r 13 -pix_fmt yuv420p -vf scale=480x480 "+temp_out).split(" ");
		// linkBasicVideo now points at the new slideshow, so later effects and saves build on it
		// rather than the original file.
		linkBasicVideo = temp_out;
		String[] cmd3;
		if(!linkAudio.equals("")){
			//compare audio duration with the video duration
			int sumDruation =(int)(ScanFolderActivity.listSelectPaht.size()*DURATION_FRAME*1000f);
			if(sumDruation<EditVideoActivity.duration_music){
				cmd3 =new String[]{"-i",temp_out,"-i",linkAudio,"-c:v","copy","-c:a","aac","-strict","experimental","-shortest",nameOutPutVideo};
			}else{
				cmd3 =new String[]{"-i",temp_out,"-i",linkAudio,"-c:v","copy","-c:a","aac","-strict","experimental",nameOutPutVideo};
			}
			
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			listComae.add(command1);
			listComae.add(cmd3);
			
			// With music, the preview gets the muxed file; without it, the plain slideshow. Effect
			// and border are not reapplied here.
			execFFmpegBinary(0, listComae,nameOutPutVideo);
		}else{
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			listComae.add(command1);
			execFFmpegBinary(0, listComae,temp_out);
		}

	} 
	public void saveVideo(boolean isHD){
		myVideo.pause();
		// Four save routines cover the two qualities times with or without music. Each starts its
		// own progress dialog and ffmpeg chain.
		if(!isHD){//video low to save
			if(!linkAudio.equals("")){
				save480Audio();
			}else{
				save480NoAudio();
			}
		}else{//select HD to save
			if(!linkAudio.equals("")){
				saveVideoAudioHD();
			}else{
				saveVideoNoAudioHD();
			}
			
		}
	}
	
	public void save480NoAudio(){
		progressStatus = ProgressDialog.show(EditVideoActivity.this, "Saving Video...", "",true);//creare ProcessDialog
		progressStatus.show();
		// The output folder is created first, because the final ffmpeg step writes there and does
		// not create directories.
		Util.createDirIfNotExists("CreateVideoKUFU/output");
		String rootFile = Environment.getExternalStorageDirectory().getPath();
		String temp_out3 = rootFile + "/CreateVideoKUFU/output_temp/"+Util.createNameTime()+"temp3.mp4";
		String nameOutPutVideo = rootFile + "/CreateVideoKUFU/output/"+Util.createNameTime()+".mp4";
		// These are frame counts for ffmpeg's fade filter. With 10 photos at 2 s, fade-in covers 2
		// * 13 / 2 = 13 frames, and fade-out starts at frame 10 * 2 * 13 - 13 = 247 and lasts the
		// last 13 frames. At 0.1 s per photo, 0.65 truncates to 0, so there is no fade-in.
		float cfade = (DURATION_FRAME*13f)/2f;
		int endFin = (int)(cfade);
		int startOut = (int)((ScanFolderActivity.listSelectPaht.size()*DURATION_FRAME*13f)-13f);
		
		// Three cases follow. With no border, the playing file is faded, keeping any effect or
		// music already in it. With a border only, the overlay goes on linkBasicVideo. With both,
		// the overlay output to temp_out3 feeds the effect steps.
		if(bitmapLinkBoder ==null&&bitmapLinkBoderResource ==null){//video khong co border;
			String cmd4 = "-i "+linkVideo+" -y -vf fade=in:0:"+endFin +",fade=out:"+startOut+":"+13+" -strict experimental "+nameOutPutVideo;
			String[]command4 = cmd4.split(" ");
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			listComae.add(command4);
			execFFmpegBinarySave(0, listComae,nameOutPutVideo);
		}else if(effectItem==null){//video co border ko co effect.=> add efect null.
			ArrayList<String>listcomTheme =getCommandAddTheme(linkBasicVideo, nameOutPutVideo, false);
			// Index 0 of the theme list is the command and index 1 its output. The single command
			// runs straight into the output folder.
			String outTheme = listcomTheme.get(1);
			String[]COMOUTTHEME = listcomTheme.get(0).split(" ");
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			listComae.add(COMOUTTHEME);
			execFFmpegBinarySave(0, listComae,outTheme);
		}else{//video co border và effect
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			ArrayList<String>listcomTheme =getCommandAddTheme(linkBasicVideo, temp_out3, false);
			String outTheme = listcomTheme.get(1);
			String[]COMOUTTHEME = listcomTheme.get(0).split(" ");
			listComae.add(COMOUTTHEME);
			ArrayList<String> listcomEff = getCommandAddEffect(outTheme, nameOutPutVideo,effectItem,false);
			String outEffect = listcomEff.get(listcomEff.size()-1);
			for (int i = 0; i < listcomEff.size()-1; i++) {
				String[]com1 = listcomEff.get(i).split(" ");
				listComae.add(com1);
			}
			
			execFFmpegBinarySave(0, listComae,outEffect);
		}
		
	}
	
	/**
	 * The no-border and border-only branches start from linkVideo, which after music selection is
	 * the muxed file. The overlay's -codec:a copy keeps that audio.
	 */
	public void save480Audio(){
		progressStatus = ProgressDialog.show(EditVideoActivity.this, "Saving Video...", "",true);//creare ProcessDialog
		progressStatus.show();
		Util.createDirIfNotExists("CreateVideoKUFU/output");
		String rootFile = Environment.getExternalStorageDirectory().getPath();
		String temp_out3 = rootFile + "/CreateVideoKUFU/output_temp/"+Util.createNameTime()+"temp3.mp4";
		String nameOutPutVideo = rootFile + "/CreateVideoKUFU/output/"+Util.createNameTime()+".mp4";
		// Same fade-in as the no-audio save, but fade-out starts 10 frames before the computed
		// end. With 10 photos at 2 s that is frame 250.
		float cfade = (DURATION_FRAME*13f)/2f;
		int endFin = (int)(cfade);
		int startOut = (int)((ScanFolderActivity.listSelectPaht.size()*DURATION_FRAME*13f)-10f);
		
		if(bitmapLinkBoder ==null&&bitmapLinkBoderResource ==null){//video khong co border;
			String cmd4 = "-i "+linkVideo+" -y -vf fade=in:0:"+endFin +",fade=out:"+startOut+":"+13+" -strict experimental "+nameOutPutVideo;
			String[]command4 = cmd4.split(" ");
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			listComae.add(command4);
			execFFmpegBinarySave(0, listComae,nameOutPutVideo);
		}else if(effectItem==null){//video co border ko co effect.=> add efect null.
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			ArrayList<String>listcomTheme =getCommandAddTheme(linkVideo, nameOutPutVideo, false);
			String outTheme = listcomTheme.get(1);
			String[]COMOUTTHEME = listcomTheme.get(0).split(" ");
			listComae.add(COMOUTTHEME);
			execFFmpegBinarySave(0, listComae,outTheme);
		}else{//video co border và effect
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			// With a border and an effect, the audio mux is rebuilt from linkBasicVideo. Its
			// output gets the overlay, and then the effect steps run; the chain is muxing,
			// overlay, effect.
			ArrayList<String> liscomAudio =EditVideoActivity.getCommandAddAudio(linkBasicVideo, linkAudio, duration_music);
			String outAudio = liscomAudio.get(liscomAudio.size()-1);
			for (int i = 0; i < liscomAudio.size()-1; i++) {
				String[]COMAUDIO = liscomAudio.get(i).split("@#");
				listComae.add(COMAUDIO);
			}
			ArrayList<String>listcomTheme =getCommandAddTheme(outAudio, temp_out3, false);
			String outTheme = listcomTheme.get(1);
			String[]COMOUTTHEME = listcomTheme.get(0).split(" ");
			listComae.add(COMOUTTHEME);
			ArrayList<String> listcomEff = getCommandAddEffect(outTheme, nameOutPutVideo,effectItem,false);
			String outEffect = listcomEff.get(listcomEff.size()-1);
			for (int i = 0; i < listcomEff.size()-1; i++) {
				String[]com1 = listcomEff.get(i).split(" ");
				listComae.add(com1);
			}
			
			execFFmpegBinarySave(0, listComae,outEffect);
		}
		
	}
	public void saveVideoAudioHD(){
		progressStatus = ProgressDialog.show(EditVideoActivity.this, "Saving Video...", "",true);
		progressStatus.show();
		// HD saves also write intermediates, so they make sure output_temp exists along with
		// output.
		Util.createDirIfNotExists("CreateVideoKUFU/output_temp");
		Util.createDirIfNotExists("CreateVideoKUFU/output");
		final String rootFile = Environment.getExternalStorageDirectory().getPath();
		String nameImagesInput = rootFile + "/CreateVideoKUFU/input/%d.jpg";
		String temp_out = rootFile + "/CreateVideoKUFU/output_temp/"+Util.createNameTime()+"temp.mp4";
		String temp_out3 = rootFile + "/CreateVideoKUFU/output_temp/"+Util.createNameTime()+"temp3.mp4";
		String nameOutPutVideo = rootFile + "/CreateVideoKUFU/output/"+Util.createNameTime()+".mp4";
		String hd = "scale=720x720";
		// HD fades start 8 frames before the computed end. With 10 photos at 2 s that is frame
		// 252.
		float cfade = (DURATION_FRAME*13f)/2f;
		int endFin = (int)(cfade);
		int startOut = (int)((ScanFolderActivity.listSelectPaht.size()*DURATION_FRAME*13f)-8f);

		// The HD slideshow is rebuilt from input/0.jpg onward at 720×720 with the same 13 fps and
		// seconds per photo, because the 480 preview files are too small.
		String cmd1 = "-framerate 1/"+DURATION_FRAME+" -start_number 0 -i "+nameImagesInput+" -c:v libx264 -r 13 -pix_fmt yuv420p -vf "+ hd+" "+temp_out;
		String []commandCreateVideo = cmd1.split(" ");
		if(bitmapLinkBoder ==null&&bitmapLinkBoderResource ==null){//video khong co border;
			// With no border, the playing file is scaled to 720 into temp_out, then faded into the
			// output folder. With 10 photos at 2 s, the fade-out starts at frame 252 and lasts 8
			// frames.
			String cmdHD = "-i "+linkVideo+" -vf scale=720:720 -strict experimental "+temp_out;
			String []commnad5 = cmdHD.split(" ");
			String cmd6 = "-i "+temp_out+" -y -vf fade=in:0:"+endFin +",fade=out:"+startOut+":"+8+" -strict experimental "+nameOutPutVideo;
			String[]command6 = cmd6.split(" ");
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			listComae.add(commnad5);
			listComae.add(command6);
			execFFmpegBinarySave(0, listComae,nameOutPutVideo);
		}else if(effectItem ==null){//video co border ko co effect.
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			listComae.add(commandCreateVideo);
			// Here the music is muxed onto the new 720 slideshow. The builder returns exactly two
			// entries, so index 1 is the muxed file, which then gets the 720 overlay.
			ArrayList<String> ListcommandAudio =EditVideoActivity.getCommandAddAudio(temp_out, linkAudio, duration_music);
			String outAudio = ListcommandAudio.get(1);
			for (int i = 0; i < ListcommandAudio.size()-1; i++) {
				String[]COMAUDIO = ListcommandAudio.get(i).split("@#");
				listComae.add(COMAUDIO);
			}
			ArrayList<String>listcomTheme =getCommandAddTheme(outAudio, nameOutPutVideo, true);
			String outTheme = listcomTheme.get(1);
			String[]COMOUTTHEME = listcomTheme.get(0).split(" ");
			listComae.add(COMOUTTHEME);
			execFFmpegBinarySave(0, listComae,outTheme);
		}else{//video co border và effect
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			listComae.add(commandCreateVideo);
			ArrayList<String> ListcommandAudio =EditVideoActivity.getCommandAddAudio(temp_out, linkAudio, duration_music);
			listComae.add(ListcommandAudio.get(0).split("@#"));
			ArrayList<String>listcomTheme =getCommandAddTheme(ListcommandAudio.get(1), temp_out3, true);
			listComae.add(listcomTheme.get(0).split(" "));
			// The effect is built with hd set, so the joined clip is also scaled to 720 before
			// blending. The chain's last output is nameOutPutVideo.
			ArrayList<String> listcomEff = getCommandAddEffect(listcomTheme.get(1), nameOutPutVideo,effectItem,true);
			for (int i = 0; i < listcomEff.size()-1; i++) {
				listComae.add(listcomEff.get(i).split(" "));
			}
			execFFmpegBinarySave(0, listComae,nameOutPutVideo);
		}
	}
	public void saveVideoNoAudioHD(){
		progressStatus = ProgressDialog.show(EditVideoActivity.this, "Saving Video...", "",true);
		progressStatus.show();
		Util.createDirIfNotExists("CreateVideoKUFU/output_temp");
		Util.createDirIfNotExists("CreateVideoKUFU/output");
		final String rootFile = Environment.getExternalStorageDirectory().getPath();
		String nameImagesInput = rootFile + "/CreateVideoKUFU/input/%d.jpg";
		String temp_out = rootFile + "/CreateVideoKUFU/output_temp/"+Util.createNameTime()+"temp.mp4";
		String temp_out3 = rootFile + "/CreateVideoKUFU/output_temp/"+Util.createNameTime()+"temp_theme.mp4";
		String nameOutPutVideo = rootFile + "/CreateVideoKUFU/output/"+Util.createNameTime()+".mp4";
		String hd = "scale=720x720";
		float cfade = (DURATION_FRAME*13f)/2f;
		int endFin = (int)(cfade);
		// Same fade numbers as the HD music save. The no-border branch below lets the fade-out
		// last 13 frames, not 8: with 10 photos at 2 s it runs from frame 252.
		int startOut = (int)((ScanFolderActivity.listSelectPaht.size()*DURATION_FRAME*13f)-8f);

		String cmd1 = "-framerate 1/"+DURATION_FRAME+" -start_number 0 -i "+nameImagesInput+" -c:v libx264 -r 13 -pix_fmt yuv420p -vf "+ hd+" "+temp_out;
		String []commandCreateVideo = cmd1.split(" ");
		if(bitmapLinkBoder ==null&&bitmapLinkBoderResource ==null){//video khong co border;
			String cmdHD = "-i "+linkVideo+" -vf scale=720:720 -strict experimental "+temp_out;
			String []commnad5 = cmdHD.split(" ");
			String cmd6 = "-i "+temp_out+" -y -vf fade=in:0:"+endFin +",fade=out:"+startOut+":"+13+" -strict experimental "+nameOutPutVideo;
			String[]command6 = cmd6.split(" ");
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			listComae.add(commnad5);
			listComae.add(command6);
			execFFmpegBinarySave(0, listComae,nameOutPutVideo);
		}else if(effectItem ==null){//video co border ko co effect.
			
			// A border without an effect gives two steps: the 720 slideshow, then the 720 overlay
			// into the output folder.
			ArrayList<String>listcomTheme =getCommandAddTheme(temp_out, nameOutPutVideo, true);
			String outTheme = listcomTheme.get(1);
			String[]COMOUTTHEME = listcomTheme.get(0).split(" ");
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			listComae.add(commandCreateVideo);
			listComae.add(COMOUTTHEME);
			execFFmpegBinarySave(0, listComae,outTheme);
		}else{//video co border và effect
			// With both a border and an effect, the overlay goes to temp_out3 and the HD effect
			// steps read that file.
			ArrayList<String>listcomTheme =getCommandAddTheme(temp_out, temp_out3, true);
			ArrayList<String[]> listComae = new ArrayList<String[]>();
			listComae.add(commandCreateVideo);
			listComae.add(listcomTheme.get(0).split(" "));
			ArrayList<String> listcomEff = getCommandAddEffect(listcomTheme.get(1), nameOutPutVideo,effectItem,true);
			for (int i = 0; i < listcomEff.size()-1; i++) {
				listComae.add(listcomEff.get(i).split(" "));
			}
			execFFmpegBinarySave(0, listComae,nameOutPutVideo);
		}
	}
	
	public ArrayList<String>  getCommandAddTheme(String videosoure, String nameOutPutVideo,boolean isHD){
		ArrayList<String> outdata = new ArrayList<String>();
		String rootFile = Environment.getExternalStorageDirectory().getPath();
		int maxWidht = witdhScreen>1080?1080:witdhScreen;
		Bitmap bitmap = null;
		// An sdcard border overrides an asset one if both were set. If neither decodes, the method
		// returns null instead of a list.
		if(bitmapLinkBoderResource!=null)
			bitmap = Util.getBitmapFromAsset(EditVideoActivity.this, bitmapLinkBoderResource, (int)(maxWidht*0.85));
		if(bitmapLinkBoder!= null){
			bitmap = decodeScaledBitmapFromSdCard(bitmapLinkBoder, (int)(maxWidht*0.85), (int)(maxWidht*0.85));
		}

		if(bitmap == null)
			return null;
		else{
			// The border is resized to exactly the slideshow's frame size, 480 or 720, so the
			// overlay at 0:0 covers the whole frame.
			if(isHD){
				bitmap = Util.getResizedBitmap(bitmap, 720, 720);
			}else{
				bitmap = Util.getResizedBitmap(bitmap, 480, 480);
			}
				
			// The border is written as a PNG to input/borther.png and recycled at once. Each call
			// overwrites that file, and ffmpeg reads it from disk.
			Util.savePhotoBitmap(bitmap, "CreateVideoKUFU/input", "borther.png");
			recyleBitmap(bitmap);
			String pathBoder =  rootFile + "/CreateVideoKUFU/input/borther.png";
			// Callers split this string on spaces, so its parts are kept free of inner spaces.
			// overlay=0:0 puts input 1 (the border) on top of input 0 (the video).
			String cmd1 = "-i "+videosoure+" -i "+pathBoder+ " -filter_complex [0:v][1:v]overlay=0:0 -codec:a copy "+nameOutPutVideo;
			outdata.add(cmd1);
			outdata.add(nameOutPutVideo);
		}
		return outdata;
	}
	/**
	 * Writes audioFile1's bytes followed by audioFile2's into outputFile in 4096-byte chunks,
	 * joining raw bytes without parsing either file. Errors are printed, and the output path is
	 * returned either way.
	 */
	public static String merge(File audioFile1, File audioFile2, File outputFile) {
        long timeStart = System.currentTimeMillis();
        try (FileInputStream fistream1 = new FileInputStream(audioFile1);
            FileInputStream fistream2 = new FileInputStream(audioFile2);
            SequenceInputStream sistream = new SequenceInputStream(fistream1, fistream2);
            FileOutputStream fostream = new FileOutputStream(outputFile)) {
            int count;
            byte[] temp = new byte[4096];
            while ((count = sistream.read(temp)) != -1) {
                fostream.write(temp, 0, count);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long timeEnd = System.currentTimeMillis();
        Log.e("merge timer:", "milli seconds:" + (timeEnd - timeStart));
        return outputFile.getPath();
    }

	// arguments are separated by "@#" so that paths are kept whole when split
	public static ArrayList<String> getCommandAddAudio(String videosoure,String nameAudio,int durationMusic){
		
		ArrayList<String> outdata = new ArrayList<String>();
		String rootFile = Environment.getExternalStorageDirectory().getPath();
		// The muxed file goes to output_temp under a time-based name; it is returned as the list's
		// second and last entry.
		String temp_out = rootFile + "/CreateVideoKUFU/output_temp/" +Util.createNameTime()+ "audiotemp.mp4";
		// Same ms length as the effect code. For example, 7 photos at 0.5 s give 7 * 0.5 * 1000 =
		// 3500, which is compared with durationMusic.
		int sumDruation =(int)(ScanFolderActivity.listSelectPaht.size()*DURATION_FRAME*1000f);
		// The video stream is copied unchanged and the audio encoded to AAC. When the music is at
		// least as long as the slideshow, -shortest ends the file with the video; shorter music is
		// kept whole.
		if(durationMusic<sumDruation){
			String comandAddAudio = "-i" + "@#"
					  +videosoure+ "@#"
					  + "-i"+"@#"
					  +nameAudio+ "@#"
					  + "-c:v"+"@#"+"copy"+ "@#"
					  + "-c:a"+"@#"+"aac"+"@#"
					  + "-strict"+"@#"
					  + "experimental"+"@#"+temp_out;
			outdata.add(comandAddAudio);
			outdata.add(temp_out);
		}else{
			String comandAddAudio = "-i" + "@#"
					  +videosoure+ "@#"
					  + "-i"+"@#"
					  +nameAudio+ "@#"
					  + "-c:v"+"@#"+"copy"+ "@#"
					  + "-c:a"+"@#"+"aac"+"@#"
					  + "-strict"+"@#"
					  + "experimental"+"@#"+"-shortest"+"@#"+temp_out;
			outdata.add(comandAddAudio);
			outdata.add(temp_out);
		}

		return outdata;
		
	}
	
	/**
	 * Returns the ffmpeg steps for blending the effect clip over videosoure, followed by the
	 * output path. There are one or two steps when the clip covers the slideshow, and three or
	 * four when it must be repeated.
	 */
	public static ArrayList<String> getCommandAddEffect(String videosoure,String nameOutPutVideo,ItemEffect item ,boolean hd){
		ArrayList<String> outdata = new ArrayList<String>();
		String rootFile = Environment.getExternalStorageDirectory().getPath();
		String effect = rootFile + "/CreateVideoKUFU/Effect_Video/" +item.linkVideo;
		String nameImagesInputTS = rootFile + "/CreateVideoKUFU/output_temp/"+Util.createNameTime()+"ts.ts";
		String nameImagesInputEffectSum = rootFile + "/CreateVideoKUFU/output_temp/"+Util.createNameTime()+"effectSum.mp4";
		String nameVideoEffectHD = rootFile+"/CreateVideoKUFU/output_temp/"+Util.createNameTime()+"effectHD.mp4";
		// Slideshow length in ms is photo count * seconds per photo * 1000. For example, 10
		// photos at 2 s give 10 * 2 * 1000 = 20000.
		int sumDruation =(int)(ScanFolderActivity.listSelectPaht.size()*DURATION_FRAME*1000f);
		// effect shorter than the video: repeat it by concatenating
		if(sumDruation>item.lenght*1000){
			// Finds the smallest repeat count i whose total effect length is longer than the
			// slideshow. With 18000 ms and a 5 s effect, 3 * 5000 = 15000 is too short and 4 *
			// 5000 = 20000 gives 4. The bound covers even a 1 s effect.
			int index = 1;
			for (int i = 1; i <= sumDruation/1000+1; i++) {
				if(sumDruation<item.lenght*1000*i){
					index = i;
					break;
				}
			}
			// The concat input names the same .ts file index times. For index 3 it reads
			// "concat:X|X|X", so the clip plays three times back to back.
			String exS = "concat:"+nameImagesInputTS;
			for (int i = 2; i <= index; i++) {
				exS += "|"+nameImagesInputTS;
			}
			// The effect is remuxed to an MPEG-TS file with Annex B H.264 (its audio, if any, is
			// copied as it is), capped at 30 s. The concat input joins these files one after
			// another, and the next step turns the joined stream back into MP4.
			String cmd1S= "-i "+effect+" -c copy -bsf:v h264_mp4toannexb -t 30 "+nameImagesInputTS;
			// aac_adtstoasc converts the joined stream's ADTS audio back to the form MP4 stores,
			// so the stream can be copied into MP4 without re-encoding.
			String cmd2S= "-i "+exS+" -c copy -bsf:a aac_adtstoasc "+nameImagesInputEffectSum;
			if(hd){
				String cmdHD = "-i "+nameImagesInputEffectSum+" -vf scale=720:720 -strict experimental "+nameVideoEffectHD;
				// The effect is blended over the video in overlay mode with the video at 0.6
				// opacity. shortest=1 and -shortest end the output with the shorter input.
				String cmd3S= "-i "+videosoure+" -i " +nameVideoEffectHD+ " -filter_complex [0:v][1:v]blend=shortest=1:all_mode='overlay':c0_opacity=0.6 -strict experimental -shortest "+nameOutPutVideo;
				outdata.add(cmd1S);
				outdata.add(cmd2S);
				outdata.add(cmdHD);
				outdata.add(cmd3S);
				outdata.add(nameOutPutVideo);
				return outdata;
			}
			String cmd3S= "-i "+videosoure+" -i " +nameImagesInputEffectSum+ " -filter_complex [0:v][1:v]blend=shortest=1:all_mode='overlay':c0_opacity=0.6 -strict experimental -shortest "+nameOutPutVideo;
			outdata.add(cmd1S);
			outdata.add(cmd2S);
			outdata.add(cmd3S);
			outdata.add(nameOutPutVideo);
			return outdata;
		}
		// When the clip already lasts at least as long as the slideshow, it is blended once
		// without repeating; the HD path first scales it to 720.
		if(hd){
			String cmdHD = "-i "+effect+" -vf scale=720:720 -strict experimental "+nameVideoEffectHD;
			String comand4 = "-i "+videosoure+" -i " +nameVideoEffectHD+ " -filter_complex [0:v][1:v]blend=shortest=1:all_mode='overlay':c0_opacity=0.6 -strict experimental -shortest "+nameOutPutVideo;
			outdata.add(cmdHD);
			outdata.add(comand4); 
			outdata.add(nameOutPutVideo);
		}else{
			String comand4 = "-i "+videosoure+" -i " +effect+ " -filter_complex [0:v][1:v]blend=shortest=1:all_mode='overlay':c0_opacity=0.6 -strict experimental -shortest "+nameOutPutVideo;
			outdata.add(comand4); 
			outdata.add(nameOutPutVideo);
		}
		return outdata;
	}
	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The current position is stored under "Position", and playback pauses as the activity
		// goes to the background.
		savedInstanceState.putInt("Position", myVideo.getCurrentPosition());
		myVideo.pause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// On restore, playback seeks to the start of the video.
		myVideo.seekTo(0);
	}
	
	public void showLayoutDuration(){
		// Playback pauses while the dialog is open, and the play button shows the play icon so one
		// tap resumes.
		myVideo.pause();
		playbtn.setBackgroundResource(R.drawable.icon_play);
		playing = false;
		
		final Dialog dialog = new Dialog(EditVideoActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		dialog.getWindow().setLayout((int)(witdhScreen*0.9), (int)(witdhScreen*0.9));
		
		final int w = (int) (witdhScreen*0.9);
		final int h = (int) (witdhScreen*0.9);
		final FrameLayout root = dialog.findViewById(R.id.layout_root_dialog);
		root.setBackgroundColor(Color.parseColor("#ffffff"));

		
		FrameLayout layoutLine = Util.createLayer(EditVideoActivity.this, 0, -h/2+(int)(h*0.12), w, (int) (h*0.005));
		layoutLine.setBackgroundColor(Color.parseColor("#da566f"));
		root.addView(layoutLine);
		
		TextView nameText = Util.createTextView(EditVideoActivity.this, w/30, h/40, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		nameText.setText("Set Duration for photo");
		nameText.setTextColor(Color.BLACK);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		root.addView(nameText);
		
		ListView listView = new ListView(EditVideoActivity.this);
		FrameLayout.LayoutParams pa1 = new FrameLayout.LayoutParams(w, (int)(h*0.77));
		pa1.gravity = Gravity.CENTER;
		pa1.topMargin = (int)(h*0.01);
		
		listView.setLayoutParams(pa1);
		root.addView(listView);
		
		final ArrayList<ItemDuration> list = new ArrayList<ItemDuration>();
		list.add(new ItemDuration( "0.1 Seconds",false));
		list.add(new ItemDuration( "0.2 Seconds",false));
		list.add(new ItemDuration( "0.3 Seconds",false));
		list.add(new ItemDuration( "0.4 Seconds",false));
		list.add(new ItemDuration( "0.5 Seconds",false));
		list.add(new ItemDuration( "0.6 Seconds",false));
		list.add(new ItemDuration( "1 Seconds",false));
		list.add(new ItemDuration( "1.5 Seconds",false));
		list.add(new ItemDuration( "2 Seconds",false));
		list.add(new ItemDuration( "2.5 Seconds",false));
		list.add(new ItemDuration( "3 Seconds",false));
		list.add(new ItemDuration( "3.5 Seconds",false));
		list.add(new ItemDuration( "4 Seconds",false));
		list.add(new ItemDuration( "5 Seconds",false));
		// listValues lines up index by index with the labels above. The row whose value equals
		// DURATION_FRAME exactly starts checked. If none matches, for example 0.75 from the
		// intent, "5 Seconds" is checked.
		final float[] listValues = new float[]{0.1f,0.2f,0.3f,0.4f,0.5f,0.6f,1f,1.5f,2f,2.5f,3f,3.5f,4f,5f};
		int index = -1;
		for (int i = 0; i < listValues.length; i++) {
			if(listValues[i]== DURATION_FRAME){
				index=i;
			}
		}
		if(index!=-1){
			list.get(index).check = true;
		}else{
			list.get(list.size()-1).check = true;
		}
		
		AdpaterDuration adapter = new AdpaterDuration(EditVideoActivity.this, list);
		listView.setAdapter(adapter);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).check = false;
				} 
				list.get(position).check = true;
			}
		});
		
		final FrameLayout buttonCanel = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams pacancel = new FrameLayout.LayoutParams(w/2, (int) (h*0.1));
		pacancel.gravity = Gravity.BOTTOM|Gravity.LEFT;
		buttonCanel.setLayoutParams(pacancel);
		buttonCanel.setBackgroundColor(Color.parseColor("#b2c7c9"));
		root.addView(buttonCanel);
		
		buttonCanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buttonCanel.setBackgroundColor(Color.parseColor("#e6245f"));
				dialog.dismiss();
			}
		});
		TextView cancelText = new TextView(EditVideoActivity.this);
		
		FrameLayout.LayoutParams pca = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		pca.gravity = Gravity.CENTER;
		cancelText.setLayoutParams(pca);
		cancelText.setText("Cancel");
		cancelText.setTextColor(Color.WHITE);
		cancelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		buttonCanel.addView(cancelText);
		
		final FrameLayout buttonAdd = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams padds = new FrameLayout.LayoutParams(w/2, (int) (h*0.1));
		padds.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		buttonAdd.setLayoutParams(padds);
		buttonAdd.setBackgroundColor(Color.parseColor("#419ea9"));
		
		TextView addText = new TextView(EditVideoActivity.this);
		FrameLayout.LayoutParams padd = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		padd.gravity = Gravity.CENTER;
		addText.setLayoutParams(padd);
		addText.setText("Apply");
		addText.setTextColor(Color.WHITE);
		addText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		
		buttonAdd.addView(addText);
		root.addView(buttonAdd);
		
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonCanel.setBackgroundColor(Color.parseColor("#e6245f"));
				dialog.dismiss();
				int index = -1;
				for (int i = 0; i < list.size(); i++) {
					if( list.get(i).check){
						index = i;
					}
				}
				// The video is rebuilt only when the choice differs from the current value.
				// DURATION_FRAME is set before the call, so changeDuration builds its commands
				// with the new rate.
				if(index!=-1){
					if(DURATION_FRAME!=listValues[index]){
						DURATION_FRAME = listValues[index];
						changeDuration(EditVideoActivity.DURATION_FRAME);
					}
			
				}
			}
		});
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});
	}
	
	public void initSeebar() {
		seekBar = new SeekBar(EditVideoActivity.this);
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams((int)(witdhScreen*0.82), FrameLayout.LayoutParams.WRAP_CONTENT);
		pa.gravity = Gravity.CENTER;
		pa.topMargin = (int) (witdhScreen*0.35);
		seekBar.setLayoutParams(pa);
		seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
		seekBar.setThumb(getResources().getDrawable(R.drawable.thumb_drawable));
		seekBar.setThumbOffset(4);
		// Max 100 and progress 50 are only initial values. updateTimeTask replaces them with the
		// video's duration and position in ms.
		seekBar.setMax(100);
		seekBar.setProgress(50);
		layoutRoot.addView(seekBar);
		
		DurationCurrent = Util.createTextView(EditVideoActivity.this, (int)(witdhScreen*0.12), (int)(heightScreen*0.7), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		DurationCurrent.setTextColor(Color.WHITE);
		DurationCurrent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		layoutRoot.addView(DurationCurrent);
		
		lenghtText = Util.createTextView(EditVideoActivity.this, (int)(witdhScreen*0.82), (int)(heightScreen*0.7), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lenghtText.setTextColor(Color.WHITE);
		lenghtText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		layoutRoot.addView(lenghtText);
		myVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mediaPlayer) {
				// The duration is split into hours, minutes and seconds. For example, 75500 ms
				// gives 0 h, then 1 min with 15500 left, then 15 s, shown as "0:1:15".
				lenght = myVideo.getDuration();
				hour = lenght/(1000*60*60);
				lenght = lenght -(hour*1000*60*60);
				m = lenght/(1000*60);
				lenght = lenght -(m*1000*60);
				s = lenght/(1000);
				lenghtText.setText(hour+":"+m+":"+s);
				// Each newly prepared file loops, and the seek bar updates start again. Playback
				// starts only when position is 0; otherwise the video is held paused there.
				mediaPlayer.setLooping(true);
				updateProgressBar();
				myVideo.seekTo(position);
				if (position == 0) {
					myVideo.start();
					playing = true;
					playbtn.setBackgroundResource(R.drawable.icon_pause);
				} else {
					myVideo.pause();
					mediaPlayer.pause();
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Updates stop while the user drags, so the task does not pull the thumb back. On
				// release, the video seeks to the chosen ms and updates resume.
				mHandler.removeCallbacks(updateTimeTask);
				myVideo.seekTo(seekBar.getProgress());
				updateProgressBar();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mHandler.removeCallbacks(updateTimeTask);
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek. Changes from updateTimeTask just refresh the current-time
				// label, split the same way as the length label.
				if(fromUser){
					myVideo.seekTo(progress);
				}
				lenght = myVideo.getCurrentPosition();
				hour = lenght/(1000*60*60);
				lenght = lenght -(hour*1000*60*60);
				m = lenght/(1000*60);
				lenght = lenght -(m*1000*60);
				s = lenght/(1000);
				DurationCurrent.setText(hour+":"+m+":"+s);
				
			}
		});
		
		playbtn = new ImageView(EditVideoActivity.this);
		FrameLayout.LayoutParams pa3 = new FrameLayout.LayoutParams((int)(witdhScreen*0.07), (int)(witdhScreen*0.07));
		playbtn.setBackgroundResource(R.drawable.icon_pause);
		playbtn.getBackground().setDither(true);
		pa3.gravity = Gravity.CENTER;
		pa3.topMargin = (int) (witdhScreen*0.35);
		// The button sits at the same top margin as the seek bar and is shifted left by 0.44 of
		// the width, near the bar's left end.
		pa3.leftMargin = -(int) (witdhScreen*0.44);
		playbtn.setLayoutParams(pa3);
		layoutRoot.addView(playbtn);
		playbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playing) {
					myVideo.pause();
					playbtn.setBackgroundResource(R.drawable.icon_play);
				} else {
					myVideo.start();
					playbtn.setBackgroundResource(R.drawable.icon_pause);
				}
				playing = !playing;
			}
		});
		
	}
	private void updateProgressBar() {
		// The first run of the update task is posted 10 ms later; after that it reposts itself.
		mHandler.postDelayed(updateTimeTask, 10);
	}
	private Runnable updateTimeTask = new Runnable() {
		@Override
		public void run() {
			// Reposts itself every 1 ms on the main thread until onDestroy removes it. Progress
			// and max are both in ms.
			seekBar.setProgress(myVideo.getCurrentPosition());
			seekBar.setMax(myVideo.getDuration());
			mHandler.postDelayed(this, 1);
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so the handler posts to the
	 * main looper, where touching views is allowed.
	 */
	private Handler mHandler = new Handler();
	/**
	 * onPrepared reads this to choose between starting playback and holding a paused seek.
	 */
	int position=0;
	
	/**
	 * Applies bold and underline across the whole string, for the exit dialog's title and buttons.
	 */
	public SpannableString bold(String s) {
		SpannableString spanString =new SpannableString(s);
		spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,spanString.length(), 0);
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		return spanString;
	}
	
}
