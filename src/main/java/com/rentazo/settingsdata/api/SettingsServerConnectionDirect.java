/*
 * Each call opens a fresh HttpURLConnection to the URL, applies 30-second timeouts, the authServer
 * header, the request properties and any body, then answers the response bytes. A status of 400 or
 * more becomes an IOException carrying the server's error text.
 */
package com.rentazo.settingsdata.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Makes the request straight to the settings server over HTTP. The auth server the settings
 * belong to goes along in the authServer request header.
 */
public class SettingsServerConnectionDirect extends SettingsServerConnection {

    /**
     * In milliseconds, used for the connect and read timeouts separately.
     */
    private static final int TIMEOUT = 30000;

    public SettingsServerConnectionDirect(String urlStr, String authServer) {
        super(urlStr, authServer);
    }

    @Override
    protected byte[] execute(byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method.name());
            // Set before the caller's properties, so a property of the same name replaces it.
            if (authServer != null) {
                connection.setRequestProperty("authServer", authServer);
            }
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            } else if (doOutput) {
                connection.setDoOutput(true);
            }
            int status = connection.getResponseCode();
            // For example, 404 throws, while 204 answers an empty array that the base class reads
            // as null.
            if (status >= 400) {
                InputStream error = connection.getErrorStream();
                String message = error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
                throw new IOException("Settings server answered " + status + " for " + method + " " + urlStr + " " + message);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            // Runs after a thrown error too, so no connection is left open.
            connection.disconnect();
        }
    }

    @Override
    public String getSettingsServerIP() {
        // Answers the configured address, not the host in this request's URL.
        return SettingsDataVMOptions.getCurrentIPAndPortString();
    }
}
