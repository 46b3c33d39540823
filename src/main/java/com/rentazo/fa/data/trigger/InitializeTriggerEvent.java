package com.rentazo.fa.data.trigger;

/**
 * Asks an action to set itself up.
 */
public class InitializeTriggerEvent {
}
