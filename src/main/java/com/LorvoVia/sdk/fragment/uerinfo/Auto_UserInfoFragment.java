/*
 * Shows the current user's profile: avatar, id, nickname, signature, level, popularity, and up to
 * MAX_EXPAND_COUNT extra key/value lines. Data comes from the local user-info database for the
 * current user id, falling back to the user object held by Auto_UserHelper. It is reloaded and
 * redrawn on every onResume and whenever a local "LORVOVIA_UPDATE_USER_INFO" broadcast arrives.
 * The receiver is registered in onActivityCreated and unregistered in onDestroy. The edit button
 * chooses a target activity from two feature flags and the tourist state.
 */
package com.LorvoVia.sdk.fragment.uerinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.activity.Auto_UserEditActivity;
import com.LorvoVia.sdk.activity.Auto_UserSettingsActivity;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;
import com.LorvoVia.sdk.fragment.Auto_BaseMenuFragment;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_EXPARAM;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Auto_UserInfoFragment extends Auto_BaseMenuFragment {

	private static final String TAG = Auto_UserInfoFragment.class.getSimpleName();
	private Context mContext;
	private Auto_HomeActivity mActivity;
	private TextView userId;
	private TextView userName;
	private TextView userSign;
	private TextView userLevel;
	private TextView userPop;
	private ImageView userHeadImg;
	private ImageView editBtn;
	/**
	 * Refreshed by getLocalDatas with a fallback; loadServerData overwrites it from the database
	 * alone, so a missing row leaves it null there.
	 */
	private Auto_BeanUserInfoOneItem userInfo;
	private ImageLoader m_iamge_loader;
	private DisplayImageOptions options_head;

	public Auto_UserInfoFragment() {
		super();
	}

	/**
	 * A null database result means no stored row for this user id, so the in-memory user is
	 * converted instead.
	 */
	private void getLocalDatas() {
		userInfo = Auto_c_db_help_user_info.user_get_info(mContext,
				Auto_UserHelper.getUserid(mContext));
		if (userInfo == null) {
			userInfo = Auto_UserHelper.getUser(mContext).toUserInfoOneItem();
		}
	}

	private void initView() {
		userHeadImg = (ImageView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_img"));
		userName = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_name"));
		userId = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_id"));
		userSign = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_sign"));
		userLevel = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_level"));
		userPop = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_pop"));

		// The view is cast to ImageButton but kept as an ImageView, which is all the click
		// listener needs.
		editBtn = (ImageButton) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_edit_btn"));
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;

				// With account login off, the edit screen opens. With it on, a non-tourist gets
				// the settings screen. A tourist gets the edit screen unless tourist control is
				// on, in which case only a tip is shown.
				if (Auto_PhoneHelper.isEnabled(getActivity(), "ENABLE_ACCOUNTLOGIN")) {

					if (Auto_HomeActivity.isTourist) {
						if (!Auto_PhoneHelper.isEnabled(mContext,
								"ENABLE_CONTRLTOURIST")) {
							intent = new Intent();
							intent.setClass(mContext, Auto_UserEditActivity.class);
							intent.putExtra("modifytype", "all");

						} else {
							Auto_WindowHelper.showTips(getActivity(), "当前版本不可编辑");
						}
					} else {
						intent = new Intent();
						intent.setClass(mContext, Auto_UserSettingsActivity.class);
					}

				} else {
					intent = new Intent();
					intent.setClass(mContext, Auto_UserEditActivity.class);
					intent.putExtra("modifytype", "all");

				}
				// The intent stays null only in the tip branch, so nothing is started there.
				if (intent != null) {
					intent.putExtra("userinfo", userInfo);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Depends on the views, image loader and options set in onActivityCreated, so it must run
	 * after that callback.
	 */
	private void setData() {

		String url = Auto_CharHelper.AvatarUrl(mContext,
				userInfo.getPicforuseravatar());
		m_iamge_loader.displayImage(url, userHeadImg, options_head);
		userId.setText(userInfo.getUserid());

		// An empty or null signature is replaced by a placeholder line.
		if (TextUtils.isEmpty(userInfo.getSignature())) {
			userSign.setText("这个人很懒，什么也没留下！");
		} else {
			userSign.setText(userInfo.getSignature());
		}
		userName.setText(userInfo.getNickname());
		userLevel.setText(userInfo.getGamelevel());

		userLevel.setText(userInfo.getGamelevel());
		userPop.setText(userInfo.getPopularity());

		showUserInfoExpand();

	}

	private void showUserInfoExpand() {

		int layId = Auto_ResourceUtils.getLayoutResId(mContext,
				"auto_userinfo_layout_expand");// auto_userinfo_layout_expand为扩展布局的文件名

		// Both the expansion layout and its container id must resolve to positive ids; otherwise
		// the extra section is skipped entirely.
		if (layId > 0) {

			int rid = Auto_ResourceUtils.getIdsResId(mContext,
					"auto_userinfo_expand_layout");//auto_userinfo_expand_layout在扩展布局内

			if (rid > 0) {

				// With no expand text, the container is hidden and no lines are parsed.
				if (TextUtils.isEmpty(userInfo.getExpandInfo())) {

					this.getView().findViewById(rid).setVisibility(View.GONE);
					return;

				}
				this.getView().findViewById(rid).setVisibility(View.VISIBLE);

				List<LORVOVIA_EXPARAM> exParams = LORVOVIA_EXPARAM
						.parseExParams(userInfo.getExpandInfo());

				if (exParams == null) {
					return;
				}

				int max_cnt = LORVOVIA_EXPARAM.MAX_EXPAND_COUNT;
				// Clamps the loop to the smaller count: with 5 parsed entries and a cap of 3, only
				// ids _1 to _3 are filled.
				max_cnt = exParams.size() > max_cnt ? max_cnt : exParams.size();

				for (int i = 0; i < max_cnt; i++) {
					LORVOVIA_EXPARAM exParam = exParams.get(i);
					int id = Auto_ResourceUtils.getIdsResId(mContext,
							"auto_userinfo_expand_" + (i + 1));
					if (id > 0) {
						TextView oneinfo = (TextView) this.getView()
								.findViewById(id);
						// A null entry hides its line; otherwise the key is concatenated directly
						// with the value.
						oneinfo.setVisibility(View.VISIBLE);
						if (exParam == null) {
							oneinfo.setVisibility(View.GONE);
						} else {
							oneinfo.setText(exParam.key + "" + exParam.value);
						}
					}
				}
			}
		}
	}

	// 初始化组件之后
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast assumes the host is Auto_HomeActivity and fails with a ClassCastException under
		// any other activity.
		mActivity = (Auto_HomeActivity) getActivity();
		initView();
		m_iamge_loader = ImageLoader.getInstance();
		options_head = Auto_ImageLoaderHelper.getInstance().getOptions(Auto_ImageLoaderHelper.TYPE_ROUNDRECT);
		// Paired with the unregister in onDestroy on the same context.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(updateReceiver,
				new IntentFilter("LORVOVIA_UPDATE_USER_INFO"));
	};

	/**
	 * The profile was changed (settings, or the host's updateUserInfo): shows it again.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from storage, then redraws, in the same order as onResume.
			getLocalDatas();
			setData();
		}
	};

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		return inflater.inflate(
				Auto_ResourceUtils
						.getLayoutResId(mContext, "auto_userinfo_fragment"),
				container, false);
	}

	/**
	 * Data is reloaded before super.onResume so views show current values on every return.
	 */
	public void onResume() {
		getLocalDatas();
		setData();
		super.onResume();
	}

	protected void loadServerData(ILoadServerDataListener listener) {
		userInfo = Auto_c_db_help_user_info.user_get_info(mContext,
				Auto_UserHelper.getUserid(mContext));
		super.loadServerData(listener);
	}
}
