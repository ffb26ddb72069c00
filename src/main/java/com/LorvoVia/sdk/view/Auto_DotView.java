/*
 * Draws a horizontal row of dotCount circles, the dot at index selected in a highlight colour and
 * the rest grey. setDotCount and setSelectedDot each store their value and call invalidate, so
 * onDraw repaints with the new state.
 */
package com.LorvoVia.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one dot per page, the current page's dot highlighted.
 */
public class Auto_DotView extends View {

	private int dotCount = 0;
	private int selected = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Auto_DotView(Context context) {
		super(context);
	}

	public Auto_DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDotCount(int count) {
		dotCount = count;
		// A selected index at or past the new count goes back to the first dot.
		if (selected >= count) {
			selected = 0;
		}
		invalidate();
	}

	public void setSelectedDot(int index) {
		selected = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Dot size follows the view height: the radius is a quarter of it, and centres are four
		// radii apart, which leaves a gap of two radii between dots.
		float radius = getHeight() / 4f;
		float step = radius * 4;
		// The row of dots is centred in the view.
		float x = (getWidth() - step * (dotCount - 1)) / 2f;
		// For example, 3 dots in a view 200 wide and 40 high give a radius of 10 and a step of 40.
		// The first centre is (200 - 40 * 2) / 2 = 60, so the centres are at 60, 100 and 140.
		for (int i = 0; i < dotCount; i++) {
			paint.setColor(i == selected ? Color.parseColor("#ff6600") : Color.parseColor("#cccccc"));
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
		}
	}
}
