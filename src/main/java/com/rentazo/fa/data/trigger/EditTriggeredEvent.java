package com.rentazo.fa.data.trigger;

/**
 * Asks an action to open its settings for editing.
 */
public class EditTriggeredEvent {
}
