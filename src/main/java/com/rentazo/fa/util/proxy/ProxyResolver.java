package com.rentazo.fa.util.proxy;

import com.rentazo.fa.data.UserProxyData;
import com.rentazo.util.StringOut;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Centralized proxy resolution with caching.
 */
public class ProxyResolver
{
    /**
     * Proxy mode enumeration showing which branch was taken.
     */
    public enum ProxyMode
    {
        NONE,           // No proxy configured
        EXPLICIT,       // User provided explicit proxy host/port
        SYSTEM,         // Detected via system ProxySelector
        AUTO_DETECT     // Detected via registry fallback
    }

    /**
     * A null here means a DIRECT connection, both before initialization and after resolving to no
     * proxy.
     */
    private static final AtomicReference<Proxy> cachedProxy = new AtomicReference<>(null);
    private static volatile boolean initialized = false;
    /**
     * Written by resolve() as a side effect, so a direct call to resolve() also changes what
     * getCurrentMode() reports.
     */
    private static volatile ProxyMode currentMode = ProxyMode.NONE;

    /**
     * Initialize proxy resolver from user configuration.
     */
    public static synchronized void initialize(UserProxyData proxyData)
    {
        // Null configuration still marks the resolver initialized, with mode NONE and a DIRECT
        // connection.
        if (proxyData == null)
        {
            cachedProxy.set(null);
            currentMode = ProxyMode.NONE;
            initialized = true;
            return;
        }

        Proxy resolved = resolve(proxyData);
        cachedProxy.set(resolved);

        // The authenticator is process-wide and is not removed by reset().
        if (proxyData.isUseProxyWithAuthentication())
        {
            configureAuthenticator(proxyData);
        }

        initialized = true;
        // currentMode was set by the resolve() call above.
        StringOut.println("ProxyResolver: initialized with mode=" + currentMode + ", proxy=" + (resolved != null ? resolved.address() : "DIRECT"));
    }

    /**
     * Get the resolved proxy (or null for DIRECT connection).
     */
    public static Proxy getProxy()
    {
        return cachedProxy.get();
    }

    /**
     * Check if the resolver has been initialized.
     */
    public static boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Get the proxy mode that was used.
     */
    public static ProxyMode getCurrentMode()
    {
        return currentMode;
    }

    /**
     * Decision for proxy configuration.
     *
     * <ol>
     *   <li>If proxyData is null: return null (DIRECT)</li>
     *   <li>If user provided explicit host/port: use EXPLICIT mode</li>
     *   <li>If autodetect is enabled and system proxy detected: use SYSTEM mode</li>
     *   <li>If autodetect is enabled and registry has proxy: use AUTO_DETECT mode</li>
     *   <li>Otherwise: return null (DIRECT connection)</li>
     * </ol>
     *
     * @return Proxy instance, or null for direct connection
     */
    public static Proxy resolve(UserProxyData proxyData)
    {
        if (proxyData == null)
        {
            return null;
        }

        // Priority 1: Explicitly set hostname and port
        if (proxyData.isUseProxy())
        {
            // Explicit settings win even when autodetect is on; InetSocketAddress throws
            // IllegalArgumentException for a port outside 0–65535.
            currentMode = ProxyMode.EXPLICIT;
            return new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(proxyData.getProxyHost(), proxyData.getProxyPort()));
        }

        // Priority 2: Auto-detect (if enabled)
        if (proxyData.isAutoDetectProxy())
        {
            // System property / ProxySelector
            Proxy detected = detectFromSystem();
            if (detected != null)
            {
                currentMode = ProxyMode.SYSTEM;
                return detected;
            }

            // Registry fallback
            detected = detectFromRegistry();
            if (detected != null)
            {
                currentMode = ProxyMode.AUTO_DETECT;
                return detected;
            }
        }

