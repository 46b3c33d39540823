/*
 * Table cell editor and renderer for a decimal number that may be left blank. Rendering formats a
 * Double to the configured decimal places and shows null or NaN as empty text. Editing loads the
 * cell value into a styled number spinner that starts empty. getCellEditorValue commits the
 * spinner text and returns the number rounded to the same decimal places, or null when the text
 * cannot be committed.
 */
package com.rentazo.fa.view.common.ui.xtable;

import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

public class BlankableDoubleSpinnerRenditor extends XTableRenditor {
    /**
     * Text component inside the spinner, read when a commit fails; stays null if none is found.
     */
    JTextComponent textField;
    final JSpinner spinner;

    private SpinnerFocusListener spinnerFocusListener;

    /**
     * These defaults are all replaced by the constructor arguments.
     */
    private double initValue = 0;
    private double minValue = -999999999.99;
    private double maxValue = 999999999.99;
    private double stepSize = 0.01;
    private int decimalPlaces = 2;
    /**
     * When set, the first minDecimalPlaces digits after the point are always shown and the rest
     * only when nonzero; it is read only when the constructor builds the pattern.
     */
    private Integer minDecimalPlaces = null;

    public BlankableDoubleSpinnerRenditor(final double initValue, final double minValue, final double maxValue,
            final double stepSize, final int decimalPlaces) {
        this.initValue = initValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepSize = stepSize;
        this.decimalPlaces = decimalPlaces;

        final String format = getSpinnerFormat(decimalPlaces);

        final NumberSpinner.NeoSpinnerNumberModel model = new NumberSpinner.NeoSpinnerNumberModel(initValue,
                minValue, maxValue, stepSize, true);
        spinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, 4, format, model);

        // The spinner starts blank rather than at initValue.
        spinner.setValue(null);
        final JTextComponent spinnerTextField = NSwingUtils.getSpinnerTextComponent(spinner);
        if (spinnerTextField != null) {
            this.textField = spinnerTextField;
        }

        configureEditor(spinner);
    }

    @Override
    protected String formatForRendering(final Object value) {
        if (value == null) {
            return "";
        } else if (value instanceof Double) {
            if (((Double) value).isNaN()) {
                return "";
            }
            final int decs = decimalPlaces;
            return StrictRoundDecimalFormat.format((((Double) value).doubleValue()), decs);
        }

        return super.formatForRendering(value);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
            final int row, final int column) {

        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // The converted value replaces whatever the spinner held from the previous edit.
        final Double dvalue = PairsAttribute.toDoubleValue(value);
        spinner.setValue(dvalue);

        return spinner;
    }

    @Override
    public Object getCellEditorValue() {
        Object value = null;
        if (spinner != null) {
            try {
                // commitEdit parses the typed text into the model; if it throws, value is never
                // assigned.
                spinner.commitEdit();
                value = spinner.getValue();
                if (value instanceof Number) {
                    final Number num = (Number) value;
                    // Stored numbers are rounded to decimalPlaces, matching what the renderer
                    // shows.
                    value = Util.strictRound(num.doubleValue(), decimalPlaces);
                }
            } catch (final ParseException e) {
                // value is still null at this point, so every failed commit returns null; the
                // blank-text check below sets the same result.
                String text = textField.getText();
                if (null != text) {
                    text = text.trim();
                }

                if (null == text || text.isEmpty()) {
                    value = null;
                }
            }
        }
        return value;
    }

    private String getSpinnerFormat(final int decimalPlaces) {
        // Patterns: 0 places gives "#0"; 2 places without a minimum gives "#0.00"; 3 places with a
        // minimum of 1 gives "#0.0##".
        if (decimalPlaces == 0) {
            return "#0";
        }
        String pattern = "#0.";
        if (minDecimalPlaces != null) {
            for (int i = 0; i < decimalPlaces; i++) {
                if (i < minDecimalPlaces.intValue()) {
                    pattern += "0";
                } else {
                    pattern += "#";
                }
            }
        } else {
            for (int i = 0; i < decimalPlaces; i++) {
                pattern += "0";
            }
        }
        return pattern;
    }

    @SuppressWarnings("unused")
    private class SpinnerFocusListener implements FocusListener {
        @Override
        public void focusGained(final FocusEvent e) {
            selectAll();
        }

        @Override
        public void focusLost(final FocusEvent e) {
        }

        private void selectAll() {
            // Deferred with invokeLater so the selection runs after the pending focus handling on
            // the event thread; the text component is fetched again at that time.
            SwingUtilities.invokeLater(() -> {
                final JTextComponent textField = NSwingUtils.getSpinnerTextComponent(spinner);
                if (textField != null) {
                    NSwingUtils.selectAll(textField);
                }
            });
        }
    }

    /**
     * The spinner notifies these listeners when its value changes, which includes the load in
     * getTableCellEditorComponent when the new value differs.
     */
    public void addChangeListener(final ChangeListener listener) {
        spinner.addChangeListener(listener);
    }

    public void removeChangeListener(final ChangeListener listener) {
        spinner.removeChangeListener(listener);
    }
}
