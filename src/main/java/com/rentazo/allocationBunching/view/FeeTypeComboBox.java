/*
 * A combo box of fee type strings loaded once from AllocateFeeCodes with the given none/other
 * flags. Reads map an empty selection or the "(none)" entry to null, and writes map null, blank or
 * "(none)" back to "(none)" and any spelling of "other" to "Other" when those entries are enabled.
 */
package com.rentazo.allocationBunching.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class FeeTypeComboBox extends JComboBox {

    private List<String> items = new ArrayList<String>();
    private final boolean hasNone;
    private final boolean hasOther;

    public FeeTypeComboBox(boolean _hasNone,
                           boolean _hasOther) {
        super();
        this.hasNone = _hasNone;
        this.hasOther = _hasOther;
        items.clear();
        // The list is copied at construction, so later changes from AllocateFeeCodes do not reach
        // this box; a null list gives an empty box.
        List<String> list = AllocateFeeCodes.getInstance().getList(_hasNone, _hasOther);
        if (list != null) {
            items.addAll(list);
        }
        setModel(new DefaultComboBoxModel(items.toArray()));
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
    }

    // ----------------------------------------------------------------------
    // access methods
    // ----------------------------------------------------------------------

    public String getSelectedFeeType() {
        String item = (String) this.getSelectedItem();
        // Null, empty and "(none)" in any letter case all read as no fee type and return null.
        if ((item == null) || "".equals(item) || "(none)".equalsIgnoreCase(item)) {
            return null;
        }
        return item;
    }

    public void setSelectedFeeType(String selectedFeeType) {
        // For example, "(NONE)" selects "(none)" when hasNone is set, and "other" selects "Other"
        // when hasOther is set; since the box is not made editable here, a value absent from the
        // list leaves the selection unchanged.
        if (this.hasNone && ((selectedFeeType == null) || "".equals(selectedFeeType) ||
                "(none)".equalsIgnoreCase(selectedFeeType))) {
            this.setSelectedItem("(none)");
        } else if (this.hasOther && (selectedFeeType != null) &&
                "Other".equalsIgnoreCase(selectedFeeType)) {
            this.setSelectedItem("Other");
        } else {
            this.setSelectedItem(selectedFeeType);
        }
    }
}
