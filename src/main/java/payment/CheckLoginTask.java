/*
 * Background check that asks the server whether the user is logged in and stores the answer in
 * SdkFacade.core's initialized flag.
 */
package payment;

final class CheckLoginTask implements Runnable {
    @Override
    public final void run() {
        try {
            String url = "http://sdk.example:5555/cp/user/paylog/checkLoginP"
                    + SdkFacade.getSign();
            if (null == url) {
                return;
            }
            String json = SdkCore.fetchUrl(url);
            // Only a body equal to "SUCCESS", ignoring case, counts as logged in; null or any
            // other body clears the flag and shows a toast, and exceptions end the task silently.
            if (json != null && json.equalsIgnoreCase("SUCCESS")) {
                if (SdkFacade.core != null)
                    SdkFacade.core.setInitialized(true);
            } else {
                if (SdkFacade.core != null)
                    SdkFacade.core.setInitialized(false);
                SdkCore.showToast("未登录", SdkFacade.activity);
            }
        } catch (Exception e) {
        }
    }
}
