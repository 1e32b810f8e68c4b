/*
 * Brings up the SDK in two phases. activeApp stores the Application context and starts system
 * info, preferences, lifecycle tracking and the network manager. initialize needs activeApp first:
 * it applies the configuration, connects the web socket and runs launching, and only after
 * launching succeeds does it initialize auth, purchase, push and analytics and mark the SDK
 * initialized. One lazily created instance holds the module references, the shared scheduled
 * thread pool and the debugger, which forwards debug-mode changes to the logger. The nested
 * Debugger and Analytics classes are static entry points into that instance.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.base.websocket.WebSocketConnectCallback;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

final class GamebaseCore {
    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static final class Singleton {
        private static final GamebaseCore INSTANCE = new GamebaseCore();
    }

    private static final String TAG = GamebaseCore.class.getSimpleName();
    /**
     * The pool size is the processor count plus one, so a 4-core device gets 5 core threads.
     */
    private static final int GAMEBASE_CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int GAMEBASE_CORE_POOL_SIZE = GAMEBASE_CPU_COUNT + 1;

    /**
     * Becomes true only in the launching success callback inside initialize, and a repeated
     * initialize resets it to false while the new run is in progress.
     */
    private boolean mIsInitialized = false;
    /**
     * Stays null until activeApp finishes, and initialize treats null as proof that activeApp was
     * not called.
     */
    private Context mApplicationContext;
    private ScheduledExecutorService mScheduledThreadPool;

    private final GamebaseDebugger debugger;
    private final GamebaseLogger logger;
    /**
     * These module references stay null until initialize calls makeGamebaseModuleInstances, so
     * code that uses them has to check isInitialized first.
     */
    private GamebaseLaunching launching;
    private GamebaseWebSocket websocket;
    private GamebaseAnalytics analytics;
    private GamebaseAuth auth;
    private GamebasePush push;
    private GamebasePurchase purchase;

    private GamebaseCore() {
        debugger = new GamebaseDebugger();
        logger = new GamebaseLogger();

        // the logger follows debug mode changes
        debugger.addDebuggableListener(logger);
    }

    public static GamebaseCore getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * <ol><li>Prepare all initialization components.</li>
     * <li>Listen activity life-cycle.</li>
     * <li>Check some authorities and etc.</li></ol>
     * @param applicationContext Application applicationContext
     */
    public void activeApp(final Context applicationContext) {
        Validate.notNull(applicationContext, "applicationContext");
        Validate.hasInternetPermissions(applicationContext, false);

        // The context must be the Application object itself, because it is cast to Application for
        // lifecycle tracking; passing an Activity context fails here.
        if (Application.class.isInstance(applicationContext) == false) {
            throw new IllegalStateException("Gamebase SDK is not active and cannot obtain the Application object");
        }

        GamebaseSystemInfo.getInstance().initialize(applicationContext);
        PreferencesUtil.initialize(applicationContext, "com.pridalio.gamebase");

        GamebaseLifecycleTracker.getInstance().startTracking((Application) applicationContext);
        GamebaseNetworkManager.getInstance().initialize(applicationContext);
        // The context is stored last, so if an earlier step throws, the field stays null and
        // initialize keeps rejecting calls.
        mApplicationContext = applicationContext;
    }

    public void initialize(final Activity activity, final GamebaseConfiguration configuration, @Nullable final GamebaseDataCallback<LaunchingInfo> cb) {
        Validate.notNull(activity, "activity");

        // Reports the error through the callback instead of throwing; when cb is null the failure
        // is only logged.
        if (mApplicationContext == null) {
            Logger.e(TAG, "You must call 'activeApp()' before calling initialize().");
            IllegalStateException exception = new IllegalStateException("You must call 'activeApp()' before calling initialize().");
            if (cb != null) {
                cb.onCallback(null, GamebaseError.newErrorWithAppendMessage(TAG,
                    GamebaseError.NOT_CALLED_ACTIVE_APP,
                    "You must be called 'activeApp()' before initialization.",
                    exception));
            }

            return;
        }

        if (isInitialized()) {
            Logger.w(TAG, "It has already been initialized.");
            // Clearing the flag means isInitialized reports false until this run's launching
            // succeeds again.
            mIsInitialized = false;
        }

        Logger.d(TAG, "Gamebase SDK Version: " + Gamebase.getSDKVersion());

        DisplayLanguage.initialize(activity, configuration.getDisplayLanguageCode());

        GamebaseSystemInfo.getInstance().setAppId(configuration.getAppId());
        GamebaseSystemInfo.getInstance().setAppVersion(configuration.getAppVersion());
        GamebaseSystemInfo.getInstance().setZoneType(configuration.getZoneType());
        GamebaseSystemInfo.getInstance().setServerApiVersion(configuration.getServerApiVersion());
        GamebaseSystemInfo.getInstance().setStoreCode(configuration.getStoreCode());
        GamebaseSystemInfo.getInstance().setConfiguration(configuration);

        GamebaseLifecycleTracker.getInstance().takeStartedActivity(activity);
        GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(GamebaseServerPushEventManager.getInstance().getLifeCycleListener());

        // Gives the socket the shared pool, and getScheduledThreadPool creates that pool on its
        // first call.
        GamebaseWebSocket.getInstance().initialize(GamebaseSystemInfo.getInstance().getServerUrl(), getScheduledThreadPool());
        makeGamebaseModuleInstances();

        // The launching status popup is enabled only when both the global popup switch and its own
        // switch are on.
        boolean isLaunchingPopupEnabled = configuration.getUIPopupConfiguration().enablePopup
                && configuration.getUIPopupConfiguration().enableLaunchingStatusPopup;

        launching.initialize(isLaunchingPopupEnabled);
        // Removing listeners first keeps repeated initialize calls from stacking duplicates; the
        // five listeners below are then added in this order.
        launching.removeAllLaunchingInfoUpdateListener(); // clear previous listeners when launching.initialize()
        launching.addLaunchingInfoUpdateListener(debugger);
        launching.addLaunchingInfoUpdateListener(logger);
        launching.addLaunchingInfoUpdateListener(auth);
        launching.addLaunchingInfoUpdateListener(purchase);
        launching.addLaunchingInfoUpdateListener(push);

        // The chain is socket connect, then startLaunching, then initializeModules; a failure at
        // either stage goes to cb and leaves mIsInitialized false.
        websocket.connect(new WebSocketConnectCallback() {
            @Override
            public void onCompleted(final WebSocket webSocket, final GamebaseException exception) {
                if (exception != null) {
                    if (cb != null) {
                        cb.onCallback(null, exception);
                    }
                } else {
                    launching.startLaunching(activity, new GamebaseDataCallback<LaunchingInfo>() {
                        @Override
                        public void onCallback(LaunchingInfo data, GamebaseException exception) {
                            if (exception != null) {
                                if (cb != null) {
                                    // Launching failures pass whatever data launching returned,
                                    // while socket failures pass null data.
                                    cb.onCallback(data, exception);
                                }
                            } else {
                                // Modules are initialized before the flag is set and before cb
                                // runs, so a caller that sees isInitialized true also finds auth,
                                // purchase, push and analytics ready.
                                initializeModules(activity, configuration);

                                mIsInitialized = true;

                                if (cb != null) {
                                    cb.onCallback(data, null);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Each call fetches the shared singletons again but builds a new GamebaseAnalytics bound to
     * the current socket, so repeating initialize replaces the analytics object.
     */
    private void makeGamebaseModuleInstances() {
        launching = GamebaseLaunching.getInstance();
        websocket = GamebaseWebSocket.getInstance();
        auth = GamebaseAuth.getInstance();
        push = GamebasePush.getInstance();
        purchase = GamebasePurchase.getInstance();
        analytics = new GamebaseAnalytics(websocket);
    }

    private void initializeModules(@NonNull final Activity activity, @NonNull GamebaseConfiguration configuration) {
        Logger.d(TAG, "initializeModules()");

        // Reads the sandbox flag from launching, so this has to run after launching has succeeded.
        auth.initialize(mApplicationContext, launching.isSandbox(),
                configuration.getUIPopupConfiguration().enablePopup,
                configuration.getUIPopupConfiguration().enableBanPopup);
        purchase.init(activity);
        push.initialize(configuration);
        analytics.initialize(configuration); // Analytics is initialized after the other sub modules.

        // Drops every auth and purchase listener, not only the ones analytics added, before the
        // analytics listeners are added again.
        clearAllSubModuleDependencies();

        // Gamebase 생성자에서 셋팅(등록)하는 경우, 여러 번의 initialize() 호출에 의해서
        // 동일한 리스너가 중복 등록 될 수 있으므로, 새로운 생성자에서 초기화하지 않도록 한다.
        auth.addOnAuthListener(analytics.getOnAuthTokenUpdateListener());
        purchase.addOnPurchaseListener(analytics.getOnPurchaseCompleteListener());
    }

    private void clearAllSubModuleDependencies() {
        auth.removeAllOnAuthListener();
        purchase.removeAllOnPurchaseListener();
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Created lazily, after which the same pool is returned to every caller, for example the web
     * socket and heartbeat scheduling.
     */
    public ScheduledExecutorService getScheduledThreadPool() {
        if (mScheduledThreadPool == null) {
            Logger.v(TAG, "new ScheduledThreadPoolExecutor(size:" + GAMEBASE_CORE_POOL_SIZE + ")");
            mScheduledThreadPool = new ScheduledThreadPoolExecutor(GAMEBASE_CORE_POOL_SIZE);
        }

        return mScheduledThreadPool;
    }

    /**
     * Static pass-through to the singleton's debugger, so setting the mode also updates system
     * info and notifies every registered Debuggable.
     */
    public static final class Debugger {
        public static boolean isDebugMode() {
            return getInstance().debugger.isDebugModeBySDK();
        }

        public static void setDebugMode(boolean isDebugMode) {
            getInstance().debugger.setDebugModeBySDK(isDebugMode);
        }
    }

    public static class Analytics {
        public static void setGameUserData(final GameUserData userData) {
            // Calls made before initialize succeeds are logged and dropped, not queued for later.
            if (getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            getInstance().analytics.setLevelDataOnLogin(userData);
        }

        public static void traceLevelUp(final LevelUpData levelUpData) {
            if (getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            getInstance().analytics.setLevelUpData(levelUpData);
        }
    }
}
