/*
 * Loads the image named by the "crop_start_image_path" extra and shows it in a crop view. Decoding
 * is retried at smaller sizes until it succeeds, and the image is turned upright by its stored
 * rotation degree. On confirm, a worker thread saves the result while a progress dialog is up. In
 * crop mode the cropped area is written as a JPEG to a new cache file; in rotation mode the whole
 * bitmap is written back to the input path. The saved path is then returned to the caller in the
 * "crop_finish_image_path" result extra. The loaded and cropped bitmaps are recycled in onDestroy.
 */
package com.LorvoVia.sdk.photo.UI;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.LorvoVia.sdk.helper.Auto_BitmapHelper;
import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.photo.view.Auto_MyCropImageView;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Auto_CutOutPhotoActivity extends FragmentActivity {

	/**
	 * Path handed back to the caller. It starts as the input path and is replaced with a cache
	 * file path only when a crop is saved.
	 */
	private String m_crop_finish_image_path;

	private String m_image_path;

	public static final String type_crop = "crop";

	public static final String type_rotation = "rotation";

	private String type = type_crop;

	private Context mContext;

	/**
	 * "1" gives a 300x200 crop frame; "0" also limits the saved width; any other value, null
	 * included, gives 230x230.
	 */
	private String img_crop_type = "";

	private ImageView imgReturn;

	private ImageView imgComfirm;

	private Auto_MyCropImageView mCropImage;

	private Bitmap mBitmap_src;

	private ProgressDialog m_progressdialog;

	/**
	 * Written by the worker thread with the crop result, and recycled together with the source in
	 * destroy_bitmap.
	 */
	private Bitmap bitmap;

	
	/**
	 * Each field is set to null after recycling, so a second call does nothing.
	 */
	private void destroy_bitmap() {
		if (mBitmap_src != null && !mBitmap_src.isRecycled()) {
			mBitmap_src.recycle();
			mBitmap_src = null;
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	private void exit() {
		Auto_WindowHelper.activityFinshAnimation(this,
				Auto_ResourceUtils.getAnimResId(mContext,"auto_activity_open_enter"),
				Auto_ResourceUtils.getAnimResId(mContext,"auto_activity_open_exit"));
	}

	private void exitCrop() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("crop_finish_image_path", m_crop_finish_image_path);
		setResult(RESULT_OK, resultIntent);
		exit();
	}

	private void hide_progress() {
		if (m_progressdialog != null) {
			m_progressdialog.dismiss();
			m_progressdialog = null;
		}
	}

	/**
	 * The input is freed only when the helper returned a different object, so callers must stop
	 * using b once the result differs from it.
	 */
	private Bitmap rotate(Bitmap b, int degrees) {
		Bitmap result = Auto_BitmapHelper.rotaingImageView(degrees, b);
		if (!result.equals(b)) {
			Auto_BitmapHelper.free(b);
		}
		return result;
	}

	private void show_progress() {
		// Dismissing first keeps at most one dialog open; the custom layout is set after show() so
		// that it replaces the shown dialog's content.
		hide_progress();
		m_progressdialog = new ProgressDialog(this);
		m_progressdialog.setCanceledOnTouchOutside(false);
		if (m_progressdialog != null) {
			m_progressdialog.show();
		}
		m_progressdialog.setContentView(Auto_ResourceUtils.getLayoutResId(mContext,"auto_dialog_waiting_progress_layout"));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super already finishes the activity; exit() adds the closing animation.
		exit();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext,"auto_cut_out_photo_layout"));
		m_image_path = getIntent().getStringExtra("crop_start_image_path");
		// Defaults to the input path, so rotation mode overwrites the source file.
		m_crop_finish_image_path = m_image_path;
		type = getIntent().getStringExtra("type");
		img_crop_type = getIntent().getStringExtra("img_crop_type");
		if (type == null || type.isEmpty()) {
			type = type_crop;
		}
		mCropImage = (Auto_MyCropImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_cutout_photo_cropImg"));
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mCropImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Denser screens ask for size 1000 and others for 800; if decoding returns null, it is
		// retried at 500 and then 200.
		if (Auto_PhoneHelper.getDensityDpi(this) > 320) {
			mBitmap_src = Auto_BitmapHelper.loadAndAdjustSizeByFileName(m_image_path, 1000, Auto_PhoneHelper.getDensityDpi(this));
		} else {
			mBitmap_src = Auto_BitmapHelper.loadAndAdjustSizeByFileName(m_image_path, 800, Auto_PhoneHelper.getDensityDpi(this));
		}

		if (mBitmap_src == null) {
			mBitmap_src = Auto_BitmapHelper.loadAndAdjustSizeByFileName(m_image_path, 500, Auto_PhoneHelper.getDensityDpi(this));
		}

		if (mBitmap_src == null) {
			mBitmap_src = Auto_BitmapHelper.loadAndAdjustSizeByFileName(m_image_path, 200, Auto_PhoneHelper.getDensityDpi(this));
		}

		imgReturn = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_title_bar_back_icon"));
		imgReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});

		if (mBitmap_src != null) {
			int loadDegree = Auto_BitmapHelper.readPictureDegree(m_image_path);
			// Only a positive stored degree causes a rotation; 0 keeps the decoded bitmap as it
			// is.
			if (loadDegree > 0) {
				Bitmap rotated = rotate(mBitmap_src, loadDegree);
				if (rotated != null && !rotated.equals(mBitmap_src)) {
					// The old bitmaps are released before mBitmap_src is pointed at the rotated
					// copy.
					destroy_bitmap();
					mBitmap_src = rotated;
				}
			}

			mCropImage.setDrawableSrcPath(m_image_path);

			if ("1".equals(img_crop_type)) {
				mCropImage.setDrawable(new BitmapDrawable(getResources(), mBitmap_src), 300, 200);
			} else {
				mCropImage.setDrawable(new BitmapDrawable(getResources(), mBitmap_src), 230, 230);
			}

			// In rotation mode the crop frame is turned off, and confirming saves the whole image.
			if (type.equals(type_rotation)) {
				mCropImage.set_b_can_crop(false);
			}

			imgComfirm = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_cutout_photo_crop_ok_layout"));
			imgComfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type.equals(type_crop)) {
						show_progress();
						new Thread() {
							@Override
							public void run() {
								try {
									m_crop_finish_image_path = Auto_FileHelper.cacheCreateCacheFileByFileNameForPic();
									bitmap = mCropImage.getCropImage();
									// For type "0" the width is clamped between 50dp in pixels and
									// 640. For example, an 800px crop is saved 640px wide, and a
									// 30px crop on a screen where 50dp is 100px is widened to
									// 100px.
									if ("0".equals(img_crop_type)) {
										int width = bitmap.getWidth();
										int minWidth = Auto_PhoneHelper.screenDpToPx(Auto_CutOutPhotoActivity.this, 50);
										width = Math.max(width, minWidth);
										width = Math.min(width, 640);
										bitmap = Auto_BitmapHelper.adjustSize(bitmap, width);
									}
									if (bitmap != null && !bitmap.isRecycled()) {
										// JPEG quality 70; a null or recycled bitmap leaves the
										// path empty so that the failure branch below runs.
										m_crop_finish_image_path = Auto_BitmapHelper.saveBitmapToDiskFileByJpeg(bitmap, m_crop_finish_image_path, 70);
									} else {
										m_crop_finish_image_path = "";
									}
									// Nothing was written: the tip is shown and the screen stays, so
									// the caller never gets an unwritten path.
									if (TextUtils.isEmpty(m_crop_finish_image_path)) {
										runOnUiThread(new Runnable() {
											public void run() {
												hide_progress();
												Auto_WindowHelper.showTips(Auto_CutOutPhotoActivity.this, "图片处理失败");
											}
										});
										return;
									}
									runOnUiThread(new Runnable() {
										public void run() {
											hide_progress();
											exitCrop();
										}
									});
								} catch (Exception e) {
									// On any exception a tip is shown and the activity stays open,
									// with no result set.
									e.printStackTrace();
									hide_progress();
									runOnUiThread(new Runnable() {
										public void run() {
											Auto_WindowHelper.showTips(Auto_CutOutPhotoActivity.this, "图片处理失败");
										}
									});
								}
							}
						}.start();
					} else {
						show_progress();
						new Thread() {
							@Override
							public void run() {
								super.run();
								// Rotation mode writes the possibly rotated source bitmap back to
								// the input path, then returns that same path.
								Auto_BitmapHelper.saveBitmapToDiskFile(mBitmap_src, m_crop_finish_image_path);
								runOnUiThread(new Runnable() {
									public void run() {
										hide_progress();
										exitCrop();
									}
								});
							}
						}.start();
					}
				}
			});
		} else {
			// If every decode size failed, no confirm listener is attached, so only back or the
			// title icon can leave the screen.
			Auto_WindowHelper.showTips(getApplicationContext(), "加载图片失败,请重试!");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed and both bitmaps are recycled, so no worker result can be used
		// after this point.
		hide_progress();
		destroy_bitmap();
	}
}
