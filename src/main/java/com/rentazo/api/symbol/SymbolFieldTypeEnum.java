package com.rentazo.api.symbol;

import com.rentazo.fa.data.FieldIDList;

/**
 * The kinds of symbol fields, each with the field list type that holds its fields. Base and
 * extended fields share the default list; the base fields are the ones every subscription gets.
 */
public enum SymbolFieldTypeEnum {
    BASE(FieldIDList.DEFAULT_FIELD_TYPE),
    EXTENDED(FieldIDList.DEFAULT_FIELD_TYPE),
    FILTER(FieldIDList.FILTER_FIELD_TYPE),
    CUSTOMER(FieldIDList.CUSTOMER_DEFINED_FIELD_TYPE);

    private final int internalFieldType;

    SymbolFieldTypeEnum(int internalFieldType) {
        this.internalFieldType = internalFieldType;
    }

    /**
     * Returns the FieldIDList type of the fields of this kind.
     */
    public int getInternalFieldTypeMapping() {
        return internalFieldType;
    }

    /**
     * Returns the kind of a field list type: FILTER or CUSTOMER for theirs, EXTENDED for any
     * other.
     */
    static SymbolFieldTypeEnum fromInternalFieldType(int internalFieldType) {
        if (internalFieldType == FieldIDList.FILTER_FIELD_TYPE) {
            return FILTER;
        }
        if (internalFieldType == FieldIDList.CUSTOMER_DEFINED_FIELD_TYPE) {
            return CUSTOMER;
        }
        return EXTENDED;
    }
}
