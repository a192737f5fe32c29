package com.zebra.mpact.mpactclient.ServerConnection;

import com.zebra.mpact.mpactclient.JSON.TagRecord;
import com.zebra.mpact.mpactclient.MPactBeaconType;

/**
 * Callbacks for beacon, tag and site results and for loss of the server.
 */
public interface ServerListener {

    //Receive data when beacon or tag is located
    void onBeacon(String id, MPactBeaconType type, double rssi);
    /**
     * Delivers the whole batch of tags from one response.
     */
    void onTags(TagRecord[] tags);

    //Signals when new site is located
    void onSiteLocated(String id);

    //Signals cannot reach server
    void onConnectionLost();

}
