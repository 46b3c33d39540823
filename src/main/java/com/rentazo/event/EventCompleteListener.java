package com.rentazo.event;

import java.util.EventObject;

/**
 * An event that implements this is told when every listener of its name has been given it.
 */
public interface EventCompleteListener {

    void eventPostComplete(EventObject event);
}
