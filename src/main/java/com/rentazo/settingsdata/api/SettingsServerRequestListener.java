package com.rentazo.settingsdata.api;

import com.rentazo.connection.NRequestListener;

/**
 * Waits for the answer to an HTTP request forwarded to the settings server over the market data
 * connection (RM_FORWARD_HTTP_REQUEST).
 */
public interface SettingsServerRequestListener extends NRequestListener {

    void processResponseFrom_RM_FORWARD_HTTP_REQUEST(int errorCode, int requestID, byte[] response);
}
