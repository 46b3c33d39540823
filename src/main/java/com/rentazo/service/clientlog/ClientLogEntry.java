/*
 * Takes one log row and the user and connection it came from into final fields, each set once by
 * the constructor. Jackson reads the fields directly, so each field's name is its JSON property
 * name.
 */
package com.rentazo.service.clientlog;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.rentazo.util.logs.cache.LogDetailsRow;
import com.rentazo.util.logs.cache.LogDetailsUser;

/**
 * One cached log row as the client log service receives it: who logged it, on which connection,
 * and the row itself. Sent as JSON of its fields.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClientLogEntry {

    private final String domain;
    private final String userName;
    private final String primaryConnection;
    private final String homeCompany;
    private final String authIP;
    private final String authPort;
    private final String oeIP;
    private final String oePort;
    private final String entryId;
    private final String fileName;
    private final String type;
    private final String subType;
    private final Long timeStamp;
    private final String message;

    /**
     * Reads each argument once and keeps neither; a null argument throws NullPointerException.
     */
    public ClientLogEntry(LogDetailsUser logUser, LogDetailsRow row) {
        domain = logUser.getDomain();
        // The JSON property userName carries the user's MD login.
        userName = logUser.getMdLogin();
        primaryConnection = logUser.getPrimaryConnection();
        homeCompany = logUser.getHomeCompany();
        authIP = logUser.getAuthIP();
        authPort = logUser.getAuthPort();
        oeIP = logUser.getOeIP();
        oePort = logUser.getOePort();
        entryId = row.getEntryID();
        fileName = row.getFileName();
        type = row.getType();
        subType = row.getSubType();
        timeStamp = row.getTimeStamp();
        message = row.getMessageStr();
    }

    @Override
    public String toString() {
        // For log lines only: domain d, user u, type T, subtype S, time 5 and message m give "d/u
        // T:S 5 m"; a null part prints as "null".
        return domain + "/" + userName + " " + type + ":" + subType + " " + timeStamp + " " + message;
    }
}
