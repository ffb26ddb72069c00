/*
 * Shows the details of one game passed in the launch Intent and lets the user download, install or
 * open it. onCreate binds the views and creates the shared handler and maps, then each onResume
 * fills in the details and picks the button state. The state is installed if the package is
 * installed, downloaded if the file is on disk, and not downloaded otherwise. A download click
 * runs a background thread around an Auto_Downloader kept in a static map keyed by download URL.
 * Its progress callbacks post messages to the static handler, which changes the views only when
 * the message's URL equals mUrl, the game now on screen. Because download state is static,
 * downloads outlive the screen and exitDownLoad stops them all.
 */
package com.LorvoVia.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.game.Auto_GameBean;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_game;
import com.LorvoVia.sdk.download.Auto_DownloadProgressListener;
import com.LorvoVia.sdk.download.Auto_Downloader;
import com.LorvoVia.sdk.helper.Auto_AppHelper;
import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏详情Activity
 * 
 */
public class Auto_GameActivity extends Auto_ActionbarBaseActivity {
	private ImageView game_icon;// 游戏图标
	private TextView game_name;// 游戏名称
	private TextView game_downnum;// 游戏下载人数
	/**
	 * 游戏介绍
	 */
	private TextView game_info;

	/**
	 * 下载按钮
	 */
	private static Button game_down_btn;

	/**
	 * 下载进度条
	 */
	private static ProgressBar game_pg;

	/**
	 * 下载速度
	 */
	private static TextView game_speed;

	/**
	 * 下载大小
	 */
	private static TextView game_size;

	/**
	 * 下载进度条容器
	 */
	private static RelativeLayout game_ly;

	/**
	 * 游戏截图容器
	 */
	private LinearLayout mGallery;

	/**
	 * 游戏截图区域容器
	 */
	private LinearLayout mGameImageLy;

	/**
	 * Game being shown, taken from the "game" Parcelable extra in inflateMenuView; initData and
	 * initDownLoad read it with no null check, so they rely on that extra being an Auto_GameBean.
	 */
	private Auto_GameBean gameBean;

	/**
	 * 游戏等级的星星
	 */
	private ImageView[] starViews;

	private LayoutInflater mInflater;

	private DisplayImageOptions options_game;

	/**
	 * 下载状态 0-未下载 2-下载完成 3-已安装
	 */
	private int mState;

	/**
	 * 游戏大礼包容器
	 */
	private LinearLayout game_downgift_ly;

	/**
	 * 游戏大礼包内容
	 */
	private TextView game_downgift;

	/**
	 * 游戏大礼包下载
	 */
	private Button game_dwongift_btn;

	/**
	 * Static so the static handler and click class can reach resources and start activities;
	 * onCreate overwrites it with the newest screen.
	 */
	private static Context mContext;
	/**
	 * Recreated by every initView; background threads read this field when they send, so their
	 * messages go to the newest handler.
	 */
	static myHandler handler;

	/**
	 * Download URL of the game now on screen, set in initDownLoad; the handler compares each
	 * message's URL with it to decide whether the visible views belong to that download.
	 */
	static String mUrl;

	private final static int DOWN_START = 1;// 下载线程开始
	private final static int DOWN_FINISH = 2;// 下载线程结束
	/**
	 * Passed as the third constructor argument of each new Auto_Downloader.
	 */
	private final static int MAX_DOWN_THREAD = 1;
	/**
	 * 3 * 60 * 1000 = 180000 ms, the delay before a timeout message fires after progress stops
	 * changing.
	 */
	private final static long DOWN_TIME_OUT = 3 * 60 * 1000;
	/**
	 * 下载消息
	 */
	private final static int MESSAGE_DOWN_START = 0;
	private final static int MESSAGE_DOWN_LOAD = 1;
	private final static int MESSAGE_DOWN_SUCCESS = 2;
	private final static int MESSAGE_DOWN_PAUSE = 3;
	private final static int MESSAGE_DOWN_ERROR = 4;
	private final static int MESSAGE_DOWN_SPEED = 5;
	private final static int MESSAGE_DOWN_NO_STORAGE = 6;
	private final static int MESSAGE_DOWN_TIME_OUT = 7;
	/**
	 * Downloader per download URL; an entry exists from the click until success, error, timeout or
	 * lack of storage removes it, and while it exists another click on that game starts nothing.
	 */
	static Map<String, Auto_Downloader> downloaders;
	/**
	 * Total file size per download URL, read by the progress message to set the progress bar
	 * maximum.
	 */
	static Map<String, Integer> filesizes;

