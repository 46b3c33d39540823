package com.rentazo.fa.data.trigger;

/**
 * A trigger that fires the actions of one key.
 */
public interface TriggerKey {

    String getTriggerKey();
}
