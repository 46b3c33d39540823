package com.rentazo.fa.view.systemstatus.oedest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Paths;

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
        LocalSettingsUser.install();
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

    /**
     * The separate OE Destination Status frame (as a saved layout opens it) has the same tool bar;
     * its group tool regroups the frame's own rows, not the System Status tab's, and the grouping
     * is saved with the other destination status options.
     */
    @Test
    @Timeout(60)
    void theSeparateFramesGroupToolRegroupsItsOwnRows() throws Exception {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start()) {
            StandInSession.logOn(server, "alice", "alice1");
            SwingUtilities.invokeAndWait(() -> {
                OEDestStatusView tab = OEDestStatusTabView.getInstance().getOEDestStatusView();
                int tabMode = tab.getTableModel().getGroupByMode();
                OEDestStatusFrame frame = (OEDestStatusFrame) new OEDestStatusMenuFeature().buildFrame();
                OEDestStatusView view = frame.getParentView().getOEDestStatusView();
                int mode = view.getTableModel().getGroupByMode();
                ((AbstractButton) toolBar(frame.getContentPane()).getNamedButton("group")).doClick();
                assertEquals(1 - mode, view.getTableModel().getGroupByMode());
                assertEquals(tabMode, tab.getTableModel().getGroupByMode());
                assertEquals(Integer.toString(1 - mode), UserData.getMasterUser().getSettingsCollection(0).get("SystemStatusOptions")
                        .get(OEDestStatusViewTableModel.DESTINATIONS_GROUP_BY_OPTION));
            });
        } finally {
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * Grouped by exchange with only unavailable destinations shown, a listed destination that
     * comes back up leaves the listed column, as its state is no longer shown.
     */
    @Test
    void aDestinationThatComesUpLeavesTheExchangeColumnsWhenOnlyDownOnesShow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            OEDestStatusViewTableModel model = new OEDestStatusViewTableModel();
            model.setGroupByMode(0);
            model.setShowAvailableDestinations(false);
            model.setShowUnavailableDestinations(true);
            OEFieldDestination dest = new OEFieldDestination(0, "NYSE-UPDOWN");
            dest.setFlags(2);
            model.addUnavailableDestination(dest, 0);
            assertEquals("NYSE-UPDOWN", String.valueOf(model.getValueAt(0, OEDestStatusViewTableModel.LISTED_COLUMN_INDEX)));
            model.addAvailableDestination(dest, 0);
            assertEquals(0, model.getRowCount());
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
