package com.rentazo.util;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Checks at intervals that the market data and order servers the user logs on to answer, and
 * logs how long they take (STATISTICS), every five minutes.
 */
public final class PingTest {

    private static final int TIMEOUT_MS = 5 * 1000;

    private ScheduledExecutorService scheduler;

    private static final class LazyInitializationHolder {
        static final PingTest INSTANCE = new PingTest();
    }

    private PingTest() {
    }

    public static PingTest instance() {
        return LazyInitializationHolder.INSTANCE;
    }

    /**
     * Starts the checks; a second start while running does nothing.
     */
    public synchronized void start() {
        if (scheduler != null) {
            return;
        }
        int interval = 5 * 60;
        OEEnvironment env = UserData.getPreferredOEEnviroment();
        Map<String, String> hosts = new LinkedHashMap<>();
        String mdIP = UserData.getAuthenticationIP(env);
        String oeIP = UserData.getOEAuthenticationIP(env);
        if (mdIP != null) {
            hosts.put("MD", mdIP);
        }
        if (oeIP != null) {
            hosts.put("OE", oeIP);
        }
        if (hosts.isEmpty()) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "PingTest");
            thread.setDaemon(true);
            return thread;
        });
        scheduler.scheduleAtFixedRate(() -> pingAll(hosts), 0, interval, TimeUnit.SECONDS);
    }

    private void pingAll(Map<String, String> hosts) {
        for (Map.Entry<String, String> host : hosts.entrySet()) {
            long start = System.nanoTime();
            String result;
            try {
                boolean reached = InetAddress.getByName(host.getValue()).isReachable(TIMEOUT_MS);
                long millis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                result = reached ? "reached in " + millis + " ms" : "not reached within " + TIMEOUT_MS + " ms";
            } catch (IOException e) {
                result = "failed: " + e.getMessage();
            }
            StringOut.println("STATISTICS", "Ping test " + host.getKey() + " " + host.getValue() + " " + result);
        }
    }

    /**
     * Stops the checks.
     */
    public synchronized void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }
}
