/*
 * Modal dialog for creating or editing an order ticket action; it hosts an OrderTicketActionPanel
 * above Finish and Cancel buttons, shows itself from the constructor and records which button
 * closed it. Callers construct it, then call getOkButtonClicked and, if that returns true, call
 * updateValues to copy the panel's settings into an OrderTicketAction. dispose releases the panel
 * before the window itself.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class OrderTicketActionCreateEditDialog extends NDialog implements ActionListener {

    /**
     * Get the IdeaLink string bundle.
     */
    protected static ResourceHandler mainStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
                    .getResourceLocationIdentifier()
    );

    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class
            .getName());

    protected static final String FINISH_STRING = mainStringBundle.getString("Finish_Str");

    protected static final String CANCEL_STRING = mainStringBundle.getString("Cancel_Str");

    protected static final String TITLE = theStringBundle.getString("OTACD_Title");

    /**
     * Created only by the two-argument constructor; the other constructor leaves it null, which
     * updateValues and dispose check for.
     */
    protected OrderTicketActionPanel orderTicketActionPanel;

    /**
     * Set in actionPerformed just before the dialog closes; it becomes true only when the Finish
     * button's command arrives.
     */
    protected boolean okButtonClicked = false;

    protected JButton okButton;

    public OrderTicketActionCreateEditDialog(Container parent, NeoPlugin action) {
        // The true modal flag matters: OrderTicketEditAbility reads getOkButtonClicked as soon as
        // this constructor returns.
        super(parent, TITLE, true);

        okButton = new JButton(FINISH_STRING);
        final JButton cancelButton = new JButton(CANCEL_STRING);

        okButton.setName("button.ok");
        cancelButton.setName("button.cancel");


        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        getContentPane().setLayout(new BorderLayout());

        final List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        orderTicketActionPanel = new OrderTicketActionPanel(this, okButton, action);
        getContentPane().add(orderTicketActionPanel, BorderLayout.CENTER);

        installKeyboardActions(okButton, cancelButton);
        pack();
        if (parent != null) {
            setDefaultLocation(parent);
        }
        // Shown only after layout, sizing and placement are done; a null parent skips placement.
        setVisible(true);
    }

    @Override
    public void dispose() {
        // Runs after both Finish and Cancel, since actionPerformed disposes the dialog in either
        // case.
        if (orderTicketActionPanel != null) {
            orderTicketActionPanel.dispose();
        }

        super.dispose();
    }

    /**
     * Builds no buttons or panel, leaving okButton and orderTicketActionPanel null.
     */
    public OrderTicketActionCreateEditDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // A JButton's action command defaults to its label, so only the Finish button's text
        // counts as OK; any other command clears the flag.
        if (FINISH_STRING.equals(command)) {
            okButtonClicked = true;
        } else {
            okButtonClicked = false;
        }
        dispose();
    }

    public boolean getOkButtonClicked() {
        // On OK the panel is asked to apply a changed action name, and this happens on every call
        // that returns true.
        if (okButtonClicked) {
            orderTicketActionPanel.updateActionNameIfChanged();
        }
        return okButtonClicked;
    }

    public void updateValues(OrderTicketAction action) {
        if (orderTicketActionPanel != null) {
            orderTicketActionPanel.updateActionFromPanel(action);
        }
    }

    @Override
    public JButton getOKButton() {
        return okButton;
    }

    /**
     * Main method for testing.
     *
     * @param args no arguments
     */
    public static void main(String[] args) {
        try {
            // A failed look-and-feel change is ignored and the current look and feel stays in
            // place.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); //$NON-NLS-1$
        } catch (Exception e) {
        }
        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new BorderLayout());

        frame.setSize(400, 500);
        frame.setVisible(true);

        OrderTicketActionCreateEditDialog actionPanelDialog = new OrderTicketActionCreateEditDialog(frame, (NeoPlugin) null);
        if (actionPanelDialog.getOkButtonClicked()) {

        }
    }
}
