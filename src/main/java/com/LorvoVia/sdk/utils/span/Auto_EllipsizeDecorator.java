/*
 * Runs the wrapped formatter, then shortens its output to fit a set number of lines of a TextView,
 * ending with an ellipsis. setTextView must be called before formatSpan, because both the paint
 * and the width are read from that view.
 */
package com.LorvoVia.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

public class Auto_EllipsizeDecorator extends Auto_SpanFormatterDecorator {

	private static final int DEFAULT_MAX_LINES = 1;
	
	private int maxLines = DEFAULT_MAX_LINES;
	private TextView textView;
	
	public Auto_EllipsizeDecorator(Auto_SpanFormatter component) {
		super(component);
	}
	
	@Override
	public Spannable formatSpan(Context context, Spannable span) {
		// The room given is the view width times maxLines, measured as one line. For a 300 px view
		// and 2 lines, the text is cut to fit 600 px.
		CharSequence finalText = TextUtils.ellipsize(super.formatSpan(context, span),
				textView.getPaint(), textView.getWidth() * maxLines,
				TextUtils.TruncateAt.END);
		return new SpannableString(finalText);
	}
	
	public void resetMaxLines() {
		this.maxLines = DEFAULT_MAX_LINES;
	}
	
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}
	
	public void setTextView(TextView tv) {
		this.textView = tv;
	}

}
