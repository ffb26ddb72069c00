/*
 * Shows gallery images in a grid whose first cell is a camera entry, with a folder list fragment
 * opened from the title. The confirm button is enabled only while something is selected.
 * Selections live in the static Auto_SendMainTopicActivity.pic_select_path, and back, the title
 * icon and confirm post that list on EventBus before closing. A camera result is either added to
 * that list or, in single mode, sent to Auto_CutOutPhotoActivity for cropping. The cropped path
 * then becomes this activity's result and is also sent as a local "LORVOVIA_CUT_PHOTO" broadcast.
 * onCreate must call initView before initData, because initData writes to the title view and the
 * grid.
 */
package com.LorvoVia.sdk.photo.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_ActionbarBaseActivity;
import com.LorvoVia.sdk.activity.discussion.Auto_SendMainTopicActivity;
import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.photo.Auto_MainTopicPhotoGalleryListFragment;
import com.LorvoVia.sdk.photo.Auto_c_help_take_photo;
import com.LorvoVia.sdk.photo.c_bean_event_select_pic;
import com.LorvoVia.sdk.photo.data.Auto_MainTopicSelectImageGridViewAdapter;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class Auto_MainTopicSelectImageActivity extends Auto_ActionbarBaseActivity {

	private GridView mGridview;

	private Auto_MainTopicPhotoGalleryListFragment listFragment;

	private View clickView;

	private TextView selectedTex;

	private ArrayList<String> imagePathes;

	private Auto_MainTopicSelectImageGridViewAdapter mAdapter;

	private ImageView topRightButton;

	/**
	 * Request code for the camera; 1020 is used for the crop screen.
	 */
	public final int select_take_photo_recode = 0x114;

	public String takePhotoName;

	/**
	 * onActivityResult opens this path when the camera returns, so it must be set before the
	 * camera is launched.
	 */
	public String takePhotoSavePath;

	private Context mContext;

	/**
	 * Taken from the "folder_path" extra. If empty, all gallery images are listed; otherwise it is
	 * treated as a file path whose parent folder is listed, and initData replaces it with that
	 * parent.
	 */
	public String parentSavePhotoPath;

	private boolean isAllGallery = true;  //是否显示全部图片

	/**
	 * The shared selection list is changed or posted only while this equals the group entry
	 * constant.
	 */
	public String ENTRY_TYPE = "com.LorvoVia.sdk.ENTRY_GROUP";

	private boolean isSingle = true;  //是否选择单张

	private String pathName = "全部图片";

	private final int PORTRAIT_ITEMS = 3;

	private final int LANDSCAPE_ITEMS = 4;

	/**
	 * Grid column count: 3, or 4 when onCreate finds landscape. It is read by both initView and
	 * initData.
	 */
	private int number = PORTRAIT_ITEMS;

	private final int spacingDp = 3;

	/**
	 * The same enter and exit animations are used for both adding and popping.
	 */
	private FragmentTransaction getFragmentTransaction(boolean addAnimation) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (addAnimation) {
			ft.setCustomAnimations(Auto_ResourceUtils.getAnimResId(mContext,"auto_activity_open_enter"),
					Auto_ResourceUtils.getAnimResId(mContext,"auto_activity_open_exit"),
					Auto_ResourceUtils.getAnimResId(mContext,"auto_activity_open_enter"),
					Auto_ResourceUtils.getAnimResId(mContext,"auto_activity_open_exit"));
		}
		return ft;
	}

	/**
	 * Rebuilds the image list for either all images or one folder, puts the camera entry first,
	 * and sizes the grid cells.
	 */
	private void initData() {
		if (TextUtils.isEmpty(parentSavePhotoPath)) {
			isAllGallery = true;
			parentSavePhotoPath = Auto_FileHelper.getAppDirDefaultPic();
			imagePathes = Auto_c_help_take_photo.queryAllGallery_picture(mContext);
		} else {
			isAllGallery = false;
			File parentFile = new File(parentSavePhotoPath);
			imagePathes = Auto_c_help_take_photo.queryGallery_picture(mContext,parentFile.getParent());
			parentSavePhotoPath = parentFile.getParent();
		}

		selectedTex.setText(pathName);
		//添加头部为 “相机”
		imagePathes.add(0, "相机");
		int gridColumn = number;// 设置列
		// Total gap is twice the root horizontal margin plus (columns+1)*3dp+3dp, which is 15dp
		// for 3 columns. For example, on a 1080px screen with a 30px margin and 15dp equal to
		// 45px, the gap is 105, so the column width is (1080-105)/3 = 325.
		int spacing = getResources().getDimensionPixelSize(
				Auto_ResourceUtils.getDimensResId(mContext,"autoRootLayoutHoriMargin"))
				* 2
				+ Auto_PhoneHelper.screenDpToPx(mContext,
				(gridColumn + 1) * spacingDp + spacingDp);
		int columnWidth = (Auto_PhoneHelper.getScreenWidth(this) - spacing)
				/ gridColumn;
		// The adapter is created only on the first load; later folder changes swap its list
		// instead.
		if (mAdapter == null) {
			mAdapter = new Auto_MainTopicSelectImageGridViewAdapter(this,
					imagePathes, columnWidth);
			mGridview.setAdapter(mAdapter);
			mAdapter.setSingle(isSingle);
		} else {
			mAdapter.set_list(imagePathes);
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Picking a folder stores its path and name, toggles the list fragment (normally hiding it,
	 * since it is showing while a pick is made), hides the overlay, and reloads the grid.
	 */
	private void initFragment() {
		listFragment = new Auto_MainTopicPhotoGalleryListFragment();
		listFragment.setFolderSeletedListener(new Auto_MainTopicPhotoGalleryListFragment.OnFolderSeletedListener() {

			public void onFolderSeleted(String path, String name) {
				parentSavePhotoPath = path;
				pathName = name;
				if (listFragment != null) {
					FragmentTransaction ft = getFragmentTransaction(false);
					if (listFragment.isVisible()) {
						ft.hide(listFragment);
					} else {
						ft.show(listFragment);
					}
					clickView.setVisibility(View.INVISIBLE);
					ft.commitAllowingStateLoss();
				}
				initData();
				
			}
		});
	}

	private void initView() {
		mGridview = (GridView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_select_img_grid_image"));
		mGridview.setVerticalSpacing(Auto_PhoneHelper.screenDpToPx(mContext,spacingDp));
		mGridview.setNumColumns(number);
		
		clickView = findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_click_view"));
		// A transparent overlay shown while the folder list is open; tapping it closes the list.
		clickView.setOnClickListener((new View.OnClickListener() {

			public void onClick(View v) {
				FragmentTransaction ft = getFragmentTransaction(false);
				ft.hide(listFragment);
				ft.commitAllowingStateLoss();
				clickView.setVisibility(View.INVISIBLE);
			}
		}));
		clickView.setVisibility(View.INVISIBLE);

		selectedTex = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_title_bar_title"));
		selectedTex.setCompoundDrawablesWithIntrinsicBounds(null, null,
				(getResources().getDrawable(Auto_ResourceUtils.getDrawableResId(mContext,"auto_arrow"))),
				null);
		selectedTex.setCompoundDrawablePadding(Auto_PhoneHelper.screenDpToPx(mContext,5));
		// The title is capped at half of the screen width minus 32dp and ellipsized at the end.
		selectedTex.setMaxWidth((Auto_PhoneHelper.getScreenWidth(this) - Auto_PhoneHelper.screenDpToPx(mContext,16 * 2)) / 2);
		selectedTex.setEllipsize(TextUtils.TruncateAt.END);
		// The first tap adds the fragment and later taps toggle it. The animation runs only when
		// the list is being shown.
		selectedTex.setOnClickListener((new View.OnClickListener() {

			public void onClick(View v) {
				FragmentTransaction ft = getFragmentTransaction(!listFragment.isVisible());
				if (!listFragment.isAdded()) {
					ft.add(Auto_ResourceUtils.getIdsResId(mContext,"auto_list_fragment_layout"), listFragment);
					clickView.setVisibility(View.VISIBLE);
				} else if (listFragment.isVisible()) {
					ft.hide(listFragment);
					clickView.setVisibility(View.INVISIBLE);
				} else {
					ft.show(listFragment);
					clickView.setVisibility(View.VISIBLE);
				}
				ft.commitAllowingStateLoss();
			}

		}));
	}

	private void refreshTopRightButton(int nums) {
		if (topRightButton != null) {
			if (nums > 0) {
				topRightButton.setEnabled(true);
			} else {
				topRightButton.setEnabled(false);
			}
		}
	}

	/**
	 * The count is the shared list's size minus one for each marker entry present. For example,
	 * ["a","b","add_more"] gives 2.
	 */
	private void update_top_nums_select() {
		int nums=0;
		if(Auto_SendMainTopicActivity.pic_select_path!=null&&Auto_SendMainTopicActivity.pic_select_path!=null){
			nums=Auto_SendMainTopicActivity.pic_select_path.size();
			if(Auto_SendMainTopicActivity.pic_select_path.contains("add_more")){
				nums=nums-1;
			}
			if(Auto_SendMainTopicActivity.pic_select_path.contains("已选张")){
				nums=nums-1;
			}
		}
		refreshTopRightButton(nums);
	}

	public void exit() {
		finish();
	}

	/**
	 * In single mode the confirm button is hidden, because a pick goes straight to cropping.
	 */
	@Override
	protected View inflateMenuView() {
		View mRightBtnView = getLayoutInflater().inflate(Auto_ResourceUtils.getLayoutResId(mContext,"auto_comm_title_bar_right_view_3"),
				null);
		topRightButton = (ImageView) mRightBtnView.findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_right_button_ok"));
		if (isSingle) {
			if(topRightButton!=null){
				topRightButton.setVisibility(View.GONE);
			}
		}

		// 更新右图标位置是否可以使用数据
		update_top_nums_select();

		return mRightBtnView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == select_take_photo_recode && resultCode == RESULT_OK) {
			try{
				File file = new File(takePhotoSavePath);
				// In single mode the new photo goes to cropping with type "0"; otherwise it is
				// added to the shared selection.
				if (file != null && file.exists()) {
					if (isSingle) {
						Intent takePhotoIntent = new Intent(mContext, Auto_CutOutPhotoActivity.class);
						takePhotoIntent.putExtra("img_crop_type", "0");
						takePhotoIntent.putExtra("crop_start_image_path", takePhotoSavePath);
						startActivityForResult(takePhotoIntent, 1020);
					} else {
						if(ENTRY_TYPE.equals("com.LorvoVia.sdk.ENTRY_GROUP")){
							Auto_SendMainTopicActivity.pic_select_path.add(takePhotoSavePath);
						}
					}
					// After registering the photo, the same source as the current view is queried
					// again and the camera entry is put back first.
					Auto_c_help_take_photo.create_sys_folder(this.getApplicationContext(), takePhotoName, takePhotoSavePath);
					if (isAllGallery) {
						imagePathes = Auto_c_help_take_photo.queryAllGallery_picture(this);
					} else {
						imagePathes =Auto_c_help_take_photo.queryGallery_picture(this, parentSavePhotoPath);
					}
					imagePathes.add(0,"相机");
					mAdapter.set_list(imagePathes);
					mAdapter.notifyDataSetChanged();
					//更新右上角一些状态
					update_top_nums_select();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (requestCode == 1020) {
			if (resultCode == RESULT_OK) {
				String croppedImagePath = data.getStringExtra("crop_finish_image_path");
				if (!TextUtils.isEmpty(croppedImagePath)) {
					Intent intent = new Intent("LORVOVIA_CUT_PHOTO");
					intent.putExtra("crop_finish_image_path", croppedImagePath);
					setResult(RESULT_OK, intent);
					Auto_WindowHelper.exitActivity(this);
					// 发送广播
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
        // super is not called; the selection is posted before finishing so that listeners receive
        // it.
        if("com.LorvoVia.sdk.ENTRY_GROUP".equals(ENTRY_TYPE)
						&& Auto_SendMainTopicActivity.pic_select_path != null){
			EventBus.getDefault().post(new c_bean_event_select_pic(Auto_SendMainTopicActivity.pic_select_path, "topicPulishInput"));
		}
		exit();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext,"auto_main_topic_select_image_layout"));
		if (Auto_PhoneHelper.isLandscape(this)) {// 横向
			number = LANDSCAPE_ITEMS;
		}
		Intent intent = getIntent();
		isSingle = intent.getBooleanExtra("is_single",false);
		parentSavePhotoPath = intent.getStringExtra("folder_path");

		initView();
		initFragment();
		initData();

		// Registered after the views are built and unregistered in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	/**
	 * Called by EventBus with selection counts posted by the grid adapter, to keep the confirm
	 * button's enabled state current.
	 */
	public void onEvent(Auto_MainTopicSelectImageGridViewAdapter.c_pic_select_data data) {
		if (data != null) {
			refreshTopRightButton(data.nums);
		}
	}

	@Override
	protected void onTitlebarBackIconClick(View v) {
		super.onTitlebarBackIconClick(v);
		if("com.LorvoVia.sdk.ENTRY_GROUP".equals(ENTRY_TYPE)
						&& Auto_SendMainTopicActivity.pic_select_path != null){
			EventBus.getDefault().post(new c_bean_event_select_pic(Auto_SendMainTopicActivity.pic_select_path, "topicPulishInput"));
		}
		exit();
	}

	@Override
	protected void onTitlebarMenuClick(View v) {
		super.onTitlebarMenuClick(v);
		// Confirm closes the screen only while the shared list exists and the entry type matches;
		// otherwise the tap has no effect.
		if (v.getId() == Auto_ResourceUtils.getIdsResId(mContext,"auto_right_button_ok")) {
			//更新数据
			if("com.LorvoVia.sdk.ENTRY_GROUP".equals(ENTRY_TYPE)
						&& Auto_SendMainTopicActivity.pic_select_path != null){
				EventBus.getDefault().post(new c_bean_event_select_pic(Auto_SendMainTopicActivity.pic_select_path, "topicPulishInput"));
				exit();
			}
		}
	}

}
