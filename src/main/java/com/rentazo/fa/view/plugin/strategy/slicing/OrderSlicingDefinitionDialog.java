/*
 * A modal dialog that embeds a PluginListPanel over the master user's complete order slicings,
 * with the given slicings preselected. On OK it records the first selected description; on Close
 * it records nothing new. The constructor shows the dialog, so callers read getSelectedSlicing and
 * getOkButtonClicked after it returns.
 */
package com.rentazo.fa.view.plugin.strategy.slicing;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.plugin.PluginListPanel;
import com.rentazo.fa.view.plugin.PluginListPanelStrings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Modal dialog to allow a user to define an OrderSlicing.
 */
public class OrderSlicingDefinitionDialog extends NDialog implements ActionListener {
    private static final long serialVersionUID = 7285313999610010046L;

    private static final ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class
            .getName());
    private static final String OK_STRING = theStringBundle.getString("OK_Str");
    private static final String CANCEL_STRING = theStringBundle.getString("Close_Str");
    private static final String TITLE = theStringBundle.getString("OSDD_Title");
    private static final String ORDERSLICING_VARIETY = theStringBundle.getString("OSDD_OrderSlicing_Variety");
    private static final String ORDER_SLICING_NOT_FOUND_ERROR = theStringBundle
            .getString("OSDD_OrderSlicingNotFoundError");
    private static final String NAME_CONFLICT_PROMPT = theStringBundle.getString("OSDD_NameConflictPrompt");
    private static final String ILLEGAL_SLICING_NAME1 = theStringBundle.getString("OSDD_NoOrderSlicing");
    private static final String ILLEGAL_SLICING_NAME2 = theStringBundle.getString("OSDD_OrderSlicingSetup");

    /**
     * Two localized reserved names, passed to the list panel through one static strings object
     * that every instance shares.
     */
    private static final String[] illegalSlicingNames = { ILLEGAL_SLICING_NAME1, ILLEGAL_SLICING_NAME2 };
    private static final PluginListPanelStrings pluginListPanelStrings = new PluginListPanelStrings(
            ORDERSLICING_VARIETY, ORDER_SLICING_NOT_FOUND_ERROR, NAME_CONFLICT_PROMPT, illegalSlicingNames);
    /**
     * Spacing value handed to the list panel.
     */
    private static final int GAP_SIZE = 10;

    private final JButton okButton = new JButton(OK_STRING);
    private final PluginListPanel pluginListPanel;

    private NeoPluginDescription selectedSlicing = null;
    private boolean okButtonClicked = false;

    public OrderSlicingDefinitionDialog(java.awt.Container parent, Collection<?> selectedSlicings) {
        super(parent, TITLE, true);
        JButton cancelButton = new JButton(CANCEL_STRING);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        getContentPane().setLayout(new java.awt.BorderLayout());

        // Alongside the slicing list and preselection, the list panel receives the strategy type
        // and the create dialog class; the remaining arguments are null.
        pluginListPanel = new PluginListPanel(parent, NeoPluginNamedListCollection
                .getCompleteOrderSlicingsList(UserData.getMasterUser()), selectedSlicings, null, GAP_SIZE,
                pluginListPanelStrings, OrderSlicingStrategy.class, OrderSlicingCreateDialog.class, null);
        getContentPane().add(pluginListPanel, java.awt.BorderLayout.CENTER);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        installKeyboardActions(okButton, cancelButton);
        // Pack sizes the dialog to its content before it is positioned relative to the parent and
        // shown.
        pack();
        setDefaultLocation(parent);
        setVisible(true);
    }

    /**
     * Any command other than the OK label counts as Close. Both paths dispose the dialog, and
     * Close leaves selectedSlicing unchanged, so it stays null unless OK set it earlier.
     */
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        if (OK_STRING.equals(command)) {
            okButtonClicked = true;
            // Only the first selected description is kept, even if several are selected.
            selectedSlicing = pluginListPanel.getFirstSelectedPlugin();
        } else {
            okButtonClicked = false;
        }
        dispose();
    }

    public NeoPluginDescription getSelectedSlicing() {
        return selectedSlicing;
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }
}
