/*
 * Holds an order-capacity code as a single character and turns it into a descriptive label. The
 * field can be built from an int, a string, an existing field or raw bytes. The int and string
 * constructors set field ID 0xa5. getDisplayString reads the first character of getDataAsString
 * and switches over the code constants to pick the matching label. The two static helpers convert
 * between a FIX string and the char code by taking, or wrapping, a single character.
 */
package com.rentazo.fa.data.oe;

import com.google.common.base.Strings;
import com.rentazo.util.StringOut;

import java.nio.ByteBuffer;

/**
 * Field holding the order capacity as a single character code.
 * 
 */
public class OEFieldOrderCapacity extends OEFieldEnumeration
{

	public static final int ORDER_CAPACITY = 0xa5;

	/**
	 * Each code is stored as its character value, so AGENCY is held as the integer 65.
	 */
	public static final char AGENCY = 'A';
	public static final char SHORT_EXEMPT_AGENCY = 'B';
	public static final char PROGRAM_NON_INDEX_MEMBER = 'C';
	public static final char PROGRAM_INDEX_MEMBER = 'D';
	public static final char MARKET_MAKER = 'E';
	public static final char SHORT_EXEMPT_AGENT = 'F';
	public static final char SHORT_EXEMPT_IND = 'H';
	public static final char INDIVIDUAL = 'I';
	public static final char PROGRAM_INDEX_IND = 'J';
	public static final char PROGRAM_NON_INDEX_IND = 'K';
	public static final char SHORT_EXEMPT_MEMBER = 'L';
	public static final char PROGRAM_INDEX_OTHER = 'M';
	public static final char PROGRAM_NON_INDEX_OTHER = 'N';
	public static final char DEALER = 'O';
	public static final char PRINCIPAL = 'P';
	public static final char DEALER2 = 'R';
	public static final char SPECIALIST = 'S';
	public static final char DEALER3 = 'T';
	public static final char PROGRAM_INDEX_AGENCY = 'U';
	public static final char AGENT = 'W';
	public static final char SHORT_EXEMPT_MM = 'X';
	public static final char PROGRAM_NON_INDEX_AGENCY = 'Y';
	public static final char SHORT_EXEMPT_NON_MM = 'Z';

	/**
	 * Each label pairs with the code constant of the same name. DEALER_STR, DEALER2_STR and
	 * DEALER3_STR share one text, so 'O', 'R' and 'T' display identically.
	 */
	public static final String AGENCY_STR = "Agency single order";
	public static final String SHORT_EXEMPT_AGENCY_STR = "Short exempt transaction (refer to A type)";
	public static final String PROGRAM_NON_INDEX_MEMBER_STR = "Program Order, non-index arb, for Member firm/org";
	public static final String PROGRAM_INDEX_MEMBER_STR = "Program Order, index arb, for Member firm/org";
	public static final String MARKET_MAKER_STR = "Registered Equity Market Maker trades";
	public static final String SHORT_EXEMPT_AGENT_STR = "Short exempt transaction (refer to W type)";
	public static final String SHORT_EXEMPT_IND_STR = "Short exempt transaction (refer to I type)";
	public static final String INDIVIDUAL_STR = "Individual Investor, single order";
	public static final String PROGRAM_INDEX_IND_STR = "Program Order, index arb, for individual customer";
	public static final String PROGRAM_NON_INDEX_IND_STR = "Program Order, non-index arb, for individual customer";
	public static final String SHORT_EXEMPT_MEMBER_STR = "Short exempt transaction for member competing market-maker affiliated with the firm clearing the trade (refer to P and O types)";
	public static final String PROGRAM_INDEX_OTHER_STR = "Program Order, index arb, for other member";
	public static final String PROGRAM_NON_INDEX_OTHER_STR = "Program Order, non-index arb, for other member";
	public static final String DEALER_STR = "Competing dealer trades";
	public static final String PRINCIPAL_STR = "Principal";
	public static final String DEALER2_STR = "Competing dealer trades";
	public static final String SPECIALIST_STR = "Specialist trades";
	public static final String DEALER3_STR = "Competing dealer trades";
	public static final String PROGRAM_INDEX_AGENCY_STR = "Program Order, index arb, for other agency";
	public static final String AGENT_STR = "All other orders as agent for other member";
	public static final String SHORT_EXEMPT_MM_STR = "Short exempt transaction for member competing market-maker not affiliated with the firm clearing the trade (refer to W and T types)";
	public static final String PROGRAM_NON_INDEX_AGENCY_STR = "Program Order, non-index arb, for other agency";
	public static final String SHORT_EXEMPT_NON_MM_STR = "Short exempt transaction for non-member competing market-maker (refer to A and R types)";

	/**
	 * hidden ctor
	 */
	protected OEFieldOrderCapacity()
	{}

	/**
	 * CTor 1
	 * 
	 * @param field field
	 */
	public OEFieldOrderCapacity(OEField field)
	{
		super(field);
	}

