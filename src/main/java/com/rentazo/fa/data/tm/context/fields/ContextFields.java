/*
 * Turns a context table id and a selected value into the list of filter fields for a query; for
 * some tables the fields depend on whether the query is for targets or for orders.
 */
package com.rentazo.fa.data.tm.context.fields;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;

public class ContextFields {
    private static final Integer EXCHANGE_UNKNOWN_ID = 0;

    public enum ContextDomain {
        TARGETS,
        ORDERS,
    }

    /**
     * Only the Accounts table (37637) returns false; every other table needs all accounts.
     */
    public static boolean isAllAccountsRequired(ContextTable contextField) {
        boolean allRequired = true;
        switch (contextField.getId()) {
            case 37637:
                allRequired = false;
        }
        return allRequired;
    }

    /**
     * Numeric selections are parsed with Integer.valueOf, which throws NumberFormatException on
     * non-numeric text. A key not listed here gives an empty list.
     */
    public static Iterable<OEField> getContextFields(int contextTargetKey, String contextTargetValue, ContextDomain contextDomain) {
        ImmutableList.Builder<OEField> filterFields = ImmutableList.builder();
        switch (contextTargetKey) {
            case 37637:
                filterFields.add(new OEFieldLong(60, Integer.valueOf(contextTargetValue)));
                break;
            case 37638:
                filterFields.add(new OEFieldLong(4354, Integer.valueOf(contextTargetValue)));
                break;
            case 37639:
                // "12:7" gives field 4354 = 12 and field 245 = 7. A value with no colon splits
                // into one part that is both first and last, so "12" gives 12 for both fields.
                Iterable<String> companyLeafParts = Splitter.on(':').split(contextTargetValue);
                filterFields.add(new OEFieldLong(4354, Integer.valueOf(Iterables.getFirst(companyLeafParts, "0"))));
                filterFields.add(new OEFieldLong(245, Integer.valueOf(Iterables.getLast(companyLeafParts, "0"))));
                break;
            case 37640:
                Iterable<String> companyExchParts = Splitter.on(':').split(contextTargetValue);
                filterFields.add(new OEFieldLong(4354, Integer.valueOf(Iterables.getFirst(companyExchParts, "0"))));
                Integer exchange = Integer.valueOf(Iterables.getLast(companyExchParts, "0"));
                // an unknown exchange is sent as -1
                if (exchange.equals(EXCHANGE_UNKNOWN_ID)) {
                    exchange = -1;
                }
                filterFields.add(new OEFieldLong(29, exchange));
                break;
            case 37641:
                // Only the ORDERS domain adds a field here; for TARGETS this table gives an empty
                // list.
                switch (contextDomain) {
                    case ORDERS:
                        filterFields.add(new OEFieldString(42, contextTargetValue));
                        break;
                }
                break;
            case 37642:
                filterFields.add(new OEFieldString(37634, contextTargetValue));
                break;
            case 37643:
                filterFields.add(new OEFieldString(37633, contextTargetValue));
                break;
            case 37652:
                switch (contextDomain) {
                    case ORDERS:
                        filterFields.add(new OEFieldString(9, contextTargetValue));
                        break;
                    case TARGETS:
                        filterFields.add(new OEFieldString(517, contextTargetValue));
                        break;
                    default:
                        break;
                }
                break;
        }
        return filterFields.build();
    }

    private ContextFields() {
    }
}
