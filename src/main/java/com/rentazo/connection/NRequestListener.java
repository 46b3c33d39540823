package com.rentazo.connection;

/**
 * Marks a listener that waits for the reply to a request. A PendingRequest keeps it, and the
 * reader that gets the reply checks which kind of listener it is before handing the reply on.
 */
public interface NRequestListener {
}
