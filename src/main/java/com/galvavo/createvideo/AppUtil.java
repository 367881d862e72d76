/*
 * Builds two kinds of string. Server URLs are made by appending fixed script or folder paths to
 * AppConst.URL_SEVER. Local paths are made under rootFilePath, a folder on external storage named
 * after the app package. A few no-argument path getters create their folder before returning it,
 * but most getters only concatenate strings, so createAllFolderIfNotExit has to prepare the tree
 * before files are written to those paths. The output and temp getters that take a name add a
 * time-based prefix from Util2.
 */
package com.galvavo.createvideo;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class AppUtil {
	
	
	/**
	 * This is computed once, when the class loads, from the external storage path plus the package
	 * name. For example, if storage is at /sdcard, the root is /sdcard/com.galvavo.createvideo.
	 */
	public static String rootFilePath= Environment.getExternalStorageDirectory()
			.getPath()+"/"+AppConst.PACKAGE_APP;
	
	public static String getURL_SEVER_ADS_ICON_PHP() {
		
		return AppConst.URL_SEVER+"/public_html/android_ads/get_all_ads.php";
	}
	public static String getURL_SEVER_ADS_BANER_PHP() {
		
		return AppConst.URL_SEVER+"/public_html/android_ads/get_all_baner.php";
	}
	/**
	 * The name is appended as given, with no encoding, so any spaces or special characters reach
	 * the URL unchanged.
	 */
	public static String getURL_SEVER_ADS_BANNER_DATA(String name) {
		
		return AppConst.URL_SEVER+"/public_html/android_ads/image/baner/"+name;
	}
	
	public static String getURL_SEVER_ADS_ICON_DATA(String name) {
		
		return AppConst.URL_SEVER+"/public_html/android_ads/image/icon/"+name;
	}
	
	public static String getURL_SEVER_MUSIC_PHP() {
		
		return AppConst.URL_SEVER+"/public_html/android_ads/get_all_music.php";
	}
	public static String getURL_SEVER_ICON_THEME(String icon) {
		return
				AppConst.URL_SEVER+"/public_html/android_ads/MUSIC_EDITOR/"+icon;
	}
	public static String getURL_SEVER_ICON_STYLE_FRAME(String icon) {
		return
				AppConst.URL_SEVER+"/public_html/android_ads/STYLE_FRAME_EDITOR/"+icon;
	}
	public static String getURL_SEVER_ICON_GROUP_STICKER(String icon) {
		return
				AppConst.URL_SEVER+"/public_html/android_ads/GROUP_STICKER/"+icon;
	}
	/**
	 * This resolves to the same server folder as getURL_SEVER_ICON_THEME and
	 * getURL_SEVER_DATA_THEME; only the parameter name differs.
	 */
	public static String getURL_SEVER_THEME_BORDER_DATA(String name) {
		return
				AppConst.URL_SEVER+"/public_html/android_ads/MUSIC_EDITOR/"+name;
	}
	public static String getURL_SEVER_DATA_THEME_ANI(String data) {
		return AppConst.URL_SEVER+ "/public_html/android_ads/ANI_MUSIC_EDITOR_ANI/" +data;
				
	}
	public static String getURL_SEVER_DATA_THEME(String data) {
		return AppConst.URL_SEVER+ "/public_html/android_ads/MUSIC_EDITOR/" +data;
				
	}
	public static String getURL_SEVER_STYLE_PHP() {
		return
				AppConst.URL_SEVER+"/public_html/android_ads/get_style_frame_editor_golbal.php";
	}
	public static String getURL_SEVER_THEME_PHP() {
		return 
		AppConst.URL_SEVER+"/public_html/android_ads/get_all_theme_music_editor_pip.php";
	}
	public static String getURL_SEVER_THEME_ANI_PHP() {
		return  AppConst.URL_SEVER+"/public_html/android_ads/get_all_theme_newmaker_ani_video.php";
				
				
	}
	public static String getURL_SEVER_MAIN_STICKER_PHP() {
		return
				AppConst.URL_SEVER+"/public_html/android_ads/get_all_main_sticker.php";
	}
	public static String getURL_SEVER_GROUP_STICKER_PHP() {
		return
				AppConst.URL_SEVER+"/public_html/android_ads/get_all_group_sticker.php";
	}
	public static String getURL_SEVER_SUB_STICKER_PHP() {
		return
				AppConst.URL_SEVER+"/public_html/android_ads/get_all_sub_sticker.php";
	}
	public static String getURL_SEVER_EFFECT_PHP() {
		return
				AppConst.URL_SEVER+"/public_html/android_ads/get_all_effect_video.php";
	}
	public static String getURL_SEVER_EFFECT_DATA(String name) {
		return
				AppConst.URL_SEVER+ "/public_html/android_ads/Effect_Video/" +name;
	}
	public static String getURL_SEVER_ICON_MAIN_STICKER(String name) {
		return 
				AppConst.URL_SEVER+ "/public_html/android_ads/STICKER_LIBRARY/" +name;
				
	}
	public static String getURL_SEVER_GROUP_STICKER(String name) {
		return
				AppConst.URL_SEVER+"/public_html/android_ads/GROUP_STICKER/" +name;
				
	}
	/**
	 * Builds a two-level path: the theme folder first, then the icon file inside it.
	 */
	public static String getURL_SEVER_ICON_THEME_ANIMATION(
			String NodeparentLink, String icon) {
		return 
				AppConst.URL_SEVER+"/public_html/android_ads/ANI_MUSIC_EDITOR_ANI/"+NodeparentLink+"/"+ icon;
	}
	/**
	 * The folder name is repeated as the file name with an ".ip" suffix. For example, "abc" gives
	 * .../ANI_MUSIC_EDITOR_ANI/abc/abc.ip.
	 */
	public static String getURL_SEVER_DATA_THEME_ANIMATION(String NodeparentLink) {
		return 
				AppConst.URL_SEVER+ "/public_html/android_ads/ANI_MUSIC_EDITOR_ANI/"+NodeparentLink+"/"+NodeparentLink+".ip";
	}
	public static String getURL_SEVER_MUSIC_DATA(String name) {
		return 
				AppConst.URL_SEVER+ "/public_html/android_ads/sound/" +name;
	}
	

	
	/**
	 * This creates the folder on every call, so the returned directory exists even if
	 * createAllFolderIfNotExit has not run.
	 */
	public static String get_Path_Border_Theme() {
		String rootFile=rootFilePath+ "/border_theme";
		Util2.createDirIfNotExistsFullPaht(rootFile);
		return rootFile;
	}
	public static String get_Path_Music() {
		String rootFile=rootFilePath+ "/music";
		Util2.createDirIfNotExistsFullPaht(rootFile);
		return rootFile;
	}
	
	/**
	 * Unlike the no-argument overload, this one does not create the music folder.
	 */
	public static String get_Path_Music(String name) {
		return rootFilePath + "/music/"+name;
	}
	public static String get_PathInput_Image() {
		String rootFile=rootFilePath+ "/input_image";
		Util2.createDirIfNotExistsFullPaht(rootFile);
		return rootFile;
	}
	public static String get_Path_Effect_Video(String name) {
		return rootFilePath + "/effect_video/"+name;
	}
	public static String get_Path_Effect_Video() {
		String rootFile=rootFilePath+ "/effect_video";
		Util2.createDirIfNotExistsFullPaht(rootFile);
		return rootFile;
	}
	public static String get_Path_Image_Input(String name) {
		return rootFilePath + "/input_image/"+name;
	}
	public static String getPrefixInputImage(String name) {
		return rootFilePath + "/input_image/"+name;
	}
	public static String getPrefixInputImage() {
		// The result holds a %d placeholder, so formatting it with 3 yields .../input_image/3.jpg.
		return rootFilePath + "/input_image/%d.jpg";
	}
	public static String getPath_Out_Temp(String name) {
		// Each call prefixes the name with Util2.createNameTime(), so two calls with the same name
		// may return different paths. A caller that needs the same path twice must keep the first
		// result.
		return rootFilePath + "/output_temp/"+ Util2.createNameTime()+name;
	}
	public static String getPath_Out_Temp() {
		return rootFilePath + "/output_temp";
	}
	public static String getPath_Out_Put(String name) {
		// This adds the same time-based prefix as getPath_Out_Temp, so the returned path should be
		// stored rather than rebuilt.
		return rootFilePath + "/output/"+ Util2.createNameTime()+name;
	}
	public static String getPath_Out_Put() {
		return rootFilePath + "/output";
	}
	/**
	 * The subtype becomes a subfolder of sticker. This method does not create that subfolder; only
	 * the parent sticker folder is made by createAllFolderIfNotExit.
	 */
	public static String getPath_Sub_Sticker(String subtype) {
		return rootFilePath + "/sticker/"+subtype;
	}
	public static String getPath_Main_Sticker() {
		return rootFilePath + "/sticker";
	}
	public static String getPaht_Out_Collage() {
		return rootFilePath + "/photocollage";
	}
	public static String getPath_Ani_Theme() {
		return rootFilePath + "/ani_theme";
	}
	public static String get_Path_Border_Theme(String name) {
		return rootFilePath + "/border_theme/"+name;
	}
	public static String getPath_Ani_Theme(String name) {
		return rootFilePath + "/ani_theme/"+name;
	}
	public static String getPath_DataTemp() {
		return rootFilePath + "/temp_data";
	}
	public static String getPath_ImageTemp(String name) {
		return rootFilePath + "/image_temp/"+name;
	}
	public static String getPath_ImageTemp() {
		return rootFilePath + "/image_temp";
	}
	public static String getPath_Style_icon() {
		return rootFilePath + "/style_icon";
	}
	public static String getPath_Music_Background() {
		return rootFilePath + "/data_music_background";
	}
	public static String getPathCache() {
		return rootFilePath + "/anishowdata";
	}
	
/**
 * Creates the 14 working folders first and only then the .nomedia markers, because creating a
 * marker fails when its parent folder is missing. Only 8 of the folders get a marker; output,
 * output_temp, photocollage, music, temp_data and anishowdata stay visible to the media scanner.
 */
public static void createAllFolderIfNotExit(){
		
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/input_image");
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/output_temp");
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/music");
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/border_theme");
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/effect_video");
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/photocollage");
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/ani_theme");
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/image_temp");
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/style_icon");
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/sticker");
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/temp_data");
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/data_music_background");
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/output");
		Util2.createDirIfNotExistsFullPaht(rootFilePath+ "/anishowdata");
		// .nomedia keeps these folders out of the media scanner
		createNewFile(rootFilePath+ "/style_icon", ".nomedia");
		createNewFile(rootFilePath+ "/sticker", ".nomedia");
		createNewFile(rootFilePath+ "/data_music_background", ".nomedia");
		createNewFile(rootFilePath+ "/input_image", ".nomedia");
		createNewFile(rootFilePath+ "/border_theme", ".nomedia");
		createNewFile(rootFilePath+ "/effect_video", ".nomedia");
		createNewFile(rootFilePath+ "/ani_theme", ".nomedia");
		createNewFile(rootFilePath+ "/image_temp", ".nomedia");
		
	}
	/**
	 * File.createNewFile returns false, without throwing, when the file already exists, so
	 * repeated calls do no harm. Any exception, such as a missing parent folder or denied storage
	 * access, is logged and swallowed, so the caller gets no signal that the file was not created.
	 */
	public static void createNewFile(String parent,String name){
		try {
			 File f = new File(parent+"/"+name);
			 f.createNewFile();
		} catch (Exception e) {
			Log.d("xx", "can't create new file");
		}
			
	}
}
