package com.rentazo.fa.data.tm.field.monitor;

import com.rentazo.fa.data.oe.OrderEntryStrings;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The columns of the trade manager's monitor, which lists the order log entries (executions,
 * changes, cancels) of the selected orders. Each column shows one field of the log entry: its id
 * is the order message field's id, its name the column title, and its layout id the name the
 * monitor's template stores it by.
 */
public enum MonitorField {

    TIME(110, OrderEntryStrings.LABEL_TIME),
    STATUS(25, OrderEntryStrings.LABEL_STATUS),
    SIDE(26, OrderEntryStrings.LABEL_SIDE),
    QUANTITY(22, OrderEntryStrings.LABEL_QUANTITY),
    PRICE(61, OrderEntryStrings.LABEL_PRICE),
    EXEC_QTY(36, OrderEntryStrings.LABEL_EXEC_QTY),
    /** The execution price, an order message price field. */
    EXEC_PX(62, OrderEntryStrings.LABEL_EXECUTION_PRICE),
    LEAVES(37, OrderEntryStrings.LABEL_LEAVES_FIELD),
    DESTINATION(42, OrderEntryStrings.LABEL_DESTINATION),
    /** The market of the last execution. */
    LAST_MKT(446, "LastMkt"),
    /** The broker strategy; the monitor shows "None" for a blank one. */
    BKR_STRAT(106, "Broker Strategy"),
    INFO(45, OrderEntryStrings.LABEL_INFO);

    private static final Map<Integer, MonitorField> BY_ID =
            Arrays.stream(values()).collect(Collectors.toMap(MonitorField::getId, Function.identity()));
    private static final Map<String, MonitorField> BY_LAYOUT_ID =
            Arrays.stream(values()).collect(Collectors.toMap(MonitorField::getLayoutId, Function.identity()));

    private final int id;
    private final String name;

    MonitorField(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * @return the id of the order message field the column shows
     */
    public int getId() {
        return id;
    }

    /**
     * @return the column title
     */
    public String getName() {
        return name;
    }

    /**
     * @return the name a layout or template stores the column by
     */
    public String getLayoutId() {
        return name();
    }

    /**
     * @return the column of the field id, or null if no column shows it
     */
    public static MonitorField getMonitorFieldByIntID(Integer id) {
        return id == null ? null : BY_ID.get(id);
    }

    /**
     * @return the column stored by the layout id, or null if there is none
     */
    public static MonitorField getMonitorFieldByLID(String layoutId) {
        return layoutId == null ? null : BY_LAYOUT_ID.get(layoutId.trim());
    }

    @Override
    public String toString() {
        return name;
    }
}
