/*
 * Table model for trader action replies. writeMessage adds a row for each 38154, sorts and
 * refreshes the table on 38153, and clears it on 38152; it ignores any other id. Rows are ordered
 * by a comparator over the date-time field 38168, which is also the first default column.
 * getTableBasketType tags the model as a TRACK_TRADER_ACTIONS basket.
 */
package com.rentazo.fa.view.tm.track.traderactions;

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
 * TrackTraderActionsTableModel is a customization of the {@link AbstractTrackTableModel} and handles the
 * trader action history replies of a tracked target.
 *
 */
public class TrackTraderActionsTableModel extends AbstractTrackTableModel {

    /**
     * Built by initComparator and handed out by getTableComparator; it is null until
     * initComparator runs.
     */
    private Comparator<CalculatorProvider> comparator;

    @Override
    protected ColumnFormat getDefaultColumnFormat() {
        // Default columns in display order, each resolved through TMFields by its consolidated
        // field key.
        return ColumnFormat.builder()
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-38168"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-46645"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-3881"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36903"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-38171"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-38161"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-38162"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-38172"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-38166"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-38160"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-38167"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-38169"))
                .add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-38170"))
                .build();
    }

    @Override
    public void writeMessage(MessageTableRowAdaptor rowAdaptor) {
        OEMessage message = rowAdaptor.getOrderMessage();
        int type = message.getID();
        switch (type) {
            case 38154:
                // One PCalculatorProvider row per 38154 message, together with the symbol data the
                // panel set on the adaptor.
                addRow(new PCalculatorProvider(message, rowAdaptor.getSymbolData()));
                break;
            case 38153:
                sortTableData();
                // After sorting, a full data-changed event makes the table redraw every row in the
                // new order.
                fireTableDataChanged();
                break;
            case 38152:
                // A 38152 message empties the table, so any rows it held before are dropped.
                clearTable();
                break;
        }

    }

    @Override
    protected BasketType getTableBasketType() {
        return BasketType.TRACK_TRADER_ACTIONS;
    }

    @Override
    protected void initComparator() {
        this.comparator = new Comparator<CalculatorProvider>() {
            @Override
            public int compare(CalculatorProvider cp1, CalculatorProvider cp2) {
                OEField time1 = cp1.getOEField(38168);
                OEField time2 = cp2.getOEField(38168);
                // The result is 0 unless both rows hold field 38168 as an OEFieldDateTime. For
                // example, two rows without that field compare as equal.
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
