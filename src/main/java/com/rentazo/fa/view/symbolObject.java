package com.rentazo.fa.view;

/**
 * A symbol as a page sends it in a message: its type, name, exchange and the action taken on it.
 * Field names are the JSON keys.
 */
public class symbolObject {

    public String type;
    public String name;
    public String exchange;
    public String action;
}