	/**
	 * 一键退出所有下载
	 */
	public static void exitDownLoad() {
		// Null before any game screen has run initView and after a previous exit; initView creates
		// the handler before the maps, so handler is set whenever this is non-null.
		if (downloaders != null) {
			Iterator<String> it = downloaders.keySet().iterator();
			while (it.hasNext()) {
				Auto_Downloader down = downloaders.get(it.next());
				if (down != null) {
					// Every downloader gets thread state 2 and size 0 before the maps are dropped,
					// so running loaders are told to stop rather than just forgotten.
					down.setThreadState(2);
					down.setFileSize(0);
				}
			}

			// Drops queued progress messages and any delayed timeout message so none of them is
			// handled after the maps are cleared.
			handler.removeCallbacksAndMessages(null);

			downloaders.clear();
			downloaders = null;

			filesizes.clear();
			filesizes = null;
		}
	}

	/**
	 * Keeps the activity only weakly, so tips are shown only while it is alive, while view updates
	 * go through the static view fields of the newest screen.
	 */
	static class myHandler extends Handler {
		WeakReference<Auto_GameActivity> weakReference;

		public myHandler(Auto_GameActivity activity) {
			weakReference = new WeakReference<Auto_GameActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = weakReference.get();
			// arg1 is the total size for a start message and the downloaded size for progress
			// messages; speed messages carry their numbers in the Bundle instead.
			int filesize = msg.arg1;
			Auto_GameBean gameBean = (Auto_GameBean) msg.obj;
			switch (msg.what) {
			case MESSAGE_DOWN_NO_STORAGE:// 存储空间不足，不能下载。
				// Removing both entries lets a later click retry, and the button disabled by
				// onClick is enabled again.
				downloaders.remove(gameBean.getGameDownURL());
				filesizes.remove(gameBean.getGameDownURL());
				if (gameBean.getGameDownURL().equals(mUrl)) {
					game_down_btn.setEnabled(true);
				}
				if (activity != null) {
					Auto_WindowHelper.showTips(activity, "存储空间不足，无法下载");
				}
				break;
			case MESSAGE_DOWN_SUCCESS:// 下载完成
				if (activity != null) {
					String gameName = gameBean.getGameName() + "";
					Auto_WindowHelper.showTips(activity, gameName + "下载完成");
				}
				if (gameBean.getGameDownURL().equals(mUrl)) {
					game_ly.setVisibility(View.GONE);
					game_down_btn.setVisibility(View.VISIBLE);
					game_down_btn.setEnabled(true);
				}
				// Entries are removed before the file check, so the count is reported with code 2
				// and the label becomes install only when the file really exists in the download
				// directory.
				downloaders.remove(gameBean.getGameDownURL());
				filesizes.remove(gameBean.getGameDownURL());
				if (isFileExist(gameBean.getGameDownURL())) {
					uploadGameDownNum(gameBean.getGameId(), 2);
					if (gameBean.getGameDownURL().equals(mUrl)) {
						game_down_btn.setText("安装");
					}
				}
				break;
			case MESSAGE_DOWN_LOAD:// 下载进度
				if (downloaders.get(gameBean.getGameDownURL()) != null) {

					if (gameBean.getGameDownURL().equals(mUrl)) {
						// Maximum comes from filesizes, which the progress callback refreshes
						// before every message.
						game_pg.setMax(filesizes.get(mUrl));
						game_pg.setProgress(filesize);
					}
				}
				break;
			// Timeout falls through to the error case: the button is reset to download, the loader
			// gets thread state 4 and size 0, and both map entries are removed so the user can
			// start again.
			case MESSAGE_DOWN_TIME_OUT:// 下载超时
			case MESSAGE_DOWN_ERROR:// 下载出错
				if (activity != null) {
					String gameName = gameBean.getGameName() + "";
					Auto_WindowHelper.showTips(activity, gameName + "下载出错，请重新下载");
				}
				if (gameBean.getGameDownURL().equals(mUrl)) {
					game_ly.setVisibility(View.GONE);
					game_down_btn.setVisibility(View.VISIBLE);
					game_down_btn.setEnabled(true);
					game_down_btn.setText("下载");
				}
				Auto_Downloader down = downloaders.get(gameBean.getGameDownURL());
				if (down != null) {
					down.setThreadState(4);
					down.setFileSize(0);// 清零
				}
				downloaders.remove(gameBean.getGameDownURL());
				filesizes.remove(gameBean.getGameDownURL());
				break;
			case MESSAGE_DOWN_START:// 下载开始，初始化进度条
				if (activity != null) {
					String gameName = gameBean.getGameName() + "";
					Auto_WindowHelper.showTips(activity, gameName + "开始下载");
				}
				// Reports a started download (code 1) whether or not this game is on screen, then
				// swaps the button for the progress container when it is.
				uploadGameDownNum(gameBean.getGameId(), 1);
				if (gameBean.getGameDownURL().equals(mUrl)) {
					game_ly.setVisibility(View.VISIBLE);
					game_down_btn.setVisibility(View.GONE);
					game_down_btn.setEnabled(true);
					game_pg.setMax(filesize);
					game_pg.setProgress(0);
				}
				break;
			case MESSAGE_DOWN_SPEED:
				// 进度/大小/速度
				if (gameBean.getGameDownURL().equals(mUrl)) {
					// Sizes are divided by 1024 twice and labelled M; for example downloadsize
					// 5242880 and filesize 10485760 show as 5.00M/10.00M.
					int fileSize = msg.getData().getInt("filesize");
					int downloadSize = msg.getData().getInt("downloadsize");
					String speed = msg.getData().getString("speed");
					game_speed.setText(speed);// 显示下载速度
					DecimalFormat df = new DecimalFormat("0.00");
					String downloadSizeStr = String.valueOf(df.format(downloadSize / 1024f / 1024f));
					downloadSizeStr += "M" + "/";
					downloadSizeStr += df.format(fileSize / 1024f / 1024f) + "M";
					game_size.setText(downloadSizeStr);
				}
				break;
			case MESSAGE_DOWN_PAUSE:// 下载暂停
			default:
				break;
			}
		}
	};

