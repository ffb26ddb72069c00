/*
 * Shows a fixed text layout and closes when the back image is tapped. It takes nothing from its
 * intent and returns nothing to its caller.
 */
package com.jallatro.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jallatro.sdk.login.helper.ResourceUtil;
import com.jallatro.sdk.login.helper.ResourceUtils;

/** The rules of the real-name entry, as text. */
public class RealNameDescActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutResId(this, "activity_realname_desc"));
		// The view id is looked up by name through ResourceUtil, while the layout goes through
		// ResourceUtils.
		findViewById(ResourceUtil.getIdsResId(this, "imgBack")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
