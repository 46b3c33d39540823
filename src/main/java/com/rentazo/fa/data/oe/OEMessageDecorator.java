/*
 * Base for objects that alter an OEMessage in decorate, carrying a keyed parameter map that
 * subclasses may read. NO_OP_DECORATOR leaves messages untouched.
 */
package com.rentazo.fa.data.oe;

import java.util.HashMap;

public abstract class OEMessageDecorator {

    public static final String CREATION_SOURCE = "OEMessageDecorator.CREATION_SOURCE";
    public static final OEMessageDecorator NO_OP_DECORATOR = new OEMessageDecorator() {

        public void decorate(OEMessage msg) {
        }
    };

    public abstract void decorate(OEMessage msg);

    private HashMap<Object, Object> decorationParams = new HashMap<Object, Object>();

    /**
     * Null keys are ignored here and read as null in getParameter.
     */
    public void setParameter(Object key, Object value) {
        if (key != null) {
            decorationParams.put(key, value);
        }
    }

    public Object getParameter(Object key) {
        return key == null ? null : decorationParams.get(key);
    }

}
