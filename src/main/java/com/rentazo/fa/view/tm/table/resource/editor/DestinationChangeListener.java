/*
 * Callback that receives the new and previous destination and a side.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

public interface DestinationChangeListener {
    void destinationChanged(String destination, String previousDestination, Integer side);
}
