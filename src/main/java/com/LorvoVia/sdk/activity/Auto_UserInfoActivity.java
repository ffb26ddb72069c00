/*
 * Read-only view of the signed-in user's profile. onCreate binds the views, creates the image
 * loader and registers with EventBus. Each onResume reloads the user from the local database,
 * falling back to Auto_UserHelper's user, and refills every view, so changes made on another
 * screen appear on return. The edit button picks the edit screen, the account-settings screen or a
 * refusal tip from feature flags and tourist login. Extra key/value profile entries fill numbered
 * text views up to LORVOVIA_EXPARAM.MAX_EXPAND_COUNT.
 */
package com.LorvoVia.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_QuitEvent;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_EXPARAM;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

public class Auto_UserInfoActivity extends Auto_ActionbarBaseActivity {//个人信息界面，这里是查看，编辑在 UserEdit
	private Context mContext;
	private ImageView userHeadImg;
	private TextView userName;
	private TextView userId;
	private TextView userSign;
	private TextView userLevel;
	private TextView userPop;
	private ImageView editBtn;
	
	private Auto_BeanUserInfoOneItem userInfo;//用户信息
	
	/**
	 * Both the loader and the options are set in onCreate, before the first onResume calls
	 * setData, which uses them.
	 */
	private ImageLoader m_iamge_loader;//图片加载器
	private DisplayImageOptions options_head;//显示头像的参数
	
	@Override
	protected View inflateMenuView() {
		setTitlebarTitle("个人信息");//标题栏
		hideTitlebarTitle(false);
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(this, "auto_userinfo_activity"));
		// Registered for Auto_QuitEvent, which closes this screen, until onDestroy.
		EventBus.getDefault().register(this);
		initView();
		
