package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loading, turning, scaling and saving pictures.
 */
public class Auto_BitmapHelper {

	/** [width, height] of the picture file, without decoding it. */
	public static ArrayList<Integer> getBitmapSize(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		ArrayList<Integer> size = new ArrayList<Integer>();
		size.add(opts.outWidth);
		size.add(opts.outHeight);
		return size;
	}

	/**
	 * The picture scaled down so that its longer side is at most maxSide, marked with the screen's
	 * densityDpi; null when it can't be loaded.
	 */
	public static Bitmap loadAndAdjustSizeByFileName(String path, int maxSide, int densityDpi) {
		try {
			ArrayList<Integer> size = getBitmapSize(path);
			int longer = Math.max(size.get(0), size.get(1));
			if (longer <= 0)
				return null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			while (longer / (opts.inSampleSize * 2) >= maxSide)
				opts.inSampleSize *= 2;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null)
				return null;
			int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (side > maxSide) {
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / side,
						bitmap.getHeight() * maxSide / side, true);
				if (scaled != bitmap)
					bitmap.recycle();
				bitmap = scaled;
			}
			if (densityDpi > 0)
				bitmap.setDensity(densityDpi);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** The picture's rotation stored in its EXIF data: 0, 90, 180 or 270. */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** The bitmap turned by degree; the same bitmap when degree is 0. */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		if (bitmap == null || degree % 360 == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The bitmap scaled to width, keeping its proportions. */
	public static Bitmap adjustSize(Bitmap bitmap, int width) {
		if (bitmap == null || bitmap.getWidth() == width || bitmap.getWidth() <= 0)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
	}

	public static void free(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	public static void saveBitmapToDiskFile(Bitmap bitmap, String path) {
		save(bitmap, path, Bitmap.CompressFormat.PNG, 100);
	}

	/** Saves as JPEG; returns path, or "" when it could not be written. */
	public static String saveBitmapToDiskFileByJpeg(Bitmap bitmap, String path, int quality) {
		return save(bitmap, path, Bitmap.CompressFormat.JPEG, quality) ? path : "";
	}

	private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null || path == null)
			return false;
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean ok = bitmap.compress(format, quality, out);
			out.close();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Downloads url into destPath; blocks, so run it off the main thread. */
	public static void saveBitmapFromUrl(String url, String destPath, Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			File file = new File(destPath);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			out.close();
			in.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
