package com.LorvoVia.sdk.photo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the full-screen viewer. A pinch that ends while the pager intercepts hands it a pointer
 * it no longer tracks; the pager then throws, and that touch is left to the picture instead.
 */
public class Auto_photo_viewpager extends ViewPager {

	public Auto_photo_viewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
