/*
 * Swing action that dismisses the confirm panel's validation console by hiding it, clearing its
 * messages and resetting the panel's owner-verified flag to false.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.actions;

import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class CloseValidationConsoleAction extends AbstractAction {

    private OrderConfirmPanel confirmPanel;

    public CloseValidationConsoleAction(OrderConfirmPanel panel) {
        confirmPanel = panel;
        putValue(AbstractAction.NAME, "Close");
        putValue(Action.SHORT_DESCRIPTION, "Close");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        confirmPanel.setErrorConsoleVisible(false);
        confirmPanel.removeMessages();
        confirmPanel.setOwnerVerified(false);
    }

    /**
     * Loads the named image through ViewUtil and stores it as the action's small icon, which Swing
     * buttons built from this action display.
     */
    public void setIcon(String icon) {
        putValue(Action.SMALL_ICON, ViewUtil.getImageIcon(icon));
    }
}
