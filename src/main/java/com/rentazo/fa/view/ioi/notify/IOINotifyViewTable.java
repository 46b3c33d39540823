/*
 * Table whose first column can be a checkbox tied to the inherited removeList, with the remaining
 * columns taken from a field-ID list or from given headers. The checkbox column is a header with
 * fid 9999. NotifyTableFormat reads that column as membership in removeList and writes it by
 * adding or removing the row's message. Every other column defers to IOITableFormat. Columns 9999
 * and 9998 report as editable, but only 9999 has write handling here.
 */
package com.rentazo.fa.view.ioi.notify;

import ca.odell.glazedlists.gui.WritableTableFormat;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.view.ioi.IOIFieldHeader;
import com.rentazo.fa.view.ioi.IOITableFormat;

import java.util.ArrayList;
import java.util.Arrays;

public class IOINotifyViewTable extends IOINotifyTable {

    /**
     * Read only by the no-argument initColumns; the header-array overload always inserts the
     * checkbox column.
     */
    private final boolean showCheckBox;

    public IOINotifyViewTable() {
        this(true);
    }

    public IOINotifyViewTable(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    protected IOITableFormat initColumns() {
        ArrayList<IOIFieldHeader> fieldList = new ArrayList<IOIFieldHeader>();
        if (showCheckBox) {
            IOIFieldHeader fieldHeader = new IOIFieldHeader("", " ", Integer.valueOf(9999));
            fieldList.add(fieldHeader);
        }
        FieldID[] fids = FieldIDList.getOriginalOrderList(6);
        for (int i = 0; i < fids.length; i++) {
            IOIFieldHeader fieldHeader = new IOIFieldHeader(fids[i]);
            fieldList.add(fieldHeader);
        }
        return new NotifyTableFormat(fieldList.toArray(new IOIFieldHeader[fieldList.size()]));
    }

    @SuppressWarnings("unchecked")
    protected IOITableFormat initColumns(IOIFieldHeader[] headerList) {
        IOIFieldHeader fieldHeader = new IOIFieldHeader("", " ", Integer.valueOf(9999));
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before the
        // checkbox header is inserted at position 0.
        ArrayList<IOIFieldHeader> columnList = new ArrayList<IOIFieldHeader>(Arrays.asList(headerList));
        columnList.add(0, fieldHeader);
        return new NotifyTableFormat(columnList.toArray(new IOIFieldHeader[columnList.size()]));
    }

    public void resetColumnHeaders(IOIFieldHeader[] columnHeaderList) {
        // The new format always has the checkbox column first, whatever showCheckBox holds.
        tableFormat = initColumns(columnHeaderList);
        eventTableModel.setTableFormat(tableFormat);
    }

    private class NotifyTableFormat extends IOITableFormat implements WritableTableFormat<IOIMessage> {

        public NotifyTableFormat(IOIFieldHeader[] headerList) {
            super(headerList, IOINotifyViewTable.this.getAllowUnresolved());
        }

        /**
         * The checkbox column yields a Boolean for whether the message is checked; a column with
         * no header yields null.
         */
        public Object getColumnValue(IOIMessage message, int column) {
            Object value = null;
            IOIFieldHeader header = getFieldHeader(column);
            if (header != null) {
                if (header.getFid().intValue() == 9999) {
                    value = removeList.contains(message);
                } else {
                    value = super.getColumnValue(message, column);
                }
            }
            return value;
        }

        public boolean isEditable(IOIMessage baseObject, int column) {
            boolean editable = false;
            IOIFieldHeader header = getFieldHeader(column);
            if (header != null) {
                if (header.getFid().intValue() == 9999) {
                    editable = true;
                } else if (header.getFid().intValue() == 9998) {
                    editable = true;
                }
            }
            return editable;

        }

        /**
         * Values that are not Boolean are ignored, and the same message object is returned, so the
         * row's identity never changes.
         */
        public IOIMessage setColumnValue(IOIMessage baseObject, Object editedValue, int column) {
            IOIFieldHeader header = getFieldHeader(column);
            if (header != null) {
                if (header.getFid().intValue() == 9999) {
                    if (editedValue instanceof Boolean) {
                        if (((Boolean) editedValue).booleanValue()) {
                            removeList.add(baseObject);
                        } else {
                            removeList.remove(baseObject);
                        }
                    }
                }
            }
            return baseObject;
        }
    }
}
