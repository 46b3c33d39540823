/*
 * Opens a new floating order-entry montage window from a trade-manager table menu. The frame is
 * created without loading a symbol, moves focus to its symbol field when asked for best focus, and
 * loads its default layout. It closes itself after an order is sent and is registered with the
 * window manager before being shown. Any failure is only printed, and a null table makes the
 * action do nothing.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.AbstractAction;

public class OrderMontageLaunchAction extends AbstractAction {
    private final TreeTMTable table;

    /**
     * Package-private, so only code in this package can create it.
     */
    OrderMontageLaunchAction(TreeTMTable table) {
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (table == null) return;

        String oeViewType = null;

        try {
            WindowManager windowManager = WindowManager.getInstance();
            OpenWindowEvent openWindowEvent = new OpenWindowEvent(this, "OEMMF");
            openWindowEvent.setLoadSymbol(false);
            Set<DockingState> dockingState = EnumSet.of(DockingState.OPEN_AS_FLOATING);
            OEMMParentFrame oeMMFrame = new OEMMParentFrame(false, false, dockingState, oeViewType) {
                @Override
                public void setBestFocus() {
                    requestSymbolFocus();
                }
            };
            oeMMFrame.loadDefaultLayout(openWindowEvent);
            oeMMFrame.setCloseOnSend(true);

            windowManager.addWindow(oeMMFrame);
            oeMMFrame.setVisible(true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
