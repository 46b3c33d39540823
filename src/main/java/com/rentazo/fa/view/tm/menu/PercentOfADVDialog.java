/*
 * Asks for a percentage and sets each given row's order quantity to that share of the symbol's
 * volume attribute, capped at the target quantity less the exposed quantity. Every edit of the
 * number field runs checkNumber, which enables OK only while the field holds text. OK parses the
 * text, divides it by 100, applies the result to every node and closes. Cancel closes without
 * writing anything.
 */
package com.rentazo.fa.view.tm.menu;

import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.common.ui.PositiveNumberDocument;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class PercentOfADVDialog extends NDialog implements ActionListener, DocumentListener {
    /**
     * Quantity is the value written; target and exposed quantities bound it.
     */
    private final TMField quantityFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");
    private final TMField exposedQuantityFieldID = TMFields
            .getFieldByStringKey("CONSOLIDATED_FIELD-36871");
    private final TMField targetQuantityFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22");
    private final JTextField percentField = new JTextField(3);
    private static final ResourceHandler strings = Resource.getResource(TradeManagerLangBundle.class);
    /**
     * Every node in this collection is rewritten when OK is pressed.
     */
    private final TreeTableNodes treeTableNodes;

    public PercentOfADVDialog(final TreeTableNodes treeTableNodes) {
        // TITLE is static, so it is set at class load and usable in this super call even though it
        // is declared at the bottom.
        super(TMTableUtil.getParentFrameFrom(treeTableNodes), TITLE, true);

        this.treeTableNodes = treeTableNodes;

        Document document = new PositiveNumberDocument();
        // The listener goes on the document before it is installed, so every edit, including the
        // first, reaches checkNumber.
        document.addDocumentListener(this);
        percentField.setDocument(document);
        JPanel buttonPanel = createOkCancelButtonPanel(this, this);
        // OK stays disabled until checkNumber sees non-blank text.
        nOKButton.setEnabled(false);

        addComponents();
        add(buttonPanel, BorderLayout.SOUTH);
        pack();

        setLocationRelativeTo(parent);
    }

    private void addComponents() {
        JPanel mainPanel = new JPanel();
        BoxLayout mainLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(mainLayout);

        mainPanel.setBorder(new EmptyBorder(20, 20, 20, 20));

        /*
         * Prompt Line
         */
        JPanel promptPanel = new JPanel();
        BoxLayout promptLayout = new BoxLayout(promptPanel, BoxLayout.X_AXIS);
        promptPanel.setLayout(promptLayout);
        promptPanel.add(new JLabel(PROMPT));
        promptPanel.add(percentField);
        promptPanel.add(new JLabel(PROMPT2));
        promptPanel.add(Box.createHorizontalGlue());

        mainPanel.add(promptPanel);
        mainPanel.add(Box.createVerticalStrut(10));
        add(mainPanel, BorderLayout.NORTH);
    }

    public void actionPerformed(final ActionEvent e) {
        if (e.getSource() == nOKButton) {
            // The entry is a whole percent: "12.5" becomes 0.125.
            double percent = Double.parseDouble(percentField.getText().trim()) / 100;
            doPercentADV(percent);
            dispose();
        } else if (e.getSource() == nCancelButton) {
            dispose();
        }
    }

    private void checkNumber() {
        String text = percentField.getText().trim();
        // Only emptiness is checked here; the document type controls which characters can be
        // entered.
        nOKButton.setEnabled(text.length() > 0);
    }

    /**
     * This method is responsible for getting the selected row(s) and setting a new quantity for each row.
     * The value is derived from a certain percentage of each row's ADV (average daily volume), and
     * a maximum order quantity of the remaining shares not including exposed quantity.
     *
     * @param percent as a double
     */
    private void doPercentADV(final double percent) {
        for (TreeTableNode node : treeTableNodes) {
            final int targetQuantity = node.getOrCalculateValue(targetQuantityFieldID).getInteger();
            final int exposedQuantity = node.getOrCalculateValue(exposedQuantityFieldID).getInteger();

            SymbolData symbolData = node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);
            // The volume is used only when the attribute is a LongAD; otherwise it stays 0 and the
            // row gets quantity 0.
            SymbolAttributeData attributeData = symbolData.getAttribute(12040);
            int volAve60 = 0;

            if (attributeData instanceof LongAD) {
                volAve60 = ((LongAD) attributeData).getIntValue();
            }
            // The cast truncates: 0.125 of 1,000,003 is 125000.375, giving 125000.
            int orderQuantity = (int) (percent * volAve60);

            if (orderQuantity < 0) {
                orderQuantity = 0;
            }

            // For target 5000 and exposed 4800 the cap is 200, so 125000 becomes 200; if exposed
            // exceeds target the cap goes negative and the quantity becomes 0.
            int sharesLessExposed = targetQuantity - exposedQuantity;

            if (orderQuantity > sharesLessExposed) {
                orderQuantity = Math.max(sharesLessExposed, 0);
            }
            // Written as an edited value on the row, like the menu's expire edits.
            CalculatorValue newValue = CalculatorValues.valueOf(quantityFieldID, orderQuantity);
            node.setEditedValue(newValue);
        }
    }

    /**
     * All three document callbacks recheck, so typing, pasting and deleting each keep the OK
     * button in step with the field.
     */
    public void changedUpdate(DocumentEvent e) {
        checkNumber();
    }

    public void insertUpdate(DocumentEvent e) {
        checkNumber();
    }

    public void removeUpdate(DocumentEvent e) {
        checkNumber();
    }

    private static final String TITLE = strings.getString("percent.adv.title");
    private static final String PROMPT = strings.getString("percent.adv.prompt");
    private static final String PROMPT2 = strings.getString("percent.adv.prompt2");
}
