/*
 * Lists the context tables, each with a display title and a numeric id, and looks them up by that
 * id or by its decimal string form.
 */
package com.rentazo.fa.data.tm.context.fields;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum ContextTable {
    ACCOUNTS("Accounts", 37637),
    COMPANY("Company", 37638),
    COMPANY_ASSET("Company Asset", 37639),
    COMPANY_EXCHANGE("Company Exchange", 37640),
    DESTINATION("Destination", 37641),
    ISSUER_RANGE("Issuer Range", 37642),
    SYMBOL_RANGE("Symbol Range", 37643),
    USER("User", 37652),
    ;


    private final String title;
    private final Integer id;

    /**
     * These maps are built after every constant exists. ImmutableMap.Builder.build throws on a
     * duplicate key, so each id must be unique or class loading fails.
     */
    private static final Map<Integer, ContextTable> TARGET_ID_MAP = createMessageIDs();
    private static final Map<String, ContextTable> COMMAND_MAP = createCommandIDs();

    ContextTable(String title, Integer id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public Integer getId() {
        return this.id;
    }

    /**
     * The id as a decimal string, e.g. 37640 gives "37640"; this is the key that fromCommand looks
     * up.
     */
    public String getCommandId() {
        return String.valueOf(this.id);
    }

    private static Map<Integer, ContextTable> createMessageIDs() {
        ImmutableMap.Builder<Integer, ContextTable> builder = ImmutableMap.builder();
        for (ContextTable contextField : ContextTable.values()) {
            builder.put(contextField.getId(), contextField);
        }
        return builder.build();
    }

    private static Map<String, ContextTable> createCommandIDs() {
        ImmutableMap.Builder<String, ContextTable> builder = ImmutableMap.builder();
        for (ContextTable contextField : ContextTable.values()) {
            builder.put(contextField.getCommandId(), contextField);
        }
        return builder.build();
    }

    /**
     * Returns null for an unknown string; "37638" returns COMPANY.
     */
    public static ContextTable fromCommand(String commandId) {
        return COMMAND_MAP.get(commandId);
    }

    /**
     * Returns null when no table has the given id.
     */
    public static ContextTable getContextField(Integer targetId) {
        return TARGET_ID_MAP.get(targetId);
    }
}
