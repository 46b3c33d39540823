/*
 * Edits a basket row's reference ID with a RefIDComboBox whose list is rebuilt from the row's
 * symbol each time editing starts. The row's stored reference ID is added to the list if it is
 * missing, then selected. getCellEditorValue returns the selected reference ID or, failing that,
 * whatever is in the combo's editor.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.nbasket.NBasketTableModel;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;

public class NBRefIDComboBoxTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final RefIDComboBox refIDCombo;
    private final EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);

    public NBRefIDComboBoxTableCellEditor() {
        refIDCombo = new RefIDComboBox();
        // Borders are cleared on both the combo and its editor component so the editor fits the
        // cell outline.
        refIDCombo.setBorder(emptyBorder);
        ((JComponent) refIDCombo.getEditor().getEditorComponent()).setBorder(null);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        refIDCombo.setFont(table.getFont());

        // Read from the model entry rather than from value; getCurrentRefID does the view-to-model
        // row conversion.
        String refID = getCurrentRefID(table, row);

        // set the font
        JTextField field = NSwingUtils.getComboBoxEditorTextField(refIDCombo);
        if (field != null) {
            field.setFont(table.getFont());
        }

        // Update the ref list
        SymbolData sd = getSymbolData(table, row);
        // Rebuilt before the stored refID is checked and added, so that check runs against the
        // fresh list.
        updateComboBox(sd);

        // need to place the prev refID into the Combo Box, if not already there
        if (!refIDCombo.containsRefID(refID)) {
            refIDCombo.addItem(refID);
        }

        // set the selected ref ID
        refIDCombo.setSelectedItem(refID);
        return refIDCombo;
    }

    @Override
    public Object getCellEditorValue() {
        // Prefers a matching reference ID from the list, then falls back to the editor's raw item,
        // which may be typed text; null only when both are null.
        Object obj = refIDCombo.getSelectedRefID();

        if (obj != null) {
            return obj;
        }

        Object inputObj = refIDCombo.getEditor().getItem();
        if (inputObj != null) {
            return inputObj;
        }

        return null;
    }

    // ---------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------
    private String getCurrentRefID(JTable table, int row) {
        BasketEntry entry = null;
        // An empty string is returned when there is no table or no entry at the model row.
        String refID = "";

        if (table != null) {
            NBasketTableModel model = (NBasketTableModel) table.getModel();
            // Converts the view row so a sorted or filtered table still reads the right entry.
            int mRow = table.convertRowIndexToModel(row);
            entry = model.getEntryAt(mRow);
        }

        if (entry != null) {
            refID = entry.getAttribute(BasketConstants.REFERENCEID).toString();
        }

        return refID;

    }

    private SymbolData getSymbolData(JTable table, int row) {
        BasketEntry entry = null;
        SymbolData symbolData = null;

        if (table != null) {
            NBasketTableModel model = (NBasketTableModel) table.getModel();
            int mRow = table.convertRowIndexToModel(row);
            entry = model.getEntryAt(mRow);
        }

        if (entry != null) {
            symbolData = entry.getRealSymbolDataNoWait();
        }

        return symbolData;
    }

    private void updateComboBox(SymbolData symbolData) {
        // Options also pass their underlier's symbol data, which stays null when the option info
        // attribute or its value is missing; all other symbols, and a null symbol, use the
        // single-argument overload.
        if (symbolData != null && symbolData.isAnyOption()) {
            SymbolData underlierSymbolData = null;
            // 3868: option info attribute
            OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            OptionData optionData = null;

            if (optionDataAD != null) {
                optionData = (OptionData) optionDataAD.getValue();

                if (optionData != null) {
                    underlierSymbolData = optionData.getUnderlierSymbolData();

                }
            }
            refIDCombo.updateDefaultRefIDList(symbolData, underlierSymbolData);

        } else {
            refIDCombo.updateDefaultRefIDList(symbolData);
        }

    }
}
