package com.rentazo.fa.data.oe;

/**
 * A filter that matches only the positions carried overnight (message 89) that its fields
 * select.
 */
public class OEOvernightFilter extends OEFilter {

    public OEOvernightFilter() {
        super();
    }

    @Override
    public boolean isMatch(OEMessage message) {
        return message != null && message.getID() == 89 && super.isMatch(message);
    }
}
