/*
 * Stand-in for the PLDroidPlayer 1.x live player (native, not served): the player's options.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {

    private final Map<String, Integer> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }

    int getInteger(String key, int fallback) {
        Integer value = options.get(key);
        return value == null ? fallback : value;
    }
}
