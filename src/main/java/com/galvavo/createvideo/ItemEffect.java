/*
 * Holds one effect: a length, a video link, and an icon given as a string or as a resource id,
 * depending on which constructor is used.
 */
package com.galvavo.createvideo;

public class ItemEffect
{
	public String icon;
	public int iconRes;
	public int lenght;
	public String linkVideo;
	
	
	public ItemEffect(int lenght, String icon, String linkVideo)
	{
		this.icon = icon;
		this.lenght = lenght;
		this.linkVideo = linkVideo;
	}
	
	public ItemEffect(int lenght, int icon, String linkVideo)
	{
		this.iconRes = icon;
		this.lenght = lenght;
		this.linkVideo = linkVideo;
	}
}
