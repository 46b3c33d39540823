package com.rentazo.api.symbol;

import com.rentazo.fa.data.FieldID;

/**
 * Describes one symbol field a subscription can ask for. Two records are equal when they name
 * the same field of the same field list, whichever kind they were built as, so a base field and
 * the same field listed as extended match.
 */
public class SymbolFieldDefRecord {

    /**
     * Identifies a field by its id and kind, as SDKSymbolService.getSymbolField looks it up.
     */
    public static class Key {
        private final int id;
        private final SymbolFieldTypeEnum type;

        public Key(int id, SymbolFieldTypeEnum type) {
            this.id = id;
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public SymbolFieldTypeEnum getType() {
            return type;
        }
    }

    private final FieldID fieldID;
    private final SymbolFieldTypeEnum type;

    /**
     * The kind is taken from the field's own list type.
     */
    public SymbolFieldDefRecord(FieldID fieldID) {
        this(fieldID, SymbolFieldTypeEnum.fromInternalFieldType(fieldID.getType()));
    }

    public SymbolFieldDefRecord(FieldID fieldID, SymbolFieldTypeEnum type) {
        this.fieldID = fieldID;
        this.type = type;
    }

    public String getName() {
        return fieldID.getTitle();
    }

    /**
     * Returns the attribute id under which symbol data holds the field's value.
     */
    public int getSymbolAttributeID() {
        return fieldID.getID();
    }

    /**
     * Returns the program's own field (a FieldID), which subscribing the field needs.
     */
    public Object internalField() {
        return fieldID;
    }

    @Override
    public int hashCode() {
        return 31 * fieldID.getID() + type.getInternalFieldTypeMapping();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SymbolFieldDefRecord)) {
            return false;
        }
        SymbolFieldDefRecord other = (SymbolFieldDefRecord) obj;
        return fieldID.getID() == other.fieldID.getID()
                && type.getInternalFieldTypeMapping() == other.type.getInternalFieldTypeMapping();
    }
}
