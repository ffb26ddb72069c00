package com.LorvoVia.sdk.photo;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Camera and gallery access of the photo picker, through the system's camera intent and its media
 * store.
 */
public class Auto_c_help_take_photo {

	/**
	 * Paths of all pictures in the gallery, newest first.
	 */
	public static ArrayList<String> queryAllGallery_picture(Context context) {
		return query(context, null);
	}

	/**
	 * Paths of the pictures directly inside folderPath, newest first.
	 */
	public static ArrayList<String> queryGallery_picture(Context context, String folderPath) {
		return query(context, folderPath);
	}

	/**
	 * The gallery's folders, led by an entry for all pictures whose path is empty.
	 */
	public static ArrayList<GalleryConstant.ImageFolderInfo> queryGallery_folders(Context context) {
		ArrayList<String> all = queryAllGallery_picture(context);
		LinkedHashMap<String, GalleryConstant.ImageFolderInfo> folders = new LinkedHashMap<String, GalleryConstant.ImageFolderInfo>();
		for (String path : all) {
			File parent = new File(path).getParentFile();
			GalleryConstant.ImageFolderInfo info = folders.get(parent.getPath());
			if (info == null) {
				info = new GalleryConstant.ImageFolderInfo();
				info.file_name = parent.getName();
				info.path = path;
				folders.put(parent.getPath(), info);
			}
			info.pisNum++;
		}
		GalleryConstant.ImageFolderInfo allInfo = new GalleryConstant.ImageFolderInfo();
		allInfo.file_name = "全部图片";
		allInfo.pisNum = all.size();
		allInfo.path = all.isEmpty() ? "" : all.get(0);
		ArrayList<GalleryConstant.ImageFolderInfo> list = new ArrayList<GalleryConstant.ImageFolderInfo>(folders.values());
		list.add(0, allInfo);
		return list;
	}

	private static ArrayList<String> query(Context context, String folderPath) {
		ArrayList<String> paths = new ArrayList<String>();
		String selection = folderPath == null ? null : MediaStore.Images.Media.DATA + " like ?";
		String[] args = folderPath == null ? null : new String[] { folderPath + "/%" };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, selection, args,
					MediaStore.Images.Media.DATE_MODIFIED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				File file = new File(path);
				// Only files that are still there, and for a folder only its own files.
				if (file.exists() && (folderPath == null || new File(folderPath).equals(file.getParentFile()))) {
					paths.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paths;
	}

	/**
	 * Adds a new photo to the gallery (the media scanner lists it) so that it shows with the others.
	 */
	public static void create_sys_folder(Context context, String name, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { "image/png" }, null);
	}

	/**
	 * Opens the camera, which saves its photo at savePath.
	 */
	public static void start_take_photo(Activity activity, String savePath, int requestCode) {
		Uri output = Uri.fromFile(new File(savePath));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// The camera gets the right to write the output.
		intent.setClipData(ClipData.newRawUri(null, output));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}
}
