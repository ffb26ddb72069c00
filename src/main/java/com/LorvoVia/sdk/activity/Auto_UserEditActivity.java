/*
 * Edits the user's nickname, signature and avatar. The "modifytype" extra picks which sections are
 * shown and which title is used, and the "userinfo" extra supplies the starting values. Avatar
 * choices are the files in the assets folder "avatarImg", shown in a grid adapter. The title bar's
 * menu click runs comfirmEditingUserInfo. It validates the input and compares it with the starting
 * values, and sends one update request only when something changed. On success it updates the
 * user-info cache, notifies LORVOVIA_INTERFACE on a worker thread and closes the screen.
 */
package com.LorvoVia.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.LorvoVia.sdk.adapter.Auto_UserAvatarSelectAdapter;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.bean.userinfo.Auto_HeadAvatarBean;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_TaskManager;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_INTERFACE;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Auto_UserEditActivity extends Auto_ActionbarBaseActivity {

	private static final String TAG = Auto_UserEditActivity.class.getSimpleName();

	private Context mContext;
	/**
	 * Taken from the "userinfo" extra; it fills the fields at start and is the baseline that
	 * comfirmEditingUserInfo compares against to decide whether anything changed.
	 */
	private Auto_BeanUserInfoOneItem userinfo;
	private EditText name;
	private EditText sign;

	private GridView gridview;// 头像选择
	private Auto_UserAvatarSelectAdapter gridAdapter; // 头像选择适配器.,

	private ImageButton ok_btn;// 确定
	/**
	 * One of "name", "sign", "img" or "all" from the "modifytype" extra; the extra must be
	 * present, because type.equals is called on it directly.
	 */
	private String type;
	/**
	 * Set by loadHeadAvatars to the asset whose name equals the user's current avatar; it stays
	 * null when no asset matches, and it is passed to the grid adapter.
	 */
	private Auto_HeadAvatarBean mCurAvatar;
	private List<Auto_HeadAvatarBean> mImageBean;// 头像选择列表

	private LinearLayout top;// 布局
	private LinearLayout mid;
	private View linefirst;
	private View linesecond;

	@Override
	protected View inflateMenuView() {

		// 修改的部署情况
		if (type.equals("name")) { // 修改昵称
			setTitlebarTitle("修改昵称");
		} else if (type.equals("sign")) { // 修改签名
			setTitlebarTitle("修改签名");
		} else if (type.equals("img")) { // 修改头像
			setTitlebarTitle("修改头像");
		} else if (type.equals("all")) { // 修改全部
			setTitlebarTitle("个人信息修改");

		}

		hideTitlebarTitle(false);
		// The menu layout is inflated with no parent, and the OK button is looked up inside it so
		// that comfirmEditingUserInfo can disable it while a request is in flight.
		View menu = getLayoutInflater().inflate(
				Auto_ResourceUtils.getLayoutResId(mContext, "auto_user_edit_title"), null);
		ok_btn = (ImageButton) menu.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_edit_ok_btn"));
		return menu;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_user_edit_activity"));

		name = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_edit_name"));
		sign = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_edit_sign"));

		top = (LinearLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_edit_top"));
		mid = (LinearLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_edit_mid"));
		linefirst = findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_edit_line_frist"));
		linesecond = findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_edit_line_second"));
		
		name.setFocusableInTouchMode(true);
		name.setFocusable(true);
		name.requestFocus();

		sign.setFocusableInTouchMode(true);
		sign.setFocusable(true);
		sign.requestFocus();

		gridview = (GridView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_user_edit_img"));

		// Both extras must be read before the visibility switch below and before setText, which
		// dereference type and userinfo.
		userinfo = (Auto_BeanUserInfoOneItem) getIntent().getSerializableExtra("userinfo");
		type = getIntent().getStringExtra("modifytype");

		// Each mode shows only its own section. For example, "img" hides top, mid and both divider
		// lines, leaving just the avatar grid, while "all" shows everything.
		if (type.equals("name")) { // 修改昵称
			top.setVisibility(View.VISIBLE);
			linesecond.setVisibility(View.GONE);

			mid.setVisibility(View.GONE);
			gridview.setVisibility(View.GONE);
		} else if (type.equals("sign")) { // 修改签名
			top.setVisibility(View.GONE);
			linefirst.setVisibility(View.GONE);

			mid.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
		} else if (type.equals("img")) { // 修改头像
			top.setVisibility(View.GONE);
			linefirst.setVisibility(View.GONE);

			mid.setVisibility(View.GONE);
			linesecond.setVisibility(View.GONE);

			gridview.setVisibility(View.VISIBLE);
		} else if (type.equals("all")) { // 全部修改
			top.setVisibility(View.VISIBLE);
			linefirst.setVisibility(View.VISIBLE);

			mid.setVisibility(View.VISIBLE);
			linesecond.setVisibility(View.VISIBLE);

			gridview.setVisibility(View.VISIBLE);
		}

		name.setText(userinfo.getNickname());
		sign.setText(userinfo.getSignature());
		// loadHeadAvatars must run before the adapter is created, since it fills mImageBean and
		// mCurAvatar, which the constructor receives.
		loadHeadAvatars();
		gridAdapter = new Auto_UserAvatarSelectAdapter(mContext, mImageBean, mCurAvatar);
		gridview.setAdapter(gridAdapter);

		// 限制字数
		name.addTextChangedListener(new MaxLengthWatcher(12, name));
		sign.addTextChangedListener(new MaxLengthWatcher(30, sign));
	}

	@Override
	protected void onTitlebarBackIconClick(View v) {// 返回
		finish();
	}

	@Override
	protected void onTitlebarMenuClick(View v) {// 提交
		comfirmEditingUserInfo();
	}

	/**
	 * Builds the avatar list from the asset folder and marks the user's current avatar with select
	 * 1 and every other entry with 0. The list is created before the try block, so an IOException
	 * leaves it empty rather than null for the adapter.
	 */
	private void loadHeadAvatars() {

		mImageBean = new ArrayList<Auto_HeadAvatarBean>();
		try {
			// 用于装所有的的文件名
			String[] headnames = mContext.getAssets().list("avatarImg");

			for (int i = 0; i < headnames.length; i++) {
				// Entries are created before the skip check; a skipped name's object is simply
				// discarded and never added.
				Auto_HeadAvatarBean avatar = new Auto_HeadAvatarBean();
				// 不加载默认的头像
				if (headnames[i].equals("head_default.png") || headnames[i].equals("auto_email_system.png")) {
					continue;
				}

				avatar.setPicName(headnames[i]);
				avatar.setSelect(0);

				// A user avatar name that matches no listed file leaves every entry at 0 and
				// mCurAvatar null.
				if (headnames[i].equals(userinfo.getPicforuseravatar())) {
					avatar.setPicName(headnames[i]);
					avatar.setSelect(1);

					mCurAvatar = avatar;
				}

				// 装进图片集合
				mImageBean.add(avatar);

			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the edited profile to the server, but only when at least one of nickname, signature or
	 * avatar differs from the starting userinfo.
	 */
	private void comfirmEditingUserInfo() {
		/*
		 * 获取用户编辑的个人资料
		 */
		final String nickname = name.getText().toString().trim();
		// The nickname is trimmed first, so input of only spaces counts as empty and stops the
		// submit with a tip.
		if (nickname == null || nickname.length() == 0) {
			Auto_WindowHelper.showTips(mContext, "昵称不能为空");
			name.requestFocus();
			return;
		}

		String signature = sign.getText().toString().trim();
		if (signature == null || signature.length() == 0) {
			// A blank signature is sent as a single space; if the stored signature is already " "
			// and the field is cleared, no change is detected.
			signature = " ";// 空签名用空格占位
		}

		// The avatar comes from the adapter's current selection, not from mCurAvatar, so a choice
		// made in the grid is what gets sent.
		String avatar = null;
		if (gridAdapter.GetHeadAvatar() != null) {
			avatar = gridAdapter.GetHeadAvatar().getPicName();
		}

		if (avatar == null) {
			avatar = "";// 没有选择头像，用空字符串占位
		}


		/*
		 * 检测用户是否修改资料，如果没修改就不发送更新请求
		 */
		if ((nickname != null && !userinfo.getNickname().equals(nickname))
				|| (avatar != null && !userinfo.getPicforuseravatar().equals(avatar))
				|| (signature != null && !userinfo.getSignature().equals(signature))) {

			// 编辑用户信息，弹出进度指示器
			final Auto_c_my_dialog dialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
			// The spinner and the disabled OK button keep a second tap from sending a duplicate
			// request; every callback path below re-enables the button.
			dialog.show();
			ok_btn.setEnabled(false);

			// All three values are sent together, including the unchanged ones, along with
			// account, game and channel identifiers.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("mid", 1007);
			map.put("usercode", userinfo.getUserid());
			map.put("gameid", userinfo.getGameId());
			map.put("nickName", nickname);
			map.put("mood", signature);
			map.put("avatarImg", avatar);
			map.put("use_inner_account", Auto_UserHelper.getUse_inner_account(mContext));
			map.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
			map.put("game_version", Auto_UserHelper.getGame_version());// 游戏版本
			map.put("channelid", Auto_UserHelper.getChannel_id());

			Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map, new Auto_IHttpClientPost() {

				@Override
				public void hcpoOk(String msg) {

					// One-element array used as an out-parameter: parseHead places the body object
					// in result[0] and returns whether the server reported success.
					Object[] result = new Object[1];

					// 处理服务器回调
					try {
						boolean ok = Auto_JsonParseHelper.parseHead(result, msg);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (ok) {
							JSONObject jsonobject = (JSONObject) result[0];

							// The cache is updated and the success tip is shown only when
							// "user_update" is present and non-null. An ok reply without it still
							// re-enables the button and closes the screen.
							if (jsonobject != null && jsonobject.has("user_update") && !jsonobject.isNull("user_update")) {
								// 更新成功
								JSONObject userInfo = jsonobject.getJSONObject("user_update");
								final Auto_BeanUserInfoOneItem mBeanUserInfoOneItem = new Auto_BeanUserInfoOneItem(
										userInfo);
								Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(mContext,
										mBeanUserInfoOneItem);
								// The SDK listener gets the new profile as a JSON string on a
								// worker-pool thread rather than the thread running this callback.
								Auto_TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
									@Override
									public void run() {
										LORVOVIA_INTERFACE.getInstance().onUpdateLORVOVIAUserInfo(mContext,
												mBeanUserInfoOneItem.userOneBeanToJsonStr());
									}
								});
								Auto_WindowHelper.showTips(
										mContext,
										getResources().getString(
												Auto_ResourceUtils.getStringResId(mContext,
														"auto_userinfo_update_success")));
							}
							ok_btn.setEnabled(true);
							finish();
						} else {
							// 服务器返回更新失败
							ok_btn.setEnabled(true);

							Auto_WindowHelper.showTips(mContext,
									getResources().getString(
											Auto_ResourceUtils.getStringResId(mContext, "auto_userinfo_update_fail")));
						}
					} catch (JSONException e) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						ok_btn.setEnabled(true);
						Auto_WindowHelper.showTips(mContext,
								getResources().getString(
										Auto_ResourceUtils.getStringResId(mContext, "auto_userinfo_update_fail")));

						e.printStackTrace();
					}
				}

				@Override
				public void hcpoError(String error) {
					AUTODEBUG.d(TAG, "hcpoError error=" + error);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					ok_btn.setEnabled(true);

					Auto_WindowHelper.showTips(mContext,
							getResources().getString(
									Auto_ResourceUtils.getStringResId(mContext, ("auto_userinfo_update_fail"))));
				}

			});
		} else { // 无修改任何东西，直接返回 ， 那就直接回到原来的个人信息界面
			finish();
		}

	}

	/**
	 * Cuts an EditText back to maxLen characters on every change and shows a tip whenever it has
	 * to truncate.
	 */
	public class MaxLengthWatcher implements TextWatcher {
		private int maxLen = 0;
		private EditText editText = null;

		public MaxLengthWatcher(int maxLen, EditText editText) {
			this.maxLen = maxLen;
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the EditText's live Editable rather than the callback argument, so the length
			// checked is the field's actual content.
			Editable editable = editText.getText();
			int len = editable.length();

			if (len > maxLen) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, maxLen);
				editText.setText(newStr);
				editable = editText.getText();

				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);

				Auto_WindowHelper.showTips(mContext,
						getResources().getString(Auto_ResourceUtils.getStringResId(mContext, "auto_text_max_length")));
			}

		}

	}

}
