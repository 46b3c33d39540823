package com.rentazo.fa.data.algoGenetics;

import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.fields.OEColumnFields;

import java.beans.PropertyChangeEvent;
import java.util.EnumSet;

/**
 * Condition node that compares an order attribute with either a second order attribute or a
 * literal value. The right-hand side can be adjusted with math and offset. It is evaluated on
 * order updates.
 */
public class OrderNodeData extends AGDataNode implements
        OEColumnFields {

    public static final String NODE_NAME = "Order";

    /**
     * Build an empty Order Condition node
     */
    public OrderNodeData() {
        // The defaults make a complete Field-type condition: both sides use the order quantity,
        // and value and offset are "0". Math stays null, so offset has no effect until math is
        // set.
        super(NODE_NAME, AGNodeType.CONDITION);
        // set defaults
        fieldType = TYPES[0];
        field1 = AGOrderAttribute.ORDER_QUANTITY.getAttributeName();
        logic = LOGIC_OPTIONS[1];
        field2 = AGOrderAttribute.ORDER_QUANTITY.getAttributeName();
        value = "0";
        offset = "0";
    }

    /**
     * The left-hand-side side field of the equation; evaluation -->
     * [field1] [logic] [field2/Value] [math] [offset]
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
     * @param field1
     *            The first of two possible fields to be evaluated
     */
    public void setField1(String field1) {
        this.field1 = field1;
    }

    /**
     * The right-hand-side field of the equation; evaluation -->
     * [field1] [logic] [field2/Value] [math] [offset]
     */
    private String field2;

    /**
     * @return field2 possible value to be evaluated including the comparison
     *         value, but same datastructure logic as first field
     */
    public String getField2() {
        return field2;
    }

    /**
     * @param field2
     *            possible value to be evaluated including the comparison value,
     *            but same datastructure logic as first field
     */
    public void setField2(String field2) {
        this.field2 = field2;
    }

    /**
     * gets the logic between field1 and field2
     */
    private String logic;

    /**
     * @return logic which exists between field1 and field2 - '<', '>', etc...
     */
    public String getLogic() {
        return logic;
    }

    /**
     * @param logic
     *            field1 and field2 or value
     */
    public void setLogic(String logic) {
        this.logic = logic;
    }

    /**
     * additional logic which exists for the right hand side (+ or - offset),
     * :::Caution:::: no order of operation / parenthesis are supported; simply
     * interprets from L to R
     */
    private String math;

    /**
     * @return operator that is applied together with 'offset' (can be null)
     */
    public String getMath() {
        return math;
    }

    public void setMath(String math) {
        this.math = math;
    }

    /**
     * offset is optionally used, but cannot exist without math being specified.
     * If math is not specified, or is specified and offset is null, offset is
     * ignored for evaluation and comparison
     */
    private String offset;

    /**
     * @return offset used together with 'math'
     */
    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    private String fieldType;

    /**
     * @return 'Field' for an order field or 'Value' for a VALUE comparison
     */
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String type) {
        fieldType = type;
    }

    /**
     * this is not a <i>secondary</i> order field, but rather a hardcoded
     * numeric value that will be compared to 'Order' field1 using 'logic'
     */
    private String value;

    /**
     * @return a non-field comparison option to which we apply a logical
     *         consition - for example field1 is less than Value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            a non-field comparison option to which we apply a logical
     *            condition - for example field1 is less than Value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @see com.rentazo.fa.data.algoGenetics.AGDataNode#propertyChange(java.beans.PropertyChangeEvent)
     */

    public void propertyChange(PropertyChangeEvent evt) {
        // A log view item contributes its display name, and any other non-null value is stored via
        // toString. A null new value clears the property.
        String newValue = null;
        if (evt.getNewValue() instanceof OELogViewItem) {
            newValue = ((OELogViewItem) evt.getNewValue()).getDisplayName();
        } else if (evt.getNewValue() != null) {
            newValue = evt.getNewValue().toString();
        }

        if (evt.getPropertyName().equals("fieldType")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setFieldType(newValue);
        } else if (evt.getPropertyName().equals(
                "field1")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setField1(newValue);
        } else if (evt.getPropertyName().equals(
                "logic")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setLogic(newValue);
        } else if (evt.getPropertyName().equals(
                "field2")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setField2(newValue);
        } else if (evt.getPropertyName().equals(
                "value")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setValue(newValue);
        } else if (evt.getPropertyName().equals(
                "math")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setMath(newValue);
        } else if (evt.getPropertyName().equals("offset")) {
            log.debug(hashCode() + " property change, " + evt.getPropertyName()
                    + "= " + evt.getNewValue());
            setOffset(newValue);
        } else {
            // Property names not handled here go to AGDataNode.
            super.propertyChange(evt);
        }
    }

    /**
     * @see com.rentazo.fa.data.algoGenetics.AGDataNode#getText()
     */
    public String getText() {
        // Builds "field1 logic right-hand-side [math offset]", e.g. "A < 100 + 5". Returns null
        // when field1 is null, or when the right-hand side selected by fieldType is null.
        final String blank = " ";
        StringBuffer sbuf = new StringBuffer();

        if (this.field1 == null) {
            return null;
        }

        sbuf.append(this.field1 + blank + this.logic + blank);

        /* if its a value type */
        if (fieldType == null) {
            // A missing fieldType is only logged, and the text then has no right-hand side.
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
                sbuf.append(this.field2);
            }
        }

        // Math and offset are shown only as a pair. A null or blank value in either hides both,
        // which matches when isMet applies them.
        if (this.math != null && this.math.trim().length() > 0 && this.offset!=null && this.offset.trim().length()>0) {
            sbuf.append(blank + this.math + blank + this.offset);
        }
        return sbuf.toString();
    }

    /**
     * This evaluation is meant to compare two fields
     *
     * @param oeMessage
     * @return boolean - whether the condition was met
     * @throws AGEvaluationException
     */
    public boolean isMet(OEMessage oeMessage) throws AGEvaluationException {
        // A value or offset that is not numeric after macro translation throws
        // IllegalArgumentException, not AGEvaluationException. A fieldType matching neither TYPES
        // entry yields false.
        boolean result;


        double field1Value = getOrderDataValue(oeMessage, field1);

        if (fieldType.equals(TYPES[1])) // Value...
        {
            double d1 = 0.0d;
            try {
                // Macros in value are expanded before parsing, so value may hold a macro as long
                // as it resolves to a number.
                d1 = Double.parseDouble(translateMacro(value));
            } catch (Exception ex) {
                throw new IllegalArgumentException("Expecting number for Value1");
            }
            result = doLogic(logic, field1Value, d1);

            try {
                // Any exception inside this block, including one from doLogic, is reported as
                // "Expecting number for offset".
                if (this.math != null && math.trim().length() > 0 && this.offset != null &&this.offset.trim().length() > 0) {
                    // math is a second comparison, with the offset as its bound; both must hold
                    double d2 = Double.parseDouble(translateMacro(offset));
                    result = doLogic(this.math, field1Value, d2) && result;
                }
            } catch (Exception ex) {
                throw new IllegalArgumentException("Expecting number for offset");
            }

        } else if (fieldType.equals(TYPES[0])) // Field...
        {
            double field2Value = getOrderDataValue(oeMessage, field2);
            if (this.math != null && math.trim().length() > 0 && this.offset != null && offset.trim().length() > 0) {
                // The offset is applied to field2's value before the comparison, and only when
                // math and offset are both non-blank. With "+" and "5", a field2 of 100 compares
                // field1 against 105.
                field2Value = doArithmetic(this.math, field2Value,translateMacro(offset));
            }

            result = doLogic(logic, field1Value, field2Value);
        } else {
            result = false; // shouldn't happen
        }

        // getText is used here only for the log line. It may return null, which then logs as
        // "null".
        log.debug(getText() + ": " + result);
        return result;
    }

    /**
     * @see com.rentazo.fa.data.algoGenetics.AGDataNode#initializeActionMask(java.util.EnumSet)
     */
    void initializeActionMask(EnumSet<AGNodeAction> actionMask) {

        // when an order update is received, we should evaluate this node
        actionMask.add(AGNodeAction.EVALUATE_ON_ORDER_UPDATE);
    }

    /**
     * The hash covers every property, so it changes whenever a property changes. A node must not
     * be mutated while it is held in a hash-based collection. The propertyChange log lines print
     * the hash from before the change.
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = super.hashCode();
        result = PRIME * result + ((this.field1 == null) ? 0 : field1.hashCode());
        result = PRIME * result + ((this.field2 == null) ? 0 : field2.hashCode());
        result = PRIME * result + ((this.fieldType == null) ? 0 : fieldType.hashCode());
        result = PRIME * result + ((this.logic == null) ? 0 : logic.hashCode());
        result = PRIME * result + ((this.math == null) ? 0 : math.hashCode());
        result = PRIME * result + ((this.offset == null) ? 0 : offset.hashCode());
        result = PRIME * result + ((this.value == null) ? 0 : value.hashCode());
        return result;
    }

    /**
     * Equal only when AGDataNode.equals agrees and every property matches, with two nulls counting
     * as equal. Keep this property list in step with hashCode.
     */
    public boolean equals(final Object otherObject) {
        if (this == otherObject) {
            return true;
        } else {
            boolean result = super.equals(otherObject);
            if (result) {
                if (!(otherObject instanceof OrderNodeData)) {
                    result = false;
                } else {
                    final OrderNodeData otherNode = (OrderNodeData) otherObject;
                    result = this.field1 == null ? otherNode.field1 == null : field1.equals(otherNode.field1);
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
