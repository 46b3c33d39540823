/*
 * Holds one outgoing request while its response is collected, then turns the collected bytes and
 * the request payload into data and log text. The request has an ID, a group, a message code and a
 * payload. Response chunks are appended through addResponseInfo and read back by getReturnedInfo,
 * which first inflates them if isCompressed was set and records compressionError when that fails.
 * findOriginalSymbolString and toString(boolean) parse the payload, using a layout chosen by the
 * message code, to recover a symbol for lookup and logging. Timing runs from creationTime, set at
 * construction, to stopTime, set by setStopTime or calcRoundTripTime. A static timestamp shared by
 * all instances throttles the subscription-limit error text.
 */
package com.rentazo.connection;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.NHistoryListener;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.Debug;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.ByteArrayOutputStream;

public class PendingRequest {

	private int    requestID;
	private short  group;
	private short  message;
	private byte[] requestData;
	/**
	 * When true, getReturnedInfo reads the buffer as a four-byte uncompressed size followed by
	 * deflated data.
	 */
	private boolean isCompressed = false;
	/**
	 * Receives raw response chunks in arrival order; nothing here resets it, so every
	 * addResponseInfo call appends to what is already there.
	 */
	private ByteArrayOutputStream info = new ByteArrayOutputStream();
	private long creationTime;
	/**
	 * Zero means the request has not been stopped yet; toString and calcRoundTripTime both treat
	 * zero that way.
	 */
	private long stopTime;
	private boolean trackResponseTime;
	private SymbolData requestIdentifier = null;
	/**
	 * Counts bytes as received, before any inflation, so it can differ from the length of
	 * getReturnedInfo().
	 */
	private int originalResponseSize;
	private NRequestListener listener;
	private NHistoryListener historyListener;
	private NHistoryRequest historyRequest;
	private OCDataReceivedListener optionsDataListener;
	
	private Object callerData;
	/**
	 * Stays zero unless getReturnedInfo fails to produce inflated data, in which case it holds
	 * 13569.
	 */
	private int compressionError;
	
	/**
	 * Static, so one timestamp is shared by every PendingRequest; it is read and written without
	 * synchronization.
	 */
	private static long subscriptionLimitErrorTime = 0;
	/**
	 * 60 * 1000 * 2 = 120000 ms, a two-minute window.
	 */
	private static final long SUBSCRIPTION_LIMIT_ERROR_TIME_LIMIT = 60 * 1000 * 2;

	public PendingRequest(int requestID, short group, short message, byte[] requestData) {
		this(requestID, group, message, requestData, true, null);
	}
	
	public PendingRequest(int requestID, short group, short message, byte[] requestData, boolean trackResponseTime, NRequestListener listener) {
		setGroup(group);
		setMessage(message);
		setRequestID(requestID);
		setRequestData(requestData);
		setTrackResponseTime(trackResponseTime);
		this.creationTime = System.currentTimeMillis();
		this.listener = listener;
	}
	
