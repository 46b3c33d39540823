/*
 * Combo box that selects items by matching the display string of OEFieldString entries. A plain
 * String, or another OEFieldString with the same display text, selects the stored item.
 */
package com.rentazo.fa.view.oe.helpers;

import com.rentazo.fa.data.oe.OEFieldString;

import javax.swing.JComboBox;

// JComboBox that uses the isEqual method for comparisons
public class OEFieldStringJComboBox extends JComboBox {

    /**
     * Compares the stored item's display string with the argument's text. An argument that is
     * neither a String nor an OEFieldString leaves strB null and matches nothing.
     */
    private boolean isEqual(Object itemA, Object itemB) {
        String strA = null;
        String strB = null;

        if (itemA instanceof OEFieldString) {
            strA = ((OEFieldString) itemA).getDisplayString();
        }
        if (itemB instanceof String) {
            strB = (String) itemB;
        } else if (itemB instanceof OEFieldString) {
            strB = ((OEFieldString) itemB).getDisplayString();
        }
        return strA.equals(strB);
    }

    public int getItemIndex(Object item) {
        int index = -1;
        for (int i = 0; i < this.getItemCount(); i++) {
            Object itemAt = this.getItemAt(i);

            if (isEqual(itemAt, item)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The first matching index wins. An item with no match leaves the current selection unchanged
     * instead of clearing it.
     */
    @Override
    public void setSelectedItem(Object item) {
        int index = getItemIndex(item);
        if (index > -1) {
            super.setSelectedItem(getItemAt(index));
        }
    }
}
