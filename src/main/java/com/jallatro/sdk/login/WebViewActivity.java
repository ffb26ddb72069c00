/*
 * Fills the title and the page from the intent extras "title" and "url", and closes when the back
 * image is tapped. Nothing is returned to the caller.
 */
package com.jallatro.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jallatro.sdk.login.helper.ResourceUtil;
import com.jallatro.sdk.login.helper.ResourceUtils;

/** Shows the page of the extra "url" under the extra "title". */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutResId(this, "activity_webview"));
		((TextView) findViewById(ResourceUtil.getIdsResId(this, "txtTitle"))).setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(ResourceUtil.getIdsResId(this, "webView"));
		// With a plain WebViewClient set, link taps load inside this WebView instead of being
		// handed to a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		findViewById(ResourceUtil.getIdsResId(this, "imgBack")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
