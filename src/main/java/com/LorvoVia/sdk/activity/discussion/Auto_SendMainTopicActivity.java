/*
 * Screen for composing a new discussion topic: the user types text (with a 500-character
 * countdown), picks a target group loaded from the local database, can open an emotion panel, and
 * can attach pictures chosen in a separate picker screen. Picked paths come back through EventBus
 * as a c_bean_event_select_pic event, and the first one is shown as a thumbnail. onCreate must run
 * init_data, init_view and init_event in that order, because the view setup needs the loaded
 * groups and the event setup needs the views. Sending goes through Auto_DiscussionHttpHelper and
 * closes the screen only on success. Leaving with unsent text or pictures asks for confirmation
 * first.
 */
package com.LorvoVia.sdk.activity.discussion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_ActionbarBaseActivity;
import com.LorvoVia.sdk.bean.discussion.Auto_c_group_bean;
import com.LorvoVia.sdk.db.dao.Auto_c_group_data;
import com.LorvoVia.sdk.dialog.Auto_CustomDialog;
import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_PopupWindowHelper;
import com.LorvoVia.sdk.helper.Auto_StringFilterHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_DiscussionHttpHelper;
import com.LorvoVia.sdk.listener.Auto_DiscussionHolderImageLoadingListener;
import com.LorvoVia.sdk.photo.UI.Auto_LargeImageActivity;
import com.LorvoVia.sdk.photo.UI.Auto_MainTopicSelectImageActivity;
import com.LorvoVia.sdk.photo.c_bean_event_select_pic;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_AndroidFullScreenKeyboardBySendMain;
import com.LorvoVia.sdk.view.Auto_ExpressView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class Auto_SendMainTopicActivity extends Auto_ActionbarBaseActivity {
	private EditText input_ediitext;
	private TextView input_nums; // 文字输入框后面的 可输入文字的数字
	private ImageView discussion_image_add;
	private ImageView discussion_image_show;
	private View lineView;
	/**
	 * Static list shared with the picker screen; changPicList fills it from mlist_picture_select
	 * just before the picker is launched, and exit clears it and sets it to null.
	 */
	public static ArrayList<String> pic_select_path;
	/**
	 * Paths of the pictures currently attached; rebuilt from each matching select-picture event
	 * and passed to the send call.
	 */
	private ArrayList<String> mlist_picture_select;

	private TextView txtDiscussionSend;// 发送按钮
	Auto_AndroidFullScreenKeyboardBySendMain keyboardHandler;
	private Context mContext;

	private ImageView txtAreaEmotion;
	private Auto_ExpressView mExpressionView;

	/**
	 * Replaced in init_data by the intent extra, which may be null, and then by the chosen group's
	 * id in init_view; "0" is treated as "no group requested".
	 */
	private String group_id = "0";
	private String n_id = "0";
	private TextView discussion_group_select_btn;
	private List<Auto_c_group_bean> groups = new ArrayList<Auto_c_group_bean>();
	/**
	 * Group the topic will be posted to; its permission value "0" means posting is blocked, which
	 * keeps the send button disabled.
	 */
	private Auto_c_group_bean default_group = null;

	private PopupWindow popWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext,
				"auto_send_main_topic_activity"));
		init_data();
		init_view();
		init_event();
		int defaultImgIcon = Auto_ResourceUtils.getDrawableResId(mContext,
				"auto_select_img_default_icon");
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultImgIcon)
				.showImageOnLoading(defaultImgIcon)
				.showImageOnFail(defaultImgIcon).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void init_data() {
		// Both ids come from the launching intent and are null if the extras are absent.
		group_id =  getIntent().getStringExtra("key_group_id");
		n_id = getIntent().getStringExtra("n_id");
		// Registered here and unregistered in onDestroy; registration makes onEvent receive
		// picture selections.
		EventBus.getDefault().register(this);
		mlist_picture_select = new ArrayList<String>();
		pic_select_path = new ArrayList<String>();
		// Groups of the current user, sorted by group_special_flag ascending; this order decides
		// which group the fallback loop in init_view picks.
		groups = Auto_c_group_data.get_group_db().getGroups(
				getApplicationContext(), null,
				Auto_UserHelper.getUserid(getApplicationContext()), null, null,
				null, null, "order by group_special_flag asc");
	}

	private DisplayImageOptions options;

	private void init_event() {
		// This is the same view that init_view stores in txtAreaEmotion; tapping it toggles the
		// emotion panel.
		View iv = findViewById(Auto_ResourceUtils.getIdsResId(mContext,
				"auto_iv_topic_txt_area_emotion"));
		iv.setOnClickListener(showEmotionArar);
		mExpressionView
				.setDeleteOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The panel's delete key deletes the same way a backspace key press in the
						// input field would.
						Auto_PhoneHelper
								.simulateBackspacePressed(input_ediitext);
					}
				});
		input_ediitext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					// Shows how many characters remain, e.g. 120 typed characters give 380.
					input_nums.setText(String.valueOf(500 - s.length()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		input_ediitext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Any touch on the text field closes the emotion panel; returning false lets the
				// field still take the touch and focus.
				hideEmotion();
				return false;
			}
		});
	}

	private void init_view() {
		discussion_image_add = (ImageView) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_topic_publish_image_add"));
		discussion_image_add
				.setVisibility(Auto_UserHelper.isIs_can_send_pic() ? View.VISIBLE
						: View.GONE);
		// The picture button is shown and clickable only when the user may send pictures;
		// otherwise it is hidden and its listener cleared.
		if (Auto_UserHelper.isIs_can_send_pic())
			discussion_image_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Auto_SendMainTopicActivity.this,
							Auto_MainTopicSelectImageActivity.class);
					intent.putExtra("isGalleryList", false);
					// Copies the current selection into the shared static list so the picker opens
					// with the already chosen pictures.
					changPicList();
					Auto_WindowHelper.enterNextActivity(
							Auto_SendMainTopicActivity.this, intent);
					hideEmotion();
				}
			});
		else {
			discussion_image_add.setOnClickListener(null);
		}
		discussion_image_show = (ImageView) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_topic_image_show_layout"));

		discussion_image_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two marker strings are removed so that only real file paths reach the
				// large-image viewer.
				mlist_picture_select.remove("add_more");
				mlist_picture_select.remove("已选张");
				// The viewer opens with a scale-up animation that starts from the thumbnail's
				// bounds.
				ActivityOptionsCompat options = ActivityOptionsCompat
						.makeScaleUpAnimation(v, 0, 0, v.getWidth(),
								v.getHeight());
				enter_scan_picture(Auto_SendMainTopicActivity.this, false,
						Auto_UserHelper.getUserid(mContext), false,
						mlist_picture_select, 0, "send_topic", options, "", "");
			}
		});
		input_ediitext = (EditText) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_topic_publish_input_ediitext"));
		input_nums = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(
				mContext, "auto_id_topic_publish_input_nums"));

		txtAreaEmotion = (ImageView) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_iv_topic_txt_area_emotion"));

		lineView = findViewById(Auto_ResourceUtils.getIdsResId(mContext,
				"auto_view_send_topic_bottom_line"));

		lineView.setVisibility(View.GONE);

		discussion_group_select_btn = (TextView) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_discussion_group_select_btn"));

		discussion_group_select_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Auto_PopupWindowHelper.PopupItem> list = new ArrayList<Auto_PopupWindowHelper.PopupItem>();
				// Each group becomes a popup item keyed by its list index, and the group bean
				// itself is carried as the item's extra data.
				for (int i = 0; i < groups.size(); i++) {
					Auto_c_group_bean group = groups.get(i);
					Auto_PopupWindowHelper.PopupItem item = new Auto_PopupWindowHelper.PopupItem(i, group.getGroup_name());
					item.setAddData(group);
					list.add(item);
				}

				Auto_PopupWindowHelper helper = new Auto_PopupWindowHelper(mContext,
						list,
						new Auto_PopupWindowHelper.OnPopupItemClickListener() {
							@Override
							public void onPopupItemClick(Auto_PopupWindowHelper.PopupItem item) {
								if (discussion_group_select_btn != null) {
									default_group = (Auto_c_group_bean) item.getAddData();
									discussion_group_select_btn
											.setText(item.name);
									// Choosing a group changes the post target and turns the send
									// button on or off from that group's permission.
									group_id = default_group.getGroup_id();
									txtDiscussionSend
											.setEnabled("0"
													.equals(default_group
															.getGroup_permission()) ? false
													: true);
								}
							}
						});
				// The popup is anchored to the button, with a vertical offset of one pixel less
				// than the button's height.
				helper.show(v, 0, -v.getHeight() + 1);
			}
		});

		hideTitlebarTitle(true);
		txtDiscussionSend = (TextView) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_iv_topic_send_discussion"));
		// 初始化表情view
		mExpressionView = new Auto_ExpressView(this, input_ediitext,
				getRootView());
		mExpressionView.hide();

		final ViewTreeObserver observer = input_ediitext
				.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			// Flag set on the first pre-draw so the keyboard helper is attached and focus handled
			// only once; the listener stays registered and later calls just return true.
			boolean hasDraw = false;

			@Override
			public boolean onPreDraw() {
				if (!hasDraw) {
					hasDraw = true;
					// 主题发表页面键盘遮挡问题
					keyboardHandler = Auto_AndroidFullScreenKeyboardBySendMain
							.assistActivity(Auto_SendMainTopicActivity.this,
									findViewById(Auto_ResourceUtils
											.getIdsResId(mContext,
													"auto_up_view_parent")),
									findViewById(Auto_ResourceUtils
											.getIdsResId(mContext,
													"auto_input_layout")));
					// In portrait the soft keyboard is opened right away; in landscape the field
					// only takes focus.
					if (!Auto_PhoneHelper.isLandscape(Auto_SendMainTopicActivity.this)) {
						Auto_PhoneHelper.inputMethodShow(
								Auto_SendMainTopicActivity.this, input_ediitext);
					} else {
						request_focus_edittetx();
					}
				}
				return hasDraw;
			}
		});

		txtDiscussionSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendDiscussion();
			}
		});

		// Send starts disabled and is enabled below only when a group that allows posting is
		// chosen.
		txtDiscussionSend.setEnabled(false);
		if (groups.size() > 0) {
			// First try the group named by the intent's group id.
			if (!TextUtils.isEmpty(group_id)) {
				for (Auto_c_group_bean group : groups) {
					if (group_id.equals(group.getGroup_id())) {
						default_group = group;
						break;
					}
				}
			}
			// Fallback: pick the first group whose permission is not "0". If every group has
			// permission "0", the loop ends on the last group, so default_group is non-null but
			// send stays disabled. For permissions ["0","1"] the second group is chosen and
			// enabled; for ["0","0"] the last group is chosen and disabled.
			if (default_group == null || "0".equals(group_id)) {
				for (Auto_c_group_bean group : groups) {
					default_group = group; // 保持不为空
					if (!"0".equals(group.getGroup_permission())) {
						default_group = group;
						txtDiscussionSend.setEnabled(true);
						break;
					}
				}
			}
		}
		// Recheck for the group found by id; with no groups at all the selector is hidden and
		// default_group stays null.
		if (default_group != null) {
			if (!"0".equals(default_group.getGroup_permission())) {
				txtDiscussionSend.setEnabled(true);
			}
			discussion_group_select_btn.setText(default_group.getGroup_name());
			group_id = default_group.getGroup_id();
		} else {
			discussion_group_select_btn.setVisibility(View.GONE);
		}
	}

	private void onSendDiscussion() {
		// The permission is checked again here, since the send button's state is only a first
		// guard.
		if ("0".equals(default_group.getGroup_permission())) {
			Auto_WindowHelper.showTips(mContext, "该话题禁止评论");
		} else {
			String msg = input_ediitext.getText().toString();
			// The text passes through the string filter before it is sent together with the
			// picture paths, topic id, group id and user id.
			msg = Auto_StringFilterHelper.getInstance().matcher(msg);
			if (Auto_DiscussionHttpHelper.send_Discussion_Msg(
					getApplicationContext(), msg, mlist_picture_select, n_id,
					group_id, -1, "1", Auto_UserHelper.getUserid(mContext))) {
				// The screen closes only when the helper reports success; on failure the draft
				// stays in place.
				exit();
			}
		}
	}

	/**
	 * Clears both picture lists and sets them to null, hides the keyboard and finishes; used after
	 * a successful send and when a draft is discarded.
	 */
	private void exit() {
		if (pic_select_path != null) {
			pic_select_path.clear();
			pic_select_path = null;
		}
		if (mlist_picture_select != null) {
			mlist_picture_select.clear();
			mlist_picture_select = null;
		}
		Auto_PhoneHelper.inputMethodHide(getApplicationContext(),
				getWindow().getDecorView());
		finish();
	}

	public void onEvent(c_bean_event_select_pic event) {
		// Only events tagged "topicPulishInput" belong to this screen; others are ignored.
		if (event.activity_name != null
				&& event.activity_name.equals("topicPulishInput")) {
			if (pic_select_path != null) {
				pic_select_path.remove("add_more");
				pic_select_path.remove("已选张");
			}
			mlist_picture_select.clear();
			ArrayList<String> pathes = new ArrayList<String>();
			// Paths whose file no longer exists are dropped, so the attachment list holds only
			// existing files.
			for (String string : event.lits_pic) {
				if (Auto_FileHelper.fileExist(string))
					pathes.add(string);
			}
			mlist_picture_select.addAll(pathes);
			if ((mlist_picture_select != null && mlist_picture_select.size() > 0)) {
				discussion_image_show.setVisibility(View.VISIBLE);
				ImageLoader
						.getInstance()
						.displayImage(
								"file:///" + mlist_picture_select.get(0),
								discussion_image_show,
								Auto_ImageLoaderHelper.getInstance().getOptions(
										Auto_ImageLoaderHelper.TYPE_SUBSCRIPT),
								new Auto_DiscussionHolderImageLoadingListener());
			} else {
				discussion_image_show.setVisibility(View.GONE);
			}
		}
	}

	public void changPicList() {
		// Removes the marker strings, then replaces the shared list's content with the current
		// selection.
		if (mlist_picture_select.size() >= 0) {
			mlist_picture_select.remove("add_more");
			mlist_picture_select.remove("已选张");
			pic_select_path.clear();
			pic_select_path.addAll(mlist_picture_select);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops further picture events; the emotion view is recycled and dropped.
		EventBus.getDefault().unregister(this);
		if (mExpressionView != null) {
			mExpressionView.recycle();
			mExpressionView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen loses the foreground.
		Auto_PhoneHelper.inputMethodHide(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected boolean isCheckNetwork() {
		return true;
	}

	@Override
	protected View inflateMenuView() {
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A popup still showing is dismissed on any touch the activity itself handles, and the
		// reference is dropped.
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
			popWindow = null;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Confirmation that an unsent topic will be lost; OK discards the draft through exit, Cancel
	 * only closes the dialog.
	 */
	private void showDialog() {
		Auto_CustomDialog.Builder builder = new Auto_CustomDialog.Builder(mContext);
		builder.setTitle(Auto_ResourceUtils.getStringResId(mContext,
				"auto_str_main_topic_tips_title"));
		builder.setMessage(Auto_ResourceUtils.getStringResId(mContext,
				"auto_str_main_topic_tips_content"));
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exit();
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	@Override
	public void onBackPressed() {
		// Trimmed, so text made only of spaces counts as empty.
		String txt = input_ediitext.getText().toString().trim();
		// As from the title-bar back icon, any picture or any non-blank text brings up the discard
		// dialog.
		if (mlist_picture_select.size() > 0) {
			// 弹窗提示，未发送的话题会丢失
			showDialog();
		} else {
			if (txt != null && !"".equals(txt)) {
				showDialog();
				// 弹窗提示，未发送的话题会丢失
			} else {
				// Nothing to lose, so the screen closes without asking.
				exit();
			}
		}
	}

	@Override
	protected void onTitlebarBackIconClick(View v) {
		// The base class handling runs first; then the same draft check as for the back key
		// decides between the dialog and exit.
		super.onTitlebarBackIconClick(v);
		// 这里增加返回时候的提示
		String txt = input_ediitext.getText().toString().trim();
		if (mlist_picture_select != null && mlist_picture_select.size() > 0) {
			// 弹窗提示，未发送的话题会丢失
			showDialog();
		} else {
			if (!TextUtils.isEmpty(txt)) {
				showDialog();
			} else {
				exit();
			}
		}
	}

	@Override
	protected void onTitlebarMenuClick(View v) {
		super.onTitlebarMenuClick(v);
	}

	/**
	 * 输入框请求焦点.
	 */
	public void request_focus_edittetx() {
		// Makes the field focusable in touch mode before asking for focus.
		input_ediitext.setFocusableInTouchMode(true);
		input_ediitext.setFocusable(true);
		input_ediitext.requestFocus();
	}

	public void show_long_press_view(final String personId,
			final int keyStart, final int keyEnd) {
	}

	public void hideEmotion() {
		// Acts only while the panel is open, then swaps the toggle icon.
		if (mExpressionView != null && mExpressionView.isShow()) {
			mExpressionView.hide();
			changEmotionImg(false);
		}
	}

	View.OnClickListener showEmotionArar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles between keyboard and emotion panel: closing the panel brings the keyboard
			// back.
			if (mExpressionView != null && mExpressionView.isShow()) {
				mExpressionView.hide();
				changEmotionImg(false);
				Auto_PhoneHelper.inputMethodShow(mContext, input_ediitext);
			} else {
				// The keyboard is hidden first and the panel shown 300 ms later, so the two do not
				// take the screen at the same time; the check inside is repeated because the panel
				// may already have been shown or recycled during the delay.
				Auto_PhoneHelper.inputMethodHide(Auto_SendMainTopicActivity.this);
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mExpressionView != null
								&& !mExpressionView.isShow()) {
							mExpressionView.show();
							changEmotionImg(true);
						}
					}
				}, 300);
			}
		}
	};

	private void changEmotionImg(boolean show) {
		// The icon comes from the emotion view whatever the flag says, and is left unchanged when
		// it returns null.
		Drawable drawable = mExpressionView.getEmojiIconSrc(this);
		if (drawable != null)
			txtAreaEmotion.setImageDrawable(drawable);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void enter_scan_picture(Activity context, boolean to_finish,
			String userid, boolean b_pic_updated,
			ArrayList<String> pic_path_list, int selector_current_index,
			String type, ActivityOptionsCompat options, String sId,
			String messageSn) {
		// Passes the path list, start index, count, type, session id, message id, user id and
		// update flag to the large-image viewer.
		Intent intent = new Intent(context, Auto_LargeImageActivity.class);
		intent.putExtra("pathes", pic_path_list);
		intent.putExtra("selector_index", selector_current_index);
		intent.putExtra("all_picture_count", pic_path_list.size());
		intent.putExtra("type", type);
		intent.putExtra("session_id", sId);
		intent.putExtra("message_sn", messageSn);
		intent.putExtra("userid", userid);
		intent.putExtra("b_pic_update", b_pic_updated);
		// The transition options are used only on API 16 and above; otherwise the viewer starts
		// without an animation.
		if (options != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			context.startActivity(intent, options.toBundle());
		} else {
			context.startActivity(intent);
		}
		// When asked, the calling activity is finished after the viewer is started.
		if (to_finish) {
			context.finish();
		}
	}
}
