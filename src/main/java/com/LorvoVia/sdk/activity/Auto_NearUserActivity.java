/*
 * Screen meant to list nearby users. onCreate loads the layout, finds the list view by resource
 * name, builds a spinner dialog and then calls getNearUserList. The title bar shows a fixed title,
 * and its back icon finishes the screen.
 */
package com.LorvoVia.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.LorvoVia.sdk.adapter.Auto_PopUserInfoAdapter;
import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.List;

public class Auto_NearUserActivity extends Auto_ActionbarBaseActivity {
	private static final String TAG = Auto_NearUserActivity.class.getSimpleName();

	private Context mContext;
	private ListView mListView;
	private List<Auto_BeanFriend> userInfos;
	private Auto_PopUserInfoAdapter mAdapter;
	private Auto_c_my_dialog progressBar;


	@Override
	protected View inflateMenuView() {
		// The title is set while the title bar's menu view is built; returning null passes no menu
		// view back.
		setTitlebarTitle("附近的人");
		hideTitlebarTitle(false);
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Layout and view ids are resolved by name at runtime through Auto_ResourceUtils, so these
		// names must match resources present in the app.
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_nearuser_activity"));
		progressBar = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
		
		mListView = (ListView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_nearuser_listview"));
		
		getNearUserList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onTitlebarBackIconClick(View v) {//返回
		finish();
	}
	
	private void getNearUserList() {
	}
}
