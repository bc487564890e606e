package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (the game engine is not part of this project): it keeps
 * every message sent to the game, as {object, method, message}, and prints each one.
 */
public class UnityPlayer {
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String object, String method, String message) {
        // The message is recorded and printed instead of reaching a game object, as Unity's would.
        messages.add(new String[] {object, method, message});
        System.out.println("UnitySendMessage " + object + "." + method + "(\"" + message + "\")");
    }
}
