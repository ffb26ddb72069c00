/*
 * Shows a list of image paths full screen in a swipeable pager, where each page is a zoomable
 * photo view loaded through Universal Image Loader, and tapping a photo finishes the activity. The
 * Intent extras supply the paths, the start index, the total count and a type string, and the type
 * string picks the mode. The bottom bar either removes the current path, in "send_topic" mode, or
 * saves the current image to an app picture folder by downloading or copying it on a thread pool.
 * After a save, a media scan is broadcast and a popup is shown, which a delayed handler message
 * dismisses. In "send_picture" mode the pager stays hidden while a background thread compresses
 * and rotates one local picture and then shows it in a single ImageView.
 */
package com.LorvoVia.sdk.photo.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_ActionbarBaseActivity;
import com.LorvoVia.sdk.helper.Auto_BitmapHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.photo.c_bean_event_select_pic;
import com.LorvoVia.sdk.photo.view.Auto_PhotoView;
import com.LorvoVia.sdk.photo.view.Auto_PhotoViewAttacher;
import com.LorvoVia.sdk.photo.view.Auto_photo_viewpager;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Auto_LargeImageActivity extends Auto_ActionbarBaseActivity
{
	
	/**
	 * Pager that holds one photo view per entry of pathes.
	 */
	private Auto_photo_viewpager mViewPager;

	/**
	 * Start page read from the "selector_index" extra, defaulting to 0; load_pic jumps back to it.
	 */
	public int mIndex = 0 ;

	/**
	 * Bottom bar whose click deletes or saves the current image; handler message 2 hides it and
	 * message 3 shows it again.
	 */
	private RelativeLayout photo_page_relat_sure;

	private RelativeLayout layout_text;

	/**
	 * Total shown after the "/" in the counter; it comes from "all_picture_count" and is reset to
	 * the list size after a delete.
	 */
	private int allcount = 0;

	/**
	 * Created lazily by show_popwindow_show_save and set back to null on dismiss, so the next save
	 * builds a new popup carrying its own text.
	 */
	private PopupWindow popwindow_show_save;
	
	private ImageLoader m_iamge_loader;

	private GestureDetector getsturedetector;

	/**
	 * No memory cache but disk cache on; RGB_565 uses 2 bytes per pixel instead of the 4 of
	 * ARGB_8888.
	 */
	private DisplayImageOptions options_pic_scan;

	/**
	 * Alias of progress_bar, shown while the current page's image is loading.
	 */
	private View mRotateImageView;

	private TextView textview_count;

	private TextView text_count_now;

	private ProgressBar progress_bar;

	private Bitmap mBitmap;
	
	/**
	 * Mode selector: "send_picture", "send_topic", "scan_picture" and
	 * "detai_info_head_scan_picture" have special handling, and any other value, or null, gives
	 * plain viewing.
	 */
	private String type = null;
	/**
	 * Entries may be http URLs, file URIs or bare file paths; deleting in send_topic mode and the
	 * send_picture flow both change this list.
	 */
	private ArrayList<String> pathes;
	
	private Context mContext;
	
	private String message_sn = "";
	private String session_id = "";
	
	private ImageView iv_save_or_del;
	
	private String img_url = "";
	
	/**
	 * Source picture for send_picture mode; new_loacal_path receives the compressed copy written
	 * by the background thread.
	 */
	private String upload_pic_local_path = null;
	private String new_loacal_path = null;
	private String userid;
	private Bitmap bitmap_send_pic = null;
	
	/**
	 * Number of blank leading pages before the first path; at 0, a page position equals its index
	 * in pathes.
	 */
	private int null_page_size = 0;
	
	/**
	 * Runs the save-to-gallery jobs started from the bottom bar, up to five at once.
	 */
	private ExecutorService m_o_executorService = Executors.newFixedThreadPool(5);
	
	private int densityDpi;
	/**
	 * Posted 1500 ms after the save popup appears; message 1 then dismisses it.
	 */
	Runnable runn = new Runnable()
	{
		public void run()
		{
			mHandler.sendEmptyMessage(1);
		}
	};
	/**
	 * Index into pathes of the page on screen; the bar's click handler reads it to pick the file
	 * to save or delete.
	 */
	private int photo_index = 0;
	private boolean isLoadMorePicture = true;
	private boolean isLoadFreshPicture = true;
	
	
    /**
     * Static with a WeakReference so queued messages do not keep the activity alive; message 1
     * dismisses the popup, 2 hides the bar and 3 shows it.
     */
    private static  class MyHandler extends Handler
    {
    	private final WeakReference<Auto_LargeImageActivity> mActivity;

        public MyHandler(Auto_LargeImageActivity activity)
        {
            mActivity = new WeakReference<Auto_LargeImageActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg)
        {
        	final Auto_LargeImageActivity parent = this.mActivity.get();
        	// Drops the message once the activity is gone or finishing, so no views are touched
        	// after that.
        	if (null == parent || mActivity.get().isFinishing())
        	{
        		return;
        	}
        	
			switch (msg.what)
			{
				case 1:
				{
					parent.dismiss_save_popwindow();
				}
				break;
				case 2:
				{
					parent.hideView();
				}
				break;
				
				case 3:
				{
					parent.showView();
				}
				break;
				default:
				break;
			}
		}
    }
    
    private Handler mHandler = new MyHandler(this);
	

	/**
	 * Animates and hides only when the bar is not already GONE, so repeated message 2 does not
	 * restart the fade; the text layout fades only when message_sn is empty.
	 */
	private void hideView(){
		if(photo_page_relat_sure.getVisibility() != View.GONE){
			Animation alphe = AnimationUtils.loadAnimation(mContext, Auto_ResourceUtils.getAnimResId(mContext,"auto_photo_view_alpha"));
			photo_page_relat_sure.startAnimation(alphe);
			if(Auto_CharHelper.isNull(message_sn)){
				layout_text.startAnimation(alphe);
			}
			photo_page_relat_sure.setVisibility(View.GONE);
			layout_text.setVisibility(View.GONE);
		}
	}
	/**
	 * Driven by message 3 from every pager scroll callback; layout_text is left GONE in both
	 * branches.
	 */
	private void showView(){
		photo_page_relat_sure.setVisibility(View.VISIBLE);
		if(Auto_CharHelper.isNull(message_sn)){
			layout_text.setVisibility(View.GONE);
		}else{
			layout_text.setVisibility(View.GONE);
		}
	}
    

	/**
	 * photoView通用配置
	 * 
	 * @param mImageView
	 */
	private void initPhotoView(Auto_PhotoView mImageView)
	{
		// Zoom limits: 1x minimum, 1.75x middle step, 3x maximum.
		if (null != mImageView)
		{
			mImageView.setMidScale(1.75F);
			mImageView.setMinScale(1F);
			mImageView.setMaxScale(3F);
			mImageView.setmCanScale(true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// A touch the gesture detector consumes stops here; any other touch reaches the pager and
		// photo views as usual.
		if (getsturedetector != null && getsturedetector.onTouchEvent(ev))
		{
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}
	

	@Override
	protected View inflateMenuView()
	{
		return null;
	}

	/**
	 * 退出应用将bitmap回收
	 */
	private void recycle()
	{
		// Sets the field back to null after recycling, so a second call does nothing.
		if (null != mBitmap)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	private void exit(){
		finish();
	}

	/**
	 * Clearing the field lets show_popwindow_show_save build a fresh popup next time.
	 */
	private void dismiss_save_popwindow(){
		if (popwindow_show_save != null){
			popwindow_show_save.dismiss();
			popwindow_show_save = null;
		}
	}
	
	private PagerAdapter mPagerAdapter = new PagerAdapter()
	{
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
		
		@Override
        public int getItemPosition(Object object) 
		{
			int bitmap_position = POSITION_UNCHANGED;

			if (object == null)
			{
				return bitmap_position;
			}
			String objectTag = (String) ((View) object).getTag();
			if (!Auto_CharHelper.isNull(objectTag) && objectTag.equals(img_url)){
				bitmap_position = POSITION_NONE;
			}else{
				bitmap_position = POSITION_UNCHANGED;
			}
			return bitmap_position;
        };
		


		@Override
		public int getCount()
		{
			// Page count is the paths plus the blank leading pages; a null list gives zero pages.
			return pathes != null ? (pathes.size() + null_page_size) : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position)
		{
			// Positions below null_page_size get an empty path, which loads nothing and leaves a
			// blank page.
			String path = "";
			if(position < null_page_size){
				path = "";
			}else{
				path = pathes.get(position-null_page_size);
			}
			Auto_PhotoView mImageView = new Auto_PhotoView(container.getContext());
			// A tap on the view or on the photo closes the viewer.
			mImageView
					.setOnViewTapListener(new Auto_PhotoViewAttacher.OnViewTapListener()
					{
						@Override
						public void onViewTap(View view, float x, float y)
						{
							exit();
						}
					});
			
			mImageView
				.setOnPhotoTapListener(new Auto_PhotoViewAttacher.OnPhotoTapListener()
				{
					@Override
					public void onPhotoTap(View view, float x, float y)
					{
						exit();
					}
				});

			initPhotoView(mImageView);

			// Head-picture mode loads without the listener, so it shows no spinner and no failure
			// tip.
			if (type != null && type.equals("detai_info_head_scan_picture")){
					mImageView.setTag(path);
					m_iamge_loader.displayImage(path , mImageView,options_pic_scan);
			}else{
				if(path.contains("http")){
					mImageView.setTag(path);
					m_iamge_loader.displayImage(path , mImageView,options_pic_scan,mImageLoadingListener);
				}else if(path.contains("file")){
					mImageView.setTag(path);
					m_iamge_loader.displayImage(Uri.decode(path) , mImageView,options_pic_scan,mImageLoadingListener);
				}else{
					if(!TextUtils.isEmpty(path)){
						mImageView.setTag("file:///"+path);
						m_iamge_loader.displayImage(Uri.decode("file:///"+path) , mImageView,options_pic_scan,mImageLoadingListener);
					}
				}
			}
			container.addView(mImageView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			return mImageView;
		}
	};

    @SuppressLint("NewApi")
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener()
	{
		@Override
		public void onLoadingStarted(String imageUri, View view)
		{
			// Shows the spinner only when the URI being loaded equals the view's tag.
			String tag = (String)view.getTag();
			
			if(imageUri.equals(tag)){
				mRotateImageView.setVisibility(View.VISIBLE);
			}
			

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason)
		{
			mRotateImageView.setVisibility(View.GONE);
			// A failed load hides the spinner and shows a short tip that loading the image failed.
			Auto_WindowHelper.showTips(Auto_LargeImageActivity.this,"加载图片失败");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
		{
			mRotateImageView.setVisibility(View.GONE);
			Auto_PhotoView photoView = (Auto_PhotoView) view;
			
			initPhotoView(photoView);
			
			if (photoView != null) {
				// A hardware layer cannot hold a bitmap larger than the GPU's maximum texture
				// size; for example, with a 4096 limit a 5000x3000 image gets a software layer.
				int maxTextureSize = Auto_PhoneHelper.getMaxTextureSize();
				// Layer types need API 11, and this check is strictly greater than HONEYCOMB,
				// which is API 11.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					if (loadedImage.getWidth() > maxTextureSize || loadedImage.getHeight() > maxTextureSize) {
						photoView.setLayerType(View.LAYER_TYPE_SOFTWARE , null); // Disable hardware acceleration for bitmaps larger than the max texture size
					} else {
						photoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view)
		{
			mRotateImageView.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_topic_large_image_layout"));
		
		m_iamge_loader = ImageLoader.getInstance();
		
		options_pic_scan = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(false).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Cleared before the views are bound; it is read from the Intent further down.
		type = null;
		mViewPager = (Auto_photo_viewpager) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_topic_large_image_hacky_viewpager"));
		// Keeps two pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(2);
		text_count_now  = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_topic_large_image_text_count_now"));
		iv_save_or_del = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_topic_large_image_photo_page_iv_save_or_delete"));
		layout_text = (RelativeLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_topic_large_image_text_rl"));
		progress_bar = (ProgressBar) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_topic_large_image_progressbar"));
		mRotateImageView = progress_bar;
		mViewPager.setVisibility(View.VISIBLE);
		photo_page_relat_sure = (RelativeLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_topic_large_image_photo_page_relat_sure"));

		init_top();
		set_listener();
		
		densityDpi = Auto_PhoneHelper.getDensityDpi(mContext);
		
		Intent intent = getIntent();
		// The "pathes" extra must be present and "selector_index" must be a valid index, because
		// pathes.get runs on the next lines.
		pathes = intent.getStringArrayListExtra("pathes");
		mIndex = intent.getIntExtra("selector_index", 0);
		session_id = intent.getStringExtra("session_id");
		message_sn = intent.getStringExtra("message_sn");
		photo_index = mIndex;
		img_url  = pathes.get(photo_index);
		allcount = intent.getIntExtra("all_picture_count", 0);
		type = intent.getStringExtra("type");
		userid = intent.getStringExtra("userid");
		upload_pic_local_path = intent.getStringExtra("send_pic_local_path");
		// send_picture mode attaches no adapter; the spinner stays up until the compressed image
		// is ready.
		if (type != null && type.equals("send_picture")){
			show_progress_dialog();
		}else{
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setCurrentItem(mIndex);
		}
		if (type != null && type.equals("send_topic")){
			iv_save_or_del.setImageResource(Auto_ResourceUtils.getDrawableResId(mContext,"auto_delete_pic"));
		}else{
			iv_save_or_del.setImageResource(Auto_ResourceUtils.getDrawableResId(mContext,"auto_photo_pager_down_img"));
		}
		
		if(!Auto_CharHelper.isNull(message_sn)){
			getChatImageInfo(message_sn, "", 0);
		}
		
		textview_count = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_topic_large_image_text_count"));
		// Counter reads current/total, e.g. index 2 with 5 pictures shows "3" and "/5".
		textview_count.setText("/"+String.valueOf(allcount));
		text_count_now.setText(String.valueOf(mIndex+1));
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Without message_sn the counter and photo_index follow the page. With message_sn,
				// reaching the second page or the last page calls getChatImageInfo with offset -10
				// from the first path or 10 from the current one.
				if(Auto_CharHelper.isNull(message_sn)){
					textview_count.setText("/"+String.valueOf(allcount));
					text_count_now.setText(String.valueOf(position+1));
					photo_index = position;
				}else{
					int picture_size = pathes.size();
					photo_index = position - null_page_size;
					if(photo_index == 1 && isLoadFreshPicture){
						getChatImageInfo("", pathes.get(0), -10);
					}else if(photo_index == (picture_size-1) &&  isLoadMorePicture){
						getChatImageInfo("", pathes.get(photo_index), 10);
					}
					layout_text.clearAnimation();
					layout_text.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Every scroll callback posts message 3, so any swipe brings the bottom bar back.
				mHandler.sendEmptyMessage(3);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				mHandler.sendEmptyMessage(3);
			}
		});

		// The detector's listeners all return false.
		getsturedetector = new GestureDetector(getApplicationContext(),
				new GestureDetector.SimpleOnGestureListener()
				{
				});

		getsturedetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event)
			{
				
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent event)
			{
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent event)
			{
				return false;
			}
		});
		
		if(type != null && type.equals("send_picture")){
			layout_text.setVisibility(View.GONE);
			new Thread(){
				public void run() {
					// Runs off the main thread because compressing and rotating files is slow;
					// when the source reports a rotation above zero, the compressed copy is
					// reloaded, rotated and saved back over itself.
					new_loacal_path  = Auto_FileHelper.compressSrcFileToSdcardFile(upload_pic_local_path, 500, densityDpi, true);
					int degree = Auto_BitmapHelper.readPictureDegree(upload_pic_local_path);
					if(degree > 0){
						 Bitmap small_bitmap = Auto_BitmapHelper.loadAndAdjustSizeByFileName(new_loacal_path, 500, densityDpi);
						 Bitmap new_bitmap = Auto_BitmapHelper.rotaingImageView(degree, small_bitmap);
						//保留最后副本
						if(!new_bitmap.equals(small_bitmap)){
							// 释放原图对象的内存
							Auto_BitmapHelper.free(small_bitmap);
						}
						Auto_BitmapHelper.saveBitmapToDiskFile(new_bitmap, new_loacal_path);
					}
					// View changes must run on the main thread: the original path is replaced by
					// the compressed one, the pager is hidden, and the single image is shown at
					// size 600.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							pathes.remove(upload_pic_local_path);
							pathes.add(new_loacal_path);
							findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_topic_large_image_send_picture_rl")).setVisibility(View.VISIBLE);
							findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_topic_large_image_send_picture_img")).setVisibility(View.VISIBLE);
							hide_progress_dialog();
							findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_topic_large_image_hacky_viewpager")).setVisibility(View.GONE);
							ImageView img = (ImageView) findViewById(Auto_ResourceUtils.getIdsResId(mContext,"auto_id_topic_large_image_send_picture_img"));
							img.setVisibility(View.VISIBLE);
							// Frees any earlier bitmap before loading the replacement.
							if(bitmap_send_pic != null){
								Auto_BitmapHelper.free(bitmap_send_pic);
								bitmap_send_pic = null;
							}
							bitmap_send_pic = Auto_BitmapHelper.loadAndAdjustSizeByFileName(new_loacal_path,600,densityDpi);
							img.setImageBitmap(bitmap_send_pic);
						}
					});
				};
			}.start();
		}else if((type != null && type.equals("scan_picture")) || (type != null && type.equals("detai_info_head_scan_picture"))){
			// Both scan modes show the text layout.
			layout_text.setVisibility(View.VISIBLE);
		}
		
		if (type != null && type.equals("detai_info_head_scan_picture"))
		{
			// Head-picture mode also hides the save bar.
			photo_page_relat_sure.setVisibility(View.GONE);
		}
	}

	//隐藏进度条
	private void hide_progress_dialog(){
		progress_bar.setVisibility(View.GONE);
	}
	//显示进度条
	private void show_progress_dialog(){
	 	progress_bar.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Frees the bitmaps and popup; in send_topic mode the list, which may have been trimmed by
	 * deletes, is posted on EventBus tagged "topicPulishInput".
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (null != bitmap_send_pic){
			Auto_BitmapHelper.free(bitmap_send_pic);
			bitmap_send_pic = null;
		}
		recycle();
		
		dismiss_save_popwindow();
		
		hide_progress_dialog();
		
		if (type != null && type.equals("send_topic"))
		{
			EventBus.getDefault()
			.post(new c_bean_event_select_pic(pathes,
					"topicPulishInput"));
		}
		

	}
	
	public void set_listener(){
		photo_page_relat_sure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Takes the text after the last "/", e.g. ".../pics/b.jpg" gives "b.jpg"; with no
				// slash, lastIndexOf is -1 and the whole string is kept.
				String photo_name_str = pathes.get(photo_index).substring(pathes.get(photo_index).lastIndexOf("/") + 1,pathes.get(photo_index).length());
				if (type != null && type.equals("send_topic"))
				{
					String path = pathes.get(photo_index);
						
						// Deleting the last page first steps the index back so it stays in range;
						// remove(path) drops the first equal entry, and resetting the adapter
						// rebuilds every page. Deleting the only entry empties the list and exits.
						if(pathes.size() > 1){
							
							if(photo_index == (pathes.size() - 1)){
								photo_index--;
							}
							pathes.remove(path);
							allcount = pathes.size();
							textview_count.setText("/"+String.valueOf(allcount));
							
							text_count_now.setText(String.valueOf(photo_index+1));
							mViewPager.setAdapter(mPagerAdapter);
							mViewPager.setCurrentItem(photo_index);
						}else if(pathes.size() == 1){
							pathes.clear();
							exit();
						}
						
				}else{
					String file_photo_str = Auto_FileHelper.getAppDirForSavePic();
					File photoDir = new File(file_photo_str);
					try
					{
						if (photoDir.exists() == false){
							photoDir.mkdirs();
						}
						{
							final File savedFile = new File(file_photo_str+photo_name_str);
							final String popu_show_str = "图片已保存至"+file_photo_str+"文件夹";
							// When a file of that name already exists it is only rescanned and the
							// popup shown, with no copy.
							if(null != savedFile && savedFile.exists()){
								notifty_photo_change(savedFile.getAbsolutePath());
								show_popwindow_show_save(popu_show_str);
							}else{
								
								// Downloading or copying runs on the pool to keep file and network
								// work off the main thread.
								m_o_executorService.execute(new Runnable()
								{
									
									@Override
									public void run()
									{
											String url = pathes.get(photo_index);
											ImageDownloader.Scheme sche = ImageDownloader.Scheme.ofUri(url);
											if(sche.equals(ImageDownloader.Scheme.HTTP) || sche.equals(ImageDownloader.Scheme.HTTPS)){
												String newUrl = file_photo_str+photo_name_str;
												Auto_BitmapHelper.saveBitmapFromUrl(url, newUrl, mContext);
												url = newUrl;
											}else if(sche.equals(ImageDownloader.Scheme.UNKNOWN)){
												Auto_FileHelper.CopySdcardFile(new File(url), savedFile, true);
												url = savedFile.getPath();
											}
											notifty_photo_change(url);
											if(null != url){
												// The popup is a view, so it is shown from the main
												// thread.
												runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														show_popwindow_show_save(popu_show_str);
													}
												});
											}
									}
								});
							
							}
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}
	
	/**
	 * Reattaches the adapter and returns to the start page, as onCreate does outside send_picture
	 * mode.
	 */
	public void load_pic(){
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(mIndex);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Back finishes the viewer on key release; other keys go to the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			exit();
			handled = true;
		}
		else{
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	private void getChatImageInfo(final String message_sn, String img_url, final int position) {
	}
	
	private void show_popwindow_show_save(String show_text)
	{
		// Shows nothing once the activity is finishing.
		if (this != null && !isFinishing())
		{
			// The popup is built once with its text; a later call before the dismiss reuses it and
			// keeps the first text.
			if (popwindow_show_save == null){
				View view = LayoutInflater.from(this).inflate(Auto_ResourceUtils.getLayoutResId(mContext, "auto_photo_popuwindow_show"),null);
				TextView textView= (TextView) view.findViewById(Auto_ResourceUtils.getIdsResId(mContext, "photo_popuwidow_tx"));
				textView.setText(show_text);
				popwindow_show_save = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, false);
			}
			int dp100 =  Auto_PhoneHelper.screenDpToPx(getApplicationContext(), 100);
			// A y offset of minus 100dp lifts the popup from its drop-down spot below layout_text.
			popwindow_show_save.showAsDropDown(layout_text, 0, -dp100);
			// Each show schedules its dismissal 1.5 seconds later.
			mHandler.postDelayed(runn, 1500);
		}
	}
	public void notifty_photo_change(String apphotoUri){
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+apphotoUri));
		sendBroadcast(intent);
	}
	
	private void init_top(){
	}
	
}
