package com.galvavo.lib;

/**
 * One tile of the picture grid: the saved copy (linkSave), the picture it was made from
 * (linkGallery), and its kind (id 0 a picture, id 1 the add tile).
 */
public class Item {
	private String linkSave;
	private final String linkGallery;
	private final int id;

	public Item(String linkSave, String linkGallery, int id) {
		this.linkSave = linkSave;
		this.linkGallery = linkGallery;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getLinkBitmap() {
		return linkSave;
	}

	public String getLinkGallery() {
		return linkGallery;
	}

	public void updateLinkSave(String linkSave) {
		this.linkSave = linkSave;
	}
}
