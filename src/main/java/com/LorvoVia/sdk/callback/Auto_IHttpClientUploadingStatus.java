package com.LorvoVia.sdk.callback;

/**
 * Progress and result of Auto_HttpClientEx.hc_post_file, on the main thread.
 */
public interface Auto_IHttpClientUploadingStatus {
	void hcusUploadingError(Object tag);

	void hcusUploading(Long done, Long total, Object tag);

	void hcusUploadingCompleted(String body, Object tag);
}
