package payment;

import android.app.Activity;
import android.widget.Toast;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Whether the game's server has confirmed the signed-in user; paying needs it.
 */
public final class SdkCore {
	private volatile boolean initialized;

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** The body of a GET of url, or null when the request fails. */
	public static String fetchUrl(String url) {
		HttpClient client = HttpClientFactory.getInstance().createHttpClient();
		try {
			return HttpUtils.getInstance().readResponse(client.execute(new HttpGet(url)));
		} catch (Exception e) {
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/** Shows a toast from any thread. */
	public static void showToast(final String text, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
