/*
 * Table model for target tracking replies. writeMessage turns message 36896 into a new row, sorts
 * and refreshes the table on 47 and clears it on 55; it ignores any other id. Rows are ordered by
 * the comparator from initComparator, which compares the date-time field 110 of two rows.
 * getDefaultColumnFormat fixes the starting columns, and getTableBasketType tags the model as a
 * TRACK basket.
 */
package com.rentazo.fa.view.tm.track.target;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.support.PCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.view.tm.track.AbstractTrackTableModel;

import java.util.Comparator;

/**
 * TrackTargetTableModel is a customization of the {@link AbstractTrackTableModel} and handles the
 * track target order messages.
 *
 */
public class TrackTargetTableModel extends AbstractTrackTableModel {

    /**
     * Set by initComparator and returned by getTableComparator; it stays null until initComparator
     * has run.
     */
    private Comparator<CalculatorProvider> comparator;

    @Override
    protected ColumnFormat getDefaultColumnFormat() {
        // Columns appear in this order, each looked up in TMFields by its consolidated field key.
        return ColumnFormat.builder()
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65103"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36904"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-26"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65531"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-37"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-517"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1590"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-9"))
                .build();
    }


    @Override
    public void writeMessage(MessageTableRowAdaptor rowAdaptor) {
        OEMessage message = rowAdaptor.getOrderMessage();
        int type = message.getID();
        switch (type) {
            case 36896:
                // Each 36896 message becomes one PCalculatorProvider row carrying the symbol data
                // the panel attached.
                addRow(new PCalculatorProvider(message, rowAdaptor.getSymbolData()));
                break;
            case 47:
                sortTableData();
                // Sorting is followed by a full data-changed event, so the table redraws every row
                // in the new order.
                fireTableDataChanged();
                break;
            case 55:
                clearTable();
                break;
        }
    }

    @Override
    protected BasketType getTableBasketType() {
        return BasketType.TRACK;
    }

    @Override
    protected void initComparator() {
        this.comparator = new Comparator<CalculatorProvider>() {
            @Override
            public int compare(CalculatorProvider cp1, CalculatorProvider cp2) {
                OEField time1 = cp1.getOEField(110);
                OEField time2 = cp2.getOEField(110);
                // If either row lacks field 110 or holds it as another field type, the result is
                // 0. For example, a row without a time compares equal to every other row.
                if (time1 != null && time2 != null && time1 instanceof OEFieldDateTime && time2 instanceof OEFieldDateTime) {
                    return ((OEFieldDateTime) time1).compareTo(time2);
                }
                return 0;
            }
        };
    }

    @Override
    protected Comparator<CalculatorProvider> getTableComparator() {
        return comparator;
    }

}
