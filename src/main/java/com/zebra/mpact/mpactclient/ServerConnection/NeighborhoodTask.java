/*
 * Posts a neighborhood report to the server on an AsyncTask worker thread and logs the result
 * string on the main thread. Success fires no state event. Any failure fires Error on the context,
 * which moves OK to DISCONNECTED.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

import android.os.AsyncTask;

import com.zebra.mpact.mpactclient.MPactLogLevel;
import com.zebra.mpact.mpactclient.MPactLogZone;

import java.io.IOException;
import java.util.Set;

class NeighborhoodTask extends AsyncTask<Object, Integer, String> {

    final ServerConnector connector;
    NeighborhoodTask(ServerConnector connector) {
        this.connector = connector;
    }

    @Override
    protected String doInBackground(Object... param) {

        try {
            // param[0] is the neighborhood set, param[1] the client ID
            Set neighborhood = (Set) param[0];
            String clientID = (String) param[1];
            connector.postNeighborhood(neighborhood, clientID);
            return "Done";
        } catch (IOException e) {
            synchronized (connector.context) {
                connector.context.error();
            }
            return e.toString();
        } catch (Exception e) {
            synchronized (connector.context) {
                connector.context.error();
            }
            return e.toString();
        }
    }


    @Override
    protected void onPostExecute(String result) {
        connector.logger.log(MPactLogZone.MPactLogZoneServer, MPactLogLevel.MPactLogLevelInfo, result);
    }
}
