/*
 * Wraps an OEShortOverridePanel in a dialog with OK and Cancel buttons. The constructor builds the
 * panel from the message, order attributes, symbol data and default short values, hands it the OK
 * button, then lays out, positions and focuses the dialog. confirm shows the dialog and reads
 * okButtonClicked once setVisible returns. If OK was not clicked, it notifies the panel of a
 * cancel. It then cleans up the panel, disposes the dialog and returns the flag.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class OEShortOverrideDialog extends NDialog implements ActionListener {
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String OK_STRING = theStringBundle.getString("OK_Str");
    public static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    public static final String TITLE_STRING = theStringBundle.getString("OESODTitle");

    protected JButton okButton = new JButton(OK_STRING);
    protected JButton cancelButton = new JButton(CANCEL_STRING);

    /**
     * Set only by the OK branch of actionPerformed and reset at the start of confirm.
     */
    private boolean okButtonClicked = false;

    protected OEShortOverridePanel shortOverridePanel;
    protected OEMessage message;

    public OEShortOverrideDialog(Container parent, OEMessage message) {
        // Passes null for the attributes, symbol data and both defaults, and false for
        // requireShortIdentifier.
        this(parent, message, null, null, null, null, false);
    }

    public OEShortOverrideDialog(Container parent, OEMessage message, OrderAttributes attributes, SymbolData symbolData, String defaultShortLocate, 
                                 String defaultShortApprovalIdentifier,
                                 boolean requireShortIdentifier) {
        super(parent, TITLE_STRING, true);
        this.message = message;
        // Replaces the buttons made by the field initializers before the panel and the listeners
        // receive them, so only these instances are wired up.
        okButton = new JButton(OK_STRING);
        cancelButton = new JButton(CANCEL_STRING);
        // Hiding on close leaves okButtonClicked false, so closing the window is handled by
        // confirm the same way as Cancel.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        shortOverridePanel = new OEShortOverridePanel(message, attributes, symbolData, okButton, defaultShortLocate, defaultShortApprovalIdentifier, requireShortIdentifier);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(shortOverridePanel, BorderLayout.CENTER);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);

        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        installKeyboardActions(okButton, cancelButton);

        setResizable(false);
        // Packing comes before positioning so that setDefaultLocation works with the packed size.
        pack();
        setDefaultLocation(parent);
        //Set default focus
        shortOverridePanel.setDefaultFocus();
        setComponentNames();
    }

    private void setComponentNames() {
        okButton.setName("short.override.button.ok");
        cancelButton.setName("short.override.button.cancel");
    }

    public boolean confirm() {
        okButtonClicked = false;
        // confirm relies on this call returning only once the dialog is hidden by OK, Cancel or
        // the window close.
        setVisible(true);

        if (!okButtonClicked) {
            shortOverridePanel.notifyCancel();
        }

        shortOverridePanel.cleanup();
        super.dispose();

        return okButtonClicked;
    }


    /**
     * Matches on the action command, which for a JButton defaults to its text, so this works only
     * while the buttons keep OK_STRING and CANCEL_STRING as their commands.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();

        if (OK_STRING.equals(actionCommand)) {
            // The panel acts on OK before the flag is set and the dialog hides; confirm then skips
            // notifyCancel.
            shortOverridePanel.jbOKActionPerformed(false);
            okButtonClicked = true;
            setVisible(false);
        } else if (CANCEL_STRING.equals(actionCommand)) {
            setVisible(false);
        }
    }


    public static void main(String[] args) {
        // Set Windows look and feel
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
        } // ignore failure

        javax.swing.JFrame frame = new javax.swing.JFrame();
        frame.setBounds(100, 100, 500, 400);
        frame.setVisible(true); // set visible
        new OEShortOverrideDialog(frame, null);
    }
}
