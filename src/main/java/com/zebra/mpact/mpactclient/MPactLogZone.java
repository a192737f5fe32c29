package com.zebra.mpact.mpactclient;

/**
 * The part of the client a log line comes from; its name is the log tag.
 */
public enum MPactLogZone {
    /**
     * Its name, MPactLogZoneServer, is the log tag the tests filter by.
     */
    MPactLogZoneServer
}
