/*
 * Shows one discussion topic with its replies from the local message store and keeps it current.
 * loadLocal rebuilds the list from the database, fetch asks the server about the topic and then
 * calls loadLocal again, and two local broadcasts rerun one or both. The header row holds the
 * topic itself, and showHeader refreshes it together with the like counter in the title bar, which
 * inflateMenuView creates. Replies and likes go through the discussion HTTP helper; a like is
 * shown at once and rolled back if its upload fails. The EventBus registration lets a long press
 * on a reply put that user into the input.
 */
package com.LorvoVia.sdk.activity.discussion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_ActionbarBaseActivity;
import com.LorvoVia.sdk.adapter.Auto_TopicDetailListViewAdapter;
import com.LorvoVia.sdk.bean.discussion.Auto_BeanDetailWindowReplyCallback;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_i_get_off_message;
import com.LorvoVia.sdk.callback.Auto_i_goo_boo_post;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.comm.Auto_SmallEmotionDefine;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.helper.Auto_BroadcastHelper;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.helper.Auto_StringFilterHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_DiscussionHttpHelper;
import com.LorvoVia.sdk.photo.UI.Auto_LargeImageActivity;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_StringUtil;
import com.LorvoVia.sdk.view.Auto_CallOtherEditText;
import com.LorvoVia.sdk.view.Auto_ExpressView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A text or picture topic with its replies: reply (a long press on a reply answers its author),
 * like in the title bar. Leaving it has the board's list reload the new counts.
 */
public class Auto_TopicDetailActivity extends Auto_ActionbarBaseActivity {

	private Context mContext;
	/**
	 * Serial of the topic, from the "msg_sn" extra; every database query and server request here
	 * is keyed on it.
	 */
	private String msgSn;
	/**
	 * Board of the topic; starts from the "group_id" extra and is replaced by the stored topic's
	 * receiver id on each successful local load.
	 */
	private String groupId;
	/**
	 * Stays null until the topic is found in the database; while it is null, sending a reply and
	 * liking do nothing and leaving sends no broadcast.
	 */
	private Auto_MessageItem mainMsgInfo;
	/**
	 * Shared with the adapter, so loadLocal refills this same list in place instead of replacing
	 * it.
	 */
	private final List<Auto_MessageItem> replies = new ArrayList<Auto_MessageItem>();
	private ListView listView;
	private View header;
	private Auto_TopicDetailListViewAdapter adapter;
	private Auto_CallOtherEditText input;
	private Auto_ExpressView expressView;
	private ImageView emotionIcon;
	private View zanLayout;
	private TextView zanNums;
	private TextView zanText;
	/**
	 * False while a like upload is in flight, so a second tap cannot send another like before the
	 * first one answers.
	 */
	private boolean clickable = true;

