package payment;

import org.cocos2dx.lua.AppActivity;

/**
 * Tells the game the result of a payment.
 */
public final class OrderManager {
	/** Message "what" of a pay result on AppActivity's handler; obj is "1" paid, "0" not. */
	public static final int MSG_PAY_RESULT = 112;

	private static OrderManager instance = null;

	public static OrderManager getInstance() {
		if (instance == null) {
			instance = new OrderManager();
		}
		return instance;
	}

	public void notifyPaySuccess(String result) {
		AppActivity.context.getHandler().obtainMessage(MSG_PAY_RESULT, result).sendToTarget();
	}
}
