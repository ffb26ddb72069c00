/*
 * Base decorator that keeps a wrapped formatter and delegates to it. Subclasses call
 * super.formatSpan first and then add their own change to what it returns.
 */
package com.LorvoVia.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class Auto_SpanFormatterDecorator implements Auto_SpanFormatter {
	private Auto_SpanFormatter component;
	
	public Auto_SpanFormatterDecorator(Auto_SpanFormatter component) {
		this.component = component;
	}
	@Override
	public Spannable formatSpan(Context context, Spannable span) {
		// Wrapping the result in a new SpannableString copies its text and spans, so each layer
		// works on its own copy.
		return new SpannableString(component.formatSpan(context, span));
	}
	
}
