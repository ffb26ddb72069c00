package com.LorvoVia.sdk.photo.view;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The zoom and tap handling of {@link Auto_PhotoView}, from the PhotoView library; its tap
 * listener interfaces (OnViewTapListener, OnPhotoTapListener) are the ones the viewer implements.
 */
public class Auto_PhotoViewAttacher extends PhotoViewAttacher {

	public Auto_PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
