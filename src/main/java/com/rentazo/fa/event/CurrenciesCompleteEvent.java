package com.rentazo.fa.event;

/**
 * The currency list has been read from the server. Posted on the {@link ServerEventBus}.
 */
public class CurrenciesCompleteEvent
{
}
