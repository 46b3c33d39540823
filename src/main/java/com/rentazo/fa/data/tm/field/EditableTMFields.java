package com.rentazo.fa.data.tm.field;

import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Objects;

/**
 * The fields whose values a user edits in the trade manager's rows.
 */
public final class EditableTMFields {

    /** The order fields that are edited in place on the rows of orders and targets. */
    public static final ImmutableSet<TMField> EDITABLE_FIELDS = fieldsOf(
            "CONSOLIDATED_FIELD-65491", "CONSOLIDATED_FIELD-65464", "CONSOLIDATED_FIELD-42",
            "CONSOLIDATED_FIELD-106", "CONSOLIDATED_FIELD-717", "CONSOLIDATED_FIELD-104",
            "CONSOLIDATED_FIELD-384", "CONSOLIDATED_FIELD-61767", "CONSOLIDATED_FIELD-105",
            "CONSOLIDATED_FIELD-1320", "CONSOLIDATED_FIELD-1321", "CONSOLIDATED_FIELD-24",
            "CONSOLIDATED_FIELD-65035", "CONSOLIDATED_FIELD-65033", "CONSOLIDATED_FIELD-36944",
            "CONSOLIDATED_FIELD-65263");

    /**
     * The fields of a working order, its Cancel and Change buttons among them, that stay editable
     * on a target's own row and on a row of orders without targets.
     */
    public static final ImmutableSet<TMField> EDITABLE_TARGET_ORDER_FIELDS = fieldsOf(
            "CONSOLIDATED_FIELD-65464", "CONSOLIDATED_FIELD-42", "CONSOLIDATED_FIELD-106",
            "CONSOLIDATED_FIELD-384", "CONSOLIDATED_FIELD-61767", "CONSOLIDATED_FIELD-105",
            "CONSOLIDATED_FIELD-1320", "CONSOLIDATED_FIELD-1321", "CONSOLIDATED_FIELD-65528",
            "CONSOLIDATED_FIELD-65527");

    /** The target fields, which are not edited in a view of orders. */
    public static final ImmutableSet<TMField> NON_EDITABLE_ORDER_VIEW_FIELDS = fieldsOf(
            "CONSOLIDATED_FIELD-717", "CONSOLIDATED_FIELD-36944", "CONSOLIDATED_FIELD-65035",
            "CONSOLIDATED_FIELD-65033");

    private EditableTMFields() {
    }

    private static ImmutableSet<TMField> fieldsOf(String... stringKeys) {
        return Arrays.stream(stringKeys)
                .map(TMFields::getFieldByStringKey)
                .filter(Objects::nonNull)
                .collect(ImmutableSet.toImmutableSet());
    }
}
