package payment;

import java.io.File;

import org.cocos2dx.Application.CococsApplication;

public final class ResourceStore {
	private static ResourceStore instance = null;

	public static ResourceStore getInstance() {
		if (instance == null) {
			instance = new ResourceStore();
		}
		return instance;
	}

	/** The app's own file that a download is written to. */
	public String getTempPath() {
		return new File(CococsApplication.context.getCacheDir(), "download.tmp").getPath();
	}
}
