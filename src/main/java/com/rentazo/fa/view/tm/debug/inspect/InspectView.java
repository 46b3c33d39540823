/*
 * Wraps one TableTMPanel in eight inspect panels, each built against that same table panel and
 * stacked in a CardLayout under its own component name. InspectDock calls setInspectMode, which
 * reloads the panel for the chosen mode and brings it to the front. discard passes teardown on to
 * every panel. The view's own name comes from the table panel's view type, and the dock uses it
 * both to list the view and to look it up.
 */
package com.rentazo.fa.view.tm.debug.inspect;

import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;

import java.awt.CardLayout;
import java.awt.Font;

import javax.swing.JPanel;

public class InspectView extends JPanel {

    /**
     * Package-private so the inspect panels in this package can share one monospaced font.
     */
    static final Font INSPECT_FONT = new Font("Monospaced", Font.PLAIN, 12);

    private final AbstractTMPanel inspectPanel;
    private final RowInspectPanel fieldsPanel;
    private final StatsInspectPanel statsPanel;
    private final QueryCompleteInspectPanel miaPanel;
    private final ChannelInspectPanel channelPanel;
    private final QueryInspectPanel queryPanel;
    private final TicketsInspectPanel ticketPanel;
    private final SettingsInspectPanel testPanel;
    private final ComputeInspectPanel computePanel;

    private final CardLayout cardLayout;

    // ********************************************************************************
    // region public InspectView(final TableTMPanel inspectPanel)
    public InspectView(final TableTMPanel inspectPanel) {
        this.inspectPanel = inspectPanel;

        cardLayout = new CardLayout();
        setLayout(cardLayout);

        fieldsPanel = new RowInspectPanel(inspectPanel);
        statsPanel = new StatsInspectPanel(inspectPanel);
        miaPanel = new QueryCompleteInspectPanel(inspectPanel);
        channelPanel = new ChannelInspectPanel(inspectPanel);
        queryPanel = new QueryInspectPanel(inspectPanel);
        ticketPanel = new TicketsInspectPanel(inspectPanel);
        testPanel = new SettingsInspectPanel(inspectPanel);
        computePanel = new ComputeInspectPanel(inspectPanel);

        add(fieldsPanel, fieldsPanel.getName());
        add(statsPanel, statsPanel.getName());
        add(miaPanel, miaPanel.getName());
        add(channelPanel, channelPanel.getName());
        add(queryPanel, queryPanel.getName());
        add(ticketPanel, ticketPanel.getName());
        add(testPanel, testPanel.getName());
        add(computePanel, computePanel.getName());

        // This name is the combo box entry and card key in InspectDock, so it must be set before
        // the dock reads getName.
        setName(inspectPanel.getViewType().getSecondaryDisplayName());
    }

    // endregion

    // ********************************************************************************
    public void setInspectMode(final InspectDock.InspectMode inspectMode) {
        // The row panel is switched off first so it listens to table selection only while LEVEL2
        // is showing. LEVEL2 turns it back on, which also reloads the current selection.
        fieldsPanel.setActive(false);
        switch (inspectMode) {

            case LEVEL2 :
                fieldsPanel.setActive(true);
                break;
            // STATS, INCOMPLETE, CHANNEL and QUERY reload their data on every call, which is how
            // the dock's Update button refreshes them.
            case STATS :
                statsPanel.updateStatus();
                break;
            case INCOMPLETE :
                miaPanel.updateQueryComplete();
                break;
            case CHANNEL :
                channelPanel.updateChannels();
                break;
            case QUERY :
                queryPanel.updateServiceView();
                break;

            // TICKET, SETTINGS and COMPUTE are only brought to the front, with no reload.
            default :
                break;
        }
        // The card is found by the constant's name, such as "LEVEL2", so it switches only if that
        // mode's panel was added under that same name. CardLayout.show does nothing for an unknown
        // name.
        cardLayout.show(this, inspectMode.toString());
    }

    public AbstractTMPanel getDelegatePanel() {
        return inspectPanel;
    }

    void discard() {
        fieldsPanel.discard();
        statsPanel.discard();
        miaPanel.discard();
        channelPanel.discard();
        queryPanel.discard();
        ticketPanel.discard();
        testPanel.discard();
        computePanel.discard();
    }
}
