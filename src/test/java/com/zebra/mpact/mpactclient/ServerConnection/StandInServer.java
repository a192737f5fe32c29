package com.zebra.mpact.mpactclient.ServerConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Runs the stand-in location server of stubs/ as its README command does, and keeps what it prints.
 */
class StandInServer {

    final int port;
    final StringBuffer output = new StringBuffer();
    private final String data;
    private Process process;

    StandInServer(String data) throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed so the server process can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        this.data = data;
        start();
    }

    String address() {
        return "http://127.0.0.1:" + port;
    }

    // Starts it (again), with what it prints from now on in output.
    void start() throws Exception {
        // output holds only what the current run prints.
        output.setLength(0);
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LocationServer.java",
                String.valueOf(port), data).redirectErrorStream(true).start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = lines.readLine();
        // Waiting for "listening" keeps requests from arriving before the server is up; with
        // stderr merged, a failed start shows its error here.
        if (line == null || !line.contains("listening")) throw new IllegalStateException("stand-in: " + line);
        // The daemon thread keeps the pipe drained so the process never blocks on a full pipe and
        // the JVM can still exit.
        Thread drain = new Thread(() -> lines.lines().forEach(l -> output.append(l).append('\n')));
        drain.setDaemon(true);
        drain.start();
    }

    void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }

    boolean running() {
        return process.isAlive();
    }
}
