/*
 * Base class for one row of an XTable. Subclasses must supply a row id and a value for each
 * column. They may override the hooks for editing, validation, popup help and menus, which by
 * default do nothing, return null, return false or return true. Each row also keeps a bit mask of
 * flags and its current row index, both set from outside.
 */
package com.rentazo.fa.view.common.ui.xtable;

import javax.swing.JPopupMenu;

@SuppressWarnings("PMD.UnnecessaryLocalBeforeReturn")
abstract public class XTableRow {

    private int rowIndex;

    private long flags;

    public XTableRow() {

    }

    abstract public Object getRowId();

    public void dispose() {

    }

    public void setValueAt(Object aValue, XTableColumn col) {

    }


    public boolean isCellEditable(XTableColumn col) {
        return false;
    }

    abstract public Object getValueAt(XTableColumn col);

    public String[] getPopupHelp(XTableColumn col) {
        return null;
    }

    public Object transformPopupHelpSelection(XTableColumn col, Object selectedValue) {
        return selectedValue;
    }

    public JPopupMenu getPopupMenu(XTableColumn col) {
        return null;
    }

    public JPopupMenu getRightClickMenu(XTableColumn col) {
        return null;
    }


    public long getFlags() {
        return flags;
    }


    public void setFlags(long aFlags) {
        flags = aFlags;
    }


    /**
     * True only when every bit of aFlag is set. With flags 0b0110, isFlagSet(0b0010) is true and
     * isFlagSet(0b0011) is false; an aFlag of 0 always gives true.
     */
    public boolean isFlagSet(long aFlag) {
        return (flags & aFlag) == aFlag;
    }


    public int getRowIndex() {
        return rowIndex;
    }


    public void setRowIndex(int aRowIndex) {
        rowIndex = aRowIndex;
    }

    public boolean isValid(Object aValue, XTableColumn col) {
        return true;
    }
}