	/**
	 * 判断是否有游戏正在下载
	 * 
	 * @return
	 */
	public static boolean isDownLoading() {
		// True when any map entry is non-null; false while the map is null, before any game screen
		// or after exitDownLoad.
		if (downloaders != null) {
			Iterator<String> it = downloaders.keySet().iterator();
			while (it.hasNext()) {
				if (downloaders.get(it.next()) != null) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isFileExist(String url) {
		// The file name is everything after the last "/", for example a/b/game.apk gives game.apk,
		// appended to the app download directory; a URL with no "/" is used whole.
		String filename = url.substring(url.lastIndexOf("/") + 1);
		File file = new File(Auto_FileHelper.getAppDownLoadDirForRoot() + filename);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected View inflateMenuView() {
		// Reads the game for the title; it returns null, so no menu view is supplied.
		Intent intent = getIntent();
		Parcelable p = intent.getParcelableExtra("game");
		if (p != null) {
			if (p instanceof Auto_GameBean) {
				gameBean = (Auto_GameBean) p;
				setTitlebarTitle(gameBean.getGameName());
			}
		}
		hideTitlebarTitle(false);
		return null;
	}

	private void initData() {
		game_info.setText(gameBean.getGameInfo());
		game_name.setText(gameBean.getGameName());
		game_downnum.setText("已有" + gameBean.getGameDownNum() + "人下载");
		// Sets the first getGameStartNum star images to the solid drawable; the others keep their
		// layout image.
		for (int i = 0; i < gameBean.getGameStartNum(); i++) {
			starViews[i].setImageResource(Auto_ResourceUtils.getDrawableResId(mContext, "auto_star_solid"));
		}
		ImageLoader.getInstance().displayImage(gameBean.getGameIconURL(), game_icon, options_game);

		final String[] imgs = gameBean.getGameImages();
		// Clearing first keeps onResume from adding the screenshots a second time.
		mGallery.removeAllViews();// onResume时重新添加截图
		if (imgs != null) {
			for (int i = 0; i < imgs.length; i++) {
				View view = mInflater.inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_game_gallery_item"), mGallery, false);
				ImageView image = (ImageView) view.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_item_image"));
				ImageLoader.getInstance().displayImage(imgs[i], image, options_game);
				// The loop index is copied into a final so each listener opens the viewer at its
				// own image, together with the full URL array.
				final int pos = i;
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(mContext, Auto_GameImage.class).putExtra("gameImages", imgs).putExtra("pos", pos));
					}
				});
				mGallery.addView(view);
			}
		} else {
			// With no image array the whole screenshot area is hidden rather than left empty.
			mGameImageLy.setVisibility(View.GONE);
		}

		// Weal state 0 hides the gift area, but its text is set in every case.
		if (gameBean.getGameWealState() == 0) {
			game_downgift_ly.setVisibility(View.GONE);
		}
		game_downgift.setText(gameBean.getGameWealDec());
	}

