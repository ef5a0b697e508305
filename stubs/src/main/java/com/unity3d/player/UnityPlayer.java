/*
 * Stand-in for the Unity player (the host engine that embeds this SDK in a Unity game).
 * It is not Unity: it only records the messages that the SDK sends to the game's scripts.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public final class UnityPlayer {
    private static final List<String> MESSAGES = new ArrayList<>();

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        synchronized (MESSAGES) {
            MESSAGES.add(line);
        }
    }

    /** The messages sent so far, each as "object.method(message)". */
    public static List<String> messages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }
}
