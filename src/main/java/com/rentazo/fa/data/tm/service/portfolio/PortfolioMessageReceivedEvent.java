package com.rentazo.fa.data.tm.service.portfolio;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

/**
 * A message of a portfolio service: the trade manager's (1022) or the target plugin's (1030).
 * Both are posted under one event key, so each service instance keeps the messages of its own id.
 */
public class PortfolioMessageReceivedEvent extends OEMessageReceivedEvent {

    private static final String KEY = "PortfolioMessageReceivedEvent";

    private final int serviceId;

    public PortfolioMessageReceivedEvent(Object source, OEMessage message, int serviceId) {
        super(source, message);
        this.serviceId = serviceId;
    }

    /**
     * @return the id of the service the message came from
     */
    public int getServiceId() {
        return serviceId;
    }

    @Override
    public String getEventKey() {
        return KEY;
    }
}
