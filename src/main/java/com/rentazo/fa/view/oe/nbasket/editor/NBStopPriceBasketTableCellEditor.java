/*
 * Edits a stop price in a basket table cell as a text field between a minus and a plus button.
 * Starting an edit records the row height, the cell's DoubleOEBAD and its symbol, then sets up a
 * hidden PriceIncrementEditor with that symbol's tick settings. A button press loads the field's
 * text into the hidden editor, steps it up or down, writes the result back into the field and ends
 * the edit. The buttons rely on the state left by getTableCellEditorComponent, so each edit must
 * start there before any press.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.basket.DoubleOEBAD;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.CustomDefaultsUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Listens to the panel's focus and to both buttons, so one instance handles all three.
 */
public class NBStopPriceBasketTableCellEditor extends DefaultCellEditor implements FocusListener, ActionListener {
    private MyTextField myTextField = null;
    private JPanel panel;
    private MyButton minusButton = new MyButton("-");
    private MyButton plusButton = new MyButton("+");

    /**
     * Stays -1 until the first edit starts; the panel and the buttons only use it once it is
     * positive.
     */
    private int tableRowHeight = -1;
    private SymbolData symbolData = null;
    private DoubleOEBAD attr = null;
    /**
     * Never shown; it only does the price parsing and stepping behind the two buttons.
     */
    private PriceIncrementEditor internalOnlyPriceSpinner = new PriceIncrementEditor();

    public NBStopPriceBasketTableCellEditor() {
        super(new MyTextField());
        // One click starts editing, so a single click on a button can reach it.
        setClickCountToStart(1);
        internalOnlyPriceSpinner.setAllowEmptyValue(true);

        // Keeps the typed field that the superclass built, since text is read from and written to
        // it directly.
        myTextField = (MyTextField) getComponent();

        Insets insets = new Insets(0, 0, 0, 0);
        NSwingUtils.setMargin(minusButton, insets);
        NSwingUtils.setMargin(plusButton, insets);
        // Three columns: the buttons at the sides and the text field in the growing middle one,
        // over a 1px row at the bottom.
        FormLayout layout = new FormLayout("default, fill:default:grow, default",
                "fill:default:grow, 1px");
        layout.addGroupedColumn(1);
        layout.addGroupedColumn(3);

        // The JPanel is necessary to ensure the text field is the same size as the cell
        panel = new JPanel(layout) {
            // Forces the panel to the table's row height so the editor fills the cell exactly.
            public Dimension getPreferredSize() {
                Dimension pref = super.getPreferredSize();
                if (tableRowHeight > 0) {
                    pref.height = tableRowHeight;
                }
                return pref;
            }
        };

        // Focus given to the panel is passed on to the text field by focusGained.
        panel.addFocusListener(this);

        panel.add(minusButton, "1,1");
        panel.add(myTextField, "2,1");
        panel.add(plusButton, "3,1");
        minusButton.addActionListener(this);
        plusButton.addActionListener(this);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        tableRowHeight = table.getRowHeight();
        // Cleared first so a value that is not a DoubleOEBAD does not keep the previous row's
        // symbol; the field then starts empty.
        attr = null;
        symbolData = null;
        String valueStr = "";
        if (value instanceof DoubleOEBAD) {
            attr = (DoubleOEBAD) value;
            symbolData = attr.getSymbolDataNoWait();
            valueStr = attr.toString();
        }

        // Runs before the superclass fills the field, so a press in this edit steps with this
        // row's symbol settings.
        updateSpinnerDefaults(symbolData);

        // Passes the string rather than the attribute, so the text field shows attr.toString().
        super.getTableCellEditorComponent(table, valueStr, isSelected, row, column);

        Font font = table.getFont();
        minusButton.setFont(font);
        plusButton.setFont(font);
        myTextField.setFont(font);

        // Returns the panel, not the text field, so the table shows the buttons too.
        return panel;
    }

    protected void updateSpinnerDefaults(SymbolData symbolData) {
        // Resets price, increment and multiplier first, so a row with no symbol is stepped by 1.0
        // from a blank state.
        internalOnlyPriceSpinner.setPrice(Double.valueOf(0.0).doubleValue());
        internalOnlyPriceSpinner.setAllowEmptyValue(true);

        internalOnlyPriceSpinner.setIncrementMultiplier(1);
        internalOnlyPriceSpinner.setIncrement(1.0);
        internalOnlyPriceSpinner.setSymbolData(symbolData);
        if (symbolData == null) {
            return;
        }

        final OrderEntryDefaults defaults = OESettingsData.getDefaults();

        // Tick multiplier for this symbol from the order entry defaults; a value of 0 or below
        // becomes 1.
        int multiplier = CustomDefaultsUtil.getIntProperty(symbolData, defaults, symbolData,
                "oe.default.tick.multiplier", 1);
        //if default tick mult is set below 1, set it back to 1
        if (multiplier < 1) {
            multiplier = 1;
        }

        String incType = defaults.getProperty(null, "oe.key.incrementType");
        // In fractional mode only the fraction from the defaults is set, so increment and
        // multiplier stay at 1.0 and 1.
        if ("fractional".equalsIgnoreCase(incType)) {
            internalOnlyPriceSpinner.setIncrementFraction(defaults.getProperty(null,
                    "oe.key.fractionalAdjustAmount"));
        } else {
            // With no "oe.default.decimal.adjust" setting, a stock steps by 1.0 and any other
            // symbol by 0.01.
            double defaultPriceIncrment = symbolData.isStock() ? 1.0d : 0.01d;
            double priceIncrement = CustomDefaultsUtil.getDoubleProperty(symbolData, defaults, symbolData,
                    "oe.default.decimal.adjust", defaultPriceIncrment);
            internalOnlyPriceSpinner.setIncrement(priceIncrement);
            internalOnlyPriceSpinner.setIncrementMultiplier(multiplier);
        }

        internalOnlyPriceSpinner.setSymbolData(symbolData);
    }

