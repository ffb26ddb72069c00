package com.LorvoVia.sdk.photo;

/**
 * Data shared by the photo picker's screens.
 */
public class GalleryConstant {

	/**
	 * One folder of the gallery: its name, how many pictures it holds and the path of its cover
	 * picture.
	 */
	public static class ImageFolderInfo {
		public String file_name;
		public int pisNum;
		public String path;
	}
}
