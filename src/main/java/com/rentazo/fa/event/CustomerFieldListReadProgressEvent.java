package com.rentazo.fa.event;

/**
 * One company's customer field list has been read. Posted on the {@link ServerEventBus}.
 */
public class CustomerFieldListReadProgressEvent
{
}
