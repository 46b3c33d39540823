/*
 * Boolean field shown as yes/no text. The one-argument boolean constructor fixes field id 186.
 * getDisplayString maps a stored integer of 1 to the yes string and any other value to the no
 * string.
 */
package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

public class OEFieldProactive extends OEFieldBoolean
{
	private String TRUE_STRING = OrderEntryFieldStrings.BOOLEAN_YES_STRING;

	private String FALSE_STRING = OrderEntryFieldStrings.BOOLEAN_NO_STRING;

	protected OEFieldProactive()
	{
	}

	public OEFieldProactive(OEField field)
	{
		super(field);
	}

	public OEFieldProactive(boolean bool)
	{
		super(186, bool);
	}

	public OEFieldProactive(int fieldID, byte[] data)
	{
		super(fieldID, data);
	}

	public OEFieldProactive(int fieldID, ByteBuffer data, int dataLen)
	{
		super(fieldID, data, dataLen);
	}

	public String getDisplayString()
	{
		if (1 == getInteger())
		{
			returnValue = TRUE_STRING;
		}
		else
		{
			returnValue = FALSE_STRING;
		}

		return returnValue;
	}

}
