/*
 * Builds discussion-board requests on top of Auto_HttpClientEx, using common params for the
 * current user, game and SDK version, and keeps Auto_MessageDao in step with the replies. A send
 * first stores the message locally, uploads at most one picture, then posts it. It marks the
 * stored row sent or failed by the id the save returned, and each state change is broadcast so
 * open screens reload. A fetch parses every server message through parse and saves the whole list
 * before the callback sees it.
 */
package com.LorvoVia.sdk.helper.http.discussion;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.discussion.Auto_MessageContent;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.bean.discussion.Auto_c_group_bean;
import com.LorvoVia.sdk.callback.Auto_HttpPostCallback;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.callback.Auto_IHttpClientUploadingStatus;
import com.LorvoVia.sdk.callback.Auto_i_get_off_message;
import com.LorvoVia.sdk.callback.Auto_i_goo_boo_post;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.db.dao.Auto_c_group_data;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.Auto_StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Requests of the discussion board: the topics of a board and one topic with its replies (kept in
 * Auto_MessageDao), sending a topic or a reply, liking a topic and claiming a red envelope.
 * Callbacks come on the main thread.
 */
public class Auto_DiscussionHttpHelper {

	/** The topics of a board with their replies ("0": of every board). */
	static final String MID_TOPICS = "501";
	/** One topic with its replies. */
	static final String MID_TOPIC = "502";
	/**
	 * Sends a topic or a reply.
	 */
	static final String MID_SEND = "503";
	/**
	 * Likes a topic or takes back a like.
	 */
	static final String MID_GOO = "504";
	/**
	 * Claims a red envelope.
	 */
	static final String MID_RED_ENVELOPE = "505";

	private static HashMap<String, Object> params(Context context, String mid) {
		// Every request starts from these common fields and callers add their own keys.
		// Auto_HttpClientEx leaves any null value, such as a missing user id, out of the form.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", mid);
		map.put("usercode", Auto_UserHelper.getUserid(context));
		map.put("gameid", Auto_UserHelper.getGameId(context));
		map.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
		map.put("game_version", Auto_UserHelper.getGame_version());
		map.put("channelid", Auto_UserHelper.getChannel_id());
		return map;
	}

