package com.rentazo.fa.data.oe;

import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.util.StringOut;

import java.nio.ByteBuffer;

/**
 * A class to represent the OrderType field in order entry
 * 
 */
public class OEFieldOrderType extends OEFieldEnumeration implements OrderEntryConstants
{

	/**
	 * hidden ctor
	 */
	protected OEFieldOrderType()
	{}

	/**
	 * CTor 1
	 * 
	 * @param field field
	 */
	public OEFieldOrderType(OEField field)
	{
		super(field);
	}

	/**
	 * CTor 2
	 * 
	 * @param type order type value
	 */
	public OEFieldOrderType(int type)
	{
		// 27 is the order type field ID.
		super(27, type);
	}

	/**
	 * CTor for creating order types from user input
	 * 
	 * @param oType OType
	 */
	public OEFieldOrderType(String oType)
	{
		// 35 is the value setOrderType keeps for unrecognised text, and setOrderType always
		// replaces it.
		super(27, 35);
		setOrderType(oType);
	}

	/**
	 * CTor 3
	 * 
	 * @param fieldID field ID
	 * @param data field data
	 */
	public OEFieldOrderType(int fieldID, byte[] data)
	{
		super(fieldID, data);
	}

	/**
	 * CTor 4
	 * 
	 * @param fieldID field ID
	 * @param data buffer holding the field data
	 * @param dataLen data length
	 */
	public OEFieldOrderType(int fieldID, ByteBuffer data, int dataLen)
	{
		super(fieldID, data, dataLen);
	}

	/**
	 * Set the order type
	 * 
	 * @param inOType order type
	 */
	public void setOrderType(String inOType)
	{
		// Input is trimmed and compared ignoring case, so " lmt " gives 1. Only this method maps
		// "MOO" (255). "MLM" is tested last and by containment, case-sensitive, so "XMLM" gives
		// 37.
		String oType = inOType.trim();
		int orderType = 35; // used when the string is not recognised
		if (oType.equalsIgnoreCase("MKT"))
		{
			orderType = 0;
		}
		else if (oType.equalsIgnoreCase("LMT"))
		{
			orderType = 1;
		}
		else if (oType.equalsIgnoreCase("STOP") || oType.equalsIgnoreCase("STOP MKT"))
		{
			orderType = 2;
		}
		else if (oType.equalsIgnoreCase("SLMT") || oType.equalsIgnoreCase("STOP LMT"))
		{
			orderType = 3;
		}
		else if (oType.equalsIgnoreCase("MOC"))
		{
			orderType = 4;
		}
		else if (oType.equalsIgnoreCase("Direct+"))
		{
			orderType = 32;
		}
		else if (oType.equalsIgnoreCase("WOW"))
		{
			orderType = 5;
		}
		else if (oType.equalsIgnoreCase("LOB"))
		{
			orderType = 6;
		}
		else if (oType.equalsIgnoreCase("LWW"))
		{
			orderType = 7;
		}
		else if (oType.equalsIgnoreCase("ONB"))
		{
			orderType = 8;
		}
		else if (oType.equalsIgnoreCase("ONC"))
		{
			orderType = 9;
		}
		else if (oType.equalsIgnoreCase("LOC"))
		{
			orderType = 10;
		}
		else if (oType.equalsIgnoreCase("FOX"))
		{
			orderType = 11;
		}
		else if (oType.equalsIgnoreCase("PVQ"))
		{
			orderType = 12;
		}
		else if (oType.equalsIgnoreCase("PVI"))
		{
			orderType = 13;
		}
		else if (oType.equalsIgnoreCase("FRL"))
		{
			orderType = 14;
		}
		else if (oType.equalsIgnoreCase("FRS"))
		{
			orderType = 15;
		}
		else if (oType.equalsIgnoreCase("FPQ"))
		{
			orderType = 16;
		}
		else if (oType.equalsIgnoreCase("PEG"))
		{
			orderType = 24;
		}
		else if (oType.equalsIgnoreCase("Funari"))
		{
			orderType = 17;
		}
		else if (oType.equalsIgnoreCase("LimRX"))
		{
			orderType = 33;
		}
		else if (oType.equalsIgnoreCase("LimSwp"))
		{
			orderType = 27;
		}
		else if (oType.equalsIgnoreCase("LimEX"))
		{
			orderType = 34;
		}
		else if (oType.equalsIgnoreCase("MOO"))
		{
			orderType = 255;
		}
		else if (oType.contains("MLM"))
		{
			orderType = 37;
		}
        setInteger(orderType);
    }