    /**
     * Returns the trimmed text as a String, not a DoubleOEBAD; null or empty text becomes "".
     */
    public Object getCellEditorValue() {
        String text = myTextField.getText();
        if (text == null || text.isEmpty()) {
            text = "";
        } else {
            text = text.trim();
        }
        // Market entries are stored as an empty price: "  mkt " is trimmed to "mkt" and returned
        // as "".
        if ("M".equalsIgnoreCase(text) || "MKT".equalsIgnoreCase(text)) {
            text = "";
        }
        return text;
    }

    private static final class MyTextField extends JTextField implements FocusListener {

        private static EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);
        protected Map<?, ?> desktopFontHints;

        public MyTextField() {
            NSwingUtils.setMargin(this, new Insets(0, 3, 0, 0));
            setBorder(emptyBorder);
            setMinimumSize(new Dimension(10, 10));
            setHorizontalAlignment(JTextField.CENTER);
            Toolkit tk = Toolkit.getDefaultToolkit();
            // Desktop font hints are read once per field and may be null on platforms that do not
            // supply them.
            desktopFontHints = (Map<?, ?>) tk.getDesktopProperty("awt.font.desktophints");
            addFocusListener(this);

        }

        public void paint(Graphics g) {
            super.paint(g);
        }

        public void paintComponent(Graphics g) {
            if (desktopFontHints != null) {
                ((Graphics2D) g).addRenderingHints(desktopFontHints);
            }

            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            super.paintComponent(g);
        }

        /**
         * Selects all text on focus, so typing replaces the current price.
         */
        public void focusGained(FocusEvent e) {
            setSelectionStart(0);
            setSelectionEnd(getDocument().getLength());
        }

        public void focusLost(FocusEvent e) {
        }
    }

    /**
     * Not static, so the sizing methods can read the editor's tableRowHeight.
     */
    private class MyButton extends JButton {
        public MyButton(String text) {
            super(text);
            setHorizontalAlignment(JButton.CENTER);
            setHorizontalTextPosition(JButton.CENTER);
            // Clicking a button does not take focus away from the text field.
            setFocusable(false);
            setForeground(LAFSettings.getButtonFgColor());
            setBackground(LAFSettings.getButtonBgColor());

        }

        /**
         * Widens a button to the row height: with row height 20 and a natural width of 14 it
         * becomes 20 wide.
         */
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            if (tableRowHeight > 0 && tableRowHeight > pref.width) {
                pref.width = tableRowHeight;
            }
            return pref;
        }

        /**
         * A small minimum height lets the grouped layout shrink the buttons to fit the row.
         */
        public Dimension getMinimumSize() {
            Dimension dim = getPreferredSize();
            dim.height = 10;
            return dim;
        }
    }

    /**
     * Moves focus from the panel to the text field so the caret goes where typing happens.
     */
    public void focusGained(FocusEvent e) {
        myTextField.requestFocus(true);
    }

    public void focusLost(FocusEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == minusButton) {
            handleMinusAction();
        } else if (src == plusButton) {
            handlePlusAction();
        }
    }

    /**
     * Seeds the hidden editor before a step: the typed price if it parses, else the symbol's last
     * price, else 0 when there is no symbol.
     */
    private void updateInternalSpinnerForSpinning() {
        boolean resetPrice = false;
        String priceText = (String) getCellEditorValue();
        if (priceText == null || priceText.isEmpty()) {
            resetPrice = true;
        }
        if (!resetPrice) {
            try {
                internalOnlyPriceSpinner.setPrice(priceText);
                internalOnlyPriceSpinner.commitEditNotEmpty();
            } catch (Exception e) {
                // Text that fails to parse or commit falls back to the last price instead of
                // breaking the press.
                resetPrice = true;
            }
        }
        if (resetPrice) {
            try {
                internalOnlyPriceSpinner.setPrice(getLastPrice(symbolData));
                // If the fallback also fails, the step runs from whatever price the hidden editor
                // already holds.
                internalOnlyPriceSpinner.commitEditNotEmpty();
            } catch (Exception e) {
               
            }
        }
    }

    private void handleMinusAction() {
        updateInternalSpinnerForSpinning();
        internalOnlyPriceSpinner.doDecrementSpinner();
        // Copies the stepped text into the field and commits on a later event-dispatch pass, after
        // this action event has finished.
        SwingUtilities.invokeLater(() -> {
            String priceStr = internalOnlyPriceSpinner.getText();
            myTextField.setText(priceStr);
            stopCellEditing();
        });
    }

    /**
     * Same as handleMinusAction, stepping up instead of down.
     */
    private void handlePlusAction() {
        updateInternalSpinnerForSpinning();
        internalOnlyPriceSpinner.doIncrementSpinner();
        SwingUtilities.invokeLater(() -> {
            String priceStr = internalOnlyPriceSpinner.getText();
            myTextField.setText(priceStr);
            stopCellEditing();
        });
    }

    /**
     * Reads the symbol's attribute 116 as a price; without a symbol the result is 0.
     */
    public double getLastPrice(SymbolData sd) {
        double lastVal = 0;
        if (sd != null) {
            lastVal = ((PriceAD) sd.getAttribute(116)).getDoubleValue();
        }
        return lastVal;
    }
}
