package payment;

import android.app.Activity;

import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.snowfish.cn.ganga.helper.SFOnlineChannel;

import java.net.URLEncoder;

import sdk.config.SdkConfig;

/**
 * The game's way to the channel SDK: its scripts log in, pay and exit through here. It hands
 * the channel SDK the game's login, pay and exit listeners.
 */
public final class SdkFacade {
	public static SdkCore core;
	public static Activity activity;
	/** The signed-in channel user, "" until the first sign-in. */
	public static String extraInfo = "";
	/** Set to "0" when the account changes. */
	public static String createFlag = "0";

	public SdkFacade(Activity activity) {
		SdkFacade.activity = activity;
		if (core == null) {
			core = new SdkCore();
		}
		SFOnlineChannel.setLoginListener(activity, new LoginListener(this, activity));
	}

	/** The query of the server's login check: the signed-in user, signed with the app key. */
	public static String getSign() throws Exception {
		return "?userId=" + URLEncoder.encode(extraInfo, "UTF-8") + "&sign=" + Auto_CharHelper.getMd5Str(extraInfo + SdkConfig.appKey);
	}

	/** Has the game's server check the signed-in user, off the main thread. */
	public static void startLogin() {
		new Thread(new CheckLoginTask()).start();
	}

	public void login(Activity activity) {
		SFOnlineChannel.login(activity, "login");
	}

	/** Pays for an item; the game hears the result from OrderManager. */
	public void pay(Activity activity, int price, String itemName, String orderInfo) {
		if (!core.isInitialized()) {
			SdkCore.showToast("未登录", activity);
			OrderManager.getInstance().notifyPaySuccess("0");
			return;
		}
		SFOnlineChannel.pay(activity, price, itemName, orderInfo, new PayResultListener());
	}

	public void exit(Activity activity) {
		SFOnlineChannel.exit(activity, new ExitListener(activity));
	}
}
