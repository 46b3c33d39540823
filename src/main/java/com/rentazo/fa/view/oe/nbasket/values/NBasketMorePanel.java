/*
 * Builds a hidden form of checkbox-and-editor rows, one per basket attribute. A caller can preload
 * defaults from one entry or from a list, read which rows are checked, and push each checked
 * editor's value into an entry. The select-all checkbox drives every child panel's selection
 * through selectAllChanged. The option rows follow it only while the options panel reports option
 * orders. The sub-account and order-currency panels receive the entry list at construction, while
 * the reference ID row gets its defaults through separate calls, not through setDefaults.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel of the basket "More" view, holding the checkboxes and editors for the
 * values that can be applied to the basket entries.
 */
public class NBasketMorePanel extends JPanel implements ActionListener {
    /**
     * The checkbox is created with this text and never given its own action command, so Swing
     * reports the text as the command; actionPerformed relies on that match to recognise a
     * select-all click.
     */
    public static final String SELECT_ALL_STRING = NBasketFrame.theStringBundle.getString("BDVD_SelectAll");

    private final JCheckBox selectAllCheckBox = new JCheckBox(SELECT_ALL_STRING, false);

    private final NBasketMoreDisplaySizePanel displaySizePanel = new NBasketMoreDisplaySizePanel();
    private final NBasketMoreExpirePanel tifPanel = new NBasketMoreExpirePanel();
    private final NBasketMoreRefIDPanel refIDPanel = new NBasketMoreRefIDPanel();
    private final NBasketMoreOptionsPanel optionsPanel = new NBasketMoreOptionsPanel();
    /**
     * These two are assigned in the constructor rather than at declaration because they need the
     * entry list.
     */
    private final NBasketMoreSubAccountPanel subAccountPanel;
    private final NBasketMoreOrderCurrencyPanel orderCurrencyPanel;

    private CellConstraints cell = new CellConstraints();

    public NBasketMorePanel(final BasketEntryList entryList) {
        orderCurrencyPanel = new NBasketMoreOrderCurrencyPanel(entryList);
        subAccountPanel = new NBasketMoreSubAccountPanel(entryList);
        // init must run after both assignments above, since it places these two panels in the
        // grid.
        init();
    }

    /**
     * sets default values of the panels from the given entry
     */
    public void setDefaults(BasketEntry entry) {
        // Leaves the reference ID row untouched; callers use setRefIDPanelDefault for that.
        displaySizePanel.setDefault(entry);
        tifPanel.setDefault(entry);
        orderCurrencyPanel.setDefault(entry);
        subAccountPanel.setDefault(entry);
        // Option defaults are loaded only for an option order, so for other entries the options
        // panel is not touched.
        if (NBasketEditValuesUtil.isOptionOrder(entry)) {
            optionsPanel.setDefaults(entry);
        }
    }

    public void setRefIDPanelDefault(BasketEntry entry) {
        refIDPanel.setDefault(entry);
    }

    /**
     * The reference ID panel ignores the list's values here and selects its first item, refreshing
     * its ID list only when the entries share a symbol or underlier.
     */
    public void setRefIDPanelDefaults(BasketEntryList entryList) {
        refIDPanel.setDefault(entryList);
    }

    /**
     * Loads option defaults only when the list holds an option order; the flag read by
     * hasOptionsOrder is changed separately through setHaOptionOrders.
     */
    public void setHasOptionsOrder(BasketEntryList entryList) {
        if (NBasketEditValuesUtil.isOptionOrder(entryList)) {
            optionsPanel.setDefaults(entryList);
        }
    }

    /**
     * sets default values of the panels from the given entry list
     */
    public void setDefaults(BasketEntryList entryList) {
        displaySizePanel.setDefault(entryList);
        tifPanel.setDefault(entryList);
        orderCurrencyPanel.setDefault(entryList);
        subAccountPanel.setDefault(entryList);

        if (NBasketEditValuesUtil.isOptionOrder(entryList)) {
            optionsPanel.setDefaults(entryList);
        }
    }

    private void init() {
        selectAllCheckBox.setSelected(false); // Initial state is unselected
        // Pushes the unchecked state to every child panel so all rows start deselected and their
        // editors follow it, before the listener is attached.
        selectAllChanged();
        selectAllCheckBox.addActionListener(this);

        // Columns are a 10dlu margin, a 10dlu indent reached only by the spanning select-all box
        // and option label, the checkbox column, a 10dlu gap, the growing editor column and a
        // right margin. Rows alternate pref content rows with 5dlu gaps, so content sits on even
        // rows 2 to 26; a new row needs two more row specs and every later row shifted by two.
        final FormLayout layout = new FormLayout("10dlu, 10dlu, left:default, 10dlu, left:default:grow, 10dlu",
                "2dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 2dlu");
        setLayout(layout);
        add(selectAllCheckBox, cell.xyw(2, 2, 2));
        add(displaySizePanel.getCheckBox(), cell.xy(3, 4));
        add(displaySizePanel, cell.xy(5, 4));  //Display Size
        add(tifPanel.getCheckBox(), cell.xy(3, 6));  //TIF
        add(tifPanel, cell.xy(5, 6));  //TIF
        add(refIDPanel.getCheckBox(), cell.xy(3, 8));  //Ref ID
        add(refIDPanel, cell.xy(5, 8));  //Ref ID

        // sub account panel
        add(subAccountPanel.getSubAccountCheckBox(), cell.xy(3, 10));
        add(subAccountPanel, cell.xy(5, 10));

        // The memo and custom text rows all come from the sub-account panel, which owns their
        // checkboxes and editors so it can refill them when a sub account is chosen.
        add(subAccountPanel.getMemoCheckBox(), cell.xy(3, 12));
        add(subAccountPanel.getMemoPanel(), cell.xy(5, 12));

        add(subAccountPanel.getCustomText1CheckBox(), cell.xy(3, 14));
        add(subAccountPanel.getCustomText1Panel(), cell.xy(5, 14));

        add(subAccountPanel.getCustomText2CheckBox(), cell.xy(3, 16));
        add(subAccountPanel.getCustomText2Panel(), cell.xy(5, 16));

        add(subAccountPanel.getCustomText3CheckBox(), cell.xy(3, 18));
        add(subAccountPanel.getCustomText3Panel(), cell.xy(5, 18));

        // order currency
        add(orderCurrencyPanel.getCheckBox(), cell.xy(3, 20));
        add(orderCurrencyPanel, cell.xy(5, 20));

        // option panel
        add(optionsPanel.getLabel(), cell.xyw(2, 22, 2));
        add(optionsPanel.getOptionPosCheckBox(), cell.xy(3, 24));
        add(optionsPanel.getOptionPosComboBox(), cell.xy(5, 24));
        add(optionsPanel.getUnderlierPosCheckBox(), cell.xy(3, 26));
        add(optionsPanel.getUnderlierPosComboBox(), cell.xy(5, 26));

        // Starts hidden; whatever owns this panel must make it visible.
        setVisible(false);
    }

