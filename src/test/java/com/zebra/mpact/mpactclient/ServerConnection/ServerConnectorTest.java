/*
 * Runs ServerConnector against a LocationServer process. Each test fires events on the context
 * under its lock, then polls until the state or the logged outcomes show the expected result,
 * idling Robolectric's main looper meanwhile. One server is shared by the whole class, and a test
 * that stops it gets it restarted afterwards. Its printed request log in server.output is what
 * several assertions read. The listener records each callback as one line in heard, so whole
 * callback sequences can be compared.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zebra.mpact.mpactclient.JSON.TagRecord;
import com.zebra.mpact.mpactclient.MPactBeaconType;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Drives a ServerConnector as an app does, against the stand-in location server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectorTest {

    /**
     * Shared by all tests; its port stays the same across restarts, so connectors built earlier
     * still reach it.
     */
    private static StandInServer server;

    /**
     * Synchronized because callbacks arrive on background task threads while the test thread reads
     * the list.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private final ServerListener listener = new ServerListener() {
        public void onBeacon(String id, MPactBeaconType type, double rssi) { heard.add("beacon " + id + " " + type + " " + rssi); }
        public void onTags(TagRecord[] tags) {
            StringBuilder ids = new StringBuilder("tags");
            for (TagRecord tag : tags) ids.append(' ').append(tag.getId()).append(':').append(tag.getType());
            heard.add(ids.toString());
        }
        public void onSiteLocated(String id) { heard.add("site " + id); }
        public void onConnectionLost() { heard.add("lost"); }
    };

    /**
     * The onTags line expected for store-12, with its tags in the order the server lists them.
     */
    private static final String STORE_12_TAGS =
            "tags b-100:MPactBeaconTypeBeacon b-101:MPactBeaconTypeBeacon t-900:MPactBeaconTypeTag";

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer("stubs/location-data.txt");
    }

    @After
    public void restartServer() throws Exception {
        // Restarts a server that a test stopped, which also clears its output.
        if (!server.running()) server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    // --- job 1 and 2: log in, configuration ---------------------------------------------------

    @Test
    public void startLogsInLoadsTheConfigurationAndNeedsASite() {
        ServerConnector connector = started("demo", "demo-pass", server.address());
        awaitState(connector, ServerMap.NEED_SITE);
        // Waits for two successful outcomes, login and configuration, before checking that the
        // server saw the config request.
        awaitLog("Done", 2);
        assertTrue(server.output.toString().contains("GET /config -> 200"));
    }

    @Test
    public void refusedCredentialsAreLoggedAndGoBackToInit() {
        ServerConnector connector = started("demo", "wrong", server.address());
        // The server answers the login with 401; the test expects this logged message and a fall
        // back to INIT.
        awaitLog("Username and/or Password were not valid", 1);
        assertEquals(ServerMap.INIT, state(connector));
    }

    @Test
    public void anUnreachableServerIsLoggedAndGoesBackToInit() throws Exception {
        // Started then stopped, so its port is free and connections to it are refused.
        StandInServer none = new StandInServer("stubs/location-data.txt");
        none.stop();
        ServerConnector connector = started("demo", "demo-pass", none.address());
        awaitLog("java.net.ConnectException: Connection refused", 1);
        assertEquals(ServerMap.INIT, state(connector));
    }

    @Test
    public void aFailedConfigurationGoesBackToInit() throws Exception {
        // A data file without a config line makes /config answer 404, which HttpURLConnection
        // reports as FileNotFoundException naming the URL.
        StandInServer noConfig = new StandInServer("src/test/resources/no-config.txt");
        try {
            ServerConnector connector = started("demo", "demo-pass", noConfig.address());
            awaitLog("java.io.FileNotFoundException: " + noConfig.address() + "/config", 1);
            assertEquals(ServerMap.INIT, state(connector));
        } finally {
            noConfig.stop();
        }
    }

    // --- the state machine's rules ---------------------------------------------------------------

    @Test
    public void anUnhandledEventIsIgnored() {
        // Never started, so the context is still in INIT; the test expects located and
        // receivedTags there to throw nothing, change no state and reach no listener.
        ServerConnector connector = new ServerConnector(server.address(), "demo", "demo-pass", listener);
        synchronized (connector.context) {
            connector.context.located("store-12");
            connector.context.receivedTags();
        }
        assertEquals(ServerMap.INIT, state(connector));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void startFromAnyStateReconnects() {
        ServerConnector connector = inOk();
        synchronized (connector.context) {
            // Checked inside the same lock; background tasks need this lock to fire their events,
            // so none can move the state on before the assertion.
            connector.context.start();
            assertEquals(ServerMap.CONNECTING, connector.context.getState());
        }
        awaitState(connector, ServerMap.NEED_SITE);
    }

    // --- job 3 and 4: find the site, its tags -----------------------------------------------------

    @Test
    public void locateFindsTheSiteAndLoadsItsTags() {
        ServerConnector connector = inOk();
        // inOk locates with x-555 and b-101; only b-101 is known, at store-12, so one site line
        // and one tag line are heard, and the cache holds that site's three tags.
        assertEquals(List.of("site store-12", STORE_12_TAGS), heard);
        assertEquals(3, connector.cache.size());
    }

    @Test
    public void locateWithoutAKnownTagNeedsASiteAgain() {
        ServerConnector connector = started("demo", "demo-pass", server.address());
        awaitState(connector, ServerMap.NEED_SITE);
        // For x-555 the server answers an empty site, and the empty array sends no request at all;
        // both cases end back in NEED_SITE with nothing heard.
        for (String[] tags : new String[][] {{"x-555"}, {}}) {
            fire(connector, () -> connector.context.locate(tags));
            awaitState(connector, ServerMap.NEED_SITE);
        }
        assertTrue(heard.isEmpty());
        // The query keeps the trailing & that requestSite appends.
        assertTrue(server.output.toString().contains("GET /site?tag=x-555& -> 200"));
    }

    // --- job 5: neighborhood report -------------------------------------------------------------

    @Test
    public void aNeighborhoodReportReachesTheServerAndNamesTheSitesBeacons() {
        ServerConnector connector = inOk();
        heard.clear();
        Set<Map<String, String>> neighborhood = new HashSet<>();
        neighborhood.add(beacon("b-100", "-61"));
        // x-555 is not in the cache, so only b-100 reaches the listener, with "-61" parsed to
        // -61.0.
        neighborhood.add(beacon("x-555", "-90"));
        fire(connector, () -> connector.context.neighborHoodReport(neighborhood, "phone-1"));
        awaitLog("Done", 1);
        assertEquals(List.of("beacon b-100 MPactBeaconTypeBeacon -61.0"), heard);
        // The server prints each report's JSON body, so the client id can be found in its output.
        assertTrue(server.output.toString().contains("\"clientID\":\"phone-1\""));
        assertEquals(ServerMap.OK, state(connector));
    }

    // --- job 6: refresh ---------------------------------------------------------------------------

    @Test
    public void clientUpdateReloadsTheTagsAndStaysOk() {
        ServerConnector connector = inOk();
        heard.clear();
        // clientUpdate reloads the tags without a site lookup, so only a tag line is heard and the
        // state stays OK.
        fire(connector, connector.context::clientUpdate);
        awaitLog("Done", 1);
        assertEquals(List.of(STORE_12_TAGS), heard);
        assertEquals(ServerMap.OK, state(connector));
    }

    // --- job 7: connection lost and regained ------------------------------------------------------

    @Test
    public void aLostServerDisconnectsAndAKeepAliveReconnectsWithoutConfiguration() throws Exception {
        ServerConnector connector = inOk();
        heard.clear();
        server.stop();
        // With the server down the post fails, and the test expects DISCONNECTED and one lost
        // callback.
        fire(connector, () -> connector.context.neighborHoodReport(Set.of(beacon("b-100", "-61")), "phone-1"));
        awaitState(connector, ServerMap.DISCONNECTED);
        // A keepAlive while the server is still down fails again and adds a second lost callback.
        fire(connector, connector.context::keepAlive);
        awaitState(connector, ServerMap.DISCONNECTED);
        assertEquals(List.of("lost", "lost"), heard);

        server.start();
        fire(connector, connector.context::keepAlive);
        // keepAlive from DISCONNECTED moves to RECONNECTING; once the server answers, the state
        // returns to OK with the tags reloaded.
        assertEquals(ServerMap.RECONNECTING, state(connector));
        awaitState(connector, ServerMap.OK);
        awaitLog("Done", 2);
        assertEquals(List.of("lost", "lost", STORE_12_TAGS), heard);
        // start cleared server.output, so this checks only that no configuration was requested
        // since the restart.
        assertFalse(server.output.toString().contains("/config"));
    }

    @Test
    public void aFailedClientUpdateDisconnects() throws Exception {
        ServerConnector connector = inOk();
        server.stop();
        // A refresh with the server down also ends in DISCONNECTED with a lost callback.
        fire(connector, connector.context::clientUpdate);
        awaitState(connector, ServerMap.DISCONNECTED);
        assertTrue(heard.contains("lost"));
    }

    // --- job 8: lost location ---------------------------------------------------------------------

    @Test
    public void lostLocationNeedsASiteAndLocateFindsItAgain() {
        ServerConnector connector = inOk();
        fire(connector, connector.context::lostLocation);
        // lostLocation reaches NEED_SITE without any request, so the test reads the state without
        // waiting.
        assertEquals(ServerMap.NEED_SITE, state(connector));
        // The test expects t-901 to be found at another site, store-40.
        fire(connector, () -> connector.context.locate(new String[] {"t-901"}));
        awaitState(connector, ServerMap.OK);
        assertTrue(heard.contains("site store-40"));
    }

    // --- job 9: tracing ---------------------------------------------------------------------------

    @Test
    public void tracingPrintsEachTransitionOnlyWhenSwitchedOn() {
        // With the wrong password, each keepAlive goes from INIT to CONNECTING and back to INIT on
        // Error, which gives the two traced transitions asserted below.
        ServerConnector connector = new ServerConnector(server.address(), "demo", "wrong", listener);
        PrintStream out = System.out;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // StateHolder.getLog returns System.out, so redirecting System.out captures the trace.
        System.setOut(new PrintStream(trace, true));
        try {
            fire(connector, connector.context::keepAlive);
            awaitState(connector, ServerMap.INIT);
            // Tracing is off by default, so the first round prints no transitions.
            assertFalse(trace.toString().contains("TRANSITION"));
            connector.context.setTracing(true);
            fire(connector, connector.context::keepAlive);
            awaitState(connector, ServerMap.INIT);
        } finally {
            System.setOut(out);
        }
        assertTrue(trace.toString().contains("LEAVING STATE   : ServerMap.INIT\n"
                + "ENTER TRANSITION: ServerMap.INIT.KeepAlive()\n"
                + "EXIT TRANSITION : ServerMap.INIT.KeepAlive()\n"));
        assertTrue(trace.toString().contains("LEAVING STATE   : ServerMap.CONNECTING\n"
                + "ENTER TRANSITION: ServerMap.CONNECTING.Error()\n"
                + "EXIT TRANSITION : ServerMap.CONNECTING.Error()\n"));
    }

    // --- helpers ----------------------------------------------------------------------------------

    private ServerConnector started(String username, String password, String address) {
        ServerConnector connector = new ServerConnector(address, username, password, listener);
        // start is fired under the context's lock like any other event.
        fire(connector, connector.context::start);
        return connector;
    }

    private ServerConnector inOk() {
        ServerConnector connector = started("demo", "demo-pass", server.address());
        awaitState(connector, ServerMap.NEED_SITE);
        fire(connector, () -> connector.context.locate(new String[] {"x-555", "b-101"}));
        awaitState(connector, ServerMap.OK);
        // Waits for four successful outcomes (login, configuration, site and tags), then clears
        // the log so later awaitLog counts start from zero.
        awaitLog("Done", 4);
        ShadowLog.clear();
        return connector;
    }

    private static void fire(ServerConnector connector, Runnable event) {
        // Holds the context's lock for the event, as the app does.
        synchronized (connector.context) {
            event.run();
        }
    }

    private static ServerState state(ServerConnector connector) {
        // Reads the state under the lock so it is never seen mid-transition, when StateHolder has
        // set it to null.
        synchronized (connector.context) {
            return connector.context.getState();
        }
    }

    private static Map<String, String> beacon(String id, String rssi) {
        // Builds one neighborhood entry in the shape postNeighborhood reads, with id and rssi as
        // strings.
        Map<String, String> beacon = new HashMap<>();
        beacon.put("id", id);
        beacon.put("rssi", rssi);
        return beacon;
    }

    // Waits for a condition, bringing the background tasks' outcomes to the log meanwhile.
    private static void awaitState(ServerConnector connector, ServerState expected) {
        await(() -> state(connector) == expected, expected.getName());
    }

    private static void awaitLog(String message, int times) {
        // Counts log lines with exactly this message under the tag MPactLogger uses, the zone's
        // name; reaching the count ends the wait, and exceeding it also does.
        await(() -> ShadowLog.getLogsForTag("MPactLogZoneServer").stream().filter(l -> l.msg.equals(message)).count()
                >= times, message);
    }

    private static void await(BooleanSupplier condition, String what) {
        // Fails after 10 seconds; each poll idles the main looper, so queued onPostExecute calls
        // log their outcomes to ShadowLog, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle logs any outcome that finished together with the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
