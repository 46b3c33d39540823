/*
 * Contract for a source that registers PositionListener instances and delivers PositionEvent
 * notifications to them.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.view.oe.listeners.PositionListener;

public interface PositionNotifier
{
  void addPositionListener(PositionListener listener);
  void removePositionListener(PositionListener listener);
  /**
   * Helper to handle notifying the position listeners
   */
  void notifyPositionListeners(PositionEvent event);
}
