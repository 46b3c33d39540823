package com.rentazo.fa.data.rtd;

import com.rentazo.fa.data.rtd.pipe.RtdPipeServer;

/**
 * The real-time data (RTD) server that spreadsheets reach through their RTD shim: it runs the
 * named-pipe bridge ({@link RtdPipeServer}) once per program.
 */
public final class NRTDServer {

    private static RtdPipeServer server;

    private NRTDServer() {
    }

    /**
     * Starts the server; a second call leaves the running one.
     */
    public static synchronized void startServer() {
        if (server == null) {
            server = RtdPipeServer.startServer();
        }
    }
}
