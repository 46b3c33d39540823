/*
 * Edits the display size of basket entries: a spinner holds the size and is laid out alone in a
 * one-cell form. The check box is not laid out here; getCheckBox hands it out, and it decides
 * whether the spinner is enabled. setDefault loads the spinner from one entry or a whole list, and
 * updateDisplaySize writes the spinner's whole-number value back into an entry. Every path that
 * changes the value or the check box also resets the spinner's enabled state from the check box.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class NBasketMoreDisplaySizePanel extends NPanel implements ActionListener {

    private final JCheckBox displaySizeCheckBox = new JCheckBox("Display Size", false);
    private static final int SIZE_WIDTH_COLUMNS = 5;

    private CellConstraints cell = new CellConstraints();
    protected final SpinnerSkin.StyledSizeSpinner displaySizeSpinner = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, SIZE_WIDTH_COLUMNS);

    public NBasketMoreDisplaySizePanel() {
        init();
    }

    private void init() {
        FormLayout layout = new FormLayout("left:default", "pref"); //$NON-NLS-1$
        setLayout(layout);
        add(displaySizeSpinner, cell.xy(1, 1));
        displaySizeCheckBox.addActionListener(this);
        // Each spinner step moves the value by exactly one.
        displaySizeSpinner.setIncrement(Double.valueOf(1).doubleValue());
        displaySizeSpinner.setColumns(8);
    }

    public boolean isSelected() {
        return displaySizeCheckBox.isSelected();
    }


    public int getDisplaySizeValue() {
        return displaySizeSpinner.getInteger();
    }

    /**
     * Setting a check box in code fires no action event, so the spinner is enabled here directly
     * rather than through actionPerformed.
     */
    public void setSelected(boolean isSelectAll) {
        displaySizeCheckBox.setSelected(isSelectAll);
        displaySizeSpinner.setEnabled(isSelectAll);
    }

    public JCheckBox getCheckBox() {
        return displaySizeCheckBox;
    }

    public void updateDisplaySize(BasketEntry basketEntry) {
        // The check box is not consulted here; the value is written whatever its state, so only
        // isSelected tells whether it was meant to apply.
        int baseSize = this.getDisplaySizeValue();
        basketEntry.setAttributeValue(BasketConstants.DISPLAY_SIZE, baseSize);
    }

    public void setDefault(BasketEntry entry) {
        setValue(NBasketEditValuesUtil.getDefaultDouble(entry, BasketConstants.DISPLAY_SIZE));
    }

    public void setDefault(BasketEntryList entryList) {
        setValue(NBasketEditValuesUtil.getDefaultDouble(entryList, BasketConstants.DISPLAY_SIZE));
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == displaySizeCheckBox) {
            displaySizeSpinner.setEnabled(isSelected());
        }
    }

    /**
     * After a default is loaded, the spinner stays disabled unless the check box is already
     * ticked.
     */
    private void setValue(double size) {
        displaySizeSpinner.setValue(size);
        displaySizeSpinner.setEnabled(isSelected());
    }
}