	/**
	 * On the "discussion_update_topic_detail_info" local broadcast both the stored copy and the
	 * server copy are reloaded.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadLocal();
			fetch();
		}
	};

	/** A profile came: the topic and the replies show its name and picture. */
	private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadLocal();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(this, "auto_topic_detail_activity"));
		setTitlebarTitle(getString(Auto_ResourceUtils.getStringResId(this, "auto_str_topic_detail")));
		msgSn = getIntent().getStringExtra("msg_sn");
		groupId = getIntent().getStringExtra("group_id");
		listView = (ListView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_topic_detail_lv"));
		input = (Auto_CallOtherEditText) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_topic_detail_input"));
		emotionIcon = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_topic_detail_emotion"));
		expressView = new Auto_ExpressView(this, input, getRootView());
		expressView.hide();
		expressView.setDeleteOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel's delete key is turned into a backspace press on the input.
				Auto_PhoneHelper.simulateBackspacePressed(input);
			}
		});
		emotionIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon toggles between the emotion panel and the soft keyboard, hiding one
				// before showing the other so the two are not open together; the icon image is
				// then updated to match the panel's new state.
				if (expressView.isShow()) {
					expressView.hide();
					Auto_PhoneHelper.inputMethodShow(mContext, input);
				} else {
					Auto_PhoneHelper.inputMethodHide(Auto_TopicDetailActivity.this);
					expressView.show();
				}
				emotionIcon.setImageDrawable(expressView.getEmojiIconSrc(mContext));
			}
		});
		findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_topic_detail_send")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendReply();
					}
				});
		// The EventBus registration and both local receivers are set up here and removed in
		// onDestroy; the user receiver listens on the app-prefixed download-done action.
		EventBus.getDefault().register(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
				new IntentFilter("discussion_update_topic_detail_info"));
		LocalBroadcastManager.getInstance(this).registerReceiver(userReceiver,
				new IntentFilter(Auto_AppDefine.addPrefix(this, Auto_BroadcastHelper.ACTION_DOWNLOAD_USER_OK)));
		// The stored copy is shown at once; fetch then brings the server's data, which reaches the
		// screen through another loadLocal.
		loadLocal();
		// The "b_show_input_method" extra, false by default, opens the keyboard on the reply
		// input.
		if (getIntent().getBooleanExtra("b_show_input_method", false)) {
			Auto_PhoneHelper.inputMethodShow(this, input);
		}
		fetch();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(userReceiver);
		expressView.recycle();
		super.onDestroy();
	}

	/** A long press on a reply of someone else: the reply goes to that user. */
	public void onEventMainThread(Auto_BeanDetailWindowReplyCallback event) {
		input.insertAtStr(event.getUserNickName(), event.getUserId(), true);
		input.requestFocus();
	}

	private void loadLocal() {
		// Reads the topic by its serial; if it isn't stored yet the screen is left as it is and
		// waits for fetch.
		Auto_MessageItem main = Auto_MessageDao.message_get_one_chat_message(this, msgSn);
		if (main == null) {
			return;
		}
		mainMsgInfo = main;
		groupId = main.getUser_receive_id();
		replies.clear();
		// Replies are read only from the database; fetch ignores the list the server returns and
		// relies on this reload.
		replies.addAll(Auto_MessageDao.getReplyMessageList(getApplicationContext(), msgSn, false, null, false, false));
		// The header and adapter are made on the first successful load only; the adapter gets the
		// topic object of that load, and later loads just refill replies and notify it.
		if (adapter == null) {
			header = getLayoutInflater().inflate(
					Auto_ResourceUtils.getLayoutResId(this, "auto_topic_detail_head"), listView, false);
			listView.addHeaderView(header);
			adapter = new Auto_TopicDetailListViewAdapter(this, replies, mainMsgInfo);
			listView.setAdapter(adapter);
		}
		showHeader();
		adapter.notifyDataSetChanged();
	}

	private void fetch() {
		// When checkNetworkAndPrompts reports no network no request is made, and the screen keeps
		// the stored copy.
		if (!Auto_PhoneHelper.checkNetworkAndPrompts(mContext)) {
			return;
		}
		Auto_DiscussionHttpHelper.getDiscussionListFromSvr(getApplicationContext(), groupId, msgSn,
				new Auto_i_get_off_message() {
					@Override
					public void success(List<Auto_MessageItem> msgList, int num, String title) {
						// A count of 0 from the server means the topic is gone: a tip says the
						// main topic doesn't exist, the stored copy is deleted and the screen
						// closes.
						if (num == 0) {
							Auto_WindowHelper.showTips(mContext, "主话题不存在");
							Auto_MessageDao.messageDeleteMessage(mContext, msgSn);
							finish();
							return;
						}
						loadLocal();
					}

					@Override
					public void failed(String message) {
						// A failed request only shows a tip; the stored copy stays on screen.
						Auto_WindowHelper.showTips(mContext, "获取评论失败");
					}
				});
	}

	/**
	 * Finds a TextView in the header by its resource name; call only after loadLocal has inflated
	 * the header.
	 */
	private TextView headText(String id) {
		return (TextView) header.findViewById(Auto_ResourceUtils.getIdsResId(this, id));
	}

	private void showHeader() {
		// The author's name comes from the profile cache; until the profile has arrived the name
		// is blank, and userReceiver redraws once it does.
		Auto_BeanUserInfoOneItem user = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(this,
				mainMsgInfo.getUser_send_id());
		headText("auto_id_topic_detail_head_name").setText(user == null ? ""
				: Auto_CharHelper.convertSymbol(user.getNickname()));
		headText("auto_id_topic_detail_head_time").setText(Auto_ServerTimeHelper.changeChatTime(
				mainMsgInfo.getmMessageContent().getMessage_svr_send_time_long()));
		// Bracketed emotion codes, matched as a bracket pair with no whitespace inside, become
		// images after replaceAllSTR___SPLITET has processed the text.
		headText("auto_id_topic_detail_head_text").setText(Auto_SmallEmotionDefine.getExpressionString(this,
				Auto_StringUtil.replaceAllSTR___SPLITET(mainMsgInfo.getmMessageContent().getMessage_text()),
				"\\[\\S*?\\]"));
		ImageView image = (ImageView) header.findViewById(
				Auto_ResourceUtils.getIdsResId(this, "auto_id_topic_detail_head_img"));
		final String pics = mainMsgInfo.getmMessageContent().getMlist_message_pic();
		image.setVisibility(TextUtils.isEmpty(pics) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(pics)) {
			final ArrayList<String> paths = new ArrayList<String>(Arrays.asList(pics.split(",")));
			ImageLoader.getInstance().displayImage(paths.get(0).contains("http") ? paths.get(0)
					: "file:///" + paths.get(0), image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, Auto_LargeImageActivity.class).putExtra("pathes", paths)
							.putExtra("all_picture_count", paths.size()).putExtra("type", "scan_picture")
							.putExtra("userid", Auto_UserHelper.getUserid(mContext)));
				}
			});
		}
		if (zanNums != null) {
			zanNums.setText(mainMsgInfo.getmMessageContent().getM_nums_goo() + "赞");
			setEnableZanView(!mainMsgInfo.getM_me_had_goo_bl());
		}
	}

	private void sendReply() {
		// The input's text as given by getReplaceAtMessage goes through the string filter before
		// sending.
		String text = Auto_StringFilterHelper.getInstance().matcher(input.getReplaceAtMessage());
		// Nothing is sent before the topic is loaded; on a true result from the send helper the
		// input is cleared, panel and keyboard close, and the list is reloaded from the database.
		if (mainMsgInfo != null && Auto_DiscussionHttpHelper.send_Discussion_Msg(getApplicationContext(), text,
				null, msgSn, groupId, -1, "-2", Auto_UserHelper.getUserid(mContext))) {
			input.setText("");
			expressView.hide();
			Auto_PhoneHelper.inputMethodHide(this);
			loadLocal();
		}
	}

	@Override
	protected View inflateMenuView() {
		View m = getLayoutInflater().inflate(
				Auto_ResourceUtils.getLayoutResId(this, "auto_discussion_topic_detail_title_layout"), null);
		zanNums = (TextView) m.findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_zan_nums_text"));
		zanText = (TextView) m.findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_zan_btn"));
		zanLayout = m.findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_zan_layout"));
		setEnableZanView(false);
		if (mainMsgInfo != null) {
			showHeader();
		}
		return m;
	}

	private void setEnableZanView(boolean enabled) {
		zanText.setText(enabled ? "赞一个" : "已赞");
		zanLayout.setBackgroundResource(Auto_ResourceUtils.getDrawableResId(this,
				enabled ? "auto_discussion_zan_bg" : "auto_discussion_zan_disable"));
		zanLayout.setEnabled(enabled);
	}

	@Override
	protected void onTitlebarMenuClick(View m) {
		// Ignores clicks on other menu views, before the topic is loaded, while a like is in
		// flight, and once the topic is already liked.
		if (m.getId() != Auto_ResourceUtils.getIdsResId(this, "auto_id_zan_layout") || mainMsgInfo == null
				|| !clickable || mainMsgInfo.getM_me_had_goo_bl()) {
			return;
		}
		// A topic whose send state isn't 0 can't be liked yet.
		if (mainMsgInfo.getSendState() != 0) {
			Auto_WindowHelper.showTips(this, "发送中不可操作");
			return;
		}
		// The like is shown at once (flag set, count plus one, header redrawn); the failure
		// callback undoes both and keeps the count at 0 or more, so 4 likes shows 5 right away and
		// 4 again on failure.
		clickable = false;
		mainMsgInfo.setM_me_had_goo_bl(true);
		mainMsgInfo.getmMessageContent().setM_nums_goo(mainMsgInfo.getmMessageContent().getM_nums_goo() + 1);
		showHeader();
		Auto_DiscussionHttpHelper.goo_boo_upload_svr(this, 1, msgSn, mainMsgInfo, new Auto_i_goo_boo_post() {
			@Override
			public void goo_boo_post_success(Object obj) {
				clickable = true;
				loadLocal(); // the like is stored; the topic may have been reloaded while it was sent
			}

			@Override
			public void goo_boo_post_failed() {
				clickable = true;
				mainMsgInfo.setM_me_had_goo_bl(false);
				mainMsgInfo.getmMessageContent().setM_nums_goo(
						Math.max(0, mainMsgInfo.getmMessageContent().getM_nums_goo() - 1));
				showHeader();
			}
		});
	}

	@Override
	protected void onTitlebarBackIconClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open emotion panel and stays on the screen.
		if (expressView.isShow()) {
			expressView.hide();
			return;
		}
		if (mainMsgInfo != null) {
			// Asks the board's list to reload its reply counts; this goes through the global
			// sendBroadcast, not the local manager the receivers here use.
			sendBroadcast(new Intent(Auto_AppDefine.addPrefix(getApplicationContext(),
					"define_activity_broadcast_action_update_reply_number")));
		}
		finish();
	}
}
