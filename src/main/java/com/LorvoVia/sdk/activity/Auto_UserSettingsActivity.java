/*
 * Shows the signed-in user's avatar, nickname, signature, phone and email, and opens editors for
 * each of them. It also offers logout. onCreate registers a local receiver for crop results,
 * inflates the layout by resource name and wires each row to its editor. Every onResume reloads
 * the user from the local database and repaints the views. A crop broadcast uploads the image
 * file, and the returned URL is then sent as the new avatar. On success the screen is refreshed
 * and a LORVOVIA_UPDATE_USER_INFO broadcast goes out. The receiver lives from onCreate until
 * onDestroy.
 */
package com.LorvoVia.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.login.Auto_LoginActivity;
import com.LorvoVia.sdk.activity.login.Auto_ModifyPhoneActivity;
import com.LorvoVia.sdk.activity.login.Auto_ModifyPwdActivity;
import com.LorvoVia.sdk.bean.login.Auto_LoginBean;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_HttpSimpleAsyncCallback;
import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.callback.Auto_IHttpClientUploadingStatus;
import com.LorvoVia.sdk.callback.Auto_QuitEvent;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;
import com.LorvoVia.sdk.dialog.Auto_CustomDialog;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.photo.UI.Auto_MainTopicSelectImageActivity;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

//配置角色信息
public class Auto_UserSettingsActivity extends Auto_ActionbarBaseActivity {
	/**
	 * Refilled by getLocalDatas on every onResume; the click handlers read it, so they depend on
	 * onResume having run before the user can tap.
	 */
	private Auto_BeanUserInfoOneItem userInfo;
	private ImageView img;
	private TextView name;
	private TextView sign;
	private TextView phone;
	private TextView email_tv;
	private Button quit;
	private RelativeLayout pwd_modify;
	private RelativeLayout img_modify;
	private RelativeLayout name_modify;
	private RelativeLayout sign_modify;
	private RelativeLayout phone_modify;
	private ImageLoader m_iamge_loader;
	private DisplayImageOptions options_head;
	private Context mContext;
	/**
	 * Row holding the bound email, shown only when the login type is "email".
	 */
	private View binded_email;

	@Override
	protected View inflateMenuView() {
		// Sets the title bar text and supplies no menu view.
		setTitlebarTitle("设置");
		hideTitlebarTitle(false);
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// Registered here and unregistered in onDestroy, so crop results are heard only while this
		// activity exists.
		IntentFilter filter = new IntentFilter(
				"LORVOVIA_CUT_PHOTO");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver,
				filter);
		
