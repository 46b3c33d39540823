/*
 * Keeps a text value along with the value it replaced, reports every set through valueChanged, and
 * orders attributes by their text, ignoring case.
 */
package com.rentazo.fa.data;

/**
 * An attribute holding text, such as a name, a currency or a code.
 */
public class StringAD extends SymbolAttributeData
{
    private static final long serialVersionUID = 1L;

    protected volatile String value;
    protected volatile String previousValue;

    public StringAD()
    {
    }

    public StringAD(int inID)
    {
        super(inID);
    }

    public StringAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    public StringAD(int inID, String inValue)
    {
        super(inID);
        setValue(inValue);
    }

    @Override
    public Object getValue()
    {
        return value;
    }

    @Override
    public Object getPreviousValue()
    {
        return previousValue;
    }

    public void setValue(String inValue)
    {
        String current = value;
        // previousValue moves only on a real change, null included: setting "a" twice keeps the
        // older previous value. valueChanged runs on every call and is given false for null.
        if (current == null ? inValue != null : !current.equals(inValue))
        {
            previousValue = current;
            value = inValue;
        }
        valueChanged(inValue != null);
    }

    /**
     * Any object is kept as its text; null clears the value.
     */
    @Override
    public void setValue(Object inValue)
    {
        setValue(inValue == null ? null : inValue.toString());
    }

    @Override
    public int compareTo(Object inObject)
    {
        // Compares this attribute's toString() text with the other attribute's value, or with the
        // object itself, ignoring case; null counts as "", so "abc" against "ABC" gives 0.
        Object other = (inObject instanceof SymbolAttributeData) ? ((SymbolAttributeData) inObject).getValue() : inObject;
        String mine = toString();
        String theirs = other == null ? "" : other.toString();
        return mine.compareToIgnoreCase(theirs);
    }
}
