/*
 * Stores the values of a multi-value customer field, grouped by message group and value index, and
 * presents them as one text block. setValue adds entries; getValue, getPreviousValue, toString and
 * compareTo all work from the text that getValue builds.
 */
package com.rentazo.fa.data;

import com.rentazo.util.UserContext;

import java.util.Collection;
import java.util.Map;

/**
 * This is the Attribute data that holds the list of values for a Multi-value field.
 */
public class CustomerFieldMultiValueAD extends SymbolAttributeData {

	CustomerFieldMultiValueMap valueMap;
	
	/**
	 * Constructor.
	 */
	public CustomerFieldMultiValueAD()
	{
		valueMap = new CustomerFieldMultiValueMap();
	}
	
	/* (non-Javadoc)
	 * @see com.rentazo.fa.data.SymbolAttributeData#setValue(java.lang.Object)
	 */
	@Override
	public void setValue( Object value ) 
	{
		// The argument must be a CustomerFieldValue or the cast throws; a value with the same
		// group and index replaces the earlier one.
		valueMap.put( (CustomerFieldValue) value );
		setLastUpdateLocalTime( System.currentTimeMillis() );
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o)
	{
		CustomerFieldMultiValueAD inAttribute = (CustomerFieldMultiValueAD) o;
    	// getValue returns a String, so attributes are ordered by the text of their values.
    	Comparable inValue = (Comparable) inAttribute.getValue();
    	Comparable myValue = (Comparable) getValue();
    	return myValue.compareTo( inValue );
	}

    public Collection<Map<Integer, CustomerFieldValue>> getValues()
    {
    	return valueMap.getValues();
    }

	/**
	 * @see com.rentazo.fa.data.SymbolAttributeData#getValue()
	 */
	@Override
	public Object getValue() 
	{
		// Begins with a line separator and ends each value with one, so an empty map yields just
		// the separator; values come in no defined order.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append( System.lineSeparator() );
		
		Collection<CustomerFieldValue> values = valueMap.values();
		
		for (CustomerFieldValue value : values)
		{
			stringBuilder.append( value.toString() ).append( System.lineSeparator() );
		}
		
		return stringBuilder.toString();
	}
	
	/**
	 * @see com.rentazo.fa.data.SymbolAttributeData#getPreviousValue()
	 */
	@Override
	public Object getPreviousValue()
	{
		// No earlier value is kept, so this returns the current text.
		return getValue();
	}

	/**
	 * @see com.rentazo.fa.data.SymbolAttributeData#toString(com.rentazo.util.UserContext)
	 */
	@Override
	public String toString(UserContext userContext) 
	{
		return getValue().toString();
	}

	/**
	 * @see com.rentazo.fa.data.SymbolAttributeData#isCustomerField()
	 */
	@Override
	public boolean isCustomerField()
	{
		return true;
	}
}
