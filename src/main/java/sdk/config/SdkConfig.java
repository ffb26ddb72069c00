/*
 * Static holder for the app key, the SDK version string, the current activity and a Handler.
 */
package sdk.config;

import android.app.Activity;
import android.os.Handler;

public final class SdkConfig {

	 /**
     * app的Key值
     */
    public static String appKey = "YOUR_APP_KEY";

    /**
     * sdk的版本信息
     */
    public static String sdkVersion = "2.0.0";

    /**
     * 当前使用的activity
     */
    static Activity activity = null;
    /**
     * 在 init 中创建的 handler
     */
    static Handler handler;

    static int counter = 0;
    
	public static void init(Activity activity) {
		SdkConfig.activity = activity;
		// new Handler() binds to the calling thread's Looper, so init must be called on a thread
		// that has one, such as the main thread.
		handler = new Handler();
	}
}
