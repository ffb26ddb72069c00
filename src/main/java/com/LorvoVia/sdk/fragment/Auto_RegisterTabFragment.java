/*
 * Builds the register screen's top tab strip from two enabled flags, one for phone and one for
 * email. onCreateView inflates the layout, and init runs later from onActivityCreated because it
 * reads getView(). Only the enabled tabs are shown and put in views, so a tab's position is its
 * index there. Click handling and the starting selection (phone) are set up only when both tabs
 * are enabled. Clicks report the position to the listener, and setCheckedPosition lets the host
 * restyle the tabs from outside.
 */
package com.LorvoVia.sdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册页面顶部菜单栏
 */
public class Auto_RegisterTabFragment extends Fragment {


	private TextView phone_reg, email_reg;
	private View tabmenulayout;
	/**
	 * Bitmask that starts at 0 and is only ORed into, so running init a second time keeps the
	 * earlier bits.
	 */
	private int login_method=0;

	private IRegisterMenuListener listener;
	/**
	 * Order of insertion defines positions: with both tabs enabled phone is 0 and email is 1, but
	 * with only email enabled email is 0.
	 */
	private List<TextView> views;


	private void init(){
		// bit 2: register with phone, bit 1: register with email
		if (Auto_PhoneHelper.isEnabled(getActivity(), "ACCOUNT_WITHPHONE")) {
			login_method |= 2;
		}
		if (Auto_PhoneHelper.isEnabled(getActivity(), "ACCOUNT_WITHEMAIL")) {
			login_method |= 1;
		}
		tabmenulayout=getView().findViewById(Auto_ResourceUtils.getIdsResId(getActivity(), "auto_tab_menu"));
		phone_reg=(TextView) getView().findViewById(Auto_ResourceUtils.getIdsResId(getActivity(), "auto_id_register_tab_menu_phone"));
		email_reg=(TextView) getView().findViewById(Auto_ResourceUtils.getIdsResId(getActivity(), "auto_id_register_tab_menu_email"));

		views=new ArrayList<TextView>();
		// A tab that is not enabled is neither made visible nor added to views, so it never takes
		// a position.
		if((login_method&2)>0) {
			phone_reg.setVisibility(View.VISIBLE);
			phone_reg.setTextColor(Color.parseColor("#ff6600"));
			views.add(phone_reg);
		}
		if((login_method&1)>0) {
			email_reg.setVisibility(View.VISIBLE);
			email_reg.setTextColor(Color.parseColor("#ff6600"));
			views.add(email_reg);
		}

		// Both bits set means login_method == 3, for example 2 | 1. With one tab there is nothing
		// to switch, so that single tab keeps its highlight color and gets no click listener.
		if ((login_method & 3) == 3) {
			int bigFront = Auto_ResourceUtils.getDimensResId(getActivity(), "autoLoginBigFront");
			float bigFront_size = getActivity().getResources().getDimension(bigFront);
			// getDimension returns pixels while setTextSize(float) expects scaled units, so the
			// value is converted with screenPxToDp first.
			phone_reg.setTextSize(Auto_PhoneHelper.screenPxToDp(getActivity(), bigFront_size));

			int fontSizeFirst = Auto_ResourceUtils.getDimensResId(getActivity(), "autoFontSizeFirst");
			float fontSizeFirst_size = getActivity().getResources().getDimension(fontSizeFirst);
			email_reg.setTextSize(Auto_PhoneHelper.screenPxToDp(getActivity(), fontSizeFirst_size));

			email_reg.setTextColor(Color.parseColor("#666666"));
			phone_reg.setSelected(true);

			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener set, a click changes nothing, not even the highlight, so
					// setOnMenuListener must be called before the tabs can switch.
					if(listener!=null) {
						// Example: tapping email with both enabled gives views.indexOf(email_reg)
						// == 1.
						listener.onRegisterMenuItemClick(views.indexOf(v));
						for (TextView view : views) {
							if (view == v) {
								view.setSelected(true);
							} else {
								view.setSelected(false);
							}
							boolean selected = (v==view);
							// The clicked tab gets the big font and #ff6600, and every other tab
							// gets the first font size and #666666.
							int fontSizeRes = selected ? Auto_ResourceUtils.getDimensResId(getActivity(), "autoLoginBigFront") : Auto_ResourceUtils.getDimensResId(getActivity(), "autoFontSizeFirst");
							float fontSize = getActivity().getResources().getDimension(fontSizeRes);
							view.setTextSize(Auto_PhoneHelper.screenPxToDp(getActivity(), fontSize));
							view.setTextColor(selected ? Color.parseColor("#ff6600") : Color.parseColor("#666666"));
						}
					}
				}
			};
			phone_reg.setOnClickListener(clickListener);
			email_reg.setOnClickListener(clickListener);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getView() is already non-null here because onCreateView has returned, which init depends
		// on.
		init();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(Auto_ResourceUtils.getLayoutResId(getActivity(), "auto_register_tab_menu_fragment"), container, false);
	}


	public void setCheckedPosition(int position) {
		// views is null until init has run, so calls made before onActivityCreated do nothing.
		if(!isDetached()&&views!=null) {
			for (TextView view : views) {
				if(view!=null) {
					// A position outside 0..views.size()-1 matches no tab, so every tab ends up
					// unselected.
					boolean selected = (views.indexOf(view) == position);
					view.setSelected(selected);
					int fontSizeRes = selected ? Auto_ResourceUtils.getDimensResId(getActivity(), "autoLoginBigFront") : Auto_ResourceUtils.getDimensResId(getActivity(), "autoFontSizeFirst");
					float fontSize = getActivity().getResources().getDimension(fontSizeRes);
					view.setTextSize(Auto_PhoneHelper.screenPxToDp(getActivity(), fontSize));
					view.setTextColor(selected ? Color.parseColor("#ff6600") : Color.parseColor("#666666"));
				}
			}
		}
	}

	public void setOnMenuListener(IRegisterMenuListener listener){
		this.listener=listener;
	}


	public interface IRegisterMenuListener {
		void onRegisterMenuItemClick(int position);
	}
}
