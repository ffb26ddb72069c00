package com.jallatro.sdk.login.helper;

/**
 * The answer of a HttpClientHelper request: the reply text, or the failure's message.
 */
public interface IHttpClientPost {
	void onSuccess(String json);

	void onFailure(int statusCode, String json);
}
