/*
 * Mutable holder of a type string and a payload string; the no-argument constructor leaves both
 * null.
 */
package com.rentazo.ipc.model;

public class PipeMessage {
    public String type;
    public String payload;
    
    public PipeMessage(String type, String payload) {
        this.type = type;
        this.payload = payload;
    }
    
    public PipeMessage() {}
}
