package com.rentazo.fa.data.oe;

/**
 * A target order message the history views pass on without storing it or showing it as an
 * order; it shares the fields of the message it wraps.
 */
public class OETargetMessage extends OEMessage {

    public OETargetMessage(OEMessage message) {
        super(message);
    }
}
