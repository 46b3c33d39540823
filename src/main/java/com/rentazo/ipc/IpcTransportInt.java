/*
 * Defines a string-message channel that is opened by name, read, written and closed, with an
 * optional check for waiting input.
 */
package com.rentazo.ipc;

import java.io.IOException;

public interface IpcTransportInt {
    public void open(String name) throws IOException;

    public String readMessage() throws IOException;

    public void writeMessage(String message) throws IOException;

    public void close();

    default public boolean isDataAvailable() throws IOException {
        return false;
    }     
}
