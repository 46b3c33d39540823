package com.rentazo.fa.view.systemstatus;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Brings the window back to the front whenever it is deactivated, until it is hidden
 * or the same other window has taken focus five times in a row.
 */
class ToFrontAdapter extends WindowAdapter {
  private int deactivatedCount;
  private Window opposite;


  /**
   * Counting starts only after one deactivation has recorded an opposite window. A different
   * opposite window, or a null one, resets the count to 0.
   */
  public void windowDeactivated(WindowEvent e) {
    Window self = e.getWindow();
    Window focused = e.getOppositeWindow();
    if (opposite != null) {
      if (opposite == focused) {
        deactivatedCount++;
      } else {
        deactivatedCount = 0;
      }
    }
    opposite = focused;
    // The sixth deactivation in a row toward the same window makes the count 5. The listener then
    // removes itself for good.
    if (self.isVisible() && deactivatedCount < 5) {
      self.toFront();
    } else {
      self.removeWindowListener(this);
    }
  }

}
