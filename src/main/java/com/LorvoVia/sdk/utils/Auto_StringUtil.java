/*
 * Provides reversible text encoding: spaces, runs of newlines, angle brackets and single quotes
 * are swapped for marker words and later restored, plus regex checks for phone numbers and
 * passwords. Output from replaceAll_N_To_M is restored by replaceAllSTR___SPLITET, and output from
 * replaceAllSpace_To_O is restored by replaceAll_O_To_Sapce.
 */
package com.LorvoVia.sdk.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证手机号、密码是否合法，以及文本中特殊字符的替换与还原
 */
public class Auto_StringUtil {

    /**
     *  替换 某些字符  来 还原 数据 
     * */
    public static String replaceAll_O_To_Sapce(String lineText) {
    	// The marker has no regex metacharacters, so replaceAll treats it as literal text.
    	if(lineText.contains("STR__SPACE__TO__O")){
    		return lineText.replaceAll("STR__SPACE__TO__O", " ");
    	}else{
    		return lineText;
    	}
    }

    /**
     *  替换 某些字符
     * */
    public static String replaceAll_N_To_M(String lineText) {
    	// Trailing spaces are removed before encoding, so they do not survive a round trip.
    	lineText = trim_End(lineText);
 
    	String str= lineText;
    	// Each run of newlines becomes one marker: "a\n\n\nb" becomes "a___UYT___IUU___b" and
    	// decodes back to "a\nb". The matcher is rebuilt after each change because str is a new
    	// string.
    	java.util.regex.Pattern p = java.util.regex.Pattern.compile("\n{1,}");   
    	java.util.regex.Matcher m= p.matcher(str);   
		while(m.find())   
        {   
            str=str.substring(0, m.start())+"___UYT___IUU___"+str.substring(m.end(), str.length());  
            m= p.matcher(str);  
        }
    	str = replaceAll_AN_GLE_BR_ACKET(str);
        return str;
    }
    
    public static String replaceAll_AN_GLE_BR_ACKET(String text){
    	// Brackets are escaped in the pattern; each character maps to its own marker so
    	// restoreAll_AN_GLE_BR_ACKET can reverse it.
    	return text.replaceAll("\\<", "AN_GLE_BR_ACKET_LEFT").replaceAll("\\>", "AN_GLE_BR_ACKET_RIGHT").replaceAll("'", "SIN_GLE_QU_OTES_MARK");
    }
    
    public static String restoreAll_AN_GLE_BR_ACKET(String text){
    	return text.replaceAll("AN_GLE_BR_ACKET_RIGHT", ">").replaceAll("AN_GLE_BR_ACKET_LEFT", "<").replaceAll("SIN_GLE_QU_OTES_MARK", "'");
    }
     
	/**
	 * 去掉尾部空格
	 * @param t
	 * @return
	 */
	private static String trim_End(String t){
		// Only the space character is stripped, one per recursive call; tabs and other whitespace
		// stay.
		if(t.endsWith(" ")){
			t= t.substring(0, t.length()-1);
			t = trim_End(t);
		}
		return t;
	}
	/**
	 *  换行及特殊字符 还原
	 * */
	public static String replaceAllSTR___SPLITET(String lineText){
		// Only one marker family is decoded, with the newline marker taking precedence. The
		// reluctant quantifier applies to the final underscore, so each match is exactly one
		// marker.
		if(lineText.contains("___UYT___IUU___")){
			return restoreAll_AN_GLE_BR_ACKET(lineText.replaceAll("___UYT___IUU___{1,}?", "\n"));
		}else if(lineText.contains("STR__N__TO__M")){
			return restoreAll_AN_GLE_BR_ACKET(lineText.replaceAll("STR__N__TO__M{1,}?", "\n"));
		}else{
		    return restoreAll_AN_GLE_BR_ACKET(lineText);
		}
	}
	
	/**
	 *  替换 所以的空格
	 * */
    public static String replaceAllSpace_To_O(String lineText){ 
    	return lineText.replaceAll(" " , "STR__SPACE__TO__O");
    }
	
    /**
     * 验证是否是手机号码
     * @param str
     * @return
     */
    public static boolean isMobileNO(String str) {
        // Accepts exactly 11 digits whose first two are 1 and 3–8; for example, "13812345678"
        // matches.
        Pattern pattern = Pattern.compile("^(1[3-8][0-9])\\d{8}$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
 

    /**
     * 验证密码 6-16位
     * */
    public static boolean isPassword(String password) { // 验证密码
        // Requires 6 to 16 characters, each a letter, a digit or one of the listed symbols; spaces
        // and other characters fail the match.
        String check = "^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~\\_\\-\\+\\=]{6,16}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(password);
        return matcher.matches();
    }
 
}
