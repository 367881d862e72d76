package com.galvavo.scanfolder;

/**
 * One entry of the picture picker: either a folder that holds pictures (with the path of its
 * first picture as thumbnail) or a single picture (whose thumbnail is the picture itself).
 */
public class GridViewItem {
	private String path;
	private String name;
	private boolean isDirectory;
	private String thumbnailPath;

	public GridViewItem(String path, String name, boolean isDirectory,
			String thumbnailPath) {
		this.path = path;
		this.name = name;
		this.isDirectory = isDirectory;
		this.thumbnailPath = thumbnailPath;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}
}
