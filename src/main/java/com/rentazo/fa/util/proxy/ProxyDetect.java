/*
 * Decides once per process whether HTTPS traffic passes through a proxy, and caches the answer.
 * test() opens a connection to a fixed HTTPS address and flags a proxy when any response header
 * key is one that isProxyHeader recognises. It then logs whatever the default ProxySelector
 * reports for a fixed HTTP address. Last, it flags request-property keys shaped like an HTTP
 * request line whose target is absolute rather than a path. The static cache is written only when
 * the whole probe finishes without an exception.
 */
package com.rentazo.fa.util.proxy;

import com.rentazo.util.StringOut;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class ProxyDetect
{
	/**
	 * Lookbehind and lookahead capture only the request target between a three- or four-letter
	 * method and the HTTP version, e.g. "/index.html" from "GET /index.html HTTP/1.1".
	 */
	static final Pattern uriPattern = Pattern.compile("(?<=\\w{3,4}\\s).*(?=\\sHTTP/\\d\\.\\d)");
	/**
	 * Matches a key that is a whole request line: three or four word characters, whitespace,
	 * anything, whitespace, then HTTP/ with a d.d version.
	 */
	static final Pattern requestPattern = Pattern.compile("\\A\\w\\w\\w\\w?\\s.*\\sHTTP/\\d\\.\\d");
	/**
	 * Null means not yet probed; it stays null after a failed probe, so the next call probes
	 * again.
	 */
	static Boolean cachedProxyTestResult = null;

	public static boolean test()
	{
		boolean isProxy = false;
		
		if (cachedProxyTestResult == null) {
			try {
				URL url = new URL("https://support.tradeco.example");
				HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();

				boolean isUseProxy = conn.usingProxy();
				StringOut.println("[PROXY FLAG] isUsingProxy: " + isUseProxy);
				
				String key;
				// Reading a header by index makes the connection connect; the loop walks response
				// headers from index 0 and stops at the first index with no value, and keys can be
				// null (such as the status line), hence the null check.
				for (int i = 0;conn.getHeaderField(i) != null;i++) {
					key = conn.getHeaderFieldKey(i);
					StringOut.println("[PROXY FLAG] key only: " + key + ": ");
					if (key != null && isProxyHeader(key)) {
						isProxy = true;
						String value = conn.getHeaderField(i);
						StringOut.println("[PROXY FLAG] " + key + ": " + value);
					}
				}

				// GET PROXY INFO (may return nothing)
				URI googleUri = new URI("http://www.google.com");
				// These proxies are only logged; they never change the returned flag.
				List<Proxy> proxies = ProxySelector.getDefault().select(googleUri);
				for (Proxy proxy : proxies) {
					StringOut.println("Proxy type: " + proxy.type());
					InetSocketAddress addr = (InetSocketAddress) proxy.address();

					if (addr == null) {
						
						StringOut.println("Proxy " + proxy.type()+ " does not return host:port");
						
					} else {
						
						String proxyHost = addr.getHostName();
						int proxyPort = addr.getPort();
						StringOut.println("Proxy " + proxy.type()+ " host: " + proxyHost);
						StringOut.println("Proxy " + proxy.type()+ "port: " + proxyPort);
					}
				}

				conn.disconnect();
			    Map<String, List<String>> requestProps = conn.getRequestProperties();
			    for (String k : requestProps.keySet()) {
			    	if (k != null) {
				    	StringOut.println("[PROXY FLAG] key check via RequestProperties: " + k );
				    	
			    		Matcher matcher = requestPattern.matcher(k);
			    		if (matcher.matches()) {
			    			Matcher uriMatcher = uriPattern.matcher(k);
			    			if (uriMatcher.find()) {
			    				if (! uriMatcher.group().startsWith("/")) {
			    					isProxy = true;
			    					StringOut.println("[PROXY FLAG] Absolute URL in Request header: " + k );
			    				}
			    			}
			    		}
			    	}
			    }
			    cachedProxyTestResult = isProxy;
			} catch (Exception ex) {
				// The exception is only printed; isProxy keeps whatever was found before it and is
				// returned without being cached.
				ex.printStackTrace();
			}
		}
		else {
			isProxy = cachedProxyTestResult.booleanValue();
		}
		return isProxy;
	}

	/**
	 * Case-insensitive match against four header names that proxies commonly add; a null key gives
	 * false.
	 */
	static private boolean isProxyHeader(String key)
	{
		boolean isProxyFlag = false;
		StringOut.println("[PROXY FLAG] isProxyHeader: " + key);
		if (key != null) {
			if (key.equalsIgnoreCase("via")) {
				isProxyFlag = true;
			}
			else if (key.equalsIgnoreCase("forwarded")) {
				isProxyFlag = true;
			}
			else if (key.equalsIgnoreCase("X-Forwarded-For")) {
				isProxyFlag = true;
			}
			else if (key.equalsIgnoreCase("Client-ip")) {
				isProxyFlag = true;
			}
		}
		return isProxyFlag;
	}
}
