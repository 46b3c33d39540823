/*
 * A modal dialog that creates a new order slicing strategy from a name and a type chosen in an
 * OrderSlicingCreatePanel. On Create, it checks the name against the master user's complete
 * slicing list and against a caller-supplied set of reserved names. If creation goes ahead, it
 * builds the strategy from the selected description, names it, and initializes it while the owner
 * frame sits briefly in its attributes. Because the constructor shows the dialog, callers read
 * isConfirmed and getCreatedPlugin after the constructor returns.
 */
package com.rentazo.fa.view.plugin.strategy.slicing;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.plugin.Confirmable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Creates a new set of order slicing criteria.
 */

public class OrderSlicingCreateDialog extends NDialog implements ActionListener, Confirmable {
    private static final long serialVersionUID = -4010440729869167034L;
    private static final ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class
            .getName());
    private static final String CREATE_STRING = theStringBundle.getString("ACD_Create");
    private static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    private static final String TITLE = theStringBundle.getString("OSSCD_Title");
    private static final String NAME_CONFLICT_PROMPT = theStringBundle.getString("OSSCD_NameConflictPrompt");
    private static final String NAME_CONFLICT_TITLE = theStringBundle.getString("OSSCD_NameConflictTitle");

    private final JButton okButton;
    private final OrderSlicingCreatePanel orderSlicingCreatePanel;
    private final ILFrame parent;
    /**
     * Names the caller reserves. When this is null, only names that already exist in the slicing
     * list are checked.
     */
    private final String[] illegalSlicingNames;

    /**
     * Set true only once Create passes the name checks; cancelling sets it false.
     */
    private boolean okButtonClicked = false;
    /**
     * Stays null unless Create succeeds and the selected description actually produces a plugin.
     */
    private OrderSlicingStrategy createdSlicing = null;

    public OrderSlicingCreateDialog(ILFrame parent, String[] illegalSlicingNames,
            @SuppressWarnings("unused") Collection<?> allowedPlugins) {
        super(parent.getFrame(), TITLE, true);

        this.parent = parent;
        this.illegalSlicingNames = illegalSlicingNames;

        okButton = new JButton(CREATE_STRING);
        JButton cancelButton = new JButton(CANCEL_STRING);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        okButton.setMaximumSize(okButton.getPreferredSize());
        cancelButton.setMaximumSize(cancelButton.getPreferredSize());

        getContentPane().setLayout(new java.awt.BorderLayout());

        // The panel gets the Create button so it can enable it only while a name has been typed
        // and a type is selected.
        orderSlicingCreatePanel = new OrderSlicingCreatePanel(okButton);
        getContentPane().add(orderSlicingCreatePanel, java.awt.BorderLayout.CENTER);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        setSize(450, 380);
        setDefaultLocation(parent.getFrame());
        installKeyboardActions(okButton, cancelButton);
        // Shown last, after layout, size, position and key bindings are set. As a modal dialog,
        // this call returns only after dispose, and the caller then reads the results.
        setVisible(true);
    }

    /**
     * Both buttons share this listener and are told apart by action command, which for a JButton
     * defaults to its label. Any command other than the Create label is treated as cancel. If the
     * user declines a name conflict, doDispose stays false and the dialog remains open so the name
     * can be edited.
     */
    public void actionPerformed(ActionEvent event) {
        boolean doDispose = true;

        String command = event.getActionCommand();
        if (CREATE_STRING.equals(command)) {
            boolean continueOrderSlicingCreation = checkOrderSlicingNameConflicts();

            if (continueOrderSlicingCreation) {
                okButtonClicked = true;

                NeoPluginDescription orderSlicingDescription = orderSlicingCreatePanel
                        .getSelectedOrderSlicingDescription();

                // The cast assumes the chosen description creates an OrderSlicingStrategy.
                createdSlicing = (OrderSlicingStrategy) orderSlicingDescription.createNewPlugin();

                if (createdSlicing != null) {
                    createdSlicing.setName(orderSlicingCreatePanel.getSelectedName());
                    PluginAttributes orderSlicingAttributes = createdSlicing.getAttributes();
                    // the owner frame is only available while the plugin initializes
                    orderSlicingAttributes.put(65334, parent);
                    // Order matters: the attribute is put in, initialize runs, and then the
                    // attribute is removed.
                    createdSlicing.initialize();
                    orderSlicingAttributes.remove(Integer.valueOf(65334));
                }
            } else {
                doDispose = false;
            }
        } else {
            okButtonClicked = false;
        }

        if (doDispose) {
            dispose();
        }
    }

    /**
     * Some checks to make sure there are no name conflicts
     * 
     * @return true if no problems exist, false otherwise.
     */
    protected boolean checkOrderSlicingNameConflicts() {
        // Worked cases: a name already in the complete list brings up a yes/no prompt, and Yes
        // lets creation continue. A name equal to a reserved name brings up the same prompt, but
        // the result is forced to false whatever the answer. Reserved names are checked only when
        // the name is not already in the list, and the comparison is case-sensitive.
        boolean dontAllowCreation = false;
        boolean continueOrderSlicingCreation = true;
        String selectedName = orderSlicingCreatePanel.getSelectedName();
        NeoPluginNamedList orderSlicingNamedList = NeoPluginNamedListCollection.getCompleteOrderSlicingsList(UserData
                .getMasterUser());
        boolean exists = orderSlicingNamedList.nameExist(selectedName);
        if (!exists && (illegalSlicingNames != null)) {
            for (int i = 0; i < illegalSlicingNames.length; i++) {
                String illegalName = illegalSlicingNames[i];
                if (selectedName.equals(illegalName)) {
                    exists = true;
                    dontAllowCreation = true;
                    break;
                }
            }
        }

        if (exists) {
            int itemSelected = JOptionPane.showConfirmDialog(this, NAME_CONFLICT_PROMPT, NAME_CONFLICT_TITLE,
                    JOptionPane.YES_NO_OPTION);
            if (itemSelected != JOptionPane.YES_OPTION) {
                continueOrderSlicingCreation = false;
            }
        }

        if (dontAllowCreation) {
            continueOrderSlicingCreation = false;
        }

        return continueOrderSlicingCreation;
    }

    public OrderSlicingStrategy getCreatedOrderSlicingStrategy() {
        return createdSlicing;
    }

    public boolean isConfirmed() {
        return okButtonClicked;
    }

    /**
     * Returns the same object as getCreatedOrderSlicingStrategy, which is null after a cancel.
     */
    public NeoPlugin getCreatedPlugin() {
        return getCreatedOrderSlicingStrategy();
    }

    /**
     * For testing purposes only.
     * 
     * @param arg
     *            [] input parameters.
     */
    public static void main(String arg[]) {
        // A failure to set the look and feel is ignored, so the test harness still runs with the
        // default.
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
        }
        ILFrame frame = new ILFrame();

        // Dummy user data must exist before the dialog opens, because both the panel and the
        // conflict check read the master user's slicing lists.
        UserData.createDummyUserData();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.setSize(400, 500);
        frame.setVisible(true);

        OrderSlicingCreateDialog orderSlicingCreateDialog = new OrderSlicingCreateDialog(frame, null, null);
        if (orderSlicingCreateDialog.isConfirmed()) {
        }

    }
}
