/*
 * A public-field holder for a typed action message with an untyped payload and message, plus an
 * error.
 */
package com.rentazo.fa.view;

public class JSONThirdPartyMessageObject {

    public String type;
    public String action;
    public Object payload;
    public Object message;
    public JSONErrorMessageObject error;
}
