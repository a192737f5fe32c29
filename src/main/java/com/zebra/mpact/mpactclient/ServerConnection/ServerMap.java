/*
 * Defines the nine states of the server connection machine as shared static singletons. Ids 0 to 6
 * follow the setup path from INIT to OK, and 7 and 8 are the recovery states. One instance of each
 * is shared by all contexts, so per-connection data lives in ServerContext and its connector.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

abstract class ServerMap {
    public static final InitState INIT = new InitState("ServerMap.INIT", 0);

    public static final ConnectingState CONNECTING = new ConnectingState("ServerMap.CONNECTING", 1);

    public static final ReqConfigState REQ_CONFIG = new ReqConfigState("ServerMap.REQ_CONFIG", 2);

    public static final NeedSiteState NEED_SITE = new NeedSiteState("ServerMap.NEED_SITE", 3);

    public static final ReqSiteState REQ_SITE = new ReqSiteState("ServerMap.REQ_SITE", 4);

    public static final ReqSiteTagsState REQ_SITE_TAGS = new ReqSiteTagsState("ServerMap.REQ_SITE_TAGS", 5);

    public static final OkState OK = new OkState("ServerMap.OK", 6);

    public static final DisconnectedState DISCONNECTED = new DisconnectedState("ServerMap.DISCONNECTED", 7);

    public static final ReconnectingState RECONNECTING = new ReconnectingState("ServerMap.RECONNECTING", 8);

}
