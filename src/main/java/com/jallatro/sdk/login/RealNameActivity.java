/*
 * Screen for saving a user's name and id number: the confirm button sends both trimmed values
 * through a LoginPresenter bound to this activity and shows a waiting dialog until the presenter
 * calls back success or fail. Success confirms with a toast and closes the screen; failure shows
 * the returned detail and leaves the screen open for another try.
 */
package com.jallatro.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatro.sdk.login.helper.ResourceUtil;
import com.jallatro.sdk.login.helper.ResourceUtils;

public class RealNameActivity extends Activity implements RealNameView {

	private TextView txtDesc;
	private ImageView imgBack;
	private Button btnConfirm;
	private EditText editName, editId;

	private Context mContext;
	private WaitingDialog waitingDialog;
	private ILoginPresenter loginPresenter;

	@Override
	public void fail(String detail) {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}
		Toast.makeText(mContext, detail, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Layout and view ids are looked up from their string names through the resource helpers
		// rather than R constants.
		setContentView(ResourceUtils.getLayoutResId(mContext, "activity_realname"));
		editName = (EditText) findViewById(ResourceUtil.getIdsResId(mContext, "editName"));
		editId = (EditText) findViewById(ResourceUtil.getIdsResId(mContext, "editId"));
		txtDesc = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtDesc"));
		imgBack = (ImageView) findViewById(ResourceUtil.getIdsResId(mContext, "imgBack"));
		btnConfirm = (Button) findViewById(ResourceUtil.getIdsResId(mContext, "btnConfirm"));

		waitingDialog = new WaitingDialog(mContext);
		// Not cancelable, so the dialog stays until a result dismisses it.
		waitingDialog.setCancelable(false);

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = editName.getText().toString().trim();
				String id = editId.getText().toString().trim();
				// Empty fields are sent as empty strings; nothing is checked before the request.
				loginPresenter.saveRealName(name, id);
				waitingDialog.show();
			}
		});

		txtDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RealNameDescActivity.class);
				mContext.startActivity(intent);
			}
		});

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RealNameActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created once on the first resume and then reused; the null check keeps later resumes
		// from replacing it.
		if (loginPresenter == null) {
			loginPresenter = new LoginPresenter(mContext, RealNameActivity.this);
		}
	}

	@Override
	public void success(){
		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}
		// The dialog is dismissed before finishing, so it closes together with the screen.
		Toast.makeText(mContext, "信息已保存", Toast.LENGTH_LONG).show();
		RealNameActivity.this.finish();
	}
}
