/*
 * Modal dialog that asks for a whole-number percentage and, on OK, writes a computed order
 * quantity into each selected tree-table node as an edited value. Typing into the field fires the
 * document listener methods, which enable OK only for a positive number; the button handler
 * divides the entry by 100 and hands the fraction to trueUp. trueUp reads each node's target and
 * exposed quantities and symbol, asks Calculators for the share count at that percentage,
 * subtracts the exposed or pending quantity, and clamps the difference between zero and the
 * target's unfilled remainder.
 */
package com.rentazo.fa.view.tm.menu;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.SymbolCalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.common.ui.PositiveIntegerDocument;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.util.ScreenBoundsUtil;
import com.rentazo.resources.ResourceHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class TrueUpDialog extends NDialog implements DocumentListener, ActionListener {

    /**
     * Localized strings come from the trade manager bundle and are loaded once, when the class
     * initializes.
     */
    private static final ResourceHandler strings = Resource.getResource(TradeManagerLangBundle.class);

    private static final String EXCLUDE_PENDING = strings.getString("true.up.exclude.pending");
    private static final String TRUE_UP_TITLE = strings.getString("true.up.title");
    private static final String TRUE_UP_QUANTITY_TITLE = strings.getString("true.up.quantity.title");

    private final String SPACE_PERCENT = " %";

    /**
     * The field keys are resolved per dialog instance; trueUp writes only to the quantity field
     * and reads the other two for every node.
     */
    private final TMField quantityFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");                              // Quantity
    private final TMField targetQuantityFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22");                           // Target Quantity
    private final TMField exposedQuantityFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36871");                       // Exposed (Filled) Quantity

    /**
     * Three columns wide; the constructor replaces its document with a PositiveIntegerDocument
     * that has this dialog as its listener.
     */
    private final JTextField textField = new JTextField(3);
    private final JCheckBox excludePendingCheckBox = new JCheckBox(EXCLUDE_PENDING);

    /**
     * Minimum share count passed to the calculator, read from the defaults, or 100 when the
     * property is absent.
     */
    private final int minShares;
    private final TreeTableNodes selectedNodes;

    public TrueUpDialog(final TreeTableNodes nodes, TMProperties defaults) {
        // The third argument makes the dialog modal over the frame that owns the selected nodes.
        super(TMTableUtil.getParentFrameFrom(nodes), TRUE_UP_TITLE, true);
        selectedNodes = nodes;
        final Document document = new PositiveIntegerDocument();
        document.addDocumentListener(this);
        textField.setDocument(document);
        minShares = defaults.getIntProperty("dash2.view.quantity.minimum.shares", 100);

        // This dialog handles both OK and Cancel; actionPerformed tells them apart by the event
        // source.
        final JPanel buttonPanel = createOkCancelButtonPanel(this, this);
        // OK starts disabled because the field is empty; checkNumber enables it once a positive
        // value is entered.
        nOKButton.setEnabled(false);

        final JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
        mainPanel.add(new JLabel(TRUE_UP_QUANTITY_TITLE), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(textField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(new JLabel(SPACE_PERCENT), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(excludePendingCheckBox, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        mainPanel.add(buttonPanel, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

        textField.setName("field.true.up");
        excludePendingCheckBox.setName("checkbox.true.up");
        this.setContentPane(mainPanel);
        pack();

        // The dialog opens at the current mouse pointer, then the dialog and that point are passed
        // to ScreenBoundsUtil for its screen-bounds check.
        final Point p = MouseInfo.getPointerInfo().getLocation();
        setLocation(p);
        ScreenBoundsUtil.checkScreenBoundsDialog(this, p);
    }

    @Override
    public void changedUpdate(DocumentEvent documentEvent) {
        checkNumber();
    }

    @Override
    public void insertUpdate(DocumentEvent documentEvent) {
        checkNumber();
    }

    @Override
    public void removeUpdate(DocumentEvent documentEvent) {
        checkNumber();
    }

    /**
     * All three document events route here; the length test comes first, so blank input keeps OK
     * disabled and never reaches parseInt.
     */
    private void checkNumber() {
        final String text = textField.getText().trim();
        nOKButton.setEnabled(text.length() > 0 && (Integer.parseInt(text) > 0));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource() == nOKButton) {
            // The entry is in whole percent, so 50 becomes 0.5 and 150 becomes 1.5; Cancel skips
            // this and only disposes.
            final double percent = Integer.parseInt(textField.getText().trim()) / 100.0;
            trueUp(percent);
        }
        dispose();
    }

    private void trueUp(double percent) {
        // Each node is handled on its own, and its result is stored with setEditedValue rather
        // than applied directly.
        for (final TreeTableNode node : selectedNodes) {
            int shares;
            final int targetQuantity = node.getOrCalculateValue(targetQuantityFieldID).getInteger();
            final int exposedQuantity = node.getOrCalculateValue(exposedQuantityFieldID).getInteger();
            final CalculatorValue s = node.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19")); // Symbol
            SymbolData symbol = null;
            // Any other value kind leaves symbol null, and that null is passed on to the
            // calculator.
            if (s instanceof SymbolCalculatorValue) {
                symbol = ((SymbolCalculatorValue)s).getSymbolData();
            }
            // The table is looked up from the selection on every iteration, and Optional.get
            // throws if no table is found.
            shares = Calculators.computePercentQuantity(TMTableUtil.getTMTableFrom(selectedNodes).get().getTMDefaultProperties(),
                                                        symbol, minShares, targetQuantity, percent);

            final int checkQuantity;
            // With the box ticked, the pending quantity replaces the exposed quantity as the
            // amount subtracted from the computed shares.
            if (excludePendingCheckBox.isSelected()) {
                checkQuantity = node.findOEField(36876).getDataAsInt();    // Open (Pending) Quantity
            } else {
                checkQuantity = exposedQuantity;
            }

            // For example, shares of 600 with checkQuantity 400 give 200, while shares of 300 give
            // -100, which is floored to 0.
            int orderQuantity = shares - checkQuantity;
            if (orderQuantity < 0) {
                orderQuantity = 0;
            }

            // The cap always uses the exposed quantity, whatever the checkbox says: target 1000
            // with exposed 400 caps the order at 600, so the 200 above stands, and exposed above
            // target caps it at 0.
            final int sharesLessExposed = Math.max(0, targetQuantity - exposedQuantity);
            // The cap is applied after the zero floor and is itself never below zero, so the
            // result stays non-negative.
            if (orderQuantity > sharesLessExposed) {
                orderQuantity = sharesLessExposed;
            }
            node.setEditedValue(CalculatorValues.integerValue(quantityFieldID, orderQuantity));
        }
    }
}
