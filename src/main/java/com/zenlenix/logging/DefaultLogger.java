package com.zenlenix.logging;

/**
 * 不输出任何日志
 */
public class DefaultLogger extends a.a.a_2.a_3 {
    /**
     * Empty override drops every log call, so installing this logger silences all output.
     */
    @Override
    protected void a(int level, String tag, String message, Throwable throwable) {

    }
}
