/*
 * A public-field holder for a symbol's type, name and exchange, with an action, recipient, event
 * type, nested message and channel.
 */
package com.rentazo.fa.view;

public class JSONSymbolObject {

    public String type;

    public String name;

    public String exchange;

    public String action;

    public String recipientId;

    public Object eventType;

    public JSONMessageObject message;

    public Object channelName;
}
