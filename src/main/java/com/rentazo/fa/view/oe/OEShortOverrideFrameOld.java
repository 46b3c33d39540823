/*
 * Shows the short-override panel in a frame for the OEMessage it holds. Construction only stores
 * the message. initComponents must be called next: it builds the panel with OK and Cancel buttons
 * beneath it at a fixed 350x231 size. OK passes to the panel's no-argument jbOKActionPerformed and
 * then closes the frame, while Cancel only closes it. The getters read straight from the panel, so
 * they need initComponents to have run first.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class OEShortOverrideFrameOld extends MainFrame implements ActionListener {
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String OK_STRING = theStringBundle.getString("OK_Str");
    public static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");

    protected JButton jbOK = new JButton(OK_STRING);
    protected JButton jbCancel = new JButton(CANCEL_STRING);

    protected OEShortOverridePanel shortOverridePanel;
    protected OEMessage message;

    /**
     * Builds no components; initComponents must follow.
     */
    public OEShortOverrideFrameOld(OEMessage newMessage) {
        setMessage(newMessage);
    }

    public void initComponents() {
        JPanel buttonPanel = createButtonPanel();
        setTitle("Not Shortable");
        shortOverridePanel = new OEShortOverridePanel(getMessage(), jbOK);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(shortOverridePanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        this.setSize(new Dimension(350, 231));
    }

    /**
     * Registers this frame as a listener on both buttons on every call, so a second call would
     * make each click dispatch twice.
     */
    protected JPanel createButtonPanel() {
        //create button panel
        jbOK.addActionListener(this);
        jbCancel.addActionListener(this);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(jbOK);
        buttonList.add(jbCancel);

        return NDialog.createButtonPanel(buttonList);
    }

    public void jbOKActionPerformed() {
        shortOverridePanel.jbOKActionPerformed();
    }

    /**
     * Matches the action command against the button texts; any other command leaves the frame
     * open.
     */
    public void actionPerformed(ActionEvent e) {
        boolean closeWindow = false;
        String actionCommand = e.getActionCommand();
        if (OK_STRING.equals(actionCommand)) {
            jbOKActionPerformed();
            closeWindow = true;
        } else if (CANCEL_STRING.equals(actionCommand)) {
            closeWindow = true;
        }

        if (closeWindow) {
            close();
        }
    }


    public String getSymbolString() {
        return shortOverridePanel.getSymbolString();
    }

    public String getQuantityString() {
        return shortOverridePanel.getQuantityString();
    }

    public String getFirm() {
        return shortOverridePanel.getFirm();
    }

    public String getPerson() {
        return shortOverridePanel.getPerson();
    }

    /**
     * Returns the same value as getFirm, since both read the panel's firm.
     */
    public String getOverrideFirm() {

        return shortOverridePanel.getFirm();
    }

    public String getOverridePerson() {
        // Returns the same value as getPerson.
        return shortOverridePanel.getPerson();
    }

    public void close() {
        // Hides the frame first, then releases its native resources.
        setVisible(false);
        dispose();
    }

    /**
     * Follows the required order of construction, then initComponents, then setVisible, using a
     * null message.
     */
    public static void main(String[] args) {
        OEShortOverrideFrameOld fr = new OEShortOverrideFrameOld(null);
        fr.initComponents();
        fr.setVisible(true);
    }

    public OEMessage getMessage() {
        return message;
    }

    public void setMessage(OEMessage message) {
        this.message = message;
    }


}
