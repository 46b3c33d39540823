/*
 * Debug panel that holds four test tickets as tabs, each placed at the position given by its
 * `TicketType` index. `setup` turns on list selection for the three tickets built on the
 * delegate's tree table, and `teardown` and `discard` turn it off again. The constructor picks the
 * first tab from the basket type of the delegate's view.
 */
package com.rentazo.fa.view.tm.debug.inspect;

import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.debug.EquitiesTestTicket;
import com.rentazo.fa.view.tm.debug.MLSTestTicket;
import com.rentazo.fa.view.tm.debug.TargetCreateTestTicket;
import com.rentazo.fa.view.tm.debug.TargetFillTestTicket;

import javax.swing.JTabbedPane;

public class TicketsInspectPanel extends AbstractInspectPanel {
    final TargetFillTestTicket fillTargets;
    final EquitiesTestTicket   sendOrders;
    final MLSTestTicket        sendMLS;
    final TargetCreateTestTicket createTargets;

    final JTabbedPane tabbedPane;


    /**
     * Each constant's index is the tab position of its ticket, and `toString` gives the label.
     */
    public enum TicketType {
        MLS("MLS",0),
        EQUITIES("Equities",1),
        CREATE("Create",2),
        FILL("Fill", 3);

        final int      index;
        final String displayString;

        TicketType(String displayString, int index) {
            this.displayString = displayString;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public String toString() {
            return displayString;
        }
    }


    public TicketsInspectPanel(final TableTMPanel delegatePanel) {
        super(InspectDock.InspectMode.TICKET, delegatePanel);

        fillTargets = new TargetFillTestTicket(delegatePanel.getTreeTMTable());
        sendOrders  = new EquitiesTestTicket(delegatePanel.getTreeTMTable());
        sendMLS     = new MLSTestTicket(delegatePanel.getTreeTMTable());
        // Built without the tree table and added as a component directly, and it is not switched
        // by `setup` or `teardown`.
        createTargets = new TargetCreateTestTicket();

        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        // Tabs must be inserted in index order 0 to 3 so that each insert lands at the current
        // end. Otherwise the indices would no longer match `setSelectedIndex`, or the insert would
        // fail as out of range.
        tabbedPane.add(sendMLS.getComponent(), TicketType.MLS.getIndex());
        tabbedPane.add(sendOrders.getComponent(), TicketType.EQUITIES.getIndex());
        tabbedPane.add(createTargets, TicketType.CREATE.getIndex());
        tabbedPane.add(fillTargets.getComponent(), TicketType.FILL.getIndex());

        add(tabbedPane, "dock center");

        setSelectedTicketType(delegatePanel.getViewType());
    }

    @Override
    void setup() {
        fillTargets.setListSelectionEnabled(true);
        sendOrders.setListSelectionEnabled(true);
        sendMLS.setListSelectionEnabled(true);
    }

    @Override
    void teardown() {
        fillTargets.setListSelectionEnabled(false);
        sendOrders.setListSelectionEnabled(false);
        sendMLS.setListSelectionEnabled(false);
    }

    @Override
    protected void discard() {
        // Switches list selection off before the base class discards the panel.
        teardown();
        super.discard();
    }

    /**
     * TARGETS, PORTFOLIO and ORDERS baskets open on the Equities tab; every other basket type
     * opens on MLS.
     */
    public void setSelectedTicketType(TMView tmView) {
        switch(tmView.getBasketType())
        {
            case TARGETS:
            case PORTFOLIO:
            case ORDERS:
                setSelectedTicketType(TicketType.EQUITIES);
                break;
            default:
                setSelectedTicketType(TicketType.MLS);
                break;
        }
    }

    public void setSelectedTicketType(TicketType ticketType) {
        tabbedPane.setSelectedIndex(ticketType.getIndex());
    }
}
