/*
 * Innermost formatter of the chain. It returns a new SpannableString of the input, so the
 * decorators above it never change the caller's spannable.
 */
package com.LorvoVia.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class Auto_SpanFormatterImpl implements Auto_SpanFormatter {

	@Override
	public Spannable formatSpan(Context context, Spannable span) {
		return new SpannableString(span);
	}

}
