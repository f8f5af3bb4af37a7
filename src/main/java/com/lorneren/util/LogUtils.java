/*
 * Builds log tags by putting a fixed prefix before a name.
 */
package com.lorneren.util;

/**
 * 日志工具
 */
public class LogUtils {

    private static final String PREFIX = "super_";

    public static String makeLogTag(String name) {
        return PREFIX + name;
    }
}
