/*
 * Static values shared across the app: the server base URL, the JPEG suffix, the package name and
 * the ad placement identifiers.
 */
package com.galvavo.createvideo;

public class AppConst {

	public static  String URL_SEVER="http://203.0.113.10/";
	public static String prefixImageJPG =".jpg";

	public static  String PACKAGE_APP="com.galvavo.createvideo";
	public static String id_full_facebook = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
	public static String baner_facebook = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";

}
