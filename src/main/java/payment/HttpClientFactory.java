package payment;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpClientFactory {
	private static HttpClientFactory instance = null;

	public static HttpClientFactory getInstance() {
		if (instance == null) {
			instance = new HttpClientFactory();
		}
		return instance;
	}

	/** A new client each call: the caller shuts its connection manager down when done. */
	public HttpClient createHttpClient() {
		return new DefaultHttpClient();
	}
}
