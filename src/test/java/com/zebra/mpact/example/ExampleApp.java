/*
 * Plays an app's main loop against a live server. It builds a connector whose listener prints
 * every callback and starts the state machine. Then, each second, it reads the tags the file lists
 * and fires the event the current state calls for. Every event is fired while holding the
 * context's lock.
 */
package com.zebra.mpact.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zebra.mpact.mpactclient.JSON.TagRecord;
import com.zebra.mpact.mpactclient.MPactBeaconType;
import com.zebra.mpact.mpactclient.ServerConnection.ServerConnector;
import com.zebra.mpact.mpactclient.ServerConnection.ServerContext;
import com.zebra.mpact.mpactclient.ServerConnection.ServerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An example host app, with Robolectric standing in for Android: it runs the library as an app's
 * timer and beacon scanner would. The tags it sees are read each round from a text file (one tag
 * ID and its rssi a line), standing in for the phone's beacon scanner. Settings (-D): server,
 * user, password, tags (the file), rounds, trace.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        // The defaults are the local server and the demo user; system properties of the same names
        // override them.
        ServerConnector connector = new ServerConnector(System.getProperty("server", "http://127.0.0.1:8080"),
                System.getProperty("user", "demo"), System.getProperty("password", "demo-pass"), new ServerListener() {
            public void onBeacon(String id, MPactBeaconType type, double rssi) {
                System.out.println("onBeacon: " + id + " " + type + " " + rssi);
            }

            public void onTags(TagRecord[] tags) {
                for (TagRecord tag : tags) System.out.println("onTags: " + tag.getId() + " " + tag.getType());
            }

            public void onSiteLocated(String id) {
                System.out.println("onSiteLocated: " + id);
            }

            public void onConnectionLost() {
                System.out.println("onConnectionLost");
            }
        });
        ServerContext context = connector.context;
        // Boolean.getBoolean is true only when -Dtrace=true is given.
        context.setTracing(Boolean.getBoolean("trace"));
        synchronized (context) {
            context.start();
        }

        // Defaults to 30 rounds of about a second each; idling the main looper runs pending
        // onPostExecute calls, so each request's outcome is logged during the round.
        for (int round = 1; round <= Integer.getInteger("rounds", 30); round++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            Map<String, String> seen = new HashMap<>();
            // The file is reread every round so it can be edited while the app runs; only lines of
            // exactly two words count, and a repeated id keeps its last rssi.
            for (String line : Files.readAllLines(Path.of(System.getProperty("tags", "stubs/seen-tags.txt")))) {
                String[] words = line.trim().split("\\s+");
                if (words.length == 2) seen.put(words[0], words[1]);
            }
            synchronized (context) {
                String state = context.getState().getName();
                System.out.println("Round " + round + ": " + state);
                // Dispatches on the state's name: INIT and DISCONNECTED get keepAlive, NEED_SITE
                // sends every seen id to locate (an empty array when none are seen), and any other
                // state is waiting on a request.
                switch (state) {
                    case "ServerMap.INIT":
                    case "ServerMap.DISCONNECTED":
                        context.keepAlive();
                        break;
                    case "ServerMap.NEED_SITE":
                        context.locate(seen.keySet().toArray(new String[0]));
                        break;
                    case "ServerMap.OK":
                        // In OK, seeing no tags counts as a lost location, so a later round in
                        // NEED_SITE will locate again.
                        if (seen.isEmpty()) {
                            context.lostLocation();
                            break;
                        }
                        Set<Map<String, String>> neighborhood = new HashSet<>();
                        // The rssi stays a string here; postNeighborhood parses it, so "-61"
                        // becomes -61.0.
                        seen.forEach((id, rssi) -> neighborhood.add(Map.of("id", id, "rssi", rssi)));
                        context.neighborHoodReport(neighborhood, "example-client");
                        // clientUpdate follows each report, so the site's tags are reloaded in
                        // every round spent in OK.
                        context.clientUpdate();
                        break;
                    default:
                        // a request is on its way
                }
            }
        }
    }
}
