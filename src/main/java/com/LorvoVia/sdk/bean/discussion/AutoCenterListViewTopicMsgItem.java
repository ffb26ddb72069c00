/*
 * Binds one discussion topic message into a list row and handles the row's taps. The constructor
 * prepares the image-loading options and picture widths. GetView inflates the row once and caches
 * its child views in a ViewHolder, so it must run before fill_data, which reads those holder
 * fields. fill_data then binds the sender, the send state, the time, the styled text, a single
 * picture and the click targets chosen by message type. Listeners read message_one and mainMsgItem
 * when they fire, so they always act on the message bound last; update_user_info later refreshes
 * the name and avatar once the sender's info is in the user cache.
 */
package com.LorvoVia.sdk.bean.discussion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.discussion.Auto_RedEnvelopesTopicActivity;
import com.LorvoVia.sdk.activity.discussion.Auto_TopicDetailActivity;
import com.LorvoVia.sdk.adapter.Auto_DiscussionListViewAdapter;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_i_goo_boo_post;
import com.LorvoVia.sdk.comm.Auto_SmallEmotionDefine;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_DiscussionHttpHelper;
import com.LorvoVia.sdk.listener.Auto_DiscussionHolderImageLoadingListener;
import com.LorvoVia.sdk.photo.UI.Auto_LargeImageActivity;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance owns one row view and the message bound into it; its fields carry state between
 * GetView, fill_data and the click listeners.
 */
public class AutoCenterListViewTopicMsgItem {

	protected static final String TAG = AutoCenterListViewTopicMsgItem.class
			.getSimpleName();
	/**
	 * The listeners cast this to Activity before starting screens, so it must be an Activity
	 * context when a row is tapped.
	 */
	private Context mContext;

	private DisplayImageOptions options_head; // 头像显示参数
	private DisplayImageOptions options_image; // 图片显示参数
	private Auto_DiscussionHolderImageLoadingListener m_simple_lisener = new Auto_DiscussionHolderImageLoadingListener();
	/**
	 * Shared ImageLoader singleton, fetched in the constructor and used for both the avatar and
	 * the topic picture.
	 */
	private ImageLoader m_iamge_loader = null;
	/**
	 * Gate for postGooBooSvr: it is set false while an upload is in flight and set back to true in
	 * both the success and failure callbacks.
	 */
	private boolean clickable = true;
	String idFlag = null;
	/**
	 * Pixel width from 258 dp, set in the constructor and passed to Auto_CharHelper.SrvPicUrl when
	 * a single server picture is requested.
	 */
	int single_pic_width = 0;
	int mul_pic_width = 0;
	Map<String, String> map;
	/**
	 * Holds the most recently built picture or avatar URL; fill_data, showMainMsgUserInfo and
	 * update_user_info each overwrite it.
	 */
	String url = "";
	private int position;// 当前话题在List中的位置

	/**
	 * Created together with convertView in GetView and reused by every later fill_data, so the
	 * same child views are rebound each time.
	 */
	private static class ViewHolder {
		public LinearLayout mainTopicShowArea;// UI显示区域
		public RelativeLayout mainTopicRightShowArea;// 话题右部区域，与红包右部区域一样
		public RelativeLayout mainTopicMsgTextArea;// 只有文字和图片区域
		public ImageView mainUserHeadImg;// 用户头像
		public TextView mainUserNameTv;// 用户昵称
		private ImageView mainUserManageIcon;// 用于标志是否为管理员
		public TextView mainTopicTimeTv;// 话题发布时间
		public TextView mainTopicContentTv;// 话题内容
		public TextView mainReadFullText; // 继续查看，阅读全文
		public TextView mainTopicReplyNunber;// 话题回复数量
		public ImageView mainTopicSortIcon;// 标志为置顶置精还是组版
		public View noStatusIconView; // 当不是置精，置顶，组版状态，本视图显示

		public View mainImageLayout; // 图片的layout
		public ImageView mainTopicOneImage; // 话题为一张图
		/**
		 * Not a view: it holds the text's full laid-out line count, read on the first pre-draw and
		 * used as the max line count when the text is expanded.
		 */
		public int mainTopicRows; // 主消息显示行数
	}

