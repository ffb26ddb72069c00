package com.LorvoVia.sdk.callback;

/**
 * Result of Auto_HttpClientEx.hcPost, on the main thread: the raw reply body when its status is
 * 0, otherwise the raw body of the failure reply, or "" when the request itself failed.
 */
public interface Auto_IHttpClientPost {
	void hcpoOk(String body);

	void hcpoError(String bodyOrEmpty);
}
