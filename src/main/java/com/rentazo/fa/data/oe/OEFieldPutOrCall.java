/*
 * Boolean field read as an option type: a stored integer of 1 means call, and any other value
 * means put for isPut and isCall. setCall writes true and setPut writes false.
 */
package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

public class OEFieldPutOrCall extends OEFieldBoolean
{
	private String TRUE_STRING = OrderEntryFieldStrings.BOOLEAN_CALL_STRING;

	private String FALSE_STRING = OrderEntryFieldStrings.BOOLEAN_PUT_STRING;

	protected OEFieldPutOrCall()
	{
	}

	public OEFieldPutOrCall(OEField field)
	{
		super(field);
	}

	public OEFieldPutOrCall(int fieldID, boolean bool)
	{
		super(fieldID, bool);
	}

	public OEFieldPutOrCall(int fieldID, byte[] data)
	{
		super(fieldID, data);
	}

	public OEFieldPutOrCall(int fieldID, ByteBuffer data, int dataLen)
	{
		super(fieldID, data, dataLen);
	}

	// return true for Put false for call
	public boolean isPut()
	{
		if (1 == getInteger())
		{
			return false;
		}

		return true;
	}
	
	// return true for Call false for put
	public boolean isCall()
	{
		if (1 == getInteger())
		{
			return true;
		}

		return false;
	}
	
	public void setPut()
	{
		setBoolean(false);
	}
	
	public void setCall()
	{
		setBoolean(true);
	}

	public String getDisplayString()
	{
		if (1 == getInteger())
		{
			returnValue = TRUE_STRING;
		}
		else if (0 == getInteger())
		{
			returnValue = FALSE_STRING;
		}

		return returnValue;
	}

	public long getLongIntegerForSorting()
	{
		// The sort key is the code point of the display string's first character, so puts and
		// calls are ordered by the first letters of their strings; an empty string sorts as 0.
		String value = getDisplayString();
		if (value.length() > 0)
			return value.codePointAt(0);
		else
			return 0;
	}
}
