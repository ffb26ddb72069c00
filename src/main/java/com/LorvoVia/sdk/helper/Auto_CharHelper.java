/*
 * Static text helpers: highlighting a keyword in a SpannableStringBuilder, MD5 hex digests,
 * decoding and encoding HTML entities, escaping text for SQLite and for double-quoted strings,
 * parsing and checking numbers, validating email, password and nickname input, and resolving
 * avatar URLs to network or asset paths. stringEscape and stringSpace work as a pair: the first
 * turns newline runs into a placeholder text and the second turns that placeholder back into a
 * newline.
 */
package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data Source : Text Operation
 *
 */
public class Auto_CharHelper {
	// space string
	private final static String SPACE_STRING = "_a_b_a_z_a_a_";
	// nickname length
	public final static int NICKNAME_LENGTH = 12;
	public final static String AVATAR_PATH = "avatarImg";
	
	
	/**
	 * Colors the first exact occurrence of keyword orange. For example, str "Hello World" with
	 * keyword "World" gets a span over offsets 6 to 11; with keyword "world" the exact match
	 * fails, and the case-insensitive branch is tried only when secondKeyword is non-empty.
	 */
	public static SpannableStringBuilder getKeywordString(Context con,String str, String keyword,String secondKeyword) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		if(str.contains(keyword)){
		   int start = str.indexOf(keyword);
		   int keyWorldLength = keyword.length();
		   ForegroundColorSpan redSpan = new ForegroundColorSpan(con.getResources().getColor(	com.LorvoVia.sdk.utils.Auto_ResourceUtils.getColorResId(con, "auto_color_orange")));
		   style.setSpan(redSpan, start, start+keyWorldLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
		{
			 // The fallback looks for keyword in str ignoring case, so its offsets are str's own.
			 if(!TextUtils.isEmpty(secondKeyword))
			 {
				 Matcher matcher = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(str);
				 int start = matcher.find() ? matcher.start() : -1;
				 int end = start + keyword.length();
				 // When no match is found start is -1, so this check leaves the text without a
				 // span.
				 if(start >= 0 && start <= end && end <= str.length())
				 {
					 ForegroundColorSpan redSpan = new ForegroundColorSpan(con.getResources().getColor(	com.LorvoVia.sdk.utils.Auto_ResourceUtils.getColorResId(con,"auto_color_orange")));
					 style.setSpan(redSpan, start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				 }
			 }
		}
		return style;
	}
	
    /**
     * get MD5
     * @param str
     * @return
     */
    public static String getMd5Str(String str){
        MessageDigest messageDigest =null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            //初始化
            messageDigest.reset();
            //更新
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
        }catch (UnsupportedEncodingException e){
        }
        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // Each byte is masked to 0 to 255 and written as two hex digits, so 0x0A becomes "0a"
            // and a 16-byte digest gives 32 characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
    }
	
	
	/**
	 * check char : Chinese or Letter
	 * @param str
	 * @return
	 */
	public static boolean isLetter(String str) {
		if (!TextUtils.isEmpty(str)) {
			// Only the first character is checked; Character.isLetter is true for letters in any
			// script, Chinese characters included, so "1abc" gives false.
			return Character.isLetter(str.charAt(0));
		}
		return false;
	}

	/**
	 * translation symbol
	 * 
	 * @param str
	 * @return
	 */
	public static String convertSymbol(String str) {
		String temp = str;
		// This runs only when the text contains '&', and then it also turns \" into ". Because
		// &amp; is decoded first, "&amp;lt;" ends up as "<".
		if (!TextUtils.isEmpty(temp)
				&& temp.contains("&")) {
			temp = temp.replaceAll("&amp;", "&").replaceAll("\\\\\"", "\"")
					.replaceAll("&#039;", "'").replaceAll("&#092;", "\\\\")
					.replaceAll("&quot;", "\"").replaceAll("&lt;", "<")
					.replaceAll("&gt;", ">").replaceAll("&#39;", "'");
		}
		return temp;
	}
	/**
	 * width and height are not used; null or empty input gives an empty string, and anything else
	 * comes back unchanged.
	 */
	public static String SrvPicUrl(String originalUrl, int width, int height) {
		String url = "";
		if (TextUtils.isEmpty(originalUrl)) {
			return url;
		} else {
			return originalUrl;
		}

	}
	
	public static String AvatarUrl(Context con, String originalUrl) {
		String url = "";
		if (originalUrl != null && originalUrl.contains("http")) {
			url = originalUrl;
			System.out.println("AppLog:network:" + url);
		} else {
			System.out.println("AppLog:local:" + originalUrl);
			url = "assets://" + AVATAR_PATH + File.separator + originalUrl;
		}
		
		return url;
	}
	
	public static String sqliteEscape(String keyWord) {
		keyWord = keyWord == null ? "" : keyWord;  
	    // Doubles each single quote for use inside an SQLite string literal, so "it's" becomes
	    // "it''s"; null becomes an empty string.
	    keyWord = keyWord.replaceAll("'", "''");  
	    return keyWord;  
	}  

	
	public static int parseInt(String value){
        int intValue = 0;
        try{
            // Integer.parseInt throws NumberFormatException for null, empty or out-of-range text,
            // so all of those return 0, the same result as "0".
            intValue = Integer.parseInt(value);
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        return intValue;
	}
	
	public static String stringEscape(String value) {
	    value = value == null ? "" : value;  
	    // A run of newlines collapses to one placeholder: "a", two newlines, "b" becomes
	    // "aSPACE_STRINGb", which stringSpace turns back into "a", a single newline, "b". The next
	    // step puts a backslash before each double quote.
	    value = value.replaceAll("\\n+", "SPACE_STRING");
	    value = value.replaceAll("\"", "\\\\\"");
	    return value;  
	}
	
	
	/**
	 * 过滤html
	 * @param htmlStr
	 * @return
	 */
	public static String reConvertSymbol(String htmlStr){
		// TextUtils.htmlEncode replaces <, >, &, ' and " with entities, the reverse of what
		// convertSymbol decodes for those characters.
		htmlStr = TextUtils.htmlEncode(htmlStr);
		return htmlStr;
	}
	
	public static String stringSpace(String value) {
	    value = value == null ? "" : value;
	    value = value.replaceAll("SPACE_STRING", "\n"); 
	    return value;
	}
	
	/**
	 * check int
	 * @param str
	 * @return
	 */
	public  static boolean isInteger(String str) {
        try {
            // Succeeds only for text within the int range, so "2147483648" and null both give
            // false; isLongInteger applies the same test for the long range.
            Integer.parseInt(str);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }
	
	public  static boolean isLongInteger(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }
	
	/**
	 * check error email
	 * @param email
	 * @return
	 */
	public static boolean isEmailVaild(String email) {
		String emailStrNew = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(emailStrNew);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	
	/**
	 *  password
	 *             password length 6 to 18
	 */
	public static final boolean passWordValidation(CharSequence target) {
		
		// Length is counted in chars and both ends are inclusive: 6 and 18 pass, 5 and 19 fail.
		if (!TextUtils.isEmpty(target) && target.length() >= 6
				&& target.length() <= 18) {
			return true;
		}
		return false;
	}
	
	/**
	 *  nickname
	 *             nickname length at most NICKNAME_LENGTH
	 */
	public static final boolean nicknameValidation(CharSequence target) {
		
		if (!TextUtils.isEmpty(target) && target.length() <= NICKNAME_LENGTH) {
			return true;
		}
		return false;
	}
	
	/**
	 * is null
	 *          检测字符串
	 * @return
	 */
	public static boolean isNull(String input) {
		// Unlike isEmpty below, the literal text "null" also counts as null.
		return (input == null || input.length() == 0 || input.equals("null"));
	}

	public static boolean isEmpty(String input) {
		return (input == null || input.length() == 0);
	}
	
	
	

}
