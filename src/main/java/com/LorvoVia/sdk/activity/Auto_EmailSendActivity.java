/*
 * Lets the signed-in user write a message to one recipient, whose id and name arrive as intent
 * extras "id" and "name", and posts it to the server URL from Auto_UrlHelper through
 * Auto_HttpClientEx.hcPost. onCreate inflates the layout and binds the text box and send button,
 * then reads the recipient, sender and game ids into fields that the click listener reads later. A
 * click filters the text, shows a spinner, disables the button and sends the request. Both
 * callbacks dismiss the spinner and re-enable the button, and success also closes the screen.
 */
package com.LorvoVia.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.LorvoVia.sdk.bean.email.Auto_EmailBean;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.helper.Auto_StringFilterHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.HashMap;

public class Auto_EmailSendActivity extends Auto_ActionbarBaseActivity {
	private EditText email_content_edit;
	private Button email_send_btn;
	private String email_content;
	private Context mContext;
	private String receiver_id;
	private String receiver_name;
	private String user_id;
	private String user_name;
	private String game_id;

	private void initData() {
		receiver_id = getIntent().getStringExtra("id");
		receiver_name = getIntent().getStringExtra("name");
		// If the preferences are missing, the sender id and nickname both fall back to "0", so a
		// request can still go out with sender "0".
		user_id = Auto_PreferencesUtils.getStringValue(mContext, "user_id","0");
		user_name = Auto_PreferencesUtils.getStringValue(mContext, "user_nickname", "0");
		game_id = Auto_UserHelper.getGameId(mContext);
	}

	private void initView() {
		this.email_content_edit = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_content_edit"));
		this.email_send_btn = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_email_send_btn"));
		this.email_send_btn.setOnClickListener(myOnClickListener);
		// The text box takes focus at once so typing can start, while the hidden soft-input mode
		// set in onCreate keeps the keyboard from opening by itself.
		email_content_edit.setFocusableInTouchMode(true);
		email_content_edit.setFocusable(true);
		email_content_edit.requestFocus();
	}

	protected View inflateMenuView() {
		setTitlebarTitle("TO:"+receiver_name);
		hideTitlebarTitle(false);
		return null;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the window opens, even though initView requests focus for
		// the text box.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_email_send_activity"));

		// initView can run before initData because the fields that initData fills are read only
		// inside the click listener and its callbacks.
		initView();
		initData();
	}

	protected void onTitlebarBackIconClick(View v) {
		finish();
	}

	private android.view.View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The text is trimmed and filtered before the emptiness check. Input of only spaces,
			// e.g. "   ", becomes "" and only shows the prompt tip, and so does text that the
			// filter removes entirely.
			String str = email_content_edit.getText().toString().trim();
			str = Auto_StringFilterHelper.getInstance().matcher(str);
			email_content = str;			
			if (email_content.length() == 0) {
				Auto_WindowHelper.showTips(mContext, getResources().getString(Auto_ResourceUtils.getStringResId(mContext,"auto_email_content_prompt")));
			} else if (email_content.length() > 0) {
				final Auto_c_my_dialog dialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
				dialog.show();
				// The button stays disabled until one of the callbacks runs, so repeated taps
				// cannot start a second request for the same text.
				email_send_btn.setEnabled(false);
			    HashMap<String,Object> paramsMap = new HashMap<String,Object>();
			    paramsMap.put("mid", 1027);
			    paramsMap.put("gameid", game_id);
			    paramsMap.put("send_user", user_id);
			    paramsMap.put("email_content", email_content);
			    paramsMap.put("usercode", receiver_id);
			    
				// The generated id is sent as indexid and kept final, so the success callback
				// records the same index on the bean.
				final String emailindex = Auto_PhoneHelper.uuidCreate();
				paramsMap.put("indexid", emailindex);
				// qindex goes out as "0"; the bean built on success likewise stores reply index
				// "0".
				paramsMap.put("qindex", "0");
				paramsMap.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
				paramsMap.put("game_version", Auto_UserHelper.getGame_version());
		        paramsMap.put("channelid", Auto_UserHelper.getChannel_id());
		        Auto_HttpClientEx.hcPost(Auto_UrlHelper
						.GetServerUrl(), paramsMap, new Auto_IHttpClientPost() {
					// On failure the screen stays open with the text still in the box, so the user
					// can send again after the tip.
					public void hcpoError(String content) {
						AUTODEBUG.d("Auto_EmailActivity", "hcpoError pa=" + content);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						email_send_btn.setEnabled(true);
						Auto_WindowHelper.showTips(mContext, getResources().getString(Auto_ResourceUtils.getStringResId(mContext,"auto_email_send_fail")));
					}

					// Shows a tip, then fills an Auto_EmailBean with the values just sent plus the
					// server time, type 1 and read flag 1. After that it dismisses the spinner and
					// finishes the activity.
					public void hcpoOk(String content) {
						Auto_WindowHelper.showTips(mContext, getResources().getString(Auto_ResourceUtils.getStringResId(mContext,"auto_email_send_success")));
						Auto_EmailBean emailBean = new Auto_EmailBean();
						emailBean.setGameId(game_id);
						emailBean.setReceiverId(receiver_id);
						emailBean.setReceivername(receiver_name);
						emailBean.setSenderId(user_id);
						emailBean.setSenderName(user_name);
						emailBean.setEmailIndex(emailindex);
						emailBean.setSendTime(Auto_ServerTimeHelper.getInstance(mContext).getServerTimeInMillis());
						emailBean.setReplyIndex("0");
						emailBean.setEmailType(1);
						emailBean.setEmailContent(email_content);
						emailBean.setIsread(1);
						
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						email_send_btn.setEnabled(true);
						finish();
					}
				});
			}
		}
	};
}
