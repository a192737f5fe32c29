package com.zebra.mpact.mpactclient;

import android.util.Log;

/**
 * How important a log line is, with the android.util.Log priority it is written at.
 */
public enum MPactLogLevel {
    MPactLogLevelInfo(Log.INFO);

    /**
     * The android.util.Log priority that MPactLogger passes to Log.println.
     */
    final int priority;

    MPactLogLevel(int priority) {
        this.priority = priority;
    }
}