		m_iamge_loader = ImageLoader.getInstance();
		options_head = Auto_ImageLoaderHelper.getInstance().getOptions(Auto_ImageLoaderHelper.TYPE_ROUNDRECT);
		
	}
	
	@Override
	protected void onTitlebarBackIconClick(View v) {//返回按钮
		finish();
	}
	
	public void onEventMainThread(Auto_QuitEvent event) {//关闭当前界面
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onResume(){
		super.onResume();
		// getLocalDatas must run before setData, because setData reads the userInfo it loads.
		getLocalDatas();
		setData();
	}
	
	private void getLocalDatas(){//获取本地的用户数据
		//把用户的信息：数据库里面读取
		userInfo = Auto_c_db_help_user_info.user_get_info(mContext, Auto_UserHelper.getUserid(mContext));
		if(userInfo == null){
			userInfo = Auto_UserHelper.getUser(mContext).toUserInfoOneItem();
		}
	}
	
	private void initView(){
		userHeadImg = (ImageView)findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_user_img"));
		userName = (TextView)findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_user_name"));
		userId = (TextView)findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_user_id"));
		userSign = (TextView)findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_user_sign"));
		userLevel = (TextView)findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_user_level"));
		userPop = (TextView)findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_user_pop"));

		editBtn = (ImageButton)findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_user_edit_btn"));
		// With account login enabled and a tourist login, the tip is shown when tourist control is
		// on, and otherwise the edit screen opens in "all" mode. In all other cases, account login
		// enabled opens account settings and disabled opens the edit screen in "all" mode.
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				//控制功能的禁用
				if(Auto_PhoneHelper.isEnabled(mContext, "ENABLE_ACCOUNTLOGIN")
						&& Auto_HomeActivity.isTourist ){ //判断是否是游客登陆的
					if(Auto_PhoneHelper.isEnabled(mContext, "ENABLE_CONTRLTOURIST")){//控制游客修改时，游客不可以修改
						//禁止  ---提示用户不允许修改
						Auto_WindowHelper.showTips(mContext, "当前版本不可编辑");
						
					}else {//没有控制游客修改，游客可以修改
						intent.setClass(mContext,Auto_UserEditActivity.class);
						intent.putExtra("modifytype", "all");
					}
				}else {
					if(Auto_PhoneHelper.isEnabled(mContext, "ENABLE_ACCOUNTLOGIN")){//判断是否开启了账户登录
						intent.setClass(mContext,Auto_UserSettingsActivity.class);//账户管理
					}else {
						intent.setClass(mContext,Auto_UserEditActivity.class);
						intent.putExtra("modifytype", "all");
					}
				}

				
				// Only the blocked-tourist branch leaves the intent without a target class, so in
				// that case nothing is started.
				if(intent.getComponent() != null){
					intent.putExtra("userinfo", userInfo);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(intent, 4);
				}
				
			}
		});
	}

	
	private void setData() {//设置布局数据
		// Only the avatar's file name is stored; Auto_CharHelper turns it into the URL passed to
		// the image loader.
		String avatarUrl = Auto_CharHelper.AvatarUrl(this, userInfo.getPicforuseravatar());//拼成头像URL
		//获取头像图片：头像的URL
		m_iamge_loader.displayImage(avatarUrl, userHeadImg, options_head);
		userId.setText(userInfo.getUserid());
		// Only null or "" get the placeholder text; the single space that the edit screen saves
		// for a blank signature is shown as-is.
		if (TextUtils.isEmpty(userInfo.getSignature())) {
			userSign.setText("这个人很懒，什么也没留下！");
		}else{
			userSign.setText(userInfo.getSignature());
		}
		
		userName.setText(userInfo.getNickname());
		userLevel.setText(userInfo.getGamelevel());
		userLevel.setText(userInfo.getGamelevel());
		userPop.setText(userInfo.getPopularity());
		
		showUserInfoExpand();
	}
	
	/**
	 * 展示用户额外信息，最多 10 项
	 */
	private void showUserInfoExpand() {
		// Runs only when both the expand layout and its container id resolve to positive ids;
		// otherwise the section is left untouched.
		if (Auto_ResourceUtils.getLayoutResId(mContext,"auto_userinfo_layout_expand")>0) {

			int resId = Auto_ResourceUtils.getIdsResId(mContext,"auto_userinfo_expand_layout");
			if (resId>0) {

				// No extra info hides the whole container.
				if (TextUtils.isEmpty(userInfo.getExpandInfo())) {
					findViewById(resId).setVisibility(View.GONE);
				}else {
					findViewById(resId).setVisibility(View.VISIBLE);
					List<LORVOVIA_EXPARAM> appParansList = null;

					appParansList = LORVOVIA_EXPARAM.parseExParams(userInfo.getExpandInfo());

					// When parsing returns null, the numbered views keep whatever state they
					// already had.
					if (appParansList!=null) {
						int size = appParansList.size();
						// The count is clamped to the limit; for example, with 13 entries and a
						// limit of 10 only the first 10 are shown.
						if (appParansList.size()>LORVOVIA_EXPARAM.MAX_EXPAND_COUNT) {
							size = LORVOVIA_EXPARAM.MAX_EXPAND_COUNT;
						}
						for (int i = 0; i < size; i++) {
							LORVOVIA_EXPARAM param = appParansList.get(i);
							// View names are 1-based, so entry 0 fills auto_userinfo_expand_1.
							resId = Auto_ResourceUtils.getIdsResId(mContext, "auto_userinfo_expand_"+(i+1));
							if (resId>0) {
								TextView tv = (TextView) findViewById(resId);
								tv.setVisibility(View.VISIBLE);

								// A null entry hides its view again after it was just made
								// visible, so that slot stays empty.
								if (param == null) {
									tv.setVisibility(View.GONE);
								} else {
									// Key and value are concatenated with no separator, so any
									// label punctuation must already be in the key.
									tv.setText(param.key + param.value);
								}
							}
						}
						// Views past this load's entries hide, so none shows an entry of an earlier load.
						for (int i = size; i < LORVOVIA_EXPARAM.MAX_EXPAND_COUNT; i++) {
							resId = Auto_ResourceUtils.getIdsResId(mContext, "auto_userinfo_expand_"+(i+1));
							if (resId>0) {
								findViewById(resId).setVisibility(View.GONE);
							}
						}
					}
					
				}					
			}
		}
	}
	
}