		// Layout and view ids are looked up by name at runtime, so these strings must match the
		// resource names exactly.
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext,
				"auto_user_settings_activity"));
		m_iamge_loader = ImageLoader.getInstance();
		options_head = Auto_ImageLoaderHelper.getInstance().getOptions(Auto_ImageLoaderHelper.TYPE_ROUNDRECT);
		name = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,
				"auto_id_settings_name_edit"));
		sign = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(
				mContext, "auto_id_settings_sign_edit"));
		img = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,
				"auto_id_settings_img_edit"));
		phone = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(
				mContext, "auto_id_settings_phone_edit"));
		binded_email = findViewById(Auto_ResourceUtils.getIdsResId(mContext,
				"auto_userinfo_binded_email_layout"));
		email_tv = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,
				"auto_userinfo_binded_email"));
		quit = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext,
				"auto_id_settings_quit_btn"));
		// Logout goes through a confirmation dialog first; nothing is cleared until the user
		// confirms.
		quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog();
			}
		});
		// Bit flags: email sets bit 1 and phone sets bit 2, so with both enabled login_method is 1
		// | 2 = 3.
		if (Auto_PhoneHelper.isEnabled(mContext, "ACCOUNT_WITHEMAIL")) {
			login_method |= 1;
		}
		if (Auto_PhoneHelper.isEnabled(mContext, "ACCOUNT_WITHPHONE")) {
			login_method |= 2;
		}
		pwd_modify = (RelativeLayout) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_settings_pwd"));
		pwd_modify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
					// Passes the user id taken from userInfo and starts the editor in a new task.
					Intent intent = new Intent(mContext,
								Auto_ModifyPwdActivity.class);
						intent.putExtra("userid", userInfo.getUserid());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
				
			
			}
		});
		name_modify = (RelativeLayout) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_settings_name"));
		name_modify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Name and signature share one editor; the "modifytype" extra chooses which field
				// it edits.
				Intent intent = new Intent(mContext,
						Auto_UserEditActivity.class);
				intent.putExtra("userinfo", userInfo);
				intent.putExtra("modifytype", "name");
				startActivity(intent);
			}
		});
		sign_modify = (RelativeLayout) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_settings_sign"));
		sign_modify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						Auto_UserEditActivity.class);
				intent.putExtra("userinfo", userInfo);
				intent.putExtra("modifytype", "sign");
				startActivity(intent);
			}
		});
		img_modify = (RelativeLayout) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_settings_img"));
		img_modify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						Auto_MainTopicSelectImageActivity.class);
				intent.putExtra("is_single", true);
				// Asks the picker for a single image. The crop result comes back through the
				// LORVOVIA_CUT_PHOTO broadcast, not an activity result.
				intent.putExtra("img_crop_type", "0");
				startActivity(intent);
			}
		});

		phone_modify = (RelativeLayout) findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_settings_phone"));
		phone_modify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The "alterPhone" operation and the game id of the current userInfo tell the
				// phone editor what to do.
				Intent intent = new Intent(mContext,
						Auto_ModifyPhoneActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("operation", "alterPhone");
				intent.putExtra("gameid", userInfo.getGameId());
				startActivity(intent);
			}
		});
		
		// Constant-first equals tolerates a null login type; for any type other than "email" or
		// "phone", both rows keep the visibility set in the layout.
		if ("email".equals(Auto_AccountHttphelper.getStr_login_type())) {
			binded_email.setVisibility(View.VISIBLE);
			phone_modify.setVisibility(View.GONE);
		}else if ("phone".equals(Auto_AccountHttphelper.getStr_login_type())) {
			binded_email.setVisibility(View.GONE);
			phone_modify.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 裁剪完成后上传新头像
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("LORVOVIA_CUT_PHOTO".equals(intent
					.getAction())) {
				final String headLocal = intent
						.getStringExtra("crop_finish_image_path");
				// One callback is created per crop broadcast and is notified once the upload ends,
				// whether it succeeds or fails.
				final Auto_IAsyncCallback callback = new Auto_HttpSimpleAsyncCallback(mContext, true);
				// An empty path, or a path that is missing or is a directory, leads to no upload
				// and no tip.
				if (!TextUtils.isEmpty(headLocal)) {
					final File file = new File(headLocal);
					if (file.exists() && file.isFile()) {
						// The user id in the query comes from Auto_UserHelper, not from userInfo.
						Auto_HttpClientEx
								.hc_post_file(
										headLocal,
										"?uptype=headimg&userid="
												+ Auto_UserHelper
														.getUserid(mContext),
										new Auto_IHttpClientUploadingStatus() {

											@Override
											public void hcusUploadingError(
													Object tag) {
												callback.onFailure();
												Auto_WindowHelper.showTips(
														mContext, "修改失败");
											}

											// Upload progress is ignored.
											@Override
											public void hcusUploading(
													Long uploadedBytes,
													Long totalBytes, Object tag) {

											}

											@Override
											public void hcusUploadingCompleted(
													String msg, Object tag) {
												// The callback reports success before the body is
												// parsed, so a response without a URL still counts
												// as success but changes nothing. For example,
												// {"content":{"url":"u"}} calls updateHeadUrl with
												// "u", while a missing or non-object content yields
												// "" and stops here.
												callback.onSuccess();

												try {
													JSONObject json=new JSONObject(msg);
													JSONObject content=json.optJSONObject("content");
													String url=content==null?"":content.optString("url");
													
													if (!TextUtils.isEmpty(url)) {
														updateHeadUrl(headLocal,
																url);
													}
													
												} catch (JSONException e) {
													// A body that is not valid JSON is only logged; no
													// tip is shown.
													e.printStackTrace();
												}

											}
										}, null);

					}
				}
			}
		}
	};

	/**
	 * 获取本地dao的数据
	 */
	private void getLocalDatas() {
		// Prefers the stored row for the current user id. If there is none, it converts the
		// logged-in user object.
		userInfo = Auto_c_db_help_user_info.user_get_info(mContext,
				Auto_UserHelper.getUserid(mContext));
		if (userInfo == null)
			userInfo = Auto_UserHelper.getUser(mContext).toUserInfoOneItem();

		// The email line uses the login email and falls back to the profile email only when the
		// login email is null; an empty string is still shown as is.
		Auto_LoginBean info = Auto_c_db_help_login.getLoginInfo(mContext);
		phone.setText(info.getLogin_num());
		email_tv.setText(info.getLogin_email() == null?userInfo.getUserEmail():info.getLogin_email());
	}

	private void setData() {
		// The stored avatar value is turned into a loadable URL before the image loader fetches
		// it.
		String url = Auto_CharHelper.AvatarUrl(mContext,
				userInfo.getPicforuseravatar());
		System.out.println("DJN:show:" + url);
		m_iamge_loader.displayImage(url, img, options_head);
		sign.setText(userInfo.getSignature());
		name.setText(userInfo.getNickname());
	}

	/**
	 * 退出
	 */
	private void showDialog() {
		Auto_CustomDialog.Builder builder = new Auto_CustomDialog.Builder(
				mContext);
		builder.setMessage("确定要退出账户吗？");
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clears the stored login and the login flag before opening the login
						// screen. The quit event then lets other subscribers close themselves, and
						// this activity finishes.
						Auto_c_db_help_login.deleteLogin(mContext);
						Auto_UserHelper.setIsLogin(mContext, false);
						Intent intent = new Intent(mContext,
								Auto_LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						EventBus.getDefault().post(
								new Auto_QuitEvent("quit"));
						finish();
					}
				});
		builder.create().show();
	}

	private void updateHeadUrl(String path, final String url) {
		// Only the avatar URL argument is non-null, so this request carries just the new head
		// image.
		Auto_AccountHttphelper.updateUserInfo(mContext, null, url, null, null,
				null, null, null, null,

				new Auto_HttpSimpleAsyncCallback(mContext, true) {
					@Override
					public void onFailure(Object... os) {
						super.onFailure(os);
						Auto_WindowHelper.showTips(mContext, "修改失败");

					}

					@Override
					public void onSuccess(Object... os) {
						super.onSuccess(os);
						// Reloads from the local store and repaints, then tells other local
						// receivers that user info changed.
						updateUserInfoUI();
						Auto_WindowHelper.showTips(mContext, "修改成功");
						LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(
										new Intent(
												"LORVOVIA_UPDATE_USER_INFO"));

					}
				});

	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void updateUserInfoUI() {
		// Must run before setData, because setData reads the userInfo this call loads.
		getLocalDatas();
		setData();
	}

	@Override
	public void onResume() {
		// Runs on every return to the screen, so changes made in the child editors appear without
		// extra wiring.
		updateUserInfoUI();
		super.onResume();
	}

	private int login_method = 0;

	@Override
	protected void onTitlebarBackIconClick(View backIcon) {
		// The title bar back icon closes only this screen.
		finish();
	}
}
