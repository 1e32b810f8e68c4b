package com.pridalio.android.unity.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.logger.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The instance loggers Unity has set up, one per project key.
 */
public final class InstanceLoggerManager {
    private static final class Singleton {
        private static final InstanceLoggerManager INSTANCE = new InstanceLoggerManager();
    }

    private final Map<String, Logger> loggers = new ConcurrentHashMap<>();

    private InstanceLoggerManager() {}

    public static InstanceLoggerManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * @return the logger of the project key, or null if none was set up
     */
    @Nullable
    public Logger getLogger(@Nullable String projectKey) {
        return projectKey == null ? null : loggers.get(projectKey);
    }

    /**
     * Sets up the logger of the project key; one that already exists is kept.
     *
     * @throws IllegalStateException if {@link com.pridalio.android.ToastSdk} is not initialized
     */
    @NonNull
    public Logger createLogger(@NonNull String projectKey) {
        Logger logger = loggers.get(projectKey);
        if (logger == null) {
            logger = new Logger(projectKey);
            loggers.put(projectKey, logger);
        }
        return logger;
    }
}