	/**
	 * Get int representing order type from the order type string
	 * 
	 * @param oType the order type string
	 * @return int representing the order type
	 * @throws IllegalArgumentException if the order type is unknown
	 */
	public static int getOrderType(String oType)
	{
		// -1 marks "not found", so an unknown type throws instead of returning a value.
		int orderType = getOrderType(oType, -1);
		if (orderType != -1)
		{
			return orderType;
		}
		throw new IllegalArgumentException("order type " + oType + " is unknown");
	}

	/**
	 * Exact, case-sensitive match with no trimming, unlike setOrderType: "lmt" and "MOO" both
	 * return the default. Any string containing "MLM" gives 37.
	 */
	public static int getOrderType(String oType, int defaultIfNotFound)
	{
		if (oType.equals("MKT"))
		{
			return 0;
		}
		if (oType.equals("LMT"))
		{
			return 1;
		}
		if (oType.equals("STOP") || oType.equals("STOP MKT"))
		{
			return 2;
		}
		if (oType.equals("SLMT") || oType.equals("STOP LMT"))
		{
			return 3;
		}
		if (oType.equals("MOC"))
		{
			return 4;
		}
		if (oType.equals("Direct+"))
		{
			return 32;
		}
		if (oType.equals("WOW"))
		{
			return 5;
		}
		if (oType.equals("LOB"))
		{
			return 6;
		}
		if (oType.equals("LWW"))
		{
			return 7;
		}
		if (oType.equals("ONB"))
		{
			return 8;
		}
		if (oType.equals("ONC"))
		{
			return 9;
		}
		if (oType.equals("LOC"))
		{
			return 10;
		}
		if (oType.equals("FOX"))
		{
			return 11;
		}
		if (oType.equals("PVQ"))
		{
			return 12;
		}
		if (oType.equals("PVI"))
		{
			return 13;
		}
		if (oType.equals("FRL"))
		{
			return 14;
		}
		if (oType.equals("FRS"))
		{
			return 15;
		}
		if (oType.equals("FPQ"))
		{
			return 16;
		}
		if (oType.equals("PEG"))
		{
			return 24;
		}
		if (oType.equals("Funari"))
		{
			return 17;
		}
		if (oType.equals("LimRX"))
		{
			return 33;
		}
		if (oType.equals("LimSwp"))
		{
			return 27;
		}
		if (oType.equals("LimEX"))
		{
			return 34;
		}
		if (oType.contains("MLM"))
		{
			return 37;
		}
		//default
		return defaultIfNotFound;
	}


    @Override
	public String getDisplayString()
	{

		// Falls back to the number itself when mapOrderTypeName has no name, so 35 shows as "35".
		String retStr = String.valueOf(getInteger());
		String mappedName = mapOrderTypeName(getInteger());
		if (!mappedName.equals(""))
		{
			retStr = mappedName;
		}
		return retStr;
	}

	/**
	 * Takes int representing order type and returns a human readable order type
	 * 
	 * @param orderType int representing order type
	 * @return human readable order type
	 */
	public static String mapOrderTypeName(int orderType)
	{
		// Returns "" for unknown types after printing a note. getDisplayString relies on that
		// empty string to fall back to the number.
		String name = "";
		switch (orderType)
		{
			case 0:
				name = "MKT";
				break;
			case 1:
				name = "LMT";
				break;
			case 2:
				name = "STOP";
				break;
			case 3:
				name = "SLMT";
				break;
			case 5:
				name = "WOW";
				break;
			case 6:
				name = "LOB";
				break;
			case 7:
				name = "LWW";
				break;
			case 8:
				name = "ONB";
				break;
			case 9:
				name = "ONC";
				break;
			case 4:
				name = "MOC";
				break;
			case 10:
				name = "LOC";
				break;
			case 11:
				name = "FOX";
				break;
			case 12:
				name = "PVQ";
				break;
			case 13:
				name = "PVI";
				break;
			case 14:
				name = "FRL";
				break;
			case 15:
				name = "FRS";
				break;
			case 16:
				name = "FPQ";
				break;
			case 17:
				name = "Funari";
				break;
			case 32:
				name = "Direct+";
				break;
			case 24:
				name = "PEG";
				break;
			case 33:
				name = "LimRX";
				break;
			case 27:
				name = "LimSwp";
				break;
			case 34:
				name = "LimEX";
				break;
			case 255:
				name = "MOO";
				break;
            case 37:
                name = "MLM";
                break;
			default:
                StringOut.println("Note: Unknown order type: " + orderType);
				break;
		}
		return name;
	}

