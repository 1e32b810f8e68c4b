package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.GamebaseObserver;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 게임이 Gamebase 를 통해 등록한 관찰자들에게 SDK 내부 이벤트(ObserverData)를 전달합니다.
 */
final class GamebaseObserverManager {
    private static final String TAG = GamebaseObserverManager.class.getSimpleName();

    private static class Singleton {
        private static final GamebaseObserverManager INSTANCE = new GamebaseObserverManager();
    }

    /**
     * Copy-on-write, so an observer may add or remove observers while onUpdate() is iterating.
     */
    private final Set<GamebaseObserver> mObservers = new CopyOnWriteArraySet<>();

    private GamebaseObserverManager() {
    }

    public static GamebaseObserverManager getInstance() {
        return Singleton.INSTANCE;
    }

    public void addObserver(GamebaseObserver observer) {
        if (observer == null) {
            return;
        }

        mObservers.add(observer);
    }

    public void removeObserver(GamebaseObserver observer) {
        mObservers.remove(observer);
    }

    public void removeAllObserver() {
        mObservers.clear();
    }

    /**
     * Delivered on the caller's thread to every registered observer.
     */
    public void onUpdate(ObserverData data) {
        Logger.d(TAG, "onUpdate(" + data + ")");

        for (GamebaseObserver observer : mObservers) {
            observer.onUpdate(data);
        }
    }
}
