/*
 * Listener for changes to a map of order messages keyed by string, which can also be filled at
 * once from existing pending-order and position messages, each kind separately.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPendingMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;

import java.util.Collection;

import javafx.collections.MapChangeListener;

public interface OrderDataStudyListener extends MapChangeListener<String, OEMessage>
{

    public void populatePendingFromSource( Collection<OEPendingMessage> items );

    public void populatePositionFromSource( Collection<OEPositionMessage> items );

}
