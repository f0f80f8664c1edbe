/*
 * A Timber tree whose empty log method discards every message.
 */
package com.zenlenix.logging;

/**
 * 不输出任何日志
 */
public class DefaultLogger extends timber.log.Timber.DebugTree {
    @Override
    protected void log(int level, String tag, String message, Throwable throwable) {

    }
}
