/*
 * Converts a TSymInfo to and from the bytes MapDB stores for each value in the cache. Null strings
 * are written as the text "null" and mapped back to null on read, so a real value "null" also
 * comes back as null. Both methods catch and print any exception instead of rethrowing it.
 */
package com.rentazo.fa.data.symbol.cache;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolDataConstants;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.mapdb.DataInput2;
import org.mapdb.DataOutput2;
import org.mapdb.Serializer;

/**
 * MapDB serializer for TSymInfo; fields are written and read back in the same fixed order.
 **/

public class TSymInfoSerializer implements Serializer<TSymInfo>
{
	private static final String NULL_STRING = "null";

	@Override
	public void serialize(final DataOutput2 out, final TSymInfo tSymInfo)
		throws IOException
	{
		try
		{
			// Any field added or moved here must be matched at the same position in deserialize,
			// because nothing in the stream marks where fields begin.
			out.writeBoolean(tSymInfo.getUseExtendedStructure());
			out.writeInt(tSymInfo.getType());
			out.writeInt(tSymInfo.getExchangeInt());
			out.writeInt(tSymInfo.getCenter());
			out.writeInt(tSymInfo.getCountry());
			// writeUTF holds at most 65535 encoded bytes; a longer string throws, and the catch
			// below prints the exception.
			out.writeUTF(getStringorNULLString(tSymInfo.getBBGCountryCode()));
			// The original base is written before the current base, and deserialize reads them in
			// that order.
			out.writeInt(tSymInfo.getOriginalBase());
			out.writeInt(tSymInfo.getBase());
			out.writeInt(tSymInfo.getSource());
			out.writeInt(tSymInfo.getReserved2());
			out.writeInt(tSymInfo.getReserved3());

			out.writeUTF(getStringorNULLString(tSymInfo.getSymbol()));
			out.writeUTF(getStringorNULLString(tSymInfo.getMatchingString()));

			out.writeInt(tSymInfo.getErrorCode());
			out.writeBoolean(tSymInfo.isBloombergSymbol());
			out.writeUTF(getStringorNULLString(tSymInfo.getCurrency()));
			out.writeBoolean(tSymInfo.getDontOverrideExchange());
			out.writeInt(tSymInfo.getResolveErrorCode());
			out.writeInt(tSymInfo.getOpenTime());
			out.writeInt(tSymInfo.getCloseTime());
			out.writeUTF(getStringorNULLString(tSymInfo.getCompanyName()));

			// alternate ids are written as a count followed by "key=value" entries
			final Map<String, String> altIds = tSymInfo.getAlternateIDs();
			//altIds can be null
			int numberOfAltIds = 0;
			if(altIds != null)
			{
				numberOfAltIds = altIds.size();
			}
			// A null map is written as count 0 and comes back as an empty map, not null.
			out.writeInt(numberOfAltIds);

			if(altIds != null && numberOfAltIds > 0)
			{
				final Set<String> keys = altIds.keySet();
				for(final String key : keys)
				{
					// A null value becomes the text "null" through string concatenation.
					final String value = altIds.get(key);
					// deserialize splits each entry at the first '=' only, so the value may be
					// empty or contain '='.
					out.writeUTF(key + SymbolDataConstants.EQUALS_STRING + value);
				}
			}

			out.writeLong(tSymInfo.getResolveErrorCodeTimestamp());
		}
		catch (final Exception e)
		{
			StringOut.printException(e);
		}
	}


	@Override
	public TSymInfo deserialize(final DataInput2 input, final int available)
		throws IOException
	{
		TSymInfo returnSymbolInfo = null;
		try
		{
			// Created before any read, so a read failure returns a partly filled object rather
			// than null.
			returnSymbolInfo = new TSymInfo();

			returnSymbolInfo.setUseExtendedStructure(input.readBoolean());
			returnSymbolInfo.setType(input.readInt());
			returnSymbolInfo.setExchange(input.readInt());
			returnSymbolInfo.setCenter(input.readInt());
			returnSymbolInfo.setCountry(input.readInt());
			returnSymbolInfo.setBBGCountryCode(getStringOrNull(input.readUTF()));
			// The first int read is the original base and goes to setBase(int); the second is the
			// current base and goes to setBase(int, false).
			returnSymbolInfo.setBase(input.readInt());
			returnSymbolInfo.setBase(input.readInt(), false);
			returnSymbolInfo.setSource(input.readInt());
			returnSymbolInfo.setReserved2(input.readInt());
			returnSymbolInfo.setReserved3(input.readInt());

			returnSymbolInfo.setSymbol(getStringOrNull(input.readUTF()));
			returnSymbolInfo.setMatchingString(getStringOrNull(input.readUTF()));

			returnSymbolInfo.setErrorCode(input.readInt());
			returnSymbolInfo.setBloomberg(input.readBoolean());
			returnSymbolInfo.setCurrency(getStringOrNull(input.readUTF()));
			returnSymbolInfo.setDontOverrideExchange(input.readBoolean());
			returnSymbolInfo.setResolveErrorCode(input.readInt());
			returnSymbolInfo.setOpenTime(input.readInt());
			returnSymbolInfo.setCloseTime(input.readInt());
			returnSymbolInfo.setCompanyName(getStringOrNull(input.readUTF()));

			final int numberOfAltIds = input.readInt();
			Map<String, String> altIds;
			altIds = new HashMap<>();

			for(int i = 0; i < numberOfAltIds; i++)
			{
				final String altId = input.readUTF();
				// For example, "CUSIP=12=3" gives the key "CUSIP" and the value "12=3".
				final String[] keyValue = altId.split("\\=", 2);
				// Values skip getStringOrNull, so a value written as "null" is kept as that text.
				altIds.put(keyValue[0], keyValue[1]);
			}

			returnSymbolInfo.setAlternateIDs(altIds);

			returnSymbolInfo.setResolveErrorCodeTimestamp(input.readLong());
		}
		catch (final Exception e)
		{
			StringOut.printException(e);
		}
		return returnSymbolInfo;
	}

	/**
	 * Works with getStringOrNull to carry nulls through writeUTF, which cannot write a null
	 * string.
	 */
	private static String getStringorNULLString(final String inString)
	{
		String returnString = inString;

		if(inString == null)
		{
			returnString = NULL_STRING;
		}

		return returnString;
	}

	private static String getStringOrNull(final String inString)
	{
		String returnString = inString;

		if(NULL_STRING.equals(inString))
		{
			returnString = null;
		}
		return returnString;
	}
}
