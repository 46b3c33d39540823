/*
 * Registers and removes SummaryListener instances and passes a SummaryEvent on to them.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.event.oe.SummaryEvent;
import com.rentazo.fa.view.oe.listeners.SummaryListener;

public interface SummaryNotifier {

    public void addSummaryListener(SummaryListener l);

    public void removeSummaryListener(SummaryListener l);

    public void notifySummaryListeners(SummaryEvent anEvent);
}
