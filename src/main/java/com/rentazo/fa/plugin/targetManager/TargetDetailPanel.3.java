package com.rentazo.fa.plugin.targetManager;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.PortfolioComboBox;
import com.rentazo.fa.view.common.ui.NFormDataChangeManager;
import com.rentazo.fa.view.oe.OATSOrderTimeCapturePanel;
import com.rentazo.fa.view.oe.SchonfeldPortfolioRefIdComboBox;
import com.rentazo.fa.view.oe.TradeRationaleComboBox;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Target detail form shown with the new, selected and no-target radios. Its layout, listeners and
 * visibility depend on which optional fields were created.
 */
public class TargetDetailPanel extends JPanel implements QuantityCalculatorListener {
    /**
     * One constraints object is reused for every add; each xy() call resets the cell position just
     * before it is used.
     */
    private CellConstraints cell = new CellConstraints();
    private TargetPluginPanel parentTargetPluginPanel = null;
    private RadioGradientPanel newTargetRadio = null;
    private RadioGradientPanel selectedTargetRadio = null;
    private RadioGradientPanel noTargetRadio = null;
    private JButton editTargetButton = new JButton("Edit Target");
    private ExpandButton expandButton = new ExpandButton();
    private JButton refreshAccountButton = null;

    private TargetSizeFieldsManager sizeFieldsManager = null;
    private JPanel sizeLabelsPanel = new JPanel();
    private JPanel sizeFieldsPanel = new JPanel();
    private JLabel priceLabel = new JLabel("Target Price");
    private JLabel portfolioLabel = new JLabel("Portfolio");
    private JLabel hedgeLabel = new JLabel("Hedge");
    private JLabel urgencyLabel = new JLabel("Urgency");
    private JLabel optionPositionLabel = new JLabel("Option Position");
    private JLabel referenceIdLabel = new JLabel("Reference ID");

    private TargetSizeField sizeTextField = new TargetSizeField();
    private JButton calculatorButton = new QuantityCalculatorButton(this, this);
    private JTextField priceTextField = new JTextField();
    private PortfolioComboBox portfolioCB;
    private JTextField hedgeTextField = new JTextField();
    private JComboBox optionPositionCB = new JComboBox<>();
    private JTextField optionPosSeeTicket = new JTextField("(see order)");

    private UrgencyComboBox urgencyCB = null;
    private TradeRationaleComboBox tradeRationaleCB = null;
    private SchonfeldPortfolioRefIdComboBox portfolioRefCB = null;
    private JTextField reasonCodeTextField = null;
    private JTextField userStrategyTextField = null;
    private JTextField managerTextField = null;
    private FundTextField fundTextField = null;
    private JTextField referenceIdField = new JTextField();

    private JPanel internalNotesPanel;
    private JLabel internalNotesLabel = new JLabel("Internal Notes (Max 127 chars)");
    private NotesComboBox internalNotesCB;
    private JTextField internalNotesTextField;

    private JPanel externalNotesPanel;
    private JLabel externalNotesLabel = new JLabel("External Notes (Max 127 chars)");
    private NotesComboBox externalNotesCB;
    private JTextField externalNotesTextField;

    private JLabel customTargetField1Label = null;
    private JLabel customTargetField2Label = null;
    private JLabel customTargetField3Label = null;
    private JLabel customTargetField4Label = null;
    private JLabel customTargetField5Label = null;
    private JTextField customTargetField1TF = null;
    private JTextField customTargetField2TF = null;
    private JTextField customTargetField3TF = null;
    private JTextField customTargetField4TF = null;
    private JTextField customTargetField5TF = null;

    private OATSOrderTimeCapturePanel oatsPanel = null;
    private JPanel oatsMainPanel = null;

    private boolean isCustomTicketWizard = false;
    private TargetRecord lastTargetRecord = null;
    private TargetRecord targetRecord = null;
    private boolean isOption = false;
    private boolean lastWasNewTarget = false;
    private boolean lastWasSelectedTarget = false;
    private boolean lastWasNoTarget = false;
    /**
     * Set while handlApplyToAction() runs, to block nested calls into it.
     */
    private boolean inApplyToAction = false;
    private boolean isPlacedInTicketOrAction = false;
    /**
     * Both flags start true and are set true again whenever the user switches to a new target.
     */
    private boolean trackingOrderSize = true;
    private boolean trackingOrderPrice = true;
    private boolean allowCustomTargetFields = false;

