/*
 * Sets the SDK's log level from the launching info's remote log policy combined with the debug
 * mode set by the SDK. Both onLaunchingInfoUpdate and onDebugModeChanged store their input and
 * then call setupDebugLogLevel, which turns the policy into VERBOSE logging when enabled or WARN
 * when disabled. A missing or unknown policy falls back to SDK, where the debug mode decides.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.util.Log;

import com.pridalio.android.gamebase.base.debug.Debuggable;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.log.LogPolicy;

final class GamebaseLogger extends GamebaseModule implements Debuggable {
    private final String TAG = GamebaseLogger.class.getSimpleName();

    public final static boolean DEFAULT_LOG_MODE = false;
    public final static String DEFAULT_LOG_REASON = "SDK";
    public final static LogPolicy DEFAULT_LOG_POLICY = LogPolicy.SDK;

    private boolean isDebugMode = DEFAULT_LOG_MODE;
    private LogPolicy logPolicy = DEFAULT_LOG_POLICY;
    private String logPolicyReason = DEFAULT_LOG_REASON;
    private boolean enableDebugLog = DEFAULT_LOG_MODE;

    public GamebaseLogger() {
        // Adds a "TCGB" prefix to messages sent to logcat output.
        Logger.setMessagePrefix(Logger.OUTPUT_LOGCAT, "TCGB");
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        try {
            String policyString = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy();
            // The reason is stored before valueOf runs, so an unknown policy name still leaves the
            // new reason in place while the policy falls back to SDK.
            logPolicyReason = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getReason();
            logPolicy = LogPolicy.valueOf(policyString);
        } catch (IllegalArgumentException e) {
            Logger.d(TAG, "There doesn't exist the following policy: " + launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy());
            logPolicy = DEFAULT_LOG_POLICY;
        } catch (NullPointerException e) {
            Logger.d(TAG, "Launching Information doesn't have the log policy field.");
            logPolicy = DEFAULT_LOG_POLICY;
        }

        setupDebugLogLevel();
    }

    @Override
    public void onDebugModeChanged(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;
        setupDebugLogLevel();
    }

    private void setupDebugLogLevel() {
        // Set to VERBOSE first; enableDebugLog at the end sets the final level.
        Logger.setLogLevel(Log.VERBOSE);

        boolean enableLog;
        switch (logPolicy) {
            case ON:
                Logger.d(TAG, "Showing DebugLog is enabled by Launching LogPolicy(" + logPolicy.name() + "), and It is because " + logPolicyReason);
                enableLog = true;
                break;

            case OFF:
                Logger.d(TAG, "Showing DebugLog is disabled by Launching LogPolicy(" + logPolicy.name() + "), and It is because " + logPolicyReason);
                enableLog = false;
                break;

            // Under SDK the debug mode decides: with debug mode off the level ends at WARN, with
            // it on at VERBOSE.
            case SDK:
                Logger.d(TAG, "Showing DebugLog would be set by Launching LogPolicy(" + logPolicy.name() + "), and It is because " + logPolicyReason + "." + "EnableLog would be " + (isDebugMode ? "ON by SDK" : "OFF by SDK") );
                enableLog = isDebugMode;
                break;

            // Covers any policy value other than ON, OFF and SDK, treating it as disabled.
            default:
                enableLog = DEFAULT_LOG_MODE;
                break;
        }

        enableDebugLog(enableLog);
    }

    private void enableDebugLog(boolean enable) {
        enableDebugLog = enable;

        // Enabled gives VERBOSE, disabled gives WARN, so warnings and errors are still logged.
        if (enable == true) {
            Logger.setLogLevel(Log.VERBOSE);
        } else {
            Logger.setLogLevel(Log.WARN);
        }
    }
}
