/*
 * Shows the current board's topics from the local message store and refreshes them from the
 * server. loadLocal rebuilds the shared rows list from scratch each time: an optional new-topics
 * bar, then the query with last argument 2, then pages of the query with argument 1, up to shown
 * rows. refresh takes a snapshot of the stored topic ids, fetches from the server, counts the
 * incoming ones that are new, and reloads. A board switch resets the bar and the paging. A server
 * reply for a board no longer shown is dropped. Both receivers live from onActivityCreated to
 * onDestroy.
 */
package com.LorvoVia.sdk.fragment.discussion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LorvoVia.sdk.adapter.Auto_DiscussionListViewAdapter;
import com.LorvoVia.sdk.bean.discussion.Auto_BeanNewMessage;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageContent;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.bean.discussion.Auto_c_bean_message_main;
import com.LorvoVia.sdk.bean.discussion.Auto_c_group_bean;
import com.LorvoVia.sdk.callback.Auto_i_get_off_message;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.db.dao.Auto_c_group_data;
import com.LorvoVia.sdk.fragment.Auto_BaseMenuFragment;
import com.LorvoVia.sdk.helper.Auto_BroadcastHelper;
import com.LorvoVia.sdk.helper.Auto_PopupWindowHelper;
import com.LorvoVia.sdk.helper.Auto_ServerTimeHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_DiscussionHttpHelper;
import com.LorvoVia.sdk.quickreturn.Auto_QuickReturnListViewOnScrollListener;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_ListViewCanDropDownRefresh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The topic list of the current board ("0": every board): my topics that failed to send, then the
 * board's topics, pinned first and newest first, ten more per "load more". Pulling down fetches
 * the board from the server; the board chooser above the list switches the board. It fetches when
 * its page (Auto_DiscussionFragment) loads.
 */
public class Auto_DiscussionWindowMiddleFragment extends Fragment {

	private String groupId = "0";
	private Auto_ListViewCanDropDownRefresh listView;
	private TextView boardButton;
	private Auto_DiscussionListViewAdapter adapter;
	private final List<Auto_c_bean_message_main> rows = new ArrayList<Auto_c_bean_message_main>();
	/**
	 * The new-topics row from the last refresh. loadLocal puts it first until the next refresh or
	 * board switch clears it.
	 */
	private Auto_BeanNewMessage newTopics;
	/**
	 * The number of rows loadLocal reads from the paged query. It grows by one page per load-more
	 * and is reset on a board switch.
	 */
	private int shown = Auto_MessageDao.nums_one_get_message;
	private View bottomView;
	private Auto_QuickReturnListViewOnScrollListener listener;

