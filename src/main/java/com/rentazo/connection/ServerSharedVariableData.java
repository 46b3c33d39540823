package com.rentazo.connection;

/**
 * Values shared by all server connections and read on every use.
 */
public class ServerSharedVariableData {

    /** The service group that field requests go to: the historical field server. */
    public static short serviceType = ServerConstants.ST_HISTFIELD;
}
