package com.pridalio.android.gamebase.base.log;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Gamebase SDK 로그 출력 클래스입니다.
 * 설정된 로그 레벨({@link Log#VERBOSE} ~ {@link Log#ASSERT}) 이상의 메시지만 출력합니다.
 */
public final class Logger {
    /** 로그캣 출력의 이름 */
    public static final String OUTPUT_LOGCAT = "LogCat";

    private static final Map<String, String> sMessagePrefixes = new HashMap<>();
    private static volatile int sLogLevel = Log.WARN;

    private Logger() {}

    /**
     * 출력(예: "LogCat")별로 메시지 앞에 붙일 문자열을 지정합니다.
     * @param output 출력 이름
     * @param prefix 메시지 앞에 붙일 문자열 (null이면 붙이지 않음)
     */
    public static synchronized void setMessagePrefix(String output, String prefix) {
        sMessagePrefixes.put(output, prefix);
    }

    /**
     * 출력할 최소 로그 레벨을 지정합니다.
     * @param logLevel {@link Log#VERBOSE}(2) ~ {@link Log#ASSERT}(7)
     */
    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static void v(String tag, String message) {
        println(Log.VERBOSE, tag, message);
    }

    public static void d(String tag, String message) {
        println(Log.DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        println(Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        println(Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        println(Log.ERROR, tag, message);
    }

    /**
     * 메시지와 함께 예외의 스택 트레이스를 출력합니다.
     */
    public static void e(String tag, String message, Throwable throwable) {
        println(Log.ERROR, tag, message + '\n' + Log.getStackTraceString(throwable));
    }

    private static void println(int priority, String tag, String message) {
        if (priority < sLogLevel) {
            return;
        }

        String prefix;
        synchronized (Logger.class) {
            prefix = sMessagePrefixes.get(OUTPUT_LOGCAT);
        }

        String text = String.valueOf(message);
        if (prefix != null) {
            text = "[" + prefix + "] " + text;
        }

        Log.println(priority, String.valueOf(tag), text);
    }
}
