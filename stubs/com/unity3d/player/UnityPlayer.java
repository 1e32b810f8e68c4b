package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class. The engine is not part of this project; the host
 * (a game, the example or a test) sets {@link #currentActivity} to the activity Unity runs in.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
