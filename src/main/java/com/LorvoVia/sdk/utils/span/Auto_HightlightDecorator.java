/*
 * Colors each match of a keyword in the wrapped formatter's output, ignoring case. Matches are
 * first collected as ranges in the spans list. Each range is then attached as a
 * ForegroundColorSpan, using the color resource named auto_color_orange, to the copy returned by
 * super. A null or empty keyword returns that copy unchanged.
 */
package com.LorvoVia.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Auto_HightlightDecorator extends Auto_SpanFormatterDecorator {

	private CharSequence keyword;
	public Auto_HightlightDecorator(Auto_SpanFormatter component, CharSequence keyword) {
		super(component);
		this.keyword = keyword;
	}
	
	@Override
	public Spannable formatSpan(Context context, Spannable span) {
		Spannable hightlightSpan = super.formatSpan(context, span);
		String text = hightlightSpan.toString();
		// Matching ignores case in the text itself, so the offsets found are the text's own even
		// where upper case is longer (such as German sharp s).
		SpannableString word = new SpannableString(text);
		if (!TextUtils.isEmpty(keyword)) {
			// The list is a field, but it is rebuilt on each call that has a keyword, so matches
			// never carry over between calls.
			spans = new ArrayList<HighlightSpan>();
			// Pattern.quote makes the keyword literal, so "a.b" matches only "a.b". With keyword
			// "tom", the text "Tom and TOM" gives the ranges 0–3 and 8–11.
			Matcher matcher = Pattern.compile(Pattern.quote(keyword.toString()),
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(word);
			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				HighlightSpan sp = new HighlightSpan();
				sp.start = start;
				sp.end = end;
				// Each match needs its own span object, because setting the same object again on a
				// Spannable moves it instead of adding a second one.
				sp.colorSpan =	new ForegroundColorSpan(context.getResources().getColor(
						Auto_ResourceUtils.getColorResId(context, "auto_color_orange")));
				spans.add(sp);
			}
			if (spans != null && spans.size() > 0) {
				for (HighlightSpan sp : spans) {
					// The spans go onto the copy made by the base decorator, so the caller's input
					// spannable is not changed.
					hightlightSpan.setSpan(sp.colorSpan, sp.start, sp.end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return hightlightSpan;
			}
			return hightlightSpan;
		} 
		return hightlightSpan;
	}
	private ArrayList<HighlightSpan> spans = null;
	/**
	 * Holds one match range together with the color span to attach there.
	 */
	private class HighlightSpan {
		int start;
		int end;
		ForegroundColorSpan colorSpan;
	}

}
