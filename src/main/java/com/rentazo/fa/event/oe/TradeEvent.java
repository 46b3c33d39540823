package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;

import java.util.Collections;
import java.util.Map;

/**
 * The traded totals changed: the traded summary message of each symbol, by key.
 */
public class TradeEvent extends OEDataUpdateEvent
{

    private final Map<String, OEMessage> traded;

    public TradeEvent(Map<String, OEMessage> traded)
    {
        super(null, null, 0);
        this.traded = (traded != null) ? traded : Collections.<String, OEMessage>emptyMap();
    }

    public Map<String, OEMessage> getTraded()
    {
        return traded;
    }
}
