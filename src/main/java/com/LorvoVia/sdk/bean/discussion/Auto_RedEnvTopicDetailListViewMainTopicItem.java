/*
 * Builds the header row of a red-envelope topic detail list and handles its "grab red envelope"
 * button. getView must run first, because it inflates the layout and then calls findViewsById,
 * initViews and addListeners in that order; the update methods touch views that exist only
 * afterwards. A grab sets the item's had-reported flag and disables the button before the HTTP
 * request. The failure paths reset the flag, and every path stores it through Auto_MessageDao. On
 * a granted grab, a worker thread reports the payout and then posts to mHandler, which shows the
 * congratulation dialog.
 */
package com.LorvoVia.sdk.bean.discussion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_HttpPostSimpleCallback;
import com.LorvoVia.sdk.comm.Auto_SmallEmotionDefine;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.dialog.Auto_CustomDialog;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.helper.Auto_TaskManager;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_DiscussionHttpHelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_INTERFACE;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class Auto_RedEnvTopicDetailListViewMainTopicItem {
	private Context mContext;
	public View view;

	private TextView topicUserName;
	private TextView topicTime;
	// 消息文本显示区域
	private LinearLayout contentTxtArae;
	private TextView topicMainMsgCentent;
	// 回复信息的数量
	private TextView topicReadNumber;
	private TextView mReceiveView;

	private DisplayImageOptions options_head;
	// 主楼消息
	private Auto_MessageItem mainMsgItem;
	private Auto_BeanUserInfoOneItem user_one_main;

	private String url = "";

	/**
	 * A no-argument Handler binds to the looper of the thread that builds this object, so the
	 * dialog shows on that thread even though the worker thread in the success callback sends the
	 * message.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The only data a message carries is the "description" string from the grab response,
			// which becomes the dialog body.
			String description = msg.getData().getString("description");
			Auto_CustomDialog.Builder builder = new Auto_CustomDialog.Builder(
					mContext);
			builder.setIcon(Auto_ResourceUtils.getDrawableResId(mContext,
					"auto_redenv_small"));
			builder.setTitle("恭喜获得");
			builder.setMessage(description)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}

	};

	/**
	 * Only the context and message item are kept here; no view exists until getView inflates one.
	 */
	public Auto_RedEnvTopicDetailListViewMainTopicItem(Context mContext,
			Auto_MessageItem main_msg, int currentPosition) {
		this.mContext = mContext;
		this.mainMsgItem = main_msg;

		int head_loading_img = Auto_ResourceUtils.getDrawableResId(mContext,
				"auto_default_avatar_ridius");
		options_head = new DisplayImageOptions.Builder()
				.showImageOnLoading(head_loading_img)
				.showImageForEmptyUri(head_loading_img)
				.showImageOnFail(head_loading_img)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(100))
				.build();
	}

	private void addListeners() {
		topicUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		mReceiveView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the flag is already set, only a tip appears and no request is sent. Otherwise
				// the flag is set and the button disabled first, so further taps while the request
				// is pending hit the tip branch.
				if (mainMsgItem.getM_me_had_report_bl()) {
					Auto_WindowHelper.showTips(mContext, "已领取过红包");
				} else {
					mainMsgItem.setM_me_had_report_bl(true);
					setEnableReportView(false);
					Auto_DiscussionHttpHelper.getReciveRedEnv(mContext, mainMsgItem, new Auto_HttpPostSimpleCallback(mContext, true){
						@Override
						public void onFailure(Auto_BeanHttpError error) {
							// Rolls back the optimistic flag, saves false for this message serial
							// number and re-enables the button so the user can retry.
							super.onFailure(error);
							if (mainMsgItem.getM_me_had_report_bl()) {
								mainMsgItem.setM_me_had_report_bl(false);
							}
							Auto_MessageDao.updateHadReportValus(mContext, mainMsgItem.getMessage_sn_ex(), mainMsgItem.getM_me_had_report_bl());
							setEnableReportView(true);
							Auto_WindowHelper.showTips(mContext, "领取失败！");
						}
						
						@Override
						public void onSuccess(Object data) {
							super.onSuccess(data);
							if (data != null) {
								try {
									// The cast assumes a JSONObject response. A missing "state",
									// "redEnvelope" or "description" key throws JSONException, and
									// the catch below rolls back just like a failure.
									JSONObject dataObject = (JSONObject) data;
									String state = dataObject.getString("state");
									// The flag is still true here and is saved for every state
									// value, so the button stays disabled whether the grab was
									// granted, already taken or sold out.
									Auto_MessageDao.updateHadReportValus(mContext, mainMsgItem.getMessage_sn_ex(), mainMsgItem.getM_me_had_report_bl());
									// Example: state "1" broadcasts and reports the envelope,
									// "101" shows the already-received tip, and any other value
									// such as "0" shows the envelopes-gone tip.
									if ("1".equals(state)) {
										final String redEnv = dataObject.getString("redEnvelope");
										final String description = dataObject.getString("description");
										Intent intent = new Intent("discussion_update_topic_detail_info");
										// Notifies local receivers registered for this action
										// string that the topic detail should refresh.
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
										// onRedBGReceive runs off the calling thread. The dialog
										// cannot be shown from a worker, so the description is
										// handed to mHandler afterwards.
										Auto_TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {

											@Override
											public void run() {
												LORVOVIA_INTERFACE.getInstance().onRedBGReceive(mContext, redEnv);
												Message msg = new Message();
												Bundle bundle = new Bundle();
												bundle.putString("description", description);
												msg.setData(bundle);
												mHandler.sendMessage(msg);
											}
										});
									} else if ("101".equals(state)) {
										Auto_WindowHelper.showTips(mContext, "已经领取过红包");
									} else {
										Auto_WindowHelper.showTips(mContext, "红包抢光了");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									if (mainMsgItem.getM_me_had_report_bl()) {
										mainMsgItem.setM_me_had_report_bl(false);
									}
									Auto_MessageDao.updateHadReportValus(mContext, mainMsgItem.getMessage_sn_ex(), mainMsgItem.getM_me_had_report_bl());
									setEnableReportView(true);
									Auto_WindowHelper.showTips(mContext, "领取失败！");
								}
								
							} else {
								// A null response is treated as a failure: the flag is reset,
								// saved and the button re-enabled.
								if (mainMsgItem.getM_me_had_report_bl()) {
									mainMsgItem.setM_me_had_report_bl(false);
								}
								Auto_MessageDao.updateHadReportValus(mContext, mainMsgItem.getMessage_sn_ex(), mainMsgItem.getM_me_had_report_bl());
								setEnableReportView(true);
								Auto_WindowHelper.showTips(mContext, "领取失败！");
							}
						}
						
					});
				}
			}
		});
	}

	private void dealWithUserInfo() {

  // Only the value "0" shows the poster's own nickname. Any other value, including null, shows the
  // manager nickname string resource.
  if("0".equals(user_one_main.getUserIsManage())){// 是不是管理员
			
			topicUserName.setText(Auto_CharHelper.convertSymbol(user_one_main.getNickname()));
		}else{
			topicUserName
			.setText(Auto_ResourceUtils.getStringResId(mContext, "auto_manager_nickname"));
		}
		
		
	}

	private void findViewsById() {
		// Each id is looked up by resource name at runtime through Auto_ResourceUtils rather than
		// through generated constants.
		topicUserName = (TextView) view.findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_tv_redenv_reply_user_name"));
		topicTime = (TextView) view.findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_redenv_reply_topic_time"));
		contentTxtArae = (LinearLayout) view.findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_ll_redenv_reply_content_area"));
		topicMainMsgCentent = (TextView) view.findViewById(Auto_ResourceUtils
				.getIdsResId(mContext,
						"auto_id_redenv_reply_topic_msg_text"));
		topicReadNumber = (TextView) view.findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_tv_redenv_reply_topic_read_number"));
		
		this.mReceiveView = (TextView) view.findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_ll_redenv_reply_receive_btn"));
	}

	private void initViews() {


		// 从缓存获取用户信息
		user_one_main = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(
				mContext, mainMsgItem.getUser_send_id());

		// When the poster is not in the cache, the name view keeps its layout default until
		// updateUserInfo runs.
		if (user_one_main != null) {
			this.dealWithUserInfo();//加载用户信息
		} 

		// 设置最后发表时间
		String str_time = Auto_ServerTimeHelper.changeChatTime(mainMsgItem
				.getmMessageContent().getMessage_svr_send_time_long());
		topicTime.setText(str_time);

		// Shows replies over the extra field, for example 3 replies and extra "10" give "3/10".
		topicReadNumber
		.setText(mainMsgItem.getmMessageContent()
				.getM_nums_reply() + "/" + mainMsgItem.getmMessageContent().getExtra_message());

		// The button mirrors the stored flag, so a rebuilt view for an already-grabbed item
		// appears as received and disabled.
		setEnableReportView(!mainMsgItem.getM_me_had_report_bl());

		isViewShow();
		
		// parseInt throws NumberFormatException on a non-numeric type. Only type 3001 fills the
		// text area; other types leave it as inflated.
		switch (Integer.parseInt(mainMsgItem.getMessage_type())) {
		case 3001:
			if (mainMsgItem.getmMessageContent().getMessage_text() != null) {
				String contentStringS = Auto_StringUtil
						.replaceAllSTR___SPLITET(mainMsgItem.getmMessageContent()
								.getMessage_text());
				// The cleaned text is written back into the item, so later reads get the cleaned
				// string.
				mainMsgItem.getmMessageContent().setMessage_text(contentStringS);
				if (TextUtils.isEmpty(mainMsgItem.getmMessageContent()
						.getMessage_text())) {
					contentTxtArae.setVisibility(View.GONE);
				} else {
					contentTxtArae.setVisibility(View.VISIBLE);
				}

				// The lazy pattern matches each bracketed token separately, so "[a][b]" yields two
				// matches, "[a]" and "[b]", each turned into an emotion span.
				SpannableString contentSPString = Auto_SmallEmotionDefine.getExpressionString(mContext,
						mainMsgItem.getmMessageContent().getMessage_text(),
						"\\[\\S*?\\]");
				// 设置文本
				topicMainMsgCentent.setText(contentSPString);
			}
			break;
		default:
			break;
		}
	}

	private void setEnableReportView(boolean enable) {
		// The null guard makes calls before findViewsById do nothing.
		if (mReceiveView != null) {
			if (enable) {
				mReceiveView.setText("抢红包");
			} else {
				mReceiveView.setText("已领取");
			}
			mReceiveView.setEnabled(enable);
		}
	}
	
	private void setView() {
		int mTopicMainItemViewID = Auto_ResourceUtils
				.getLayoutResId(
						mContext,
						"auto_redenv_topic_detail_listview_main_topic_item");

		// Inflating with a null parent means the root's layout parameters are not resolved against
		// any container.
		view = LayoutInflater.from(mContext).inflate(mTopicMainItemViewID,
				null);
	}

	public int getCurrentReplyNums() {
		return mainMsgItem.getmMessageContent().getM_nums_reply();
	}

	public Auto_MessageItem getMessage_detail() {
		return this.mainMsgItem;
	}

	/**
	 * Each call inflates a fresh view and replaces this object's view references, so earlier
	 * returned views no longer get updates.
	 */
	public View getView() {
		this.setView();
		this.findViewsById();
		this.initViews();
		this.addListeners();
		return view;
	}

	/**
	 * The count is visible only once the message content reports that its data was sent
	 * successfully.
	 */
	public void isViewShow() {
		if (mainMsgItem.getmMessageContent().isB_send_data_ok()) {
			topicReadNumber.setVisibility(View.VISIBLE);
		} else {
			topicReadNumber.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新领取数量的显示
	 */
	public void updateRecieveNums() {
		// Uses the same "replies/extra" format as initViews. Call it after updateReplyNums,
		// because that method changes only the model.
		topicReadNumber
		.setText(mainMsgItem.getmMessageContent()
				.getM_nums_reply() + "/" + mainMsgItem.getmMessageContent().getExtra_message());
	}

	/**
	 * update the replay_num of message_detail of the topic
	 */
	public void updateReplyNums(int replyNums, boolean isSendReply) {
		// Updates the model alone; no view is touched here.
		mainMsgItem.getmMessageContent().setM_nums_reply(replyNums);
		mainMsgItem.setM_me_had_goo_bl(isSendReply);
	}

	/**
	 * Re-reads the poster from the cache and redraws the name, so getView must have run first.
	 */
	public void updateUserInfo() {
		// 从缓存获取用户信息
		user_one_main = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(
				mContext, mainMsgItem.getUser_send_id());
		this.dealWithUserInfo();// 加载用户信息
	}
}
