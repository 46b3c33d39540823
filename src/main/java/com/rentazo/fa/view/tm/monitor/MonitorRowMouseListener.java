/*
 * Opens an order-message debug view for the monitor table's selected row when the user clicks
 * while holding both Shift and Alt. All other clicks are ignored.
 */
package com.rentazo.fa.view.tm.monitor;

import com.rentazo.fa.view.tm.container.MonitorTMPanel;
import com.rentazo.fa.view.tm.debug.DebugInspector;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class MonitorRowMouseListener extends MouseAdapter
{
    protected static final int DEBUG_ORDER_ROW_MASK = InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
    private final MonitorTMPanel monitorPanel;

    public MonitorRowMouseListener(final MonitorTMPanel monitorPanel)
    {
        this.monitorPanel = monitorPanel;
    }

    @Override
    public void mouseClicked(final MouseEvent e)
    {
        // Both bits must be set. Other modifiers such as Ctrl may also be down, because only the
        // masked bits are compared.
        if ((e.getModifiersEx() & DEBUG_ORDER_ROW_MASK) == DEBUG_ORDER_ROW_MASK)
        {
            final int selectedRow = monitorPanel.getTable().getSelectedRow();
            // getSelectedRow returns -1 when no row is selected.
            if (selectedRow < 0)
            {
                return;
            }

            final MonitorData monitorData = monitorPanel.getMonitorDataAt(selectedRow);
            DebugInspector.createOrderMessageDebugViewOf(monitorData);
        }
    }
}
