/*
 * Shows one mail passed in the launching intent under the key "email" and lets the user act on it
 * by type: 0 is plain system text, 1 is a conversation thread with a reply box, 2 is a red packet
 * with a claim button. inflateMenuView copies the mail into the fields and picks which views show.
 * onResume rebuilds the list the adapter draws, splitting a type 1 thread into its JSON messages.
 * initEvent, run at the end of onCreate, wires the listeners. A reply is posted to the server,
 * appended to the stored thread in the local mail table, and closes the screen; a claim is posted,
 * and its answer updates the local flag and table before the screen closes too.
 */
package com.LorvoVia.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.adapter.Auto_EmailContentAdapter;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.email.Auto_EmailBean;
import com.LorvoVia.sdk.callback.Auto_HttpSimpleAsyncCallback;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_email;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.helper.Auto_StringFilterHelper;
import com.LorvoVia.sdk.helper.Auto_TaskManager;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_INTERFACE;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_CallOtherEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件界面
 * 
 */
public class Auto_EmailActivity extends Auto_ActionbarBaseActivity {
	private static final String TAG = Auto_EmailActivity.class.getSimpleName();
	private Context mContext;
	private TextView email_content;
	private ImageView email_image;
	private RelativeLayout email_bg;
	private ListView mListView;
	private Button email_red_btn;
	private LinearLayout email_bottom;
	private RelativeLayout replyLayout;
	private Auto_CallOtherEditText inputEdittext;
	private Auto_EmailContentAdapter mAdapter;

	/**
	 * Mail from the intent, set in inflateMenuView and read by onResume and both click handlers.
	 */
	private Auto_EmailBean emailBean;
	/**
	 * Rebuilt from scratch on each onResume, so the list always reflects emailBean as it is at
	 * that moment.
	 */
	private ArrayList<Auto_EmailBean> emaillist;

