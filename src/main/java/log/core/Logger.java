package log.core;

import timber.log.Timber;

/**
 * The app's one logger; every call hands on to Timber, so what BaseApplication plants decides
 * whether anything is printed.
 */
public class Logger {

    public static void info(String format, Object... args) {
        Timber.i(format, args);
    }

    public static void debug(String message) {
        Timber.d(message);
    }

    public static void debug(String message, Throwable throwable) {
        Timber.d(throwable, message);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void log(String message) {
        Timber.v(message);
    }

    public static void d(String message) {
        Timber.d(message);
    }
}
