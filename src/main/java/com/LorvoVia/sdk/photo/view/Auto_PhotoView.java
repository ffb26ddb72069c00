package com.LorvoVia.sdk.photo.view;

import android.content.Context;

import uk.co.senab.photoview.PhotoView;

/**
 * A picture of the full-screen viewer: pinch and double-tap zoom between the min and max scale,
 * pan, and tap callbacks (the PhotoView library).
 */
public class Auto_PhotoView extends PhotoView {

	public Auto_PhotoView(Context context) {
		super(context);
	}

	/** Whether the picture can be zoomed. */
	public void setmCanScale(boolean canScale) {
		setZoomable(canScale);
	}
}
