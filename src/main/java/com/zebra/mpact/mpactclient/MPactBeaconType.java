package com.zebra.mpact.mpactclient;

import com.google.gson.annotations.SerializedName;

/**
 * The kinds of tag the server knows, under the names it sends them by.
 */
public enum MPactBeaconType {
    /**
     * Gson reads "beacon" and "tag" into these; any other name gives null.
     */
    @SerializedName("beacon") MPactBeaconTypeBeacon,
    @SerializedName("tag") MPactBeaconTypeTag
}
