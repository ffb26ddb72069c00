/*
 * Grid adapter for picking images, where each cell is either a camera tile (an entry equal to the
 * camera constant) or an image path. Tapping an image toggles its check marks and, when the host
 * activity's ENTRY_TYPE is the group entry, adds or removes the path in the static list
 * Auto_SendMainTopicActivity.pic_select_path. After each toggle it posts c_pic_select_data with
 * the resulting count through EventBus. In single mode a tap opens the crop screen instead. The
 * camera tile builds a save path on the host activity and starts capture with the activity's
 * request code. The context must be an Auto_MainTopicSelectImageActivity, because the click
 * handlers and insert_select_pic read its fields.
 */
package com.LorvoVia.sdk.photo.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.discussion.Auto_SendMainTopicActivity;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.listener.Auto_DiscussionHolderImageLoadingListener;
import com.LorvoVia.sdk.photo.Auto_c_help_take_photo;
import com.LorvoVia.sdk.photo.UI.Auto_CutOutPhotoActivity;
import com.LorvoVia.sdk.photo.UI.Auto_MainTopicSelectImageActivity;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class Auto_MainTopicSelectImageGridViewAdapter extends BaseAdapter {

	/**
	 * Literal marker entries in imagePathes that getItemViewType compares with equals to tell
	 * special tiles from image paths.
	 */
	private static final String camera = "相机";
	private static final String selectFolder = "选择相册";
	/**
	 * Selection cap for multi-select: a tap or a camera press once the count reaches it only shows
	 * a tip.
	 */
	private final int MAX_PICTURE_COUNT = 1; // 只能选1张照片
	/**
	 * Set only when the context is the select-image activity; ENTRY_TYPE, the photo save paths and
	 * the request code are all read from it.
	 */
	private Auto_MainTopicSelectImageActivity mContext;
	private ArrayList<String> imagePathes;
	private Context context;
	/**
	 * false means multi-select with check marks; setSingle(true) sends a tap to the crop screen
	 * instead.
	 */
	private boolean isSingle = false;
	/**
	 * Side length in pixels of the square cells, applied to both the image and the camera tile.
	 */
	private int pic_item_width;
	private ImageLoader mImageloader; // imageloader 对象
	private DisplayImageOptions options;
	private int img_default_big;

	private Auto_DiscussionHolderImageLoadingListener mSimpleImageleLoading = new Auto_DiscussionHolderImageLoadingListener();

	public Auto_MainTopicSelectImageGridViewAdapter(Context context, ArrayList<String> imagePathes, int pic_item_width) {
		if (context instanceof Auto_MainTopicSelectImageActivity) {
			this.mContext = (Auto_MainTopicSelectImageActivity) context;
		}
		this.context = context;
		this.imagePathes = imagePathes;
		this.pic_item_width = pic_item_width;
		mImageloader = ImageLoader.getInstance();

		img_default_big = Auto_ResourceUtils.getDrawableResId(mContext, "auto_select_img_default_icon");
		// resetViewBeforeLoading clears a recycled cell's old image, considerExifParams applies
		// EXIF rotation, and IN_SAMPLE_POWER_OF_2 decodes with power-of-two subsampling to cut
		// memory use.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(img_default_big).showImageOnFail(img_default_big).showImageOnLoading(img_default_big)
				.cacheInMemory(true).cacheOnDisk(false).resetViewBeforeLoading(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public int getCount() {
		return imagePathes != null ? imagePathes.size() : 0;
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
	public int getItemViewType(int position) {
		// Returns 0 for the camera marker, 1 for the select-folder marker and 2 for anything else,
		// e.g. "相机" gives 0 and "/sdcard/a.jpg" gives 2.
		return imagePathes.get(position).equals(camera) ? 0 : imagePathes.get(position).equals(selectFolder) ? 1 : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		c_view_holoder holoder;
		if (convertView == null) {
			holoder = new c_view_holoder();
			int layRes = Auto_ResourceUtils.getLayoutResId(context, "auto_main_topic_select_image_gridview_item");
			// Inflating against the parent without attaching lets the grid supply the layout
			// params.
			convertView = LayoutInflater.from(context).inflate(layRes, parent, false);
			// 普通图片显示
			holoder.main_view = convertView.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_id_select_img_gridview_item_main_frame_layout"));
			// 显示普通图片
			holoder.m_iamgeview = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_id_select_img_gridview_item_iamgeview"));
			// 选中的时候显示的view
			holoder.m_select_img = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_id_select_img_gridview_item_select_img"));
			// The check-mark drawable is set once per new cell; only its visibility changes later.
			Drawable checkMark = context.getResources().getDrawable(Auto_ResourceUtils.getDrawableResId(context, "auto_checkbox_pressed"));
			holoder.m_select_img.setBackgroundDrawable(checkMark);

			holoder.m_show_focus_img = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_id_select_img_gridview_item_show_focus_img"));

			// 单独做一个相机拍照和选择相册
			holoder.m_show_focus_img = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_id_select_img_gridview_item_show_focus_img"));
			holoder.otherView = (RelativeLayout) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_rl_select_img_gridview_item_other"));
			holoder.otherImg = (ImageView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_iv_select_img_gridview_item_other_img"));
			holoder.otherTxt = (TextView) convertView.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_tv_select_img_gridview_item_other_txt"));
			convertView.setTag(holoder);

			// The size is set only when a cell is created; every cell shares the same width, so
			// recycled cells stay correct.
			holoder.otherView.setLayoutParams(new RelativeLayout.LayoutParams(pic_item_width, pic_item_width));
			holoder.m_iamgeview.setLayoutParams(new RelativeLayout.LayoutParams(pic_item_width, pic_item_width));
			holoder.m_iamgeview.setMaxHeight(pic_item_width);
			holoder.m_iamgeview.setMaxWidth(pic_item_width);
		} else {
			holoder = (c_view_holoder) convertView.getTag();
		}

		// 根据类型来显示view
		if (getItemViewType(position) == 0) {
			// 相机拍照
			holoder.main_view.setVisibility(View.GONE);
			holoder.otherView.setVisibility(View.VISIBLE);
			holoder.otherTxt.setText("拍照");
			holoder.otherView.setOnClickListener(openCamera);
			int drawableResId = Auto_ResourceUtils.getDrawableResId(context, "auto_select_img_camera_item");
			holoder.otherImg.setImageResource(drawableResId);

		} else {
			// 相片
			holoder.main_view.setVisibility(View.VISIBLE);
			holoder.otherView.setVisibility(View.GONE);
			String path = imagePathes.get(position);
			if (new File(path).exists()) {
				mImageloader.displayImage("file:///" + path, holoder.m_iamgeview, options, mSimpleImageleLoading);
			} else {
				holoder.m_iamgeview.setImageResource(img_default_big);
			}

			// The position is stored on main_view so that the shared click listener can find the
			// path.
			holoder.main_view.setTag(position);
			holoder.main_view.setOnClickListener(item_onclick_listener);

			// Marks show only for the group entry when the shared list holds this path; every
			// other case hides both, which also clears marks left in a recycled cell.
			if ("com.LorvoVia.sdk.ENTRY_GROUP".equals(mContext.ENTRY_TYPE)) {

				if (Auto_SendMainTopicActivity.pic_select_path != null) {
					if (Auto_SendMainTopicActivity.pic_select_path.contains(path)) {
						holoder.m_select_img.setVisibility(View.VISIBLE);
						holoder.m_show_focus_img.setVisibility(View.VISIBLE);
					} else {
						holoder.m_select_img.setVisibility(View.GONE);
						holoder.m_show_focus_img.setVisibility(View.GONE);
					}
				} else {
					holoder.m_select_img.setVisibility(View.GONE);
					holoder.m_show_focus_img.setVisibility(View.GONE);
				}
			} else {
				holoder.m_select_img.setVisibility(View.GONE);
				holoder.m_show_focus_img.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	/** 拍照打开相机 */
	private opencamera_listener openCamera = new opencamera_listener();

	/**
	 * Adds or removes a path in the shared selection list, only for the group entry with a
	 * non-null list. Commas are stripped by renaming the file on disk, e.g. "/a/b,c.jpg" becomes
	 * "/a/bc.jpg". The result of renameTo is not checked, so the path becomes the stripped one
	 * even if the rename fails, and a later removal therefore matches the stored entry.
	 */
	public void insert_select_pic(String path, boolean add) {
		if ("com.LorvoVia.sdk.ENTRY_GROUP".equals(mContext.ENTRY_TYPE)) {
			if (Auto_SendMainTopicActivity.pic_select_path != null) {
				// 重命名图片，去掉路径名称中的","
				if (path != null && path.contains(",")) {
					String newPath = path;
					try {
						String[] split = path.split(",");
						newPath = "";
						for (String s : split) {
							newPath += s;
						}
						new File(path).renameTo(new File(newPath));
						path = newPath;
					} catch (Exception e) {
						// If anything throws, path takes whatever newPath holds at that moment.
						path = newPath;
						e.printStackTrace();
					}
				}

				if (path != null) {
					if (add) {
						// This limit of 11 entries is checked separately from MAX_PICTURE_COUNT.
						if (Auto_SendMainTopicActivity.pic_select_path.size() < 11) {
							Auto_SendMainTopicActivity.pic_select_path.add(path);
						}
					} else {
						Auto_SendMainTopicActivity.pic_select_path.remove(path);
					}
				}
			}
		}
	}

	private class opencamera_listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The cap is enforced here only in multi-select mode for the group entry.
			if (!isSingle) {
				if (mContext.ENTRY_TYPE.equals("com.LorvoVia.sdk.ENTRY_GROUP")) {
					if (Auto_SendMainTopicActivity.pic_select_path.size() >= MAX_PICTURE_COUNT) {
						Auto_WindowHelper.showTips(context, "最多选择" + MAX_PICTURE_COUNT + "张图片");
						return;
					}
				}
			}
			try {
				// The parent directory must exist before the camera app writes the file.
				File file = new File(mContext.parentSavePhotoPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				// A random name from uuidCreate with a leading "/" is joined to the parent folder;
				// both parts are stored on the host activity, not in the adapter.
				mContext.takePhotoName = "/" + Auto_PhoneHelper.uuidCreate() + ".png";
				mContext.takePhotoSavePath = mContext.parentSavePhotoPath + mContext.takePhotoName;
				Auto_c_help_take_photo.start_take_photo(mContext, mContext.takePhotoSavePath, mContext.select_take_photo_recode);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private View.OnClickListener item_onclick_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			String path = imagePathes.get(position);
			// Marks are looked up inside the tapped main_view, so the toggle acts on this cell's
			// views.
			ImageView img_selectimg = (ImageView) v
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_select_img_gridview_item_select_img"));
			ImageView img_focus = (ImageView) v
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_select_img_gridview_item_show_focus_img"));
			if (isSingle) {
				// 单选的时候，跳转到裁剪图片的界面
				Intent intent = new Intent(mContext, Auto_CutOutPhotoActivity.class);
				// Crop type "0" and request code 1020 are passed to the crop activity.
				intent.putExtra("img_crop_type", "0");
				intent.putExtra("crop_start_image_path", path);
				mContext.startActivityForResult(intent, 1020);
			} else {
				// The count leaves out the "add_more" and "已选张" placeholder entries if the list
				// holds them, e.g. [a.jpg, add_more] counts as 1.
				int selectNums = 0;
				if (mContext.ENTRY_TYPE.equals("com.LorvoVia.sdk.ENTRY_GROUP")) {
					if (Auto_SendMainTopicActivity.pic_select_path != null) {
						selectNums = Auto_SendMainTopicActivity.pic_select_path.size();
						if (Auto_SendMainTopicActivity.pic_select_path.contains("add_more")) {
							selectNums -= 1;
						}
						if (Auto_SendMainTopicActivity.pic_select_path.contains("已选张")) {
							selectNums -= 1;
						}
					}
				}

				// A hidden mark means the cell is not selected, so this tap selects it if below
				// the cap; otherwise the tap deselects it.
				if (img_selectimg != null && img_selectimg.getVisibility() == View.GONE) {
					if (selectNums < MAX_PICTURE_COUNT) {
						img_selectimg.setVisibility(View.VISIBLE);
						img_focus.setVisibility(View.VISIBLE);
						insert_select_pic(path, true);
						selectNums++;
					} else {
						Auto_WindowHelper.showTips(context, "最多选择" + MAX_PICTURE_COUNT + "张图片");
					}
				} else {
					img_selectimg.setVisibility(View.GONE);
					img_focus.setVisibility(View.GONE);
					insert_select_pic(path, false);
					selectNums--;
				}
				// Posts the count after the change; a rejected selection posts the unchanged
				// count.
				EventBus.getDefault().post(new c_pic_select_data(selectNums));
			}
		}
	};

	public void setSingle(boolean isSingle) {
		this.isSingle = isSingle;
	}

	public void set_list(ArrayList<String> imagePathes) {
		this.imagePathes = imagePathes;
	}

	private class c_view_holoder {
		public View main_view;
		public ImageView m_iamgeview;
		public ImageView m_select_img;
		public ImageView m_show_focus_img;
		public RelativeLayout otherView;
		public ImageView otherImg;
		public TextView otherTxt;
	}

	/**
	 * EventBus payload carrying the number of selected images after a tap.
	 */
	public static class c_pic_select_data {

		public int nums = 0;

		public c_pic_select_data(int nums) {
			this.nums = nums;
		}

	}

}
