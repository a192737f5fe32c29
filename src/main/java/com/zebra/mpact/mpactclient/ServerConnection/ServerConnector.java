/*
 * Talks to the location server on behalf of a state machine held in context. Each package-private
 * method starts a request on a background task. When the answer arrives, the task fires the
 * matching event on the context (configured, located, nullResponse or receivedTags), and any
 * exception fires error instead. Every event fired here is fired while holding the context's
 * monitor, and the app and tests do the same around their own events. The background tasks share
 * the last located site and a cache of that site's tags by id, which lets neighborhood reports
 * name the beacons the site knows.
 */
package com.zebra.mpact.mpactclient.ServerConnection;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zebra.mpact.mpactclient.JSON.TagRecord;
import com.zebra.mpact.mpactclient.MPactLogLevel;
import com.zebra.mpact.mpactclient.MPactLogZone;
import com.zebra.mpact.mpactclient.MPactLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's connection to the location server. It owns the ServerContext on which the app fires
 * its events, sends the server's requests from background tasks, and reports what the server
 * answers to the app's ServerListener.
 */
public class ServerConnector {

    /**
     * Public so the app can fire its events on it; ExampleApp and the tests synchronize on it
     * around each event they fire, which is the same lock used here.
     */
    public final ServerContext context;
    /**
     * Holds the tags of the last loaded site, keyed by id; loadTags replaces it wholesale and
     * postNeighborhood reads it to match reported ids.
     */
    final Map<String, TagRecord> cache = new HashMap<>();
    final MPactLogger logger = new MPactLogger();
    final ServerListener listener;

    private final String server;
    private final String username;
    private final String authorization;
    private final Gson gson = new Gson();
    private String site;

    public ServerConnector(String server, String username, String password, ServerListener listener) {
        this.server = server;
        this.username = username;
        // Built once and sent with every request; for example, user demo with password demo-pass
        // gives "Basic " followed by the Base64 of "demo:demo-pass".
        this.authorization = "Basic " + Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.listener = listener;
        // The context is created last, after the listener and credentials are set; after
        // initialize, the tests expect state INIT.
        this.context = new ServerContext(this);
        context.initialize();
    }

    void connect() {
        new LoginTask(this).execute(username);
    }

    void doLogin() throws IOException {
        request("login", null);
    }

    void requestConfig() {
        background(() -> {
            request("config", null);
            synchronized (context) {
                context.configured();
            }
        });
    }

    void awaitSite() {
        site = null;
    }

    void requestSite(final String[] tags) {
        background(() -> {
            String siteID = "";
            // Null or empty tags send no request at all: siteID stays "" and nullResponse fires,
            // just as when the server knows no site.
            if (tags != null && tags.length > 0) {
                StringBuilder query = new StringBuilder("site?");
                for (String tag : tags) {
                    // Each tag becomes one tag= pair and a trailing & is left in place; tags
                    // {"x-555","b-101"} give site?tag=x-555&tag=b-101&.
                    query.append("tag=").append(URLEncoder.encode(tag, "UTF-8")).append('&');
                }
                siteID = request(query.toString(), null);
            }
            // The server answers with an empty body when none of its sites holds any of the tags,
            // and that case also lands here.
            if (siteID.isEmpty()) {
                synchronized (context) {
                    context.nullResponse();
                }
            } else {
                // The listener hears the site outside the lock and before located fires.
                listener.onSiteLocated(siteID);
                synchronized (context) {
                    context.located(siteID);
                }
            }
        });
    }

    void requestSiteTags(final String siteID) {
        background(() -> {
            loadTags(siteID);
            synchronized (context) {
                context.receivedTags();
            }
        });
    }

    void refresh() {
        // Reloads the tags of the site loadTags last stored; no event fires on success, so the
        // state stays as it was, which the tests check for OK.
        background(() -> loadTags(site));
    }

    void sendNeighborhood(Set neighborhood, String clientID) {
        new NeighborhoodTask(this).execute(neighborhood, clientID);
    }

    /**
     * Each element must be a Map<String, String> with "id" and "rssi" keys, and the rssi must
     * parse as a double.
     */
    void postNeighborhood(Set neighborhood, String clientID) throws IOException {
        Map<String, Object> report = new HashMap<>();
        report.put("clientID", clientID);
        report.put("neighborhood", neighborhood);
        // Gson posts the report as a JSON object with clientID and the neighborhood set as an
        // array of id/rssi objects; the answer body is ignored.
        request("neighborhood", gson.toJson(report));

        // Beacons are matched only after the post succeeds, and ids not in the cache are skipped;
        // so b-100 at "-61" gives onBeacon with b-100, its cached type and -61.0, while x-555
        // gives nothing.
        for (Object seen : neighborhood) {
            Map<String, String> beacon = (Map<String, String>) seen;
            TagRecord tag = cache.get(beacon.get("id"));
            if (tag != null) {
                listener.onBeacon(tag.getId(), tag.getType(), Double.parseDouble(beacon.get("rssi")));
            }
        }
    }

    // Loads the site's tags, keeps them in the cache by id and hands them to the listener.
    private void loadTags(String siteID) throws IOException {
        TagRecord[] tags = gson.fromJson(request("tags?site=" + URLEncoder.encode(siteID, "UTF-8"), null),
                TagRecord[].class);
        // site and cache change only after the request and parse have succeeded, so a failed load
        // keeps the previous site's tags.
        site = siteID;
        cache.clear();
        for (TagRecord tag : tags) {
            cache.put(tag.getId(), tag);
        }
        listener.onTags(tags);
    }

    // Sends one request with the user's credentials (a POST when there is a body) and returns the
    // answer. Refused credentials throw FileNotFoundException, like a missing resource.
    private String request(String path, String body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server + "/" + path).openConnection();
        try {
            http.setRequestProperty("Authorization", authorization);
            if (body != null) {
                // Setting doOutput makes HttpURLConnection send a POST; requests without a body
                // stay GETs.
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (http.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new FileNotFoundException(path + ": credentials refused");
            }
            // For other error statuses such as 404, getInputStream throws FileNotFoundException
            // naming the URL, which background then logs.
            try (InputStream in = http.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // disconnect runs on every path, including those that throw.
            http.disconnect();
        }
    }

    /**
     * Lets the request lambdas throw IOException, which both request and URLEncoder.encode with a
     * charset name declare.
     */
    private interface Request {
        void run() throws IOException;
    }

    // Runs a request in the background, in the way of LoginTask: the request fires its own event
    // when the server answers, any failure fires Error, and the outcome is logged.
    private void background(final Request request) {
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... none) {
                try {
                    request.run();
                    return "Done";
                } catch (Exception e) {
                    // Any exception, runtime ones included, becomes the context's error event,
                    // fired under the same lock as the other events.
                    synchronized (context) {
                        context.error();
                    }
                    return e.toString();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main looper, so the outcome ("Done" or the exception's
                // toString) is logged only when that looper runs; the tests idle it to see the
                // log.
                logger.log(MPactLogZone.MPactLogZoneServer, MPactLogLevel.MPactLogLevelInfo, result);
            }
        }.execute();
    }
}
