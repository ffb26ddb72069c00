/*
 * Builds a focusable PopupWindow with one text row per item, in list order, and shows it as a
 * drop-down under an anchor view. Tapping a row first dismisses the popup, then passes that row's
 * item to the listener if there is one. An empty list gives an empty white popup.
 */
package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A popup list of names under an anchor view; tapping one reports it and closes the popup.
 */
public class Auto_PopupWindowHelper {

	public static class PopupItem {
		public int id;
		public String name;
		private Object addData;

		public PopupItem(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public void setAddData(Object addData) {
			this.addData = addData;
		}

		public Object getAddData() {
			return addData;
		}
	}

	public interface OnPopupItemClickListener {
		void onPopupItemClick(PopupItem item);
	}

	private final PopupWindow popupWindow;

	public Auto_PopupWindowHelper(Context context, List<PopupItem> items, final OnPopupItemClickListener listener) {
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		// The last argument makes the popup focusable, so it takes touches and key events while
		// shown.
		popupWindow = new PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		int pad = Auto_PhoneHelper.screenDpToPx(context, 12);
		for (final PopupItem item : items) {
			TextView row = new TextView(context);
			row.setText(item.name);
			row.setTextColor(Color.BLACK);
			row.setPadding(pad, pad, pad, pad);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					if (listener != null)
						listener.onPopupItemClick(item);
				}
			});
			list.addView(row);
		}
		// The background drawable, together with setOutsideTouchable below, lets touches outside
		// the popup dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	public void show(View anchor, int xoff, int yoff) {
		popupWindow.showAsDropDown(anchor, xoff, yoff);
	}
}
