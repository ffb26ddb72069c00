/*
 * Binds a list of image-folder records to list rows, each showing the folder name, its picture
 * count and a thumbnail loaded through the shared Universal Image Loader instance, with a default
 * icon when the file is missing. Layouts, view ids, drawables and colours are looked up by name at
 * runtime through Auto_ResourceUtils. setCheckedPosition picks the highlighted row and set_list
 * swaps the data; neither redraws anything, so the caller must refresh the list (for example with
 * notifyDataSetChanged) for the change to show.
 */
package com.LorvoVia.sdk.photo.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.listener.Auto_DiscussionHolderImageLoadingListener;
import com.LorvoVia.sdk.photo.GalleryConstant;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册列表的适配器
 */
public class Auto_MainTopicPhotoGalleryListListViewAdapter extends BaseAdapter {

	/**
	 * Folder records shown in list order; a null list counts as empty because getCount returns 0.
	 */
	private ArrayList<GalleryConstant.ImageFolderInfo> mlist_gallery;
	private Context mContext;
	private ImageLoader mImageloader; //imageloader 对象
	private DisplayImageOptions options;
	private Auto_DiscussionHolderImageLoadingListener mChatHolderImageLoadingListener = new Auto_DiscussionHolderImageLoadingListener();
	private int img_default_big;
	/**
	 * Index of the highlighted row; as an int field it starts at 0, so the first row is orange
	 * until setCheckedPosition is called.
	 */
	private int checkedPosition;// 选中第几条

	public Auto_MainTopicPhotoGalleryListListViewAdapter(Context mContext, ArrayList<GalleryConstant.ImageFolderInfo> mlist_gallery) {
		this.mContext = mContext;
		this.mlist_gallery = mlist_gallery;
		mImageloader = ImageLoader.getInstance();
		img_default_big = Auto_ResourceUtils.getDrawableResId(this.mContext, "auto_select_img_default_icon");

		// The default icon covers an empty URI, a failed load and the loading phase; images are
		// cached in memory only, decoded as RGB_565 (2 bytes per pixel instead of 4) and stretched
		// to the exact view size.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(img_default_big).showImageOnFail(img_default_big).showImageOnLoading(img_default_big)
				.cacheInMemory(true).cacheOnDisk(false) // default
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	@Override
	public int getCount() {
		return mlist_gallery != null ? mlist_gallery.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		c_view_holer holer;
		GalleryConstant.ImageFolderInfo imageFolderInfo = mlist_gallery.get(position);
		if (convertView == null) {
			holer = new c_view_holer();
			int layRes = Auto_ResourceUtils.getLayoutResId(mContext, "auto_main_topic_photo_gallery_list_listview_item");
			convertView = LayoutInflater.from(mContext).inflate(layRes, null);
			holer.m_file_name = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_photo_gallery_list_text_file_name"));
			holer.m_file_pic_nums = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_photo_gallery_list_text_file_pic_nums"));
			holer.m_image_file = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_photo_gallery_list_file_img"));
			// The holder is kept as the tag so that recycled rows skip the findViewById lookups.
			convertView.setTag(holer);
		} else {
			holer = (c_view_holer) convertView.getTag();
		}

		holer.m_file_name.setText(imageFolderInfo.file_name);
		holer.m_file_pic_nums.setText(String.valueOf(imageFolderInfo.pisNum));
		// A missing file gets the default icon directly, which also replaces any thumbnail left in
		// a recycled row.
		if (new File(imageFolderInfo.path).exists()) {
			mImageloader.displayImage("file:///" + imageFolderInfo.path, holer.m_image_file, options, mChatHolderImageLoadingListener);
		} else {
			holer.m_image_file.setImageResource(img_default_big);
		}
		
		// 根据在list中的position设置颜色
		if (checkedPosition == position) {
			holer.m_file_name
					.setTextColor(mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext, "auto_color_orange")));
		} else {
			holer.m_file_name
					.setTextColor(mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
		}
		return convertView;
	}

	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	public void set_list(ArrayList<GalleryConstant.ImageFolderInfo> mlist_gallery) {
		this.mlist_gallery = mlist_gallery;
	}

	private class c_view_holer {
		public TextView m_file_name;
		public TextView m_file_pic_nums;
		public ImageView m_image_file;
	}

}
