package com.LorvoVia.sdk.quickreturn;

import android.view.View;
import android.widget.AbsListView;

/**
 * Scroll listener of a list with a bottom bar: the bar slides down out of sight while the list
 * scrolls down and comes back as soon as it scrolls up. Scroll events are also handed on to the
 * list's own listener.
 */
public class Auto_QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

	private final View footer;
	private final AbsListView.OnScrollListener next;
	private int lastItem;
	private int lastTop;

	public Auto_QuickReturnListViewOnScrollListener(View footer, AbsListView.OnScrollListener next) {
		this.footer = footer;
		this.next = next;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (next != null) {
			next.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (next != null) {
			next.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		View first = view.getChildAt(0);
		if (first == null || footer == null) {
			return;
		}
		int top = first.getTop();
		// rows scrolled by since the last call: a new first row counts as one row's height
		int dy = firstVisibleItem == lastItem ? lastTop - top
				: (firstVisibleItem > lastItem ? first.getHeight() : -first.getHeight());
		lastItem = firstVisibleItem;
		lastTop = top;
		float y = Math.max(0, Math.min(footer.getHeight(), footer.getTranslationY() + dy));
		footer.setTranslationY(dy < 0 ? 0 : y);
	}
}
