package com.pridalio.android.gamebase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * A callback's answer, filled on the main looper, and the waits the Gamebase tests share: each
 * round idles the main looper and sleeps 10 ms, for at most the given number of rounds.
 */
class Answer<T> implements GamebaseDataCallback<T>, GamebaseCallback {
    /** Written last, so whoever has read it true also sees {@link #data} and {@link #error}. */
    volatile boolean done;
    T data;
    GamebaseException error;

    @Override
    public void onCallback(T data, GamebaseException exception) {
        this.data = data;
        onCallback(exception);
    }

    @Override
    public void onCallback(GamebaseException exception) {
        this.error = exception;
        done = true;
    }

    /** Waits at most 1000 rounds for the answer. */
    Answer<T> await() throws InterruptedException {
        return await(1000);
    }

    Answer<T> await(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done; i++) {
            idle();
        }
        assertTrue("no answer", done);
        return this;
    }

    /** The data of an answer without error. */
    T data() throws InterruptedException {
        await();
        assertNull(error);
        return data;
    }

    /** The code of an answer with an error. */
    int code() throws InterruptedException {
        await();
        assertNotNull("an error", error);
        return error.getCode();
    }

    /** One round: runs what is due on the main looper, then gives other threads 10 ms. */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    interface Condition {
        boolean met() throws Exception;
    }

    /** Waits at most the given rounds for the condition and fails with {@code what} without it. */
    static void await(String what, int rounds, Condition condition) throws Exception {
        for (int i = 0; i < rounds && !condition.met(); i++) {
            idle();
        }
        assertTrue(what, condition.met());
    }
}
