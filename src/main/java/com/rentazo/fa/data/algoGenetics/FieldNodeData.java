package com.rentazo.fa.data.algoGenetics;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;

/**
 * A general condition: field A compared with field B, optionally adjusted by an operator and an
 * offset field: [fieldA] [logic] [fieldB] [math] [offset]. Each field may be an order field, a
 * market data or analytics field, a constant, a parameter or a variable. When both sides are
 * numbers they are compared as numbers, otherwise as text (e.g. a destination against a list
 * parameter's choice).
 */
public class FieldNodeData extends AGDataNode {

    public static final String NODE_NAME = "Field";

    private static final String BLANK = " ";

    private static final AGField[] FIELDS;

    static {
        List<AGField> fields = new ArrayList<AGField>();
        for (AGOrderAttribute attribute : AGOrderAttribute.values()) {
            fields.add(new AGField(AGFieldType.ORDER, attribute.getAttributeName(), attribute.getId()));
        }
        String[] marketData = PriceNodeData.getMarketData();
        for (int i = 0; i < marketData.length; i++) {
            if (PriceNodeData.marketDataAttributeIDs[i] > 0) {
                fields.add(new AGField(AGFieldType.MARKET, marketData[i], PriceNodeData.marketDataAttributeIDs[i]));
            }
        }
        FIELDS = fields.toArray(new AGField[fields.size()]);
    }

    private AGField fieldA = new AGField(AGFieldType.CONSTANT, BLANK, 0);
    private String logic = ">";
    private AGField fieldB = new AGField(AGFieldType.CONSTANT, BLANK, 0);
    private String math = "";
    private AGField offset;

    /** set while the node is removed together with its side */
    private transient boolean removingSide;

    public FieldNodeData() {
        super(NODE_NAME, AGNodeType.CONDITION);
    }

    /**
     * @return the fields a condition can pick from the menus: the order fields and the market
     *         data fields of the order symbol (a copy)
     */
    public static AGField[] getFields() {
        return FIELDS.clone();
    }

    public AGField getFieldA() {
        return fieldA;
    }

