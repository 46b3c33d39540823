package com.rentazo.fa.data.alert.log;

/**
 * A row of the alert log, kept by the alert log collection.
 */
public interface AlertLogEntry
{
}
