/*
 * Base activity that gives every screen a shared title bar. onCreate creates the SDK singleton
 * and, if a subclass asks for it, checks the network. onPostCreate calls initTitlebar, which takes
 * the subclass's menu view, sends clicks on its direct children to onTitlebarMenuClick, adds it to
 * the menu frame and sends back-icon clicks to onTitlebarBackIconClick. Each view is looked up by
 * an id name resolved at runtime through Auto_ResourceUtils, so a subclass layout must declare
 * views with those names. The remaining helpers read or set title text and switch title-bar parts
 * between GONE and VISIBLE.
 */
package com.LorvoVia.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.init.Auto_InitialSdk;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

/**
 * 标题栏统一基础Activity类 <br>
 * 使用方法 ：<br>
 * <ul>
 * <li>新Activity,须继承此类</li>
 * <li>实现此类的 {@link #inflateMenuView()} 方法 ,可添加菜单</li>
 * <li>重写此类的 {@link #onTitlebarMenuClick(View)} 方法,作按钮处理</li>
 * </ul>
 */
public abstract class Auto_ActionbarBaseActivity extends FragmentActivity {
	protected static final String TAG = Auto_ActionbarBaseActivity.class.getSimpleName();

	public View getRootView() {
		// Looks for a view whose id is named auto_activity_root_view_id; if the layout has none,
		// the window's decor view is returned instead.
		View root = this.findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_activity_root_view_id"));
		if (root == null) {
			root = this.getWindow().getDecorView();
		}

		return root;
	}

	public void toggleExtraIcon(boolean bShow) {
		// Hiding uses GONE, so the icon also gives up its space; showing first sets a transparent
		// color resource as the image.
		ImageView extraIcon = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_extra_icon"));
		if (!bShow) {
			extraIcon.setVisibility(View.GONE);
		} else {
			extraIcon.setImageResource(Auto_ResourceUtils.getColorResId(this, "auto_color_transparent"));
			extraIcon.setVisibility(View.VISIBLE);
		}
	}

	public void showExtraIcon() {
		ImageView extraIcon = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_extra_icon"));
		// The null check makes this a no-op for layouts that have no extra icon.
		if (extraIcon != null) {
			extraIcon.setVisibility(View.VISIBLE);
			extraIcon.setImageResource(Auto_ResourceUtils.getColorResId(this, "auto_color_transparent"));
		}
	}

	/**
	 * 判断当前Activity是否为空
	 */
	protected boolean isActivityNull() {
		if (this == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 子类可以重写该方法判断设备网络连接状态，若网络未连接则弹出网络设置dialog
	 */
	protected boolean isCheckNetwork(){
		// Returns false by default, so onCreate skips the network prompt unless a subclass
		// overrides this to return true.
		return false;
	}

	/**
	 * 若要重写onCreate ,应在super.onCreate(savedInstanceState); 后再重写 <br>
	 * 因为在方法里会将InitialSdk对象及做初始化
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing the application context means the singleton does not keep a reference to this
		// activity.
		Auto_InitialSdk.getinstance(getApplicationContext());
		if(isCheckNetwork()){
			Auto_PhoneHelper.checkNetworkAndPrompts(getApplicationContext());
		}
	}

	protected abstract View inflateMenuView();

	protected void initTitlebar() {
		// Only direct children of a ViewGroup get click forwarding; a plain View is added without
		// listeners, and null leaves the menu frame untouched.
		View menuView = inflateMenuView();
		if (menuView instanceof ViewGroup) {
			int count = ((ViewGroup) menuView).getChildCount();
			for (int i = 0; i < count; i++) {
				((ViewGroup) menuView).getChildAt(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onTitlebarMenuClick(v);
					}
				});
			}
		}

		if (menuView != null) {
			// The frame is made visible only here, so screens without a menu keep the visibility
			// their layout declares.
			FrameLayout menuLayout = (FrameLayout) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_menu_layout"));
			menuLayout.setVisibility(View.VISIBLE);
			menuLayout.addView(menuView);
		}

		findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_back_icon")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitlebarBackIconClick(v);
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// This runs after the subclass's onCreate has called setContentView, which is why the
		// title-bar views can be found at this point.
		initTitlebar();
	}

	/**
	 * Empty defaults; subclasses override these to handle menu and back clicks.
	 */
	protected void onTitlebarMenuClick(View v) {};

	protected void onTitlebarBackIconClick(View v) {};

	protected CharSequence getTitlebarTitle() {
		return ((TextView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_title"))).getText();
	}

	protected void setTitlebarTitle(CharSequence title) {
		((TextView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_title"))).setText(title);
	}

	/**
	 * 设置小标题
	 */
	protected void setLittleTitlebarTitle(CharSequence title) {
		((TextView) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_little_title"))).setText(title);
	}

	/**
	 * 隐藏小标题
	 */
	protected void hidelittleTitlebarTitle(boolean isHided) {
		// Passing true hides the little title with GONE; passing false shows it.
		findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_little_title")).setVisibility(isHided ? View.GONE : View.VISIBLE);
	}

	protected void hideTitlebarTitle(boolean isHided) {
		findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_title")).setVisibility(isHided ? View.GONE : View.VISIBLE);
	}

	protected void hideBackIcon(boolean isHide) {
		findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_title_bar_back_icon")).setVisibility(isHide ? View.GONE : View.VISIBLE);
	}

	protected void hideBottomLine(boolean isHide) {
		findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_comm_divider")).setVisibility(isHide ? View.GONE : View.VISIBLE);
	}
	
	// 隐藏整个标题栏
	protected void hideCompeleteTitle(boolean isHide) {
		// Hides or shows the whole bar, including the title, icons and menu inside it.
		findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_comm_title_bar")).setVisibility(isHide ? View.GONE : View.VISIBLE);
	}
	
}
