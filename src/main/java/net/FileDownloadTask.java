/*
 * Downloads one URL on a background thread into the temp path given by ResourceStore. It then
 * notifies the observable with "OK|key" or "fail|key", where key is the second parameter.
 */
package net;

import android.os.AsyncTask;

import payment.ResourceStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class FileDownloadTask extends AsyncTask {
	final DownloadObservable observable;

	FileDownloadTask(DownloadObservable observable) {
		super();
		this.observable = observable;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// params must hold at least the URL and the key, and the array is cast to String[].
		return downloadFile((String[]) params);
	}

	protected void onPostExecute(Object result) {
		String message = (String) result;
		super.onPostExecute(message);
		this.observable.setChanged();
		this.observable.notifyObservers(message);
	}

	private static String downloadFile(String... params) {
		String urlPath = params[0];
		String key = params[1];
		String result = "";

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(urlPath);

		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			// A missing body or any status other than 200 throws, and the catch turns that into
			// "fail|key"; key "a1", for example, gives "fail|a1".
			if (httpEntity == null || httpResponse.getStatusLine().getStatusCode() != 200) {
				throw new IOException(httpResponse.getStatusLine().toString());
			}
			FileOutputStream fileOutputStream = new FileOutputStream(ResourceStore.getInstance().getTempPath());
			try {
				// Copies in 1 MiB chunks until read returns -1, and the target file is overwritten
				// on each download.
				byte[] buffer = new byte[1024 * 1024];
				InputStream inputStream = httpEntity.getContent();
				int length = 0;
				while (-1 != (length = inputStream.read(buffer))) {
					fileOutputStream.write(buffer, 0, length);
				}

				inputStream.close();
			} finally {
				fileOutputStream.close();
			}
			result = "OK|" + key;
		} catch (Exception e1) {
			e1.printStackTrace();
			result = "fail|" + key;
		} finally {
			// The client's connections are shut down on success and on failure alike.
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}
}
