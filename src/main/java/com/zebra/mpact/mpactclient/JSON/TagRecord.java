package com.zebra.mpact.mpactclient.JSON;

import com.zebra.mpact.mpactclient.MPactBeaconType;

/**
 * One of a site's tags as the server sends it in JSON: its id and its kind.
 */
public class TagRecord {

    /**
     * Gson fills these from the JSON keys of the same names.
     */
    private String id;
    private MPactBeaconType type;

    public String getId() {
        return id;
    }

    public MPactBeaconType getType() {
        return type;
    }
}
