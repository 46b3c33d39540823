package com.rentazo.fa.view.depthtrade.mm;

import com.rentazo.fa.view.mm.MMThemeColor;

/**
 * The symbol prices the depth table marks on its rows (last, last plus, high, low, open, previous
 * close, limit up and limit down). Each has the label shown in the row, its slot in the market
 * maker field colours (mmColorIndex, also its slot in the table's attribute rows) and its symbol
 * attribute constant; they are those of MMThemeColor.FieldType.
 */
public enum SymbolAttributeType {
    LAST(MMThemeColor.FieldType.Last),
    LAST_PLUS(MMThemeColor.FieldType.LastPlus),
    HIGH(MMThemeColor.FieldType.High),
    LOW(MMThemeColor.FieldType.Low),
    OPEN(MMThemeColor.FieldType.Open),
    PCLOSE(MMThemeColor.FieldType.PClose),
    LIMIT_UP(MMThemeColor.FieldType.LimitUp),
    LIMIT_DOWN(MMThemeColor.FieldType.LimitDown);

    public final String label;
    public final int mmColorIndex;
    private final int symbolAttrConstant;

    SymbolAttributeType(MMThemeColor.FieldType fieldType) {
        this.label = fieldType.getLabel();
        this.mmColorIndex = fieldType.getMMColorIndex();
        this.symbolAttrConstant = fieldType.getSymbolAttrConstant();
    }

    public int getSymbolAttrConstant() {
        return symbolAttrConstant;
    }

    /**
     * The attribute of a market data row, whose id is the attribute's label in upper case; null
     * for any other id.
     */
    public static SymbolAttributeType fromSymbolAttrID(String id) {
        if (id != null) {
            for (SymbolAttributeType type : values()) {
                if (type.label != null && type.label.equalsIgnoreCase(id))
                    return type;
            }
        }
        return null;
    }

    /**
     * One empty slot per attribute, indexed by mmColorIndex, for the row each is marked on.
     */
    public static DepthTableRow[] initializeSymbolAttributeRows() {
        return new DepthTableRow[values().length];
    }
}
