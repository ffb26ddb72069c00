/*
 * Supplies image cells for a grid of smiley images, where each entry of the name array names a PNG
 * file in the app's private files directory. Each cell is an ImageView, sized to the item width
 * and height plus 8dp and padded by a quarter of the item width. The cell is built once and
 * reused, and the image is reloaded from disk on every bind. On tablets, as judged by
 * Auto_PhoneHelper, images are cropped to fill the cell instead of fitted.
 */
package com.LorvoVia.sdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.LorvoVia.sdk.helper.Auto_PhoneHelper;

import java.io.File;

public class Auto_SmileImageAdapter extends BaseAdapter {
	private Context mContext;
	private int mItemW = 44;
	private int mItemH = 44;
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

	private String[] mImages;

	public Auto_SmileImageAdapter(Context context, String[] images) {
		mContext = context;
		if (Auto_PhoneHelper.isPad(context)) {
			mScaleType = ImageView.ScaleType.CENTER_CROP;
		}
		mImages = images;

	}

	/**
	 * Must be called before the first cells are built. Size and padding are set only on new views,
	 * so recycled cells keep their old dimensions.
	 */
	public void setItemWH(int width, int height) {
		mItemW = width;
		mItemH = height;
	}

	public int getCount() {
		return mImages.length;
	}

	/**
	 * Returns the position itself, not the name. Callers look up mImages themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		int pad = Auto_PhoneHelper.screenDpToPx(mContext, 8.0F);
		// With the default 44 and a helper result of 16 px, the cell is 60×60 px with 11 px
		// padding on each side, leaving 38 px for the image.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(mItemW
				+ pad, mItemH + pad);
		ImageView image;
		if (convertView == null) {
			image = new ImageView(mContext);
			image.setPadding(mItemW / 4, mItemW / 4, mItemW / 4, mItemW / 4);
			image.setLayoutParams(param);
			image.setScaleType(mScaleType);
		} else {
			image = (ImageView) convertView;
		}
        // 通过path加载
		String file = mImages[position];
		// The file is read from disk on every call. If the file does not exist, createFromPath
		// gives null, and setImageDrawable(null) clears the image left on a recycled cell.
		Drawable d = Drawable.createFromPath(mContext.getFilesDir()
				+ File.separator + file + ".png");

		image.setImageDrawable(d);
		return image;
	}

}
