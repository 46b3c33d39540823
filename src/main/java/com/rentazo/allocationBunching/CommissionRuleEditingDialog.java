/*
 * Modal dialog that edits one commission rule: which exchange, destination, description, quantity
 * or price condition and security type it applies to, and how its commission, other fee and fee
 * limits are worked out. The constructor builds the form through getFormPanel, which first creates
 * the combo boxes in setupComponents, then calls populateWithRule to copy the rule into the
 * controls. actionPerformed is the single listener for the buttons, radios and the exchange and
 * destination combos; it checks the input when OK is pressed and closes the dialog. After the
 * dialog closes, a caller reads okSelected and, if it is true, calls updateCommissionRule to write
 * the controls back into the same rule object.
 */
package com.rentazo.allocationBunching;

import com.rentazo.allocationBunching.data.commission.CommissionData;
import com.rentazo.allocationBunching.data.commission.CommissionRule;
import com.rentazo.allocationBunching.data.commission.Constraint;
import com.rentazo.allocationBunching.data.commission.LogicalOperator;
import com.rentazo.allocationBunching.data.commission.Relation;
import com.rentazo.allocationBunching.data.commission.SecurityType;
import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.fa.data.oe.OEDescriptionStrData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEDoneAwayDestinations;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.TexturedTrayPanel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.ExchangeComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("PMD.TooManyMethods")
public class CommissionRuleEditingDialog extends NDialog implements ActionListener {
    /**
     * Handler for the shared verification and yes/no strings; the dialog's own texts come from
     * resourceHandler below.
     */
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");
    private static ResourceHandler resourceHandler =
            ResourceManager.getResourceHandler(AllocationBunchingBundle.class,
                                               IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String DIALOG_TITLE = resourceHandler.getResourceString("CommissionRuleEditingDialogTitle");
    private static final String COLON = ":";
    private static final String EMPTY_STRING = "";
    private static final String NONE = OrderEntryFieldStrings.resourceHandler.getString("combo.box.side.value.none");
    // input components
    private ExchangeComboBox exchangeComboBox;
    private JComboBox destinationComboBox;
    private JComboBox descriptionComboBox;
    private JComboBox quantityOperatorComboBox;
    private JComboBox priceOperatorComboBox;
    private JComboBox securityTypeComboBox;
    /**
     * Rate choice: exactly one of these three radios is selected once setupComponents has placed
     * them in one ButtonGroup, and each enables only its matching text field.
     */
    private JRadioButton usePerUnitRadio = new JRadioButton(resourceHandler.getResourceString("CommissionRulePerUnit"));
    private JRadioButton useFlatFeeRadio = new JRadioButton(resourceHandler.getResourceString("CommissionRuleFlatFee"));
    private JRadioButton useBasisPointsRadio =
            new JRadioButton(resourceHandler.getResourceString("CommissionRuleBasisPoints"));
    /**
     * Same three choices for the other fee, kept in a separate ButtonGroup so they are chosen
     * independently of the rate radios.
     */
    private JRadioButton usePerUnitOtherRadio = new JRadioButton(resourceHandler.getResourceString("CommissionRulePerUnit"));
    private JRadioButton useFlatFeeOtherRadio = new JRadioButton(resourceHandler.getResourceString("CommissionRuleFlatFee"));
    private JRadioButton useBasisPointsOtherRadio =
            new JRadioButton(resourceHandler.getResourceString("CommissionRuleBasisPoints"));
    /**
     * The quantity field accepts digits only, while the other fields also accept dots; see
     * NumberDocument.
     */
    private JTextField quantityTextField = new JTextField(new NumberDocument(false), "", 4);
    private JTextField priceTextField = new JTextField(new NumberDocument(true), "", 4);
    /**
     * The per-unit fields hold the fee as entered, which is 100 times the stored value;
     * populateWithRule and updateCommissionRule apply the factor.
     */
    private JTextField perUnitTextField = new JTextField(new NumberDocument(true), "", 6);
    private JTextField flatFeeTextField = new JTextField(new NumberDocument(true), "", 6);
    private JTextField basisPointsTextField = new JTextField(new NumberDocument(true), "", 6);
    private JTextField perUnitOtherTextField = new JTextField(new NumberDocument(true), "", 6);
    private JTextField flatFeeOtherTextField = new JTextField(new NumberDocument(true), "", 6);
    private JTextField basisPointsOtherTextField = new JTextField(new NumberDocument(true), "", 6);
    private JTextField minFeeTextField = new JTextField(new NumberDocument(true), "", 6);
    private JTextField maxFeeTextField = new JTextField(new NumberDocument(true), "", 6);
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("Cancel");
    /**
     * Shows at most four decimals and no trailing zeros, so 2.50 appears as "2.5" and 0.123456 as
     * "0.1235".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.####");
    /**
     * Set only by OK (true) or Cancel (false); it stays false if the dialog is closed any other
     * way.
     */
    private boolean okSelected;
    /**
     * Never null after construction; updateCommissionRule edits and returns this same object.
     */
    private CommissionRule commissionRule;

    public CommissionRuleEditingDialog(final Container parent, final CommissionRule commissionRule) {
        super(parent, DIALOG_TITLE, true);
        // A null argument starts the dialog with a new, empty rule, so populateWithRule and
        // updateCommissionRule can always dereference the field.
        this.commissionRule = commissionRule != null ? commissionRule : new CommissionRule();
        final TexturedTrayPanel topPanel = new TexturedTrayPanel();
        topPanel.setLayout(new BorderLayout());
        // getFormPanel creates the combo boxes, so it must run before populateWithRule, which
        // selects values in them.
        topPanel.add(getFormPanel(), BorderLayout.CENTER);
        add(topPanel, BorderLayout.CENTER);
        add(getMainButtonPanel(), BorderLayout.SOUTH);
        // Fill in the rule only after all controls exist and are laid out; doClick calls here run
        // actionPerformed, which enables the matching text fields.
        populateWithRule();
        View.changeFontStatic(this, LAFSettings.getDialogFont());
        pack();
        // Pressing Enter anywhere in the dialog triggers OK and the same validation as a click.
        getRootPane().setDefaultButton(okButton);
        ViewUtil.centerOnParent(parent, this);
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        if (actionEvent.getSource() == okButton) {
            // The invalid field is found first but only reported if min and max pass; the checks
            // run in order: max below min, then unparseable quantity or price, then commission
            // above max.
            final JTextField invalidField = getInvalidConstraintField();
            if (isMaxLessThanMin()) {
                final String message = resourceHandler.getResourceString("CommissionRuleMaxLessThanMin");
                final String title = resourceHandler.getResourceString("CommissionRuleMaxLessThanMinTitle");
                NOptionPane.showMessageDialog(this, message, title, javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            }
            else if (invalidField != null) {
                // Only the quantity and price fields are returned by getInvalidConstraintField, so
                // any field other than quantity is labelled as price.
                final String label = invalidField == quantityTextField ? CommissionScheduleEditingDialog.QUANTITY :
                                     CommissionScheduleEditingDialog.PRICE;
                NOptionPane.showMessageDialog(this, label + COLON + " " + invalidField.getText(), DIALOG_TITLE,
                                              javax.swing.JOptionPane.ERROR_MESSAGE);
                // Focus moves to the bad field so it can be corrected straight away; the dialog
                // stays open.
                invalidField.requestFocusInWindow();
                return;
            }
            else if (isCommissionGreaterThanMax()) {
                final String message = resourceHandler.getResourceString("CommissionRuleMaxCommissionExceeded");
                final String title = resourceHandler.getResourceString("CommissionRuleMaxCommissionExceededTitle");
                // Commission above the maximum is a warning, not an error: the user may confirm
                // and still save.
                final int result = NOptionPane.showConfirmDialog(this, message, title, javax.swing.JOptionPane.YES_NO_OPTION);
                // The prompt and the yes/no answer are both written to the log so the confirmation
                // is on record.
                StringOut.println(USER_VERIFICATION_PROMPT + message);
                StringOut.println(USER_VERIFICATION_RESPONSE + (result == 0 ? YES_STR : NO_STR));
                // Only answer 1 (No) keeps the dialog open; 0 (Yes) or any other result goes on to
                // accept the rule.
                if (result == 1) {
                    return;
                }
            }
            this.okSelected = true;
            dispose();
        }
        else if (actionEvent.getSource() == cancelButton) {
            this.okSelected = false;
            dispose();
        }
        else if (actionEvent.getSource() == this.usePerUnitRadio ||
                 actionEvent.getSource() == this.useFlatFeeRadio ||
                 actionEvent.getSource() == this.useBasisPointsRadio) {
            // Enable only the text field whose radio is now selected, so only the active rate can
            // be edited.
            this.perUnitTextField.setEnabled(this.usePerUnitRadio.isSelected());
            this.flatFeeTextField.setEnabled(this.useFlatFeeRadio.isSelected());
            this.basisPointsTextField.setEnabled(this.useBasisPointsRadio.isSelected());
        }
        else if (actionEvent.getSource() == this.usePerUnitOtherRadio ||
                 actionEvent.getSource() == this.useFlatFeeOtherRadio ||
                 actionEvent.getSource() == this.useBasisPointsOtherRadio) {
            this.perUnitOtherTextField.setEnabled(this.usePerUnitOtherRadio.isSelected());
            this.flatFeeOtherTextField.setEnabled(this.useFlatFeeOtherRadio.isSelected());
            this.basisPointsOtherTextField.setEnabled(this.useBasisPointsOtherRadio.isSelected());
        }
        else if (actionEvent.getSource() == this.destinationComboBox) {
            // A new destination rebuilds the list of strategies and instructions for it.
            refillAlgorithms();
        }
        else if (actionEvent.getSource() == this.exchangeComboBox) {
            // Index 0 is the "All" entry and is treated as no exchange, which shows every
            // destination.
            final ExchangeCode exch = this.exchangeComboBox.getSelectedIndex() > 0 ?
                                      (ExchangeCode) this.exchangeComboBox.getSelectedItem() :
                                      null;
            resetDestinations(exch);
        }
    }

    /**
     * Rebuilds the destination combo for an exchange: with one, only regular destinations that
     * list that exchange by name; with null, the regular and done-away lists are merged and
     * duplicates removed. Either way the names are sorted, "Default" is put first and the rule's
     * saved destination is selected again.
     */
    private void resetDestinations(final ExchangeCode exch) {
        final OEDestinations regularDestinations = OEServerConnectionImpl.getDestinations();
        // Starts empty, so a null exchange with no regular or done-away destinations still gives a
        // list holding only "Default".
        Vector<String> destinationsForExchange = new Vector<String>();
        if (exch != null) {
            final List<OEFieldDestination> regularDestinationsList = regularDestinations.getDestinationList();
            for (final OEFieldDestination dest : regularDestinationsList) {
                // A destination is kept when its exchange names include this exchange's name; its
                // display string is what the combo shows.
                if (OEServerConnectionImpl.getDestinations().findExchanges(dest).contains(exch.getExchangeName())) {
                    destinationsForExchange.add(dest.getDisplayString());
                }
            }
        }
        else {
            final OEDoneAwayDestinations doneAwayDestinations = OEServerConnectionImpl.getDoneAwayDestinations();
            if (regularDestinations != null) {
                // Replaces the empty vector with the display-name vector that is returned;
                // done-away names are then added to it.
                destinationsForExchange = regularDestinations.getDestinationDisplayNames();
            }
            if (doneAwayDestinations != null) {
                destinationsForExchange.addAll(doneAwayDestinations.getDestinations());
            }
            Util.removeDuplicates(destinationsForExchange);
        }
        Collections.sort(destinationsForExchange);
        // "Default" is inserted after sorting so it always stays first, at index 0.
        destinationsForExchange.add(0, "Default");
        this.destinationComboBox.setModel(new DefaultComboBoxModel<String>(destinationsForExchange));
        // Try to keep the rule's own destination selected after the model is replaced.
        final String destination = this.commissionRule.getDestination();
        if (destination != null) {
            this.destinationComboBox.setSelectedItem(destination);
        }
    }

    /**
     * Compares the selected rate, as typed, with the maximum total fee. Flat fee wins over
     * per-unit; if neither is selected, basis points are used. The per-unit value is compared as
     * typed, before updateCommissionRule scales it by 0.01: flat 12.5 with max 10 returns true. An
     * unparseable or blank rate counts as 0.
     */
    private boolean isCommissionGreaterThanMax() {
        double commission = 0.0;
        if (this.useFlatFeeRadio.isSelected()) {
            try {
                commission = Double.parseDouble(this.flatFeeTextField.getText().trim());
            }
            catch (final Throwable e) {
                // ignore
            }
        }
        else //noinspection StatementWithEmptyBody
            if (this.usePerUnitRadio.isSelected()) {
                try {
                    commission = Double.parseDouble(this.perUnitTextField.getText().trim());
                }
                catch (final Throwable e) {
                    // ignore
                }
            }
            else {
                try {
                    commission = Double.parseDouble(this.basisPointsTextField.getText().trim());
                }
                catch (final Throwable e) {
                    // ignore
                }
            }
        double maximum = 0.0;
        final String maxString = maxFeeTextField.getText().trim();
        final String minString = minFeeTextField.getText().trim();
        // With no min or max entered, there is no limit to check.
        if (maxString.length() <= 0 && minString.length() <= 0) {
            return false;
        }
        try {
            // A blank or unparseable maximum stays 0, and 0 means no maximum, so min 5 with max
            // blank returns false.
            maximum = Double.parseDouble(maxString);
        }
        catch (final Throwable e) {
            // ignore
        }
        return maximum != 0.0 && maximum < commission;
    }

    /**
     * True only when both min and max are non-blank and max is below min, for example min 5, max
     * 3. A value that does not parse, such as ".", counts as 0, so min "." with max 3 returns
     * false.
     */
    private boolean isMaxLessThanMin() {
        double minimum = 0.0;
        double maximum = 0.0;
        final String minString = minFeeTextField.getText().trim();
        if (minString.length() > 0) {
            try {
                minimum = Double.parseDouble(minString);
            }
            catch (final Throwable e) {
                // ignore
            }
            final String maxString = maxFeeTextField.getText().trim();
            if (maxString.length() > 0) {
                try {
                    maximum = Double.parseDouble(maxString);
                }
                catch (final Throwable e) {
                    // ignore
                }
                return maximum < minimum;
            }
            // empty string
            else {
                return false;
            }
        }
        // empty string
        else {
            return false;
        }
    }

    /**
     * Returns the first of quantity, then price, whose non-blank text does not parse, or null when
     * both are blank or valid. The quantity must fit an int, so digits-only "99999999999" still
     * fails. The price may still hold several dots, so "1.2.3" fails.
     */
    private JTextField getInvalidConstraintField() {
        try {
            if (quantityTextField.getText().length() > 0) {
                Integer.parseInt(quantityTextField.getText());
            }
        }
        catch (final NumberFormatException e) {
            return quantityTextField;
        }
        try {
            if (priceTextField.getText().length() > 0) {
                Double.parseDouble(priceTextField.getText());
            }
        }
        catch (final NumberFormatException e) {
            return priceTextField;
        }
        return null;
    }

    private JPanel getFormPanel() {
        // Creates the combo boxes and wires the listeners; the grid below adds these same
        // instances, so this must come first.
        setupComponents();
        int row = 0;
        final JPanel formPanel = new JPanel(new GridBagLayout());
        formPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Each row has a right-aligned label in column 0 and its control, left-aligned, in column
        // 1; every row after the first has a 10-pixel top gap.
        formPanel.add(new JLabel(CommissionScheduleEditingDialog.EXCHANGE + COLON),
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                             new Insets(0, 0, 0, 0), 0, 0));
        formPanel.add(this.exchangeComboBox,
                      new GridBagConstraints(1, row, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets(0, 6, 0, 0), 0, 0));
        final JLabel label = new JLabel(CommissionScheduleEditingDialog.DESTINATION + COLON);
        row++;
        formPanel.add(label,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                             new Insets(10, 0, 0, 0), 0, 0));
        formPanel.add(destinationComboBox,
                      new GridBagConstraints(1, row, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets(10, 6, 0, 0), 0, 0));
        final JLabel label1 = new JLabel(CommissionScheduleEditingDialog.DESCRIPTION + COLON);
        row++;
        formPanel.add(label1,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                             new Insets(10, 0, 0, 0), 0, 0));
        formPanel.add(descriptionComboBox,
                      new GridBagConstraints(1, row, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets(10, 6, 0, 0), 0, 0));
        final JLabel label2 = new JLabel(CommissionScheduleEditingDialog.QUANTITY + COLON);
        row++;
        formPanel.add(label2,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                             new Insets(10, 0, 0, 0), 0, 0));
        formPanel.add(getOperatorTextPanel(this.quantityOperatorComboBox, this.quantityTextField),
                      new GridBagConstraints(1, row, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets(10, 6, 0, 0), 0, 0));
        final JLabel label3 = new JLabel(CommissionScheduleEditingDialog.PRICE + COLON);
        row++;
        formPanel.add(label3,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                             new Insets(10, 0, 0, 0), 0, 0));
        formPanel.add(getOperatorTextPanel(this.priceOperatorComboBox, this.priceTextField),
                      new GridBagConstraints(1, row, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets(10, 6, 0, 0), 0, 0));
        final JLabel label4 = new JLabel(CommissionScheduleEditingDialog.SECURITY_TYPE + COLON);
        row++;
        formPanel.add(label4,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                             new Insets(10, 0, 0, 0), 0, 0));
        formPanel.add(this.securityTypeComboBox,
                      new GridBagConstraints(1, row, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets(10, 6, 0, 0), 0, 0));
        final JLabel label5 = new JLabel(CommissionScheduleEditingDialog.RATE + COLON);
        row++;
        formPanel.add(label5,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                             new Insets(10, 0, 0, 0), 0, 0));
        formPanel.add(getCommissionPanel(),
                      new GridBagConstraints(1, row, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets(10, 6, 0, 0), 0, 0));
        final JLabel label6 = new JLabel(CommissionScheduleEditingDialog.OTHER_FEE + COLON);
        row++;
        formPanel.add(label6,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                             new Insets(10, 0, 0, 0), 0, 0));
        formPanel.add(getOtherFeesPanel(),
                      new GridBagConstraints(1, row, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets(10, 6, 0, 0), 0, 0));
        final JLabel label7 = new JLabel(CommissionScheduleEditingDialog.MIN_FEE + COLON);
        row++;
        formPanel.add(label7,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                             new Insets(10, 0, 0, 0), 0, 0));
        formPanel.add(minFeeTextField,
                      new GridBagConstraints(1, row, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets(10, 6, 0, 0), 0, 0));
        final JLabel label8 = new JLabel(CommissionScheduleEditingDialog.MAX_FEE + COLON);
        row++;
        formPanel.add(label8,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                             new Insets(10, 0, 0, 0), 0, 0));
        formPanel.add(maxFeeTextField,
                      new GridBagConstraints(1, row, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets(10, 6, 0, 0), 0, 0));
        return formPanel;
    }

    private TexturedTrayPanel getMainButtonPanel() {
        // This dialog listens to OK and Cancel; actionPerformed tells them apart by event source.
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Buttons are right-aligned with a 6-pixel strut between them.
        final TexturedTrayPanel panel = new TexturedTrayPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel.setBorder(new EmptyBorder(0, 6, 6, 6));
        panel.add(okButton);
        panel.add(Box.createHorizontalStrut(6));
        panel.add(cancelButton);
        return panel;
    }

    /**
     * Pairs each rate radio with its text field on one row; "wrap" ends the row in MigLayout.
     */
    private JPanel getCommissionPanel() {
        final JPanel panel = new JPanel(new MigLayout());
        // A title border with empty text frames the group with no caption.
        panel.setBorder(ViewDefaults.getTitleBorder(EMPTY_STRING));
        panel.add(usePerUnitRadio);
        panel.add(perUnitTextField, "wrap");
        panel.add(useFlatFeeRadio);
        panel.add(flatFeeTextField, "wrap");
        panel.add(useBasisPointsRadio);
        panel.add(basisPointsTextField, "wrap");
        return panel;
    }

    /**
     * Same radio-and-field layout as getCommissionPanel, for the other fee.
     */
    private JPanel getOtherFeesPanel() {
        final JPanel panel = new JPanel(new MigLayout());
        panel.setBorder(ViewDefaults.getTitleBorder(EMPTY_STRING));
        panel.add(usePerUnitOtherRadio);
        panel.add(perUnitOtherTextField, "wrap");
        panel.add(useFlatFeeOtherRadio);
        panel.add(flatFeeOtherTextField, "wrap");
        panel.add(useBasisPointsOtherRadio);
        panel.add(basisPointsOtherTextField, "wrap");
        return panel;
    }

    /**
     * Lays an operator combo and its value field side by side with a 5-pixel gap, as used for the
     * quantity and price rows.
     */
    private JPanel getOperatorTextPanel(final JComboBox comboBox, final JTextField textField) {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(comboBox);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(textField);
        return panel;
    }

    /**
     * Copies the rule into the controls. Empty values leave the controls at their defaults, and
     * the chosen rate and other fee are applied with doClick so the text fields are enabled as if
     * the user had clicked.
     */
    private void populateWithRule() {
        String exchange = commissionRule.getExchange();
        // A null or empty exchange is shown as "All", which actionPerformed treats as no exchange.
        if (exchange != null && !exchange.equals(EMPTY_STRING)) {
            exchangeComboBox.setSelectedItem(exchange);
        }
        else {
            exchangeComboBox.setSelectedItem("All");
        }
        String destination = commissionRule.getDestination();
        if (destination != null) {
            destinationComboBox.setSelectedItem(destination);
        }
        String description = commissionRule.getDescription();
        if (description != null) {
            descriptionComboBox.setSelectedItem(description);
        }
        refillAlgorithms();
        final Constraint<Integer> quantityConstraint = commissionRule.getQuantityConstraint();
        if (quantityConstraint != null) {
            // Only the first relation of each constraint can be shown; updateCommissionRule always
            // saves a single relation.
            final Relation<Integer> relation = quantityConstraint.getRelations().get(0);
            quantityTextField.setText(String.valueOf(relation.getValue()));
            quantityOperatorComboBox.setSelectedItem(relation.getOperator());
        }
        final Constraint<Double> priceConstraint = commissionRule.getPriceConstraint();
        if (priceConstraint != null) {
            final Relation<Double> relation = priceConstraint.getRelations().get(0);
            priceTextField.setText(String.valueOf(relation.getValue()));
            priceOperatorComboBox.setSelectedItem(relation.getOperator());
        }
        final SecurityType securityType = commissionRule.getSecurityType();
        if (securityType != null) {
            securityTypeComboBox.setSelectedItem(securityType);
        }
        final CommissionData commissionData = commissionRule.getCommissionData();
        // The rate radios are checked in the order flat fee, per-unit, then basis points as the
        // fallback, matching the order used in isCommissionGreaterThanMax.
        if (commissionData.useFlatFee()) {
            this.useFlatFeeRadio.doClick();
            this.flatFeeTextField.setText(decimalFormat.format(commissionData.getFlatFee()));
        }
        else if (commissionData.usePerUnitFee()) {
            this.usePerUnitRadio.doClick();
            // The per-unit fee is stored as a fraction and shown times 100, rounded to 4 places:
            // 0.015 is shown as 1.5. updateCommissionRule multiplies by 0.01 to reverse this.
            double value = commissionData.getPerUnitFee() * 100.0;
            value = Util.round(value, 4);
            this.perUnitTextField.setText(decimalFormat.format(value));
        }
        else {
            this.useBasisPointsRadio.doClick();
            double value = commissionData.getBasisPointsFee();
            this.basisPointsTextField.setText(decimalFormat.format(value));
        }
        // Other fees are checked in a different order: basis points first, then per-unit, with
        // flat fee as the fallback.
        if (commissionData.useBasisPointsOtherFee()) {
            this.useBasisPointsOtherRadio.doClick();
            double value = commissionData.getBasisPointsOtherFee();
            this.basisPointsOtherTextField.setText(decimalFormat.format(value));
        }
        else if (commissionData.usePerUnitOtherFee()) {
            this.usePerUnitOtherRadio.doClick();
            // Same times-100 display scale as the per-unit rate; the four-decimal format does the
            // rounding here.
            double value = commissionData.getPerUnitOtherFee() * 100.0;
            this.perUnitOtherTextField.setText(decimalFormat.format(value));
        }
        else {
            this.useFlatFeeOtherRadio.doClick();
            this.flatFeeOtherTextField.setText(decimalFormat.format(commissionData.getFlatOtherFee()));
        }
        // Applied here because the security type listener ignores changes while the dialog is not
        // showing; futures switch off basis points and may move a basis-points choice to per-unit.
        enableBasisPoints(securityTypeComboBox.getSelectedItem() != SecurityType.FUTURE);
        // Min and max are shown only when the rule limits total fees; otherwise both fields stay
        // blank.
        if (commissionData.limitTotalFees()) {
            double minFee = commissionData.getMinimumTotalFees();
            this.minFeeTextField.setText(decimalFormat.format(minFee));
            double maxFee = commissionData.getMaximumTotalFees();
            // A maximum of 0 means no maximum, so the field is left blank instead of showing "0".
            if (maxFee != 0.0) {
                this.maxFeeTextField.setText(decimalFormat.format(maxFee));
            }
        }
    }

    /**
     * Looks up the selected destination and collects its strategies or instructions, sorted with
     * the field comparator and with the "none" entry placed first. An unknown destination such as
     * "Default" gives just the "none" entry. The combo is never empty, since "Default" is always
     * its first item.
     */
    private void refillAlgorithms() {
        final String destination = destinationComboBox.getSelectedItem().toString();
        final OEDestinations destinations = OEServerConnection.getDestinations();
        final OEFieldDestination destinationField = destinations.findDestination(destination);
        Vector<String> subDestinations = new Vector<String>();
        if (destinationField != null) {
            OEDestinations.getStrategyOrInstructionList(destinationField, subDestinations, null);
        }
        Collections.sort(subDestinations, new OEFieldComparator());
        subDestinations.add(0, NONE);
    }

    private void setupComponents() {
        // The "All" entry is item 0 of the exchange combo, which actionPerformed uses to mean no
        // exchange.
        exchangeComboBox = new ExchangeComboBox("All");
        exchangeComboBox.addActionListener(this);
        final OEDestinations regularDestinations = OEServerConnectionImpl.getDestinations();
        final OEDoneAwayDestinations doneAwayDestinations = OEServerConnectionImpl.getDoneAwayDestinations();
        // Regular and done-away destination names are merged, de-duplicated, sorted, then
        // "Default" is put first, the same list resetDestinations builds when no exchange is
        // chosen.
        Vector<String> allDestinations = (regularDestinations != null) ? regularDestinations.getDestinationDisplayNames() :
                                         new Vector<String>(1);
        if (doneAwayDestinations != null) {
            allDestinations.addAll(doneAwayDestinations.getDestinations());
        }
        Util.removeDuplicates(allDestinations);
        Collections.sort(allDestinations);
        allDestinations.add(0, "Default");
        destinationComboBox = new NJComboBox<String>(allDestinations);
        destinationComboBox.addActionListener(this);
        descriptionComboBox = new NJComboBox<String>(OEDescriptionStrData.getABdescriptions());
        // The type order here sets the combo order: STOCK, OPTION, FUTURE.
        final Vector<SecurityType> securityTypes = new Vector<SecurityType>(2);
        securityTypes.add(SecurityType.STOCK);
        securityTypes.add(SecurityType.OPTION);
        securityTypes.add(SecurityType.FUTURE);
        securityTypeComboBox = new NJComboBox<SecurityType>(securityTypes);
        securityTypeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Selections made while the dialog is showing, by mouse or keyboard, change the
                // basis-points controls. populateWithRule applies the loaded type itself.
                if (securityTypeComboBox.isShowing()) {
                    final SecurityType securityType = (SecurityType) securityTypeComboBox.getSelectedItem();
                    final boolean enableBasisPoints = securityType != SecurityType.FUTURE;
                    enableBasisPoints(enableBasisPoints);
                }
            }
        });
        // Both operator combos list every LogicalOperator value, and populateWithRule selects the
        // saved operator by value.
        quantityOperatorComboBox = new NJComboBox<LogicalOperator>(LogicalOperator.values());
        priceOperatorComboBox = new NJComboBox<LogicalOperator>(LogicalOperator.values());
        // attach actionListeners
        usePerUnitRadio.addActionListener(this);
        useFlatFeeRadio.addActionListener(this);
        useBasisPointsRadio.addActionListener(this);
        usePerUnitOtherRadio.addActionListener(this);
        useFlatFeeOtherRadio.addActionListener(this);
        useBasisPointsOtherRadio.addActionListener(this);
        // group radio buttons together
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(usePerUnitRadio);
        buttonGroup.add(useFlatFeeRadio);
        buttonGroup.add(useBasisPointsRadio);
        // group radio buttons together
        final ButtonGroup buttonGroupOther = new ButtonGroup();
        buttonGroupOther.add(usePerUnitOtherRadio);
        buttonGroupOther.add(useFlatFeeOtherRadio);
        buttonGroupOther.add(useBasisPointsOtherRadio);
    }

    /**
     * Valid after the dialog closes; check it before calling updateCommissionRule.
     */
    public boolean okSelected() {
        return this.okSelected;
    }

    /**
     * Writes every control into the rule and returns the same object. A blank quantity or price
     * clears that constraint; text that does not parse leaves the old constraint in place. Fee
     * fields that are blank or do not parse are saved as 0. All three rate values and all three
     * other-fee values are saved, whichever radio is selected.
     */
    public CommissionRule updateCommissionRule() {
        // exchange
        commissionRule.setExchange(exchangeComboBox.getSelectedItem().toString());
        // destination
        commissionRule.setDestination((String) destinationComboBox.getSelectedItem());
        // description
        commissionRule.setDescription((String) descriptionComboBox.getSelectedItem());
        // quantity
        try {
            // The int parse can still overflow on digits-only input; the catch below then keeps
            // the rule's previous quantity constraint.
            if (quantityTextField.getText().length() == 0) {
                commissionRule.setQuantityConstraint(null);
            }
            else {
                final int quantity = Integer.parseInt(quantityTextField.getText());
                final LogicalOperator quantityOperator = (LogicalOperator) quantityOperatorComboBox.getSelectedItem();
                final Relation<Integer> quantityRelation = Relation.create(quantity, quantityOperator);
                final Constraint<Integer> quantityConstraint = new Constraint<Integer>();
                quantityConstraint.addRelation(quantityRelation);
                commissionRule.setQuantityConstraint(quantityConstraint);
            }
        }
        catch (final Throwable throwable) {
            // ignore
        }
        // price
        try {
            if (priceTextField.getText().length() == 0) {
                commissionRule.setPriceConstraint(null);
            }
            else {
                final double price = Double.parseDouble(priceTextField.getText());
                final LogicalOperator priceOperator = (LogicalOperator) priceOperatorComboBox.getSelectedItem();
                final Relation<Double> priceRelation = Relation.create(price, priceOperator);
                final Constraint<Double> priceConstraint = new Constraint<Double>();
                priceConstraint.addRelation(priceRelation);
                commissionRule.setPriceConstraint(priceConstraint);
            }
        }
        catch (final Throwable throwable) {
            // ignore
        }
        // if neither a quantity nor a price constraint is set,
        // then set the quantity constraint to be >= 0
        if (commissionRule.getQuantityConstraint() == null && commissionRule.getPriceConstraint() == null) {
            final Relation<Integer> quantityRelation = Relation.create(0, LogicalOperator.GREATER_THAN_OR_EQUAL);
            final Constraint<Integer> quantityConstraint = new Constraint<Integer>();
            quantityConstraint.addRelation(quantityRelation);
            commissionRule.setQuantityConstraint(quantityConstraint);
        }
        // security type
        commissionRule.setSecurityType((SecurityType) securityTypeComboBox.getSelectedItem());
        // commission
        final CommissionData commissionData = commissionRule.getCommissionData();
        // Only the selected radio sets its flag to true; ButtonGroup makes the three flags
        // exclusive.
        commissionData.setUseFlatFee(useFlatFeeRadio.isSelected());
        commissionData.setUsePerUnitFee(usePerUnitRadio.isSelected());
        commissionData.setUseBasisPointsFee(useBasisPointsRadio.isSelected());
        try {
            commissionData.setFlatFee(Double.parseDouble(flatFeeTextField.getText()));
        }
        catch (final Throwable throwable) {
            commissionData.setFlatFee(0.0);
        }
        try {
            // Entered per-unit values are stored times 0.01, so 1.5 is saved as 0.015, the reverse
            // of the times-100 display in populateWithRule.
            commissionData.setPerUnitFee(Double.parseDouble(perUnitTextField.getText()) * 0.01);
        }
        catch (final Throwable throwable) {
            commissionData.setPerUnitFee(0.0);
        }
        try {
            commissionData.setBasisPointsFee(Double.parseDouble(basisPointsTextField.getText()));
        }
        catch (final Throwable throwable) {
            commissionData.setBasisPointsFee(0.0);
        }
        // other fees
        commissionData.setUseFlatOtherFee(useFlatFeeOtherRadio.isSelected());
        commissionData.setUsePerUnitOtherFee(usePerUnitOtherRadio.isSelected());
        commissionData.setUseBasisPointsOtherFee(useBasisPointsOtherRadio.isSelected());
        try {
            commissionData.setFlatOtherFee(Double.parseDouble(flatFeeOtherTextField.getText()));
        }
        catch (final Throwable throwable) {
            commissionData.setFlatOtherFee(0.0);
        }
        try {
            commissionData.setPerUnitOtherFee(Double.parseDouble(perUnitOtherTextField.getText()) * 0.01);
        }
        catch (final Throwable throwable) {
            commissionData.setPerUnitOtherFee(0.0);
        }
        try {
            commissionData.setBasisPointsOtherFee(Double.parseDouble(basisPointsOtherTextField.getText()));
        }
        catch (final Throwable throwable) {
            commissionData.setBasisPointsOtherFee(0.0);
        }
        // total fees
        commissionData.setLimitTotalFees(false);
        try {
            commissionData.setMinimumTotalFees(Double.parseDouble(minFeeTextField.getText()));
            commissionData.setLimitTotalFees(true);
        }
        catch (final Throwable throwable) {
            commissionData.setMinimumTotalFees(0.0);
        }
        try {
            commissionData.setMaximumTotalFees(Double.parseDouble(maxFeeTextField.getText()));
            commissionData.setLimitTotalFees(true);
        }
        catch (final Throwable throwable) {
            commissionData.setMaximumTotalFees(0.0);
        }
        return commissionRule;
    }

    @SuppressWarnings({"CloneableClassWithoutClone", "CloneableClassInSecureContext"})
    private static class NumberDocument extends PlainDocument {
        private boolean allowDouble;

        public NumberDocument(final boolean allowDouble) {
            this.allowDouble = allowDouble;
        }

        public void insertString(final int offset, final String string, final AttributeSet attributeSet) throws BadLocationException {
            // Builds the kept characters from the inserted string only, so pasting "1,234.5"
            // inserts "1234.5" into a decimal field and "12345" into an integer field. Dots
            // already in the field are not checked, so several dots can still get in, and the
            // callers parse inside try/catch.
            final StringBuffer intString = new StringBuffer(string.length());
            char chr;
            for (int i = 0; i < string.length(); i++) {
                chr = string.charAt(i);
                if (chr >= 0x30 && chr <= 0x39) {
                    intString.append(chr);
                }
                if (allowDouble) {
                    //noinspection CharacterComparison
                    if (chr == '.') {
                        intString.append(chr);
                    }
                }
            }
            super.insertString(offset, intString.toString(), attributeSet);
        }
    }

    /**
     * Turns the basis-points radios and fields on or off together. When turning them off, a
     * basis-points choice is first moved to per-unit. setSelected fires no ActionEvent, so the
     * per-unit fields are enabled here directly instead of through actionPerformed.
     */
    private void enableBasisPoints(final boolean enableBasisPoints) {
        if (!enableBasisPoints) {
            // If we are disabling the Basis Points option and this is the rule, then change to PerUnit.
            if (useBasisPointsRadio.isSelected()) {
                usePerUnitRadio.setSelected(true);
                perUnitTextField.setEnabled(true);
            }
            if (useBasisPointsOtherRadio.isSelected()) {
                usePerUnitOtherRadio.setSelected(true);
                perUnitOtherTextField.setEnabled(true);
            }
        }
        useBasisPointsRadio.setEnabled(enableBasisPoints);
        // A basis-points field is editable only when the option is allowed and its radio is
        // selected; after the move to per-unit above, this disables it.
        basisPointsTextField.setEnabled(enableBasisPoints && useBasisPointsRadio.isSelected());
        useBasisPointsOtherRadio.setEnabled(enableBasisPoints);
        basisPointsOtherTextField.setEnabled(enableBasisPoints && useBasisPointsOtherRadio.isSelected());
    }
}
