/*
 * Shows a guest info panel inside the home activity, with a login button. Tapping it starts the
 * login activity with the "login_in_sdk" extra set to true, then tells the home activity to quit
 * login. The view lookup runs in onActivityCreated, after onCreateView has inflated the layout and
 * stored the context.
 */
package com.LorvoVia.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.activity.login.Auto_LoginActivity;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

/**
 * 游客信息
 */
public class Auto_TouristFragment extends Auto_BaseMenuFragment {

	private Button login, regist;
	private Auto_HomeActivity mActivity;
	private Context mContext;

	private void initView(){
		login = (Button) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tourist_login"));
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity();
			}
		});
	}

	private void goToActivity(){
		Intent intent = new Intent(mContext, Auto_LoginActivity.class);
		intent.putExtra("login_in_sdk",true);
		// The login activity is launched as a new task on the stored context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		// Runs after the login activity is started. It is skipped only if the host reference was
		// never set.
		if(mActivity!=null)mActivity.quitLogin();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException if this fragment is placed in any activity other than
		// Auto_HomeActivity.
		mActivity= (Auto_HomeActivity)getActivity();
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext=getActivity();
		return inflater.inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_touristinfo_fragment"), container, false);
	}

}
