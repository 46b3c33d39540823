package com.rentazo.html.service;

import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.util.StringOut;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A service of the local HTTP server: it adds its contexts when initialized and removes them all
 * when disposed.
 */
public abstract class RentazoHttpProvider {

    private final RentazoHttpServer httpServer;
    private final Set<String> contextPaths = ConcurrentHashMap.newKeySet();
    private final AtomicBoolean disposed = new AtomicBoolean(false);
    private String debugPrefix;

    protected RentazoHttpProvider(RentazoHttpServer httpServer) {
        this.httpServer = httpServer;
        this.debugPrefix = getClass().getSimpleName();
    }

    public abstract void addContextHandlers();

    public abstract void removeContextHandlers();

    /**
     * Adds the provider's contexts; called once its fields are set.
     */
    protected void init() {
        addContextHandlers();
    }

    /**
     * Removes the provider's contexts; later calls do nothing.
     */
    public void dispose() {
        if (disposed.compareAndSet(false, true)) {
            removeContextHandlers();
            for (String path : contextPaths) {
                removeContextHandler(path);
            }
        }
    }

    /**
     * Whether the provider is disposed; a call made after dispose is logged with its caller.
     */
    protected boolean isDisposed(String caller) {
        if (disposed.get()) {
            debugPrint(caller + " called after dispose");
            return true;
        }
        return false;
    }

    protected void addContextHandler(String path, RentazoHttpHandler handler) {
        if (httpServer == null) {
            debugPrint("No local HTTP server to serve " + path);
            return;
        }
        contextPaths.add(path);
        httpServer.addContextHandler(path, handler);
    }

    protected void removeContextHandler(String path) {
        contextPaths.remove(path);
        if (httpServer != null) {
            httpServer.removeContextHandler(path);
        }
    }

    /**
     * The prefix of this provider's debug lines.
     */
    protected void debugPrintUsePrefix(String prefix) {
        debugPrefix = prefix;
    }

    protected void debugPrint(String text) {
        StringOut.println(debugPrefix + " - " + text);
    }

    /**
     * Level 0 always prints; a higher level only when OEDebug.debug reaches it.
     */
    protected void debugPrint(int minLevel, String text) {
        if (minLevel == 0 || OEDebug.debug >= minLevel) {
            debugPrint(text);
        }
    }

    protected void debugPrintException(String text, Exception e) {
        StringOut.printException(debugPrefix + " - " + text, e);
    }
}
