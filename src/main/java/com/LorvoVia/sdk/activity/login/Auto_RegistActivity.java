/*
 * Builds the registration screen as a pager holding a phone registration page and an email
 * registration page, one for each enabled account kind, with a tab fragment that mirrors the
 * pager. A tab click sets the pager page, and a page change checks the matching tab, so tab
 * positions must follow the list order built here.
 */
package com.LorvoVia.sdk.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.LorvoVia.sdk.adapter.Auto_HomeViewPagerAdapter;
import com.LorvoVia.sdk.fragment.Auto_RegisterTabFragment;
import com.LorvoVia.sdk.fragment.login.Auto_emailRegisterFragment;
import com.LorvoVia.sdk.fragment.login.Auto_phoneRegisterFragment;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.LinkedList;
import java.util.List;

public class Auto_RegistActivity extends FragmentActivity
{
	private Activity mContext;

	private Auto_RegisterTabFragment tabMenu;
	private ViewPager mViewPager;
	private List<Fragment> mFragmentList;
	private Auto_HomeViewPagerAdapter mAdapter;
	private Auto_phoneRegisterFragment mPhoneRegFragment;
	private Auto_emailRegisterFragment mEmailRegFragment;	
	private int login_method=0;
	private ImageView title_back;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext,
				"auto_regist_activity"));
		
		// Bit 1 enables email and bit 2 enables phone; for example, 3 gives both pages.
		if(Auto_PhoneHelper.isEnabled(mContext,"ACCOUNT_WITHEMAIL"))
		{
			login_method |=1;
		}
		if(Auto_PhoneHelper.isEnabled(mContext, "ACCOUNT_WITHPHONE"))
		{
			login_method|=2;
		}	
		//注册手机号 邮箱帐号
		mFragmentList = new LinkedList<Fragment>();
		// The phone page is added first, so when both kinds are on it sits at position 0 and email
		// at position 1; with neither flag the pager has no pages.
		if((login_method&2)>0) {
		//phone regist tab
		 mPhoneRegFragment = new Auto_phoneRegisterFragment();
		 // Only the phone page receives this activity's extras, such as the operation and gameid
		 // put in by the login screen.
		 mPhoneRegFragment.setArguments(getIntent().getExtras());
		mFragmentList.add(mPhoneRegFragment);
		}
		if((login_method&1)>0) {
			//email regist tab
		mEmailRegFragment = new Auto_emailRegisterFragment();
		mFragmentList.add(mEmailRegFragment);
		}
		title_back = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_title_bar_back_icon"));
		title_back.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		mViewPager = (ViewPager) findViewById(Auto_ResourceUtils.getIdsResId(mContext,
				"auto_register_view_pager"));
		mAdapter = new Auto_HomeViewPagerAdapter(getSupportFragmentManager(),
				mFragmentList);
		mViewPager.setAdapter(mAdapter);
		//menu tab
		tabMenu = (Auto_RegisterTabFragment) getSupportFragmentManager()
				.findFragmentById(Auto_ResourceUtils.getIdsResId(mContext,
						"auto_register_tab_fragement"));
		tabMenu.setOnMenuListener(new Auto_RegisterTabFragment.IRegisterMenuListener()
		{
			@Override
			public void onRegisterMenuItemClick(int position) 
			{
				mViewPager.setCurrentItem(position);
			}
		});
		// Opens on the phone page. If phone is off, the field is null, indexOf returns -1, and
		// ViewPager clamps that to the first page.
		mViewPager.setCurrentItem(mFragmentList.indexOf(mPhoneRegFragment));
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) 
			{
				tabMenu.setCheckedPosition(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) 
			{
				
			}

			@Override
			public void onPageScrollStateChanged(int state) 
			{
				
			}
		});
	}


	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

	}
}
