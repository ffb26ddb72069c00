package payment;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUtils {
	private static HttpUtils instance = null;

	public static HttpUtils getInstance() {
		if (instance == null) {
			instance = new HttpUtils();
		}
		return instance;
	}

	/** Throws JSONException on text that holds no JSON object, "" included. */
	public JSONObject parseJson(String text) throws JSONException {
		return new JSONObject(text);
	}

	/** The response body, read as UTF-8. */
	public String readResponse(HttpResponse response) throws IOException {
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
