package com.rentazo.fa.data.oe;

import java.util.Collections;
import java.util.Iterator;

/**
 * The order messages a history view received from the order server, in the order received, to be
 * gone through again by symbol or by filter. Callers synchronize on the store while they go
 * through it.
 */
public class OEServerMessageStore extends OEFilterVector {

    private static final long serialVersionUID = -3158806622919426147L;

    public OEServerMessageStore() {
        super();
    }

    /**
     * @param symbol the symbol whose messages are wanted; null or empty for all
     */
    public Iterator<OEMessage> iterator(String symbol) {
        return Collections.list(elements(symbol)).iterator();
    }

    /**
     * @param filter the filter the messages must match; null for all
     */
    public Iterator<OEMessage> iterator(OEFilter filter) {
        return Collections.list(elements(filter)).iterator();
    }
}
