/*
 * Looks up resource ids by name, type and the context's own package through getIdentifier, which
 * returns 0 when nothing matches.
 */
package com.lorneren.util;

import android.content.Context;

/**
 * 按名称查找资源，sdk不依赖应用的R类
 */
public class ResourceUtils {

    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** 找不到该名称的字符串时返回空串 */
    public static String getString(Context context, String name) {
        int id = getId(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }
}
