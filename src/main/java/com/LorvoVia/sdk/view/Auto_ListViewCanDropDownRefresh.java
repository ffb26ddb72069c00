/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, both plain TextViews.
 * onTouchEvent turns a downward drag from the top into header padding. A release past mHeadHeight
 * sets isRefreshing and calls OnRefreshListener. A footer click, or scrolling to rest on the last
 * item once the host installs getmOnScrollListener, calls loadMore. The host ends each phase with
 * onRefreshComplete or onLoadMoreComplete, which clear the flags and restore the header and
 * footer. While a refresh runs, loadMore does nothing and touches go straight to the ListView.
 */
package com.LorvoVia.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的ListView：下拉头部松开后回调OnRefreshListener，
 * 点击底部或(自动加载时)滚动到底部回调OnLoadMoreListener。
 */
public class Auto_ListViewCanDropDownRefresh extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int RATIO = 2;// 手指移动距离与头部拉开高度之比

	private TextView mHeadView;
	private TextView mFootView;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	/**
	 * mHeadHeight is 50 dp in pixels. It is both the pull that triggers a refresh and the height
	 * the header keeps while refreshing.
	 */
	private final int mHeadHeight;
	/**
	 * mStartY is the y where the current pull began counting, or -1 while no pull is being
	 * tracked.
	 */
	private float mStartY = -1;
	private boolean isRefreshing;
	private boolean isLoadingMore;
	private boolean mCanRefresh = true;
	private boolean mCanLoadMore = true;
	private boolean mAutoLoadMore = true;

	private OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 自动加载：停在最后一项时加载下一页
			if (mAutoLoadMore && scrollState == SCROLL_STATE_IDLE
					&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
					&& getLastVisiblePosition() == getCount() - 1) {
				// The item-count check means a list holding only its header and footer never
				// starts a load on its own.
				loadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	public Auto_ListViewCanDropDownRefresh(Context context) {
		this(context, null);
	}

	public Auto_ListViewCanDropDownRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At a density of 2.0 this is 100 px.
		mHeadHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeadView = newItemView(context);
		// The header starts collapsed, with its top padding equal to minus its text height.
		setHeadHeight(0);
		addHeaderView(mHeadView, null, false);
		mFootView = newItemView(context);
		mFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFootView, null, false);
		// This sets the footer text for the starting state: not loading, more pages available,
		// auto-load on.
		onLoadMoreComplete();
	}

	private TextView newItemView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	private void setHeadHeight(int height) {
		// 头部高度 = 文字高度 + 上边距，上边距为负时头部被收起
		mHeadView.setText(isRefreshing ? "正在刷新..." : height >= mHeadHeight ? "松开刷新" : "下拉刷新");
		// Padding is zeroed before measuring so that getMeasuredHeight is the text alone. The top
		// padding then becomes height minus text height: with 40 px of text, a height of 0 gives
		// -40 (hidden) and a height of 100 gives 60.
		mHeadView.setPadding(0, 0, 0, 0);
		mHeadView.measure(0, 0);
		mHeadView.setPadding(0, height - mHeadView.getMeasuredHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCanRefresh && !isRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a touch that starts while the header row is the first visible row can pull.
				mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that scrolls the list back to the top starts tracking from that point.
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = ev.getY();
				}
				if (mStartY >= 0 && ev.getY() > mStartY) {
					// The header grows by half the finger travel, so a 240 px drag gives 120.
					// Returning true consumes the move, so the list does not scroll during the
					// pull.
					setHeadHeight((int) (ev.getY() - mStartY) / RATIO);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A refresh needs finger travel of at least RATIO times mHeadHeight, for example
				// 200 px when mHeadHeight is 100. With no refresh listener set, the header simply
				// collapses.
				boolean release = mStartY >= 0 && (ev.getY() - mStartY) / RATIO >= mHeadHeight;
				mStartY = -1;
				if (release && mRefreshListener != null) {
					isRefreshing = true;
					setHeadHeight(mHeadHeight);
					mRefreshListener.onRefresh();
				} else {
					setHeadHeight(0);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void loadMore() {
		// This guard allows only one load at a time, none during a refresh, and none once
		// mCanLoadMore is false.
		if (mCanLoadMore && !isLoadingMore && !isRefreshing && mLoadMoreListener != null) {
			isLoadingMore = true;
			setFootText();
			mLoadMoreListener.onLoadMore();
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public OnScrollListener getmOnScrollListener() {
		return mOnScrollListener;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		setHeadHeight(0);
		if (mCanLoadMore) {
			setShowFooter(true);
		}
	}

	public void onLoadMoreComplete() {
		isLoadingMore = false;
		setFootText();
		if (mCanLoadMore) {
			setShowFooter(true);
		}
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		setFootText();
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
		setFootText();
	}

	private void setFootText() {
		mFootView.setText(isLoadingMore ? "正在加载..." : !mCanLoadMore ? "没有更多了" : mAutoLoadMore ? "上拉加载更多" : "点击加载更多");
	}

	/** 显示/去掉底部“加载更多”，去掉后在下一次刷新或加载完成时(还能加载时)再显示 */
	public void setShowFooter(boolean show) {
		if (!show) {
			// Clearing the flag lets loadMore run again once the footer is shown again.
			isLoadingMore = false;
			removeFooterView(mFootView);
		} else if (getFooterViewsCount() == 0) {
			// The count check keeps the footer from being added twice.
			addFooterView(mFootView, null, false);
		}
	}

	public void hideFooterMore() {
		setShowFooter(false);
	}

	/** 去掉下拉刷新头部 */
	public void hideHeaderMore() {
		// With mCanRefresh false, onTouchEvent skips all pull handling.
		mCanRefresh = false;
		removeHeaderView(mHeadView);
	}
}
