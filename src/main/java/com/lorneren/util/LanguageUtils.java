/*
 * Maps a language index to a Locale and writes it into the configuration of the application
 * context's Resources, which the whole app shares.
 */
package com.lorneren.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 语言类型：0 跟随系统，1 英语，2 韩语，3 简体中文，4 繁体中文
 */
public class LanguageUtils {

    private static final Locale[] LOCALES = {null, Locale.ENGLISH, Locale.KOREAN,
            Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE};

    public static void changeLanguage(Context context, int language) {
        // Index 0, negative numbers and anything from 5 up fall back to the first system locale;
        // for example 2 picks Locale.KOREAN and 7 picks the system locale.
        Locale locale = language > 0 && language < LOCALES.length ? LOCALES[language]
                : Resources.getSystem().getConfiguration().getLocales().get(0);
        Resources res = context.getApplicationContext().getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
