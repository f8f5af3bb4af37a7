/*
 * Provides a single shared table of three UI labels in Korean, Japanese, Chinese or English. The
 * language is chosen from the default locale when the instance is first created. Lookups by key
 * return the label, or an empty string for an unknown key.
 */
package com.igaworks.liveops.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocalizedStrings {
	public static final String KEY_NOT_SHOW_TODAY = "not_show_today_anymore";
	public static final String KEY_CLOSE_BTN = "close_btn_text";
	public static final String KEY_LAND_BTN = "Land_btn_text";
	
	private static LocalizedStrings instance;
	private Map<String,String> strings = new HashMap<String,String>();
	
	private LocalizedStrings(Context context){
		// The labels follow the locale in effect at first creation. A later locale change is
		// picked up only if loadStrings is called again, which overwrites the same three keys.
		loadStrings();
	}
	
	public static LocalizedStrings getInstance(Context context){
		if(instance == null){
			instance = new LocalizedStrings(context);
		}
		return instance;
	}
	
	public void loadStrings(){
		String lang = Locale.getDefault().getLanguage();
		// A substring test on the language code, checked in the order ko, ja, zh; any other
		// language gets English.
		if (lang.contains("ko")) {
			strings.put(KEY_NOT_SHOW_TODAY, "오늘 하루 그만보기");
			strings.put(KEY_CLOSE_BTN, "닫기");
			strings.put(KEY_LAND_BTN, "바로가기");
		} else if (lang.contains("ja")) {
			strings.put(KEY_NOT_SHOW_TODAY, "今日は表示しない");
			strings.put(KEY_CLOSE_BTN, "閉じる");
			strings.put(KEY_LAND_BTN, "Go");
		} else if (lang.contains("zh")) {
			strings.put(KEY_NOT_SHOW_TODAY, "今日内不再显示");
			strings.put(KEY_CLOSE_BTN, "关闭");
			strings.put(KEY_LAND_BTN, "Go");
		} else {
			strings.put(KEY_NOT_SHOW_TODAY, "Don't show me today");
			strings.put(KEY_CLOSE_BTN, "Close");
			strings.put(KEY_LAND_BTN, "Go");
		}
	}
	public String getString(String key){
		if(strings.containsKey(key)){
			return strings.get(key);
		}
		return "";
	}
}
