package com.rentazo.fa.data;

/**
 * One value of a customer field for a symbol as the server sent it: the value, the company it
 * belongs to, whether it may be shown and, for a multi-valued field, the message group and the
 * index of the value in it.
 */
public class CustomerFieldValue
{
    private final Object fieldValue;
    private final CustomerFieldCompanyID companyNameAndAggregationGroup;
    private final boolean display;
    private final int valueIndex;
    private final int msgGroup;

    public CustomerFieldValue(Object inFieldValue, CustomerFieldCompanyID inCompanyNameAndAggregationGroup, boolean inDisplay)
    {
        this(inFieldValue, inCompanyNameAndAggregationGroup, inDisplay, 0, 0);
    }

    public CustomerFieldValue(Object inFieldValue, CustomerFieldCompanyID inCompanyNameAndAggregationGroup, boolean inDisplay,
                              int inValueIndex, int inMsgGroup)
    {
        fieldValue = inFieldValue;
        companyNameAndAggregationGroup = inCompanyNameAndAggregationGroup;
        display = inDisplay;
        valueIndex = inValueIndex;
        msgGroup = inMsgGroup;
    }

    public Object getFieldValue()
    {
        return fieldValue;
    }

    public CustomerFieldCompanyID getCompanyNameAndAggregationGroup()
    {
        return companyNameAndAggregationGroup;
    }

    public boolean isDisplay()
    {
        return display;
    }

    public int getValueIndex()
    {
        return valueIndex;
    }

    public int getMsgGroup()
    {
        return msgGroup;
    }

    @Override
    public String toString()
    {
        return fieldValue == null ? "" : fieldValue.toString();
    }
}
