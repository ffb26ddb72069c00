/*
 * Shows a carousel of notices on the home screen and keeps it in step with both a local database
 * and the server. getNoticeListformData rebuilds the ViewFlipper from stored notices for the
 * current game id, restores the saved page and starts auto-flipping. getNoticefromServer posts the
 * last update time, applies the returned display settings and notice changes to the database,
 * trims the stored set to the cap, then rebuilds from the database again. Touches arrive from the
 * host activity through a GestureDetector: a tap inside a measured rectangle opens the shown
 * notice, and a fling pages manually. The touch bounds, the notice cap and the request guard are
 * static, so every instance of this fragment shares them.
 */
package com.LorvoVia.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.activity.Auto_NoticeActivity;
import com.LorvoVia.sdk.bean.notice.Auto_NoticeBean;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_notice;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_DotView;
import com.LorvoVia.sdk.view.Auto_ViewFlipper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Auto_HomeFragment extends Auto_BaseMenuFragment {

	private Context mContext;

	private Auto_HomeActivity mActivity;

	private ArrayList<Auto_NoticeBean> noticeList;

	private DisplayImageOptions options_notice;

	private Auto_ViewFlipper viewflipper;

	private RelativeLayout notice_ly;

	private Auto_DotView dotView;

	/**
	 * Zero hides the title overlay on every page and any other value shows it; it starts at 0 and
	 * is changed only by the server field enable_noticename.
	 */
	private int notice_title_is_visible;// ,0是公告不无名字，1有公告名字

	/**
	 * Bounds of the tap and fling rectangle, filled in by getCoordinate; the gesture checks treat
	 * x_min or y_min at 0 as "not yet measured" and ignore touches.
	 */
	private static float x_min = 0, x_max = 0, y_min = 0, y_max = 0;

	private final static String TAG = Auto_HomeFragment.class.getSimpleName();

	private GestureDetector detector;

	/**
	 * Cap on notices shown and stored, 6 until a server response carries a different notice_nums;
	 * being static, a new value lasts while the class stays loaded.
	 */
	private static int MAX_NOTICE_NUM = 6;

	/**
	 * Set while a server request is in flight so overlapping calls from onResume and
	 * loadServerData send only one; both callbacks clear it.
	 */
	private static boolean notice_server_is_run = false;

	/**
	 * The flipper is emptied first so repeated calls (resume, server reply) do not append
	 * duplicate pages.
	 */
	private void getNoticeListformData() {
		if (noticeList != null)
			noticeList.clear();

		if (viewflipper != null)
			viewflipper.removeAllViews();

		String game_id = Auto_UserHelper.getGameId(mContext);

		// The result is used without a null check, so getNotice must return a list, possibly
		// empty.
		noticeList = Auto_c_db_help_notice.getNotice(mContext, game_id,
				MAX_NOTICE_NUM);
		if (noticeList.size() > 0) {
			getCoordinate();

			if (dotView != null) {
				dotView.setDotCount(noticeList.size());
			}
			// Each page is added at the same index as its notice, which lets the tap handler map
			// getDisplayedChild() straight to noticeList.
			for (int i = 0; i < noticeList.size() && i < MAX_NOTICE_NUM; i++) {
				Auto_NoticeBean noticeBean = noticeList.get(i);
				setDataforNotice(noticeBean.getNoticeIamgeUrl(),
						noticeBean.getNoticeTitle(), i);
			}

			if (viewflipper != null && viewflipper.getChildCount() > 0) {
				// The saved index is reset to 0 by initData and when a notice is deleted, and
				// updated by taps and flings; with one page it is forced to 0, e.g. a saved 3
				// becomes 0.
				int savedPosition = Auto_PreferencesUtils.getIntValue(mContext,
						"notice_tab", 0);
				if (viewflipper.getChildCount() == 1)
					savedPosition = 0;

				// Animations are cleared before jumping to the saved page so the restore happens
				// without a slide, then set again for automatic flipping.
				viewflipper.setInAnimation(null);
				viewflipper.setOutAnimation(null);

				viewflipper.setDisplayedChild(savedPosition);
				if (viewflipper.getChildCount() > 1) {
					viewflipper.setFlipInterval(5000);
					viewflipper.setOutAnimation(mContext, Auto_ResourceUtils
							.getAnimResId(mContext, "auto_notice_out_leftright"));
					viewflipper.setInAnimation(mContext, Auto_ResourceUtils
							.getAnimResId(mContext, "auto_notice_in_leftright"));
					viewflipper.setAutoStart(true);
					viewflipper.startFlipping();
				}
			}
			if (mActivity != null) {
				// The activity's new-notice badge is hidden only when the unread count for this
				// game is 0.
				int unreadCount = Auto_c_db_help_notice.queryNoticeNoRread(mContext,
						game_id);
				if (unreadCount == 0) {
					mActivity.setNoticeNewVisible(View.GONE);
				} else {
					mActivity.setNoticeNewVisible(View.VISIBLE);
				}
			}
		} else {
			if (dotView != null)
				dotView.setDotCount(1);

			// With no stored notices a single placeholder page with the default image is shown;
			// noticeList stays empty, so taps and flings on it are ignored.
			setDataforNotice(null, "暂时没有公告", 0);

			if (viewflipper != null)
				viewflipper.setDisplayedChild(0);
		}

	}

	private void setDataforNotice(String url, String title, int index) {
		// Pages are built only once the fragment has a view, so calls before onCreateView add
		// nothing.
		if (getView() != null) {
			View advertising_item = getActivity().getLayoutInflater()
					.inflate(Auto_ResourceUtils.getLayoutResId(mContext,
							"auto_home_notice_item"), null);

			if (viewflipper != null) {
				advertising_item.setId(index);
				viewflipper.addView(advertising_item, index);

			}
			ImageView img = (ImageView) advertising_item
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_id_home_notice_img"));

			TextView tv_notice_title = (TextView) advertising_item
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_id_home_notice_title"));

			RelativeLayout ly_notice_title = (RelativeLayout) advertising_item
					.findViewById(Auto_ResourceUtils.getIdsResId(mContext,
							"auto_id_home_notice_text"));

			// A null url shows the default drawable directly; otherwise ImageLoader uses
			// options_notice, which also shows that drawable while loading, for an empty uri and
			// on failure.
			if (url != null)
				ImageLoader.getInstance().displayImage(url, img, options_notice);
			else {
				img.setImageResource(Auto_ResourceUtils.getDrawableResId(
						mContext, "auto_notice_default"));
			}

			if (notice_title_is_visible == 0) {
				ly_notice_title.setVisibility(View.GONE);
				tv_notice_title.setVisibility(View.GONE);

			} else {
				ly_notice_title.setVisibility(View.VISIBLE);
				tv_notice_title.setVisibility(View.VISIBLE);

				tv_notice_title.setText(title);
			}
		}
	}

	private void getCoordinate() {
		// Posting to notice_ly defers the measurement until after layout, when getWidth and
		// getHeight are no longer 0.
		if (notice_ly != null)
			notice_ly.post(new Runnable() {

				@Override
				public void run() {
					int width = notice_ly.getWidth();
					int height = notice_ly.getHeight();

					float density;
					DisplayMetrics metric = new DisplayMetrics();
					WindowManager wm = (WindowManager) mContext
							.getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(metric);
					density = metric.density;
					x_min = Auto_HomeActivity.x_min;
					y_min = Auto_HomeActivity.y_min;

					float menulayoutsize = mContext.getResources()
							.getDimension(
									Auto_ResourceUtils.getDimensResId(mContext,
											"autoTabMenuLayoutSize"));

					float homemargin = mContext.getResources().getDimension(
							Auto_ResourceUtils.getDimensResId(mContext,
									"autohomemargin"));
					float autoTitlebarHeight = mContext.getResources()
							.getDimension(
									Auto_ResourceUtils.getDimensResId(
											mContext, "autoTitlebarHeight"));
					float autoDefaultRadius = mContext.getResources()
							.getDimension(
									Auto_ResourceUtils.getDimensResId(mContext,
											"autoDefaultRadius"));
					// The activity's origin is shifted by the menu width, the home margin and a
					// 10dp inset. Example: density 2, activity x_min 0, menu 100px, margin 20px
					// gives x_min = 140, and width 600 gives x_max = 140 + 600 - 20 = 720.
					x_min = x_min + menulayoutsize + homemargin + 10 * density;

					y_min = y_min + autoTitlebarHeight + autoDefaultRadius + 10
							* density;
					x_max = x_min + width - 10 * density;
					y_max = y_min + height - 10 * density;

				}
			});
	}

	@Override
	protected void loadServerData(ILoadServerDataListener iLoadServerDataListener) {

		// Stored notices are shown at once, then the server is asked for changes before the base
		// class is notified.
		getNoticeListformData();

		getNoticefromServer();

		super.loadServerData(iLoadServerDataListener);
	}

	private void getNoticefromServer() {
		// Check-and-set of the shared flag; a call made while a request is running returns without
		// doing anything.
		if (notice_server_is_run == false) {
			notice_server_is_run = true;
			String gameid = Auto_UserHelper.getGameId(mContext);
			String notice_updatetime = Auto_PreferencesUtils.getStringValue(
					mContext, "notice_updatetime", "0");

			final HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("mid", 1008);
			params.put("gameid", gameid);
			// Sends the update time saved from the previous response, or "0" when none has been
			// saved yet.
			params.put("updateTime", notice_updatetime);
			params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
			params.put("game_version", Auto_UserHelper.getGame_version());
			params.put("channelid", Auto_UserHelper.getChannel_id());
			Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params,
					new Auto_IHttpClientPost() {

						@Override
						public void hcpoError(String body) {
							AUTODEBUG
									.d(TAG, "getNoticefromServer hcpoError body="+ body);
							// On a failed request the stored notices are shown again, and the flag
							// is cleared so the next resume can retry.
							getNoticeListformData();
							notice_server_is_run = false;
						}

						@Override
						public void hcpoOk(String body) {
							try {
								JSONObject jsonobject = (JSONObject) Auto_JsonParseHelper
										.parse(body)[0];
								// isupdata records any changed display setting, which forces a
								// rebuild even when no notices arrive.
								boolean isupdata = false;
								// only a changed notice count may require trimming the stored notices
								boolean isnumupdata = false;

								// i is reused below as scratch for the cap, the title flag, a row
								// lookup and a row count.
								int i = MAX_NOTICE_NUM;
								if (jsonobject.has("notice_nums")
										&& !jsonobject.isNull("notice_nums")) {
									i = jsonobject.getInt("notice_nums");
									if (i != MAX_NOTICE_NUM) {
										MAX_NOTICE_NUM = i;
										isupdata = true;
										isnumupdata = true;
									}
								}

								i = notice_title_is_visible;
								if (jsonobject.has("enable_noticename")
										&& !jsonobject
												.isNull("enable_noticename")) {
									i = jsonobject.getInt("enable_noticename");
									if (i != notice_title_is_visible) {
										notice_title_is_visible = i;
										isupdata = true;
									}

								}

								JSONArray noticejsons = null;
								JSONObject noticejson = null;
								boolean is_hotNotice_info = false;
								if (jsonobject.has("hotNotice_info")
										&& !jsonobject
												.isNull("hotNotice_info")) {
									noticejsons = jsonobject
											.getJSONArray("hotNotice_info");
									if (noticejsons != null
											&& noticejsons.length() > 0)
										is_hotNotice_info = true;
								}

								// Nothing is written or rebuilt unless new notices arrived or a
								// setting changed; the carousel already shows the stored data.
								if ((is_hotNotice_info | isupdata) == true) {

									if (is_hotNotice_info == true) {
										for (int j = 0; j < noticejsons
												.length(); j++) {
											noticejson = (JSONObject) noticejsons
													.get(j);
											Auto_NoticeBean noticeBean = new Auto_NoticeBean(
													noticejson);
											// Only the first entry's update time is saved, and it
											// becomes the updateTime sent with the next request.
											if (j == 0)
												Auto_PreferencesUtils
														.setString(
																mContext,
																"notice_updatetime",
																noticeBean
																		.getNoticeUpdateTime());

											noticeBean.setisRead(1);
											 i = Auto_c_db_help_notice.queryNotice(
													mContext,
													gameid,
													noticeBean.getNoticeID());
											// A notice is inserted only when queryNotice returns 0
											// for its id, so a notice sent twice is not stored
											// twice.
											if (i == 0)
												Auto_c_db_help_notice
														.addNotice(mContext,
																noticeBean);

											// An isDelete of 1 overwrites the stored row with the
											// incoming values; 0 removes the row and resets the
											// saved page to 0 so it cannot point past the
											// shortened list; other values do neither.
											if (noticeBean.getisDelete() == 1) {
												Auto_c_db_help_notice
														.updateNotice(
																mContext,
																gameid,
																noticeBean.getNoticeID(),
																noticeBean);
											} else if (noticeBean.getisDelete() == 0) {
												Auto_c_db_help_notice
														.deleteNotice(mContext,
																gameid,
																noticeBean.getNoticeID());
												Auto_PreferencesUtils
														.setInt(mContext,
																"notice_tab", 0);
											}
										}
									}
									i = Auto_c_db_help_notice.queryCountNotice(
											mContext, gameid);

									// Trimming runs only when notices arrived or the cap changed.
									// Example: 8 stored with a cap of 6 deletes 8 - 6 = 2 rows.
									if ((is_hotNotice_info | isnumupdata) == true) {
										if (i > MAX_NOTICE_NUM) {
											Auto_c_db_help_notice
													.deleteNoticeNum(
															mContext,
															gameid,
															i
																	- MAX_NOTICE_NUM);
										}
									}
									getNoticeListformData();
								}
							} catch (JSONException e) {
								// A malformed reply is logged and the stored notices are shown
								// again.
								e.printStackTrace();
								AUTODEBUG.d(TAG,
										"getNoticefromServer JSONException "
												+ e.toString());
								getNoticeListformData();
							}
							// Reached after both a good reply and a JSON error, reopening the
							// guard for later requests.
							notice_server_is_run = false;
						}
					});
		}

	}

	private GestureDetector.OnGestureListener myGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			// A tap counts only when there are notices, the bounds have been measured and the
			// point lies strictly inside the rectangle.
			if (noticeList != null && noticeList.size() > 0 && x_min > 0
					&& y_min > 0 && e.getX() > x_min && e.getX() < x_max
					&& e.getY() > y_min && e.getY() < y_max) {

				Auto_NoticeBean noticeBean = noticeList.get(viewflipper
						.getDisplayedChild());

				Intent intent = new Intent(mContext, Auto_NoticeActivity.class);
				intent.putExtra("notice", noticeBean);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// The current page is saved so the rebuild in onResume returns to the same notice
				// after the detail screen closes.
				Auto_PreferencesUtils.setInt(mContext, "notice_tab",
						viewflipper.getDisplayedChild());
				startActivity(intent);
				// The notice is marked read after the launch; the badge reflects it on the next
				// rebuild.
				Auto_c_db_help_notice.setNoticeRead(mContext,
						noticeBean.getGameId(), noticeBean.getNoticeID());
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// Flings need at least two notices and must start inside the rectangle; auto-flipping
			// stops while the page is changed by hand.
			if (noticeList != null && noticeList.size() > 1 && x_min > 0
					&& y_min > 0 && e1.getX() > x_min && e1.getX() < x_max
					&& e1.getY() > y_min && e1.getY() < y_max) {

				viewflipper.stopFlipping();
				// A leftward swipe of more than 120 px goes forward and wraps from the last page
				// to 0; with 3 notices, a swipe on page 2 shows page 0.
				if (e1.getX() - e2.getX() > 120) {

					viewflipper.setOutAnimation(mContext, Auto_ResourceUtils
							.getAnimResId(mContext, "auto_notice_out_rightleft"));
					viewflipper.setInAnimation(mContext, Auto_ResourceUtils
							.getAnimResId(mContext, "auto_notice_in_rightleft"));

					if (viewflipper.getDisplayedChild() < noticeList.size() - 1) {
						viewflipper.showNext();
					} else if (viewflipper.getDisplayedChild() == noticeList
							.size() - 1) {
						viewflipper.setDisplayedChild(0);
					}
				} else if (e1.getX() - e2.getX() < -120) {

					viewflipper.setOutAnimation(mContext,
							Auto_ResourceUtils.getAnimResId(mContext,
									"auto_notice_out_leftright"));
					viewflipper.setInAnimation(mContext,
							Auto_ResourceUtils.getAnimResId(mContext,
									"auto_notice_in_leftright"));

					if (viewflipper.getDisplayedChild() > 0) {
						viewflipper.showPrevious();
					} else if (viewflipper.getDisplayedChild() == 0) {
						viewflipper.setDisplayedChild(noticeList.size() - 1);
					}
				}
				// The page reached is saved and auto-flipping restarts at 5 s, keeping the
				// animations just set for the swipe.
				Auto_PreferencesUtils.setInt(mContext, "notice_tab",
						viewflipper.getDisplayedChild());

				viewflipper.setFlipInterval(5000);
				viewflipper.setAutoStart(true);
				viewflipper.startFlipping();
			}

			// Returns true whether or not the fling was inside the carousel.
			return true;
		}

	};

	private Auto_HomeActivity.MyOnTouchListener myOnTouchListener = new Auto_HomeActivity.MyOnTouchListener() {

		@Override
		public boolean onTouch(MotionEvent event) {
			// The host activity forwards its touch events here; detector is created in initView,
			// before any touch can arrive.
			return detector.onTouchEvent(event);
		}
	};

	@Override
	public void rigisterTouchListener() {
		if (mActivity != null)
			mActivity.registOnTouchListener(myOnTouchListener);
		super.rigisterTouchListener();
	}

	@Override
	public void unRigisterTouchListener() {
		if (mActivity != null)
			mActivity.unregistOnTouchListener(myOnTouchListener);
		super.unRigisterTouchListener();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();
		initData();

	}

	private void initView() {
		// The host must be Auto_HomeActivity, or this cast throws.
		mActivity = (Auto_HomeActivity) getActivity();

		// The listener is registered at once only when the activity's tab_index is 0; otherwise
		// rigisterTouchListener does it later.
		if (mActivity.tab_index == 0) {
			mActivity.registOnTouchListener(myOnTouchListener);

		}
		detector = new GestureDetector(mContext, myGestureListener);

		notice_ly = (RelativeLayout) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext, "auto_id_home_notice"));
		viewflipper = (Auto_ViewFlipper) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_home_notice_vf"));

		dotView = (Auto_DotView) getView().findViewById(
				Auto_ResourceUtils.getIdsResId(mContext,
						"auto_id_home_notice_dotView"));
		viewflipper.setDotView(dotView);

	}

	private void initData() {
		// All three placeholders use the same default drawable; images are stretched to fill,
		// cached in memory and on disk, and decoded as RGB_565.
		options_notice = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(
						Auto_ResourceUtils.getDrawableResId(mContext,
								"auto_notice_default"))
				.showImageOnLoading(
						Auto_ResourceUtils.getDrawableResId(mContext,
								"auto_notice_default"))
				.showImageOnFail(
						Auto_ResourceUtils.getDrawableResId(mContext,
								"auto_notice_default"))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		noticeList = new ArrayList<Auto_NoticeBean>();

		// A freshly created fragment always starts the carousel on its first page.
		Auto_PreferencesUtils.setInt(mContext, "notice_tab", 0);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Zeroed minimums make the gesture checks reject touches until getCoordinate measures
		// again for a new instance.
		x_min = 0;
		y_min = 0;

		// Relies on mActivity having been set in initView.
		mActivity.unregistOnTouchListener(myOnTouchListener);

		if (viewflipper != null) {
			viewflipper.stopFlipping();
			viewflipper.removeAllViews();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext is set here, before onActivityCreated runs initView and initData, which depend
		// on it.
		mContext = getActivity();
		return inflater
				.inflate(Auto_ResourceUtils.getLayoutResId(mContext,
						"auto_home_fragment"), container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the stored notices and asks the server again, unless a request is
		// already in flight.
		getNoticeListformData();
		getNoticefromServer();
	}
}
