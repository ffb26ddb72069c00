/*
 * Drives the main screen's bottom menu. init looks up the tab containers, their labels and three
 * badge icons. It then builds two lists, views and textViews, that share indices, so index i is
 * both a tab and its label and also the position reported on click. The game tab is added last and
 * only when the user helper says games are visible; otherwise it and its separator line are
 * hidden. Clicks and setCheckedPosition restyle the tabs from the same lists, and the three
 * setters toggle the badges.
 */
package com.LorvoVia.sdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面底部菜单栏
 */
public class Auto_TabMenuFragment extends Fragment {

	private RelativeLayout homeView, formView, friendView, meView,gameView;
	private View meLine;
	private TextView homeText, formText, friendText, meText,gameText;
	private ImageView noticenew, formnew, menew;

	private IMenuListener listener;
	private List<View> views;
	private List<TextView> textViews;
	/**
	 * Set in onCreateView, which runs before init, where it is used for every resource lookup.
	 */
	private Context mContext;

	private void init() {
		homeView = (RelativeLayout) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_home"));
		formView = (RelativeLayout) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_form"));
		friendView = (RelativeLayout) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_friend"));
		meView = (RelativeLayout) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_me"));
		gameView = (RelativeLayout) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_game"));
		meLine= getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_me_line"));
		homeText = (TextView) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_home_text"));
		formText = (TextView) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_form_text"));
		friendText = (TextView) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_friend_text"));
		meText = (TextView) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_me_text"));
		gameText = (TextView) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_game_text"));
		noticenew = (ImageView) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_home_new"));
		formnew = (ImageView) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_form_new"));
		menew = (ImageView) getView().findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_tab_menu_me_new"));

		long nowtime = Auto_ServerTimeHelper.getInstance(mContext).getServerTimeInMillis();
		long lastvisibletime = Auto_PreferencesUtils.getLongValue(mContext, "topic_drop_down_refresh_time", 0L);
		// 30 * 60 * 1000 = 1,800,000 ms. A missing preference reads as 0, so on first run the form
		// badge shows. Example: a gap of 2,000,000 ms shows it, while 1,000,000 ms leaves it as
		// the layout defines.
		if ((nowtime - lastvisibletime) > 30 * 60 * 1000L) {
			setFormNewVisible(View.VISIBLE);
		}

		views = new ArrayList<View>();
		// Positions follow this order: home 0, form 1, friend 2, me 3, and game 4 when present.
		views.add(homeView);
		views.add(formView);
		views.add(friendView);
		views.add(meView);
		if(Auto_UserHelper.getGameVisible()){
			views.add(gameView);
		}else{
			meLine.setVisibility(View.GONE);
			gameView.setVisibility(View.GONE);
		}
		// Must stay index-aligned with views, which is why it checks the same getGameVisible
		// condition before adding gameText.
		textViews = new ArrayList<TextView>();
		textViews.add(homeText);
		textViews.add(formText);
		textViews.add(friendText);
		textViews.add(meText);
		if(Auto_UserHelper.getGameVisible()){
			textViews.add(gameText);
		}
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null) {
					// The reported position is the view's index in views.
					listener.onMenuItemClick(views.indexOf(v));
					// Looping over views.size() and indexing textViews with the same i relies on
					// both lists having equal length.
					for (int i=0;i<views.size(); i++) {
						boolean selected = (v==views.get(i));
						views.get(i).setSelected(selected);
						// The selected tab's label turns #ff6600 and the rest turn #666666. Only
						// label colors change here, unlike the register tabs, which also resize.
						textViews.get(i).setTextColor(selected?Color.parseColor("#ff6600"):Color.parseColor("#666666"));
					}
				}
			}
		};
		homeView.setOnClickListener(clickListener);
		formView.setOnClickListener(clickListener);
		friendView.setOnClickListener(clickListener);
		meView.setOnClickListener(clickListener);
		gameView.setOnClickListener(clickListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		init();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext=getActivity();
		return inflater.inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_tab_menu_fragment"), container, false);
	}


	public void setCheckedPosition(int position) {
		// views is null until init has run, so early calls do nothing. A position outside the list
		// leaves every tab unselected.
		if(!isDetached()&&views!=null) {
			for (int i=0;i< views.size();i++) {
				if(views.get(i)!=null) {
					boolean selected = (i==position);
					views.get(i).setSelected(selected);
					textViews.get(i).setTextColor(selected?Color.parseColor("#ff6600"):Color.parseColor("#666666"));
				}
			}
		}
	}

	/**
	 * The badge fields are assigned in init, so these setters must run after onActivityCreated.
	 * The argument is a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setNoticeNewVisible(int visible){
		noticenew.setVisibility(visible);
	}
	public void setFormNewVisible(int visible){
		formnew.setVisibility(visible);
	}
	public void setMeNewVisible(int visible){
		menew.setVisibility(visible);
	}

	public void setOnMenuListener(IMenuListener listener){
		this.listener=listener;
	}


	public interface IMenuListener {
		void onMenuItemClick(int position);
	}
}
