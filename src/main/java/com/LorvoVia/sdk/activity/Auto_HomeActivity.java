package com.LorvoVia.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.LorvoVia.sdk.adapter.Auto_HomeViewPagerAdapter;
import com.LorvoVia.sdk.callback.Auto_QuitEvent;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_email;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.fragment.Auto_BaseMenuFragment;
import com.LorvoVia.sdk.fragment.Auto_HomeFragment;
import com.LorvoVia.sdk.fragment.Auto_TabMenuFragment;
import com.LorvoVia.sdk.fragment.Auto_TouristFragment;
import com.LorvoVia.sdk.fragment.contact.Auto_PopularityFragment;
import com.LorvoVia.sdk.fragment.discussion.Auto_DiscussionFragment;
import com.LorvoVia.sdk.fragment.game.Auto_GameFragment;
import com.LorvoVia.sdk.fragment.uerinfo.Auto_UserInfoFragment;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The community's root screen that the host opens: the tab menu and a pager of the tab pages
 * (home 0, discussion 1, friends 2, me 3, games 4 while games are visible), starting on the
 * "tab_index" extra; the title bar's mail entry opens the mailbox.
 */
public class Auto_HomeActivity extends Auto_ActionbarBaseActivity {

	/** Logged in without an account (device login): the me tab is then the tourist page. */
	public static boolean isTourist = false;
	/** Tells the mailbox to ask the server for new mail. */
	public static boolean newEmail = false;
	/** How many mails the mailbox keeps. */
	public static int email_max_num = 99;
	/** How long mail is kept, in ms (7 days). */
	public static long email_save_time = 7 * 24 * 60 * 60 * 1000L;
	/** Window position of this screen's content, the origin of the pages' touch areas. */
	public static float x_min = 0, y_min = 0;

	public int tab_index = 0;

	private ViewPager pager;
	private Auto_TabMenuFragment tabMenu;
	private final List<Fragment> pages = new ArrayList<Fragment>();
	private final List<MyOnTouchListener> touchListeners = new ArrayList<MyOnTouchListener>();

	/**
	 * Gets every touch of the screen before its views do.
	 */
	public interface MyOnTouchListener {
		boolean onTouch(MotionEvent event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Auto_ResourceUtils.getLayoutResId(this, "auto_home_activity"));
		// Only an account login stores a login, and logging out deletes it.
		isTourist = !Auto_c_db_help_login.isLogin(this);
		// Each opening of the home screen lets the mailbox ask the server once.
		newEmail = true;

		pages.add(new Auto_HomeFragment());
		pages.add(new Auto_DiscussionFragment());
		pages.add(new Auto_PopularityFragment());
		if (isTourist && Auto_PhoneHelper.isEnabled(this, "ENABLE_ACCOUNTLOGIN")) {
			pages.add(new Auto_TouristFragment());
		} else {
			pages.add(new Auto_UserInfoFragment());
		}
		if (Auto_UserHelper.getGameVisible()) {
			pages.add(new Auto_GameFragment());
		}
		tab_index = getIntent().getIntExtra("tab_index", 0);
		// The game tab, for one, has no page while games are hidden.
		if (tab_index < 0 || tab_index >= pages.size()) {
			tab_index = 0;
		}

		// Pages change by the tab menu only: a swipe belongs to the page (the notice carousel).
		pager = new ViewPager(this) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return false;
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				return false;
			}
		};
		pager.setId(Auto_ResourceUtils.getIdsResId(this, "auto_id_home_view_pager"));
		((ViewGroup) findViewById(Auto_ResourceUtils.getIdsResId(this, "auto_id_home_pages"))).addView(pager);
		pager.setOffscreenPageLimit(pages.size());
		pager.setAdapter(new Auto_HomeViewPagerAdapter(getSupportFragmentManager(), pages));
		pager.setCurrentItem(tab_index);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((Auto_BaseMenuFragment) pages.get(tab_index)).unRigisterTouchListener();
				tab_index = position;
				Auto_BaseMenuFragment page = (Auto_BaseMenuFragment) pages.get(position);
				page.rigisterTouchListener();
				page.load(null);
				tabMenu.setCheckedPosition(position);
			}
		});

		tabMenu = (Auto_TabMenuFragment) getSupportFragmentManager()
				.findFragmentById(Auto_ResourceUtils.getIdsResId(this, "auto_id_home_tab_menu"));
		tabMenu.setOnMenuListener(new Auto_TabMenuFragment.IMenuListener() {
			@Override
			public void onMenuItemClick(int position) {
				pager.setCurrentItem(position);
			}
		});

		final View root = findViewById(android.R.id.content);
		root.post(new Runnable() {
			@Override
			public void run() {
				int[] location = new int[2];
				root.getLocationInWindow(location);
				x_min = location[0];
				y_min = location[1];
			}
		});
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tabMenu.setCheckedPosition(tab_index);
		// The me tab shows a badge while there is unread mail.
		int unread = Auto_c_db_help_email.queryNoReadEmailCount(this, Auto_UserHelper.getGameId(this), Auto_UserHelper.getUserid(this));
		tabMenu.setMeNewVisible(unread > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for (MyOnTouchListener listener : new ArrayList<MyOnTouchListener>(touchListeners)) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void registOnTouchListener(MyOnTouchListener listener) {
		if (!touchListeners.contains(listener)) {
			touchListeners.add(listener);
		}
	}

	public void unregistOnTouchListener(MyOnTouchListener listener) {
		touchListeners.remove(listener);
	}

	public void setNoticeNewVisible(int visible) {
		tabMenu.setNoticeNewVisible(visible);
	}

	/**
	 * The tourist page started a login: this screen closes, the login reopens it.
	 */
	public void quitLogin() {
		finish();
	}

	/**
	 * Logged out in the settings.
	 */
	public void onEventMainThread(Auto_QuitEvent event) {
		finish();
	}

	@Override
	protected View inflateMenuView() {
		setTitlebarTitle("社区");
		return getLayoutInflater().inflate(Auto_ResourceUtils.getLayoutResId(this, "auto_home_title_menu"), null);
	}

	@Override
	protected void onTitlebarMenuClick(View v) {
		if (v.getId() == Auto_ResourceUtils.getIdsResId(this, "auto_id_home_email")) {
			startActivity(new Intent(this, Auto_EmailListActivity.class));
		}
	}

	@Override
	protected void onTitlebarBackIconClick(View v) {
		finish();
	}
}
