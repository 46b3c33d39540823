package com.rentazo.fa.data.tm.field;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * The kinds of trade manager fields the field selection lists tell apart, each a test of a field.
 */
public enum TMFieldType implements Predicate<TMField> {
    STANDARD("Standard", TMField.IS_STANDARD),
    ANALYTIC("Analytics", TMField.IS_ANALYTIC),
    INDUSTRY("Industry", TMField.IS_INDUSTRY),
    SECTOR("Sector", TMField.IS_SECTOR),
    CUSTOM("Custom", f -> f instanceof CustomTMField),
    CUSTOMER("Customer", TMField.IS_CUSTOMER),
    RANGE("Range", TMField::isSummaryRollup),
    DAY("Day", f -> f.getStringID() != null && f.getStringID().startsWith(TMFieldBundle.CB_UNIQUE_ID + "DAY_")),
    EDITABLE("Editable", f -> EditableTMFields.EDITABLE_FIELDS.contains(f));

    private final String displayName;
    private final Predicate<TMField> predicate;

    TMFieldType(String displayName, Predicate<TMField> predicate) {
        this.displayName = displayName;
        this.predicate = predicate;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean test(TMField field) {
        return field != null && predicate.test(field);
    }

    /**
     * @param command the display name a menu item carries as its action command
     * @return the type of that display name, STANDARD for any other text
     */
    public static TMFieldType fromCommand(String command) {
        return Arrays.stream(values())
                .filter(t -> t.displayName.equals(command))
                .findFirst()
                .orElse(STANDARD);
    }

    /**
     * @return every type the field is of, in declaration order
     */
    public static List<TMFieldType> allFrom(TMField field) {
        return Arrays.stream(values())
                .filter(t -> t.test(field))
                .collect(ImmutableList.toImmutableList());
    }
}
