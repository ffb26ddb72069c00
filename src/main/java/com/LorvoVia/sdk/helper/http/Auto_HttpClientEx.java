/*
 * Sends form POSTs to the community server through the shared client from Auto_SmallEmotionUtils,
 * and uploads files through the async-http library. Each asynchronous form runs post on a cached
 * pool thread and turns the body into a result on that thread. It then hands the callback to
 * mainHandler, so callbacks run on the main thread. Requests run side by side, so replies can
 * reach their callbacks in a different order from the calls. A failed transport becomes either ""
 * or a marker string, which Auto_HttpPostParseHelper.parse maps to an error bean.
 */
package com.LorvoVia.sdk.helper.http;

import android.os.Handler;
import android.os.Looper;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.callback.Auto_H_HttpPostCallBack;
import com.LorvoVia.sdk.callback.Auto_HttpPostCallback;
import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.callback.Auto_IHttpClientUploadingStatus;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_SmallEmotionUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Requests to the community server: a form POST of the params map (null values are left out).
 * Every form but the blocking hcPost runs on a worker thread and reports on the main thread.
 */
public class Auto_HttpClientEx {
	private static final String TAG = Auto_HttpClientEx.class.getSimpleName();
	/**
	 * The pool has no upper bound: each request waiting on the network holds its own thread, and
	 * idle threads are reused.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** The reply body; throws on a transport failure or an HTTP status other than 200. */
	private static String post(String url, Map<String, Object> params) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// Null values are dropped. Other values are sent as String.valueOf, so an Integer 0
			// goes out as "0".
			if (e.getValue() != null)
				pairs.add(new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())));
		}
		HttpPost method = new HttpPost(url);
		method.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		HttpResponse response = Auto_SmallEmotionUtils.getDefaultClient().execute(method);
		// The body is read before the status check, so the entity is consumed even when the status
		// is not 200.
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != 200)
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
		AUTODEBUG.d(TAG, params.get("mid") + " -> " + body);
		return body;
	}

	/** The reply body, or a marker Auto_HttpPostParseHelper turns into a timeout or network error. */
	private static String postOrMarker(String url, Map<String, Object> params) {
		try {
			return post(url, params);
		} catch (InterruptedIOException e) {
			return "HTTP_TIME_OUT";
		} catch (IOException e) {
			return "HTTP_NETWORK_ERROR";
		}
	}

	private static void onMain(Runnable r) {
		mainHandler.post(r);
	}

	/** Blocking: the reply body, or "" when the request failed. Not for the main thread. */
	public static String hcPost(String url, HashMap<String, Object> params) {
		try {
			return post(url, params);
		} catch (IOException e) {
			AUTODEBUG.e(TAG, "hcPost " + e);
			// A non-200 status and a transport error both give "", so the caller can't tell them
			// apart from an empty body.
			return "";
		}
	}

	/**
	 * hcpoOk(body) when the reply's status is 0, hcpoError(body) for any other reply, hcpoError("")
	 * when the request failed.
	 */
	public static void hcPost(final String url, final HashMap<String, Object> params,
			final Auto_IHttpClientPost callback) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = post(url, params);
				} catch (IOException e) {
					// A failed request becomes "", which isStatusOk rejects, so hcpoError receives
					// "".
					body = "";
				}
				final String result = body;
				final boolean ok = isStatusOk(body);
				onMain(new Runnable() {
					@Override
					public void run() {
						if (ok)
							callback.hcpoOk(result);
						else
							callback.hcpoError(result);
					}
				});
			}
		});
	}

	private static boolean isStatusOk(String body) {
		try {
			// For example, {"status":0} is ok and {"status":3} is not. An empty or non-JSON body,
			// or one without an integer status, throws and counts as not ok.
			return new JSONObject(body).getInt("status") == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** onSuccess(content) — content may be null — or onFailure(error). */
	public static void SyncHcPost(final String url, final HashMap<String, Object> params,
			final Auto_HttpPostCallback callback) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				// parse runs here on the worker thread. The first element of its array is either
				// the content or an Auto_BeanHttpError.
				final Object[] r = Auto_HttpPostParseHelper.parse(postOrMarker(url, params));
				onMain(new Runnable() {
					@Override
					public void run() {
						if (r[0] instanceof Auto_BeanHttpError)
							callback.onFailure((Auto_BeanHttpError) r[0]);
						else
							callback.onSuccess(r[0]);
					}
				});
			}
		});
	}

	/** As SyncHcPost; an exception out of onSuccess is reported as a parse error. */
	public static void SyncHcPost_H(final String url, final HashMap<String, Object> params,
			final Auto_H_HttpPostCallBack callback) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Object[] r = Auto_HttpPostParseHelper.parse(postOrMarker(url, params));
				onMain(new Runnable() {
					@Override
					public void run() {
						if (r[0] instanceof Auto_BeanHttpError) {
							callback.onFailure((Auto_BeanHttpError) r[0]);
							return;
						}
						try {
							callback.onSuccess(r[0]);
						} catch (Exception e) {
							e.printStackTrace();
							// onFailure then receives the shared parse-error bean, even though the
							// request itself succeeded.
							callback.onFailure(Auto_JsonParseHelper.getParseJsonError());
						}
					}
				});
			}
		});
	}

	/** onSuccess({content}) or onFailure({error}). */
	public static void hcWaitPost(final String url, final HashMap<String, Object> params,
			final Auto_IAsyncCallback callback) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Object[] r = Auto_HttpPostParseHelper.parse(postOrMarker(url, params));
				onMain(new Runnable() {
					@Override
					public void run() {
						if (r[0] instanceof Auto_BeanHttpError)
							callback.onFailure(r);
						else
							callback.onSuccess(r);
					}
				});
			}
		});
	}

	/**
	 * Uploads the file at localPath (multipart field "file") to the upload address with query
	 * appended; reports progress, then the reply body or the error.
	 */
	public static void hc_post_file(final String localPath, final String query,
			final Auto_IHttpClientUploadingStatus status, final Object tag) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				try {
					// A missing or unreadable file throws here and is reported as an upload error,
					// with no request made.
					params.put("file", new File(localPath));
				} catch (IOException e) {
					error();
					return;
				}
				// SyncHttpClient runs the request on this pool thread and calls the handler on it
				// too. That is why each handler method below posts to the main thread itself.
				new SyncHttpClient().post(Auto_UrlHelper.GetUploadSrvUrl(query == null ? "" : query), params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onProgress(final long done, final long total) {
								onMain(new Runnable() {
									@Override
									public void run() {
										status.hcusUploading(done, total, tag);
									}
								});
							}

							@Override
							public void onSuccess(int code, Header[] headers, byte[] body) {
								// A null body is passed on as "" rather than null.
								final String text = body == null ? "" : new String(body, Charset.forName("UTF-8"));
								onMain(new Runnable() {
									@Override
									public void run() {
										status.hcusUploadingCompleted(text, tag);
									}
								});
							}

							@Override
							public void onFailure(int code, Header[] headers, byte[] body, Throwable t) {
								error();
							}
						});
			}

			// Both the file failure and the handler's onFailure use this, so both report with the
			// caller's tag on the main thread.
			private void error() {
				onMain(new Runnable() {
					@Override
					public void run() {
						status.hcusUploadingError(tag);
					}
				});
			}
		});
	}
}
