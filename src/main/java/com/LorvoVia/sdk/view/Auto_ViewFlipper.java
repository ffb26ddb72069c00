package com.LorvoVia.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that moves its dot view's highlight to the child it shows.
 */
public class Auto_ViewFlipper extends ViewFlipper {

	private Auto_DotView dotView;

	public Auto_ViewFlipper(Context context) {
		super(context);
	}

	public Auto_ViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDotView(Auto_DotView dotView) {
		this.dotView = dotView;
	}

	/**
	 * showNext, showPrevious and the automatic flips all end here.
	 */
	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		if (dotView != null) {
			dotView.setSelectedDot(getDisplayedChild());
		}
	}
}
