package com.LorvoVia.sdk.callback;

/**
 * Generic result callback; element 0 holds the result or an Auto_BeanHttpError.
 */
public interface Auto_IAsyncCallback {
	void onSuccess(Object... result);

	void onFailure(Object... result);
}
