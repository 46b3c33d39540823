package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.oe.OEToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * Wraps the FxTicket together with the trades table.
 */
public class FxTradingPanel extends JPanel {
    /**
     * The ticket sits above the trades table. Only the ticket can be locked.
     */
    FxTicket ticket;
    FxBunchedOrderTablePanel tradePanel;
    FxTradingFrame frame;
    private static final String TICKET_LID = ".ticket";
    private static final String TRADING_LID = ".trading";
    private ViewContainer viewContainer;

    ////////////////////////////////////////////////////////////
    // Constructor for new instances
    ////////////////////////////////////////////////////////////
    public FxTradingPanel(FxTradingFrame frame) {
        this.frame = frame;
        ticket = new FxTicket(frame);
        // The ticket's lock callback ignores its argument and always locks. Nothing here unlocks
        // the ticket.
        ticket.setLockedMethod(ignored -> lockTicket(true));
        tradePanel = new FxBunchedOrderTablePanel(frame);

        setLayout(new BorderLayout());

        // The ticket has its own container, so lockTicket locks the ticket and leaves the trades
        // table alone.
        viewContainer = new ViewContainer();
        viewContainer.setView(ticket);

        // FlowLayout keeps the ticket at its preferred size, centred, instead of stretching it
        // across the NORTH area.
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p.add(viewContainer);

        add(p, BorderLayout.NORTH);

        add(tradePanel, BorderLayout.CENTER);

        // give it a sweet default border
        tradePanel.setBorder(frame.getDefaultBorder("Trades"));

        // Start getting rid of stuff that is here but not necessary
        Component c = ticket.getToolBar().getNamedButton("Stock Ticket");
        // Buttons are looked up by name, so these strings must match the names the tool bar gives
        // its buttons.
        ticket.getToolBar().removeItem(c); // remove stock ticket button
        c = ticket.getToolBar().getNamedButton("Option Ticket");
        ticket.getToolBar().removeItem(c); // remove options ticket button
        c = ticket.getToolBar().getNamedButton("Futures Ticket");
        ticket.getToolBar().removeItem(c); // remove futures ticket button
        c = ticket.getToolBar().getNamedButton("Plugins");
        ticket.getToolBar().removeItem(c); // get rid of Plugins btn
        c = ticket.getToolBar().getNamedButton("Pretrade");
        ticket.getToolBar().removeItem(c); // get rid of PreTrade btn
        c = ticket.getToolBar().getNamedButton("J.P. Morgan Analytics Login");
        ticket.getToolBar().removeItem(c); // get rid of analytics btn
        c = ticket.getToolBar().getNamedButton("CustomDefaults");
        ticket.getToolBar().removeItem(c); // get rid of custom defaults btn
        c = ticket.getToolBar().getLinkButton();
        ticket.getToolBar().removeItem(c); // No link btn

        // Get the lock icon & register the callback method
        lockTicket(OESettingsData.isLockedOrderPanel());
        if (OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 3) {
            OEToolBar toolBar = getToolBar();
            if (toolBar != null) {
                toolBar.setLockTicketButtonVisible(true);
                toolBar.setLockMethod(ignored -> lockTicket(true));
            }
        }
    }

    public void lockTicket(boolean locked) {
        viewContainer.setLocked(locked);
    }

    ////////////////////////////////////////////////////////////
    // Frees all resources no longer needed.
    ////////////////////////////////////////////////////////////
    public void cleanup() {
        ticket.dispose();
        tradePanel.cleanup();
    }

    public OEToolBar getToolBar() {
        return ticket.getToolBar();
    }

    ////////////////////////////////////////////////////////////
    // Saves all layout settings.
    ////////////////////////////////////////////////////////////
    public void saveLayout(String name, SettingsData layout) {
        Log.put(this, 3L, "save layout = " + name );
        // The suffixes keep ticket and trade settings under separate keys for the same layout
        // name, for example "Main.ticket" and "Main.trading". loadLayout must use the same
        // suffixes.
        ticket.saveLayout(name + TICKET_LID, layout);
        tradePanel.saveLayout(name + TRADING_LID, layout);
    }

    ////////////////////////////////////////////////////////////
    // Restores all saved layout settings.
    ////////////////////////////////////////////////////////////
    public void loadLayout(String name, SettingsData layout) {
        Log.put(this, 3L, "load layout = " + name);
        ticket.loadLayout(name + TICKET_LID, layout);
        tradePanel.loadLayout(name + TRADING_LID, layout);
    }

    ////////////////////////////////////////////////////////////
    // Update the OE Connection Status
    ////////////////////////////////////////////////////////////
    public void setOEConnectionStatus(boolean isConnected) {
        Log.put(this, 1L, "Connected= " + isConnected);
        tradePanel.setOEConnectionStatus(isConnected);
    }


}