	/** A topic page broadcasts when it is left: the list reloads its counts from the store. */
	private final BroadcastReceiver replyNumber = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadLocal();
		}
	};

	/** A sender's profile came: the rows show its name and picture. */
	private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Must be called before onActivityCreated, which hands this view to the scroll listener; a
	 * later call doesn't reach the listener.
	 */
	public void setWindowBottomView(View view) {
		bottomView = view;
	}

	public Auto_QuickReturnListViewOnScrollListener getListener() {
		return listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(Auto_ResourceUtils.getLayoutResId(getActivity(), "auto_discussion_window_middle_fragment"),
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null && getArguments().getString("group_id") != null) {
			groupId = getArguments().getString("group_id");
		}
		listView = (Auto_ListViewCanDropDownRefresh) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(getActivity(), "auto_id_discussion_topic_listview"));
		boardButton = (TextView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(getActivity(), "auto_id_discussion_board_button"));
		boardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseBoard(v);
			}
		});
		// The adapter receives groupId only here; later switches reach it through
		// update_group_bean.
		adapter = new Auto_DiscussionListViewAdapter(getActivity(), rows, listView, groupId);
		listView.setAdapter(adapter);
		listView.setCanLoadMore(true);
		listView.setOnRefreshListener(new Auto_ListViewCanDropDownRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		listView.setOnLoadListener(new Auto_ListViewCanDropDownRefresh.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Widens the window by one page and rebuilds everything from the store. loadLocal
				// turns load-more off once a page comes back short.
				shown += Auto_MessageDao.nums_one_get_message;
				loadLocal();
				listView.onLoadMoreComplete();
			}
		});
		listener = new Auto_QuickReturnListViewOnScrollListener(bottomView, listView.getmOnScrollListener());
		listView.setOnScrollListener(listener);
		// replyNumber is registered with the activity, while userReceiver goes through
		// LocalBroadcastManager. onDestroy unregisters each one the same way it was registered.
		getActivity().registerReceiver(replyNumber, new IntentFilter(Auto_AppDefine.addPrefix(getActivity(),
				"define_activity_broadcast_action_update_reply_number")));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userReceiver, new IntentFilter(
				Auto_AppDefine.addPrefix(getActivity(), Auto_BroadcastHelper.ACTION_DOWNLOAD_USER_OK)));
		showBoardName();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadLocal();
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(replyNumber);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userReceiver);
		super.onDestroy();
	}

	void loadServerData(Auto_BaseMenuFragment.ILoadServerDataListener listener) {
		refresh();
	}

	/** Shows another board; the same board again only reloads the stored topics. */
	public void onSwitchDiscussionGroup(String gid) {
		// A null or unchanged id only reloads from the store and starts no server fetch.
		if (gid == null || gid.equals(groupId)) {
			loadLocal();
			return;
		}
		groupId = gid;
		// Clearing the bar and the window keeps the old board's new-topic count and page depth
		// from carrying over.
		newTopics = null;
		shown = Auto_MessageDao.nums_one_get_message;
		adapter.update_group_bean(group(gid));
		showBoardName();
		loadLocal();
		// Stored topics show at once, and the server fetch then updates them.
		refresh();
	}

	private Auto_c_group_bean group(String gid) {
		return Auto_c_group_data.get_group_db().getGroup(getActivity(), gid, Auto_UserHelper.getUserid(getActivity()));
	}

	private void showBoardName() {
		Auto_c_group_bean group = group(groupId);
		boardButton.setText(group != null ? group.getGroup_name()
				: getString(Auto_ResourceUtils.getStringResId(getActivity(), "auto_str_all_boards")));
	}

	/** The boards to choose from, "all" first; a choice is broadcast to the board page. */
	private void chooseBoard(View anchor) {
		final Context context = getActivity();
		List<Auto_PopupWindowHelper.PopupItem> items = new ArrayList<Auto_PopupWindowHelper.PopupItem>();
		// "All" takes popup id 0 and data "0". Each board gets the next index as its id and its
		// group_id as its data.
		Auto_PopupWindowHelper.PopupItem all = new Auto_PopupWindowHelper.PopupItem(0,
				getString(Auto_ResourceUtils.getStringResId(context, "auto_str_all_boards")));
		all.setAddData("0");
		items.add(all);
		for (Auto_c_group_bean group : Auto_c_group_data.get_group_db().getGroups(context, null,
				Auto_UserHelper.getUserid(context), null, null, null, null, " order by group_special_flag asc")) {
			Auto_PopupWindowHelper.PopupItem item = new Auto_PopupWindowHelper.PopupItem(items.size(),
					group.getGroup_name());
			item.setAddData(group.getGroup_id());
			items.add(item);
		}
		new Auto_PopupWindowHelper(context, items, new Auto_PopupWindowHelper.OnPopupItemClickListener() {
			@Override
			public void onPopupItemClick(Auto_PopupWindowHelper.PopupItem item) {
				// This fragment registers no receiver for this action. The switch reaches it only
				// through a call to onSwitchDiscussionGroup.
				context.sendBroadcast(new Intent(Auto_AppDefine.addPrefix(context,
						"define_activity_broadcast_action_update_discussion_info")).putExtra("group_id",
								(String) item.getAddData()));
			}
		}).show(anchor, 0, 0);
	}

	/** Fetches the board's topics; a bar tells how many are new. */
	private void refresh() {
		// Captured so the callback can tell whether the board changed while the request ran.
		final String gid = groupId;
		final Set<String> known = new HashSet<String>();
		List<Auto_MessageItem> page;
		int offset = 0;
		// Collects the message_sn_ex of every stored topic, page by page, until a short page comes
		// back. With a page size of 10 and 25 stored topics, offsets 0, 10 and 20 return 10, 10
		// and 5 rows. With exactly 20 stored, the loop reads a third, empty page.
		do {
			page = Auto_MessageDao.getMainTopicMsgList(getActivity(), gid, Long.MAX_VALUE, false, offset, 1);
			for (Auto_MessageItem item : page) {
				known.add(item.getMessage_sn_ex());
			}
			offset += Auto_MessageDao.nums_one_get_message;
		} while (page.size() == Auto_MessageDao.nums_one_get_message);
		Auto_DiscussionHttpHelper.getDiscussionListFromSvr(getActivity().getApplicationContext(), gid, null,
				new Auto_i_get_off_message() {
					@Override
					public void success(List<Auto_MessageItem> list, int num, String title) {
						// The reply is ignored when the fragment is detached or another board is
						// now shown.
						if (!isAdded() || !gid.equals(groupId)) {
							return;
						}
						int fresh = 0;
						for (Auto_MessageItem item : list) {
							// Only items whose session uuid is "1" and that were missing from the
							// snapshot count as new.
							if ("1".equals(item.getMessage_session_uuid()) && !known.contains(item.getMessage_sn_ex())) {
								fresh++;
							}
						}
						newTopics = null;
						// No bar is shown when nothing was stored before, so a first fetch doesn't
						// announce every topic as new. Any successful refresh clears the old bar
						// first.
						if (fresh > 0 && !known.isEmpty()) {
							Auto_MessageItem bar = new Auto_MessageItem();
							bar.setmMessageContent(new Auto_MessageContent());
							bar.getmMessageContent().setMessage_text(getString(
									Auto_ResourceUtils.getStringResId(getActivity(), "auto_str_new_topics"), fresh));
							newTopics = new Auto_BeanNewMessage(bar);
						}
						// Stores the refresh moment in server time, not device time.
						Auto_PreferencesUtils.setLong(getActivity(), "topic_drop_down_refresh_time",
								Auto_ServerTimeHelper.getInstance(getActivity()).getServerTimeInMillis());
						loadLocal();
						listView.onRefreshComplete();
					}

					@Override
					public void failed(String message) {
						if (isAdded()) {
							Auto_WindowHelper.showTips(getActivity(), "获取话题失败");
							listView.onRefreshComplete();
						}
					}
				});
	}

	/** The stored topics of the board, as many pages as shown so far. */
	private void loadLocal() {
		// The adapter is null before onActivityCreated, so an early broadcast or resume does
		// nothing.
		if (adapter == null) {
			return;
		}
		// rows is the adapter's own list, so it is refilled in place and the adapter is notified
		// at the end.
		rows.clear();
		if (newTopics != null) {
			rows.add(newTopics);
		}
		for (Auto_MessageItem item : Auto_MessageDao.getMainTopicMsgList(getActivity(), groupId, Long.MAX_VALUE,
				false, 0, 2)) {
			rows.add(new Auto_c_bean_message_main(item));
		}
		int count = 0;
		for (int offset = 0; offset < shown; offset += Auto_MessageDao.nums_one_get_message) {
			List<Auto_MessageItem> page = Auto_MessageDao.getMainTopicMsgList(getActivity(), groupId, Long.MAX_VALUE,
					false, offset, 1);
			// a page comes oldest first
			Collections.reverse(page);
			for (Auto_MessageItem item : page) {
				rows.add(new Auto_c_bean_message_main(item));
			}
			count += page.size();
		}
		// Load-more stays on only when every page came back full. With shown 20 and pages of 10
		// and 4, count is 14, which is below 20, so load-more turns off.
		listView.setCanLoadMore(count >= shown);
		adapter.notifyDataSetChanged();
	}
}
