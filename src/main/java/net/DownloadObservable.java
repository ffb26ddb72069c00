package net;

import java.util.Observable;

/**
 * Downloads files; each observer gets "OK|key" or "fail|key" when a download ends.
 */
public final class DownloadObservable extends Observable {

	/** Fetches url to the store's temp path; key comes back to the observers with the result. */
	public void download(String url, String key) {
		new FileDownloadTask(this).execute(new String[] { url, key });
	}

	@Override
	public synchronized void setChanged() {
		super.setChanged();
	}
}
