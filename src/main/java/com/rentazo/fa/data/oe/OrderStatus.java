package com.rentazo.fa.data.oe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The status an order reaches with each action code the order server reports in the action field
 * (25, OE_ACT_...). Each status has a default name and a name the user may prefer to it.
 */
public final class OrderStatus {

    /**
     * The statuses, each with the action code that reports it and its default name, which is also
     * its key in the settings and color tables.
     */
    public enum ORDER_STATUS {
        SENT(1, OrderEntryFieldStrings.STATUS_SENT),
        ACKNOWLEDGED(2, OrderEntryFieldStrings.STATUS_ACKNOWLEDGED),
        PENDING(3, OrderEntryFieldStrings.STATUS_CONFIRMED),
        CANCEL(4, OrderEntryFieldStrings.STATUS_CANCEL),
        CANCEL_PENDING(5, OrderEntryFieldStrings.STATUS_CANCELPENDING),
        CANCELED(6, OrderEntryFieldStrings.STATUS_CANCELED),
        REPLACE_SENT(9, OrderEntryFieldStrings.STATUS_REPLACESENT),
        REPLACE_ACKNOWLEDGED(10, OrderEntryFieldStrings.STATUS_REPLACEACK),
        REPLACED(11, OrderEntryFieldStrings.STATUS_REPLACED),
        TRADE(12, OrderEntryFieldStrings.STATUS_TRADE),
        TRADE_CANCELED(13, OrderEntryFieldStrings.STATUS_TRADE_CANCELED),
        REJECTED(14, OrderEntryFieldStrings.STATUS_REJECTED),
        DONE_FOR_DAY(22, OrderEntryFieldStrings.STATUS_DONE_FOR_DAY),
        RESTATED(25, OrderEntryFieldStrings.STATUS_RESTATE),
        PARTIAL(99, OrderEntryFieldStrings.STATUS_PARTIAL),
        PENDING_TRIGGER(65112, OrderEntryFieldStrings.resourceHandler.getString("default.order.log.status.pendingtrigger")),
        CANCELED_PARTIAL(65113, OrderEntryFieldStrings.STATUS_CANCELED_PARTIAL),
        HELD(65114, OrderEntryFieldStrings.STATUS_HELD),
        REJECTED_REPLACE(65115, OrderEntryFieldStrings.STATUS_REJECTED_REPLACE),
        REJECTED_CANCEL(65116, OrderEntryFieldStrings.STATUS_REJECTED_CANCEL),
        EXECUTED(65315, OrderEntryFieldStrings.STATUS_EXECUTED),
        COMPLETE(65316, OrderEntryFieldStrings.STATUS_COMPLETE);

        private final int id;
        private final String defaultName;

        ORDER_STATUS(int id, String defaultName) {
            this.id = id;
            this.defaultName = defaultName;
        }

        /** @return the action code that reports this status */
        public int getID() {
            return id;
        }

        /** @return the key of the status in the settings and color tables */
        public String getKeyName() {
            return defaultName;
        }

        public String getDefaultName() {
            return defaultName;
        }
    }

    /** statuses by action code; several codes may report one status */
    private static final Map<Integer, OrderStatus> BY_ID = new LinkedHashMap<>();

    static {
        for (ORDER_STATUS status : ORDER_STATUS.values()) {
            BY_ID.put(status.getID(), new OrderStatus(status.getID(), status));
        }
        // other codes that report the same statuses
        BY_ID.put(15, new OrderStatus(15, ORDER_STATUS.REPLACED)); // corrected
        BY_ID.put(89, new OrderStatus(89, ORDER_STATUS.EXECUTED)); // carried position
    }

    private final Integer id;
    private final ORDER_STATUS status;
    private volatile String preferredName;

    private OrderStatus(int id, ORDER_STATUS status) {
        this.id = id;
        this.status = status;
    }

    /** @return the status for an action code, or null for a code that reports none */
    public static OrderStatus getOrderStatusByID(int id) {
        return BY_ID.get(id);
    }

    /** @return the status of this key name, or null */
    public static OrderStatus getOrderStatusByKey(String keyName) {
        for (OrderStatus orderStatus : BY_ID.values()) {
            if (orderStatus.getKeyName().equals(keyName)) {
                return orderStatus;
            }
        }
        return null;
    }

    /** @return one status per ORDER_STATUS, in their order */
    public static Set<OrderStatus> valueSet() {
        final Set<OrderStatus> set = new LinkedHashSet<>();
        for (ORDER_STATUS status : ORDER_STATUS.values()) {
            set.add(BY_ID.get(status.getID()));
        }
        return Collections.unmodifiableSet(set);
    }

    /** @return every status, one per action code */
    public static Set<OrderStatus> getOrderStatusSetInstance() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(BY_ID.values()));
    }

    /**
     * @param statusString comma separated action codes, as the order log filter keeps them
     * @param knownOnly true to leave out codes that report no status
     * @return the codes in the string, a trade (12) with the execution codes 65315 and 65316
     *         before it; tokens that are not numbers are left out
     */
    public static List<Integer> parseOrderLogStatusString(String statusString, boolean knownOnly) {
        final List<Integer> ids = new ArrayList<>();
        if (statusString == null) {
            return ids;
        }
        for (String token : statusString.split(",")) {
            try {
                final int id = Integer.parseInt(token.trim());
                if (id == 12) {
                    // a trade also shows as the executions that report it
                    ids.add(65315);
                    ids.add(65316);
                }
                if (!knownOnly || BY_ID.containsKey(id)) {
                    ids.add(id);
                }
            } catch (NumberFormatException e) {
                // not a status code
            }
        }
        return ids;
    }

    public Integer getId() {
        return id;
    }

    public ORDER_STATUS getStatus() {
        return status;
    }

    public String getKeyName() {
        return status.getKeyName();
    }

    public String getDefaultName() {
        return status.getDefaultName();
    }

    /** @return the name the user prefers for the status, else its default name */
    public String getPreferredName() {
        final String name = preferredName;
        return (name == null || name.isEmpty()) ? getDefaultName() : name;
    }

    /** @param preferredName the name to show instead of the default, null or empty for the default */
    public void setPreferredName(String preferredName) {
        for (OrderStatus orderStatus : BY_ID.values()) {
            if (orderStatus.status == status) {
                orderStatus.preferredName = preferredName;
            }
        }
    }

    @Override
    public String toString() {
        return getPreferredName();
    }
}
