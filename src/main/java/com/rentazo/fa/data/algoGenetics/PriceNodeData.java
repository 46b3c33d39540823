package com.rentazo.fa.data.algoGenetics;

import com.rentazo.fa.data.SymbolData;

import java.beans.PropertyChangeEvent;
import java.util.EnumSet;

/**
 * Condition node that compares a market data field of symbol1 with either a market data field of
 * symbol2 or a literal value. It subscribes to market data and asks to be evaluated on market data
 * updates.
 */
public class PriceNodeData extends AGDataNode {

    /**
     * These localized labels are what field1 and field2 hold and what getPriceAttributeID matches
     * against. The stored field names therefore depend on the resource bundle in use.
     */
    private static final String LAST_PRICE_STR = stringBundle.getString("PND_LastPrice");
    private static final String LAST_SIZE_STR = stringBundle.getString("PND_LastSize");
    private static final String BID_PRICE_STR = stringBundle.getString("PND_BidPrice");
    private static final String BID_SIZE_STR = stringBundle.getString("PND_BidSize");
    private static final String ASK_PRICE_STR = stringBundle.getString("PND_AskPrice");
    private static final String ASK_SIZE_STR = stringBundle.getString("PND_AskSize");
    private static final String OPEN_STR = stringBundle.getString("PND_Open");
    private static final String HIGH_STR = stringBundle.getString("PND_High");
    private static final String LOW_STR = stringBundle.getString("PND_Low");
    private static final String VOLUME_STR = stringBundle.getString("PND_Volume");
    private static final String NET_STR = stringBundle.getString("PND_Net");
    private static final String PCLOSE_STR = stringBundle.getString("PND_PClose");
    private static final String VWAP_STR = stringBundle.getString("PND_VWAP");

    public static final String NODE_NAME = "Price";
    public static final String DEFAULT_SYMBOL = "$SYM";

    /**
     * this represents the fields that could be part of of the comparison,
     * either market data or simple value
     */
    public static final String[] marketData = new String[]{
            " ",                    //placeholder, no market data attribute
            LAST_PRICE_STR,
            LAST_SIZE_STR,
            BID_PRICE_STR,
            BID_SIZE_STR,
            ASK_PRICE_STR,
            ASK_SIZE_STR,
            OPEN_STR,
            HIGH_STR,
            LOW_STR,
            VOLUME_STR,
            NET_STR,
            PCLOSE_STR,
            VWAP_STR
    };

    /**
     * Respective attributes to pull for each field
     * All values must be the same count as marketData
     */
    public static final int[] marketDataAttributeIDs = new int[]{
            -1,     //placeholder, no market data attribute
            116,    //last price
            3842,   //last size
            35,     //bid price
            112,    //bid size
            34,     //ask price
            103,    //ask size
            111,    //open
            104,    //high
            108,    //low
            118,    //volume
            3845,   //net
            121,    //previous close
            3858    //VWAP
    };


    /**
     * Build an empty Price Condition node
     */
    public PriceNodeData() {
        // The defaults are Field type, DEFAULT_SYMBOL for both symbols, and "0" for value and
        // offset. Math stays null, and field1 and field2 stay null, so getText returns null until
        // field1 is chosen.
        super(NODE_NAME, AGNodeType.CONDITION);
        // set defaults
        fieldType = TYPES[0];
        symbol1 = DEFAULT_SYMBOL;
        logic = LOGIC_OPTIONS[1];
        symbol2 = DEFAULT_SYMBOL;
        value = "0";
        offset = "0";

    }

    private String fieldType;

