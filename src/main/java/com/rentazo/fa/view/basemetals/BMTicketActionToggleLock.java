/*
 * Reads the selected state of whichever toggle control fired the action and hands it to the ticket
 * view as a lock request. `initView(e)` runs first, then `initToggleState` derives the flag from
 * the event source, and `handleLockAction` is called only when a ticket view is present.
 */
package com.rentazo.fa.view.basemetals;

import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class BMTicketActionToggleLock extends BMTicketAction {

    private boolean isLocked = false;

    protected void initToggleState(ActionEvent e) {
        // Reset on every call, so a source of any type not matched below always yields unlocked
        // rather than the previous click's state.
        isLocked = false;
        Object source = e.getSource();
        if (source instanceof ToolBarButton) {
            ToolBarButton toolBarButton = (ToolBarButton) source;
            isLocked = toolBarButton.getModel().isSelected();
        } else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            isLocked = menuItem.getModel().isSelected();
        } else if (source instanceof NeboToggleButton) {
            isLocked = ((NeboToggleButton) source).getModel().isSelected();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        initView(e);

        // Should be able to toggle just viewing state
        initToggleState(e);

        if (ticketView != null) {
            ticketView.handleLockAction(isLocked);
        }
    }

}
