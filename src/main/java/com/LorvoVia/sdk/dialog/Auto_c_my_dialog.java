package com.LorvoVia.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The waiting spinner shown while a request runs.
 */
public class Auto_c_my_dialog extends Dialog {

	public Auto_c_my_dialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		if (getWindow() != null)
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}

	/** A spinner over this activity; null when context is no running activity. */
	public static Auto_c_my_dialog getWeakSpinnerDialog(Context context) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing())
			return null;
		return new Auto_c_my_dialog(context);
	}
}
