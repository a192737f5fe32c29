package com.zebra.mpact.mpactclient;

import android.util.Log;

/**
 * Writes the client's log lines through android.util.Log, the zone as tag and the level as priority.
 */
public class MPactLogger {

    public void log(MPactLogZone zone, MPactLogLevel level, String message) {
        // Log.println takes priority, tag and message; the zone's constant name becomes the tag.
        Log.println(level.priority, zone.name(), message);
    }
}
