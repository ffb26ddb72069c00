package com.LorvoVia.sdk.callback;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;

/**
 * Result of Auto_HttpClientEx.SyncHcPost: the reply's "content" object (may be null) or the error.
 */
public interface Auto_HttpPostCallback {
	void onFailure(Auto_BeanHttpError error);

	void onSuccess(Object content);
}
