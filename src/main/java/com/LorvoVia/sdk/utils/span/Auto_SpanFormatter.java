package com.LorvoVia.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;

/**
 * One step of formatting a message text; the decorators chain steps.
 */
public interface Auto_SpanFormatter {
	Spannable formatSpan(Context context, Spannable span);
}
