package com.LorvoVia.sdk.callback;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;

/**
 * As Auto_HttpPostCallback, but onSuccess may throw; Auto_HttpClientEx then reports a parse error
 * through onFailure.
 */
public interface Auto_H_HttpPostCallBack {
	void onFailure(Auto_BeanHttpError error);

	void onSuccess(Object content) throws Exception;
}
