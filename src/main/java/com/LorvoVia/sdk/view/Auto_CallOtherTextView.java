package com.LorvoVia.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_FriendActivity;
import com.LorvoVia.sdk.comm.Auto_SmallEmotionDefine;
import com.LorvoVia.sdk.utils.Auto_CallOtherUtil;

import java.util.regex.Matcher;

/**
 * Shows a text with the mention markup {[_userId_^@name ^]} of {@link Auto_CallOtherEditText} as a
 * link "@name " and its emoji codes as pictures. Tapping a link opens that user's profile and marks
 * {@link Auto_CallOtherUtil#isClickingAt}, so the long press that may follow is not taken as one
 * on the text.
 */
public class Auto_CallOtherTextView extends TextView {

	private boolean avoidClickRepeat;
	private long lastClick;

	public Auto_CallOtherTextView(Context context) {
		super(context);
	}

	public Auto_CallOtherTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** With true, a second tap on a link within a second of the first is ignored. */
	public void setAvoidClickRepeat(boolean avoid) {
		avoidClickRepeat = avoid;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null || !Auto_CallOtherUtil.AT.matcher(text).find() && text.toString().indexOf('[') < 0) {
			super.setText(text, type);
			return;
		}
		SpannableStringBuilder b = new SpannableStringBuilder();
		Matcher m = Auto_CallOtherUtil.AT.matcher(text);
		int from = 0;
		while (m.find()) {
			b.append(text.subSequence(from, m.start()));
			int start = b.length();
			final String userId = m.group(1);
			b.append(m.group(2));
			b.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					long now = SystemClock.uptimeMillis();
					if (avoidClickRepeat && now - lastClick < 1000) {
						return;
					}
					lastClick = now;
					Auto_CallOtherUtil.isClickingAt = true;
					getContext().startActivity(new Intent(getContext(), Auto_FriendActivity.class).putExtra("user_id", userId));
				}
			}, start, b.length() - 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			from = m.end();
		}
		b.append(text.subSequence(from, text.length()));
		setMovementMethod(LinkMovementMethod.getInstance());
		super.setText(Auto_SmallEmotionDefine.getExpressionString(getContext(), b, "\\[\\S*?\\]"), type);
	}
}
