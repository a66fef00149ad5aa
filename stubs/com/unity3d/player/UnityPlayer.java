/*
 * Stand-in for the Unity engine's UnityPlayer (the engine cannot be had here).
 * UnitySendMessage prints what the game would receive and keeps it for the tests.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + " " + method + " " + message;
        System.out.println(line);
        messages.add(line);
    }
}