	private void initDownLoad() {
		mUrl = gameBean.getGameDownURL();
		// Priority is installed (3), then file present (2), then not downloaded (0); an installed
		// game whose file is still present counts as installed.
		if (Auto_AppHelper.isAppInstalled(mContext, gameBean.getGamePkg())) {
			gameBean.setGameState(3);
		} else if (isFileExist(mUrl)) {
			gameBean.setGameState(2);
		} else {
			gameBean.setGameState(0);
		}

		mState = gameBean.getGameState();
		if (mState == 0) {
			// A downloader already in the map means a download started from an earlier screen is
			// still running, so the progress container is shown instead of the button.
			if (downloaders.get(mUrl) == null) {
				game_down_btn.setText("下载");
			} else {
				game_ly.setVisibility(View.VISIBLE);
				game_down_btn.setVisibility(View.GONE);
			}
		} else if (mState == 2) {
			game_down_btn.setText("安装");
			game_ly.setVisibility(View.GONE);
			game_down_btn.setVisibility(View.VISIBLE);
		} else if (mState == 3) {
			game_down_btn.setText("打开");
			game_ly.setVisibility(View.GONE);
			game_down_btn.setVisibility(View.VISIBLE);
			// checkGameGift returning 1 marks the gift as already taken; the gift button is only
			// enabled for an installed game, since initView disables it.
			if (Auto_c_db_help_game.checkGameGift(mContext, gameBean.getGameId()) == 1) {
				game_dwongift_btn.setEnabled(false);
				game_dwongift_btn.setText("已领取");
			} else {
				game_dwongift_btn.setEnabled(true);
			}
		}

		// A new listener on each resume, because MyDownLoadClick copies the game state when it is
		// built.
		MyDownLoadClick click = new MyDownLoadClick(mContext, gameBean);
		game_down_btn.setOnClickListener(click);
	}

