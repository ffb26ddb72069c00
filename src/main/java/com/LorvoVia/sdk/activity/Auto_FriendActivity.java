/*
 * Shows one user's profile, identified by intent extra "user_id", and offers add-friend and
 * send-message buttons. Each onResume rebuilds the views and posts a profile request. A parsed
 * "user_detail" object becomes check_out_one and is shown, cached and saved to the local friend
 * table, while any error falls back to getFriendInfoFailure. Three fields drive the buttons
 * through setEnableBtnView: isMySelf, friend_relation (0 means not a friend) and isLoaded. A
 * successful add stores the new relation flag, refreshes the buttons and sends a local broadcast.
 */
package com.LorvoVia.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_HttpSimpleAsyncCallback;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_FriendDao;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Auto_FriendActivity extends Auto_ActionbarBaseActivity {
	private static final String TAG = Auto_FriendActivity.class.getSimpleName();
	private Auto_BeanFriend check_out_one;
	private String friend_id;
	private String friend_name;
	private String game_id;
	private Button friend_add_btn;
	/**
	 * Relation flag of the shown user. setEnableBtnView and the add click read 0 as "not a friend"
	 * and any other value as already added.
	 */
	private int friend_relation = 0;

	/**
	 * Set in onResume when the shown id equals the signed-in user id; nothing resets it to false.
	 */
	private boolean isMySelf = false;
	private Context mContext;
	private ImageView userHeadImg;
	private TextView userId_tv;
	private TextView userLevel_tv;
	private TextView userName_tv;
	private TextView userPop_tv;
	private TextView userSign_tv;
	private String user_id;
	private Button send_email_btn;
	private Dialog progressDialog;
	
	/**
	 * Becomes true only once a profile has come from the server or the cache; until then the add
	 * button stays disabled.
	 */
	private boolean isLoaded = false;

	/**
	 * Fallback when the server lookup fails: show cached user info and, if a local friend record
	 * exists, take its relation flag; without one the user counts as no friend (relation 0). Without
	 * cached info, isLoaded stays false, so add-friend stays disabled.
	 */
	private void getFriendInfoFailure(String userid) {
		Auto_BeanUserInfoOneItem tempuserinfo = Auto_CacheUserInfoListHelper.getInstance().getUserInfo(mContext, userid);
		if (tempuserinfo != null) {
			check_out_one = Auto_FriendDao.friend_get_info(mContext, userid);
			if (check_out_one == null) {
				check_out_one = new Auto_BeanFriend();
			}
			check_out_one.update(tempuserinfo);
			friend_relation = check_out_one.getRelationFlag();
			isLoaded = true;
			setData(tempuserinfo);
		}else{
			Auto_WindowHelper.showTips(mContext, "获取数据失败！");
		}
	}

	/**
	 * Sends the user, friend and game ids along with version and channel fields. The spinner that
	 * initView creates is shown for the request and dismissed in every outcome.
	 */
	private void getFriendInfoFromServer() {
		HashMap<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("mid", 1006);
		paramsMap.put("gameid", this.game_id);
		paramsMap.put("usercode", this.user_id);
		paramsMap.put("friendcode", this.friend_id);
		paramsMap.put("use_inner_account", Auto_UserHelper.getUse_inner_account(this.mContext));
		paramsMap.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
		paramsMap.put("game_version", Auto_UserHelper.getGame_version());
		paramsMap.put("channelid", Auto_UserHelper.getChannel_id());		
		// progressDialog is created by initView, which onResume runs before this method, so it is
		// set here; the isShowing check avoids a second show.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), paramsMap,new Auto_IHttpClientPost() {
				
				public void hcpoError(String content) {
					AUTODEBUG.d(TAG, "hcpoError content="+ content);
					getFriendInfoFailure(friend_id);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

				public void hcpoOk(String content) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					try {
						// parse returns an array, and its first element is taken as the reply
						// object. If "user_detail" is missing, getJSONObject throws JSONException
						// and the catch block takes the fallback path.
						JSONObject reply = (JSONObject) Auto_JsonParseHelper.parse(content)[0];
						JSONObject userDetail = reply.getJSONObject("user_detail");
						if(userDetail!=null){
							check_out_one = new Auto_BeanFriend(userDetail);
							friend_relation = check_out_one.getRelationFlag();
							isLoaded = true;
							setData(check_out_one);
							// getFriendInfoFailure reads back this cache entry and the DB row
							// saved next, through the cache helper and
							// Auto_FriendDao.friend_get_info, whenever a later request fails.
							Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(mContext, check_out_one, false);
							
							Auto_FriendDao.saveToDB(mContext, user_id, check_out_one);
						}else{
							getFriendInfoFailure(friend_id);
						}

					} catch (JSONException e) {
						AUTODEBUG.d(TAG, "hcpoOk content="+ content);
						e.printStackTrace();
						getFriendInfoFailure(friend_id);
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}
			});
	}

	/**
	 * Runs on every resume, so the listeners are set again each time and the button state is
	 * reapplied before any data arrives.
	 */
	private void initView() {
		this.userHeadImg = ((ImageView) this.findViewById(Auto_ResourceUtils.getIdsResId(this.mContext,"auto_id_friend_img")));
		this.userId_tv = ((TextView) this.findViewById(Auto_ResourceUtils.getIdsResId(this.mContext,"auto_id_friend_id")));
		this.userName_tv = ((TextView) this.findViewById(Auto_ResourceUtils.getIdsResId(this.mContext,"auto_id_friend_name")));
		this.userLevel_tv = ((TextView) this.findViewById(Auto_ResourceUtils.getIdsResId(this.mContext,"auto_id_friend_level")));
		this.userSign_tv = ((TextView) this.findViewById(Auto_ResourceUtils.getIdsResId(this.mContext,"auto_id_friend_sign")));
		this.userPop_tv = ((TextView) this.findViewById(Auto_ResourceUtils.getIdsResId(this.mContext,"auto_id_friend_pop")));
		this.send_email_btn = ((Button) this.findViewById(Auto_ResourceUtils.getIdsResId(this.mContext,"auto_id_friend_send_btn")));
		this.friend_add_btn = ((Button) this.findViewById(Auto_ResourceUtils.getIdsResId(this.mContext,"auto_id_friend_add_btn")));
		
		send_email_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// friend_name is filled by setData. Until a profile loads, friend_relation is 0,
				// so setEnableBtnView keeps this button disabled.
				Intent intent = new Intent(
						mContext,
						Auto_EmailSendActivity.class);
				intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("name", friend_name);
				intent.putExtra("id", friend_id);
				mContext.startActivity(intent);
			}
		});
		
		friend_add_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The add button is enabled only when isLoaded is true and the relation is 0, so
				// check_out_one is set whenever this runs. The relation check also catches a
				// button state that is out of date.
				if(check_out_one.getRelationFlag() == 0){
					Auto_AccountHttphelper.addFriends(mContext, Auto_UserHelper.getUserid(mContext), check_out_one.getUserid(), new Auto_HttpSimpleAsyncCallback(mContext,true){
						@Override
						public void onFailure(Object[] datas) {
							super.onFailure(datas);
							// When the first element is an Auto_BeanHttpError, its description
							// becomes the tip; anything else shows a generic failure text.
							if(datas[0] instanceof Auto_BeanHttpError){
								Auto_WindowHelper.showTips(mContext, ((Auto_BeanHttpError)datas[0]).description);
							}else{
								Auto_WindowHelper.showTips(mContext, "添加好友失败");
							}
							
						}
						
						public void onSuccess(Object[] datas) {
							super.onSuccess(datas);
							// The first element is read as an Integer relation flag. It updates
							// both the field that setEnableBtnView reads and the bean, before the
							// bean is saved.
							int relationFlag = ((Integer)datas[0]).intValue();
							friend_relation = relationFlag;
							check_out_one.setRelationFlag(relationFlag);
							
							Auto_FriendDao.saveToDB(mContext, Auto_UserHelper.getUserid(mContext), check_out_one);
							setEnableBtnView();
							// The local broadcast "LORVOVIA_FRIEND_UPDATE" carries the user id and
							// the new relation flag to receivers registered in this process.
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("LORVOVIA_FRIEND_UPDATE").putExtra("userid", check_out_one.getUserid()).putExtra("relation", check_out_one.getRelationFlag()));
						}
					});
				}else{
					Auto_WindowHelper.showTips(mContext, "已是好友");
				}
			}
		});
		
		setEnableBtnView();
		// Made once: a later resume keeps the dialog a pending request still shows and dismisses.
		if (progressDialog == null) {
			progressDialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
		}
	}

	/**
	 * Fills the profile views from either a server bean or a cached item, and stores friend_name
	 * for the send-message intent.
	 */
	private void setData(Auto_BeanUserInfoOneItem friend) {
		String avatarUrl = Auto_CharHelper.AvatarUrl(mContext,friend.getPicforuseravatar());
		ImageLoader.getInstance().displayImage(avatarUrl, userHeadImg,Auto_ImageLoaderHelper.getInstance().getOptions(Auto_ImageLoaderHelper.TYPE_ROUNDRECT));
		this.userId_tv.setText(friend.getUserid());
		this.friend_name = friend.getNickname();
		this.userName_tv.setText(this.friend_name);
		this.userLevel_tv.setText(friend.getGamelevel());
		this.userPop_tv.setText(friend.getPopularity());
		
		// An empty signature shows a fixed default line instead of a blank field.
		if (TextUtils.isEmpty(friend.getSignature())) {
			this.userSign_tv.setText("这个人很懒，什么也没留下！");
		} else {
			this.userSign_tv.setText(friend.getSignature());
		}
		// A user whose manage flag is "1" gets no send-message button.
		if (friend.getUserIsManage().equals("1"))
			send_email_btn.setVisibility(View.GONE);
		
		setEnableBtnView();
	}
	
	/**
	 * Example: with friend_relation 2 and not self, send is enabled and add is disabled with the
	 * "added" label. With relation 0 before loading, both are disabled; after loading, add is
	 * enabled.
	 */
	private void setEnableBtnView() {
		if (isMySelf) {
			friend_add_btn.setEnabled(false);
			send_email_btn.setEnabled(false);
		} else if (friend_relation != 0) {
			send_email_btn.setEnabled(true);
			friend_add_btn.setEnabled(false);
			friend_add_btn.setText("已添加");
		} else {
			send_email_btn.setEnabled(false);
			if(isLoaded){
				friend_add_btn.setEnabled(true);
				friend_add_btn.setText("加好友");
			}else{
				friend_add_btn.setEnabled(false);
			}
		}
	}

	protected View inflateMenuView() {
		setTitlebarTitle(getResources().getString(Auto_ResourceUtils.getStringResId(this.mContext,"auto_friend_info")));
		hideTitlebarTitle(false);
		return null;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(this.mContext,"auto_friend_activity"));
		// friend_id is read once here; the ids that can change with the signed-in account are read
		// in onResume.
		friend_id = getIntent().getStringExtra("user_id");
	}

	/**
	 * Runs on every resume: re-reads the signed-in ids, rebuilds views and listeners and fetches
	 * the profile again.
	 */
	protected void onResume() {
		// user_id defaults to "0" when no preference exists.
		this.user_id = Auto_PreferencesUtils.getStringValue(this.mContext, "user_id", "0");
		this.game_id = Auto_UserHelper.getGameId(this.mContext);

		if ((!TextUtils.isEmpty(this.friend_id))
				&& (this.friend_id.equals(Auto_UserHelper.getUserid(this.mContext)))) {
			isMySelf = true;
		}
		// initView comes before the request because the request shows the spinner that initView
		// creates.
		initView();
		getFriendInfoFromServer();
		// super.onResume runs last, after the request has started.
		super.onResume();
	}

	protected void onTitlebarBackIconClick(View v) {
		finish();
	}
}
