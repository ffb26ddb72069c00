/*
 * Builds Auto_MessageItem objects for messages the local user sends to a group, either a new main
 * post or a reply to an existing one. Each public factory fills an Auto_MessageContent marked as
 * the user's own, with zeroed counters and a fresh id from Auto_PhoneHelper.uuidCreate. It then
 * passes the content to a private builder, which copies ids and type onto the item and stores the
 * content both as an object and as its JSON string. Main posts and replies differ in which serial
 * number is fresh and in how the item links back to the main post.
 */
package com.LorvoVia.sdk.helper.http.discussion;

import android.content.Context;

import com.LorvoVia.sdk.bean.discussion.Auto_MessageContent;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;

public class Auto_MessageCreateDataHelper {

	/**
	 * 创建一主条
	 * @param context
	 * @param msg
	 * @param picArr
	 * @param send_user_id
	 * @param recived_group_id
	 * @param send_svr_time_long
	 * @return
	 */
	public static Auto_MessageItem factoryCreateMainMsg(Context context, String msg, String[] picArr,
			String send_user_id, String recived_group_id, long send_svr_time_long)
	{

		Auto_MessageContent messageContent = new Auto_MessageContent();
		messageContent.setB_is_my_message(true);
		messageContent.setM_nums_boo(0);
		messageContent.setM_nums_goo(0);
		messageContent.setM_nums_reply(0);
		messageContent.setSend_user_id(send_user_id);
		messageContent.setRecived_group_id(recived_group_id);
		messageContent.setMessage_type(2001);
		messageContent.setB_send_data_ok(true);
		messageContent.setMessage_reply_sn("0");
		String picList = "";
		// Any non-null array, even an empty one, switches the type from 2001 to 2002. Each path is
		// followed by a comma, so {"a.jpg","b.jpg"} yields "a.jpg,b.jpg,", and null leaves the
		// list empty.
		if (picArr != null)
		{
			for (String tmp : picArr)
			{
				picList += tmp + ",";
			}
			messageContent.setMessage_type(2002);

		}

		messageContent.setMlist_message_pic(picList);

		messageContent.setMessage_svr_sn("0");
	
		// A main post gets a new main serial number and keeps reply serial "0"; the server serial
		// starts as "0".
		messageContent.setMessage_main_sn(Auto_PhoneHelper.uuidCreate());
		messageContent.setMessage_uuid("1");
		messageContent.setMessage_text(msg);

		messageContent.setMessage_svr_send_time_long(send_svr_time_long);
		// The raw send time is kept alongside the display text produced by changeChatTime.
		messageContent.setMessage_svr_send_time(Auto_ServerTimeHelper.changeChatTime(send_svr_time_long));// 经过处理的时间戳 
		messageContent.setB_send_data_ok(true);

		return factoryMainMsgItem(context, messageContent);
	}

	/**
	 * 创建回复
	 * @param context
	 * @param msg
	 * @param picArr
	 * @param sendId
	 * @param recivedGroupId
	 * @param mainMessageSn 所回复的主消息sn
	 * @param send_time_long
	 * @return
	 */
	public static Auto_MessageItem factoryCreateReplyMsg(Context context, String msg, String[] picArr,
			String sendId, String recivedGroupId, String mainMessageSn, long send_time_long)
	{
		// A reply is built with type 2001 and an empty picture list, whatever picArr holds.
		Auto_MessageContent messageContent = new Auto_MessageContent();
		messageContent.setB_is_my_message(true);
		messageContent.setM_nums_boo(0);
		messageContent.setM_nums_goo(0);
		messageContent.setM_nums_reply(0);
		messageContent.setSend_user_id(sendId);
		messageContent.setRecived_group_id(recivedGroupId);
		messageContent.setMessage_type(2001);
		messageContent.setB_send_data_ok(true);
		messageContent.setMessage_text(msg);
		messageContent.setMessage_svr_send_time_long(send_time_long);
		messageContent.setMessage_svr_send_time(Auto_ServerTimeHelper.changeChatTime(send_time_long));
		messageContent.setMlist_message_pic("");
		// The reply points at its parent through the given main serial number, and its own new id
		// goes into the reply serial.
		messageContent.setMessage_main_sn(mainMessageSn);
		messageContent.setMessage_svr_sn("0");
		messageContent.setMessage_reply_sn(Auto_PhoneHelper.uuidCreate());
		messageContent.setMessage_uuid("-2");

		return factoryReplyMsgItem(context, messageContent);
	}
	
	private static Auto_MessageItem factoryMainMsgItem(Context context, Auto_MessageContent messageContent)
	{
		Auto_MessageItem messageEntity = new Auto_MessageItem();
		messageEntity.setUser_send_id(messageContent.getSend_user_id());
		messageEntity.setUser_receive_id(messageContent.getRecived_group_id());
		// The JSON string is produced here, so later changes to messageContent do not reach the
		// stored message text.
		messageEntity.setMessage(Auto_MessageContent.toJsonString(messageContent));
		messageEntity.setMessage_session_uuid(messageContent.getMessage_uuid());
		messageEntity.setMessage_type(messageContent.getMessage_type() + "");
		messageEntity.setMessage_sn_ex(messageContent.getMessage_main_sn());
		// The item's index is the server time at build time, not the send time passed to the
		// factory.
		messageEntity.setIdx_ex(Auto_ServerTimeHelper.getInstance(context).getServerTimeInMillis());
		messageEntity.setMessage_md5_ex("0");
		messageEntity.setmMessageContent(messageContent);

		return messageEntity;
	}
	
	private static Auto_MessageItem factoryReplyMsgItem(Context context, Auto_MessageContent messageContent)
	{
		Auto_MessageItem messageEntity = new Auto_MessageItem();
		messageEntity.setUser_send_id(messageContent.getSend_user_id());
		messageEntity.setUser_receive_id(messageContent.getRecived_group_id());
		messageEntity.setMessage(Auto_MessageContent.toJsonString(messageContent));
		messageEntity.setMessage_session_uuid(messageContent.getMessage_uuid());
		messageEntity.setMessage_type(messageContent.getMessage_type() + "");
		// For replies, the item's serial is the reply serial and the md5 slot carries the parent's
		// main serial. Main posts store their own main serial there and "0" instead.
		messageEntity.setMessage_sn_ex(messageContent.getMessage_reply_sn());
		messageEntity.setIdx_ex(Auto_ServerTimeHelper.getInstance(context).getServerTimeInMillis());
		messageEntity.setMessage_md5_ex(messageContent.getMessage_main_sn());
		messageEntity.setmMessageContent(messageContent);

		return messageEntity;
	}

}
