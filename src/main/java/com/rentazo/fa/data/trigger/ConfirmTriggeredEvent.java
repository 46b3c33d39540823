package com.rentazo.fa.data.trigger;

/**
 * Asks an action to confirm its orders before they are sent.
 */
public class ConfirmTriggeredEvent {
}
