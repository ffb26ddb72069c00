/*
 * Shows a mailbox list where each row gets a title, icon, time, read marker and preview text from
 * an Auto_EmailBean. Rows are inflated once per position and kept in a SparseArray, so getView
 * ignores convertView and rebinds the cached row on every call. The email type picks the title and
 * icon: types 0 and 2 use fixed resources, type 1 the sender's name and avatar. isread picks read
 * or unread colours, and the position given to setSelected is drawn with a highlight background.
 */
package com.LorvoVia.sdk.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.email.Auto_EmailBean;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Auto_EmailAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<Auto_EmailBean> emailList;
	
	/**
	 * Row views keyed by position and never removed, so a list with N entries keeps N views alive
	 * for the adapter's lifetime.
	 */
	private SparseArray<View> map;
	/**
	 * -1 means no row is highlighted; setSelected only stores the value, so the caller must
	 * refresh the list to redraw it.
	 */
	private int selectedPosition;
	
	public Auto_EmailAdapter(Context context,ArrayList<Auto_EmailBean> list) {
		mContext = context;
		emailList = list;
		map = new SparseArray<View>();
		selectedPosition = -1;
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
		if (map.get(position) == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext)
					.inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_email_list_item"), parent, false);
			holder.email_layout = convertView.findViewById(
					Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_item_layout"));
			holder.email_image = (ImageView) convertView
					.findViewById(Auto_ResourceUtils
							.getIdsResId(mContext, "auto_id_email_item_img"));
			holder.email_title = (TextView) convertView
					.findViewById(Auto_ResourceUtils
							.getIdsResId(mContext, "auto_id_email_item_title"));
			holder.email_content = (TextView) convertView
					.findViewById(Auto_ResourceUtils
							.getIdsResId(mContext, "auto_id_email_item_content"));
			holder.email_read = (ImageView) convertView
					.findViewById(Auto_ResourceUtils
							.getIdsResId(mContext, "auto_id_email_item_read"));
			holder.send_time = (TextView)convertView.findViewById(
					Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_item_time"));
			
			map.put(position, convertView);
			convertView.setTag(holder);
		}
		else {
			convertView = map.get(position);
			holder = (ViewHolder)convertView.getTag();
		}
		
		if (holder != null) {
			// Type 0 fails both of the following checks, since the next test is a separate if;
			// types outside 0 to 2 set no title or icon and keep whatever the cached row showed
			// before.
			if(email.getEmailType() == 0){
				holder.email_title.setText(Auto_ResourceUtils.getStringResId(mContext, "auto_system_email"));
				holder.email_image.setImageResource(Auto_ResourceUtils.getDrawableResId(mContext, "auto_email_system"));
			}
			if(email.getEmailType() == 2){
				holder.email_title.setText(Auto_ResourceUtils.getStringResId(mContext, "auto_system_red"));
				holder.email_image.setImageResource(Auto_ResourceUtils.getDrawableResId(mContext, "auto_reden_enable"));
			}
			else if(email.getEmailType() == 1){
					holder.email_title.setText(email.getSenderName());
					String url = Auto_CharHelper.AvatarUrl(mContext,email.getAvatarImg());
					// The avatar loads asynchronously through the shared ImageLoader with the
					// TYPE_ROUNDRECT display options.
					ImageLoader.getInstance().displayImage(url, holder.email_image,
							Auto_ImageLoaderHelper.getInstance().getOptions(Auto_ImageLoaderHelper.TYPE_ROUNDRECT));	
			}
			String time = Auto_ServerTimeHelper.changeChatTime(email.getSendTime());
			holder.send_time.setText(time);
		
			
			// Only 1 counts as read; any other value gets the unread colours and marker.
			if(email.getIsread() == 1){
				holder.email_title.setTextColor(
						mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext,"auto_email_read_color")));
				holder.email_content.setTextColor(
						mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext,"auto_email_read_color")));
				holder.email_read.setBackgroundResource(Auto_ResourceUtils.getDrawableResId(mContext, "auto_email_read"));
				holder.send_time.setTextColor(
						mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext,"auto_email_read_color")));
			}
			else {
				holder.email_title.setTextColor(
						mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext,"auto_email_noread_color")));
				holder.email_content.setTextColor(
						mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext,"auto_email_noread_color")));
				holder.email_read.setBackgroundResource(Auto_ResourceUtils.getDrawableResId(mContext, "auto_email_img"));
				holder.send_time.setTextColor(
						mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext,"auto_email_noread_color")));
			}
			// Every row resets its background, since a cached row may still carry the highlight
			// from an earlier selection.
			if(selectedPosition == position){
				holder.email_layout.setBackgroundResource(Auto_ResourceUtils.getDrawableResId(mContext,"auto_popwindow_background"));
			}else{
				holder.email_layout.setBackgroundColor(
						mContext.getResources().getColor(Auto_ResourceUtils.getColorResId(mContext,"auto_color_transparent")));
			}
			if(email.getEmailType() != 1)
				holder.email_content.setText(email.getEmailContent());
			else{
				String emailStr = email.getEmailContent();
				// The embedded JSON is parsed only when all three key names appear somewhere in
				// the text; otherwise the raw content is shown.
				if(emailStr.contains("email_content")
						&& email.getEmailContent().contains("send_time")
						&& email.getEmailContent().contains("send_user")){
					// The text is split on "__" + index + "__" and the last piece is parsed. With
					// index 7 and x__7__{"email_content":"hi"}, the pieces are "x" and the JSON,
					// so "hi" is shown; without the delimiter the whole text is parsed.
					String[] split = emailStr.split("__"+email.getEmailIndex()+"__");
					try {
						JSONObject obj = new JSONObject(split[split.length -1]);
						emailStr = obj.getString("email_content");
						holder.email_content.setText(emailStr);
					}catch (JSONException e) {
						// emailStr is only reassigned after getString succeeds, so a parse or
						// lookup failure shows the unparsed content.
						e.printStackTrace();
						holder.email_content.setText(emailStr);
					}
				}
				else {
					holder.email_content.setText(email.getEmailContent());
				}
			}
		}
		return convertView;
	}

	public void setSelected(int selectedPosition){
		this.selectedPosition = selectedPosition;
	}
	
	public class ViewHolder{
		private View email_layout;
		private ImageView email_image;
		private TextView email_title;
		private TextView email_content;
		private TextView send_time;
		private TextView sender_name;
		private ImageView email_read;

		private ViewHolder() {}
	}
	
}
