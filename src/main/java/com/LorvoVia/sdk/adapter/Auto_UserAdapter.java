/*
 * Base for list adapters of user profiles: it holds the list and a showType for subclasses, and
 * from construction on listens for the app-prefixed download-done local broadcast. When the
 * profile named in that broadcast belongs to a row, the row's object takes the cached data and the
 * list redraws. The constructor registers the receiver, so owners call
 * removeAutoUpdateInfoReceiver once the adapter is no longer used.
 */
package com.LorvoVia.sdk.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.helper.Auto_BroadcastHelper;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;

import java.util.List;

/**
 * 用户列表Adapter基类：子类在makeView中生成行；某个用户的信息下载完成后，
 * 列表中该用户的数据被更新并重新显示。showType的各位决定行中显示的内容。
 */
public abstract class Auto_UserAdapter extends BaseAdapter {
	protected Context context;
	protected int showType;
	private List<? extends Auto_BeanUserInfoOneItem> infoList;

	private BroadcastReceiver updateInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String userId = intent.getStringExtra(Auto_BroadcastHelper.EXTRA_USER_ID);
			// Every row with that user id is checked, and notifyDataSetChanged runs once per
			// matching row.
			for (Auto_BeanUserInfoOneItem info : infoList) {
				if (info.getUserid() != null && info.getUserid().equals(userId)) {
					Auto_BeanUserInfoOneItem fresh = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(context, userId);
					// Skips the update when the cache returns the row's own object; when nothing
					// is cached the row keeps its data but the list still redraws.
					if (fresh != null && fresh != info) {
						info.update(fresh);
					}
					notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Empty here; updateUserInfo takes it as the holder of one row's views.
	 */
	public static class UserViewHolder {
	}

	public Auto_UserAdapter(Context context, List<? extends Auto_BeanUserInfoOneItem> infoList, int showType) {
		this.context = context;
		this.infoList = infoList;
		this.showType = showType;
		LocalBroadcastManager.getInstance(context).registerReceiver(updateInfoReceiver,
				new IntentFilter(Auto_AppDefine.addPrefix(context, Auto_BroadcastHelper.ACTION_DOWNLOAD_USER_OK)));
	}

	public void removeAutoUpdateInfoReceiver() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(updateInfoReceiver);
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Auto_BeanUserInfoOneItem getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// makeView gets the adapter's own context, the one used to register the receiver.
		return makeView(context, position, convertView, parent);
	}

	public abstract View makeView(Context context, int position, View convertView, ViewGroup parent);

	protected abstract void updateUserInfo(UserViewHolder holder, Auto_BeanUserInfoOneItem info);
}
