/*
 * A stand-in for the location server, which can't be had here. It is a small HTTP server on
 * 127.0.0.1 that checks the user name and password of each request (Basic authorization), answers
 * the client configuration, finds the site that holds the tag IDs asked about, lists a site's
 * tags, and keeps and prints each neighborhood report. Users, configuration and sites come from a
 * data file (see location-data.txt beside this file).
 *
 * Run from the project's folder: java stubs/LocationServer.java PORT [DATA_FILE]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class LocationServer {

    private final Map<String, String> users = new HashMap<>();
    private final Map<String, Map<String, String>> sites = new LinkedHashMap<>();
    private final List<String> reports = new ArrayList<>();
    private String config;

    public static void main(String[] args) throws IOException {
        LocationServer server = new LocationServer(Path.of(args.length > 1 ? args[1] : "stubs/location-data.txt"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("Location server listening on 127.0.0.1:" + args[0]);
    }

    // Lines: "user NAME PASSWORD", "config JSON", "site ID TAG:KIND ..."; "#" starts a comment.
    LocationServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("user")) {
                users.put(words[1], words[2]);
            } else if (words[0].equals("config")) {
                config = line.trim().substring("config".length()).trim();
            } else if (words[0].equals("site")) {
                Map<String, String> tags = new LinkedHashMap<>();
                for (int i = 2; i < words.length; i++) {
                    String[] tag = words[i].split(":");
                    tags.put(tag[0], tag[1]);
                }
                sites.put(words[1], tags);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        String answer = "";
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else switch (exchange.getRequestURI().getPath()) {
            case "/login":
                break;
            case "/config":
                if (config == null) status = 404;
                else answer = config;
                break;
            case "/site":
                answer = findSite(values(query, "tag"));
                break;
            case "/tags":
                Map<String, String> tags = sites.get(values(query, "site").stream().findFirst().orElse(""));
                if (tags == null) status = 404;
                else answer = tagsJson(tags);
                break;
            case "/neighborhood":
                String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reports.add(report);
                System.out.println("Neighborhood report " + reports.size() + ": " + report);
                break;
            default:
                status = 404;
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
        exchange.close();
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 && credentials[1].equals(users.get(credentials[0]));
    }

    // The first site that holds any of the tags, or "" when none does.
    private String findSite(List<String> tags) {
        for (Map.Entry<String, Map<String, String>> site : sites.entrySet()) {
            for (String tag : tags) {
                if (site.getValue().containsKey(tag)) return site.getKey();
            }
        }
        return "";
    }

    private static String tagsJson(Map<String, String> tags) {
        StringJoiner json = new StringJoiner(",", "[", "]");
        tags.forEach((id, kind) -> json.add("{\"id\":\"" + id + "\",\"type\":\"" + kind + "\"}"));
        return json.toString();
    }

    private static List<String> values(String query, String name) {
        List<String> values = new ArrayList<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                values.add(URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
