/*
 * Shows the user agreement in a WebView loaded from the server address plus a fixed page path,
 * under a title bar whose back icon closes the screen.
 */
package com.LorvoVia.sdk.activity.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.LorvoVia.sdk.activity.Auto_ActionbarBaseActivity;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

public class Auto_UserAgreementActivity extends Auto_ActionbarBaseActivity
{
	

	@Override
	protected View inflateMenuView()
	{
		setTitlebarTitle("用户协议");
		hideTitlebarTitle(false);
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Auto_ResourceUtils.getLayoutResId(this,
				"auto_useragreement_activity"));

		WebView mWebView = (WebView) findViewById(Auto_ResourceUtils
				.getIdsResId(this, "auto_id_user_agreement"));
		String url = Auto_UrlHelper.GetServerIpAddr()
				+ "/GameServer/android_post/agreement.jsp";
		mWebView.loadUrl(url);

		WebSettings webSettings = mWebView.getSettings();

		
		// Larger text, a wide viewport shown in overview mode to fit the screen, a single-column
		// layout and zoom make the page readable on a phone; JavaScript is enabled for the page.
		webSettings.setTextSize(WebSettings.TextSize.LARGER);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true); 			

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webSettings.setJavaScriptEnabled(true);// 支持js
	}

	@Override
	protected void onTitlebarBackIconClick(View v)
	{
		finish();
	}
}
