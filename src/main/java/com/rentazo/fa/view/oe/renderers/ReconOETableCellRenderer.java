/*
 * Renders a table cell as one shared check box that reflects the row's order message. The check
 * box is built on the first render, colored by the side colors of the table's account view type,
 * and then reused for every cell. Each render sets row selection, updates the check box from the
 * row message and applies the column's alignment hint, in that order. In execution tracking views,
 * an unfocused cell shows a check state stored on the message itself under field 61728.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.oe.AccountPlusViewType;
import com.rentazo.fa.view.oe.ExecutionTrackingView;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.SideColors;
import com.rentazo.fa.view.oe.TableAccessor;
import com.rentazo.fa.view.review.ReconOETableCheckBox;
import com.rentazo.util.FinalHolder;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ReconOETableCellRenderer extends DefaultTableCellRenderer {

    /**
     * Filled once by buildCheckBox. The same check box is returned for every cell, so each render
     * must reset all of its state.
     */
    private final FinalHolder<OETableCheckBox> checkBoxHolder = FinalHolder.defaultOf(OETableCheckBox.INSTANCE);

    public ReconOETableCellRenderer() {

    }

    public Component getTableCellRendererComponent(JTable table, Object inValue, boolean isSelected, boolean hasFocus, int inRow, int inColumn) {

        if (!checkBoxHolder.isHolding()) {buildCheckBox(checkBoxHolder, table);}
        OETableCheckBox checkBox = checkBoxHolder.get();
        //if the tooltip manager is invoking this method then return null
        if (invokedFromToolTipManager()) {
            // Tooltip lookups get no component. The check box is built by this point, but its
            // state is left untouched.
            return null;
        }

        checkBox.setIsRowSelected(isSelected);


        // pull out the message from the table model and update the check box with it

        updateFromMessage(checkBox, table, inRow, hasFocus);


        // set the check box alignment from the formatting hints
        updateFormattingHint(checkBox, table, inColumn);

        return checkBox;
    }

    private boolean invokedFromToolTipManager() {
        StackTraceElement[] stArray = Thread.currentThread().getStackTrace();
        // Walks the whole current stack on each render and matches any class name that contains
        // ToolTipManager.
        for (StackTraceElement stc : stArray) {
            if (stc.getClassName().contains("ToolTipManager")) {return true;}
        }
        return false;
    }

    private boolean executionTrackingView(JTable table) {
        if (table instanceof OEAccountView.OEAVTable) {
            OEAccountView.OEAVTable oeaView = (OEAccountView.OEAVTable)table;
            if (oeaView.getView() instanceof ExecutionTrackingView) {
                return true;
            }
        }
        return false;
    }

    protected final void buildCheckBox(FinalHolder<OETableCheckBox> holder, JTable table) {
        AccountPlusViewType viewType = AccountPlusViewType.findAccountPlusViewType(table);
        // Stores into this renderer's own holder, with side colors taken from the view type found
        // for this table.
        checkBoxHolder.hold(new ReconOETableCheckBox(new SideColors(viewType)));
    }

    protected final void updateFromMessage(OETableCheckBox checkBox, JTable table, int row, boolean hasFocus) {
        // For models without row-message access, the check box keeps whatever state the previous
        // cell left on it.
        if (!(table.getModel() instanceof TableAccessor)) {return;}
        TableAccessor accessor = (TableAccessor)table.getModel();

        Object oMessage = accessor.getRowMessage(row);
        //allow for null objects in the table
        if (oMessage instanceof OEMessage) {
            if (executionTrackingView(table)) {
                if (hasFocus) {
                    // A focused cell takes its state from the check box's own update rather than
                    // from the stored field.
                    checkBox.updateWithoutMessage((OEMessage)oMessage);
                }
                else {
                    // use the stored check state of the message
                    OEFieldBoolean booleanValue = (OEFieldBoolean)((OEMessage)oMessage).findField(61728);
                    // if one isn't found, add an unchecked one
                    if (booleanValue == null) {
                        // Adding the field means later renders of this message find it and read
                        // false, instead of adding another field.
                        OEFieldBoolean field = new OEFieldBoolean(61728, false);
                        ((OEMessage)oMessage).addField(field);
                        checkBox.setSelected(false);
                    }
                    else { checkBox.setSelected(booleanValue.getBoolean()); }
                    checkBox.updateCellColor((OEMessage)oMessage);
                }
            }
            else {
                // not the ET Table, so do update
                checkBox.updateWithMessage((OEMessage)oMessage);
            }
        }
    }

    protected final void updateFormattingHint(OETableCheckBox checkBox, JTable table, int column) {
        if (!(table instanceof FormattingHintable)) {return;}
        FormattingHintable hinTable = (FormattingHintable)table;
        FieldFormattingHints hints = hinTable.getFormattingHints(column);
        // Null hints, or a table without hints, leave the alignment set by the previous cell.
        if (hints != null) {
            checkBox.setHorizontalAlignment(hints.getAligmentHint());
        }
    }
}
