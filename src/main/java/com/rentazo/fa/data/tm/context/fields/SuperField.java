/*
 * Lists the summary fields, each with a display name, a numeric id, a layout key and an optional
 * formatter. Static maps allow lookup by id or by layout key.
 */
package com.rentazo.fa.data.tm.context.fields;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.tm.field.format.FormatLoader;
import com.rentazo.fa.resources.FieldIDBundle;

import java.util.Map;
import java.util.Optional;

public enum SuperField {
    /**
     * Fields without a FormatLoader are built by the three-argument constructor.
     */
    ROW_ID("Row ID", 26931, "super.row.id"),
    NUM_ORDERS("#Orders", 36936, "super.num.orders", FieldIDBundle.decimalFormat),
    NUM_PENDING("#Pend", 36937, "super.num.pending", FieldIDBundle.decimalFormat),
    NUM_REJECTED("#Reject", 37655, "super.num.rejected", FieldIDBundle.decimalFormat),
    NUM_SYMBOLS("#Symbols", 37648, "super.num.symbols", FieldIDBundle.decimalFormat),
    SHARES("Shares", 22, "super.shares", FieldIDBundle.decimalFormat),
    SHARES_COMPLETED("Shares Comp", 38, "super.shares.completed", FieldIDBundle.decimalFormat),
    SHARES_PENDING("Shares Pend", 37, "super.shares.pending", FieldIDBundle.decimalFormat),
    BUY_QTY("Buy Qty", 24839, "super.buy.qty", FieldIDBundle.decimalFormat),
    SELL_QTY("Sell Qty", 24841, "super.sell.qty", FieldIDBundle.decimalFormat),
    SHORT_QTY("Short Qty", 24840, "super.short.qty", FieldIDBundle.decimalFormat),
    CONTRACTS_COMPLETED("Contracts Comp", 37646, "super.contracts.completed", FieldIDBundle.decimalFormat),
    CONTRACTS_PENDING("Contracts Pend", 37647, "super.contracts.pending", FieldIDBundle.decimalFormat),
    LAST_ORDER_TIME("Last Order Time", 789, "super.last.order.time"),
    LAST_MSG_TIME("Last Msg Time", 110, "super.last.msg.time"),
    TARGETS_COMPLETED("Targets Comp", 36972, "super.targets.completed", FieldIDBundle.decimalFormat),
    TARGETS_OPEN("Targets Open", 36971, "super.targets.open", FieldIDBundle.decimalFormat),
    TARGETS_TOTAL("Targets Total", 36973, "super.targets.total", FieldIDBundle.decimalFormat),
    ;

    private final String name;
    private final Integer id;
    private final String layoutId;
    private final Optional<FormatLoader> formatLoader;

    SuperField(String name, Integer id, String layoutId) {
        // Gives no formatter, which getFormatLoader reports as an empty Optional.
        this(name, id, layoutId, null);
    }

    SuperField(String name, Integer id, String layoutId, FormatLoader formatLoader) {
        this.name = name;
        this.id = id;
        this.layoutId = layoutId;
        // ofNullable maps a null loader to an empty Optional, so callers never get null from
        // getFormatLoader.
        this.formatLoader = Optional.ofNullable(formatLoader);
    }

    /**
     * Builds one fixed-width row: the name padded right to 20, the id padded to 7, the hex id in
     * brackets padded to 7, then the constant name padded left to 20 in parentheses. SHARES gives
     * "Shares" plus 14 spaces, "     22", "   [16]", "(              SHARES)". Padding never cuts
     * text that is longer than the width.
     */
    public String toString() {
        return Strings.padEnd(this.getName(), 20, ' ') +
            Strings.padStart(String.valueOf(this.id), 7, ' ') +
            Strings.padStart("[" + Integer.toHexString(this.id) + "]", 7, ' ') +
            "(" + Strings.padStart(this.name(), 20, ' ') + ")";
    }

    public String getName() {
        return this.name;
    }

    public Integer getId() {
        return this.id;
    }

    public String getLayoutId() {
        return this.layoutId;
    }

    public Optional<FormatLoader> getFormatLoader() {
        return this.formatLoader;
    }

    /**
     * These statics are set up after all constants exist, so values() is complete. A duplicate id
     * or layout key makes build throw during class loading.
     */
    private static final Map<Integer, SuperField> MSG_ID_MAP = createMap();
    private static final Map<String, SuperField> MSG_LID_MAP = createLidMap();

    private static Map<Integer, SuperField> createMap() {
        ImmutableMap.Builder<Integer, SuperField> builder = ImmutableMap.builder();
        for (SuperField superField : SuperField.values()) {
            builder.put(superField.getId(), superField);
        }
        return builder.build();
    }

    /**
     * The int is boxed for the lookup; an unknown id returns null.
     */
    public static SuperField getField(final int msgId) {
        return MSG_ID_MAP.get(msgId);
    }

    private static Map<String, SuperField> createLidMap() {
        ImmutableMap.Builder<String, SuperField> builder = ImmutableMap.builder();
        for (SuperField superField : SuperField.values()) {
            builder.put(superField.getLayoutId(), superField);
        }
        return builder.build();
    }

    /**
     * For example, "super.shares" returns SHARES; an unknown key returns null.
     */
    public static SuperField getField(final String layoutId) {
        return MSG_LID_MAP.get(layoutId);
    }
}
