/*
 * Callback that receives a destination, the old and new strategy names, and a side.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

public interface BrokerStrategyChangeListener {
    void strategyChanged(String destination, String oldStrategy, String newStrategy, Integer side);
}
