/*
 * Pay-result callback that turns each outcome into an OrderManager.notifyPaySuccess call: "1" on
 * success, and "0" on failure and on the order-number callback. Exceptions are printed rather than
 * thrown.
 */
package payment;

import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;

final class PayResultListener implements SFOnlinePayResultListener {
	
	@Override
	public final void onFailed(final String pArg0) {
		try {
			OrderManager.getInstance().notifyPaySuccess("0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onOderNo(final String pArg0) {
		try {
			OrderManager.getInstance().notifyPaySuccess("0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onSuccess(final String pArg0) {
		try {
			OrderManager.getInstance().notifyPaySuccess("1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