	/**
	 * Replaced on every fill_data; the click listeners below read these fields at tap time rather
	 * than capturing them.
	 */
	private Auto_c_bean_message_main message_one;
	private Auto_MessageItem mainMsgItem;
	private Auto_BeanUserInfoOneItem userInfoMain;
	private ViewHolder holder;
	private View convertView;
	private PopupWindow popupWindow;

	private Auto_DiscussionListViewAdapter.OnItemOptionalClicklistener listener;

	/** 点击链接时打开链接，找不到可打开的应用时给出提示 */
	public static LinkMovementMethod link = new LinkMovementMethod() {
		// Maps the touch point to a character offset: padding is subtracted and scroll is added to
		// get layout coordinates, then the line and the offset within it are found. For example,
		// x=50 with 10 px left padding and no scroll becomes x=40.
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// Only the first span covering the touched offset is used.
				ClickableSpan[] link = buffer.getSpans(off, off,
						ClickableSpan.class);

				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						// A link span's click can start an activity; if no app can handle it, the
						// exception is caught and a tip is shown instead of crashing.
						try {
							link[0].onClick(widget);
						} catch (ActivityNotFoundException e) {
							Auto_WindowHelper.showTips(widget.getContext(),
									widget.getContext().getString(
											Auto_ResourceUtils.getStringResId(
													widget.getContext(),
													"auto_url_click_app_not_found")));
						}
					} else if (action == MotionEvent.ACTION_DOWN) {
						// Pressing down selects the span's whole range as visual feedback; the
						// click itself only fires on release.
						Selection.setSelection(buffer,
								buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}
					return true;
				} else {
					// A touch outside any span clears the selection and falls through to the
					// default handling.
					Selection.removeSelection(buffer);
				}
			}

			return super.onTouchEvent(widget, buffer, event);
		}
	};

	/**
	 * 头像、昵称点击（暂无操作）
	 */
	private OnClickListener user_head_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			return;
		}
	};
	/**
	 * Opens the topic detail screen for the bound message's serial, with the input method hidden.
	 */
	private OnClickListener enterReplyActivityClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent((Activity) mContext,
					Auto_TopicDetailActivity.class);
			intent.putExtra(
					"msg_sn",
					message_one.getMainMsgItem()
							.getMessage_sn_ex());
			intent.putExtra("b_show_input_method", false);
			((Activity) mContext).startActivity(intent);
		}
	};

	/**
	 * Same as the topic detail opener, but it goes to the red-envelope screen and also passes the
	 * receiver id as the group id.
	 */
	private OnClickListener enterRedEnvActivityClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent((Activity) mContext,
					Auto_RedEnvelopesTopicActivity.class);
			intent.putExtra(
					"msg_sn",
					message_one.getMainMsgItem()
							.getMessage_sn_ex());
			intent.putExtra("group_id", message_one.getMainMsgItem().getUser_receive_id());
			intent.putExtra("b_show_input_method", false);
			((Activity) mContext).startActivity(intent);
		}
	};

	/**
	 * Returning true consumes the long press, so the picture's click listener does not also fire
	 * when the finger lifts.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			return true;
		}
	};

	private OnClickListener view_picture_click_listener = new OnClickListener() {

		@Override
		public void onClick(View mainTopicOneImage) {
			// The view id serves as the selected picture index; fill_data sets it to 0 when it
			// loads a single picture, so the viewer opens at the first picture.
			int selector_index = mainTopicOneImage
					.getId();
			ArrayList<String> list_picture_url = new ArrayList<String>();


			// The URL list is rebuilt from the comma-separated field at tap time, for example
			// "a.jpg,b.jpg" gives two entries.
			String picUrls[] = mainMsgItem.getmMessageContent()
					.getMlist_message_pic().split(",");
			for (int i = 0; i < picUrls.length; i++){
				list_picture_url.add(picUrls[i]);				
			}
			
			// The viewer scales up from the tapped view's own bounds.
			ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
					.makeScaleUpAnimation(mainTopicOneImage, 0, 0,
							mainTopicOneImage.getWidth(),
							mainTopicOneImage.getHeight());

			// Session id and message serial are passed empty, and the caller is not finished.
			enter_scan_picture((Activity) mContext, false,
					Auto_UserHelper.getUserid(mContext), false, list_picture_url,
					selector_index, "scan_picture", activityOptionsCompat,
					"", "");
		}
	};

	/**
	 * Packs the picture list, the selected index and the total count (the list size) into the
	 * intent. The animation bundle is used only when options are given and the device runs API 16
	 * or later; otherwise a plain start is used. When finishCaller is true, the calling activity
	 * is closed after the start.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void enter_scan_picture(Activity activity,
			boolean finishCaller, String str_user_id,
			boolean b_show_blog, ArrayList<String> paths, int selector_index,
			String type, ActivityOptionsCompat activityOptionsCompat,
			String sessionId, String msgSn) {
		// 转到图片展示界面
		Intent intent = new Intent(activity, Auto_LargeImageActivity.class);
		intent.putExtra("pathes", paths);
		intent.putExtra("selector_index", selector_index);
		intent.putExtra("all_picture_count", paths.size());
		intent.putExtra("type", type);
		intent.putExtra("session_id", sessionId);
		intent.putExtra("message_sn", msgSn);
		intent.putExtra("userid", str_user_id);
		intent.putExtra("b_pic_update", b_show_blog);
		if (activityOptionsCompat != null
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			activity.startActivity(intent, activityOptionsCompat.toBundle());
		} else {
			activity.startActivity(intent);
		}

		if (finishCaller == true) {
			activity.finish();
		}
	}

	/**
	 * Builds two option sets: avatars are stretched, rounded with radius 200, and fall back to the
	 * default avatar drawable while loading, for an empty URI and on failure. Topic pictures fall
	 * back to a grey colour resource. Both sets cache in memory and on disk, and use RGB_565 to
	 * take two bytes per pixel instead of four.
	 */
	public AutoCenterListViewTopicMsgItem(Context context) {
		mContext = context;
		m_iamge_loader = ImageLoader.getInstance();

		// Resource ids are looked up by name at runtime through Auto_ResourceUtils, here and
		// throughout the class.
		int head_image_id = Auto_ResourceUtils.getDrawableResId(mContext,
				"auto_default_avatar_ridius");
		options_head = new DisplayImageOptions.Builder()
				.showImageOnLoading(head_image_id)
				.showImageForEmptyUri(head_image_id)
				.showImageOnFail(head_image_id)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)  
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(200)).build();

		int image_id = Auto_ResourceUtils.getColorResId(mContext,
				"auto_color_8d8d8d");
		options_image = new DisplayImageOptions.Builder()
				.showImageOnLoading(image_id).showImageForEmptyUri(image_id)
				.showImageOnFail(image_id).cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Picture widths are converted from dp to pixels once, so each bind does not recompute
		// them.
		single_pic_width = Auto_PhoneHelper.screenDpToPx(mContext, 258);
		mul_pic_width = Auto_PhoneHelper.screenDpToPx(mContext, 77);
	}

	/**
	 * Inflation and view lookup happen only on the first call; later calls return the same view
	 * without rebinding it, so fill_data must follow to show data.
	 */
	public View GetView() {
		if (convertView == null) {
			holder = new ViewHolder();
			int listview_center_show_msg_item = Auto_ResourceUtils
					.getLayoutResId(mContext,
							"auto_topic_listview_center_show_msg_item");
			convertView = LayoutInflater.from(mContext).inflate(
					listview_center_show_msg_item, null);

			holder.mainTopicShowArea = (LinearLayout) convertView
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_ll_main_topic_show_area"));
			holder.mainTopicRightShowArea = (RelativeLayout) convertView
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_rl_main_topic_right_area"));
			holder.mainTopicMsgTextArea = (RelativeLayout) convertView
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_ll_main_topic_txt_area"));
			holder.mainUserHeadImg = (ImageView) convertView
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_iv_main_topic_user_head_img"));
			holder.mainUserNameTv = (TextView) convertView
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_tv_main_topic_user_name"));
			holder.mainUserManageIcon = (ImageView) convertView
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_iv_main_topic_user_manage_icon"));
			holder.mainTopicTimeTv = (TextView) convertView
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_tv_main_topic_time"));
			holder.mainTopicContentTv = (TextView) convertView
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_id_main_topic_msg_txt"));
			holder.mainReadFullText = (TextView) convertView
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_tv_main_topic_read_full_text"));
			holder.mainTopicReplyNunber = (TextView) convertView
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_tv_main_topic_reply_number"));
			holder.mainTopicSortIcon = (ImageView) convertView
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_iv_main_topic_sort_icon"));
			holder.noStatusIconView = convertView.findViewById(Auto_ResourceUtils
					.getIdsResId(mContext,
							"auto_view_main_topic_no_status"));

			holder.mainImageLayout = convertView.findViewById(Auto_ResourceUtils
					.getIdsResId(mContext,
							"auto_fl_group_main_listview_middle_img_area"));
			holder.mainTopicOneImage = (ImageView) convertView.findViewById(Auto_ResourceUtils
					.getIdsResId(mContext,
							"auto_id_group_main_middle_listview_main_topic_iamge_img"));
			// Adjusting the view bounds lets the single picture keep its aspect ratio within the
			// layout's limits.
			holder.mainTopicOneImage.setAdjustViewBounds(true);
		}
		return convertView;
	}

	/**
	 * Rebinds every part of the row for one message and records its list position. message_type is
	 * parsed as an int, so a non-numeric type throws NumberFormatException, both here and in
	 * showMainMsgUserInfo.
	 */
	public void fill_data(final Context context,
			Auto_c_bean_message_main auto_c_bean_message_one,
			Auto_c_group_bean auto_c_group_bean, int position) {
		this.position = position;
		this.message_one = null;
		this.message_one = auto_c_bean_message_one;

		mainMsgItem = null;
		mainMsgItem = auto_c_bean_message_one.getMainMsgItem();
		map = new HashMap<String, String>();
		idFlag = null;

		userInfoMain = null;
		// If the sender is not cached yet, a placeholder with the sender id and an empty nickname
		// and avatar is shown; update_user_info can fill it in later.
		userInfoMain = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(
				mContext, mainMsgItem.getUser_send_id());
		if (userInfoMain != null) {
			showMainMsgUserInfo(map, idFlag, userInfoMain);
		} else {
			userInfoMain = new Auto_BeanUserInfoOneItem();
			userInfoMain.setUserid(mainMsgItem.getUser_send_id());
			userInfoMain.setNickname("");
			userInfoMain.setPicforuseravatar("");
			showMainMsgUserInfo(map, idFlag, userInfoMain);
		}

		// 处理正在发送的状态
		if (mainMsgItem.getSendState() == 2) { // 如果为发送中的消息， 设置标志
			holder.mainTopicShowArea.setBackgroundResource(Auto_ResourceUtils
					.getColorResId(mContext,
							"auto_discussion_sending_color"));
		} else {
			// Every other send state resets the normal background, which is needed because the
			// same row view is rebound for other messages.
			holder.mainTopicShowArea.setBackgroundResource(Auto_ResourceUtils
					.getColorResId(mContext,
							"auto_inner_color"));
		}

		String timestamp = Auto_ServerTimeHelper.changeChatTime(mainMsgItem
				.getmMessageContent().getMessage_svr_send_time_long());
		// 设置时间
		holder.mainTopicTimeTv.setText(timestamp);
		// The image area and the text are hidden first; the branches below show only what the
		// current message needs.
		holder.mainImageLayout.setVisibility(View.GONE);
		holder.mainTopicContentTv.setVisibility(View.GONE);
		int msg_type = Integer.parseInt(mainMsgItem.getMessage_type());

		// 设置文本消息
		if (mainMsgItem.getmMessageContent().getMessage_text() != null
				&& mainMsgItem.getmMessageContent().getMessage_text().length() > 0) {
			// The cleaned text is written back into the message content, so the model keeps the
			// replaced form.
			String tempContent = Auto_StringUtil
					.replaceAllSTR___SPLITET(mainMsgItem.getmMessageContent()
							.getMessage_text());
			mainMsgItem.getmMessageContent().setMessage_text(tempContent);

			// Text that is exactly one newline or one space leaves the text view hidden.
			if (mainMsgItem.getmMessageContent().getMessage_text().equals("\n")
					|| mainMsgItem.getmMessageContent().getMessage_text()
							.equals(" ")) {
				holder.mainTopicContentTv.setVisibility(View.GONE);
			} else {
				holder.mainTopicContentTv.setVisibility(View.VISIBLE);
			}
			// The prefix is the bracketed group name, or a fixed red-envelope label for type 3001.
			// It is coloured orange over the range from 0 to its length; for example, group "Cars"
			// gives "[Cars]", so characters 0 to 5 are coloured.
			String str_name = "[" + mainMsgItem.getGrounName() + "]";
			if (3001 == msg_type) {
				str_name = "[红包]";
			}
			// 表情设置
			SpannableString spannableString = Auto_SmallEmotionDefine
					.getExpressionString(context, str_name
							+ mainMsgItem.getmMessageContent()
									.getMessage_text(), "\\[\\S*?\\]");
			spannableString.setSpan(
					new ForegroundColorSpan(Color.parseColor("#ffff8800")), 0,
					str_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.mainTopicContentTv.setText(spannableString);
			// The custom movement method makes the link spans respond and handles missing apps.
			holder.mainTopicContentTv.setMovementMethod(link);

			holder.mainTopicContentTv.getViewTreeObserver()
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						boolean isDraw = false;

						// Line count is only known once the text has been laid out, so it is read
						// on the first pre-draw; the listener then removes itself, so binds of a
						// reused row do not pile listeners up.
						// Texts over 5 lines are cut to 5, and the full count is kept in
						// mainTopicRows for expanding.
						public boolean onPreDraw() {
							if (!this.isDraw) {
								this.isDraw = true;
								holder.mainTopicContentTv.getViewTreeObserver()
										.removeOnPreDrawListener(this);
								holder.mainTopicRows = holder.mainTopicContentTv
										.getLineCount();
								if (holder.mainTopicRows > 5) {
									holder.mainTopicContentTv.setMaxLines(5);
									holder.mainReadFullText
											.setText(Auto_ResourceUtils
													.getStringResId(mContext,
															"auto_str_read_full_txt"));
									holder.mainReadFullText
											.setVisibility(View.VISIBLE);
								} else {
									holder.mainReadFullText
											.setVisibility(View.GONE);
								}

							}
							// Returning true lets the current frame draw; by this point isDraw is
							// set and the listener has been removed.
							return this.isDraw;
						}
					});
		} else {
			// With no text, the read-full toggle is hidden as well.
			holder.mainReadFullText.setVisibility(View.GONE);
		}

		holder.noStatusIconView.setVisibility(View.GONE);
		holder.mainTopicSortIcon.setVisibility(View.GONE);
		if ("5".equals(mainMsgItem.getTopicMsgType())) {
			holder.mainTopicSortIcon.setVisibility(View.GONE);
			holder.mainTopicSortIcon.setImageResource(Auto_ResourceUtils
					.getDrawableResId(mContext,
							"auto_white_topic_fine_icon"));
		} else {
			holder.noStatusIconView.setVisibility(View.GONE);
		}

		// Types 2001 and 2002 are topics and 3001 is a red envelope; any other type binds no click
		// targets and leaves the reply count's visibility as it was.
		switch (msg_type) {
		case 2001:
		case 2002:
			String[] picUrls;
			// The empty check matters because splitting "" on a comma yields one empty element,
			// which would be loaded as a picture.
			if (TextUtils.isEmpty(mainMsgItem.getmMessageContent()
					.getMlist_message_pic())) {
				picUrls = new String[0];
			} else {
				picUrls = mainMsgItem.getmMessageContent()
						.getMlist_message_pic().split(",");
			}
			// 图片处理
			if (picUrls != null && picUrls.length > 0) {
				holder.mainTopicMsgTextArea.setMinimumHeight(0);
				holder.mainImageLayout.setVisibility(View.VISIBLE);
				// Only a list with exactly one URL is loaded into mainTopicOneImage.
				if (picUrls.length == 1) {
					holder.mainTopicOneImage.setVisibility(View.VISIBLE);
					String image_url = picUrls[0];
					// The tag holds the URL last loaded into this view, so rebinding the same
					// picture skips a new load and the flicker of resetting it.
					String tag = (String) holder.mainTopicOneImage.getTag();
					if (tag == null
							|| (tag != null && tag.equals(image_url) == false)) {
						// 网络图片或本地文件
						if (image_url != null && image_url.contains("http")) {
							url = Auto_CharHelper.SrvPicUrl(image_url,
									single_pic_width, 0);
							m_iamge_loader.displayImage(url,
									holder.mainTopicOneImage, options_image,
									m_simple_lisener);
						} else {
							m_iamge_loader.displayImage("file:///" + image_url,
									holder.mainTopicOneImage, options_image,
									m_simple_lisener);
						}
						holder.mainTopicOneImage.setTag(image_url);
						// Id 0 is what view_picture_click_listener reads as the selected index.
						holder.mainTopicOneImage.setId(0);
					}
					holder.mainTopicOneImage
							.setOnClickListener(view_picture_click_listener);
					holder.mainTopicOneImage.setOnLongClickListener(longClickListener);
				} 
			} else {
				holder.mainTopicMsgTextArea.setMinimumHeight(0);
			}
			// Every area of a topic row opens the topic detail screen.
			holder.mainTopicRightShowArea
					.setOnClickListener(enterReplyActivityClick);
			holder.mainTopicMsgTextArea
					.setOnClickListener(enterReplyActivityClick);
			holder.mainTopicContentTv
					.setOnClickListener(enterReplyActivityClick);
			holder.mainImageLayout.setOnClickListener(enterReplyActivityClick);
			holder.mainTopicShowArea.setOnClickListener(enterReplyActivityClick);

			int replyCount = mainMsgItem.getmMessageContent()
					.getM_nums_reply();
			// Shows the reply count after the label, for example 3 gives "评论:3".
			holder.mainTopicReplyNunber.setText("评论:" + replyCount);
			holder.mainTopicReplyNunber.setVisibility(View.VISIBLE);
			break;
		case 3001:// 红包
			holder.mainTopicMsgTextArea.setMinimumHeight(0);
			holder.mainTopicRightShowArea
					.setOnClickListener(enterRedEnvActivityClick);
			holder.mainTopicMsgTextArea
					.setOnClickListener(enterRedEnvActivityClick);
			holder.mainTopicContentTv
					.setOnClickListener(enterRedEnvActivityClick);
			holder.mainImageLayout.setOnClickListener(enterRedEnvActivityClick);
			holder.mainTopicShowArea.setOnClickListener(enterRedEnvActivityClick);
			// INVISIBLE keeps the reply count's space in the layout, unlike GONE.
			holder.mainTopicReplyNunber.setVisibility(View.INVISIBLE);
			break;
		}

		setItemViewEvent();
	}

	/**
	 * The read-full toggle compares the shown text with two literal strings, so the resources
	 * auto_str_recover_txt and auto_str_read_full_txt must trim to exactly "收起全文" and "展开全文", or a
	 * tap does nothing.
	 */
	private void setItemViewEvent() {
		// 头像昵称点击事件
		holder.mainUserHeadImg.setOnClickListener(user_head_click_listener);
		holder.mainUserNameTv.setOnClickListener(user_head_click_listener);

		holder.mainReadFullText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = holder.mainReadFullText.getText().toString()
						.trim();
				if (text.equals("收起全文")) {
					// Collapsing caps the text at 5 lines again and stores the line count reported
					// at that moment.
					holder.mainTopicContentTv.setMaxLines(5);
					holder.mainReadFullText.setText(Auto_ResourceUtils
							.getStringResId(mContext,
									"auto_str_read_full_txt"));
					holder.mainTopicRows = holder.mainTopicContentTv
							.getLineCount();
				} else if (text.equals("展开全文")) {
					// Expanding restores the full line count recorded on the first pre-draw.
					holder.mainTopicContentTv
							.setMaxLines(holder.mainTopicRows);
					holder.mainReadFullText.setText(Auto_ResourceUtils
							.getStringResId(mContext,
									"auto_str_recover_txt"));
				}
			}
		});
	}

	/**
	 * Changes only the local model: the liked flag is set and the count rises by one; nothing is
	 * sent here.
	 */
	private void giveZan(Auto_MessageItem main_msg) {
		main_msg.setM_me_had_goo_bl(true);
		main_msg.getmMessageContent().setM_nums_goo(
				main_msg.getmMessageContent().getM_nums_goo() + 1);
	}

	/**
	 * The count is lowered by one but clamped at 0, for example 0 gives -1, which is stored as 0.
	 */
	private void cancelZan(boolean uploadCancel, Auto_MessageItem main_msg) {
		main_msg.setM_me_had_goo_bl(false);
		int num_now = main_msg.getmMessageContent().getM_nums_goo() - 1;
		main_msg.getmMessageContent().setM_nums_goo(num_now < 0 ? 0 : num_now);
		// Only with uploadCancel true is the cancel also sent to the server, with 0 as the second argument.
		if (uploadCancel == true) {
			Auto_DiscussionHttpHelper.goo_boo_upload_svr(mContext, 0,
					main_msg.getMessage_sn_ex(), main_msg,
					new Auto_i_goo_boo_post() {
						@Override
						public void goo_boo_post_success(Object obj) {
						}

						@Override
						public void goo_boo_post_failed() {
						}
					});
		}
	}

	/**
	 * Requires a network connection and no upload in flight. It toggles the like locally first and
	 * then uploads with 1 as the second argument. On failure cancelZan(false) clears the flag and
	 * lowers the count by one, clamped at 0.
	 */
	private void postGooBooSvr() {
		if (Auto_PhoneHelper.checkNetworkAndPrompts(mContext) && clickable) {
			// 请求返回前不重复上传
			clickable = false;

			if (mainMsgItem.getM_me_had_goo_bl() == true) {
				cancelZan(false, mainMsgItem);
			} else {
				giveZan(mainMsgItem);
			}
			// Captured as final so the serial stays fixed for this upload.
			final String msg_sn = mainMsgItem.getMessage_sn_ex();
			Auto_DiscussionHttpHelper.goo_boo_upload_svr(mContext, 1, msg_sn,
					mainMsgItem, new Auto_i_goo_boo_post() {
						@Override
						public void goo_boo_post_success(Object obj) {
							clickable = true;
						}

						@Override
						public void goo_boo_post_failed() {
							clickable = true;
							cancelZan(false, mainMsgItem);
						}
					});
		}
	}

	/**
	 * 填充用户头像昵称
	 * 
	 * @param map
	 * @param idFlag
	 * @param userInfo
	 */
	private void showMainMsgUserInfo(Map<String, String> map, String idFlag,
			Auto_BeanUserInfoOneItem userInfo) {
		// Red-envelope rows replace the avatar with an enabled or disabled envelope icon, chosen
		// by the report flag. The string tag records which drawable is set, so an unchanged icon
		// is not reset.
		if (3001 == Integer
				.parseInt(mainMsgItem.getMessage_type())) {
			if (mainMsgItem.getM_me_had_report_bl()) {
				if (!"auto_redenv_disable".equals(holder.mainUserHeadImg
						.getTag())) {
					holder.mainUserHeadImg.setTag("auto_redenv_disable");
					holder.mainUserHeadImg.setImageResource(Auto_ResourceUtils
							.getDrawableResId(mContext,
									"auto_redenv_disable"));
				}
			} else {
				if (!"auto_reden_enable".equals(holder.mainUserHeadImg
						.getTag())) {
					holder.mainUserHeadImg.setTag("auto_reden_enable");
					holder.mainUserHeadImg.setImageResource(Auto_ResourceUtils
							.getDrawableResId(mContext,
									"auto_reden_enable"));
				}
			}
			// An empty or "0" manage flag marks an ordinary user whose nickname is shown; any
			// other value shows the manager name string.
			if ("0".equals(userInfo.getUserIsManage())
					|| TextUtils.isEmpty(userInfo.getUserIsManage())) {
				holder.mainUserNameTv.setText(Auto_CharHelper
						.convertSymbol(userInfo.getNickname()));
			} else {
				holder.mainUserNameTv
						.setText(Auto_ResourceUtils.getStringResId(mContext,
								"auto_manager_nickname"));
			}
		} else if ("0".equals(userInfo.getUserIsManage())
				|| TextUtils.isEmpty(userInfo.getUserIsManage())) {
			holder.mainUserNameTv.setText(Auto_CharHelper.convertSymbol(userInfo
					.getNickname()));
			// The avatar URL is taken from the userInfoMain field, which fill_data sets to the
			// same object it passes in as userInfo.
			url = Auto_CharHelper.AvatarUrl(mContext,
					userInfoMain.getPicforuseravatar());
			// A null URL leaves the current image; a URL equal to the tag skips reloading.
			if (url != null && !url.equals(holder.mainUserHeadImg.getTag())) {
				holder.mainUserHeadImg.setTag(url);
				System.out.println("DevLog:headurl:" + url);
				m_iamge_loader.displayImage(url, holder.mainUserHeadImg,
						options_head);
			}
		} else {
			holder.mainUserNameTv
					.setText(Auto_ResourceUtils.getStringResId(mContext,
							"auto_manager_nickname"));
			// Managers in non-envelope rows get the system icon, tagged so that it is set only
			// once.
			if (!"auto_email_system".equals(holder.mainUserHeadImg.getTag())) {
				holder.mainUserHeadImg.setTag("auto_email_system");
				holder.mainUserHeadImg.setImageResource(Auto_ResourceUtils
						.getDrawableResId(mContext,
								"auto_email_system"));
			}
		}
	}

	public void setOnItemOptionalClickListener(
			Auto_DiscussionListViewAdapter.OnItemOptionalClicklistener listener) {
		this.listener = listener;
	}

	/**
	 * Acts only when the user is now cached, a message has been bound (userInfoMain is set) and
	 * that message's sender matches userID. It repeats showMainMsgUserInfo's rules with the fresh
	 * info but leaves userInfoMain unchanged.
	 */
	public void update_user_info(String userID) {
		Auto_BeanUserInfoOneItem user_info = Auto_CacheUserInfoListHelper
				.getInstance().getUserInfo(mContext, userID);
		if (user_info != null && userInfoMain != null) {
			if (mainMsgItem.getUser_send_id().equals(userID)) {
				if (3001 == Integer
						.parseInt(mainMsgItem.getMessage_type())) {
					if (mainMsgItem.getM_me_had_report_bl()) {
						if (!"auto_redenv_disable"
								.equals(holder.mainUserHeadImg.getTag())) {
							holder.mainUserHeadImg.setTag("auto_redenv_disable");
							holder.mainUserHeadImg
									.setImageResource(Auto_ResourceUtils
											.getDrawableResId(mContext,
													"auto_redenv_disable"));
						}
					} else {
						if (!"auto_reden_enable".equals(holder.mainUserHeadImg
								.getTag())) {
							holder.mainUserHeadImg.setTag("auto_reden_enable");
							holder.mainUserHeadImg
									.setImageResource(Auto_ResourceUtils
											.getDrawableResId(mContext,
													"auto_reden_enable"));
						}
					}
					// Same manager rule as showMainMsgUserInfo: an empty or "0" flag shows the
					// cached nickname.
					if ("0".equals(user_info.getUserIsManage())
							|| TextUtils.isEmpty(user_info.getUserIsManage())) {
						holder.mainUserNameTv.setText(Auto_CharHelper
								.convertSymbol(user_info.getNickname()));
					} else {
						holder.mainUserNameTv
								.setText(Auto_ResourceUtils.getStringResId(
										mContext, "auto_manager_nickname"));
					}
				} else if ("0".equals(user_info.getUserIsManage())
						|| TextUtils.isEmpty(user_info.getUserIsManage())) {
					holder.mainUserNameTv.setText(Auto_CharHelper
							.convertSymbol(user_info.getNickname()));
					// Unlike the envelope branch, an ordinary topic row reloads its avatar from
					// the fresh cached URL when that URL differs from the tag.
					url = Auto_CharHelper.AvatarUrl(mContext,
							user_info.getPicforuseravatar());
					if (url != null
							&& !url.equals(holder.mainUserHeadImg.getTag())) {
						holder.mainUserHeadImg.setTag(url);
						m_iamge_loader.displayImage(url,
								holder.mainUserHeadImg, options_head);
					}
				} else {
					holder.mainUserNameTv
							.setText(Auto_ResourceUtils.getStringResId(
									mContext, "auto_manager_nickname"));
					if (!"auto_email_system".equals(holder.mainUserHeadImg
							.getTag())) {
						holder.mainUserHeadImg.setTag("auto_email_system");
						holder.mainUserHeadImg
								.setImageResource(Auto_ResourceUtils
										.getDrawableResId(mContext,
												"auto_email_system"));
					}
				}
			}
		}

	}
}