	private void initView() {
		game_icon = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_icon"));
		game_name = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_name"));
		game_downnum = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_downnum"));
		game_info = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_info"));
		game_down_btn = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_down_btn"));
		game_pg = (ProgressBar) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_pg"));
		game_ly = (RelativeLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_ly"));

		game_speed = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_down_speed"));
		game_size = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_down_size"));

		starViews = new ImageView[5];
		starViews[0] = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_start1"));
		starViews[1] = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_start2"));
		starViews[2] = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_start3"));
		starViews[3] = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_start4"));
		starViews[4] = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_start5"));

		// The handler and maps are created here, after setContentView; the maps are only created
		// when null, so downloads from earlier screens keep their entries.
		handler = new myHandler(this);
		if (downloaders == null) {
			downloaders = new HashMap<String, Auto_Downloader>();
		}
		if (filesizes == null) {
			filesizes = new HashMap<String, Integer>();
		}
		// The same default drawable is used for empty URLs, loading and failure; images are cached
		// in memory and on disk and decoded as RGB_565.
		options_game = new DisplayImageOptions.Builder().showImageForEmptyUri(Auto_ResourceUtils.getDrawableResId(mContext, "auto_game_default")).showImageOnLoading(Auto_ResourceUtils.getDrawableResId(mContext, "auto_game_default")).showImageOnFail(Auto_ResourceUtils.getDrawableResId(mContext, "auto_game_default")).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		mGallery = (LinearLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_gallery"));
		mGameImageLy = (LinearLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_img_ly"));
		mInflater = LayoutInflater.from(this);

		game_downgift_ly = (LinearLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_downgift_ly"));
		game_downgift = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_downgift"));
		game_dwongift_btn = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_downgift_btn"));
		// Disabled until initDownLoad finds the game installed and the gift unclaimed.
		game_dwongift_btn.setEnabled(false);

		game_dwongift_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Claims the gift with mid 1038, sending the host game id and user id plus the id
				// of the game shown.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("mid", 1038);
				params.put("gameid", Auto_UserHelper.getGameId(mContext));
				params.put("down_gameid", gameBean.getGameId());
				params.put("userid", Auto_UserHelper.getUserid(mContext));
				params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
				params.put("game_version", Auto_UserHelper.getGame_version());
				params.put("channelid", Auto_UserHelper.getChannel_id());
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params, new Auto_IHttpClientPost() {
					@Override
					public void hcpoOk(String content) {
						try {
							JSONObject exJsonObject = new JSONObject(content);
							Auto_WindowHelper.showTips(mContext, exJsonObject.optString("description"));
							// After a success the button stays disabled and the claim is stored
							// locally, which checkGameGift reads on later resumes.
							game_dwongift_btn.setEnabled(false);
							Auto_c_db_help_game.updateGameGift(mContext, gameBean.getGameId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void hcpoError(String content) {
						try {
							JSONObject exJsonObject = new JSONObject(content);
							// On error only the server's description is shown and the button stays
							// enabled for another try.
							Auto_WindowHelper.showTips(mContext, exJsonObject.optString("description"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * 游戏下载点击事件
	 * 
	 */
	static class MyDownLoadClick implements View.OnClickListener {
		Context context;
		Auto_GameBean gameBean;
		int mState;
		String url;
		long lastTotalRxBytes = 0;
		long lastTimeStamp = 0;
		int mFileSize;
		int downlength;
		boolean istimeout;

		public MyDownLoadClick(Context context, Auto_GameBean gameBean) {
			this.context = context;
			this.gameBean = gameBean;
			this.mState = gameBean.getGameState();
			this.url = gameBean.getGameDownURL();
			this.istimeout = false;
		}

		private void download(final Context context, final String downloadUrl, final File dir) {
			// All network work runs on a new thread; results reach the UI only through handler
			// messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						// 得到downloader
						Auto_Downloader loader = downloaders.get(downloadUrl);

						// 若loader为空则新建一个Downloader，并放入downloaders中
						if (loader == null) {
							loader = new Auto_Downloader(context, downloadUrl, MAX_DOWN_THREAD);
							if (loader != null) {
								downloaders.put(downloadUrl, loader);
							}
						}

						// 下载前，需要判断总大小。
						mFileSize = loader.getFileSize();
						long availableStorage = Auto_FileHelper.getAvailableStorage();
						if (mFileSize > availableStorage) {
							Message msg = handler.obtainMessage();
							msg.what = MESSAGE_DOWN_NO_STORAGE;
							msg.arg1 = mFileSize;
							msg.obj = gameBean;
							handler.sendMessage(msg);
						} else {
							filesizes.put(downloadUrl, mFileSize);

							Message msg = handler.obtainMessage();
							msg.what = MESSAGE_DOWN_START;// 下载开始
							msg.arg1 = mFileSize;
							msg.obj = gameBean;
							handler.sendMessage(msg);

							// The progress listener below runs for each size the loader reports.
							loader.download(context, downloadUrl, dir, new Auto_DownloadProgressListener() {
								@Override
								public void onDownloadSize(int downloadsize) {
									// A changed size cancels a pending timeout; an unchanged size
									// schedules one timeout message 180000 ms later, and only if
									// none is already pending.
									if (MyDownLoadClick.this.downlength != downloadsize) {
										MyDownLoadClick.this.downlength = downloadsize;
										if (istimeout) {
											handler.removeMessages(MESSAGE_DOWN_TIME_OUT);
											istimeout = false;
										}
									} else {
										if (MyDownLoadClick.this.downlength == downloadsize) {
											// 进度停滞，延时发送超时消息
											Message msg = handler.obtainMessage();
											msg.arg1 = downloadsize;
											msg.obj = gameBean;
											if (!istimeout) {
												istimeout = true;
												msg.what = MESSAGE_DOWN_TIME_OUT;
												handler.sendMessageDelayed(msg, DOWN_TIME_OUT);
											}
										}
									}
									Message msg = handler.obtainMessage();
									msg.arg1 = downloadsize;
									msg.obj = gameBean;
									// Written again on each callback so the progress message
									// always finds the size.
									filesizes.put(downloadUrl, mFileSize);
									// With mFileSize 1000: -1 gives error, 400 gives progress plus
									// a speed message, 1000 gives success and 1200 gives error.
									if (downloadsize == -1) {// 下载失败
										msg.what = MESSAGE_DOWN_ERROR;
									} else if (downloadsize == mFileSize) {// 下载完成
										msg.what = MESSAGE_DOWN_SUCCESS;

									} else if (downloadsize < mFileSize) {// 正在下载
										msg.what = MESSAGE_DOWN_LOAD;
										showNetSpeed();
									} else if (downloadsize > mFileSize) {
										msg.what = MESSAGE_DOWN_ERROR;
									}
									handler.sendMessage(msg);
								}
							});
						}
					} catch (Exception e) {
						// Any exception on this thread, including in getting the size, ends as a
						// download error with arg1 0.
						Message msg = handler.obtainMessage();
						msg.what = MESSAGE_DOWN_ERROR;
						msg.obj = gameBean;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}

		private long getTotalRxBytes() {
			// Returns 0 when per-UID traffic counting is unsupported; otherwise it returns the
			// device-wide received bytes divided by 1024.
			return TrafficStats.getUidRxBytes(mContext.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);// 转为KB
		}

		final void showNetSpeed() {
			long nowTotalRxBytes = getTotalRxBytes();
			long nowTimeStamp = System.currentTimeMillis();
			// KB received since the last call times 1000 over the elapsed ms; for example 2048 KB
			// in 1000 ms gives 2048, shown as "2 mb/s", and 500 gives "500 kb/s".
			long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));// 毫秒转换
			lastTimeStamp = nowTimeStamp;
			lastTotalRxBytes = nowTotalRxBytes;
			Message msg = handler.obtainMessage();
			msg.what = MESSAGE_DOWN_SPEED;
			msg.obj = gameBean;
			Bundle bundeData = new Bundle();
			bundeData.putInt("filesize", mFileSize);
			bundeData.putInt("downloadsize", downlength);
			if (speed > 1024) {
				bundeData.putString("speed", String.valueOf(speed / 1024) + " mb/s");
			} else {
				bundeData.putString("speed", String.valueOf(speed) + " kb/s");
			}
			msg.setData(bundeData);

			handler.sendMessage(msg);
		}

		@Override
		public void onClick(View v) {
			// Uses the state copied at construction, so the action matches what the last resume
			// showed.
			if (mState == 0) {
				Auto_Downloader downloader = downloaders.get(url);
				// When a downloader already exists for this URL the click does nothing.
				if (downloader == null) {
					if (isFileExist(url)) {
						Auto_AppHelper.installApp(context, gameBean.getGameDownURL());
					} else {
						if (Auto_PhoneHelper.isNetworkOk(context)) {
							// The speed baseline is reset right before starting so the first speed
							// figure covers only this download.
							lastTotalRxBytes = getTotalRxBytes();
							lastTimeStamp = System.currentTimeMillis();
							File file = new File(Auto_FileHelper.getAppDownLoadDirForRoot());
							download(context, url, file);
							// Disabled until the handler's start, no-storage or error message
							// enables it again.
							game_down_btn.setEnabled(false);
						} else {
							Auto_WindowHelper.showTips(context, "网络不可用");
						}
					}
				}
			} else if (mState == 2) {
				Auto_AppHelper.installApp(context, gameBean.getGameDownURL());
			} else if (mState == 3) {
				Auto_AppHelper.openApp(context, gameBean.getGamePkg());
			}
		}
	}

	/**
	 * Sends mid 1021 with code 1 when a download starts and 2 when it finishes with the file
	 * present, on its own thread and with no reply handling.
	 */
	private static void uploadGameDownNum(final String gameid, final int down) {

		new Thread() {
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("mid", 1021);
				params.put("gameid", gameid);
				params.put("down", down);
				params.put("version", LORVOVIA.LORVOVIA_VERSION_CODE);
				params.put("game_version", Auto_UserHelper.getGame_version());
				params.put("channelid", Auto_UserHelper.getChannel_id());
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params);
			};
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the layout is looked up, because resource ids are found through mContext.
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_game_activity"));
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so that, after the user installs the game and comes back, the
		// button shows open.
		initData();
		initDownLoad();
	}

	@Override
	protected void onTitlebarBackIconClick(View backLayout) {
		// Only closes the screen; running downloads stay in the static maps and keep posting
		// messages.
		finish();
	}
}
