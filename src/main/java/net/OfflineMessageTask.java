/*
 * Posts a JSON body to a URL in the background and reads "offlinemsg" from the response's "data"
 * object. A non-empty message is broadcast with action "com.xo.receive" under the extra "data",
 * which is the key MyReceive reads.
 */
package net;

import android.content.Intent;
import android.os.AsyncTask;

import payment.HttpUtils;
import payment.HttpClientFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.cocos2dx.Application.CococsApplication;
import org.json.JSONException;

final class OfflineMessageTask extends AsyncTask {
	/**
	 * The sender is not kept.
	 */
	OfflineMessageTask(OfflineMessageSender sender) {
		super();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return sendPost((String[])params);
	}
	
	protected void onPostExecute(Object response) {
		String result = (String) response;
		super.onPostExecute(result);
		
		String offlinemsg = "";
		// Example: a response of {"data":{"offlinemsg":"hi"}} broadcasts "hi". A JSONException is
		// printed and leaves offlinemsg empty, so nothing is sent.
		try {
			// data is turned into a string and parsed again, so it can be either a nested object
			// or a JSON string.
			String data = HttpUtils.getInstance().parseJson(result).get("data").toString();
			offlinemsg = HttpUtils.getInstance().parseJson(data).getString("offlinemsg");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (offlinemsg != null && !"".equals(offlinemsg)){
			Intent intent = new Intent();
			intent.setAction("com.xo.receive");
			intent.putExtra("data", offlinemsg);
			CococsApplication.context.sendBroadcast(intent);
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	private static String sendPost(String... params) {
		String body = "";

		// Any failure returns the empty body, and the connection manager is shut down on both
		// paths.
		HttpClient httpClient = HttpClientFactory.getInstance().createHttpClient();
		HttpPost httpPost = new HttpPost(params[0]);

		try {
			// The body is sent in UTF-8, labelled as JSON in UTF-8.
			StringEntity se = new StringEntity(params[1], "UTF-8");
			se.setContentType("application/json; charset=UTF-8");
			httpPost.setEntity(se);
			HttpResponse res = httpClient.execute(httpPost);
			body = HttpUtils.getInstance().readResponse(res);

			httpClient.getConnectionManager().shutdown();
		} catch (Exception ex) {
			ex.printStackTrace();
			httpClient.getConnectionManager().shutdown();
		}

		return body;
	}

}
