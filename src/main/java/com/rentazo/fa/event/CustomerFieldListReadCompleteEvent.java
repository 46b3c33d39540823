package com.rentazo.fa.event;

/**
 * Every company's customer field list has been read. Posted on the {@link ServerEventBus}.
 */
public class CustomerFieldListReadCompleteEvent
{
}
