package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * OEField containing the order flags
 * 
 *  
 */
public class OEFieldOrderFlag extends OEFieldLong
{
	/**
	 * Display values built from the flag labels. The combined forms join two label pairs with a
	 * comma.
	 */
	public static String SOLICITED_TRUE = OrderEntryFieldStrings.ORDER_FLAG_SOL_STRING + ":" + OrderEntryFieldStrings.ORDER_FLAG_Y_STRING;
	public static String IOG_TRUE = OrderEntryFieldStrings.ORDER_FLAG_IOG_STRING + ":" + OrderEntryFieldStrings.ORDER_FLAG_Y_STRING;
	public static String DONE_AWAY_TRUE = OrderEntryFieldStrings.ORDER_FLAG_AWY_STRING + ":" + OrderEntryFieldStrings.ORDER_FLAG_Y_STRING;
	public static String SOLICITED_TRUE_DONE_AWAY = SOLICITED_TRUE + "," + DONE_AWAY_TRUE;
	public static String IOG_TRUE_DONE_AWAY = IOG_TRUE + "," + DONE_AWAY_TRUE;

	/**
	 * hidden ctor
	 */
	protected OEFieldOrderFlag()
	{}

	/**
	 * CTor 1
	 * 
	 * @param field
	 */
	public OEFieldOrderFlag(OEField field)
	{
		super(field);
	}

	/**
	 * CTor 2
	 * 
	 * @param type flag bits
	 */
	public OEFieldOrderFlag(int type)
	{

		// 127 is the field ID for flag fields built from a bit set.
		super(127, type);
	}

	/**
	 * CTor 3
	 * 
	 * @param id field ID
	 * @param data field data
	 */
	public OEFieldOrderFlag(int id, byte[] data)
	{
		super(id, data);
	}

	/**
	 * CTor 4
	 * 
	 * @param fieldID field ID
	 * @param data buffer holding the field data
	 * @param dataLen data length
	 */
	public OEFieldOrderFlag(int fieldID, ByteBuffer data, int dataLen)
	{
		super(fieldID, data, dataLen);
	}

	public int getFlags()
	{
		return byteToInt(data);
	}

	/**
	 * return true if requested bit is true
	 * 
	 * @param flag
	 * @return true if all bits of flag are set
	 */
	public boolean isBitSet(int flag)
	{
		// Every bit of the mask must be set, so a mask of 0 always yields true, and 0x18 needs
		// both 0x10 and 0x08.
		int flags = getFlags();
		return ((flags & flag) == flag);
	}

	public boolean isSolicited()
	{
		return isBitSet(0x08);
	}

	public boolean isIOG()
	{
		return isBitSet(0x01);
	}

	public boolean isDoneAway()
	{
		return isBitSet(0x10);
	}

	/**
	 * return true if order is a refresh
	 * 
	 * @return true if order is a refresh
	 */
	public boolean isRefresh()
	{
		return isBitSet(0x04);
	}

	/**
	 * Get a OEFieldSolicited object associated with whether the Order captured by this OEFieldOrderFlag is solicited.
	 * 
	 * @return a OEFieldSolicited object indicated whether the Order captured by this OEFieldOrderFlag is solicited.
	 */
	public OEFieldSolicited getSolicitedField()
	{
		return new OEFieldSolicited(isSolicited());
	}

    @Override
	public String getDisplayString()
	{
		// Solicited wins over IOG. Done-away appears only alongside one of them, and refresh never
		// appears. For example, flags 0x19 give SOLICITED_TRUE_DONE_AWAY, while 0x10 alone gives
		// the empty string.
		String returnString = OrderEntryFieldStrings.EMPTY_STRING;
		if (isSolicited())
		{
			if (isDoneAway())
			{
				returnString = SOLICITED_TRUE_DONE_AWAY;
			}
			else
			{
				returnString = SOLICITED_TRUE;
			}
		}
		else if (isIOG())
		{
			if (isDoneAway())
			{
				returnString = IOG_TRUE_DONE_AWAY;
			}
			else
			{
				returnString = IOG_TRUE;
			}
		}
		return returnString;
	}

}
