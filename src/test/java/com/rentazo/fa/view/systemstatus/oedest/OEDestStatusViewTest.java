package com.rentazo.fa.view.systemstatus.oedest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.ToolBar;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * System Status > OE Destination Status heads its columns by the grouping its rows are in, the
 * one its settings load (available / unavailable by default).
 */
class OEDestStatusViewTest {

    @Test
    void theHeadersNameTheLoadedGrouping() throws Exception {
        OEDestStatusView[] view = new OEDestStatusView[1];
        SwingUtilities.invokeAndWait(() -> view[0] = new OEDestStatusView());
        assertEquals(1, view[0].getTableModel().getGroupByMode());
        assertEquals(view[0].getTableModel().getColumnName(0), view[0].table.getColumnModel().getColumn(0).getHeaderValue());
    }

    /**
     * The tab's tool bar offers the group toggle, which regroups the rows under new headers.
     */
    @Test
    @Timeout(60)
    void theToolBarsGroupToolRegroupsTheRows() throws Exception {
        LocalSettingsUser.install();
        SwingUtilities.invokeAndWait(() -> {
            OEDestStatusTabView tab = OEDestStatusTabView.getInstance();
            OEDestStatusView view = tab.getOEDestStatusView();
            int mode = view.getTableModel().getGroupByMode();
            ((AbstractButton) toolBar(tab).getNamedButton("group")).doClick();
            assertEquals(1 - mode, view.getTableModel().getGroupByMode());
            assertEquals(view.getTableModel().getColumnName(0), view.table.getColumnModel().getColumn(0).getHeaderValue());
        });
    }

    private static ToolBar toolBar(Container container) {
        for (Component component : container.getComponents()) {
            ToolBar found = component instanceof ToolBar ? (ToolBar) component
                    : component instanceof Container ? toolBar((Container) component) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
