/*
 * Runs the wrapped formatter, then hands its output to Auto_SmallEmotionDefine.getExpressionString
 * together with a pattern for bracketed tokens.
 */
package com.LorvoVia.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;

import com.LorvoVia.sdk.comm.Auto_SmallEmotionDefine;

public class Auto_EmotionDecorator extends Auto_SpanFormatterDecorator {

	public Auto_EmotionDecorator(Auto_SpanFormatter component) {
		super(component);
	}
	
	@Override
	public Spannable formatSpan(Context context, Spannable span) {
		Spannable emotionSpan = super.formatSpan(context, span);
		// The pattern takes the shortest bracket pair with no whitespace inside, so "[smile]"
		// matches but "[a b]" does not.
		return Auto_SmallEmotionDefine.getExpressionString(context, emotionSpan, "\\[\\S*?\\]");
	}

}