	/**
	 * Sends a topic (session "1") or a reply (session "-2") to the topic n_id: it is stored at
	 * once as sending, its one picture is uploaded, then it is posted. Returns false, with a tip,
	 * for an empty text.
	 */
	public static boolean send_Discussion_Msg(final Context context, String text, ArrayList<String> pics,
			String n_id, final String groupId, int replyIndex, String session, String userId) {
		if (text == null || TextUtils.isEmpty(text.trim())) {
			Auto_WindowHelper.showTips(context, "内容不能为空");
			return false;
		}
		text = Auto_StringUtil.replaceAll_N_To_M(text);
		// Server time is used rather than device time, so the new item sorts among messages the
		// server stamped.
		long now = Auto_ServerTimeHelper.getInstance(context).getServerTimeInMillis();
		// Only the first picture is used; any others in pics are ignored.
		String pic = pics == null || pics.isEmpty() ? null : pics.get(0);
		final boolean reply = "-2".equals(session);
		final Auto_MessageItem item = reply
				? Auto_MessageCreateDataHelper.factoryCreateReplyMsg(context, text, null, userId, groupId, n_id, now)
				: Auto_MessageCreateDataHelper.factoryCreateMainMsg(context, text,
						pic == null ? null : new String[] { pic }, userId, groupId, now);
		Auto_c_group_bean group = Auto_c_group_data.get_group_db().getGroup(context, groupId, userId);
		item.setGrounName(group == null ? "" : group.getGroup_name());
		item.setTopicMsgType("0");
		item.setTopicMsgSortIcon("");
		item.setIs_overdue("0");
		item.setSendState(2);
		// The content takes the item's index. This must happen before the next line serializes the
		// content into the stored message JSON, or the JSON would lack the index.
		item.getmMessageContent().setMessage_idx(item.getIdx_ex());
		item.setMessage(Auto_MessageContent.toJsonString(item.getmMessageContent()));
		// post and failed later use this row id to mark the row sent or failed.
		final int id = Auto_MessageDao.saveMessage2DB(context, item, false);
		// The announcement comes before any network work, so screens show the message while it is
		// being sent.
		announce(context, reply, groupId);
		if (pic == null) {
			post(context, item, id, "", reply);
		} else {
			// The upload runs whenever pics has an entry, whether the send is a reply or a topic.
			// Its query carries the topic upload type and the user id.
			Auto_HttpClientEx.hc_post_file(pic, "?uptype=topic&userid=" + userId, new Auto_IHttpClientUploadingStatus() {
				@Override
				public void hcusUploadingError(Object tag) {
					failed(context, item, id, reply, "图片上传失败");
				}

				@Override
				public void hcusUploading(Long uploaded, Long total, Object tag) {
				}

				@Override
				public void hcusUploadingCompleted(String body, Object tag) {
					JSONObject content = null;
					try {
						content = new JSONObject(body).optJSONObject("content");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A body that is not JSON, has no content object, or has no url gives "",
					// which fails the send with an upload tip.
					String url = content == null ? "" : content.optString("url");
					if (TextUtils.isEmpty(url)) {
						failed(context, item, id, reply, "图片上传失败");
					} else {
						// The server takes pictures as a comma-ended list, so one url is sent as
						// url followed by ",".
						post(context, item, id, url + ",", reply);
					}
				}
			}, null);
		}
		return true;
	}

	private static void post(final Context context, final Auto_MessageItem item, final int id, String picUrls,
			final boolean reply) {
		Auto_MessageContent content = item.getmMessageContent();
		HashMap<String, Object> map = params(context, MID_SEND);
		map.put("groupid", item.getUser_receive_id());
		map.put("msg_sn", item.getMessage_sn_ex());
		map.put("main_sn", item.getMessage_md5_ex());
		map.put("type", item.getMessage_type());
		map.put("text", content.getMessage_text());
		map.put("pics", picUrls);
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map, new Auto_IHttpClientPost() {
			@Override
			public void hcpoOk(String body) {
				// The stored row is marked sent by its id before the broadcast, so reloading
				// screens see the new state.
				Auto_MessageDao.message_set_send_success(context, id);
				announce(context, reply, item.getUser_receive_id());
			}

			@Override
			public void hcpoError(String body) {
				String description = null;
				try {
					// A failed request gives "", which makes JSONObject throw. A reply with no
					// description gives null. Both fall back to the generic tip.
					description = new JSONObject(body).optString("description", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				failed(context, item, id, reply, TextUtils.isEmpty(description) ? "发送失败" : description);
			}
		});
	}

	private static void failed(Context context, Auto_MessageItem item, int id, boolean reply, String tip) {
		// The store is updated before the broadcast, so reloading screens see the failed state.
		Auto_MessageDao.message_set_send_faild(context, id);
		Auto_MessageDao.insertMsgError(context, item.getMessage_sn_ex(), item.getMessage_session_uuid(), null,
				item.getUser_receive_id());
		Auto_WindowHelper.showTips(context, tip);
		announce(context, reply, item.getUser_receive_id());
	}

	/** Tells the open screens that a message changed: the topic's detail, or the board's list. */
	private static void announce(Context context, boolean reply, String groupId) {
		// A reply goes by local broadcast to the topic detail screen. A topic goes by system-wide
		// broadcast, with the prefixed action and the group id, so its receivers must register
		// with a Context, not with LocalBroadcastManager.
		if (reply) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("discussion_update_topic_detail_info"));
		} else {
			context.sendBroadcast(new Intent(Auto_AppDefine.addPrefix(context,
					"define_activity_broadcast_action_update_discussion_info")).putExtra("group_id", groupId));
		}
	}

