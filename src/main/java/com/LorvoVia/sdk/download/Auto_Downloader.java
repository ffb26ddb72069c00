/*
 * Streams url to a .tmp file in 8 KB reads and renames the file into place when done. The file
 * name is everything after the last '/', including any query string. setThreadState with any
 * nonzero value, called from another thread, ends the loop after the current read. A stopped
 * download leaves its .tmp file behind. Any IOException, including a failed rename, deletes the
 * .tmp file and reports -1. getFileSize asks about the constructor's downloadUrl, while download
 * fetches its own url argument.
 */
package com.LorvoVia.sdk.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器：把url下载到 dir/(url最后一个'/'之后的文件名)，下载中的数据先写入同名的 .tmp 文件，
 * 完成后才改为正式文件名。download()会阻塞，须在工作线程调用。
 */
public class Auto_Downloader {
	private static final int PROGRESS_INTERVAL = 1000;// 进度回调的最小间隔(毫秒)

	private final String downloadUrl;
	private volatile int threadState;// 0-下载中，其他值-停止
	private int fileSize;

	public Auto_Downloader(Context context, String downloadUrl, int threadNum) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * 文件总大小(字节)，第一次调用时向服务器查询。
	 */
	public int getFileSize() throws IOException {
		// A value of 0 or below, including the -1 that getContentLength gives when no length is
		// sent, makes the next call ask the server again.
		if (fileSize <= 0) {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			fileSize = conn.getContentLength();
			conn.disconnect();
		}
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setThreadState(int threadState) {
		this.threadState = threadState;
	}

	public void download(Context context, String url, File dir, Auto_DownloadProgressListener listener) {
		// Reset to running on every call, so a stop that was set before download() starts is
		// overwritten.
		threadState = 0;
		File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
		File tmp = new File(file.getPath() + ".tmp");
		int downloaded = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			dir.mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				long last = System.currentTimeMillis();
				int n;
				while (threadState == 0 && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					downloaded += n;
					// Interim progress is reported only while below fileSize, which stays 0 unless
					// getFileSize or setFileSize has set it. With 0, only the final call is made.
					if (downloaded < fileSize && System.currentTimeMillis() - last >= PROGRESS_INTERVAL) {
						last = System.currentTimeMillis();
						listener.onDownloadSize(downloaded);
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			if (threadState != 0) {
				return;
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("rename failed: " + file);
			}
			listener.onDownloadSize(downloaded);
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			listener.onDownloadSize(-1);
		}
	}
}
