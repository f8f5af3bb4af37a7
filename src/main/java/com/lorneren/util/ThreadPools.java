/*
 * Holds one process-wide single-thread executor, so submitted tasks run one at a time.
 */
package com.lorneren.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * sdk后台线程。单线程按提交顺序执行，所以先提交的请求先完成。
 */
public class ThreadPools {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
