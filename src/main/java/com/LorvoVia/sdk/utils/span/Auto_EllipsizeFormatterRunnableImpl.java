/*
 * Formats content with an ellipsis decorator and shows the result in a TextView when run. The
 * constructor binds the view to the decorator at once. The runnable itself holds the view only
 * through a weak reference, so a view collected before run is skipped.
 */
package com.LorvoVia.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class Auto_EllipsizeFormatterRunnableImpl implements Runnable {

	private final WeakReference<TextView> textRef;
	private final Auto_EllipsizeDecorator formatter;
	private final Spannable content;
	
	private final Context context;
	
	private static final String TAG = Auto_EllipsizeFormatterRunnableImpl.class.getSimpleName();
		
	public Auto_EllipsizeFormatterRunnableImpl(	Auto_EllipsizeDecorator formatter,
			TextView textView, Context context, CharSequence content) {
		this.formatter = formatter;
		this.formatter.setTextView(textView);
		this.textRef = new WeakReference<TextView>(textView);
		// Copies the content into a Spannable because the formatter chain takes and returns that
		// type.
		this.content = Spannable.Factory.getInstance().newSpannable(content);
		this.context = context;
	}
	@Override
	public void run() {
		// The reference is checked first because it may already be cleared.
		if (textRef.get() != null) {
			textRef.get().setText(formatter.formatSpan(this.context, this.content));
		}
	}

}
