/*
 * Runs on the downloading thread; a stopped download gets no final call.
 */
package com.LorvoVia.sdk.download;

/**
 * 下载进度回调：downloadsize为已下载的字节数，-1表示下载失败。
 */
public interface Auto_DownloadProgressListener {
	void onDownloadSize(int downloadsize);
}
