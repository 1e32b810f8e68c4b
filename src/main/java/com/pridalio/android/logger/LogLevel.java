package com.pridalio.android.logger;

import android.support.annotation.Nullable;

import java.util.Locale;

/**
 * Level of a log entry sent to the log collector.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL,
    NONE;

    /**
     * Finds the level by its name, ignoring case.
     *
     * @param name level name, e.g. "ERROR"
     * @param defaultLevel returned when the name is null or names no level
     * @return the level
     */
    public static LogLevel toLevel(@Nullable String name, LogLevel defaultLevel) {
        if (name == null) {
            return defaultLevel;
        }
        try {
            return valueOf(name.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return defaultLevel;
        }
    }
}
