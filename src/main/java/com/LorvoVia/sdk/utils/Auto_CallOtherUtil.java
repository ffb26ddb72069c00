package com.LorvoVia.sdk.utils;

/**
 * The @-mention markup {[_<userId>_^@<name> ^]} that Auto_CallOtherEditText writes into a message.
 */
public class Auto_CallOtherUtil {
	/** Set while an @-link is being tapped, so the long press that follows is ignored. */
	public static boolean isClickingAt = false;

	/** The text with each mention reduced to "@<name> ". */
	public static String filterCallOther(String text) {
		if (text == null)
			return "";
		return text.replaceAll("\\{\\[_.*?_\\^(.*?) \\^\\]\\}", "$1 ");
	}
}
