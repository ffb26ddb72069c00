package com.LorvoVia.sdk.helper;

import android.content.Context;

import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Masks banned words in what the user sends. The words come from the list the app ships
 * (res/raw/auto_filter_words, one a line), loaded by init after each login; before that, text
 * passes unchanged.
 */
public class Auto_StringFilterHelper {
	private static final Auto_StringFilterHelper instance = new Auto_StringFilterHelper();
	private volatile List<String> words = new ArrayList<String>();

	public static Auto_StringFilterHelper getInstance() {
		return instance;
	}

	public void init(Context context) {
		List<String> list = new ArrayList<String>();
		int id = Auto_ResourceUtils.getRawResId(context, "auto_filter_words");
		if (id == 0)
			return;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(id), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0)
					list.add(line.trim().toLowerCase(Locale.ROOT));
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		words = list;
	}

	/** The text with every banned word, in any letter case, replaced by as many '*'. */
	public String matcher(String text) {
		if (text == null)
			return null;
		StringBuilder result = new StringBuilder(text);
		String lower = text.toLowerCase(Locale.ROOT);
		if (lower.length() != text.length())
			lower = text;
		for (String word : words) {
			for (int i = lower.indexOf(word); i >= 0; i = lower.indexOf(word, i + word.length())) {
				for (int j = i; j < i + word.length(); j++)
					result.setCharAt(j, '*');
			}
		}
		return result.toString();
	}
}