    /*
     * called when the select all checkbox is clicked.
     */
    private void selectAllChanged() {
        final boolean isSelectAll = selectAllCheckBox.isSelected();
        tifPanel.setSelected(isSelectAll);
        displaySizePanel.setSelected(isSelectAll);
        orderCurrencyPanel.setSelected(isSelectAll);
        refIDPanel.setSelected(isSelectAll);
        subAccountPanel.setSelected(isSelectAll);

        setOptionPanelSelects(isSelectAll);

    }

    /**
     * Does nothing while the options panel reports no option orders, so the option checkboxes keep
     * their state for a basket without options.
     */
    public void setOptionPanelSelects(boolean isSelectAll) {
        if (optionsPanel.hasOptionOrders()) {
            optionsPanel.selectAll(isSelectAll);
        }
    }

    public void setHaOptionOrders(boolean value) {
        optionsPanel.setHasOptionOrders(value);
    }

    public boolean isTIFSelected() {
        return tifPanel.isSelected();
    }

    /**
     * Return values come straight from the child panels; the display size and reference ID updates
     * return nothing.
     */
    public boolean updateTIF(BasketEntry entry) {
        return tifPanel.updateTIF(entry);
    }

    public void updateDisplaySize(BasketEntry entry) {
        displaySizePanel.updateDisplaySize(entry);
    }

    public boolean isDisplaySizeSelected() {
        return displaySizePanel.isSelected();
    }

    public boolean isOrderCurrencySelected() {
        return orderCurrencyPanel.isSelected();
    }

    public boolean updateOrderCurrency(BasketEntry entry) {
        return orderCurrencyPanel.updateOrderCurrency(entry);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final String actionCommand = e.getActionCommand();
        // Clicking the select-all box gives the command equal to SELECT_ALL_STRING, so
        // selectAllChanged then cascades the box's new state to every row.
        if (SELECT_ALL_STRING.equals(actionCommand)) {
            selectAllChanged();
        }

    }

    public void resetSelectAll() {
        // Programmatic setSelected fires no action event, so selectAllChanged is called directly
        // to cascade false to every row.
        selectAllCheckBox.setSelected(false);
        selectAllChanged();
    }

    public boolean isRefIDSelected() {
        return refIDPanel.isSelected();
    }

    public void updateRefID(BasketEntry entry) {
        refIDPanel.updateBasketEntry(entry);
    }

    public boolean isSubAccountSelected() {
        return subAccountPanel.isSubAccountSelected();
    }

    public boolean updateSubAccount(BasketEntry entry) {
        return subAccountPanel.updateBasketEntry(entry);
    }

    public boolean isMemoSelected() {
        return subAccountPanel.isMemoSelected();
    }

    public boolean updateMemo(BasketEntry entry) {
        return subAccountPanel.updateMemoBasketEntry(entry);
    }

    public boolean isCustomText1Selected() {
        return subAccountPanel.isCustomText1Selected();
    }

    public boolean updateCustomText1(BasketEntry entry) {
        return subAccountPanel.updateCustomText1BasketEntry(entry);
    }

    public boolean isCustomText2Selected() {
        return subAccountPanel.isCustomText2Selected();
    }

    public boolean updateCustomText2(BasketEntry entry) {
        return subAccountPanel.updateCustomText2BasketEntry(entry);
    }

    public boolean isCustomText3Selected() {
        return subAccountPanel.isCustomText3Selected();
    }

    public boolean updateCustomText3(BasketEntry entry) {
        return subAccountPanel.updateCustomText3BasketEntry(entry);
    }

    public boolean hasOptionsOrder() {
        return optionsPanel.hasOptionOrders();
    }

    public boolean isOptionPosSelected() {
        return optionsPanel.isOptionPosCheckBoxSelected();
    }

    public boolean updateOptionPos(BasketEntry entry) {
        return optionsPanel.updateOptionPos(entry);
    }

    public boolean isUnderlierPosSelected() {
        return optionsPanel.isUnderlierPosCheckBoxSelected();
    }

    public boolean updateUnderlierPos(BasketEntry entry) {
        return optionsPanel.updateUnderlierPos(entry);
    }

}
