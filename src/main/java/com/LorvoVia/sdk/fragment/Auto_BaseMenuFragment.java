package com.LorvoVia.sdk.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the pages shown under a menu (the home screen's tabs, the register forms). A page loads
 * its server data once its views exist, and again each time its host calls {@link #load}.
 */
public class Auto_BaseMenuFragment extends Fragment {

	private boolean loaded = false;

	public Auto_BaseMenuFragment() {
		super();
	}

	/**
	 * Handed to loadServerData by whoever asked for the load.
	 */
	public interface ILoadServerDataListener {
	}

	/**
	 * Subclasses fetch their data here and call super.
	 */
	protected void loadServerData(ILoadServerDataListener listener) {
	}

	/**
	 * Asks the page to reload; ignored until its views exist (the first load then runs in onStart).
	 */
	public void load(ILoadServerDataListener listener) {
		if (getView() != null) {
			loadServerData(listener);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!loaded) {
			loaded = true;
			loadServerData(null);
		}
	}

	/**
	 * Called by the host when the page becomes the shown one.
	 */
	public void rigisterTouchListener() {
	}

	/**
	 * Called by the host when the page stops being the shown one.
	 */
	public void unRigisterTouchListener() {
	}
}
