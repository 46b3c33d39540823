package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OETradeRationaleData;
import com.rentazo.fa.view.common.ui.NJComboBox;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class TradeRationaleComboBox extends NJComboBox<String> {
    Vector<String> currentItemsVector = null;

    public TradeRationaleComboBox() {
        super();
        // Width comes from an 8-character prototype rather than from measuring every item.
        setPrototypeDisplayValue("mmmmmmmm");
        resetItems();
        setName("field.trade.rationale");
    }

     /**
     * Search for the given item in this combo box's current items. The search
     * is case insensitive.
     *
     * @param text the item we are trying to find.
     *
     * @return the item or null if not in this combo box's items.
     */
    public String lookupItem(String text) {
        String foundItem = null;

        // First case-insensitive match wins; null text matches nothing.
        for (String item : currentItemsVector) {
            if (item.equalsIgnoreCase(text)) {
                foundItem = item;
                break;
            }
        }

        return foundItem;
    }

    /**
     * Sets items in the combo box to all value from the repository
     *
     */
    public void resetItems() {
        // The model is rebuilt from the repository items and the default selection is applied
        // again.
        this.currentItemsVector = OETradeRationaleData.getItems();
        setModel(new DefaultComboBoxModel<String>(currentItemsVector));

        resetDefaultSelection();
    }

    /**
     * Overridden. Selects the given item from the list if it is in the list
     *
     * @param obj item to select
     */
    public void setSelectedItem(Object obj) {
        String item = null;
        if ((obj instanceof String)) {
            // Non-strings and unmatched text select null, clearing the selection. A match selects
            // the list's own spelling.
            item = lookupItem((String)obj);
        }
        super.setSelectedItem(item);
    }

    /**
     * Selects the given item, adding it to the list if no matching item is
     * present.
     */
    public void setSelectedItemAddIfMissing(String item) {
        String found = item;

        // An exact match is kept. Otherwise a case-insensitive match is preferred to adding a new
        // entry.
        if (!currentItemsVector.contains(item)) {
            String tmp = lookupItem(item);
            if (tmp == null) {
                currentItemsVector.add(item);
                setModel(new DefaultComboBoxModel<String>(currentItemsVector));
                found = item;
            }
            else {
                found = tmp;
            }
        }

        setSelectedIndex(0);
        // The superclass call skips the case-insensitive lookup in the override, so exactly this
        // string is selected.
        super.setSelectedItem(found);
    }

    /**
     * Resets the combo item to have a selection
     *
     */
    public void resetDefaultSelection() {
        if (getItemCount() > 0) {
            setSelectedIndex(0);
            // The default item is selected as given, without the case-insensitive lookup.
            super.setSelectedItem(OETradeRationaleData.getDefaultItem());
        } else {
            setSelectedIndex(-1);
        }
    }

    /**
     * Returns the current value of the combo box. We don't return the name of the
     * order field. We return the alpha values.
     *
     * @return String value of the combo box selection, or null if the combo box is empty
     */
    public String getValue() {
        String value = (String)getSelectedItem();
        if (value != null) {
            // An empty selection is reported as null, the same as no selection.
            value = (value.length()==0)?null:value;
        }
        return value;
    }

}
