package com.rentazo.fa.data.tm.service;

import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;

import java.util.Map;

/**
 * Carries the newer target fields (trade rationale 1666, manager 1667, user strategy 1668, reason
 * code 1669, fund 1670) in the custom target fields (280, 283 to 286) for a portfolio server that
 * does not know them yet. On when the system property "tm.target.mockNewTargetFields" is true.
 */
public final class MockSchonfeldTargetFields {

    static final String SYSTEM_PROPERTY = "tm.target.mockNewTargetFields";

    /** Each new target field by the custom field it is carried in. */
    private static final Map<Integer, Integer> NEW_FIELD_BY_CUSTOM_FIELD = ImmutableMap.of(
            280, 1666,
            283, 1667,
            284, 1668,
            285, 1669,
            286, 1670);

    private static volatile boolean isEnabled = Boolean.getBoolean(SYSTEM_PROPERTY);

    private MockSchonfeldTargetFields() {
    }

    /**
     * Reads the system property again.
     */
    public static void init() {
        isEnabled = Boolean.getBoolean(SYSTEM_PROPERTY);
    }

    /**
     * @return the target with the new fields set from the custom fields carrying them
     */
    public static OrderMessage copyCustomToNewTargetFields(OrderMessage message) {
        if (!isEnabled) {
            return message;
        }
        OrderMessageBuilder builder = ImmutableOrderMessage.copyBuilder(message);
        boolean isCopied = false;
        for (Map.Entry<Integer, Integer> entry : NEW_FIELD_BY_CUSTOM_FIELD.entrySet()) {
            String value = message.getString(entry.getKey());
            if (value != null && message.getString(entry.getValue()) == null) {
                builder.replaceField(new OEFieldString(entry.getValue(), value));
                isCopied = true;
            }
        }
        return isCopied ? builder.build() : message;
    }

    /**
     * Puts the values of the new fields of the target into the custom fields that carry them.
     */
    public static void copyNewTargetFieldsToCustom(OEMessage message) {
        if (!isEnabled) {
            return;
        }
        for (Map.Entry<Integer, Integer> entry : NEW_FIELD_BY_CUSTOM_FIELD.entrySet()) {
            String value = message.getString(entry.getValue());
            if (value != null) {
                message.setString(entry.getKey(), value);
            }
        }
    }
}
