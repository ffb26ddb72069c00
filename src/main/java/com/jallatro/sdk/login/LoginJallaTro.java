/*
 * Static entry points for the login flows: the two screen openers start an activity and store the
 * caller's callback in LoginModel's static listener slot, while the silent variant asks LoginModel
 * for a stored-credential or device login without opening any screen.
 */
package com.jallatro.sdk.login;

import android.content.Context;
import android.content.Intent;

public class LoginJallaTro {

	public static void openLogin(Context context, LoginCallBack.login callBack) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		LoginModel loginModel = new LoginModel(context);
		loginModel.addLoginListener(callBack);
	}

	public static void openRegist(Context context, LoginCallBack.regist callBack) {
		Intent intent = new Intent(context, RegistActivity.class);
		context.startActivity(intent);
		LoginModel loginModel = new LoginModel(context);
		loginModel.addRegistListener(callBack);
	}

	public static void openSilentLogin(Context context, ILoginPresenter presenter) {
		LoginModel loginModel = new LoginModel(context);
		loginModel.loginByMac(presenter, "1");
	}
}