    private ApplyToListener applyToListener = new ApplyToListener();
    private NFormDataChangeManager formDataChangeManager = new NFormDataChangeManager();

    private void layoutLegacyComponents(JPanel fieldsPanel) {
        // Clearing first lets this method run again without adding components twice.
        fieldsPanel.removeAll();

        JPanel formRow1 = new JPanel(new FormLayout("2dlu, default, default, default, 2dlu, fill:default:grow, 2dlu, fill:default:grow, 2dlu, fill:default",
                "default, 1px, default"));

        formRow1.add(sizeLabelsPanel, cell.xy(2, 1));
        formRow1.add(priceLabel, cell.xy(4, 1));
        formRow1.add(portfolioLabel, cell.xy(6, 1));
        formRow1.add(hedgeLabel, cell.xy(8, 1));
        formRow1.add(optionPositionLabel, cell.xy(10, 1));

        formRow1.add(sizeFieldsPanel, cell.xy(2, 3));
        // Column 3 holds the calculator only when there is no size fields manager; otherwise it
        // stays empty at default width.
        if (sizeFieldsManager == null)
            formRow1.add(calculatorButton, cell.xy(3, 3));
        formRow1.add(priceTextField, cell.xy(4, 3));
        formRow1.add(portfolioCB, cell.xy(6, 3));
        formRow1.add(hedgeTextField, cell.xy(8, 3));
        formRow1.add(optionPositionCB, cell.xy(10, 3));
        // The option position combo box and the "(see order)" field share one cell, so visibility
        // decides which one shows.
        formRow1.add(optionPosSeeTicket, cell.xy(10, 3));

        JPanel internalNotesRow = null;
        JPanel formRow2b = null;

        // Without urgency, the reference ID sits beside the internal notes. With urgency, it moves
        // to its own row next to urgency, and the notes take the full width.
        if (urgencyCB == null) {
            internalNotesRow = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu, default, 0dlu",
                    "default, 1px, default"));
            internalNotesRow.add(internalNotesLabel, cell.xy(2, 1));
            internalNotesRow.add(internalNotesPanel, cell.xy(2, 3));
            internalNotesRow.add(referenceIdLabel, cell.xy(4, 1));
            internalNotesRow.add(referenceIdField, cell.xy(4, 3));
        } else {
            formRow2b = new JPanel(new FormLayout("2dlu, default, 2dlu, default, 0dlu",
                    "default, 1px, default"));
            formRow2b.add(referenceIdLabel, cell.xy(2, 1));
            formRow2b.add(referenceIdField, cell.xy(2, 3));
            formRow2b.add(urgencyLabel, cell.xy(4, 1));
            formRow2b.add(urgencyCB, cell.xy(4, 3));

            internalNotesRow = new JPanel(new FormLayout("2dlu, fill:default:grow, 0dlu",
                    "default, 1px, default"));
            internalNotesRow.add(internalNotesLabel, cell.xy(2, 1));
            internalNotesRow.add(internalNotesPanel, cell.xy(2, 3));
        }

        JPanel customTargetFieldsPanel = null;
        // With custom fields enabled, all five labels and text fields must already exist.
        // initListeners() uses the same flag to register them.
        if (allowCustomTargetFields) {
            customTargetFieldsPanel = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu, fill:default:grow, 2dlu, fill:default:grow, 2dlu, fill:default:grow, 2dlu, fill:default:grow, 0dlu",
                    "default, 1px, default"));

            customTargetFieldsPanel.add(customTargetField1Label, cell.xy(2, 1));
            customTargetFieldsPanel.add(customTargetField2Label, cell.xy(4, 1));
            customTargetFieldsPanel.add(customTargetField3Label, cell.xy(6, 1));
            customTargetFieldsPanel.add(customTargetField4Label, cell.xy(8, 1));
            customTargetFieldsPanel.add(customTargetField5Label, cell.xy(10, 1));

            customTargetFieldsPanel.add(customTargetField1TF, cell.xy(2, 3));
            customTargetFieldsPanel.add(customTargetField2TF, cell.xy(4, 3));
            customTargetFieldsPanel.add(customTargetField3TF, cell.xy(6, 3));
            customTargetFieldsPanel.add(customTargetField4TF, cell.xy(8, 3));
            customTargetFieldsPanel.add(customTargetField5TF, cell.xy(10, 3));
        }

        int row = 0;
        // The outer form has one content column (2). Each section appends a 2dlu gap row and a
        // default row and goes in the last row. For example, formRow1 is at row 2, formRow2b at
        // row 4, and the internal notes at row 6, or at row 4 when there is no formRow2b. A final
        // 2dlu row pads the bottom.
        FormLayout rowLayout = new FormLayout("3dlu, fill:180dlu:grow, 3dlu",
                "2dlu, default");
        fieldsPanel.setLayout(rowLayout);
        fieldsPanel.add(formRow1, cell.xy(2, 2));
        if (formRow2b != null) {
            rowLayout.appendRow(RowSpec.decode("2dlu"));
            rowLayout.appendRow(RowSpec.decode("default"));
            row = rowLayout.getRowCount();
            fieldsPanel.add(formRow2b, cell.xy(2, row));
        }

        rowLayout.appendRow(RowSpec.decode("2dlu"));
        rowLayout.appendRow(RowSpec.decode("default"));
        row = rowLayout.getRowCount();
        fieldsPanel.add(internalNotesRow, cell.xy(2, row));

        // A non-null external notes panel is the test for whether external notes exist.
        // initListeners() uses the same test.
        if (externalNotesPanel != null) {
            JPanel externalNotesRow = new JPanel(new FormLayout("2dlu, fill:default:grow, 0dlu",
                    "default, 1px, default"));
            externalNotesRow.add(externalNotesLabel, cell.xy(2, 1));
            externalNotesRow.add(externalNotesPanel, cell.xy(2, 3));
            rowLayout.appendRow(RowSpec.decode("2dlu"));
            rowLayout.appendRow(RowSpec.decode("default"));
            row = rowLayout.getRowCount();
            fieldsPanel.add(externalNotesRow, cell.xy(2, row));
        }

        if (customTargetFieldsPanel != null) {
            rowLayout.appendRow(RowSpec.decode("2dlu"));
            rowLayout.appendRow(RowSpec.decode("default"));
            row = rowLayout.getRowCount();
            fieldsPanel.add(customTargetFieldsPanel, cell.xy(2, row));
        }

        rowLayout.appendRow(RowSpec.decode("2dlu"));
    }

    /**
     * Components that exist only in some configurations are skipped when null. The edit and expand
     * buttons are created at declaration and are always named.
     */
    private void addComponentNames() {
        editTargetButton.setName("button.edit.target");
        if (refreshAccountButton != null)
            refreshAccountButton.setName("button.refreshAccount");
        expandButton.setName("button.expand");
        if (sizeTextField != null)
            sizeTextField.setName("textField.target.size");
        if (priceTextField != null)
            priceTextField.setName("textField.target.price");
        if (portfolioCB != null)
            portfolioCB.setName("comboBox.portfolio");
        if (hedgeTextField != null)
            hedgeTextField.setName("textField.hedge");
        if (urgencyCB != null)
            urgencyCB.setName("comboBox.urgency");
        if (tradeRationaleCB != null)
            tradeRationaleCB.setName("comboBox.tradeRationale");
        if (reasonCodeTextField != null)
            reasonCodeTextField.setName("textField.reasonCode");
        if (userStrategyTextField != null)
            userStrategyTextField.setName("textField.userStrategy");
        if (portfolioRefCB != null)
            portfolioRefCB.setName("comboBox.portfolioRefId");
        if (managerTextField != null)
            managerTextField.setName("textField.manager");
        if (fundTextField != null)
            fundTextField.setName("textField.fund");
        if (referenceIdField != null)
            referenceIdField.setName("textField.reference.id");
        if (optionPositionCB != null)
            optionPositionCB.setName("combo.option.position");
        if (internalNotesCB != null)
            internalNotesCB.setName("comboBox.internal.notes");
        if (internalNotesTextField != null)
            internalNotesTextField.setName("textField.Notes");
        if (externalNotesCB != null)
            externalNotesCB.setName("comboBox.external.notes");
        if (externalNotesTextField != null)
            externalNotesTextField.setName("textField.external.notes");
        if (customTargetField1TF != null)
            customTargetField1TF.setName("textField.custom1");
        if (customTargetField2TF != null)
            customTargetField2TF.setName("textField.custom2");
        if (customTargetField3TF != null)
            customTargetField3TF.setName("textField.custom3");
        if (customTargetField4TF != null)
            customTargetField4TF.setName("textField.custom4");
        if (customTargetField5TF != null)
            customTargetField5TF.setName("textField.custom5");
    }

    /**
     * Null components are ignored; the minimum height is fixed at 16 pixels, and only the width
     * varies.
     */
    private void initMinWidth(JComponent comp, int width) {
        if (comp != null)
            comp.setMinimumSize(new Dimension(width, 16));
    }

    /**
     * newTargetRadio, selectedTargetRadio, noTargetRadio, portfolioCB and the internal notes
     * components are used without null checks, so they must exist before this runs. The other
     * optional fields are registered only when present.
     */
    private void initListeners() {
        addCustomTicketChangeListener();

        formDataChangeManager.addComponent(sizeTextField);
        formDataChangeManager.addComponent(priceTextField);
        formDataChangeManager.addComponent(portfolioCB);
        formDataChangeManager.addComponent(hedgeTextField);
        formDataChangeManager.addComponent(optionPositionCB);

        formDataChangeManager.addComponent(internalNotesCB);
        formDataChangeManager.addComponent(internalNotesTextField);

        formDataChangeManager.addComponent(referenceIdField);

        if (urgencyCB != null)
            formDataChangeManager.addComponent(urgencyCB);
        if (tradeRationaleCB != null)
            formDataChangeManager.addComponent(tradeRationaleCB);
        if (reasonCodeTextField != null)
            formDataChangeManager.addComponent(reasonCodeTextField);
        if (userStrategyTextField != null)
            formDataChangeManager.addComponent(userStrategyTextField);
        if (portfolioRefCB != null)
            formDataChangeManager.addComponent(portfolioRefCB);
        if (managerTextField != null)
            formDataChangeManager.addComponent(managerTextField);
        if (fundTextField != null)
            formDataChangeManager.addComponent(fundTextField);
        if (externalNotesPanel != null) {
            formDataChangeManager.addComponent(externalNotesCB);
            formDataChangeManager.addComponent(externalNotesTextField);
        }

        if (allowCustomTargetFields) {
            formDataChangeManager.addComponent(customTargetField1TF);
            formDataChangeManager.addComponent(customTargetField2TF);
            formDataChangeManager.addComponent(customTargetField3TF);
            formDataChangeManager.addComponent(customTargetField4TF);
            formDataChangeManager.addComponent(customTargetField5TF);
        }

        if (oatsPanel != null) {
            oatsPanel.initFormDataListener(formDataChangeManager);
        }

        newTargetRadio.addActionListener(applyToListener);
        selectedTargetRadio.addActionListener(applyToListener);
        noTargetRadio.addActionListener(applyToListener);
        // The edit and refresh actions are posted to run after the current click event has
        // finished.
        editTargetButton.addActionListener(ev -> SwingUtilities.invokeLater(this::editTargetAction));
        if (refreshAccountButton != null) {
            refreshAccountButton.addActionListener(ev -> SwingUtilities.invokeLater(this::refreshAccountAction));
        }
        // This panel is passed as the listener's source object.
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new GlobalPrefsChangedListener(this));
    }

    private class ApplyToListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            handlApplyToAction();
        }
    }

    /**
     * Nested calls made while this method is running return at once; the flag is cleared only at
     * the end, just before updateState(), so calls made from updateState() or doRePack() are not
     * suppressed.
     */
    private void handlApplyToAction() {
        if (inApplyToAction)
            return;

        inApplyToAction = true;

        boolean wasNewTarget = lastWasNewTarget;
        boolean wasNoTarget = lastWasNoTarget;
        boolean wasSelectedTarget = lastWasSelectedTarget;
        boolean isNewTarget = newTargetRadio.isSelected();
        boolean isNoTarget = noTargetRadio.isSelected();
        boolean isSelectedTarget = selectedTargetRadio.isSelected();
        // Leaving the selected target for a new target or no target clears the selection in the
        // parent panel.
        if (wasSelectedTarget && (isNewTarget || isNoTarget)) {
            if (parentTargetPluginPanel != null)
                parentTargetPluginPanel.deselectTarget();
        }
        else if (!wasSelectedTarget && isSelectedTarget) {
            // Switching back to the selected target reuses the last record. If the parent cannot
            // reselect it, the previous radio is restored and the record is dropped. If there is
            // no last record, the selected radio stays on with targetRecord unchanged.
            if (lastTargetRecord != null && parentTargetPluginPanel != null) {
                if (parentTargetPluginPanel.reselectTarget(lastTargetRecord))
                    targetRecord = lastTargetRecord;
                else {
                    if (wasNewTarget)
                        newTargetRadio.setSelected(true);
                    else if (wasNoTarget)
                        noTargetRadio.setSelected(true);

                    // The radio selection may have changed just above, so the local flags are read
                    // again before the branches below use them.
                    isNewTarget = newTargetRadio.isSelected();
                    isNoTarget = noTargetRadio.isSelected();
                    isSelectedTarget = selectedTargetRadio.isSelected();
                    lastTargetRecord = null;
                }
            }
        }

        // The custom ticket wizard always shows the details expanded, hides the toggle, and never
        // clears the form here.
        if (isCustomTicketWizard) {
            expandButton.setVisible(false);
            expandButton.setExpanded(true);
        } else if (isPlacedInTicketOrAction) {
            expandButton.setVisible(false);
            expandButton.setExpanded(true);
            if (!isSelectedTarget) {
                // The form is cleared only on a transition into new target. Clicking the radio
                // that is already selected keeps the user's input. Size and price start following
                // the order again.
                if (isNewTarget && !wasNewTarget) {
                    trackingOrderPrice = true;
                    trackingOrderSize = true;
                    clearForm();
                    if (parentTargetPluginPanel != null)
                        parentTargetPluginPanel.setAutoSelectMode(false);
                }
                else if (isNoTarget && !wasNoTarget) {
                    clearForm();
                    if (parentTargetPluginPanel != null)
                        parentTargetPluginPanel.setAutoSelectMode(false);
                }
            }
        } else {
            expandButton.setVisible(true);
            if (!isSelectedTarget) {
                // This branch matches the ticket branch above, except that a new target expands
                // the details and no target collapses them.
                if (isNewTarget && !wasNewTarget) {
                    trackingOrderPrice = true;
                    trackingOrderSize = true;
                    clearForm();
                    expandButton.setExpanded(true);
                    if (parentTargetPluginPanel != null)
                        parentTargetPluginPanel.setAutoSelectMode(false);
                }
                else if (isNoTarget && !wasNoTarget) {
                    clearForm();
                    expandButton.setExpanded(false);
                    if (parentTargetPluginPanel != null)
                        parentTargetPluginPanel.setAutoSelectMode(false);
                }
            }
        }
        // Repack only when the OATS panel's visibility actually changed
        boolean doPackForOATSs = false;
        if (oatsMainPanel != null) {
            boolean wasOATSVisible = oatsMainPanel.isVisible();
            boolean isNew = newTargetRadio.isSelected();
            // OATS capture is shown only for a new target on a non-option that is not placed in a
            // ticket or action. The radio is read again here because it may have been restored
            // above.
            oatsMainPanel.setVisible(!isOption && !isPlacedInTicketOrAction && isNew);
            boolean isOATSVisible = oatsMainPanel.isVisible();
            // Repack only when visibility flipped, and only after updateState() has settled the
            // other components.
            if (wasOATSVisible != isOATSVisible) {
                doPackForOATSs = true;
            }
        }
        inApplyToAction = false;
        updateState();
        if (doPackForOATSs)
            doRePack();
    }

    /**
     * Reacts only to OEServiceChangedEvent whose service is the string "global.defaults.changed";
     * every other event is ignored.
     */
    private class GlobalPrefsChangedListener extends EREventListener {
        public GlobalPrefsChangedListener(Object obj) {
            super(obj);
        }

        @Override
        public void doEvent(EventObject ev) {
            if (ev instanceof OEServiceChangedEvent) {
                Object service = ((OEServiceChangedEvent) ev).getService();
                if (service instanceof String
                        && ((String) service).equals("global.defaults.changed")) {
                    // Posted to the Swing event thread so preferencesChanged() runs there,
                    // whatever thread delivered the event.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            preferencesChanged();
                        }
                    });
                }
            }
        }
    }

}