	/** Likes (op 1, the item already shows the new state) or takes back a like (op 0). */
	public static void goo_boo_upload_svr(final Context context, int op, String msgSn, final Auto_MessageItem item,
			final Auto_i_goo_boo_post callback) {
		HashMap<String, Object> map = params(context, MID_GOO);
		map.put("msg_sn", msgSn);
		// Sends 1 only when op is 1 and the item is already marked liked. If op is 1 but the flag
		// is still false, it sends 0, the same as taking back a like.
		map.put("goo", op == 1 && item.getM_me_had_goo_bl() ? 1 : 0);
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map, new Auto_IHttpClientPost() {
			@Override
			public void hcpoOk(String body) {
				try {
					JSONObject content = new JSONObject(body).getJSONObject("content");
					// The server's count replaces the local count before the item is written to
					// the store.
					item.getmMessageContent().setM_nums_goo(content.getInt("goo"));
					Auto_MessageDao.updateGooBooValus(context, item);
					callback.goo_boo_post_success(content);
				} catch (Exception e) {
					e.printStackTrace();
					callback.goo_boo_post_failed();
				}
			}

			@Override
			public void hcpoError(String body) {
				callback.goo_boo_post_failed();
			}
		});
	}

	/** Claims the red envelope of a topic; the content says "state", "redEnvelope", "description". */
	public static void getReciveRedEnv(Context context, Auto_MessageItem item, Auto_HttpPostCallback callback) {
		HashMap<String, Object> map = params(context, MID_RED_ENVELOPE);
		map.put("msg_sn", item.getMessage_sn_ex());
		// The callback receives the parsed content or an error bean on the main thread.
		Auto_HttpClientEx.SyncHcPost(Auto_UrlHelper.GetServerUrl(), map, callback);
	}

	/**
	 * Fetches the topics of a board (msgSn empty) or one topic (msgSn), each with its replies, and
	 * stores them. success gets them, their count (for one topic, 0: it is gone) and the title.
	 */
	public static void getDiscussionListFromSvr(final Context context, String groupId, String msgSn,
			final Auto_i_get_off_message callback) {
		// An empty or null msgSn selects the board request. msg_sn is still added to the params,
		// and a null value is dropped from the form.
		boolean one = !TextUtils.isEmpty(msgSn);
		HashMap<String, Object> map = params(context, one ? MID_TOPIC : MID_TOPICS);
		map.put("groupid", groupId);
		map.put("msg_sn", msgSn);
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map, new Auto_IHttpClientPost() {
			@Override
			public void hcpoOk(String body) {
				List<Auto_MessageItem> list = new ArrayList<Auto_MessageItem>();
				JSONObject content;
				try {
					content = new JSONObject(body).getJSONObject("content");
					JSONArray messages = content.getJSONArray("messages");
					String me = Auto_UserHelper.getUserid(context);
					for (int i = 0; i < messages.length(); i++) {
						// One malformed message throws and fails the whole reply, and nothing is
						// stored.
						list.add(parse(messages.getJSONObject(i), me));
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.failed("数据错误");
					return;
				}
				// The list is stored before success is called, so a screen that reads the store
				// during the callback already finds it.
				Auto_MessageDao.saveOrUpdateMessage2DBTranslationEx(context, list, null);
				callback.success(list, content.optInt("num"), content.optString("title"));
			}

			@Override
			public void hcpoError(String body) {
				// body is "" when the request failed; otherwise it is the server's reply.
				callback.failed(body);
			}
		});
	}

	/** One message of the server as the store keeps it. */
	static Auto_MessageItem parse(JSONObject m, String me) throws Exception {
		// sn, time, user_id, group_id and type are required and throw when absent. The other
		// fields fall back to defaults.
		String sn = m.getString("sn");
		String mainSn = m.optString("main_sn", "0");
		boolean topic = "0".equals(mainSn);
		long time = m.getLong("time");
		Auto_MessageContent c = new Auto_MessageContent();
		c.setSend_user_id(m.getString("user_id"));
		c.setRecived_group_id(m.getString("group_id"));
		c.setMessage_type(m.getInt("type"));
		c.setMessage_text(m.optString("text"));
		c.setMlist_message_pic(m.optString("pics"));
		c.setMessage_svr_send_time_long(time);
		c.setMessage_svr_send_time(Auto_ServerTimeHelper.changeChatTime(time));
		c.setMessage_idx(time);
		c.setM_nums_goo(m.optInt("goo"));
		c.setM_nums_reply(m.optInt("reply"));
		c.setExtra_message(m.optString("extra"));
		c.setTopicMsgIndex(m.optInt("top_index"));
		c.setMessage_svr_sn(sn);
		// For example, a reply with sn 88 and main_sn 12 gets main sn 12, reply sn 88 and session
		// "-2". A topic with sn 12 gets main sn 12, reply sn "0" and session "1".
		c.setMessage_main_sn(topic ? sn : mainSn);
		c.setMessage_reply_sn(topic ? "0" : sn);
		c.setMessage_uuid(topic ? "1" : "-2");
		c.setB_send_data_ok(true);
		c.setB_is_my_message(c.getSend_user_id().equals(me));
		Auto_MessageItem item = new Auto_MessageItem();
		item.setUser_send_id(c.getSend_user_id());
		item.setUser_receive_id(c.getRecived_group_id());
		// The content is serialized only after every field is set, so the stored JSON is complete.
		item.setMessage(Auto_MessageContent.toJsonString(c));
		item.setMessage_session_uuid(c.getMessage_uuid());
		item.setMessage_type(String.valueOf(c.getMessage_type()));
		item.setMessage_sn_ex(sn);
		item.setMessage_md5_ex(mainSn);
		item.setIdx_ex(time);
		item.setIs_overdue("0");
		item.setTopicMsgType(m.optString("top", "0"));
		item.setTopicMsgIndex(c.getTopicMsgIndex());
		item.setTopicMsgSortIcon("");
		item.setGrounName(m.optString("group_name"));
		item.setM_me_had_goo(m.optInt("me_goo"));
		item.setM_me_had_report(m.optInt("me_got"));
		item.setmMessageContent(c);
		return item;
	}
}
