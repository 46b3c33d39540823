package com.rentazo.html.service;

import com.rentazo.util.StringOut;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP server of the local services the application's web pages call: it listens on this
 * machine's loopback address only, at RentazoHttpUtil.port(), and serves each context a provider
 * adds.
 */
public class RentazoHttpServer {

    private static RentazoHttpServer instance;

    private final HttpServer server;

    private RentazoHttpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "RentazoHttpServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        StringOut.println("Local HTTP services listening on port " + port);
    }

    /**
     * Starts the server once, with the symbol resolve, symbol stream and target stream services
     * the HTML screens call; later calls keep the running one.
     */
    public static synchronized void initInstance() throws IOException {
        if (instance == null) {
            instance = new RentazoHttpServer(RentazoHttpUtil.port());
            new SymbolResolveHttpProvider(instance);
            new SymbolSubscribeHttpProvider(instance);
            new TargetSubscribeHttpProvider(instance);
        }
    }

    /**
     * The running server, or null before initInstance.
     */
    public static synchronized RentazoHttpServer getInstance() {
        return instance;
    }

    /**
     * Serves the path with the handler, replacing a handler the path already had.
     */
    public synchronized void addContextHandler(String path, HttpHandler handler) {
        removeContextHandler(path);
        server.createContext(path, handler);
    }

    /**
     * A path that has no handler is ignored.
     */
    public synchronized void removeContextHandler(String path) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException e) {
            // the path had no handler
        }
    }
}
