/*
 * Builds a message dialog in code with no layout file. The Builder collects icon, title, message
 * and two button texts with their listeners, and create() lays them out in a white vertical
 * LinearLayout padded by 16dp. The title row appears when a title or icon is set, and the message
 * row when a message is set. Each button appears only when its text is set. A button without a
 * listener dismisses the dialog on click. A button with a listener leaves dismissing to that
 * listener.
 */
package com.LorvoVia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.helper.Auto_PhoneHelper;

/**
 * A question dialog: icon and title, message, and up to two buttons.
 */
public class Auto_CustomDialog extends Dialog {

	public Auto_CustomDialog(Context context) {
		super(context);
		// requestWindowFeature has to run before any content is set, and create() calls
		// setContentView only after this constructor has returned.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private final Context context;
		private int icon;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Auto_CustomDialog create() {
			final Auto_CustomDialog dialog = new Auto_CustomDialog(context);
			// 16dp converted to pixels for this screen. It is used as the outer padding, as the
			// message's top and bottom padding, and halved as the gap between the icon and the
			// title text.
			int pad = Auto_PhoneHelper.screenDpToPx(context, 16);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(pad, pad, pad, pad);
			root.setBackgroundColor(Color.WHITE);
			// An icon alone still gets this row; with a null title the TextView shows only the
			// drawable.
			if (title != null || icon != 0) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextSize(18);
				titleView.setTextColor(Color.BLACK);
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				titleView.setCompoundDrawablePadding(pad / 2);
				// An icon of 0 means no left drawable, because this call treats resource id 0 as
				// none.
				titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				root.addView(titleView);
			}
			if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setTextColor(Color.DKGRAY);
				messageView.setPadding(0, pad, 0, pad);
				root.addView(messageView);
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setGravity(Gravity.END);
			// Negative is added before positive, and the row is aligned to the end, so the
			// positive button lands at the far end.
			addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			root.addView(buttons);
			dialog.setContentView(root);
			return dialog;
		}

		/**
		 * Adds nothing when text is null. On click, the listener gets the dialog and the
		 * DialogInterface button constant, and it must dismiss the dialog itself if the dialog
		 * should close.
		 */
		private void addButton(final Auto_CustomDialog dialog, LinearLayout buttons, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null)
				return;
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onClick(dialog, which);
					else
						dialog.dismiss();
				}
			});
			buttons.addView(button);
		}
	}
}
