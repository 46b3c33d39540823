package com.rentazo.fa.event;

/**
 * The exchange list has been read from the server. Posted on the {@link ServerEventBus}.
 */
public class ExchangesCompleteEvent
{
}
