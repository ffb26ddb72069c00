package com.LorvoVia.sdk.photo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted in the view with a crop frame of a fixed aspect ratio that the user drags
 * over it; getCropImage returns the picture's pixels under the frame.
 */
public class Auto_MyCropImageView extends View {

	private Drawable drawable;
	private String srcPath;
	private int cropWidth = 1, cropHeight = 1;
	private boolean canCrop = true;
	/** Where the picture is drawn, and the frame, in view coordinates. */
	private final RectF imageRect = new RectF();
	private final RectF frame = new RectF();
	private float lastX, lastY;
	private final Paint paint = new Paint();

	public Auto_MyCropImageView(Context context) {
		super(context);
	}

	public Auto_MyCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawableSrcPath(String path) {
		srcPath = path;
	}

	/**
	 * The frame keeps the ratio cropWidth:cropHeight.
	 */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		this.drawable = drawable;
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
		layoutRects(getWidth(), getHeight());
		invalidate();
	}

	public void set_b_can_crop(boolean canCrop) {
		this.canCrop = canCrop;
		invalidate();
	}

	/**
	 * Fits the picture in a w x h area (its own size while the view has none) and centres the
	 * largest frame of the crop ratio inside it, at 80 % of that.
	 */
	private void layoutRects(int w, int h) {
		if (drawable == null) {
			return;
		}
		int dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			w = dw;
			h = dh;
		}
		float scale = Math.min((float) w / dw, (float) h / dh);
		float left = (w - dw * scale) / 2, top = (h - dh * scale) / 2;
		imageRect.set(left, top, left + dw * scale, top + dh * scale);
		float fs = Math.min(imageRect.width() / cropWidth, imageRect.height() / cropHeight) * 0.8f;
		float fw = cropWidth * fs, fh = cropHeight * fs;
		frame.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2, imageRect.centerX() + fw / 2,
				imageRect.centerY() + fh / 2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutRects(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canCrop || drawable == null) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The frame follows the finger but stays on the picture.
			float dx = Math.max(imageRect.left - frame.left, Math.min(event.getX() - lastX, imageRect.right - frame.right));
			float dy = Math.max(imageRect.top - frame.top, Math.min(event.getY() - lastY, imageRect.bottom - frame.bottom));
			frame.offset(dx, dy);
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawable == null) {
			return;
		}
		drawable.setBounds((int) imageRect.left, (int) imageRect.top, (int) imageRect.right, (int) imageRect.bottom);
		drawable.draw(canvas);
		if (canCrop) {
			// Everything outside the frame is dimmed.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(128, 0, 0, 0));
			canvas.drawRect(0, 0, getWidth(), frame.top, paint);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			canvas.drawRect(frame, paint);
		}
	}

	/**
	 * The picture's pixels under the frame.
	 */
	public Bitmap getCropImage() {
		if (!(drawable instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap src = ((BitmapDrawable) drawable).getBitmap();
		float scale = src.getWidth() / imageRect.width();
		Rect r = new Rect((int) ((frame.left - imageRect.left) * scale), (int) ((frame.top - imageRect.top) * scale),
				(int) ((frame.right - imageRect.left) * scale), (int) ((frame.bottom - imageRect.top) * scale));
		r.intersect(0, 0, src.getWidth(), src.getHeight());
		return Bitmap.createBitmap(src, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
	}
}
