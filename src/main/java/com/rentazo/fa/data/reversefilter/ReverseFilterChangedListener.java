package com.rentazo.fa.data.reversefilter;

import com.rentazo.fa.event.reversefilter.ReverseFilterDeleteEvent;
import com.rentazo.fa.event.reversefilter.ReverseFilterUpdateEvent;

/**
 * Hears which filters a symbol passes, once subscribed with
 * {@link ReverseFilterRequester#addReverseFilterChangedListener}.
 */
public interface ReverseFilterChangedListener {

    /**
     * The symbol entered filters, or moved in them: its ranking in each.
     */
    void updateEvent(ReverseFilterUpdateEvent filterUpdateEvent);

    /**
     * The symbol left filters.
     */
    void deleteEvent(ReverseFilterDeleteEvent filterDeleteEvent);
}
