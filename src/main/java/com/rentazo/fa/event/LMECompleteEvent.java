package com.rentazo.fa.event;

/**
 * The LME (London Metal Exchange) information has been read from the server. Posted on the {@link ServerEventBus}.
 */
public class LMECompleteEvent
{
}
