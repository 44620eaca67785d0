package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player: only the activity that the game sets and the plug-in
 * reads. The game brings the real one.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
