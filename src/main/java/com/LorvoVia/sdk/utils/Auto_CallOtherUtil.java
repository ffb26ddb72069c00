package com.LorvoVia.sdk.utils;

import java.util.regex.Pattern;

/**
 * The @-mention markup {[_<userId>_^@<name> ^]} that Auto_CallOtherEditText writes into a message.
 */
public class Auto_CallOtherUtil {
	/** Set while an @-link is being tapped, so the long press that follows is ignored. */
	public static boolean isClickingAt = false;

	/** A mention: group 1 the user id, group 2 "@<name> ". */
	public static final Pattern AT = Pattern.compile("\\{\\[_(.*?)_\\^(@.*?)\\^\\]\\}");

	/** The text with each mention reduced to "@<name> ". */
	public static String filterCallOther(String text) {
		if (text == null)
			return "";
		return AT.matcher(text).replaceAll("$2");
	}
}
