package com.rentazo.common.data;

import com.rentazo.common.ByteBufferHelper;
import com.rentazo.fa.data.NBloombergConnection;
import com.rentazo.fa.data.NBloombergSymbolDataReader;
import com.rentazo.fa.data.SymbolDataConstants;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TSymInfo implements Cloneable, Serializable
{
	private static final long serialVersionUID = -3731276484682726527L;

	public static final int COMPOSITE_CENTER = 32; // ALL

	private int type = 127;

	private int exchange;

	private int center;

	@Deprecated
	private int country;

	private String bloombergCountryCode;

	private int base;

	private int originalBase;

	private int source;

	private int reserved2;

	private int reserved3;

	private boolean useExtendedStructure = false;

	private String symbol = "";

	private String matchingString = "";

	private transient SymbologyInfo completeSymbologyInfo;

	private int errorCode = 0;

	private Boolean isBloomberg = null;	

	private String companyName;

	private Boolean isSignedPrice;

	private String currency;

	private Map<String, String> alternateIDs;

	private boolean dontOverrideExchange = false;

	private int openTime = 0;

	private int closeTime = 0;

	private int resolveErrorCode = 0;

	private long resolveErrorCodeTimestamp = 0;

	private String uniqueKey;
	
	private TSymInfo origTSymInfoBeforeBloomberg = null;
	
    private transient boolean wasNoRightsErrorCode;	

	public TSymInfo()
	{
	}

	/**
	 * Error codes and the no-rights flag are not copied here, unlike setTSymInfo; reserved2,
	 * reserved3 and isBloomberg are copied only here.
	 */
	public TSymInfo(TSymInfo inTSymInfo)
	{
		type = inTSymInfo.type;
		exchange = inTSymInfo.exchange;
		checkDebugExchange3Issue(exchange);
		center = inTSymInfo.center;
		country = inTSymInfo.country;
		base = inTSymInfo.base;
		originalBase = inTSymInfo.originalBase;
		source = inTSymInfo.source;
		setSymbol(inTSymInfo.symbol);
		setMatchingString(inTSymInfo.matchingString);
		reserved2 = inTSymInfo.reserved2;
		reserved3 = inTSymInfo.reserved3;
		isBloomberg = inTSymInfo.isBloomberg;
		useExtendedStructure = inTSymInfo.useExtendedStructure;

		if (completeSymbologyInfo != null)
		{
			completeSymbologyInfo = new SymbologyInfo(completeSymbologyInfo);
		}
	}

	public void setTSymInfo(TSymInfo inTSymInfo)
	{
		type = inTSymInfo.type;
		exchange = inTSymInfo.exchange;
		checkDebugExchange3Issue(exchange);
		center = inTSymInfo.center;
		country = inTSymInfo.country;
		base = inTSymInfo.base;
		originalBase = inTSymInfo.originalBase;
		source = inTSymInfo.source;
		setSymbol(inTSymInfo.symbol);
		setMatchingString(inTSymInfo.matchingString);

		if (completeSymbologyInfo != null)
		{
			completeSymbologyInfo = new SymbologyInfo(completeSymbologyInfo);
		}

		setErrorCode(inTSymInfo.errorCode);
		resolveErrorCode = inTSymInfo.resolveErrorCode;
		resolveErrorCodeTimestamp = inTSymInfo.resolveErrorCodeTimestamp;
		setWasNoRightsErrorCode(inTSymInfo.wasNoRightsErrorCode);
	}

	public TSymInfo(String symbol)
	{
		setSymbol(symbol);
	}

	/**
	 * <p>
	 * Create a TSymInfo from the contents of the tickPacket at the given index in the packet. This will not attempt to read the matching string.
	 * </p>
	 * <p>
	 * This is basically equivalent to:
	 * 
	 * <pre>
	 * <code>TSymInfo myTSymInfo = new TSymInfo();<br>myTSymInfo.readPacket(tickPacket, index, false);</code>
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param tickPacket
	 *            The packet containing the symbol information
	 * @param index
	 *            The location within the packet where the symbol information starts
	 */
	public TSymInfo(byte[] tickPacket, int index)
	{
		this(tickPacket, index, false);
	}

	/**
	 * <p>
	 * Create a TSymInfo from the contents of the tickPacket at the given index in the packet
	 * </p>
	 * <p>
	 * This is basically equivalent to:
	 * 
	 * <pre>
	 * <code>TSymInfo myTSymInfo = new TSymInfo();<br>myTSymInfo.readPacket(tickPacket, index, includeMatchingString);</code>
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param tickPacket
	 *            The packet containing the symbol information
	 * @param index
	 *            The location within the packet where the symbol information starts
	 * @param includeMatchingString
	 *            Whether or not to read the optional matching string into the matchingString member
	 */
	public TSymInfo(byte[] tickPacket, int index, boolean includeMatchingString)
	{
		readPacket(tickPacket, index, includeMatchingString);
	}

	/**
	 * Create a TSymInfo from the contents of the tickPacket at the given index in the packet
	 * 
	 * @param tickPacket
	 *            The packet containing the symbol information
	 * @param index
	 *            The location within the packet where the symbol information starts
	 * @param includeMatchingString
	 *            Whether or not to read the optional matching string into the matchingString member
	 * @param extendedStructure
	 *            If true then reader will use the extended TSymInfo structure (use upper space for exchanges)
	 */
	public TSymInfo(byte[] tickPacket, int index, boolean includeMatchingString, boolean extendedStructure)
	{
		if (extendedStructure)
		{
			readPacketExtended(tickPacket, index, includeMatchingString);
		}
		else
		{
			readPacket(tickPacket, index, includeMatchingString);
		}
	}

	public int readPacket(byte[] tickPacket, int index, boolean includeMatchingString)
	{
		// Casting to byte sign-extends, so a wire value of 200 is stored as -56;
		// getOutputBufferLegacy masks it back to 200 when writing.
		type = (byte)(tickPacket[index++] & 0xff);

		// The raw byte is kept for the 255 test because exchange holds the value mapped by
		// getLevel1Exchange.
		int tempExchange = tickPacket[index++] & 0xff;
		exchange = ExchangeCode.getLevel1Exchange(tempExchange);
		checkDebugExchange3Issue(exchange);

		center = (byte)(tickPacket[index++] & 0xff);
		country = (byte)(tickPacket[index++] & 0xff);
		base = (byte)(tickPacket[index++] & 0xff);
		originalBase = base;

		source = (byte)(tickPacket[index++] & 0xff);
		int stringLength;

		// 255 marks a legacy header followed by the extended structure. The extra increment skips
		// the header's empty symbol terminator. On this path the matching string is never read,
		// whatever includeMatchingString says.
		if (tempExchange >= 255)
		{
			index++;
			index = readPacketExtended(tickPacket, index, false);
		}
		else
		{
			// This scan has no bounds check, so the symbol must be 0-terminated inside the array.
			for (stringLength = 0; tickPacket[stringLength + index] != '\0'; stringLength++)
			{
			}

			setSymbol(new String(tickPacket, index, stringLength));
			// The returned index points just past the symbol terminator; the matching string, if
			// read, is not consumed.
			index += stringLength + 1;

			if (includeMatchingString)
			{

				// Unlike the symbol scan, this one stops at the end of the array, so an
				// unterminated matching string is still read.
				for (stringLength = 0; ((stringLength + index) < tickPacket.length) && (tickPacket[stringLength + index] != '\0'); stringLength++)
				{
				}

				String matchingString = new String(tickPacket, index, stringLength);
				setMatchingString(matchingString);
			}
		}

		return index;
	}

	/**
	 * Create a TSymInfo from the contents of the tickPacket at the given index in the packet using the extended structure.
	 * 
	 * @param tickPacket
	 *            The packet containing the symbol information
	 * @param index
	 *            The location within the packet where the symbol information starts
	 * @param includeMatchingString
	 *            Whether or not to read the optional matching string into the matchingString member
	 */
	public int readPacketExtended(byte[] tickPacket, int index, boolean includeMatchingString)
	{
		// Each field is a 4-byte int decoded by ByteSwap.BA2INT, so the byte order must match
		// ByteSwap.INT2BA on the writing side.
		int tempExchange = ByteSwap.BA2INT(tickPacket, index);
		exchange = ExchangeCode.getLevel1Exchange(tempExchange);
		checkDebugExchange3Issue(exchange);
		index += 4;

		center = ByteSwap.BA2INT(tickPacket, index);
		index += 4;

		type = ByteSwap.BA2INT(tickPacket, index);
		index += 4;

		base = ByteSwap.BA2INT(tickPacket, index);
		originalBase = base;
		index += 4;

		source = ByteSwap.BA2INT(tickPacket, index);
		index += 4;

		reserved2 = ByteSwap.BA2INT(tickPacket, index);
		index += 4;

		reserved3 = ByteSwap.BA2INT(tickPacket, index);
		index += 4;

		int stringLength;
		// Both string scans here need a 0 terminator inside the array; there is no bounds check.
		for (stringLength = 0; tickPacket[stringLength + index] != 0; stringLength++)
		{
		}

		setSymbol(new String(tickPacket, index, stringLength));
		index += stringLength + 1;

		if (includeMatchingString)
		{
			for (stringLength = 0; tickPacket[stringLength + index] != 0; stringLength++)
			{
			}

			String matchingString = new String(tickPacket, index, stringLength);
			setMatchingString(matchingString);
		}

		// Set last, so the fields read above are kept as full ints and later setters no longer
		// truncate to 8 bits.
		useExtendedStructure = true;

		// As in readPacket, the returned index is just past the symbol terminator, not past the
		// matching string.
		return index;
	}

	/**
	 * Provides a compact byte[] of the output buffer for transmitting to the server
	 */
	public byte[] getOutputBuffer()
	{
		if (useExtendedStructure)
		{
			return getOutputBufferExtended(true);
		}
		else
		{
			return getOutputBufferLegacy();
		}
	}

	/**
	 * Return a byte[] using the current structure and user / domain
	 * 
	 * @param userName
	 * @param domainName
	 */
	public byte[] getOutputBufferWithUserAndDomain(String userName, String domainName)
	{
		if (useExtendedStructure)
		{
			return getOutputBufferExtended(true, userName, domainName);
		}
		else
		{
			return getOutputBufferLegacy(userName, domainName);
		}
	}

	/**
	 * Outputs the buffer using the legacy structure
	 */
	private byte[] getOutputBufferLegacy()
	{
		return getOutputBufferLegacy(null, null);
	}

	private byte[] getOutputBufferLegacy(String userName, String domainName)
	{
		// Legacy layout is six one-byte fields, the symbol and a 0 terminator; for "IBM" that is 6
		// + 3 + 1 = 10 bytes. User and domain add their lengths plus one terminator each, so "ab"
		// and "c" make it 10 + 3 + 2 = 15.
		int size = 6 + symbol.length() + 1; // 6 byte fixed + symbol length + null term.
		// User and domain are written only when both are non-empty; if either is empty, neither is
		// sent.
		boolean includeUserAndDomain = (!Util.isEmpty(userName)) && (!Util.isEmpty(domainName));

		if (includeUserAndDomain)
		{
			size += userName.length() + 1; // userName + null term.
			size += domainName.length() + 1; // domain + null term.
		}

		byte[] outputBuffer = new byte[size];
		int index = 0;

		outputBuffer[index++] = (byte)(type & 0xff);
		outputBuffer[index++] = (byte)(exchange & 0xff);
		outputBuffer[index++] = (byte)(center & 0xff);
		outputBuffer[index++] = (byte)(country & 0xff);
		// originalBase, not base, goes on the wire, so a base changed with setBase(x, false) is
		// never transmitted.
		outputBuffer[index++] = (byte)(originalBase & 0xff);
		outputBuffer[index++] = (byte)(source & 0xff);

		// Each char is cast straight to a byte, so only characters below 256 survive unchanged.
		for (int i = 0; i < symbol.length(); i++)
		{
			outputBuffer[index++] = (byte)symbol.charAt(i);
		}
		outputBuffer[index++] = 0;

		if (includeUserAndDomain)
		{
			for (int i = 0; i < userName.length(); i++)
			{
				outputBuffer[index++] = (byte)userName.charAt(i);
			}
			outputBuffer[index++] = 0;
			for (int i = 0; i < domainName.length(); i++)
			{
				outputBuffer[index++] = (byte)domainName.charAt(i);
			}
			outputBuffer[index++] = 0;
		}

		return outputBuffer;
	}

	/**
	 * Outputs the buffer using the extended structure
	 * 
	 * @param includeOld
	 *            - if true, a legacy header with the exchange set to 0xff is written before the extended structure
	 */
	private byte[] getOutputBufferExtended(boolean includeOld)
	{
		return getOutputBufferExtended(includeOld, null, null);
	}

	private byte[] getOutputBufferExtended(boolean includeOld, String userName, String domainName)
	{
		String symbol = getSymbol();
		// 24 + 4 covers the seven 4-byte ints written below (exchange, center, type, base, source,
		// reserved2, reserved3). For "IBM" with includeOld that is 7 + 28 + 3 + 1 = 39 bytes.
		int size = 24 + 4 + symbol.length() + 1; // 24 byte fixed + 4 exchange + symbol length + null term.

		if (includeOld)
		{
			size += 7; // 1-exchange (set to 0xff) + 6 byte fixed
		}

		boolean includeUserAndDomain = (!Util.isEmpty(userName)) && (!Util.isEmpty(domainName));

		if (includeUserAndDomain)
		{
			size += userName.length() + 1; // userName + null term.
			size += domainName.length() + 1; // domain + null term.
		}

		byte[] outputBuffer = new byte[size];
		int index = 0;

		// The 7-byte legacy header is type, exchange, center, country, base, source and an empty
		// symbol terminator. readPacket sees exchange 255, skips that terminator and continues
		// with readPacketExtended.
		if (includeOld)
		{
			outputBuffer[index++] = 0;
			outputBuffer[index++] = (byte)0xff; // 255 will indicate to older apps that exchange is over >255
			outputBuffer[index++] = 0;
			outputBuffer[index++] = 0;
			outputBuffer[index++] = 0;
			outputBuffer[index++] = 0;
			outputBuffer[index++] = 0;
		}

		// Field order here must match readPacketExtended: exchange, center, type, base, source,
		// reserved2, reserved3, then the symbol.
		ByteSwap.INT2BA(exchange, outputBuffer, index);
		index += 4;

		ByteSwap.INT2BA(center, outputBuffer, index);
		index += 4;

		ByteSwap.INT2BA(type, outputBuffer, index);
		index += 4;

		ByteSwap.INT2BA(originalBase, outputBuffer, index);
		index += 4;

		ByteSwap.INT2BA(source, outputBuffer, index);
		index += 4;

		ByteSwap.INT2BA(reserved2, outputBuffer, index);
		index += 4;

		ByteSwap.INT2BA(reserved3, outputBuffer, index);
		index += 4;

		for (int i = 0; i < symbol.length(); i++)
		{
			outputBuffer[index++] = (byte)symbol.charAt(i);
		}
		outputBuffer[index++] = 0;

		if (includeUserAndDomain)
		{
			for (int i = 0; i < userName.length(); i++)
			{
				outputBuffer[index++] = (byte)userName.charAt(i);
			}
			outputBuffer[index++] = 0;
			for (int i = 0; i < domainName.length(); i++)
			{
				outputBuffer[index++] = (byte)domainName.charAt(i);
			}
			outputBuffer[index++] = 0;
		}

		return outputBuffer;
	}

	public boolean isType(int type)
	{
		return getType() == type;
	}

	public void setType(int type)
	{
		// Without the extended structure, values are masked to 8 bits and sign-extended, so 200
		// becomes -56. Set useExtendedStructure before calling setters that must keep wider
		// values.
		if (useExtendedStructure)
		{
			this.type = type;
		}
		else
		{
			this.type = (byte)(type & 0xff);
		}
	}

	public int getType()
	{
		return this.type;
	}

	public String getTypeCode()
	{
		return SymbolDataUtil.getSymbolTypeCode(getType());
	}

	public void setExchange(int exchange)
	{
		if (useExtendedStructure)
		{
			this.exchange = exchange;
			checkDebugExchange3Issue(this.exchange);
		}
		else
		{
			// Exchange is masked but not cast to byte, so it stays in 0 to 255, unlike type,
			// center, country, base and source.
			this.exchange = (exchange & 0xff);
			checkDebugExchange3Issue(this.exchange);
		}
	}

	public int getExchangeInt()
	{
		if (useExtendedStructure)
		{
			return exchange;
		}
		else
		{
			return (0xff & exchange);
		}
	}

	@Deprecated
	public byte getExchange()
	{
		return (byte)(exchange & 0xff);
	}

	public void setCenter(int center)
	{
		if (useExtendedStructure)
		{
			this.center = center;
		}
		else
		{
			this.center = (byte)(center & 0xff);
		}
	}

	public int getCenter()
	{
		return this.center;
	}

	public void setCountry(int country)
	{
		if (useExtendedStructure)
		{
			this.country = country;
		}
		else
		{
			this.country = (byte)(country & 0xff);
		}
	}

	@Deprecated
	public int getCountry()
	{
		return this.country;
	}

	public void setBBGCountryCode(String bloombergCountryCode)
	{
		this.bloombergCountryCode = bloombergCountryCode;
	}

	public String getBBGCountryCode()
	{
		return this.bloombergCountryCode;
	}

	public void setBase(int base)
	{
		setBase(base, true);
	}

	/**
	 * updateOriginalBase false lets base change while originalBase, which goes out on the wire and
	 * into the subscribe key, keeps the earlier value.
	 */
	public void setBase(int base, boolean updateOriginalBase)
	{
		if (useExtendedStructure)
		{
			this.base = base;
		}
		else
		{
			this.base = (byte)(base & 0xff);
		}

		if (updateOriginalBase)
		{
			originalBase = this.base;
		}
	}

	public int getBase()
	{
		return this.base;
	}

	public int getOriginalBase()
	{
		return this.originalBase;
	}

	public void setSource(int source)
	{
		if (useExtendedStructure)
		{
			this.source = source;
		}
		else
		{
			this.source = (byte)(source & 0xff);
		}
	}

	public int getSource()
	{
		return this.source;
	}

	public void setSymbol(String symbol)
	{
		this.symbol = symbol;
	}

	public String getSymbol()
	{
		return this.symbol;
	}

	public void setMatchingString(String matchingString)
	{
		this.matchingString = matchingString;
		// An empty or null matching string leaves any earlier completeSymbologyInfo in place
		// rather than clearing it.
		if (!Util.isEmpty(matchingString))
		{
			completeSymbologyInfo = new SymbologyInfo(matchingString);
		}
	}

	public String getMatchingString()
	{
		return this.matchingString;
	}

	/**
	 * Replaces the first two '|' fields with the id type and symbology symbol and keeps everything
	 * from the second '|' onward, so "A|B|C" becomes idType|symbolString|C. matchingString must
	 * hold at least two '|'; with fewer, secondDelim is -1 and substring throws.
	 */
	public String getRentazoSymbologyMatchingString(SymbologyInfo rentazoSymInfo)
	{
		String rentazoMatchingString = matchingString;
		int firstDelim = matchingString.indexOf("|");
		int secondDelim = matchingString.indexOf("|", firstDelim + 1);
		rentazoMatchingString = rentazoSymInfo.getIdType() + "|" + rentazoSymInfo.getSymbologySymbolString() + matchingString.substring(secondDelim);
		return rentazoMatchingString;
	}

	public SymbologyInfo getCompleteSymbologyInfo()
	{
		return completeSymbologyInfo;
	}

	public int getErrorCode()
	{
		return this.errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public boolean wasNoRightsErrorCode()
	{
		return wasNoRightsErrorCode;
	}

	public void setWasNoRightsErrorCode(boolean wasNoRightsErrorCode)
	{
		this.wasNoRightsErrorCode = wasNoRightsErrorCode;
	}

	public int getResolveErrorCode()
	{
		return this.resolveErrorCode;
	}

	public void setResolveErrorCode(int addRemoveErrorCode)
	{
		this.resolveErrorCode = addRemoveErrorCode;

		// A code of 0 clears the timestamp; any other code stamps the current time, even when the
		// code has not changed.
		if (addRemoveErrorCode == 0)
		{
			this.resolveErrorCodeTimestamp = 0;
		}
		else
		{
			setResolveErrorCodeTimestamp(System.currentTimeMillis());
		}
	}

	public long getResolveErrorCodeTimestamp()
	{
		return this.resolveErrorCodeTimestamp;
	}

	public void setResolveErrorCodeTimestamp(long timestamp)
	{
		this.resolveErrorCodeTimestamp = timestamp;
	}

	/**
	 * Built once and cached: symbol, exchange, country, center and originalBase, joined by
	 * COLON_STRING. Later setter calls do not change a cached key. A blank symbol returns null and
	 * leaves nothing cached, so a later call can still build the key. Synchronized so concurrent
	 * callers get a single cached instance.
	 */
	public synchronized String getSubscribeKey()
	{
		if ((uniqueKey == null) && (symbol.trim().length() > 0))
		{
			StringBuilder builder = new StringBuilder();
			builder.append(symbol);
			builder.append(SymbolDataConstants.COLON_STRING);
			builder.append(exchange);
			builder.append(SymbolDataConstants.COLON_STRING);
			builder.append(country);
			builder.append(SymbolDataConstants.COLON_STRING);
			builder.append(center);
			builder.append(SymbolDataConstants.COLON_STRING);
			builder.append(originalBase);

			uniqueKey = builder.toString();
		}

		return uniqueKey;
	}

	public String toString()
	{
		return "symbol:" + symbol + " exchange:" + exchange + " country:" + country + " center:" + center + " base:" + base
				+ (originalBase != base ? " original base:" + originalBase : "");
	}

	public boolean getUseExtendedStructure()
	{
		return useExtendedStructure;
	}

	public void setUseExtendedStructure(boolean newValue)
	{
		useExtendedStructure = newValue;
	}

	/**
	 * Centers fail to match only if they differ, exchange is not 15, and this side is not a
	 * composite center (32) being compared as new info without an exact match. A composite center
	 * here matches any incoming center when bNewInfo is true and exactCenterMatch is false.
	 */
	public boolean centersEqual(int inCenter, boolean bNewInfo, boolean exactCenterMatch)
	{
		boolean bEquals = true;

		// exchange 15 never fails the center comparison
		if (((center != TSymInfo.COMPOSITE_CENTER) || !bNewInfo || exactCenterMatch) && (exchange != 15) && (center != inCenter))
		{
			bEquals = false;
		}

		return bEquals;

	}

	private boolean symbologySymbolsEqual(TSymInfo inTSymInfo)
	{
		boolean bEquals = false;

		SymbologyInfo thisSymbologyInfo = getCompleteSymbologyInfo();
		SymbologyInfo inSymbologyInfo = inTSymInfo.getCompleteSymbologyInfo();
		if ((thisSymbologyInfo != null) && (inSymbologyInfo != null))
		{
			if (thisSymbologyInfo.getSymbologySymbolString().equals(inSymbologyInfo.getSymbologySymbolString()))
			{
				bEquals = true;
			}
		}

		return bEquals;
	}

	public boolean equals(TSymInfo inTSymInfo)
	{
		return equals(inTSymInfo, true);
	}

	public boolean equals(TSymInfo inTSymInfo, boolean checkCenter)
	{
		boolean bEquals = true;

		// Non-Bloomberg symbols need the same exchange, an optional center match, and the same
		// symbol, either case-sensitive or through symbology. Bloomberg symbols compare
		// case-insensitively, and exchange 0 acts as a wildcard.
		boolean bBloombergSubscribed = isBloombergSymbol();
		if (!bBloombergSubscribed)
		{
			if (inTSymInfo != null)
			{
				if (exchange != inTSymInfo.exchange)
				{
					bEquals = false;
				}
				else if (checkCenter)
				{
					bEquals = centersEqual(inTSymInfo.center, true, false);
				}

				if (bEquals)
				{
					if (getSymbol() != null)
					{
						bEquals = getSymbol().equals(inTSymInfo.getSymbol());

						if (!bEquals && (inTSymInfo.getSymbol() != null))
						{
							bEquals = symbologySymbolsEqual(inTSymInfo);
						}
					}
					else if (inTSymInfo.getSymbol() != null)
					{
						bEquals = false;
					}
				}
			}
			else
			{
				bEquals = false;
			}
		}
		else
		{
			if (inTSymInfo != null)
			{
				// an exchange of 0 on either side matches any exchange
				if ((exchange != inTSymInfo.exchange) && (exchange != 0) && (inTSymInfo.exchange != 0))
				{
					bEquals = false;
				}
				else if (Util.isEmpty(inTSymInfo.getSymbol()))
				{
					bEquals = false;
				}
				else if (getSymbol() != null)
				{
					bEquals = getSymbol().equalsIgnoreCase(inTSymInfo.getSymbol());

					if (!bEquals && (inTSymInfo.getSymbol() != null))
					{
						bEquals = symbologySymbolsEqual(inTSymInfo);
					}
				}
			}
			else
			{
				bEquals = false;
			}
		}

		return bEquals;
	}

	public boolean equals(TSymInfo inTSymInfo, boolean newInfo, boolean exactCenterMatch)
	{
		boolean bEquals = true;

		// In the Bloomberg branch this overload ignores exchange and center and compares only the
		// symbol, case-insensitively, or through symbology.
		boolean bBloombergSubscribed = isBloombergSymbol();
		if (!bBloombergSubscribed)
		{
			if (inTSymInfo != null)
			{
				if (exchange != inTSymInfo.exchange)
				{
					bEquals = false;
				}
				else
				{
					bEquals = centersEqual(inTSymInfo.center, newInfo, exactCenterMatch);
				}

				if (bEquals)
				{
					if (getSymbol() != null)
					{
						bEquals = getSymbol().equals(inTSymInfo.getSymbol());

						if (!bEquals && (inTSymInfo.getSymbol() != null))
						{
							bEquals = symbologySymbolsEqual(inTSymInfo);
						}
					}
					else if (inTSymInfo.getSymbol() != null)
					{
						bEquals = false;
					}
				}
			}
			else
			{
				bEquals = false;
			}
		}
		else
		{
			if (inTSymInfo != null)
			{
				if (getSymbol() != null)
				{
					bEquals = getSymbol().equalsIgnoreCase(inTSymInfo.getSymbol());

					if (!bEquals && (inTSymInfo.getSymbol() != null))
					{
						bEquals = symbologySymbolsEqual(inTSymInfo);
					}
				}
			}
			else
			{
				bEquals = false;
			}
		}

		return bEquals;
	}

	/**
	 * Object.clone is shallow, so alternateIDs, completeSymbologyInfo and
	 * origTSymInfoBeforeBloomberg are shared with the copy. Returns null only if cloning is
	 * refused.
	 */
	public Object clone()
	{
		Object returnObject = null;

		try
		{
			returnObject = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}

		return returnObject;
	}

	public String getKey()
	{
		return symbol;
	}

	/**
	 * This call is just a shortcut to isType with the stock symbol type
	 * 
	 * @return boolean true if symbol type is set to the stock type, otherwise returns false
	 */
	public boolean isStock()
	{
		return isType(1);
	}

	/**
	 * This call is just a shortcut to isType with the future symbol type
	 * 
	 * @return boolean true if symbol type is set to the future type, otherwise returns false
	 */
	public boolean isFuture()
	{
		return isType(0);
	}

	public boolean isLMEFuture()
	{
		return isType(19);
	}

	/**
	 * This call is just a shortcut to isAnyOption().
	 */
	public boolean isOption()
	{
		return isAnyOption();
	}

	/**
	 * Checks all the option symbol types
	 */
	private boolean isAnyOption()
	{
		boolean isOption = false;
		int type = getType();
		if (type == 7 || type == 2 || type == 3
				|| type == 9)
		{
			isOption = true;
		}
		return isOption;
	}

	public boolean isOptionOPRA()
	{
		// exchange of 12 is OPRA
		return (12 == exchange) && isAnyOption();
	}

	public boolean isOptionNonOPRA()
	{
		// exchange not 12 is NON-OPRA
		return (12 != exchange) && isAnyOption();
	}
	
	public boolean isOptionSpecialTick()
	{
		return (257 == exchange || 
				258 == exchange||
				259 == exchange || 
				260 == exchange || 
				269 == exchange) && isAnyOption();
	}	

	/**
	 * This call is just a shortcut to isType with the index option type
	 */
	public boolean isIndexOption()
	{
		return isType(7);
	}

	/**
	 * This call is just a shortcut to isType with the stock option type
	 */
	public boolean isStockOption()
	{
		return isType(2);
	}

	/**
	 * This call is just a shortcut to isType with the future option type
	 */
	public boolean isFutureOption()
	{
		return isType(3);
	}

	public boolean isFutureSpread()
	{
		return isType(14);
	}

	/**
	 * Returns true if it is a LME spread
	 */
	public boolean isLMEFutureSpread()
	{
		return isType(20);
	}

	public boolean isFutureMultiLeg()
	{
		return isType(17);
	}

	public boolean isInterCommoditySpread()
	{
		return isType(15);
	}

	public boolean isFutureOptionSpread()
	{
		return isType(18);
	}

	public boolean isCashItem()
	{
		return isType(6);
	}

	public boolean isIndex()
	{
		return isType(4);
	}

	public boolean isUSTreasury()
	{
		return isType(23);
	}

	public boolean isFXTicketSymbol()
	{
		return isType(23) || isType(6) || isType(22);
	}

	/**
	 * Only the symbol feeds the hash; a null symbol hashes to 0.
	 */
	public int hashCode()
	{
		int hashCode = 0;

		if (this.symbol != null)
		{
			hashCode = this.symbol.hashCode();
		}

		return hashCode;
	}

	public boolean equalsIgnoreCenter(Object inObject)
	{
		// super.equals is identity, so the same instance is always equal to itself.
		boolean equals = super.equals(inObject);

		if (!equals && (inObject instanceof TSymInfo))
		{
			String thisSymbol = this.getSymbol();
			String inSymbol = ((TSymInfo)inObject).getSymbol();

			if ((thisSymbol != null) && (inSymbol != null))
			{
				if (thisSymbol.equals(inSymbol))
				{
					if (this.getExchangeInt() == ((TSymInfo)inObject).getExchangeInt())
					{
						equals = true;
					}
				}
				else
				{
					SymbologyInfo thisSymbologyInfo = this.getCompleteSymbologyInfo();
					SymbologyInfo inSymbologyInfo = ((TSymInfo)inObject).getCompleteSymbologyInfo();
					if ((thisSymbologyInfo != null) && (inSymbologyInfo != null))
					{
						thisSymbol = thisSymbologyInfo.getSymbologySymbolString();
						inSymbol = inSymbologyInfo.getSymbologySymbolString();

						// Use the symbol symbology and exchange to compare equality instead of symbol and exchange
						if (thisSymbol.equals(inSymbol) && (this.getExchangeInt() == ((TSymInfo)inObject).getExchangeInt()))
						{
							equals = true;
						}
					}
				}
			}
		}

		return equals;
	}

	/**
	 * Computed once and cached; changing the symbol later does not re-evaluate it unless
	 * setBloomberg is called.
	 */
	public boolean isBloombergSymbol()
	{
		if (isBloomberg == null)
		{
			if (NBloombergConnection.isFeatureUseBloombergDesktopEnabled())
			{
				isBloomberg = NBloombergSymbolDataReader.determineIfBloombergSymbol(symbol);
			}
			else
			{
				isBloomberg = false;
			}
		}

		return isBloomberg;
	}

	public boolean equals(Object inObject)
	{
		boolean equals = false;
		boolean bBloombergSubscribed = isBloombergSymbol();
		// Non-Bloomberg equality means same symbol (or symbology symbol), same exchange and same
		// center. Bloomberg equality ignores exchange and center and rejects an empty incoming
		// symbol.
		if (!bBloombergSubscribed)
		{
			equals = super.equals(inObject);

			if (!equals && (inObject instanceof TSymInfo))
			{
				if (equalsIgnoreCenter(inObject))
				{
					if (getCenter() == ((TSymInfo)inObject).getCenter())
					{
						equals = true;
					}
				}
			}
		}
		else
		{
			if (inObject instanceof TSymInfo)
			{
				TSymInfo inTSymInfo = (TSymInfo)inObject;

				if (Util.isEmpty(inTSymInfo.getSymbol()))
				{
					equals = false;
				}
				else if (getSymbol() != null)
				{
					equals = getSymbol().equalsIgnoreCase(inTSymInfo.getSymbol());

					if (!equals && (inTSymInfo.getSymbol() != null))
					{
						equals = symbologySymbolsEqual(inTSymInfo);
					}
				}
			}
		}

		return equals;
	}

	/**
	 * Returns the countryCode of the exchange contained in this symbol
	 */
	public String getCountryCode()
	{
		String countryCode = "";
		ExchangeCode exCode = ExchangeCode.getExchangeCodeFromList(getExchangeInt());
		if (exCode != null)
		{
			countryCode = exCode.getCountryCode();
		}
		return countryCode;
	}

	/**
	 * Returns if a symbol is considered a signed price - either its type or if it is one of the other possible TICK, TIKI, SPINX, TIKQ, TRIN, TRINQ
	 */
	public boolean isSignedPrice()
	{
		// Cached on first call; later changes to type or symbol do not change the result.
		if (isSignedPrice == null)
		{
			boolean signedPrice = false;
			if ((getType() == 14) || (getType() == 20))
			{
				signedPrice = true;
			}
			else
			{
				if ("TICK".equals(getSymbol()) || "TIKI".equals(getSymbol()) || "SPINX".equals(getSymbol()) || "TIKQ".equals(getSymbol()) || "TRIN".equals(getSymbol())
						|| "TRINQ".equals(getSymbol()))
				{
					signedPrice = true;
				}
			}

			isSignedPrice = signedPrice;
		}
		return isSignedPrice;
	}

	/**
	 * Sets if this symbol is a bloomberg symbol
	 */
	public void setBloomberg(boolean bloomberg)
	{
		this.isBloomberg = bloomberg;
	}

	/**
	 * Sets the company name for the symbol
	 */
	public void setCompanyName(String companyName)
	{
		this.companyName = companyName;
	}

	/**
	 * Returns the company name for the symbol
	 */
	public String getCompanyName()
	{
		return this.companyName;
	}

	/**
	 * Sets the currency for the symbol
	 */
	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	/**
	 * Returns the currency for the symbol
	 */
	public String getCurrency()
	{
		return this.currency;
	}

	/**
	 * Sets the alternateIDs map for this symbol
	 */
	public void setAlternateIDs(Map<String, String> alternateIDs)
	{
		this.alternateIDs = alternateIDs;
	}

	/**
	 * Returns the alternateIDs map
	 */
	public Map<String, String> getAlternateIDs()
	{
		return alternateIDs;
	}

	/**
	 * Sets whether we should or shouldn't override the exchange
	 */
	public void setDontOverrideExchange(boolean dontOverrideExchange)
	{
		this.dontOverrideExchange = dontOverrideExchange;
	}

	/**
	 * Returns whether we should or shouldn't override the exchange
	 */
	public boolean getDontOverrideExchange()
	{
		return dontOverrideExchange;
	}

	/**
	 * Sets the open time for the symbol
	 */
	public void setOpenTime(int openTime)
	{
		this.openTime = openTime;
	}

	/**
	 * Returns the open time for the symbol
	 */
	public int getOpenTime()
	{
		return openTime;
	}

	/**
	 * Sets the close time for the symbol
	 */
	public void setCloseTime(int closeTime)
	{
		this.closeTime = closeTime;
	}

	/**
	 * Returns the close time for the symbol
	 */
	public int getCloseTime()
	{
		return closeTime;
	}

	/**
	 * Gets a symbol from a buffer
	 */
	public static TSymInfo deserialize(ByteBuffer buffer)
	{
		TSymInfo returnTSymInfo = new TSymInfo();

		// Fields arrive in legacy order, each unsigned from 0 to 255, followed by a terminated
		// symbol.
		returnTSymInfo.setType(0xff & buffer.get());
		int exchange = 0xff & buffer.get();
		returnTSymInfo.setExchange(exchange);
		returnTSymInfo.setCenter(0xff & buffer.get());
		returnTSymInfo.setCountry(0xff & buffer.get());
		returnTSymInfo.setBase(0xff & buffer.get());
		returnTSymInfo.setSource(0xff & buffer.get());
		returnTSymInfo.setSymbol(ByteBufferHelper.readString(buffer));

		// On exchange 255 the legacy symbol is normally empty, and seven 4-byte ints follow. The
		// two reads into data skip reserved2 and reserved3, and a second symbol replaces the
		// first.
		if (exchange == 255)
		{
			returnTSymInfo.setUseExtendedStructure(true);
			byte[] data = new byte[4];
			buffer.get(data);
			returnTSymInfo.setExchange(ByteSwap.BA2INT(data, 0));

			buffer.get(data);
			returnTSymInfo.setCenter(ByteSwap.BA2INT(data, 0));

			buffer.get(data);
			returnTSymInfo.setType(ByteSwap.BA2INT(data, 0));

			buffer.get(data);
			returnTSymInfo.setBase(ByteSwap.BA2INT(data, 0));

			buffer.get(data);
			returnTSymInfo.setSource(ByteSwap.BA2INT(data, 0));

			buffer.get(data);
			buffer.get(data);
			returnTSymInfo.setSymbol(ByteBufferHelper.readString(buffer));
		}

		return returnTSymInfo;
	}

	/**
	 * Returns true if the symbol is an lme symbol - either an lme spread or an lme future
	 */
	public boolean isLME()
	{
		boolean isLME = false;
		int type = getType();
		if ((type == 20) || (type == 19))
		{
			isLME = true;
		}

		return isLME;
	}

	/**
	 * Returns true if the symbol is an lme spread
	 */
	public boolean isLMESpread()
	{
		// Reads the field directly; same result as isType(20).
		return type == 20;
	}

	/**
	 * Returns a display representation of a symbol and its exchange
	 */
	public String getSymbolDisplayWithExchange()
	{
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append(getSymbol());

		ExchangeCode code = ExchangeCode.getExchangeCode(getExchangeInt());
		if (code != null)
		{
			stringBuffer.append("/" + code.getExchangeName());
		}

		return stringBuffer.toString();
	}
	
	public int getReserved2()
	{
		return reserved2;
	}
	
	public int getReserved3()
	{
		return reserved3;
	}
	
	public void setReserved2(int reserved2)
	{
		this.reserved2 = reserved2;
	}
	
	public void setReserved3(int reserved3)
	{
		this.reserved3 = reserved3;
	}
	
	/**
	 * Only the first call stores a snapshot; later calls keep it, so getRentazoTSymInfo always
	 * returns the state before the first Bloomberg change.
	 */
	public void saveRentazoTSymInfoBeforeBloomberg()
	{
		if (origTSymInfoBeforeBloomberg == null)
		{
			origTSymInfoBeforeBloomberg = (TSymInfo)this.clone();
		}
	}
	
	public TSymInfo getRentazoTSymInfo()
	{
		if (origTSymInfoBeforeBloomberg != null)
		{
			return origTSymInfoBeforeBloomberg;
		}
		else
		{
			return this;
		}
	}
	
	public boolean isBloombergTSymInfo()
	{
		return origTSymInfoBeforeBloomberg != null;
	}
	
	private static AtomicBoolean exchange3IssueDebugPrinted = new AtomicBoolean(false);
	/**
	 * Prints one stack trace per JVM the first time exchange becomes 3. compareAndSet lets only
	 * one thread print it.
	 */
	private static void checkDebugExchange3Issue(int exchange)
	{
		if (exchange == 3)
		{
			if (exchange3IssueDebugPrinted.compareAndSet(false, true))
			{
				StringOut.stackTrace("debugExchange3Issue - exchange is being set to 3");
			}
		}
	}	
	
	
}
