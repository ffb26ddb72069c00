package com.LorvoVia.sdk.fragment.discussion;

import android.support.v4.app.Fragment;

import com.LorvoVia.sdk.quickreturn.Auto_QuickReturnListViewOnScrollListener;

/**
 * The bottom strip of the board under the topic list. Posting is the board's post button, so the
 * strip shows nothing; it keeps the list's scroll listener that moves the bottom bar.
 */
public class Auto_DiscussionWindowInputFragment extends Fragment {

	private Auto_QuickReturnListViewOnScrollListener listener;

	public void setListener(Auto_QuickReturnListViewOnScrollListener listener) {
		this.listener = listener;
	}
}