	/**
	 * Copies the ID, group, message, payload array reference, tracking flag, creation time,
	 * compression flag, identifier, caller data and listener. The response buffer, stopTime,
	 * history and options listeners and compressionError are not copied, so the copy starts with
	 * an empty response and fresh timing.
	 */
	public PendingRequest(PendingRequest pr) {
		setGroup(pr.getGroup());
		setMessage(pr.getMessage());
		setRequestID(pr.getRequestID());
		setRequestData(pr.getRequestData());
		setTrackResponseTime(pr.trackResponseTime);
		this.creationTime = pr.creationTime;
		setIsCompressed(pr.getIsCompressed());
		setRequestedIdentifier(pr.getRequestedIdentifier());
		setCallerData(pr.getCallerData());
		this.listener = pr.listener;
	}
	
	
	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}

	public void setRequestData(byte[] requestData) {
		this.requestData = requestData;
	}

	public void setGroup(short group) {
		this.group = group;
	}
	
	public void setMessage(short message) {
		this.message = message;
	}
	
	public void setIsCompressed(boolean isCompressed) {
		this.isCompressed = isCompressed;
	}
	
	public boolean getIsCompressed() {
		return isCompressed;
	}
	
	public int getRequestID() {
		return requestID;
	}

	public short getGroup() {
		return group;
	}

	public short getMessage() {
		return message;
	}

	public byte[] getRequestData() {
		return requestData;
	}

	public long getCreationTime() {
		return creationTime;
	}

	/**
	 * Each call rebuilds the result from the whole buffer. For compressed data the first four
	 * bytes, read by ByteSwap.BA2INT, give the expected size, and Util.inflate decodes from offset
	 * 4. For example, a prefix of 500 asks for 500 output bytes from the bytes after the prefix.
	 */
	public byte[] getReturnedInfo() {

		byte[] returnedInfo = info.toByteArray();

		if (isCompressed) {
			int uncompressedSize = 0;
			try {
				// the size of the uncompressed data is in the
				// first four bytes
				uncompressedSize = ByteSwap.BA2INT(returnedInfo, 0);
				if (uncompressedSize > 0) {
					byte outputbuffer[] = Util.inflate(returnedInfo, 4, uncompressedSize);
					returnedInfo = outputbuffer;

					// Util.inflate gave no data: the request and, if it is under 4096 bytes, a
					// dump of the raw packet are logged. Only message 806, which toString labels
					// SUB_GET_LAYOUT_BODY, is turned into an empty array; for other messages null
					// goes back to the caller.
					if (returnedInfo == null) {
						this.compressionError = 13569;
						StringOut.println("error uncompressing response:" + toString(true));
						byte packetBytes[] = info.toByteArray();
						if (packetBytes.length < 4096) {
							String packetString = Debug.calcByteString(packetBytes, 0, packetBytes.length, 16);
							StringOut.println("packet:" + packetString);
						}
						if (message == 806) {
							returnedInfo = new byte[0];
						}
					}

				}
				else {
					compressionError = 13569;
					StringOut.println("uncompressedSize:" + uncompressedSize);
					returnedInfo = new byte[0];
				}
			}
			catch (Exception e) {
				compressionError = 13569;
				StringOut.println("uncompressedSize:" + uncompressedSize);
				e.printStackTrace();
				returnedInfo = new byte[0];
			}
		}

		return returnedInfo;

	}

	/**
	 * ByteArrayOutputStream.write throws IndexOutOfBoundsException if startIndex and size run past
	 * the end of tickPacket, and in that case the size counter is not advanced.
	 */
	public void addResponseInfo(byte tickPacket[], int startIndex, int size) {
		this.info.write(tickPacket, startIndex, size);
		originalResponseSize += size;
	}

	/**
	 * Passes the raw symbol through SymbologyInfo to get its symbology form; a null raw symbol
	 * stays null.
	 */
	public String findSymbolString() {
		String symbolString = findOriginalSymbolString();
		if (symbolString != null) {
			SymbologyInfo symbologyInfo = new SymbologyInfo(symbolString);
			symbolString = symbologyInfo.getSymbologySymbolString();
		}
		
		return symbolString;
	}
	
	/**
	 * Most codes hold a one-byte-terminated string, so the last byte is dropped: payload "IBM\0"
	 * (length 4) gives "IBM". Codes 1284, 1556 and 2266 use the stored SymbolData instead of the
	 * payload. Unlisted codes, and any exception raised by a short or null payload, give null.
	 */
	public String findOriginalSymbolString() {
		String symbolString = null;

		try {
			switch (message) {
				case 1202: {
					symbolString = new String(requestData, 0, requestData.length - 1);
					break;
				}
				case 1283: {
					symbolString = new String(requestData, 0, requestData.length - 1);
					break;
				}
				case 1284:
				case 1556:
				case 2266:
				{
					SymbolData symData = getRequestedIdentifier();
					if (symData != null) {
						symbolString = symData.getSubscribedSymbolString();
					}
					break;
				}
				case 1287: {
					symbolString = new String(requestData, 0, requestData.length - 1);
					break;
				}
				case 1299: {
					symbolString = new String(requestData, 0, requestData.length - 1);
					break;
				}
				case 2209:
				case 2242:
				case 3828: {
					symbolString = new String(requestData, 0, requestData.length - 1);
					break;
				}
				case 2225:
				case 2226:
				{
					symbolString = new String(requestData, 0, requestData.length - 1);
					break;
				}
				case 2233:
				case 2234:{
					// A TSymInfo is read only after a four-byte prefix, so it is parsed only when
					// the payload is longer than four bytes.
					if (requestData.length > 4) {
						TSymInfo tSymInfo = new TSymInfo(requestData, 4);
						symbolString = tSymInfo.getSymbol();
					}
					break;
				}
				case 2277:
				case 2278:{
					if (requestData.length > 4) {
						TSymInfo tSymInfo = new TSymInfo(requestData, 4);
						symbolString = tSymInfo.getSymbol();
					}
					break;
				}
				case 2605: {
					symbolString = new String(requestData, 0, requestData.length - 1);
					break;
				}
				case 3812: 
				case 3814: {
					// Skips four leading bytes and drops five trailing ones; a 15-byte payload
					// yields the 6 bytes at offsets 4 to 9.
					symbolString = new String(requestData, 4, requestData.length - 9);
					break;
				}
				
				case 3813: 
				case 3815: {
					String check = new String(requestData, 0, 1);
					// A leading "B" selects a three-byte prefix with text starting at offset 8.
					// Any other first byte gives a one-byte prefix with text starting at offset 6.
					// With a 20-byte payload starting with "B", the result is bytes 0 to 2, then
					// "|", then 7 bytes from offset 8.
					if("B".equals(check)){
					symbolString = new String(requestData, 0, 3) + "|" + new String(requestData, 8, requestData.length - 13) ;
					} else {
					symbolString = new String(requestData, 0, 1) + "|" + new String(requestData, 6, requestData.length - 11) ;
					}
					break;
				}
			}

		}
		catch (Exception e) {
			// do nothing, can't read current symbol
		}

		return symbolString;
	}

	/**
	 * Picks a label and an optional detail from the message code, then appends timing and the
	 * request ID. An example result is "RM_ADDS_SYMBOL:IBM took 12 milliseconds. requestID: 7".
	 * The payload parsing here is not inside a try block, so exceptions from a malformed payload
	 * reach the caller.
	 */
	public String toString(boolean showTime) {

		String messageString = "";
		String additionalInfo = "";

		switch (message) {
			case 1201: {
				messageString = "RM_DEL_SYMBOL";
				TSymInfo tsym = new TSymInfo(requestData, 0);
				additionalInfo = tsym.getSymbol();
				break;
			}
			case 1277: {
				messageString = "RM_ADDS_OI";
				additionalInfo = new String(requestData, 0, requestData.length - 1);
				break;
			}
			case 1276: {
				messageString = "RM_DEL_OI";
				break;
			}
			case 805: {
				messageString = "SUB_GET_LAYOUTLIST_USER";
				break;
			}
			case 806: {
				messageString = "SUB_GET_LAYOUT_BODY";
				additionalInfo = getLayoutBodyInfo();
				break;
			}
			case 1202: {
				messageString = "RM_ADDS_SYMBOL";
				additionalInfo = new String(requestData, 0, requestData.length - 1);
				break;
			}
			case 1214: {
				messageString = "RM_ADDS_SYMBOLS";
				break;
			}
			case 1228: {
				messageString = "RM_ADDS_OPTSYMBOL";
				additionalInfo = new String(requestData, 0, requestData.length - 1);
				break;
			}
			case 1284: {
				messageString = "RM_ADD_SYMBOL_64";
				TSymInfo tsym = new TSymInfo(requestData, 0);
				additionalInfo = tsym.getSymbol();
				break;
			}
			case 1283: {
				messageString = "RM_ADDS_SYMBOL_64";
				additionalInfo = new String(requestData, 0, requestData.length - 1);
				break;
			}
			case 1216: {
				messageString = "RM_ADD_DBOOK";
				break;
			}
			case 2233: {
				messageString = "RM_ADD_DBOOK_WC";
				additionalInfo = findOriginalSymbolString();
				break;
			}
			case 2234: {
				messageString = "RM_DEL_DBOOK_WC";
				additionalInfo = findOriginalSymbolString();
				break;
			}
			case 2227: {
				messageString = "RM_ADD_DBOOK_64";
				break;
			}
			case 2277: {
				messageString = "RM_ADD_DBOOK_AT_BEST";
				break;
			}
			case 2278: {
				messageString = "RM_DEL_DBOOK_AT_BEST";
				break;
			}
			case 1218: {
				messageString = "RM_ADDS_DBOOK";
				// This payload carries a four-byte prefix before the terminated symbol, so five
				// bytes in total are excluded.
				additionalInfo = new String(requestData, 4, requestData.length - 5);
				break;
			}
			case 1205: {
				messageString = "RM_ADDS_MARKET";
				additionalInfo = new String(requestData, 0, requestData.length - 1);
				break;
			}
			case 1208: {
				messageString = "RM_GET_FILTERS";
				break;
			}
			case 1253: {
				messageString = "RM_ADDS_REV_FILTER";
				break;
			}
			case 1250: {
				messageString = "RM_ADD_REV_FILTER";
				break;
			}
			case 1293: {
				messageString = "RM_ADD_HISTFIELD";
				int fieldID = ByteSwap.BA2INT(requestData, 0);
				TSymInfo tsym = new TSymInfo(requestData, 4);
				additionalInfo = "Field: " + fieldID + " Symbol: " + tsym.getSymbol();
				break;
			}
			case 2209: {
				messageString = "RM_RES_EXTENDED_SYMBOL";
				additionalInfo = findOriginalSymbolString();
				break;
			}
			case 2225: {
				messageString = "RM_RES_EXTENDED_OPTSYMBOL";
				additionalInfo = findOriginalSymbolString();
				break;
			}
			case 2226: {
				messageString = "RM_RES_EXTENDED_OPTSYMBOL";
				additionalInfo = findOriginalSymbolString();
				break;
			}
			
			case 1287: {
				messageString = "RM_RES_STRING";
				additionalInfo = new String(requestData, 0, requestData.length - 1);
				break;
			}
			case 1299: {
				messageString = "RM_RES_WILD_STRING";
				additionalInfo = findOriginalSymbolString();
				break;
			}
			case 1269: {
				messageString = "RM_DELS_CSF_FIELDS";
				additionalInfo = createCSFFieldAdditionalInfo(requestData);
				break;
			}
			case 2242: {
				messageString = "RM_RES_EXT_MATCH_SYMBOL";
				additionalInfo = new String(requestData, 0, requestData.length - 1);
				break;
			}
			
			case 2003: {
				messageString = "SUB_ADD_FILTER";
				additionalInfo = new String(requestData, 0, requestData.length - 1);
				break;
			}
			case 1415: {
				messageString = "SUB_ADD_EXT_NEWS_HEADLINES";
				break;
			}
			case 1402: {
				messageString = "SUB_NEWS_BODY";
				break;
			}
			case 1417: {
				messageString = "SUB_GET_EXT_NEWS_HEADLINES";
				break;
			}
			case 1505: {
				messageString = "SUB_REF_COMPNAME_CUSIP";
				if (requestData.length > 7) {
					additionalInfo = new String(requestData, 6, requestData.length - 7);
				}
				break;
			}
			case 1600: {
				messageString = "SUB_GET_DAILY";
				// For these history requests the symbol info starts 38 bytes into the payload.
				TSymInfo tsym = new TSymInfo(requestData, 38);
				additionalInfo = tsym.getSymbol();
				break;
			}
			case 1611: {
				messageString = "SUB_GET_DAILY_64";
				TSymInfo tsym = new TSymInfo(requestData, 38);
				additionalInfo = tsym.getSymbol();
				break;
			}
			case 1700: {
				messageString = "SUB_GET_TICKS";
				TSymInfo tsym = new TSymInfo(requestData, 38);
				additionalInfo = tsym.getSymbol();
				break;
			}
			case 1614: {
				messageString = "SUB_GET_TICKS_64";
				TSymInfo tsym = new TSymInfo(requestData, 38);
				additionalInfo = tsym.getSymbol();
				break;
			}
			case 1702: {
				messageString = "SUB_GET_INTRADAY";
				TSymInfo tsym = new TSymInfo(requestData, 38);
				additionalInfo = tsym.getSymbol();
				break;
			}
			case 1616: {
				messageString = "SUB_GET_INTRADAY_64";
				TSymInfo tsym = new TSymInfo(requestData, 38);
				additionalInfo = tsym.getSymbol();
				break;
			}
			case 2100: {
				messageString = "SUB_HISTFIELD";
				TSymInfo tsym = new TSymInfo(requestData, 4);
				additionalInfo = tsym.getSymbol();
				break;
			}
			case 2621: {
				messageString = "SUB_REF_CHAIN_WITH_TYPE";
				additionalInfo = new String(requestData, 0, requestData.length - 1);
				break;
			}
			case 2605: {
				messageString = "SUB_RES_OPT_SYMBOL";
				additionalInfo = new String(requestData, 0, requestData.length - 1);
				break;
			}
			
			case 3812: {
				messageString = "SUB_SYMBOL_LOOKUP_COMPANY";
				additionalInfo = findOriginalSymbolString();
				break;
			}
			case 3813: {
				messageString = "SUB_SYMBOL_LOOKUP_ALTID";
				additionalInfo = findOriginalSymbolString();
				break;
			}
			
			case 3814: {
				messageString = "SUB_SYMBOL_LOOKUP_COMPANY_WEXCHANGES";
				additionalInfo = findOriginalSymbolString();
				break;
			}
			
			case 3815: {
				messageString = "SUB_SYMBOL_LOOKUP_ALTID_WEXCHANGES";
				additionalInfo = findOriginalSymbolString();
				break;
			}
			// Unlisted codes print the numeric code with an empty detail.
			default: {
				messageString = Integer.toString(message);
				break;
			}
		}

		// An unstopped request is measured against the current time, but unlike calcRoundTripTime
		// this does not store that time.
		long requestStopTime = stopTime;
		if (requestStopTime == 0) {
			requestStopTime = System.currentTimeMillis();
		}
		long diff = requestStopTime - creationTime;
		String timeString = "";
		if (showTime) {
			timeString = " took " + diff + " milliseconds.";
		}

		return messageString + ":" + additionalInfo + timeString + " requestID: " + this.requestID;
	}
	
	/**
	 * Expects a four-byte type followed by three zero-terminated strings. Each string is found by
	 * scanning for its zero byte, so a missing terminator makes the scan throw
	 * ArrayIndexOutOfBoundsException. For example, type 2 followed by "D\0L\0U\0" gives "Type:2
	 * Domain:D Layout:L User:U".
	 */
	private String getLayoutBodyInfo() {
		StringBuilder info = new StringBuilder();
		int offset = 0;
		int type = ByteSwap.BA2INT(requestData, offset);
		offset+=4;
		
		// domain, layout and user follow as null-terminated strings
		int stringLength = 0;
		while (requestData[offset + stringLength] != 0) {
			stringLength++;
		}
		String domainName = new String(requestData, offset, stringLength);
		offset+=stringLength + 1;
		
		stringLength = 0;
		while (requestData[offset + stringLength] != 0) {
			stringLength++;
		}
		String layout = new String(requestData, offset, stringLength);
		offset+=stringLength + 1;

		stringLength = 0;
		while (requestData[offset + stringLength] != 0) {
			stringLength++;
		}
		String userID = new String(requestData, offset, stringLength);
		offset+=stringLength + 1;
		info.append("Type:").append(type).append(" ");
		info.append(" Domain:").append(domainName);
		info.append(" Layout:").append(layout);
		info.append(" User:").append(userID);
		return info.toString();
	}

	/**
	 * Expects a zero-terminated symbol followed immediately by a four-byte field ID.
	 */
	private String createCSFFieldAdditionalInfo(byte[] requestData) {
		int stringLength = 0;
		while (requestData[stringLength] != 0) {
			stringLength++;
		}
		
		String symbolString = new String(requestData, 0, stringLength);
		int offset = stringLength+1;
		
		int fieldID = ByteSwap.BA2INT(requestData, offset);
		
		return symbolString + " fieldID: " + Integer.toString(fieldID);
	}
	
	public long getStopTime() {
		return stopTime;
	}
	
	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}
	
	public void setStopTime() {
		setStopTime(System.currentTimeMillis());
	}
	
	/**
	 * The first call fixes stopTime if it is still zero, so later calls return the same duration
	 * rather than a growing one.
	 */
	public long calcRoundTripTime() {
		if (this.stopTime == 0) {
			setStopTime();
		}
		return stopTime - creationTime;
	}

	public boolean isTrackResponseTime() {
		return trackResponseTime;
	}

	public void setTrackResponseTime(boolean trackResponseTime) {
		this.trackResponseTime = trackResponseTime;
	}

	public SymbolData getRequestedIdentifier() {
		return requestIdentifier;
	}

	public void setRequestedIdentifier(SymbolData requestedIdentifier) {
		this.requestIdentifier = requestedIdentifier;
	}
	
	/**
	 * Code 8207 replaces the whole prefix with a text built from the group name. Code 8213 appends
	 * the limit text only when two minutes have passed since any instance last showed it;
	 * otherwise only the prefix is returned. For example, it is shown at t=0, returns the bare
	 * prefix at t=60000, and is shown again at t=120000. All other codes append
	 * Util.getErrorMessage.
	 */
	public String getErrorMessage(int code, String symbolString)
	{
		String errorMessage = "Error Message: " + code + " = 0x" + Integer.toHexString(code) + ", symbol=" + symbolString + ": ";
		
		switch(code)
		{
			case 8207: {
				errorMessage = getGroupName() + " Service not available in the requested domain";
				break;
			}
			case 8213:{
				long currentTime = System.currentTimeMillis();
				if(currentTime - PendingRequest.subscriptionLimitErrorTime >= SUBSCRIPTION_LIMIT_ERROR_TIME_LIMIT) {
					errorMessage += "Symbol subscription limit has been reached, please contact support.";
					PendingRequest.subscriptionLimitErrorTime = currentTime;
				}
				break;
			}
			default: {
				errorMessage += Util.getErrorMessage(code, symbolString);
				break;
			}	
    	}
		return errorMessage; 
	}

	public int getOriginalResponseSize() {
		return originalResponseSize;
	}

	public String getGroupName() {
		return PendingRequest.getGroupName(group);
	}
	
	/**
	 * Groups outside the listed codes map to an empty string, so the 8207 message then begins with
	 * a space.
	 */
	public static String getGroupName(int group) {
		String returnString = "";
		switch (group) {
			case 12:
			case 50:
				returnString = "Quote";
				break;
			case 13:
				returnString = "News";
				break;
			case 14:
				returnString = "Price";
				break;
			case 24:
			case 40:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 73:
			case 106:
				returnString = "Depth of Book";
				break;
			case 11:
			case 21:
				returnString = "Router";
				break;
			case 10:
				returnString = "Authentication";
				break;
			case 15:
				returnString = "History";
				break;
			case 29:
				returnString = "Economic Indicator";
				break;
			case 32:
				returnString = "Order Imbalance";
				break;
			case 19:
				returnString = "Filter";
				break;
			case 49:
				returnString = "Reverse Filter";
				break;
			case 25:
			case 47:
				returnString = "Option";
				break;
			case 20:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 112:
			case 113:
			case 114:
				returnString = "Field";
				break;
		}

		return returnString;
	}

	public NRequestListener getListener() {
		return listener;
	}

	public NHistoryListener getHistoryListener() {
		return historyListener;
	}

	public NHistoryRequest getHistoryRequest() {
		return historyRequest ;
	}

	public OCDataReceivedListener getOptionsDataListener() {
		return optionsDataListener ;
	}

	public void setListener(NRequestListener listener) {
		this.listener = listener;
	}

	public void setHistoryListener(NHistoryListener historyListener) {
		this.historyListener = historyListener;
	}

	public void setHistoryRequest(NHistoryRequest historyRequest) {
		this.historyRequest = historyRequest ;
	}
	
	public void setOptionsDataListener(OCDataReceivedListener optionsDataListener) {
		this.optionsDataListener = optionsDataListener ;
	}

	/**
	 * Only the caller data is accessed under the instance lock; the other fields are read and
	 * written without synchronization.
	 */
	public synchronized Object getCallerData() {
		return callerData;
	}

	public synchronized void setCallerData(Object callerData) {
		this.callerData = callerData;
	}
	
	public int getCompressionError() {
		return compressionError;
	}

	/**
	 * Returns "" rather than null when there is no identifier or it has no TSymInfo.
	 */
	public String getSymbol() {
		
		String symbol = "";
		if(getRequestedIdentifier() != null && getRequestedIdentifier().getTSymInfo() != null) {
			symbol = getRequestedIdentifier().getTSymInfo().getSymbol();
		}
		
		return symbol;
	}
	
	/**
	 * Returns 0 under the same conditions that make getSymbol return "".
	 */
	public int getExchange() {
		
		int exchInt = 0;
		
		if(getRequestedIdentifier() != null && getRequestedIdentifier().getTSymInfo() != null) {
			exchInt = getRequestedIdentifier().getTSymInfo().getExchangeInt();
		}
		
		
		return exchInt;
	}
}
