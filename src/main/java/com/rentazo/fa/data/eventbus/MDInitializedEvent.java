package com.rentazo.fa.data.eventbus;

/**
 * Posted once the market data side of the program has started: the user is signed in and the
 * startup settings are saved.
 */
public class MDInitializedEvent {
}
