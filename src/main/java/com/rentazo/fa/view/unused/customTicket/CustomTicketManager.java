package com.rentazo.fa.view.unused.customTicket;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The CustomTicketManager is used to allow custom ticket formats.  It shows the list of
 * custom tickets next to a preview of the selected one, and opens the selected ticket
 * in the CustomTicketBuilder for editing.  Tickets edited in the builder are added
 * to the list.
 * 
 */
@SuppressWarnings({"ALL"})
public class CustomTicketManager extends JPanel {
    // Each constructor replaces this shared list panel, so the static removeFromList always works
    // on the most recently built manager's list.
    public static final String TITLE_STRING = "Custom Tickets";
    JPanel ticketPanelContainer = new JPanel(new BorderLayout());
    CustomTicketPanel ticketPanel;
    static CustomTicketListPanel ticketListPanel;
    JButton selectButton = new JButton("Use This Ticket Format");
    JButton editButton = new JButton("Edit...");

    CustomTicket ticket;
    static Logger log = LoggerFactory.getLogger(CustomTicketManager.class);

    public CustomTicketManager() {
        super();
        ticketPanel = new CustomTicketPanel();
        ticketPanel.setBorder(BorderFactory.createEtchedBorder());
        ticketListPanel = new CustomTicketListPanel(this);

        // buttons stay disabled until a ticket is set
        selectButton.setEnabled(false);
        // Both buttons act on the current ticket, so they are only usable once setTicket has been
        // given a non-null ticket.
        editButton.setEnabled(false);
        JPanel btnP = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnP.add(selectButton);
        btnP.add(editButton);

        JPanel p = new JPanel(new BorderLayout());
        ticketPanelContainer.add(ticketPanel, BorderLayout.CENTER);
        p.add(ticketPanelContainer, BorderLayout.CENTER);
        p.add(btnP, BorderLayout.SOUTH);

        this.setLayout(new BorderLayout());
        this.add(ticketListPanel, BorderLayout.WEST);
        this.add(p, BorderLayout.CENTER);

        //Edit (start/open) the Ticket in the ticket builder
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The builder starts from the currently shown ticket.
                CustomTicketBuilder builder = new CustomTicketBuilder(ticket);
                CustomTicket editedTicket = builder.showAsDialog(CustomTicketManager.this);
                // A null result from the builder leaves the list and the preview unchanged.
                if (editedTicket != null) {
                    addToList(editedTicket);
                    // Added to the list first, then shown here, so the list selection and the
                    // preview name the same ticket.
                    setTicket(editedTicket);
                }
            }
        });

        // The select button has no action yet.
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }
        });
    }

    public String getName() {
        return TITLE_STRING;
    }

    //Set the ticket and update the ticket panel to represent appropriately
    public void setTicket(CustomTicket ticket) {
        this.ticket = ticket;
        ticketPanel.setTicket(ticket);

        selectButton.setEnabled(ticket != null);
        editButton.setEnabled(ticket != null);

        if (ticket == null) {
            ticketPanelContainer.setBorder(BorderFactory.createTitledBorder("Custom Ticket: none"));
            selectButton.setEnabled(false);
            editButton.setEnabled(false);
        } else {
            ticketPanelContainer.setBorder(BorderFactory.createTitledBorder("Custom Ticket: " + ticket.getName()));
            selectButton.setEnabled(true);
            editButton.setEnabled(true);
        }
    }

    //Remove a ticket from the list
    public static void removeFromList(CustomTicket ticket) {
        if (!ticketListPanel.model.removeElement(ticket)) {
            log.debug("Unable to remove: " + ticket.getName() + " from list.");
        }
    }

    //Response after editing by user callback from builder
    private void addToList(CustomTicket ticket) {
        // The list is saved right after the add. The new entry is then selected and scrolled into
        // view.
        ticketListPanel.model.addElement(ticket);
        ticketListPanel.saveList();
        ticketListPanel.list.setSelectedValue(ticket, true);
        // After the add the list has a selected entry, so copy and delete become usable.
        ticketListPanel.copyButton.setEnabled(true);
        ticketListPanel.deleteButton.setEnabled(true);
    }

    //Opens a custom dialog for this tool
    public void showAsDialog(Container parent) {
        // The dialog is modeless, so the manager stays usable alongside its parent. With no JFrame
        // above the parent, the owner is null.
        JDialog dlg = new JDialog(getFrame(parent), false);
        dlg.setTitle("Custom Ticket Manager");
        dlg.getContentPane().add(this);
        dlg.pack();
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
        // Closing from the window frame does nothing by itself; the adapter below sends it to
        // close(). A modeless setVisible returns at once, so setting this after showing still
        // applies.
        dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // a window adapter which will catch the window close and call our close method
        class CustomTicketManagerWindowAdapter extends WindowAdapter {
            CustomTicketManager p;

            public CustomTicketManagerWindowAdapter(CustomTicketManager p) {
                this.p = p;
            }

            public void windowClosing(WindowEvent evt) {
                p.close();
            }
        }
        dlg.addWindowListener(new CustomTicketManagerWindowAdapter(this));
        dlg.setResizable(false);
    }

    // Only valid while this panel sits inside a JDialog. getDialog returns null otherwise, and
    // dispose would then fail.
    public void close() {
        getDialog(getParent()).dispose();
    }

    // Walks up from c itself through its parents and returns the first JDialog, or null if there
    // is none.
    public JDialog getDialog(Component c) {
        while (c != null && !(c instanceof javax.swing.JDialog)) c = c.getParent();
        if (c == null) return null;
        return (JDialog) c;
    }

    // Same walk as getDialog, but stops at the first JFrame.
    public JFrame getFrame(Component c) {
        while (c != null && !(c instanceof javax.swing.JFrame)) c = c.getParent();
        if (c == null) return null;
        return (JFrame) c;
    }
    
    ///////////////////////////////////////ONLY FOR STAND ALONE TESTING////////////////////////////
    /** Main method for testing */
    public static void main(String[] args) {
        // Schedule a job for the event dispatch thread:
        //     creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }

    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    private static void createAndShowGUI() { // Create and set up the window.

        // The look and feel is set before any component exists so the new components pick it up.
        // If it can't be loaded, the default look and feel stays.
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
        } // Create and set up the content pane.
        CustomTicketManager instance = new CustomTicketManager();
        final JFrame f = new JFrame();

        JFrame.setDefaultLookAndFeelDecorated(true);
        f.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        f.setTitle(TITLE_STRING);
        f.getContentPane().add(instance);
        f.setLocation(new Point(200, 200));
        f.pack();
        f.setVisible(true);
    }
}
