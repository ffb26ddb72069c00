/*
 * Shows an email conversation as rows split into a sender half and a receiver half, with at most
 * one half made visible per row. userid, given at construction, is compared with each email's
 * sender id and then its receiver id to pick the half. That half gets the avatar, name, time and
 * content. Each position inflates its row once into a SparseArray and reuses it on later calls,
 * ignoring convertView.
 */
package com.LorvoVia.sdk.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.email.Auto_EmailBean;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Auto_EmailContentAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<Auto_EmailBean> emailList;
	/**
	 * Id of the viewing user; an email sent by this id fills the sender half, and one addressed to
	 * it fills the receiver half.
	 */
	private String userid;
	/**
	 * Row views keyed by position and never removed; convertView is not used.
	 */
	private SparseArray<View> map;
	
	public Auto_EmailContentAdapter(Context context ,String userid,ArrayList<Auto_EmailBean> list) {
		mContext = context;
		emailList = list;
		map = new SparseArray<View>();
		this.userid = userid;
	}
	@Override
	public int getCount() {
		return emailList.size();
	}

	@Override
	public Object getItem(int position) {
		return emailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final Auto_EmailBean email = emailList.get(position);
		
		// Both halves are looked up in each new row, because which one shows is decided per email
		// below.
		if (map.get(position) == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext)
					.inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_email_content"), parent, false);
			holder.sender_layout = (LinearLayout) convertView.findViewById(
					Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_content_sender"));
			holder.sender_email_image = (ImageView) convertView.findViewById(
					Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_content_sender_img"));
			holder.sender_name = (TextView) convertView.findViewById(
					Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_content_sender_name"));
			holder.sender_send_time = (TextView) convertView.findViewById(
					Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_content_sender_send_time"));
			holder.sender_email_content = (TextView) convertView.findViewById(
					Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_content_sender_text"));
			
			holder.receiver_layout = (LinearLayout) convertView.findViewById(
					Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_content_receiver"));
			holder.receiver_email_image = (ImageView) convertView.findViewById(
					Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_content_receiver_img"));
			holder.receiver_name = (TextView) convertView.findViewById(
					Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_content_receiver_name"));
			holder.receiver_send_time = (TextView) convertView.findViewById(
					Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_content_receiver_send_time"));
			holder.receiver_email_content = (TextView) convertView.findViewById(
					Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_content_receiver_text"));
			map.put(position, convertView);
			convertView.setTag(holder);
		}
		else {
			convertView = map.get(position);
			holder = (ViewHolder)convertView.getTag();
		}
		// If neither id equals userid, nothing is changed, so the row keeps its inflated or
		// previously bound state.
		if (holder != null) {
			// Sender id is checked first, so an email both sent by and addressed to userid uses
			// the sender half.
			if(email.getSenderId().equals(userid)){
				// The row's own half is shown again, as a cached row may have shown the other side.
				holder.sender_layout.setVisibility(View.VISIBLE);
				holder.receiver_layout.setVisibility(View.GONE);
				String url = Auto_CharHelper.AvatarUrl(mContext,email.getAvatarImg());
				// Avatar URL comes from Auto_CharHelper.AvatarUrl and loads asynchronously with
				// the TYPE_RIDIUS options.
				ImageLoader.getInstance().displayImage(url, holder.sender_email_image,
						Auto_ImageLoaderHelper.getInstance().getOptions(Auto_ImageLoaderHelper.TYPE_RIDIUS));	
				holder.sender_name.setText(email.getSenderName());
				String time = Auto_ServerTimeHelper.changeChatTime(email.getSendTime());
				holder.sender_send_time.setText(time);
				holder.sender_email_content.setText(email.getEmailContent());
			}
			else if (email.getReceiverId().equals(userid)) {
				// The receiver half still shows the sender's name and avatar, that is, the other
				// party's details.
				holder.receiver_layout.setVisibility(View.VISIBLE);
				holder.sender_layout.setVisibility(View.GONE);
				String url = Auto_CharHelper.AvatarUrl(mContext, email.getAvatarImg());
				ImageLoader.getInstance().displayImage(url, holder.receiver_email_image,
						Auto_ImageLoaderHelper.getInstance().getOptions(Auto_ImageLoaderHelper.TYPE_RIDIUS));	
				holder.receiver_name.setText(email.getSenderName());
				String time = Auto_ServerTimeHelper.changeChatTime(email.getSendTime());
				holder.receiver_send_time.setText(time);
				holder.receiver_email_content.setText(email.getEmailContent());
			}
		}
		return convertView;
	}
	
	/**
	 * Holds both halves' views so a cached row can be rebound without repeated findViewById calls.
	 */
	public class ViewHolder{
		private LinearLayout sender_layout;
		private ImageView sender_email_image;
		private TextView sender_name;
		private TextView sender_send_time;
		private TextView sender_email_content;
		
		private LinearLayout receiver_layout;
		private ImageView receiver_email_image;
		private TextView receiver_name;
		private TextView receiver_send_time;
		private TextView receiver_email_content;

		private ViewHolder() {}
	}
}