        currentMode = ProxyMode.NONE;
        return null;
    }

    /**
     * Detect proxy via system ProxySelector.
     *
     * @return Proxy if detected, null otherwise
     */
    public static Proxy detectFromSystem()
    {
        try
        {
            URI uri = new URI("https://support.tradeco.example");
            List<Proxy> proxies = ProxySelector.getDefault().select(uri);
            // Only the first selector entry is used; a DIRECT entry has a null address and counts
            // as no proxy.
            if (!proxies.isEmpty() && proxies.get(0).address() != null)
            {
                StringOut.println("ProxyResolver: detected system proxy: " + proxies.get(0).address());
                return proxies.get(0);
            }
        }
        catch (Exception e)
        {
            StringOut.printException("ProxyResolver: detectFromSystem failed", e);
        }
        return null;
    }

    /**
     * Detect proxy via registry fallback (Windows only).
     *
     * @return Proxy if detected, null otherwise
     */
    public static Proxy detectFromRegistry()
    {
        try
        {
            // The registry is read only when ProxyEnable is nonzero; any exception is logged and
            // yields null.
            if (!ProxyRegistryCheck.isProxyEnabled())
            {
                return null;
            }
            String registryEntry = ProxyRegistryCheck.getProxyRegistryEntry();
            if (registryEntry == null || registryEntry.isEmpty())
            {
                return null;
            }
            return parseRegistryProxy(registryEntry);
        }
        catch (Exception e)
        {
            StringOut.printException("ProxyResolver: detectFromRegistry failed", e);
        }
        return null;
    }

    /**
     * Test via HTTP header check whether traffic is actually being proxied.
     *
     * <p>Performs a network request and inspects the response headers.
     * The result is cached after the first successful call.
     *
     * @return {@code true} if proxy headers were detected in the HTTP response,
     *         {@code false} otherwise
     *
     * @see #getDiagnosticInfo()
     */
    public static boolean isTrafficProxied()
    {
        // Delegates to ProxyDetect utility which checks response headers
        // for proxy-related headers (via, forwarded, X-Forwarded-For, etc.)
        return ProxyDetect.test();
    }

    /**
     * Configure global authentication for proxy credentials.
     */
    public static void configureAuthenticator(final UserProxyData proxyData)
    {
        if (proxyData == null || !proxyData.isUseProxyWithAuthentication())
        {
            return;
        }

        // Credentials are captured now; later changes take effect only through
        // updateCredentials().
        final String username = proxyData.getProxyUser().getString();
        final String password = proxyData.getProxyPassword().getString();

        Authenticator.setDefault(new Authenticator()
        {
            @Override
            protected PasswordAuthentication getPasswordAuthentication()
            {
                // Only proxy challenges are answered; servers get null and so receive no
                // credentials from this authenticator.
                if (getRequestorType() == RequestorType.PROXY)
                {
                    return new PasswordAuthentication(username, password.toCharArray());
                }
                return null;
            }
        });

        // The JDK disables Basic for proxy tunnelling by default; an empty list allows it, so
        // authenticated HTTPS through a proxy can use Basic.
        System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
        StringOut.println("ProxyResolver: proxy authenticator configured for user " + "****");
    }

    /**
     * Update authenticator with new credentials.
     */
    public static void updateCredentials(final String username, final String password)
    {
        // Replaces the default authenticator entirely; cachedProxy and currentMode stay as they
        // are.
        Authenticator.setDefault(new Authenticator()
        {
            @Override
            protected PasswordAuthentication getPasswordAuthentication()
            {
                if (getRequestorType() == RequestorType.PROXY)
                {
                    return new PasswordAuthentication(username, password.toCharArray());
                }
                return null;
            }
        });

        System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
    }

    /**
     * Get diagnostic information about proxy resolution.
     */
    public static String getDiagnosticInfo()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Proxy Mode: ").append(currentMode).append("\n");
        sb.append("Proxy Initialized: ").append(initialized).append("\n");
        Proxy p = cachedProxy.get();
        sb.append("Cached Proxy: ").append(p != null ? p.address().toString() : "DIRECT").append("\n");
        // May perform a network request on the first successful check; the registry is read again
        // on every call.
        sb.append("Traffic Proxied (header check): ").append(isTrafficProxied()).append("\n");
        String registryEntry = ProxyRegistryCheck.getProxyRegistryEntry();
        sb.append("Registry Proxy Entry: ").append(registryEntry != null ? registryEntry : "NONE").append("\n");
        sb.append("Registry Proxy Enabled: ").append(ProxyRegistryCheck.isProxyEnabled()).append("\n");
        return sb.toString();
    }

    /**
     * Reset resolver state. For testing or re-configuration.
     */
    public static void reset()
    {
        // The installed authenticator and the cached header test result are left in place.
        cachedProxy.set(null);
        initialized = false;
        currentMode = ProxyMode.NONE;
    }

    private static Proxy parseRegistryProxy(String entry)
    {
        String target = entry;

        if (entry.contains("https="))
        {
            for (String part : entry.split(";"))
            {
                if (part.startsWith("https="))
                {
                    // 6 is the length of "https=".
                    target = part.substring(6);
                    break;
                }
            }
        }
        else if (entry.contains("="))
        {
            // Without an https entry, the first entry's value is used whatever its scheme.
            target = entry.split("=", 2)[1].split(";")[0];
        }

        String[] hostPort = target.split(":");
        if (hostPort.length == 2)
        {
            try
            {
                String host = hostPort[0].trim();
                // A port out of range throws IllegalArgumentException, which is not caught here;
                // detectFromRegistry() catches it.
                int port = Integer.parseInt(hostPort[1].trim());
                return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
            }
            catch (NumberFormatException e)
            {
                StringOut.printException("ProxyResolver: failed to parse registry proxy: " + entry, e);
            }
        }
        return null;
    }
}