	// 接受者和发送者
	private String sender_id, receiver_id, sender_name, receiver_name,game_id,
			email_index;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens, even though the reply box requests
		// focus below.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;
		// The layout and every view id below are resolved by resource name through
		// Auto_ResourceUtils, so these strings must match the packaged resource names.
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext,
				"auto_email_activity"));
		// Cached here for the reply request and the stored reply; redCheckFormSrv reads the game
		// id again from the same helper.
		game_id = Auto_UserHelper.getGameId(mContext);
		email_content = (TextView) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_email_content"));
		email_bg = (RelativeLayout) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_email_bg"));
		mListView = (ListView) findViewById(Auto_ResourceUtils.getIdsResId(
				mContext, "auto_id_email_content_list"));
		email_image = (ImageView) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_title_bar_extra_icon"));
		email_red_btn = (Button) findViewById(Auto_ResourceUtils.getIdsResId(
				mContext, "auto_id_email_red_btn"));
		email_bottom = (LinearLayout) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_email_bottom"));
		inputEdittext = (Auto_CallOtherEditText) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_email_reply_text"));
		replyLayout = (RelativeLayout) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_email_reply_layout"));
		inputEdittext.setFocusableInTouchMode(true);
		inputEdittext.setFocusable(true);
		inputEdittext.requestFocus();

		// Listeners are attached last, after every view they touch has been looked up.
		initEvent();
	}

	private void initEvent() {

		inputEdittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any typed text turns the reply area orange; clearing the box returns it to the
				// inner color.
				if (s != null && s.length() > 0) {
					replyLayout
							.setBackgroundResource(Auto_ResourceUtils
									.getColorResId(mContext,
											"auto_color_orange"));
				} else {
					replyLayout.setBackgroundResource(Auto_ResourceUtils
							.getColorResId(mContext, "auto_inner_color"));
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
		// 回复邮件监听
		replyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email_text = inputEdittext.getText().toString();
				// 邮件内容过滤
				final String email_content = Auto_StringFilterHelper.getInstance()
						.matcher(email_text);
				// The check runs on the filtered text, so input that filters down to nothing is
				// rejected the same way as an empty box.
				if (email_content == null || email_content.length() == 0) {
					Auto_WindowHelper.showTips(mContext,"请输入内容");
					return;
				}
				final Auto_c_my_dialog dialog = Auto_c_my_dialog
						.getWeakSpinnerDialog(mContext);
				dialog.show();
				// The bottom bar stays disabled while the request is in flight; both callbacks
				// below re-enable it.
				email_bottom.setEnabled(false);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// mid 1027 tags this request, as 1020 tags the claim request. send_user gets
				// receiver_id and usercode gets sender_id of the opened mail, matching the swapped
				// roles stored in the reply bean below.
				map.put("mid", 1027);
				map.put("gameid", game_id);
				map.put("send_user", receiver_id);
				map.put("email_content", email_content);
				map.put("usercode", sender_id);
				map.put("indexid", email_index);
				map.put("qindex", "0");

				// The same version, game version and channel fields are also sent with the claim
				// request.
				map.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
				map.put("game_version", Auto_UserHelper.getGame_version());
				map.put("channelid", Auto_UserHelper.getChannel_id());
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map,
						new Auto_IHttpClientPost() {
							@Override
							public void hcpoOk(String content) {
								Auto_WindowHelper.showTips(
										mContext,
										getResources().getString(
												Auto_ResourceUtils
														.getStringResId(
																mContext,
																"auto_email_send_success")));
								// This local shadows the activity's emailBean field; only its send
								// time, content and sender id are read afterwards, to build the
								// reply JSON.
								Auto_EmailBean emailBean = new Auto_EmailBean();

								emailBean.setGameId(game_id);
								// Sender and receiver are swapped relative to the opened mail,
								// because this side is answering it.
								emailBean.setReceiverId(sender_id);
								emailBean.setReceivername(sender_name);
								emailBean.setSenderId(receiver_id);
								emailBean.setSenderName(receiver_name);
								emailBean.setEmailIndex(email_index);
								emailBean.setReplyIndex("0");

								emailBean.setEmailType(1);
								emailBean.setEmailContent(email_content);
								// 我给别人发邮件，认为是已读的
								emailBean.setIsread(1);
								// The send time comes from the server clock helper, so it is on
								// the same clock as the send_time values already in the thread.
								emailBean.setSendTime(Auto_ServerTimeHelper.getInstance(mContext).getServerTimeInMillis());
								// The reply joins the stored thread that the mailbox opens. The
								// thread keeps its send time, the cursor of the next fetch.
								Auto_EmailBean thread = Auto_EmailActivity.this.emailBean;
								try {
									// The reply carries exactly the three keys that
									// inflateMenuView tests for and onResume parses. Example: with
									// index "7", content {A} becomes
									// {A}__7__{"send_time":…,"email_content":…,"send_user":…}, so
									// the thread then shows as a list.
									JSONObject reply = new JSONObject().put("send_time", emailBean.getSendTime())
											.put("email_content", emailBean.getEmailContent())
											.put("send_user", emailBean.getSenderId());
									Auto_c_db_help_email.updateEmailByIndex(mContext,
											thread.getEmailContent() + "__" + email_index + "__" + reply,
											thread.getSendTime(), game_id, receiver_id, email_index);
									// Marks the thread read, using the stored thread's reply index
									// rather than the "0" given to the new reply.
									Auto_c_db_help_email.setEmailRead(mContext, game_id, receiver_id,
											email_index, thread.getReplyIndex());
								} catch (JSONException e) {
									e.printStackTrace();
								}

								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								email_bottom.setEnabled(true);
								// After a successful reply the screen closes instead of refreshing
								// the thread in place.
								finish();
							}

							@Override
							public void hcpoError(String content) {
								AUTODEBUG.d(TAG, "hcpoError pa=" + content);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								// On failure the screen stays open with the typed text kept, so
								// the user can send again.
								email_bottom.setEnabled(true);
								Auto_WindowHelper.showTips(
										mContext,
										getResources().getString(
												Auto_ResourceUtils
														.getStringResId(
																mContext,
																"auto_email_send_fail")));
							}
						});
			}
		});
		// 点击打开红包
		email_red_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only red-packet mails react; the button is hidden for the other types anyway.
				if (emailBean != null && emailBean.getEmailType() == 2) {
					// A missing payload string or an already-claimed flag stops here, before any
					// request is made.
					if (TextUtils.isEmpty(emailBean.getRedbg_str())) {
						Auto_WindowHelper.showTips(mContext,"红包数据错误！");
						return;
					}
					if (emailBean.getIs_revier() == 1) {
						Auto_WindowHelper.showTips(mContext,"红包已领取！");
						return;
					}
					redCheckFormSrv(emailBean);
				}
			}
		});
	}

	/*
	 * 向服务器申请收取红包。
	 */
	private void redCheckFormSrv(final Auto_EmailBean bean) {
		String gameid = Auto_UserHelper.getGameId(mContext);
		HashMap<String, Object> m = new HashMap<String, Object>();
		// email_id is the mail index, and usercode comes from the user helper rather than from the
		// mail's sender or receiver fields.
		m.put("mid", 1020);
		m.put("gameid", gameid);
		m.put("usercode", Auto_UserHelper.getUserid(mContext));
		m.put("email_id", bean.getEmailIndex());

		m.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
		m.put("game_version", Auto_UserHelper.getGame_version());
		m.put("channelid", Auto_UserHelper.getChannel_id());

		Auto_HttpClientEx.hcWaitPost(
				Auto_UrlHelper.GetServerUrl(),
				m,
				new Auto_HttpSimpleAsyncCallback(mContext,
						true) {
					@Override
					public void onFailure(Object[] results) {
						super.onFailure(results);
						// Shows the server's error description when the failure carries an
						// Auto_BeanHttpError, otherwise a generic message.
						if (results[0] instanceof Auto_BeanHttpError) {
							Auto_BeanHttpError e = (Auto_BeanHttpError) results[0];
							Auto_WindowHelper.showTips(
									mContext, e.description);
						} else {
							Auto_WindowHelper.showTips(mContext, "获取奖励失败");
						}
					}

					@Override
					public void onSuccess(Object[] results) {
						super.onSuccess(results);
						try {
							// A null result leaves the screen open with nothing shown.
							JSONObject jo = (JSONObject) results[0];
							if (jo != null) {
								// is_recive 0 means this request made the claim; any other value
								// is handled as already claimed. Both branches set the flag,
								// disable the button, record the claim and finish.
								if (jo.getInt("is_recive") == 0) {
									// 领取成功
									// 跟新本地数据库状态
									emailBean.setIs_revier(1);
									// The flag was just set to 1, so this branch always disables
									// the button.
									if (emailBean.getIs_revier() == 0) {
										email_red_btn.setEnabled(true);
									} else {
										email_red_btn.setEnabled(false);
									}
									// Records the claim in the local mail table, keyed by game id
									// and mail index.
									Auto_c_db_help_email.setEmailReview(mContext,
											Auto_UserHelper.getGameId(mContext),
											bean.getEmailIndex());	
									
									// The payload is handed to the SDK callback on the worker pool
									// with the application context, which outlives this activity
									// after finish() below.
									Auto_TaskManager.getInstance().getworkThreadPool()
											.execute(new Runnable() {
												@Override
												public void run() {
													LORVOVIA_INTERFACE
															.getInstance()
															.onRedBGReceive(
																	getApplicationContext(),
																	bean.getRedbg_str());
												}
											});
									// The screen closes right away; delivery of the reward
									// continues on the worker thread.
									finish();
								} else {
									// 已经领取过了
									// 跟新本地数据库状态
									// 跟新邮件内容红包开启状态
									emailBean.setIs_revier(1);
									if (emailBean.getIs_revier() == 0) {
										email_red_btn.setEnabled(true);
									} else {
										email_red_btn.setEnabled(false);
									}
									Auto_c_db_help_email.setEmailReview(mContext,
											Auto_UserHelper.getGameId(mContext),
											bean.getEmailIndex());
									Auto_WindowHelper.showTips(
											mContext, "您已经领取过此奖励");
									finish();
								}
							}
						} catch (JSONException e) {
							// Reached when the answer has no integer is_recive field.
							Auto_WindowHelper.showTips(mContext, "获取奖励失败");
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected View inflateMenuView() {

		// 获取传递过来的邮件数据
		Parcelable parcelableExtra = getIntent()
				.getParcelableExtra("email");
		// The instanceof test already rejects null.
		if (parcelableExtra != null && parcelableExtra instanceof Auto_EmailBean) {
			emailBean = (Auto_EmailBean) parcelableExtra;
			sender_id = emailBean.getSenderId();
			sender_name = emailBean.getSenderName();
			receiver_id = emailBean.getReceiverId();
			receiver_name = emailBean.getReceiverName();
			// These fields feed the reply request, the stored reply and the message parsing in
			// onResume.
			email_index = emailBean.getEmailIndex();
			// 显示邮件内容
			if (emailBean.getEmailType() == 0) {// 系统邮件
				setTitlebarTitle(getResources().getString(
						Auto_ResourceUtils.getStringResId(mContext,
								"auto_system_email")));
				// A system mail gets no reply bar and no claim button, only plain text.
				email_bottom.setVisibility(View.GONE);
				email_red_btn.setVisibility(View.GONE);
				email_image.setImageResource(Auto_ResourceUtils.getDrawableResId(
						mContext, "auto_email_system"));
				email_content.setVisibility(View.VISIBLE);
				email_content.setText(emailBean.getEmailContent());
				email_bg.setBackgroundResource(Auto_ResourceUtils
						.getDrawableResId(mContext,
								"auto_comm_content_background"));
				mListView.setVisibility(View.GONE);
			} else if (emailBean.getEmailType() == 1) {// 普通邮件
				// A normal mail is titled with the sender's name and shows their avatar with
				// rounded-rect image options.
				setTitlebarTitle(sender_name);
				email_bottom.setVisibility(View.VISIBLE);
				email_red_btn.setVisibility(View.GONE);
				// 显示头像
				String avatar_uri = Auto_CharHelper.AvatarUrl(mContext,
						emailBean.getAvatarImg());
				ImageLoader.getInstance().displayImage(
						avatar_uri,
						email_image,
						Auto_ImageLoaderHelper.getInstance().getOptions(Auto_ImageLoaderHelper.TYPE_ROUNDRECT));
				// 检测邮件字符内容展示方式
				if (emailBean.getEmailContent().contains("email_content")
						&& emailBean.getEmailContent().contains("send_time")
						&& emailBean.getEmailContent().contains("send_user")) {
					// ListView展示
					email_content.setVisibility(View.GONE);
					// Reached only when the content holds all three JSON keys that replies write;
					// onResume fills this list.
					mListView.setVisibility(View.VISIBLE);
				} else {
					// Content without those keys is shown as plain text. onResume still tries to
					// parse it and skips any piece that is not JSON.
					email_content.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					email_content.setText(emailBean.getEmailContent());
					email_bg.setBackgroundResource(Auto_ResourceUtils
							.getDrawableResId(mContext,
									"auto_comm_content_background"));
				}
			} else if (emailBean.getEmailType() == 2) {// 红包邮件
				setTitlebarTitle(getResources().getString(
						Auto_ResourceUtils.getStringResId(mContext,
								"auto_system_red")));
				email_bottom.setVisibility(View.GONE);
				email_red_btn.setVisibility(View.VISIBLE);
				// The claim button is enabled only while is_revier is 0.
				if (emailBean.getIs_revier() == 0) {
					email_red_btn.setEnabled(true);
				} else {
					email_red_btn.setEnabled(false);
				}
				email_red_btn.setText(getResources().getString(
						Auto_ResourceUtils.getStringResId(mContext,
								"auto_red_receive")));
				email_content.setVisibility(View.VISIBLE);
				email_content.setText(emailBean.getEmailContent());
				mListView.setVisibility(View.GONE);
				email_bg.setBackgroundResource(Auto_ResourceUtils
						.getDrawableResId(mContext,
								"auto_comm_content_background"));
			}
			// Any other mail type leaves the views as the layout defines them, but the title is
			// still shown.
			hideTitlebarTitle(false);// 显示头部标题
		}

		// No custom menu view is supplied; this override is used only to bind the mail to the
		// screen.
		return null;
	}

	/**
	 * 显示邮件聊天内容
	 * 
	 */
	@Override
	protected void onResume() {
		emaillist = new ArrayList<Auto_EmailBean>();
		if (emailBean.getEmailType() == 1) {
			// Example: email_index "7" gives the separator "__7__", so {A}__7__{B} splits into the
			// two pieces {A} and {B}.
			String str_split = "__" + email_index + "__";
			// 解析邮件内容
			String[] email_arr = emailBean.getEmailContent().split(str_split);
			// The pieces are walked from last to first, so the most recently appended reply is at
			// the top of the list.
			for (int i = email_arr.length - 1; i >= 0; i--) {
				JSONObject jo;
				try {
					Auto_EmailBean email_item = new Auto_EmailBean();
					// 解析json
					jo = new JSONObject(email_arr[i]);
					// A piece missing any of the three keys throws JSONException and is skipped
					// without adding an item.
					long send_time = jo.getLong("send_time");
					String email_content = jo.getString("email_content");
					String send_user = jo.getString("send_user");
					email_item.setSendTime(send_time);
					email_item.setEmailContent(email_content);
					// 解析json数据判断数据，用于区分聊天数据上不同的对话框内容Layout
					String avatar_img = null;
					// Replies written by this screen carry receiver_id and take their avatar from
					// the user info table; pieces from sender_id use the mail's own avatar. Any
					// other id leaves the roles unset and the avatar null.
					if (send_user.equals(receiver_id)) {// 如果发送者是接收者
						// 取接受者的头像
						avatar_img = Auto_c_db_help_user_info.user_get_info(
								mContext, receiver_id).getPicforuseravatar();
						email_item.setSenderId(receiver_id);
						email_item.setSenderName(receiver_name);
						email_item.setReceiverId(sender_id);
						email_item.setReceivername(sender_name);
					} else if (send_user.equals(sender_id)) {
						avatar_img = emailBean.getAvatarImg();
						email_item.setSenderId(sender_id);
						email_item.setSenderName(sender_name);
						email_item.setReceiverId(receiver_id);
						email_item.setReceivername(receiver_name);
					}
					email_item.setAvatarImg(avatar_img);
					email_item.setEmailType(emailBean.getEmailType());
					email_item.setGameId(emailBean.getGameId());
					emaillist.add(email_item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Types 0 and 2 give a one-item list holding the mail itself; the list view is hidden
			// for those types.
			emaillist.add(emailBean);
		}
		// The adapter is rebuilt on each resume and receives receiver_id together with the list.
		mAdapter = new Auto_EmailContentAdapter(mContext, receiver_id,
				emaillist);
		mListView.setAdapter(mAdapter);
		// The base onResume runs only after the list and adapter are in place.
		super.onResume();
	}

	@Override
	protected void onTitlebarBackIconClick(View v) {
		// The title bar back icon closes the screen without saving anything.
		this.finish();
	}

}
