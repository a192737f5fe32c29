package com.zebra.mpact.mpactclient.ServerConnection;

import android.os.AsyncTask;

import com.zebra.mpact.mpactclient.MPactLogLevel;
import com.zebra.mpact.mpactclient.MPactLogZone;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Performs the login on an AsyncTask worker thread and feeds the result into the connection state
 * machine while holding the context's lock. Success clears the connector cache and fires
 * Connected; any exception fires Error. The returned message is logged at info level by
 * onPostExecute on the main thread.
 */
class LoginTask extends AsyncTask<String, Integer, String> {

    final ServerConnector connector;
    LoginTask(ServerConnector connector) {
        this.connector = connector;
    }

    @Override
    protected String doInBackground(String... username) {

        try {
            connector.doLogin();

            // The cache is cleared only after doLogin returns, so a failed login leaves it as it
            // was.
            connector.cache.clear();

            // Notify the state machine that the connection is up
            synchronized (connector.context) {
                connector.context.connected();
            }
            return "Done";
        } catch (FileNotFoundException e) {
            synchronized (connector.context) {
                connector.context.error();
            }
            return "Username and/or Password were not valid";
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
