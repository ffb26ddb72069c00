/*
 * Keeps a chat input area right above the soft keyboard when the activity window is full screen.
 * assistActivity creates a helper only for full-screen portrait windows and returns null
 * otherwise. The helper listens to global layout of the content root's first child and measures
 * the visible window height each time. Only when that height changes does it work out the keyboard
 * height. If a keyboard is showing, it shrinks inputView and scrolls upView up; otherwise it
 * restores both.
 */
package com.LorvoVia.sdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

/**
 * 用此类处理聊天界面的全屏模式<br>
 * 主要功能：让键盘出现后，输入框紧挨着键盘，而不用下部分有着横向的banner
 * 
 * */
public class Auto_AndroidFullScreenKeyboardBySendMain {

	private static final String TAG = Auto_AndroidFullScreenKeyboardBySendMain.class
			.getSimpleName();

	private View mChildOfContent;
	private int usableHeightPrevious;
	private RelativeLayout.LayoutParams layoutParmas;
	private Activity activity;
	private View upView;
	private View inputView;
	private int inputViewHeight;
	boolean hasDraw = false;

	private Auto_AndroidFullScreenKeyboardBySendMain(Activity a, View upView,
			View inputView) {
		this.upView = upView;
		this.inputView = inputView;
		// getHeight returns 0 before layout, so the helper must be created after inputView has
		// been laid out to capture its real height.
		this.inputViewHeight = this.inputView.getHeight();
		this.activity = a;

		FrameLayout content = (FrameLayout) activity
				.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						possiblyResizeChildOfContent();
					}
				});
		layoutParmas = (RelativeLayout.LayoutParams) this.inputView.getLayoutParams();
	}

	public static Auto_AndroidFullScreenKeyboardBySendMain assistActivity(
			Activity a, View upView, View inputView) {
		int bits = a.getWindow().getAttributes().flags;
		// OR-ing in the flag leaves the bits unchanged only if FLAG_FULLSCREEN is already set.
		if ((bits | WindowManager.LayoutParams.FLAG_FULLSCREEN) == bits
				&& !Auto_PhoneHelper.isLandscape(a)) {
			return new Auto_AndroidFullScreenKeyboardBySendMain(a, upView,
					inputView);
		}
		return null;
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		// Visible frame height, which shrinks when the keyboard covers part of the window.
		return (r.bottom - r.top);

	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		// usableHeightPrevious starts at 0, so the first layout always runs this block. Later
		// layouts run it only after a real change. This also ends the loop started by
		// setLayoutParams, which causes another layout pass.
		if (usableHeightNow != usableHeightPrevious) {
			int rootViewHeight = mChildOfContent.getRootView().getHeight();
			// Keyboard height is root height minus visible height minus the
			// autoRootLayoutVertMargin dimension. For example, 1920 − 1100 − 20 gives 800.
			int keyboardHeight = rootViewHeight
					- usableHeightNow
					- activity.getResources()
							.getDimensionPixelSize(
									Auto_ResourceUtils.getDimensResId(activity,
											"autoRootLayoutVertMargin"));
			int output = 0;

			// A gap larger than a quarter of the root counts as a keyboard, since 800 > 1920/4 =
			// 480. Smaller gaps take the reset branch.
			if (keyboardHeight > rootViewHeight / 4) {
				// With inputViewHeight 1500 and keyboard 800, the input area becomes 700 high.
				output = inputViewHeight - keyboardHeight;
				layoutParmas.height = output;
				// The scroll adds to the current offset, so each keyboard change pushes upView up
				// by the full keyboard height again.
				upView.scrollTo(0, upView.getScrollY() + keyboardHeight);
			} else {
				upView.scrollTo(0, 0);
				layoutParmas.height = inputViewHeight;
			}
			inputView.setLayoutParams(layoutParmas);
			usableHeightPrevious = usableHeightNow;
		}
	}
}