	/**
	 * True only for MKT, STOP and MOC (0, 2, 4).
	 */
	public static boolean isDisplayAsMKT(int orderType)
	{
		boolean shouldDisplayAsMKT = false;
		switch (orderType)
		{
			case 0: // MKT
			case 2: // STOP
			case 4: // MOC
				shouldDisplayAsMKT = true;
				break;
			default:
				break;
		}
		return shouldDisplayAsMKT;
	}

    /**
     * Convert the fix string to the ordertype field integer
     *
     * @param fixOrderType String the order type string
     * @return int the order type
     */
    public static Integer getOeTypeForFixType(String fixOrderType, Integer defaultValue)
    {
        // Returns defaultValue, which may be null, when the first character has no mapping.
        Integer oeType = getOeTypeForFixTypePrivate(fixOrderType);
        if (oeType == null)
        {
            oeType = defaultValue;
        }
        return oeType;
    }

	/**
	 * Convert the fix string to the ordertype field integer
	 *
	 * @param fixOrderType String the order type string
	 * @return int the order type
	 */
	public static int getOeTypeForFixType(String fixOrderType)
	{
		// An unmapped FIX character is returned as its char code, so "K" gives 75. An empty string
		// throws.
		int value = -1;
		Integer oeType = getOeTypeForFixTypePrivate(fixOrderType);
		if (oeType == null)
		{
			char type = fixOrderType.charAt(0);
            value = type;
		}
		else
		{
			value = oeType.intValue();
		}
		return value;
	}

	// Maps the first character of a FIX order type to the OE order type number
	private static Integer getOeTypeForFixTypePrivate(String fixOrderType)
	{
		// Only the first character counts: '1'-'9' give 0-8, 'A'-'I' give 9-17, 'P' gives 24 and
		// 'S' gives 27. "10" reads as '1' and gives 0.
		char type = fixOrderType.charAt(0);
		switch (type)
		{
			case '1':
				return 0;
			case '2':
				return 1;
			case '3':
				return 2;
			case '4':
				return 3;
			case '5':
				return 4;
			case '6':
				return 5;
			case '7':
				return 6;
			case '8':
				return 7;
			case '9':
				return 8;
			case 'A':
				return 9;
			case 'B':
				return 10;
			case 'C':
				return 11;
			case 'D':
				return 12;
			case 'E':
				return 13;
			case 'F':
				return 14;
			case 'G':
				return 15;
			case 'H':
				return 16;
			case 'I':
				return 17;
			case 'P':
				return 24;
			case 'S':
				return 27;

			default:
                StringOut.println("Note: Unknown Fix order type: " + fixOrderType);
				break;
		}
		return null;
	}

	public static String getFixStringForOeType(int oeOrderType, String defaultValue)
	{
		String fixType = getFixStringForOeTypePrivate(oeOrderType);
        if (fixType == null)
        {
           fixType = defaultValue;
        }
        return fixType;
	}

    /**
     * Unmapped types come back as "#" plus the number, so 32 gives "#32".
     */
    public static String getFixStringForOeType(int type)
    {
        String fixType = getFixStringForOeTypePrivate(type);
        if (fixType == null)
        {
           fixType = "#" + type;
        }
        return fixType;
    }

   // Maps an OE order type number to its FIX order type string
   private static String getFixStringForOeTypePrivate(int type)
	{
		// Inverse of getOeTypeForFixTypePrivate, except that 37 sends "2", which reads back as 1,
		// so MLM does not survive a round trip. 32, 33, 34 and 255 have no FIX string.
		switch (type)
		{
			case 0:
				return "1";
			case 1:
				return "2";
			case 2:
				return "3";
			case 3:
				return "4";
			case 4:
				return "5";
			case 5:
				return "6";
			case 6:
				return "7";
			case 7:
				return "8";
			case 8:
				return "9";
			case 9:
				return "A";
			case 10:
				return "B";
			case 11:
				return "C";
			case 12:
				return "D";
			case 13:
				return "E";
			case 14:
				return "F";
			case 15:
				return "G";
			case 16:
				return "H";
			case 17:
				return "I";
			case 24:
				return "P";
			case 27:
				return "S";
            case 37:
                return "2"; //display as LMT
			default:
                StringOut.println("Note: Unknown OE order type: " + type);
				break;
		}
		return null;
	}
}
