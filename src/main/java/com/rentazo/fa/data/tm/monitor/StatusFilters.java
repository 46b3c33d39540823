/*
 * Groups order statuses into outbound and inbound sets and exposes the numeric IDs of both as one
 * set. Also parses a comma-separated list of status IDs into a set of integers.
 */
package com.rentazo.fa.data.tm.monitor;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OrderStatus.ORDER_STATUS;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class StatusFilters {

    public static final Set<ORDER_STATUS> OUT_STATUS = ImmutableSet.<ORDER_STATUS>builder()
        .add(ORDER_STATUS.SENT)
        .add(ORDER_STATUS.CANCEL)
        .add(ORDER_STATUS.REPLACE_SENT)
        .build();

    public static final Set<ORDER_STATUS> IN_STATUS = ImmutableSet.<ORDER_STATUS>builder()
        .add(ORDER_STATUS.ACKNOWLEDGED)
        .add(ORDER_STATUS.PENDING)
        .add(ORDER_STATUS.CANCEL_PENDING)
        .add(ORDER_STATUS.REPLACE_ACKNOWLEDGED)
        .add(ORDER_STATUS.EXECUTED)
        .add(ORDER_STATUS.PARTIAL)
        .add(ORDER_STATUS.REPLACED)
        .add(ORDER_STATUS.CANCELED)
        .add(ORDER_STATUS.REJECTED)
        .add(ORDER_STATUS.HELD)
        .add(ORDER_STATUS.RESTATED)
        .add(ORDER_STATUS.DONE_FOR_DAY)
        .build();

    /**
     * Must stay below OUT_STATUS and IN_STATUS because static fields initialize in textual order;
     * otherwise createAllStatus would iterate a null set and class initialization would fail.
     */
    public static final Set<Integer> ALL_STATUS = createAllStatus();
    private static final Splitter SPLIT = Splitter.on(',');

    private StatusFilters() {

    }

    /**
     * Splits on commas without trimming, so each piece must be a bare integer, and any piece that
     * fails to parse is dropped. For example, "3,x, 5,3" yields {3}, because " 5" carries a space
     * and the repeated 3 collapses; an empty string yields an empty set.
     */
    public static Set<Integer> decodeStatusFilter(String statusFilterString) {
        return StreamSupport.stream(SPLIT.split(statusFilterString).spliterator(), false)
            .map(status -> {
                try {
                    return Integer.valueOf(status);
                }
                catch (NumberFormatException ignore) {
                    return null;
                }
            }).filter(Objects::nonNull)
            .collect(Collectors.toSet());
    }

    private static Set<Integer> createAllStatus() {
        ImmutableSet.Builder<Integer> builder = ImmutableSet.builder();

        for (ORDER_STATUS orderStatus : IN_STATUS) {
            builder.add(orderStatus.getID());
        }
        for (ORDER_STATUS orderStatus : OUT_STATUS) {
            builder.add(orderStatus.getID());
        }

        return builder.build();
    }

}
