/*
 * Robolectric test that calls LORVOVIA.loginLORVOVIA from a started game activity under different
 * manifest meta-data flags. It checks whether the host callback receives a user or the login
 * screen starts. flags replaces the whole meta-data bundle with only the named booleans, so every
 * other flag is absent. login pumps the main looper and reports whichever happens first. The steps
 * build on each other: the login row stored midway changes the last two runs.
 */
package com.LorvoVia.sdk.sdk_interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.LorvoVia.sdk.activity.login.Auto_LoginActivity;
import com.LorvoVia.sdk.bean.login.Auto_LoginBean;
import com.LorvoVia.sdk.bean.notify.Auto_NotifyBean;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** loginLORVOVIA takes the path the host's manifest flags choose; an absent flag is off. */
@RunWith(RobolectricTestRunner.class)
public class LORVOVIAFlagsTest {
	/**
	 * Set up once per test instance; flags and login act on this activity.
	 */
	private final AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
	/**
	 * Filled by the callback the test registers, in the order the host is told.
	 */
	private final List<String> host = new ArrayList<String>();

	private void flags(String... on) {
		Bundle meta = new Bundle();
		for (String key : on)
			meta.putBoolean(key, true);
		// Replaces the bundle outright, so flags set by an earlier call do not carry over.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
	}

	/** Logs in and returns what the host heard, or "screen" when the login screen opened instead. */
	private String login() throws Exception {
		host.clear();
		LORVOVIA.loginLORVOVIA(game, "", "", false);
		// Up to 200 rounds of 50 ms; each round checks for a started Auto_LoginActivity before
		// checking the host list, and null means neither happened.
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(game).getNextStartedActivity();
			if (next != null && Auto_LoginActivity.class.getName().equals(next.getComponent().getClassName()))
				return "screen";
			if (!host.isEmpty())
				return host.get(0);
		}
		return null;
	}

	@Test
	public void flagsChooseDeviceLoginStoredAccountOrLoginScreen() throws Exception {
		LORVOVIA.addCallback(game, new LORVOVIA_CALLBACK() {
			public void onLoginLORVOVIAFail() {
				host.add("fail");
			}

			public void onLoginLORVOVIASucceed(String userJson) {
				host.add(userJson);
			}

			public void onOpenLORVOVIAWithNoLogin() {
			}

			public void onReceiveSysMessage(List<Auto_NotifyBean> list) {
			}

			public void onRedBGReceive(String data) {
			}

			public void onUpdateLORVOVIAUserInfo(String userJson) {
			}

			public void onUpdateLORVOVIAUserInfoFail() {
			}
		});
		// With no flags, the device login reaches the host with a JSON user whose usercode is not
		// empty.
		flags();
		assertTrue(new JSONObject(login()).getString("usercode").length() > 0);
		// Account login alone still logs in without showing a screen.
		flags("ENABLE_ACCOUNTLOGIN");
		assertTrue(new JSONObject(login()).getString("usercode").length() > 0);
		// With phone accounts on and nothing stored, the login screen opens and no toast is shown.
		flags("ENABLE_ACCOUNTLOGIN", "ACCOUNT_WITHPHONE");
		assertEquals("screen", login());
		assertNull(ShadowToast.getTextOfLatestToast());

		// A stored phone account whose password the server will not accept.
		Auto_LoginBean stored = new Auto_LoginBean();
		stored.setGame_id("1033");
		stored.setUser_id("1");
		stored.setLogin_num("13900000000");
		stored.setLogin_pwd("not-the-password");
		stored.setLogin_mac("dev");
		stored.setLogin_time("0");
		Auto_c_db_help_login.addLogin(game, stored);
		// ACCOUNT_SHOWALWAYS opens the screen directly, with no toast, so the stored account is
		// not tried.
		flags("ENABLE_ACCOUNTLOGIN", "ACCOUNT_WITHPHONE", "ACCOUNT_SHOWALWAYS");
		assertEquals("screen", login());
		assertNull(ShadowToast.getTextOfLatestToast());
		flags("ENABLE_ACCOUNTLOGIN", "ACCOUNT_WITHPHONE");
		assertEquals("screen", login());
		// Without ACCOUNT_SHOWALWAYS the stored account is tried first, and its failure shows this
		// toast before the screen opens.
		assertEquals("自动登录异常，试试手动登录", ShadowToast.getTextOfLatestToast());
	}
}
