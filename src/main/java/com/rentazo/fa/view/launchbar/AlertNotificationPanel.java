/*
 * Shows a text banner over a locked JLayer while queued alert popups are visible, taking its text
 * from the highest-priority popup. The static entry points reach the panel through the instance
 * field, which each constructor call overwrites, so only the last panel built is updated. Clicks
 * on the locked layer raise the popups or dismiss the banner.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.view.LockedLayerUI;
import com.rentazo.fa.view.alert.AlertPopupManager;
import com.rentazo.fa.view.alert.popup.QueueAlertPopupDialog;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.SwingUtilities;

public class AlertNotificationPanel extends LockedLayerUI {

  private JLayer<JComponent> jlayer = null;

  private static AlertNotificationPanel instance = null;

  /**
   * A null message unlocks the layer; any other text becomes the banner and locks it. The repaint
   * only happens once setParentJLayer has supplied the layer.
   */
  private void setLocked(final String msgStr) {

    if (msgStr == null) {
      setLocked(false);
    }
    else {
      setDisplayText(msgStr);
      setLocked(true);
    }

    if (jlayer != null) {
      jlayer.repaint();
    }

  }

  public AlertNotificationPanel() {
    super();
    instance = this;
  }

  public void setParentJLayer(final JLayer<JComponent> parent) {
    this.jlayer = parent;
  }

  /** Schedules an update of the message banner on the event dispatch thread. */
  public static void showBanner(final boolean visible) {
    SwingUtilities.invokeLater(() -> showBanner2(visible));
  }

  private static void showBanner2(final boolean visible) {
    if (instance != null) {
      String msgStr = null;
      if (QueueAlertPopupDialog.popupsAreVisible()) {
        msgStr = QueueAlertPopupDialog.getHighestPriorityPopupMessage();
      }
      instance.setLocked(msgStr);
    }
  }

  @Override
  public void eventDispatched(final AWTEvent ev, final JLayer<? extends JComponent> jlayer) {
    // Consumed clicks never reach the components beneath the banner; unlocked layers and non-mouse
    // events fall through to the base class.
    if (isLocked() && ev instanceof MouseEvent && ((MouseEvent) ev).getClickCount() >= 1) {

      final int clicks = ((MouseEvent) ev).getClickCount();
      ((MouseEvent) ev).consume();

      if (clicks == 1) {
        final AlertPopupManager apm = AlertPopupManager.instance();
        apm.bringPopupsToFront();
      } else {
        // Two or more clicks hide the banner until the next showBanner or updateBanner call sets
        // it again.
        setLocked(null);
      }
    } else {
      super.eventDispatched(ev, jlayer);
    }
  }

  public static void updateBanner() {
    // Runs on the caller's thread and only refreshes the text; unlike showBanner it never clears
    // the banner.
    if (instance != null && QueueAlertPopupDialog.popupsAreVisible()) {
        final String msgStr = QueueAlertPopupDialog.getHighestPriorityPopupMessage();
        instance.setLocked(msgStr);
    }
  }
}
