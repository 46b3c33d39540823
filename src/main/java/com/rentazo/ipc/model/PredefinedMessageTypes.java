/*
 * Holds four string constants for message type names, all lowercase and hyphen-separated, and
 * nothing else.
 */
package com.rentazo.ipc.model;

public class PredefinedMessageTypes {
    public static final String CONNECTION_ESTABLISHED = "connection-established";
    public static final String CONNECTION_LOST = "connection-lost";
    public static final String CONNECTION_REESTABLISHED = "connection-reestablished";
    public static final String ACCESS_TOKEN = "access-token";
}
