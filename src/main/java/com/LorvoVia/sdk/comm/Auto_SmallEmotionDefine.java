package com.LorvoVia.sdk.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.LorvoVia.sdk.helper.Auto_PhoneHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The small emoticons: a message writes one as "[name]"; its picture is files/<name>.png, from the
 * pack Auto_SmallEmotionUtils downloads.
 */
public class Auto_SmallEmotionDefine {
	public static String[] smallEmotionNames = { "微笑", "大笑", "哭", "生气", "害羞", "酷", "惊讶", "睡觉", "爱心", "亲亲",
			"再见", "好的", "赞", "鄙视", "玫瑰", "礼物" };

	/**
	 * The text with each match of regex whose inner name is an emoticon shown as its picture;
	 * other text, and emoticons whose picture is not there yet, stay as they are.
	 */
	public static SpannableString getExpressionString(Context context, CharSequence text, String regex) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		List<String> names = Arrays.asList(smallEmotionNames);
		int size = Auto_PhoneHelper.screenDpToPx(context, 20);
		Matcher matcher = Pattern.compile(regex).matcher(spannable);
		while (matcher.find()) {
			String key = matcher.group();
			String name = key.substring(1, key.length() - 1);
			if (!names.contains(name))
				continue;
			File png = new File(context.getFilesDir(), name + ".png");
			Bitmap bitmap = png.isFile() ? BitmapFactory.decodeFile(png.getPath()) : null;
			if (bitmap == null)
				continue;
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