    /**
     * @return 'Field' for a market data field or 'Value' for a VALUE comparison
     */
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String type) {
        fieldType = type;
    }

    /**
     * The first symbol...typically the first leg of a multi-leg order symbol;
     * Evaluation --> [symbol1].[field1] [logic] [symbol2].[field2]
     */
    private String symbol1;

    /**
     * @return the first symbol
     */
    public String getSymbol1() {
        return symbol1;
    }

    /**
     * @param symbol1 -
     *                the first symbol
     */
    public void setSymbol1(String symbol1) {
        // Symbols are stored upper-cased, so equals and hashCode treat "abc" and "ABC" as the same
        // symbol. A null symbol stays null.
        this.symbol1 = symbol1 == null ? symbol1 : symbol1.toUpperCase();
    }

    /**
     * The left-hand-side side field of the equation
     * Evaluation --> FieldType = Value: [symbol1].[field1] [logic] [value]
     * FieldType = Field: [symbol1].[field1] [logic] [symbol2].[field2]
     */
    private String field1;

    /**
     * The first of two possible fields to be evaluated
     *
     * @return the first field name
     */
    public String getField1() {
        return field1;
    }

    /**
     * @param field1 The first of two possible fields to be evaluated
     */
    public void setField1(String field1) {
        this.field1 = field1;
    }


    /**
     * gets the logic between field1 and field2
     */
    private String logic;

    /**
     * @return logic - the logic between the two possible fields possible
     * generally '<', '>', etc...
     */
    public String getLogic() {
        return logic;
    }

    /**
     * @param logic the logic between the two possible fields
     */
    public void setLogic(String logic) {
        this.logic = logic;
    }

    /**
     * Symbol2
     * The second symbol...typically the second leg of a multi-leg order symbol
     */
    private String symbol2;

    /**
     * Symbol2
     * The second symbol...typically the second leg of a multi-leg order symbol
     *
     * @return the second symbol
     */
    public String getSymbol2() {
        return symbol2;
    }

    /**
     * @param symbol2 The second symbol...typically the second leg of a multi-leg order symbol
     */
    public void setSymbol2(String symbol2) {
        // Same upper-casing rule as symbol1.
        this.symbol2 = symbol2 == null ? symbol2 : symbol2.toUpperCase();
    }

    /**
     * Second Field parameter - can be a second field type...
     */
    private String field2;

    /**
     * @return possible value to be evaluated (field)
     */
    public String getField2() {
        return field2;
    }

    /**
     * @param field2 Possible value to be evaluated
     */
    public void setField2(String field2) {
        this.field2 = field2;
    }


    /**
     * this is not a <i>secondary</i> field, but rather a hardcoded
     * numeric value that will be compared to field1 using 'logic'
     */
    private String value;


    /**
     * @return a non-field comparison option to which we apply a logical
     * condition - for example field1 is less than Value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value a non-field comparison option to which we apply a logical
     *              condition - for example field1 is less than Value
     */
    public void setValue(String value) {
        this.value = value;
    }


    /**
     * this is an optional constant used together with 'math'
     */
    private String offset;

    /**
     * @return either null, or a number used together with 'math'
     */
    public String getOffset() {
        return offset;
    }

    /**
     * @param offset -
     *               Either null, or a number used together with 'math'
     */
    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * arithmetic which exists for the right hand side (+ or - offset)
     * :::Caution:::: no order of operation / parenthesis are supported; simply
     * interprets from L to R
     */
    private String math;

    /**
     * @return (can be null) math -
     * caution:::: no order of operation / parenthesis are supported.
     */
    public String getMath() {
        return math;
    }

    /**
     * @param math arithmetic which exists for the right hand side (+ or - offset)
     */
    public void setMath(String math) {
        this.math = math;
    }

    /**
     * @see com.rentazo.fa.data.algoGenetics.AGDataNode#propertyChange(java.beans.PropertyChangeEvent)
     */

    public void propertyChange(PropertyChangeEvent evt) {
        // Unlike OrderNodeData, new values are cast to String, so a non-String value throws
        // ClassCastException. A null value clears the property.
        if (evt.getPropertyName().equals("fieldType")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setFieldType((String) evt.getNewValue());

        } else if (evt.getPropertyName().equals(
                "symbol1")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setSymbol1((String) evt.getNewValue());

        } else if (evt.getPropertyName().equals("field1")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setField1((String) evt.getNewValue());

        } else if (evt.getPropertyName().equals("logic")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setLogic((String) evt.getNewValue());

        } else if (evt.getPropertyName().equals(
                "symbol2")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setSymbol2((String) evt.getNewValue());

        } else if (evt.getPropertyName().equals(
                "field2")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setField2((String) evt.getNewValue());

        } else if (evt.getPropertyName().equals("value")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setValue((String) evt.getNewValue());

        } else if (evt.getPropertyName().equals(
                "math")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setMath((String) evt.getNewValue());

        } else if (evt.getPropertyName().equals("offset")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setOffset((String) evt.getNewValue());

        } else {
            super.propertyChange(evt);
        }
    }

    /**
     * @see com.rentazo.fa.data.algoGenetics.AGDataNode#getText()
     */
    public String getText() {
        // Builds "[symbol1] field1 logic [symbol2] field2-or-value [math offset]", e.g. "ABC Last
        // < XYZ Bid + 0.05". Empty symbols are left out. Returns null when field1 or the selected
        // right-hand side is null.
        final String blank = " ";
        StringBuffer sbuf = new StringBuffer();

        if (this.field1 == null) {
            return null;
        }

        if (this.symbol1 != null && this.symbol1.length() > 0) {
            sbuf.append(this.symbol1 + " ");
        }

        sbuf.append(this.field1 + " " + this.logic + " ");
        /* if its a value type */
        if (fieldType == null) {
            // A missing fieldType is only logged, and the text is returned without a right-hand
            // side.
            log.error("No field type");
        } else if (fieldType.equals(TYPES[1])) {
            if (this.value == null) {
                return null;
            } else {
                sbuf.append(this.value);
            }
        } else {
            if (this.field2 == null) {
                return null;
            } else {
                if (this.symbol2 != null && this.symbol2.length() > 0) {
                    sbuf.append(this.symbol2 + " ");
                }
                sbuf.append(this.field2);
            }
        }

        // Math and offset are shown only when both are non-blank.
        if (this.math != null && this.math.trim().length() > 0 && this.offset!=null && this.offset.trim().length()>0) {
            sbuf.append(" " + this.math + " " + this.offset);
        }
        return sbuf.toString();
    }

    /**
     * This evaluation is meant to compare two fields
     *
     * @param symbolData1
     * @param symbolData2
     * @return boolean - whether comparison was met
     * @throws AGEvaluationException
     */
    public boolean isMet(SymbolData symbolData1, SymbolData symbolData2) throws AGEvaluationException {
        // symbolData1 is required. symbolData2 is read only in Field mode, and only when field2
        // names a market data attribute. An unrecognised fieldType leaves the result false.
        boolean isMet = false;

        if (symbolData1 == null) {
            throw new AGEvaluationException("Symbol data for first field required");
        }

        // A field1 that is not one of the marketData labels is taken as a literal number. A
        // non-numeric field1 throws NumberFormatException without wrapping.
        int attributeID = getPriceAttributeID(translateMacro(field1));
        double price = 0.0;
        if (attributeID== -1)
            price = Double.parseDouble(translateMacro(field1));
        else
            price = getMarketDataValue(attributeID, symbolData1);

        log.debug ("Field 1 value: "+price);
        if (fieldType.equals(TYPES[1])) // Value...
        {

            double d1 = 0.0d;
            try {
                d1 = Double.parseDouble(translateMacro(value));
            } catch (Exception ex) {
                throw new IllegalArgumentException("Expecting number for Value1");
            }

            // In Value mode, math is a second comparison operator rather than arithmetic, and both
            // comparisons must hold. With logic ">" and value 10, plus math "<" and offset 20, the
            // condition is met only for 10 < price < 20. Only math is checked here, so offset must
            // parse as a number once macros are expanded.
            if (this.math != null && math.length()> 0) {
                double d2 = 0.0d;
                try {
                    d2 = Double.parseDouble(translateMacro(offset));
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Expecting number for Value2");
                }
                //we've got a "less than" "Value" formula...
                isMet = doLogic(logic, price, d1) && doLogic(this.math, price, d2);
            } else {
                //we've got a "less than" "Value" formula...
                isMet = doLogic(logic, price, d1);
            }
        } else if (fieldType.equals(TYPES[0])) { // Field...
            // Same literal fallback as field1: a field2 that is not a marketData label is parsed
            // as a number.
            attributeID = getPriceAttributeID(translateMacro(field2));
            double price2 = 0.0;
            if (attributeID== -1)
                price2 = Double.parseDouble(translateMacro(field2));
            else
                price2 = getMarketDataValue(attributeID, symbolData2);
            
            log.debug ("Field 2 value: "+price2);
            // In Field mode, math is arithmetic applied to field2's value, and only when math and
            // offset are both non-blank. With "-" and "2", a price2 of 100 compares price against
            // 98.
            if (this.math != null && this.math.trim().length() > 0 && this.offset!=null && this.offset.trim().length() > 0) {
                price2 = doArithmetic(this.math, price2, translateMacro(this.offset));
            }
            isMet = doLogic(logic, price, price2);
        }
        log.debug ("Evaluation: " + this.getText() + "?: " + isMet);
        return isMet;
    }

    /**
     * Returns the shared array itself, so writing into it changes what getPriceAttributeID
     * matches.
     */
    public static String[] getMarketData() {
        return marketData;
    }

    /**
     * marketData and marketDataAttributeIDs are parallel arrays, so any entry must be added,
     * removed or moved in both together. Matching is exact and case-sensitive. -1 is returned both
     * for the " " placeholder and for any unknown name, and callers take it to mean "parse as a
     * number". A null name throws NullPointerException.
     */
    public static int getPriceAttributeID(String priceDataName) {
        for(int i=0; i< marketData.length; i++){
            if (priceDataName.equals(marketData[i]))
                return marketDataAttributeIDs[i];
        }
        return -1;
    }


    /**
     * @see com.rentazo.fa.data.algoGenetics.AGDataNode#initializeActionMask(java.util.EnumSet)
     */
    void initializeActionMask(EnumSet<AGNodeAction> actionMask) {

        //we need to subscribe to market data for the symbols
        actionMask.add(AGNodeAction.SUBSCRIBE_TO_MARKET_DATA);

        // This requests evaluation on market data updates, in addition to the subscription above.
        actionMask.add(AGNodeAction.EVALUATE_ON_MARKET_DATA_UPDATE);
    }

    /**
     * The hash covers every property, including the upper-cased symbols, so mutating a node
     * changes its hash. The propertyChange log lines print the hash from before the change.
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = super.hashCode();
        result = PRIME * result + ((this.symbol1 == null) ? 0 : symbol1.hashCode());
        result = PRIME * result + ((this.field1 == null) ? 0 : field1.hashCode());
        result = PRIME * result + ((this.symbol2 == null) ? 0 : symbol2.hashCode());
        result = PRIME * result + ((this.field2 == null) ? 0 : field2.hashCode());
        result = PRIME * result + ((this.fieldType == null) ? 0 : fieldType.hashCode());
        result = PRIME * result + ((this.logic == null) ? 0 : logic.hashCode());
        result = PRIME * result + ((this.math == null) ? 0 : math.hashCode());
        result = PRIME * result + ((this.offset == null) ? 0 : offset.hashCode());
        result = PRIME * result + ((this.value == null) ? 0 : value.hashCode());
        return result;
    }

    /**
     * Requires AGDataNode.equals to agree and every property to match, with nulls equal to nulls.
     * Keep this in step with hashCode.
     */
    public boolean equals(final Object otherObject) {
        if(this == otherObject) {
            return true;
        }
        else {
            boolean result = super.equals(otherObject);
            if(result) {
                if(!(otherObject instanceof PriceNodeData)) {
                    result = false;
                }
                else {
                    final PriceNodeData otherNode = (PriceNodeData)otherObject;
                    result = this.symbol1 == null ? otherNode.symbol1 == null : symbol1.equals(otherNode.symbol1);
                    if (result) {
                        result = this.field1 == null ? otherNode.field1 == null : field1.equals(otherNode.field1);
                    }
                    if (result) {
                        result = this.symbol2 == null ? otherNode.symbol2 == null : symbol2.equals(otherNode.symbol2);
                    }
                    if (result) {
                        result = this.field2 == null ? otherNode.field2 == null : field2.equals(otherNode.field2);
                    }
                    if (result) {
                        result = this.fieldType == null ? otherNode.fieldType == null : fieldType.equals(otherNode.fieldType);
                    }
                    if (result) {
                        result = this.logic == null ? otherNode.logic == null : logic.equals(otherNode.logic);
                    }
                    if (result) {
                        result = this.math == null ? otherNode.math == null : math.equals(otherNode.math);
                    }
                    if (result) {
                        result = this.offset == null ? otherNode.offset == null : offset.equals(otherNode.offset);
                    }
                    if (result) {
                        result = this.value == null ? otherNode.value == null : value.equals(otherNode.value);
                    }

                }
            }
            return result;
        }
    }
}
