package com.rentazo.fa.data.algoGenetics;

import javax.swing.JComponent;

/**
 * One operand of a field condition or a variable formula: an order field, a market data or
 * analytics field of a symbol, a constant, an input parameter ("$" + name) or a variable.
 * <p>
 * It is a bean so sequences can be written with XMLEncoder. The lookup table (the menu of values
 * a lookup field offers) is a view object and is not written: it has no matching bean setter.
 */
public class AGField {

    private AGFieldType fieldType = AGFieldType.CONSTANT;
    private String name;
    private int id;
    private String symbol;
    private boolean lookup;
    private transient JComponent lookupTable;

    public AGField() {
    }

    /**
     * @param fieldType where the value comes from
     * @param name the display name (for constants the value itself)
     * @param id the OE field id, market data attribute id or analytics field id; 0 for others
     */
    public AGField(AGFieldType fieldType, String name, int id) {
        this.fieldType = fieldType;
        this.name = name;
        this.id = id;
        if (fieldType == AGFieldType.MARKET) {
            this.symbol = AGModel.ORDER_SYMBOL_MACRO;
        }
    }

    /**
     * Copies the field, sharing its lookup table.
     */
    public AGField(AGField other) {
        this.fieldType = other.fieldType;
        this.name = other.name;
        this.id = other.id;
        this.symbol = other.symbol;
        this.lookup = other.lookup;
        this.lookupTable = other.lookupTable;
    }

    public AGFieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(AGFieldType fieldType) {
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the symbol of a market field ("$SYM" for the order's symbol, or a parameter), or
     *         null
     */
    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * @return whether the field takes its value from a fixed list (a list parameter, the
     *         destination), so its counterpart is picked from that list
     */
    public boolean isLookup() {
        return lookup;
    }

    public void setLookup(boolean lookup) {
        this.lookup = lookup;
    }

    public JComponent getLookupTable() {
        return lookupTable;
    }

    public void setMyLookupTable(JComponent lookupTable) {
        this.lookupTable = lookupTable;
    }

    /**
     * The text of the field in a condition or formula: the name, preceded by the symbol for
     * market fields, e.g. "$SYM Last Price".
     */
    @Override
    public String toString() {
        String text = name == null ? "" : name;
        if (fieldType == AGFieldType.MARKET && symbol != null && symbol.length() > 0) {
            text = symbol + " " + text;
        }
        return text;
    }

    @Override
    public int hashCode() {
        int result = 31 + (fieldType == null ? 0 : fieldType.hashCode());
        result = 31 * result + (name == null ? 0 : name.hashCode());
        result = 31 * result + id;
        result = 31 * result + (symbol == null ? 0 : symbol.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AGField)) {
            return false;
        }
        AGField other = (AGField) obj;
        return fieldType == other.fieldType && id == other.id
                && (name == null ? other.name == null : name.equals(other.name))
                && (symbol == null ? other.symbol == null : symbol.equals(other.symbol));
    }
}
