/*
 * Edits the option position and underlier position of option entries in a basket. Each value has a
 * check box and a combo box, and every component, the label included, is handed out through
 * getters rather than laid out here. All four controls start disabled. setDefaults loads both
 * combo boxes from one entry or a list, enables the check boxes and attaches the listeners; after
 * that, ticking a check box enables its combo box. updateOptionPos and updateUnderlierPos write
 * the current selections only into entries whose symbol is an option, and return whether they
 * wrote.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.EquityPositionOEBAD;
import com.rentazo.fa.data.oe.basket.OptionPositionOEBAD;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.common.ui.NJComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class NBasketMoreOptionsPanel extends NPanel implements ActionListener {
    private final JLabel optionLabel = new JLabel("For Options: ");
    private final JCheckBox optionPosCheckBox = new JCheckBox("Option Pos", false);
    private final JCheckBox underlierPosCheckBox = new JCheckBox("Underlier Pos", false);
    private final NJComboBox<String> optionPosComboBox = new NJComboBox<String>(OptionPositionOEBAD.getStringOptions());
    private final NJComboBox<String> underlierPosComboBox = new NJComboBox<String>(EquityPositionOEBAD.getStringOptions());
    /**
     * Both setHasOptionOrders and setCheckBoxesEnabled set this, so it mirrors the enabled state
     * that this class last gave the check boxes.
     */
    private boolean hasOptionOrders = false;

    public NBasketMoreOptionsPanel() {
        init();
    }

    private void init() {
        // The prototype fixes each combo box's width to fit fifteen wide characters instead of
        // measuring every option string.
        optionPosComboBox.setPrototypeDisplayValue("mmmmmmmmmmmmmmm");
        underlierPosComboBox.setPrototypeDisplayValue("mmmmmmmmmmmmmmm");
        // Passing false attaches no listeners, so the check boxes do nothing to the combo boxes
        // until setDefaults runs.
        setCheckBoxesEnabled(false);
        setComboBoxesEnabled(false);
    }

    public JLabel getLabel() {
        return optionLabel;
    }

    public boolean hasOptionOrders() {
        return hasOptionOrders;
    }

    /**
     * Enables the check boxes without attaching listeners; until setDefaults has run, ticking them
     * will not enable the combo boxes.
     */
    public void setHasOptionOrders(boolean value) {
        hasOptionOrders = value;
        optionPosCheckBox.setEnabled(value);
        underlierPosCheckBox.setEnabled(value);
    }

    /**
     * Check box setSelected fires no action event, so both combo boxes are enabled here directly.
     */
    public void selectAll(boolean value) {
        setOptionPosCheckBox(value);
        setUnderlierPosCheckBox(value);
        setComboBoxesEnabled(value);
    }

    public JCheckBox getOptionPosCheckBox() {
        return optionPosCheckBox;
    }

    public NJComboBox<String> getOptionPosComboBox() {
        return optionPosComboBox;
    }

    public JCheckBox getUnderlierPosCheckBox() {
        return underlierPosCheckBox;
    }

    public NJComboBox<String> getUnderlierPosComboBox() {
        return underlierPosComboBox;
    }

    public void setOptionPosCheckBox(boolean value) {
        optionPosCheckBox.setSelected(value);
    }

    public void setUnderlierPosCheckBox(boolean value) {
        underlierPosCheckBox.setSelected(value);
    }

    public boolean isOptionPosCheckBoxSelected() {
        return optionPosCheckBox.isSelected();
    }

    public boolean isUnderlierPosCheckBoxSelected() {
        return underlierPosCheckBox.isSelected();
    }

    public String getOptionPosSelectedValue() {
        return (String) optionPosComboBox.getSelectedItem();
    }

    public String getUnderlierPosSelectedValue() {
        return (String) underlierPosComboBox.getSelectedItem();
    }

    public void setOptionPosEnabled(boolean value) {
        optionPosComboBox.setEnabled(value);
    }

    public void setUnderlierPosEnabled(boolean value) {
        underlierPosComboBox.setEnabled(value);
    }

    public void setDefaults(BasketEntry entry) {
        setOptionDefault(entry);
        setUnderlierDefault(entry);
        setCheckBoxesEnabled(true);
    }

    /**
     * Listeners are attached only when enabling; disabling leaves any attached listeners in place.
     */
    private void setCheckBoxesEnabled(boolean value) {
        optionPosCheckBox.setEnabled(value);
        underlierPosCheckBox.setEnabled(value);
        hasOptionOrders = value;
        if (value) {
            optionPosCheckBox.addActionListener(this);
            underlierPosCheckBox.addActionListener(this);
        }
    }

    private void setComboBoxesEnabled(boolean value) {
        optionPosComboBox.setEnabled(value);
        underlierPosComboBox.setEnabled(value);
    }

    public void setDefaults(BasketEntryList entryList) {
        setOptionDefault(entryList);
        setUnderlierDefault(entryList);
        setCheckBoxesEnabled(true);
    }

    public void setOptionDefault(BasketEntry entry) {
        setOptionDefaults(NBasketEditValuesUtil.getDefaultStr(entry, BasketConstants.OPTION_POSITION));
    }

    public void setOptionDefault(BasketEntryList entryList) {
        setOptionDefaults(NBasketEditValuesUtil.getDefaultStr(entryList, BasketConstants.OPTION_POSITION));
    }

    public void setUnderlierDefault(BasketEntry entry) {
        setUnderlierDefaults(NBasketEditValuesUtil.getDefaultStr(entry, BasketConstants.EQUITY_POSITION));
    }

    public void setUnderlierDefault(BasketEntryList entryList) {
        setUnderlierDefaults(NBasketEditValuesUtil.getDefaultStr(entryList, BasketConstants.EQUITY_POSITION));
    }

    /**
     * A null default selects index 0, the first option string. The combo box stays disabled unless
     * its check box is ticked.
     */
    private void setOptionDefaults(String optionValue) {
        if (optionValue == null) {
            optionPosComboBox.setSelectedIndex(0);
        } else {
            optionPosComboBox.setSelectedItem(optionValue);
        }
        setOptionPosEnabled(isOptionPosCheckBoxSelected());
    }

    private void setUnderlierDefaults(String underlierValue) {
        if (underlierValue == null) {
            underlierPosComboBox.setSelectedIndex(0);
        } else {
            underlierPosComboBox.setSelectedItem(underlierValue);
        }
        setUnderlierPosEnabled(isUnderlierPosCheckBoxSelected());
    }

    /**
     * sets the OPTION_POSITION field in the BasketEntry
     *
     * @param entry BasketEntry
     * @return true if field has been updated, false if not updated
     */
    public boolean updateOptionPos(BasketEntry entry) {
        // Non-option entries are left untouched and yield false, and the check box state is not
        // consulted. addIfNotExists makes sure the attribute exists before its value is set.
        if (entry.getRealSymbolDataNoWait().isAnyOption()) {
            entry.addIfNotExists(BasketConstants.OPTION_POSITION);
            entry.setAttributeValue(BasketConstants.OPTION_POSITION, getOptionPosSelectedValue());
            return true;
        }
        return false;
    }

    /**
     * sets the EQUITY_POSITION field in the BasketEntry
     *
     * @param entry BasketEntry
     * @return true if field has been updated, false if not updated
     */
    public boolean updateUnderlierPos(BasketEntry entry) {
        // Same rule as updateOptionPos, applied to the equity (underlier) position attribute.
        if (entry.getRealSymbolDataNoWait().isAnyOption()) {
            entry.addIfNotExists(BasketConstants.EQUITY_POSITION);
            entry.setAttributeValue(BasketConstants.EQUITY_POSITION, getUnderlierPosSelectedValue());
            return true;
        }
        return false;
    }

    public void actionPerformed(ActionEvent e) {
        // The two tests are independent, so each check box toggles only its own combo box.
        if (e.getSource() == optionPosCheckBox) {
            setOptionPosEnabled(isOptionPosCheckBoxSelected());
        }
        if (e.getSource() == underlierPosCheckBox) {
            setUnderlierPosEnabled(isUnderlierPosCheckBoxSelected());
        }
    }
}