	/**
	 * CTor 2
	 * 
	 * @param type order capacity value
	 */
	public OEFieldOrderCapacity(int type)
	{

		super(ORDER_CAPACITY, type);
	}

	public OEFieldOrderCapacity(String oCapacity)
	{
		// The 35 is only a starting value; setOrderType overwrites it on the next line. An empty
		// oCapacity makes charAt throw StringIndexOutOfBoundsException.
		super(ORDER_CAPACITY, 35);
		setOrderType(oCapacity);
	}

	/**
	 * CTor 3
	 * 
	 * @param id field ID
	 * @param data field data
	 */
	public OEFieldOrderCapacity(int id, byte[] data)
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
	public OEFieldOrderCapacity(int fieldID, ByteBuffer data, int dataLen)
	{
		super(fieldID, data, dataLen);
	}

	/**
	 * Requires a non-empty data string; unlike getDisplayString, there is no empty check here.
	 */
	public char getOrderCapacity()
	{
		return getDataAsString().charAt(0);
	}

	/**
	 * Set the order capacity
	 *
	 * @param oType order capacity
	 */
	public void setOrderType(String oType)
	{
		// Only the first character is kept and widened to its int code. For example, "Principal"
		// becomes 'P' (80), which matches PRINCIPAL, and "Agency single order" becomes 'A' (65).
		setInteger(oType.charAt(0));
	}

	/**
	 * Overrides parent
	 * 
	 * @return byte array
	 */
	@Override
	public byte[] getData()
	{
		// Returns the field's own array reference, so a caller that writes into it changes this
		// field's data.
		return data;
	}

	/**
	 * returns size of data packet
	 * 
	 * @return size
	 */
	@Override
	protected int getDataSize()
	{
		return data.length;
	}

    @Override
	public String getDisplayString()
	{
		// Null is mapped to an empty string, so a null value and an empty value both return ""
		// before charAt is reached.
		String stringValue = Strings.nullToEmpty(getDataAsString());
		if (stringValue.isEmpty())
		{
			return stringValue;
		}
		// Only the first character decides the label, so a value such as "A12" still displays
		// "Agency single order".
		char value = getDataAsString().charAt(0);
		switch (value)
		{
			case AGENCY:
				return AGENCY_STR;
			case SHORT_EXEMPT_AGENCY:
				return SHORT_EXEMPT_AGENCY_STR;
			case PROGRAM_NON_INDEX_MEMBER:
				return PROGRAM_NON_INDEX_MEMBER_STR;
			case PROGRAM_INDEX_MEMBER:
				return PROGRAM_INDEX_MEMBER_STR;
			case MARKET_MAKER:
				return MARKET_MAKER_STR;
			case SHORT_EXEMPT_AGENT:
				return SHORT_EXEMPT_AGENT_STR;
			case SHORT_EXEMPT_IND:
				return SHORT_EXEMPT_IND_STR;
			case INDIVIDUAL:
				return INDIVIDUAL_STR;
			case PROGRAM_INDEX_IND:
				return PROGRAM_INDEX_IND_STR;
			case PROGRAM_NON_INDEX_IND:
				return PROGRAM_NON_INDEX_IND_STR;
			case SHORT_EXEMPT_MEMBER:
				return SHORT_EXEMPT_MEMBER_STR;
			case PROGRAM_INDEX_OTHER:
				return PROGRAM_INDEX_OTHER_STR;
			case PROGRAM_NON_INDEX_OTHER:
				return PROGRAM_NON_INDEX_OTHER_STR;
			case DEALER:
				return DEALER_STR;
			case PRINCIPAL:
				return PRINCIPAL_STR;
			case DEALER2:
				return DEALER2_STR;
			case SPECIALIST:
				return SPECIALIST_STR;
			case DEALER3:
				return DEALER3_STR;
			case PROGRAM_INDEX_AGENCY:
				return PROGRAM_INDEX_AGENCY_STR;
			case AGENT:
				return AGENT_STR;
			case SHORT_EXEMPT_MM:
				return SHORT_EXEMPT_MM_STR;
			case PROGRAM_NON_INDEX_AGENCY:
				return PROGRAM_NON_INDEX_AGENCY_STR;
			case SHORT_EXEMPT_NON_MM:
				return SHORT_EXEMPT_NON_MM_STR;
			// An unmapped code such as 'Q' is logged and returned as its raw string, "Q", rather
			// than failing.
			default:
				StringOut.println("Note: No current text mapping for OrderCapacity value: " + getDataAsString());
				return getDataAsString();
		}
	}

	/**
	 * Takes the first character of the FIX value unchanged, so "W" becomes 'W'. An empty string
	 * makes charAt throw.
	 */
	public static char getOeTypeForFixType(String value)
	{
		return value.charAt(0);
	}

	/**
	 * Reverses getOeTypeForFixType for a single character, so 'A' becomes "A", which converts back
	 * to 'A'.
	 */
	public static String getFixStringForOeType(char value)
	{
		return "" + value;
	}

}
