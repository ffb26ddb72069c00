/*
 * Shows a paged list of users fetched from the server, with pull-to-refresh, load-more and a retry
 * tip. requestRecommend sets the page counter and loading view for the request type, then
 * dealWithDataGet posts the request on a worker thread and hands the parsed Auto_BeanFriend rows
 * back through a Handler to a callback that merges them into userInfos. userInfos is the same list
 * the adapter shows, so every change is followed by notifyDataSetChanged. A local broadcast
 * receiver, registered in onActivityCreated and removed in onDestroy, updates the relation flag of
 * matching rows.
 */
package com.LorvoVia.sdk.fragment.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_FriendActivity;
import com.LorvoVia.sdk.adapter.Auto_PopUserInfoAdapter;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_i_get_off_pop_info;
import com.LorvoVia.sdk.fragment.Auto_BaseMenuFragment;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_ListViewCanDropDownRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Auto_PopularityFragment extends Auto_BaseMenuFragment{
	
	private static final String TAG = Auto_PopularityFragment.class.getSimpleName();
	/**
	 * Request types: load-more appends a page, while init and refresh replace the rows; only init
	 * also shows the full-screen spinner.
	 */
	private static final int POP_LOAD_MORE = 1;
	private static final int POP_INIT = 2;
	private static final int POP_REFRESH = 3;
	/**
	 * Sent as pageSize with each request.
	 */
	private static final int LOAD_PAGE_COUNT = 10;

	private Auto_ListViewCanDropDownRefresh mList;
	/**
	 * The adapter is built on this same instance, so the list is changed in place and never
	 * reassigned.
	 */
	private List<Auto_BeanFriend> userInfos = new ArrayList<Auto_BeanFriend>();
	private Auto_PopUserInfoAdapter mAdapter;
	private View progressLayout;
	private ProgressBar mProgressbar;	
	private TextView mLoadfailTips;
	/**
	 * Page number sent as pageNo. For example, init requests page 0 and success sets it to 1, then
	 * a load-more asks for page 1 and a non-empty reply makes it 2.
	 */
	private long load_last_index = 0;

	public static final  Auto_PopularityFragment newInstance(int index){
		Auto_PopularityFragment f = new Auto_PopularityFragment();
		return f;
	}
	
	/**
	 * On success the list replaces the progress area only when rows exist. On failure with no
	 * rows, the clickable fail tip is shown in place of the spinner.
	 */
	private void hideLoadingView(boolean isSuccess) {
		
		if (isSuccess) {
			if( userInfos!=null && userInfos.size()>0 ) {
				mList.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
			}
		} else {
			mList.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			if(userInfos == null || userInfos.size() == 0){
				mList.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				mLoadfailTips.setVisibility(View.VISIBLE);
				mProgressbar.setVisibility(View.GONE);
			}
		}
	}
	
	private void showLoadingView() {
		
		// Only an empty list gets the full-screen spinner, so refresh and load-more over existing
		// rows keep the list visible.
		if( userInfos==null ||userInfos.size()==0 ) {
			mList.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			mProgressbar.setVisibility(View.VISIBLE);	
			mLoadfailTips.setVisibility(View.GONE);		
		} 
	}
	
	@Override
	protected void loadServerData(ILoadServerDataListener ildl) {
		 
		 
		// The first page is requested before the superclass handles the listener.
		requestRecommend(POP_INIT,ildl);
		 
		super.loadServerData(ildl);
	}

	private void requestRecommend(int type ,final ILoadServerDataListener ildl){

		// Init and refresh start again from page 0.
		if (POP_INIT == type || POP_REFRESH == type) {
			load_last_index = 0;
		}
		if (POP_INIT == type) {
			showLoadingView();
		}

		AUTODEBUG.d(TAG,"DJN:load_last_index = "+load_last_index);
		dealWithDataGet(new Auto_i_get_off_pop_info() {

			@Override
			public void success(List<Auto_BeanFriend> frs,int num) {
			
				// The reply can arrive after the activity is gone, so views are touched only while
				// it exists and is not finishing.
				if (Auto_PopularityFragment.this != null && getActivity() != null
						&& !getActivity().isFinishing()) {
					
					 if (num > 0) {
						
						if (POP_LOAD_MORE == type) {
							// A page that comes back empty leaves the counter unchanged, so the
							// next load-more asks for the same page again.
							if (frs.size() > 0 ) {

								if (userInfos.size() > 0) {
									userInfos.addAll(userInfos.size(), frs);
								} else {
									userInfos.addAll(frs);
								}
							
								load_last_index++;
							}
						} else {
							userInfos.clear();
							userInfos.addAll(frs);
						}
						
						hideLoadingView(true);
						
						// After a first page of fewer than 5 rows, load-more is turned off and its
						// footer hidden. A pull-to-refresh turns it back on. The counter becomes 1
						// so the next load-more fetches the second page.
						if(POP_INIT == type || POP_REFRESH == type) {
							mList.onRefreshComplete();
							if(userInfos.size () < 5) {
								mList.setCanLoadMore(false);
								mList.hideFooterMore();
							}
							load_last_index = 1;
						} else {
							mList.onLoadMoreComplete();
						}
						
						if(mAdapter!=null) {
							mAdapter.notifyDataSetChanged();
						}
					 } else {
						 
						 hideLoadingView(false);
						 if(POP_INIT == type || POP_REFRESH == type) {
							 mList.onRefreshComplete();
						 } else {
							 mList.setCanLoadMore(false);
							 mList.onLoadMoreComplete();
						 }
					 }

					 
					
				}				
					
				
			}
			 
			@Override
			public void failed(String reason) {
				
				
				AUTODEBUG.d(TAG,"DJNie"+reason);
				hideLoadingView(false);
				// A failed load-more turns load-more off until the next refresh re-enables it. A
				// failed init or refresh only closes the header.
				if(POP_INIT == type || POP_REFRESH == type) {
					mList.onRefreshComplete();
				} else {
					mList.setCanLoadMore(false);
					mList.onLoadMoreComplete();
				}
				
				 
			}
		});

	}
	
	private void dealWithDataGet(final Auto_i_get_off_pop_info callback) {

		
		// A Handler made with no Looper argument binds to the calling thread's Looper. Because the
		// callers run on the UI thread, every callback posted below runs there too.
		final Handler h = new Handler();
		// The page number is taken when the request is made, so a refresh that resets it meanwhile
		// leaves this request's page as it was.
		final long pageNo = load_last_index;
		Thread t = new Thread() {

			@Override
			public void run() {
				try {

					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("mid", 1029);
					params.put("usercode", Auto_UserHelper.getUserid(getActivity()));
					params.put("gameid", Auto_UserHelper.getGameId(getActivity()));
					params.put("use_inner_account", Auto_UserHelper.getUse_inner_account(getActivity()));

					params.put("pageSize", LOAD_PAGE_COUNT);
					params.put("pageNo", pageNo);
					params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
					params.put("game_version", Auto_UserHelper.getGame_version());
					params.put("channelid", Auto_UserHelper.getChannel_id());


					final String ret = Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params);

					// The first parsed element is either an error bean, and then the raw response
					// becomes the failure reason, or the JSONObject with the payload.
					Object[] retObjs = Auto_JsonParseHelper.parse(ret);
					if (retObjs[0] instanceof Auto_BeanHttpError) {
						h.post(new Runnable() {
							@Override
							public void run() {
								callback.failed(ret);
							}
						});
					} else {
						JSONObject jObj = (JSONObject) retObjs[0];

						// optInt yields 0 when "num" is missing, which takes the failure branch
						// below.
						final int num = jObj.optInt("num");

						if (num > 0) {
							final List<Auto_BeanFriend> frs = new ArrayList<Auto_BeanFriend>();

							
							
							// If "user_lists" is absent, optJSONArray gives null, length() throws,
							// and the catch below reports failure with an empty reason. Null
							// entries are skipped.
							JSONArray jaUsers = jObj.optJSONArray("user_lists");
							for (int j = 0; j < jaUsers.length(); j++) {
								JSONObject jObjU = jaUsers.optJSONObject(j);
								if (jObjU != null) {
									Auto_BeanFriend u = new Auto_BeanFriend(jObjU);
									AUTODEBUG.d(TAG, "DJN:nickname = " + u.getNickname());
									frs.add(u);
								}
							}
							
						
							// Every fetched user is written to the shared user-info cache on the
							// worker thread, before the rows reach the UI.
							for (Auto_BeanUserInfoOneItem ui : frs)
								Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(getActivity(), ui);
							

							h.post(new Runnable() {

								@Override
								public void run() {
									callback.success(frs,num);
								}
							});
						} else {
							h.post(new Runnable() {

								@Override
								public void run() {
									callback.failed("1");
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.failed("");
						}
					});
				}
			}
		};
		t.start();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout is looked up by name at runtime rather than through a generated R id.
		return inflater.inflate(Auto_ResourceUtils.getLayoutResId(getActivity(), "auto_popularity_fragment"), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		AUTODEBUG.i(TAG, "onActivityCreated");
		mList = (Auto_ListViewCanDropDownRefresh)getView().findViewById(Auto_ResourceUtils.getIdsResId(getActivity(), "auto_id_seach_result_listview"));

		progressLayout = getView().findViewById(Auto_ResourceUtils.getIdsResId(getActivity(), "auto_id_lv_common_refresh_progress"));
		mProgressbar = (ProgressBar)getView().findViewById(Auto_ResourceUtils.getIdsResId(getActivity(), "auto_id_pgb_common_loading_progress"));
		mLoadfailTips = (TextView)getView().findViewById(Auto_ResourceUtils.getIdsResId(getActivity(), "auto_id_tv_common_load_fail_tips"));
		mLoadfailTips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the fail tip retries as a load-more with the current counter, so no
				// spinner replaces the tip while the request runs.
				requestRecommend(POP_LOAD_MORE, null);
			}
		});
		
		mList.setOnRefreshListener(new Auto_ListViewCanDropDownRefresh.OnRefreshListener() {
			
			@Override
			public void onRefresh() {

				// Without a network the header is closed at once so it does not keep spinning.
				if(Auto_PhoneHelper.checkNetworkAndPrompts(getActivity())) {
					
					// This undoes the load-more shutoff left by a short first page or a failed
					// load-more before the page is fetched again.
					mList.setCanLoadMore(true);
					mList.setShowFooter(false);
					requestRecommend(POP_REFRESH,null);
										
				} else {
					mList.onRefreshComplete();
				}
				
			}
		});
		
		mList.setOnLoadListener(new Auto_ListViewCanDropDownRefresh.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				
				if(Auto_PhoneHelper.checkNetworkAndPrompts(getActivity())) {
					
					requestRecommend(POP_LOAD_MORE, null);
					
				} else {
					// The footer is closed when there is no network, so a later scroll can trigger
					// it again.
					mList.onLoadMoreComplete();
				}
			}
		});
		
		mList.setOnScrollListener(mList.getmOnScrollListener());
		
		// The adapter wraps userInfos directly, so rows added by the callbacks appear after
		// notifyDataSetChanged.
		mAdapter = new Auto_PopUserInfoAdapter(getActivity(), userInfos,127);
		mList.setAdapter(mAdapter);
		
		mAdapter.setItemOnClickListener(new Auto_PopUserInfoAdapter.PopItemOnClickLister() {
			
			@Override
			public void onItemOnClick(int position) {
				if (mAdapter != null) {
					Intent intent = new Intent(getActivity(), Auto_FriendActivity.class);
					// The tapped row's user id is passed to the friend screen as the "user_id"
					// extra.
					intent.putExtra("user_id", mAdapter.getItem(position).getUserid());
					startActivity(intent);
				}
			}
		});
		registReceiver();
		super.onActivityCreated(savedInstanceState);		
	}
	
	private void registReceiver() {
		IntentFilter iFpop = new IntentFilter("LORVOVIA_FRIEND_UPDATE");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, iFpop);
	}
	
	private void unregistReceiver() {
		if (mAdapter != null) {
			mAdapter.removeAutoUpdateInfoReceiver();
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every row whose id matches gets the new relation, which defaults to 0 when the extra
			// is missing. The isAdded check keeps a broadcast that arrives while detached from
			// touching the adapter.
			if(intent.getAction().equals("LORVOVIA_FRIEND_UPDATE") && isAdded()) {
				String userId = intent.getStringExtra("userid");
				
				int friendFlag = intent.getIntExtra("relation", 0);
				if(!TextUtils.isEmpty(userId)) {
					
					for(Auto_BeanFriend item : userInfos) {
						if(item.getUserid().equals(userId)) {
							item.setRelationFlag(friendFlag);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter's own update receiver is removed along with this fragment's receiver.
		unregistReceiver();
	}
}
