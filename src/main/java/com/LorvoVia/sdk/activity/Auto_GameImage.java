/*
 * Shows a full-screen pager of image URLs passed in the string-array extra "gameImages", opening
 * at extra "pos". onCreate binds the dot container and the pager and builds Universal Image Loader
 * options. These show one default drawable while loading, on failure and for empty URLs, and cache
 * in memory and on disk as RGB_565. Each onResume rebuilds one dot and one ImageView per URL and
 * sets a fresh MyAdapter. The activity itself listens for page changes and moves the highlighted
 * dot.
 */
package com.LorvoVia.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class Auto_GameImage extends Activity implements
		ViewPager.OnPageChangeListener {

	private Context mContext;
	private ViewPager viewPager;
	private ImageView[] mImageViews;
	private ImageView[] tips;
	private ViewGroup group;
	private DisplayImageOptions options_game;
	
	/**
	 * Marks only the dot at selectItems as focused and every other dot as unfocused.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(Auto_ResourceUtils.getDrawableResId(mContext,"auto_page_indicator_focused"));
			} else {
				tips[i].setBackgroundResource(Auto_ResourceUtils.getDrawableResId(mContext,"auto_page_indicator_unfocused"));
			}
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(this.mContext,"auto_game_image"));
		
		group = (ViewGroup) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "viewGroup"));
		viewPager = (ViewPager) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "viewPager"));
		options_game = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(Auto_ResourceUtils.getDrawableResId(mContext,"auto_game_default"))
				.showImageOnLoading(Auto_ResourceUtils.getDrawableResId(mContext,"auto_game_default"))
				.showImageOnFail(Auto_ResourceUtils.getDrawableResId(mContext,"auto_game_default"))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	/**
	 * The listener interface requires this method and onPageScrolled; only page selection changes
	 * anything here.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// position is always below the page count, so the remainder leaves it unchanged.
		setImageBackground(position % mImageViews.length);
	}

	protected void onResume() {
		super.onResume();
		
		String[] gameImages = getIntent().getStringArrayExtra("gameImages");
		int pos = getIntent().getIntExtra("pos",0);
		
		tips = new ImageView[gameImages.length];
		// The dots of an earlier resume go, so each image keeps one dot.
		group.removeAllViews();
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(Auto_GameImage.this);
			// Each dot is 10 by 10 pixels, since LayoutParams sizes are in pixels.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i] = imageView;
			// Dot 0 starts focused. When pos is not 0, setCurrentItem below changes the page and
			// onPageSelected moves the highlight to pos.
			if (i == 0) {
				tips[i].setBackgroundResource(Auto_ResourceUtils.getDrawableResId(mContext,"auto_page_indicator_focused"));
			} else {
				tips[i].setBackgroundResource(Auto_ResourceUtils.getDrawableResId(mContext,"auto_page_indicator_unfocused"));
			}

			group.addView(imageView);
		}
		
		mImageViews = new ImageView[gameImages.length];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
			// Loading is asynchronous, so each view shows the default drawable until its URL
			// arrives.
			ImageLoader.getInstance().displayImage(
					gameImages[i], imageView,
					options_game);
		}

		viewPager.setAdapter(new MyAdapter());
		// The listener is set before setCurrentItem, so the initial jump to pos reaches
		// onPageSelected.
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(pos);
	}

	/**
	 * The pages are the prebuilt ImageViews themselves. instantiateItem adds a view to the pager
	 * and returns it as the page key, destroyItem removes it, and isViewFromObject compares by
	 * identity.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViews[position
					% mImageViews.length], 0);
			return mImageViews[position % mImageViews.length];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container)
					.removeView(mImageViews[position % mImageViews.length]);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	} 
}