    public void setFieldA(AGField fieldA) {
        this.fieldA = fieldA;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public AGField getFieldB() {
        return fieldB;
    }

    public void setFieldB(AGField fieldB) {
        this.fieldB = fieldB;
    }

    public String getMath() {
        return math;
    }

    public void setMath(String math) {
        this.math = math;
    }

    public AGField getOffset() {
        return offset;
    }

    public void setOffset(AGField offset) {
        this.offset = offset;
    }

    /**
     * Marks the node as removed together with its whole side: the other sides hold the same
     * fields, so the root container keeps the test values of its fields.
     */
    public void setRemovingSide(boolean removingSide) {
        this.removingSide = removingSide;
    }

    public boolean isRemovingSide() {
        return removingSide;
    }

    private boolean hasArithmetic() {
        return math != null && math.trim().length() > 0 && offset != null && offset.getName() != null
                && offset.getName().trim().length() > 0;
    }

    /**
     * "fieldA logic fieldB [math offset]", e.g. "Filled Quantity >= Order Quantity * 0.5".
     */
    @Override
    public String getText() {
        if (fieldA == null || fieldA.getName() == null || fieldA.getName().trim().length() == 0) {
            return getName();
        }
        StringBuilder sb = new StringBuilder(fieldA.toString());
        sb.append(' ').append(logic == null ? "" : logic);
        if (fieldB != null) {
            sb.append(' ').append(fieldB.toString());
        }
        if (hasArithmetic()) {
            sb.append(' ').append(math.trim()).append(' ').append(offset.toString());
        }
        return sb.toString();
    }

    /**
     * Evaluates the condition.
     *
     * @param message the order
     * @param symbolDatas symbol data by symbol ("$SYM" for the order symbol); null to use the
     *        root container's
     * @throws AGEvaluationException when a value is missing or not usable
     */
    public boolean isMet(OEMessage message, Map<String, SymbolData> symbolDatas) throws AGEvaluationException {
        FieldResolver resolver = new FieldResolver(message, symbolDatas);
        String left = resolver.textOf(fieldA);
        String right = resolver.textOf(fieldB);
        Double leftNumber = toNumber(left);
        Double rightNumber = toNumber(right);
        boolean result;
        if (leftNumber != null && rightNumber != null) {
            double rightValue = rightNumber.doubleValue();
            if (hasArithmetic()) {
                try {
                    rightValue = doArithmetic(math, rightValue, resolver.textOf(offset));
                } catch (RuntimeException e) {
                    throw new AGEvaluationException("Expecting a number for the offset " + offset, e);
                }
            }
            result = doLogic(logic, leftNumber.doubleValue(), rightValue);
        } else {
            result = doLogic(logic, left, right);
        }
        log.debug(getText() + ": " + result);
        return result;
    }

    private static Double toNumber(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Double.valueOf(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return the descriptions of the fields whose values can be tested: an order field id, "$SYM"
     *         for the order symbol's price, or "attribute-id symbol"
     */
    List<String> getFieldDescriptions() {
        List<String> descriptions = new ArrayList<String>();
        addDescription(descriptions, fieldA);
        addDescription(descriptions, fieldB);
        if (hasArithmetic()) {
            addDescription(descriptions, offset);
        }
        return descriptions;
    }

    static void addDescription(List<String> descriptions, AGField field) {
        if (field == null || field.getFieldType() == null) {
            return;
        }
        String description = null;
        if (field.getFieldType() == AGFieldType.ORDER && field.getId() > 0) {
            description = Integer.toString(field.getId());
        } else if (field.getFieldType() == AGFieldType.MARKET) {
            String symbol = field.getSymbol();
            if (symbol == null || symbol.length() == 0 || AGModel.ORDER_SYMBOL_MACRO.equals(symbol)) {
                description = AGModel.ORDER_SYMBOL_MACRO;
            } else if (field.getId() > 0) {
                description = field.getId() + " " + symbol;
            }
        }
        if (description != null && !descriptions.contains(description)) {
            descriptions.add(description);
        }
    }

    /**
     * @return the symbols of the node's market fields
     */
    List<String> getSymbols() {
        List<String> symbols = new ArrayList<String>();
        for (AGField field : new AGField[] { fieldA, fieldB, offset }) {
            if (field != null && field.getFieldType() == AGFieldType.MARKET) {
                String symbol = field.getSymbol();
                if (symbol == null || symbol.length() == 0) {
                    symbol = AGModel.ORDER_SYMBOL_MACRO;
                }
                if (!symbols.contains(symbol)) {
                    symbols.add(symbol);
                }
            }
        }
        return symbols;
    }

    @Override
    void initializeActionMask(EnumSet<AGNodeAction> actionMask) {
        setMaskFromFieldData(fieldA, actionMask);
        setMaskFromFieldData(fieldB, actionMask);
        if (hasArithmetic()) {
            setMaskFromFieldData(offset, actionMask);
        }
    }

    /**
     * Points the fields referring to the old parameter reference to the new one; a null new
     * reference turns them into blank constants.
     */
    public void renameInputParameter(String oldReference, String newReference) {
        fieldA = renamed(fieldA, oldReference, newReference);
        fieldB = renamed(fieldB, oldReference, newReference);
        offset = renamed(offset, oldReference, newReference);
    }

    private static AGField renamed(AGField field, String oldReference, String newReference) {
        if (field == null || oldReference == null) {
            return field;
        }
        if (oldReference.equals(field.getName())) {
            if (newReference == null) {
                return new AGField(AGFieldType.CONSTANT, BLANK, 0);
            }
            field.setName(newReference);
        }
        if (oldReference.equals(field.getSymbol())) {
            field.setSymbol(newReference == null ? AGModel.ORDER_SYMBOL_MACRO : newReference);
        }
        return field;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (fieldA == null ? 0 : fieldA.hashCode());
        result = 31 * result + (logic == null ? 0 : logic.hashCode());
        result = 31 * result + (fieldB == null ? 0 : fieldB.hashCode());
        result = 31 * result + (math == null ? 0 : math.hashCode());
        result = 31 * result + (offset == null ? 0 : offset.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (!super.equals(otherObject)) {
            return false;
        }
        FieldNodeData other = (FieldNodeData) otherObject;
        return (fieldA == null ? other.fieldA == null : fieldA.equals(other.fieldA))
                && (logic == null ? other.logic == null : logic.equals(other.logic))
                && (fieldB == null ? other.fieldB == null : fieldB.equals(other.fieldB))
                && (math == null ? other.math == null : math.equals(other.math))
                && (offset == null ? other.offset == null : offset.equals(other.offset));
    }
}
