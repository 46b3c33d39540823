/*
 * Decodes option-chain and symbol-resolution reply packets from the server and turns them into
 * OptionData entries on the OptionChain objects held by the "OCPortfolio" subscriber.
 * processPacket dispatches on the message ID. The chain handlers map the reply's request ID back
 * to a master symbol through OCPortfolio, walk the binary payload, and build one OptionData per
 * option symbol, marking it call or put from one character of its symbol. They then tell the chain
 * that adding is finished. Successful typed chain replies are kept in a static, byte-bounded
 * least-recently-used cache shared by every OCReader instance. setServerConnection has to run
 * before packets arrive, because most handlers read serverConnection.
 */
package com.rentazo.fa.data.oc;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.NRequestListener;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.connection.PendingRequest;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * this is the processor which handles packets returned from servers
 */
public class OCReader implements PacketReader {
	/**
	 * Distance back from the end of a short option symbol to its call/put character: a symbol of
	 * length 8 is read at index 6.
	 */
	protected static int oldMonthCharacterIndex = 2;
	/**
	 * Distance back from the end for symbols longer than five characters, and the tail length used
	 * by convertOPRAToOCCFormat; in a 21-character symbol the character at index 9 is read.
	 */
	protected static int newMonthCharacterIndex = 12;
	/**
	 * Non-futures call/put characters below 'M' (that is, 'A' to 'L') count as calls, and 'M' or
	 * above as puts, matching the A–L call range in convertOPRAToOCCFormat.
	 */
	private static final char firstPutChar = 'M';
	private final static byte SPACE_BYTE = (byte) 0x20;
	private final static String DASH_STRING = " ";
	protected NServerConnection serverConnection;
	/**
	 * Static, so one cache and one size limit serve every reader instance and every connection.
	 */
	private static OptionChainPacketCache ocPacketCache = new OptionChainPacketCache();
	/**
	 * Least-recently-used store of whole chain reply packets, keyed by the master symbol's
	 * subscribed string; mostRecentLast holds the keys oldest first, and both collections are only
	 * touched under listLock.
	 */
	private static class OptionChainPacketCache {
		/**
		 * Default limit of 20,000,000 bytes, measured as the sum of PacketInfo.getLength() over
		 * cached packets.
		 */
		public static final long DEFAULT_MAX_CACHE_BYTES = 20 * 1000 * 1000;
		private final boolean DO_CACHING = true;
		private final HashMap<String, PacketInfo> map = new HashMap<String, PacketInfo>();
		private final ArrayList<String> mostRecentLast = new ArrayList<String>();
		private final Object listLock = new Object();
		private final long maxCacheBytes;
		public OptionChainPacketCache() {
	        // Long.getLong falls back to the default when the system property is absent or not a
	        // number; a zero or negative value turns caching off.
	        long size = Long.getLong("optionChainPacketMaxCacheBytes", DEFAULT_MAX_CACHE_BYTES);
	        if (size > 0) {
	        	maxCacheBytes = size;
	        } else {
	        	maxCacheBytes = 0;
	        }
		}
		public void dispose() {
			clear();
		}
		public void clear() {
			synchronized (listLock) {
				map.clear();
				mostRecentLast.clear();
			}
		}		
		private boolean isCaching() {
			return (maxCacheBytes > 0 && DO_CACHING);
		}
		/**
		 * Storing an existing key replaces its packet and moves it to the newest position; the
		 * size check runs after the lock is released and takes it again itself.
		 */
		public void put(String key, PacketInfo chainPacket) {
			if (!isCaching()) return;
			
			if (key == null || key.length() == 0 || chainPacket == null) return;
			boolean found = false;
			synchronized (listLock) {
				map.put(key, chainPacket);
				// remove returns true only when the key was already listed, so the log line below
				// is written only on a key's first insertion.
				found = mostRecentLast.remove(key);
				mostRecentLast.add(key);
			}
			if (!found) StringOut.println("Option Chain Packet Cache - caching option chain " + key + ", length: " + Integer.toString(chainPacket.getLength()));
			checkMaxCacheSize();
		}
		/**
		 * A hit moves the key to the end of mostRecentLast so it is the last to be evicted; a miss
		 * leaves the order unchanged.
		 */
		public PacketInfo get(String key) {
			if (!isCaching()) return null;
			
			if (key == null || key.length() == 0) return null;
			PacketInfo chainPacket = null;
			synchronized (listLock) {
				chainPacket = map.remove(key);
				if (chainPacket != null) {
					map.put(key, chainPacket);
					mostRecentLast.remove(key);
					mostRecentLast.add(key);
				}
			}
			return chainPacket;
		}
		/**
		 * Walks from newest to oldest, summing packet lengths; once the running total exceeds the
		 * limit, every older entry is dropped. With a 20,000,000 limit and entries of 12M, 9M and
		 * 5M bytes (newest first), the 9M entry pushes the total to 21M and is kept, and the 5M
		 * entry is removed. Walking backwards lets remove(x) avoid shifting indices still to be
		 * visited.
		 */
		private void checkMaxCacheSize() {
			if (!isCaching()) return;
			
			synchronized (listLock) {
				long totalBytes = 0;
				for (int x = mostRecentLast.size() - 1; x >= 0; x--) {
					String key = mostRecentLast.get(x);
					if (totalBytes > maxCacheBytes) {
						mostRecentLast.remove(x);
						map.remove(key);
					} else {
						PacketInfo chainPacket = map.get(key);
						if (chainPacket != null) {
							long len = chainPacket.getLength();
							totalBytes += len;
						}									
					}
				}
			}
		}
	}
	@Override
	public void connectionEstablished() {
	}
	/* (non-Javadoc)
	 * @see com.rentazo.connection.PacketReader#setServerConnection(com.rentazo.fa.data.NServerConnection)
	 */
	@Override
	public void setServerConnection(NServerConnection serverConnection) {
		// Required before any packet is processed; the handlers reach OCPortfolio, pending
		// requests and user data through this connection.
		this.serverConnection = serverConnection;
	}
	/* (non-Javadoc)
	 * @see com.rentazo.connection.PacketReader#processPacket(com.rentazo.connection.PacketInfo)
	 */
	@Override
	public void processPacket(PacketInfo packetInfo) {
		// Message IDs not listed here are ignored; 2624 and 2625 are acted on only when they carry
		// error code 8210.
		switch(packetInfo.getMessage()) {
			case 1223 :
				processResolveUnderlier(packetInfo);
				break;
			case 2223 :
			case 2633 :
				processResolveUnderlierWithType(packetInfo);
				break;
			case 2605 :
				processResolveString(packetInfo);
				break;
			case 2603 :
				processRefreshUnderlierSymbol(packetInfo);
				break;			
			case 2624 :
			case 2625 :
				if (packetInfo.getErrorCode()== 8210)
				{
					doBestFieldNotSupported(packetInfo);
				}
				break;			
		}	
	}
	private void doBestFieldNotSupported(PacketInfo packetInfo) 
	{  // we don't have this best field on the server, so pass an error
     	// When the request is no longer pending nothing happens; otherwise the error code is
     	// stored on the SymbolAttributeData the caller attached, which the cast requires the
     	// caller data to be.
     	PendingRequest pendingRequest = serverConnection.getPendingRequest(packetInfo.getRequestID()); 
		if (pendingRequest != null) {
			SymbolAttributeData symbolAttrData = (SymbolAttributeData)pendingRequest.getCallerData();
			if (symbolAttrData!=null)
			{
				symbolAttrData.setError(packetInfo.getErrorCode());
			}
		}
	}
	private void processResolveUnderlierWithType(PacketInfo packetInfo) 
	{
		
		// Handles the typed chain replies 2223 and 2633; the 2633 flag is passed to
		// finishedAddingOptionInfo both on error and on success.
		if (serverConnection == null) return;
	 	OCPortfolio ocPortfolio = (OCPortfolio) serverConnection.getUserData().getSubscriber("OCPortfolio");
	 	if (ocPortfolio == null) return;
	 	// Consumes the request-ID-to-symbol mapping in OCPortfolio, so the chain is found by the
	 	// master symbol's subscribed string.
	 	String masterSymbol = ocPortfolio.removeRequest(packetInfo.getRequestID());
	 	SymbologyInfo masterSymbologyInfo = new SymbologyInfo(masterSymbol);
	 	OptionChain optionChain = ocPortfolio.getOptionChain(masterSymbologyInfo.getSubscribedString());
		// On a reply error the chain gets no options from this packet: codes 8210 and 8207 resend
		// as message 1223, and any other code is recorded before the chain is marked finished.
		if (optionChain == null || packetInfo.getErrorCode() != 0) {
			if (optionChain != null) {
				if (packetInfo.getErrorCode() == 8210 ||
						packetInfo.getErrorCode() == 8207) {
					// retry the chain query with the plain underlier request
					ocPortfolio.sendSubscribe(masterSymbol, optionChain.getSymbolData(), true, (short) 1223);
				} else {
					optionChain.setErrorCode(packetInfo.getErrorCode());
					optionChain.finishedAddingOptionInfo(packetInfo.getMessage() == 2633);
				}
			}
			return;
		}
		// The payload is a run of records, each a 4-byte ID, a 4-byte length and then length bytes
		// of value; index moves past the value after every record, so unknown IDs are skipped.
		byte[] packet = packetInfo.getTickPacket();
		int index = packetInfo.getIndex();
		int type = 0;
		int exerciseType = -1;
		long strike = 0;
		int expire = 0;
		// A value of -2 means the field was not sent for this option (exerciseType uses -1);
		// finishPreviousOptionSymbol checks contrSizeDblBase against -2 to decide whether a double
		// contract size exists.
		int contrSize = -2;
		long contrSizeDblBase = -2;
		int contrSizeDblExp = 0;
		int strikeQty = -2;
		int premiumMult = -2;
		int strikeMult = -2;
		TSymInfo symInfo = null;
		int length = 0;
		int symbolSize = 0;
		String altBBGID = "";
		int timeStamp = packetInfo.getTickTime();
			
		boolean done = false;
		// Parsing stops only on record 901, which also flushes the option gathered since the last
		// 906.
		while (!done) {
			int id = ByteSwap.BA2INT(packet, index);
	        index += 4;
	        length = ByteSwap.BA2INT(packet, index);
	        index += 4;
	        switch(id) {
	            case 901 : // end of the option list
	            	// finished the last option symbol
	            	finishPreviousOptionSymbol(optionChain, symInfo, type, exerciseType, strike, expire, 
	            			contrSize, contrSizeDblBase, contrSizeDblExp, strikeQty, premiumMult, strikeMult, altBBGID, timeStamp);
	            	done = true;
	            	break;

	            case 902 : // symbol info
                    symInfo = new TSymInfo(packet, index);
	            	break;
	            	
	            case 903 : // option type
	            	type = ByteSwap.BA2INT(packet, index);
                	break;

	            case 904 : // strike
	            	strike = ByteSwap.BA2INT(packet, index);
	                break;

	            case 905 : // expire date
	            	expire = ByteSwap.BA2INT(packet, index);
                	break;

	            // Record 906 opens a new option, so the fields gathered so far belong to the
	            // previous one; on the first 906 symInfo is still null and the flush returns
	            // without adding anything.
	            case 906 : // start of the next option symbol
	                // finished the previous option symbol
	            	// process
	            	finishPreviousOptionSymbol(optionChain, symInfo, type, exerciseType, strike, expire, 
	            			contrSize, contrSizeDblBase, contrSizeDblExp, strikeQty, premiumMult, strikeMult, altBBGID, timeStamp);

	        		// clear variables
	            	symInfo = null;
	            	// Reset so no field leaks from one option into the next; each option starts
	            	// from the same sentinels as at the top of the method.
	            	type = 0;
	            	strike = 0;
	            	expire = 0;
	            	contrSize = -2;
	            	contrSizeDblBase = -2;
	            	contrSizeDblExp = 0;
	            	strikeQty = -2;
	            	premiumMult = -2;
	            	strikeMult = -2;
	            	exerciseType = -1;
       	            symbolSize = ByteSwap.BA2INT(packet, index);
       	            altBBGID = "";
	            	break;
	                
	            case 908 : // contract size
	            	contrSize = ByteSwap.BA2INT(packet, index);
	                break;
	                
	            case 909 : // strike quantity
	            	strikeQty = ByteSwap.BA2INT(packet, index);
	            	break;
	            	
	            case 910 : // premium multiplier
	            	premiumMult = ByteSwap.BA2INT(packet, index);
	                break;
	                
	            case 911 : // strike multiplier
	            	strikeMult = ByteSwap.BA2INT(packet, index);
	            	break;
            	            	
	            case 912 : // extended symbol info
	            	// The extended form replaces any symInfo read from a 902 record for the same
	            	// option.
	            	symInfo = new TSymInfo(packet, index, false, true);
	                break;
	                
            	case 913 : // extended strike
                    // An 8-byte strike from record 913 overrides a 4-byte strike from 904,
                    // whichever came first in the stream.
                    strike = ByteSwap.BA2Long(packet, index);
                    break;

            	case 914 : // exercise type
                    // A single unsigned byte, giving 0 to 255.
                    exerciseType = (packet[index] & 0xFF);
                    break;
                    
            	case 915 : // contract size base
                    contrSizeDblBase = ByteSwap.BA2Long(packet, index);
                    break;

            	case 916 : // contract size exponent
            		contrSizeDblExp = ByteSwap.BA2INT(packet, index);
                    break;

            	case 917 : // alternate BBG id
            		altBBGID = Util.createStringFromBytes(packet, index).trim();
                    break;

                    default :
                    	break;
	        }
	        index += length;
		}
		
		// Called only after the whole payload is read, so chain listeners see a complete set of
		// calls and puts.
		optionChain.finishedAddingOptionInfo(packetInfo.getMessage() == 2633);
		
		// Only error-free replies that produced option info with calls or puts are cached, keyed
		// so that getCachedOptionChainPacket can return the same packet later.
		if (packetInfo.getErrorCode() == 0 && optionChain.getHaveOptionInfo() && optionChain.getHaveCallsOrPuts()) {			
			ocPacketCache.put(masterSymbologyInfo.getSubscribedString(), packetInfo);			
		}
	} // processResolveUnderlierWithType
	private void finishPreviousOptionSymbol(OptionChain optionChain, TSymInfo symInfo, 
			int type, int exerciseType, long strike, int expire, int contrSize, long contrSizeDblBase, int contrSizeDblExp, int strikeQty, int premiumMult, int strikeMult, String altBBGID, int timeStamp) 
	{
		// Nothing is added until a symbol record has been seen for the option.
		if( optionChain == null || symInfo == null) return;
		int center = symInfo.getCenter();
		String str = symInfo.getSymbol();
		
		// A center byte other than a space is appended after a space: symbol "ABC" with center 'X'
		// becomes "ABC X".
		if (center != SPACE_BYTE) {
			str += DASH_STRING + (char) center;
		}
		str = str.toUpperCase();
		// Wrapped into the pipe-delimited symbology form, for example "T|ABC X|||||", with the
		// type fields set explicitly below.
		str = "T" + "|" + str + "|" + "|" + "|" + 
					"|" + "|";
		SymbologyInfo symbologyInfo = new SymbologyInfo(str);
		symbologyInfo.setIdType("T");
		symbologyInfo.setSymbolType("O");
		symbologyInfo.setExchangeCode(symInfo.getExchangeInt());
		OptionData optionData = new OptionData(optionChain, (UserData) serverConnection.getUserData());
		optionData.setSymbologyInfo(symbologyInfo);
		optionData.setTSymInfo(symInfo);
		optionData.setCreatedByChain(true);
		GregorianCalendar expireDate = calcExpireDate(expire);
		optionData.setExpireDate(expireDate);
		SymbolData underlierSymbolData = optionChain.getSymbolData();
		optionData.setUnderlierSymbolData(underlierSymbolData);
		int priceBase = symInfo.getBase();
		// The strike is scaled using the symbol's own price base.
		optionData.setStrikePrice(NumberFormatUtil.getDoubleValue(strike, priceBase));
		optionData.setCenterMask(OptionChain.createCenterMask(center));
		optionData.setOptionType(type);
		optionData.setExerciseType(exerciseType);
		optionData.setContrSize(contrSize);
		Double contrSizeDbl = null;
		// A double contract size exists only when record 915 arrived: base 125 with exponent -1
		// gives 125 × 0.1, rounded to 8 decimals, which is 12.5; exponent 0 uses the base
		// unchanged.
		if (contrSizeDblBase != -2) {
			double d = 1;
			if (contrSizeDblExp != 0)
				d = Math.pow(10, contrSizeDblExp);
			contrSizeDbl = Util.strictRound(contrSizeDblBase * d, 8);
		}
		optionData.setContrSizeDbl(contrSizeDbl);
		optionData.setStrikeQty(strikeQty);
		optionData.setPremiumMult(premiumMult);
		optionData.setStrikeMult(strikeMult);
		optionData.setTimeStamp(timeStamp);
		optionData.setPutCallCharacterIndex(-1);
		// Default call/put character: second from the end, used when neither branch below replaces
		// it.
		char optionCallOrPutChar = symInfo.getSymbol().charAt(symInfo.getSymbol().length() - oldMonthCharacterIndex);
		boolean isFuturesOption = false;
		Map<String, String> alternateIDs = new HashMap<String, String>();
		// The "BLT" entry holds the value of record 917, or an empty string when that record was
		// absent for this option.
		alternateIDs.put("BLT", altBBGID);
		symInfo.setAlternateIDs(alternateIDs);
		// Symbols containing ';' after the first character are futures options; the character
		// right after the second ';' decides, so "AB;7;P100" gives 'P'. With only one ';' the
		// second search returns -1 and the first character is used.
		if (symInfo.getSymbol().indexOf(';') > 0) {
			// Futures option, need to get call or put character past custom delimiter
			int futureMonthCharacterIndex = 0;
			String tempSym = symInfo.getSymbol();
			futureMonthCharacterIndex = tempSym.indexOf(';'); // first token
			futureMonthCharacterIndex = tempSym.indexOf(';', futureMonthCharacterIndex + 1); // second token
			optionCallOrPutChar = symInfo.getSymbol().charAt(futureMonthCharacterIndex + 1);
			optionData.setMonthCharacterIndex(-1);
			optionData.setPutCallCharacterIndex(1);
			isFuturesOption = true;
		} else if (symInfo.getSymbol().length() > 5) {
			try {
				optionCallOrPutChar = symInfo.getSymbol().charAt(symInfo.getSymbol().length() - newMonthCharacterIndex);
				optionData.setMonthCharacterIndex(newMonthCharacterIndex);
			} catch (Exception e) {    		        			
				StringOut.println("Error Processing Call/Put information for: " + str);
			}
		}
		// Futures options are calls only on 'C' and puts on any other character, while other
		// options use the 'M' split.
		if (isFuturesOption) {
			if (optionCallOrPutChar == 'C') {
				optionChain.addCallOption(optionData);
				optionData.setIsCall(true);
			} else {
				optionChain.addPutOption(optionData);
				optionData.setIsCall(false);
			}
		} else {
			if (optionCallOrPutChar < OCReader.firstPutChar) {
				optionChain.addCallOption(optionData);
				optionData.setIsCall(true);
			} else {
				optionChain.addPutOption(optionData);
				optionData.setIsCall(false);
			}
		}
		// Marked complete only after the option has been placed in the chain and its call flag
		// set.
		optionData.setOptionDataComplete();
	}
	private void processResolveUnderlier(PacketInfo packetInfo)  
	{
		// Handles message 1223 replies, which are also the fallback resend from the typed handler.
		if (serverConnection == null) return;
	 	OCPortfolio ocPortfolio = (OCPortfolio) serverConnection.getUserData().getSubscriber("OCPortfolio");
	 	if (ocPortfolio == null) return;
	 	String masterSymbol = ocPortfolio.removeRequest(packetInfo.getRequestID());
	 	SymbologyInfo masterSymbologyInfo = new SymbologyInfo(masterSymbol);
	 	OptionChain optionChain = ocPortfolio.getOptionChain(masterSymbologyInfo.getSubscribedString());

		// Unlike the typed path, an error here notifies the chain's listeners with the code
		// instead of marking the chain finished.
		if (optionChain == null || packetInfo.getErrorCode() != 0) {
			if (optionChain != null) {
				optionChain.setErrorCode(packetInfo.getErrorCode());
				optionChain.notifyListeners(packetInfo.getErrorCode());
			}
			return;
		}
		byte[] packet = packetInfo.getTickPacket();
		int index = packetInfo.getIndex();
		// The payload starts with a 4-byte total length that includes the length field itself; the
		// loop runs while index is below start + totalLength, so a total of 4 means no options.
		int totalLength = packetInfo.getIndex();
		totalLength = ByteSwap.BA2INT(packet, index);
	    index += 4;
	    int strike = 0;
		int expireSeconds = 0;
		
		// Each entry is a 4-byte strike, a 4-byte expiry in seconds, six single-byte symbol
		// attributes and a zero-terminated symbol.
		while (index - totalLength < packetInfo.getIndex()) {
	    	strike = ByteSwap.BA2INT(packet, index);
	        index += 4;
		    expireSeconds = ByteSwap.BA2INT(packet, index);
	        index += 4;
			GregorianCalendar expireDate = calcExpireDate(expireSeconds);
			TSymInfo symInfo = new TSymInfo();
	        symInfo.setType(packet[index++]);
	        symInfo.setExchange(packet[index++]);
	        symInfo.setCenter(packet[index++]);
	        symInfo.setCountry(packet[index++]);
	        symInfo.setBase(packet[index++]);
	        symInfo.setSource(packet[index++]);
			int length = 0;
	        // Counts bytes up to the zero terminator; the String is built with the platform
	        // default charset.
	        for (int i = 0; packet[i+index]!=0; i++)
	            length++;
	        String str = new String(packet, index, length);
	        index+=length;
	        index++;  // skip null terminator
	        symInfo.setSymbol(str);
			int center = symInfo.getCenter();
			String baseSymbol = str;
			if (center != OCReader.SPACE_BYTE) {
				baseSymbol += OCReader.DASH_STRING + (char) center;
			}
			// This path adds ",O" to the symbol, giving for example "T|ABC X,O|||||", and sets
			// only the ID type on the symbology.
			baseSymbol += ",O";
			baseSymbol = baseSymbol.toUpperCase();
			baseSymbol = "T" + 
					"|" + baseSymbol + "|" + "|" + 
					"|" + "|" + "|";
			SymbologyInfo symbologyInfo = new SymbologyInfo(baseSymbol);
			symbologyInfo.setIdType("T");
			OptionData optionData = new OptionData(optionChain, 
							(UserData) serverConnection.getUserData());
			optionData.setSymbologyInfo(symbologyInfo);
			optionData.setTSymInfo(symInfo);
			optionData.setExpireDate(expireDate);
			SymbolData underlierSymbolData = optionChain.getSymbolData();
			optionData.setUnderlierSymbolData(underlierSymbolData);
			int priceBase = symInfo.getBase();
			optionData.setStrikePrice(NumberFormatUtil.getDoubleValue(strike, priceBase));
			optionData.setCenterMask(OptionChain.createCenterMask(center));
			char optionCallOrPutChar = str.charAt(str.length() -
											oldMonthCharacterIndex);
			// A length check replaces the exception handling of the typed path: symbols shorter
			// than twelve characters keep the second-from-last character.
			if (str.length() > 5 && str.length() >= newMonthCharacterIndex) {
				optionCallOrPutChar = str.charAt(str.length() -
											newMonthCharacterIndex);								
				optionData.setMonthCharacterIndex(newMonthCharacterIndex);								
			}
			if (optionCallOrPutChar < OCReader.firstPutChar) {
				optionChain.addCallOption(optionData);
				optionData.setIsCall(true);
			} else {
				optionChain.addPutOption(optionData);
				optionData.setIsCall(false);
			}
			optionData.setOptionDataComplete();
	   }
		// Always passes false here, unlike the typed path, which passes true for message 2633.
		optionChain.finishedAddingOptionInfo(false);
	} // processResolveUnderlier
	/**
	 * Calculates expire date of option from seconds from 1970.
	 */
	protected GregorianCalendar calcExpireDate(int expireSeconds) {
		// Multiplying by the long 1000L keeps the product out of int range: 1,700,000,000 seconds
		// would overflow an int when multiplied by 1000.
		long expireMillis = expireSeconds * 1000L;
		GregorianCalendar expireDate = new NCalendar();
		// The time zone only affects how the calendar's fields read; the instant comes from the
		// epoch milliseconds set next.
		expireDate.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		expireDate.setTimeInMillis(expireMillis);
		return expireDate;
	}
	public void processRefreshUnderlierSymbol(PacketInfo packetInfo) 
	{
	    byte[] packet = null;
	    int index;
		int expireSeconds;
		long strike;
		if (serverConnection == null)
			return;
	    // Handles message 2603, which fills in a single option OCPortfolio holds as an orphan for
	    // the requested symbol; a reply whose symbol has no orphan is ignored.
	    if (packetInfo.getErrorCode() == 0) {
	    	OCPortfolio ocPortfolio = (OCPortfolio)serverConnection.getUserData().getSubscriber("OCPortfolio");
	    	if (ocPortfolio == null) return;
	    	String requestedSymbol = ocPortfolio.removeRequest(packetInfo.getRequestID());
	    	OptionData optionData = ocPortfolio.getOrphanOptionData(requestedSymbol);
	    	if(optionData!=null)
	    	{
	    		StringOut.println("received Orphan OptionData for " + requestedSymbol);
	 		    SymbologyInfo requestedSymbologyInfo = new SymbologyInfo(requestedSymbol);
	 		    // From here on requestedSymbol holds the symbology symbol string rather than the
	 		    // full subscribed form, and all character positions below are taken from it.
	 		    requestedSymbol = requestedSymbologyInfo.getSymbologySymbolString();
	    		packet = packetInfo.getTickPacket();
	    		index = packetInfo.getIndex();
	    		expireSeconds = ByteSwap.BA2INT(packet, index);
	            index += 4;
	            boolean useLongStrike=false;
	            // A 4-byte strike of -1 marks that an 8-byte strike follows, and that price base
	            // 27 is used instead of the underlier's base.
	            strike = ByteSwap.BA2INT(packet, index);
	            if (strike==-1)
	            {
	            	useLongStrike=true;
	                index += 4;		            	
	                strike = ByteSwap.BA2Long(packet, index);
	                index+=8;
	            }
	            else
	            	index += 4;
	            // Six single-byte attributes of the underlier follow the strike, then its
	            // zero-terminated symbol.
	            TSymInfo underlyerTSymInfo = new TSymInfo();
		        underlyerTSymInfo.setType(packet[index++]);
		        underlyerTSymInfo.setExchange(packet[index++]);
		        underlyerTSymInfo.setCenter(packet[index++]);
		        underlyerTSymInfo.setCountry(packet[index++]);
		        underlyerTSymInfo.setBase(packet[index++]);
		        underlyerTSymInfo.setSource(packet[index++]);		            
	            int strikePriceBase = (useLongStrike)?27:underlyerTSymInfo.getBase();
	            int length = 0;
	            for (int i = 0; packet[i + index] != 0; i++) {
	                length++;
	            }
	            String underlyerSymbolString = new String(packet, index, length);
	            index+=length;
	            index++;  // skip null terminator
	            underlyerTSymInfo.setSymbol(underlyerSymbolString);
			    GregorianCalendar expireDate = calcExpireDate(expireSeconds);
			    optionData.setExpireDate(expireDate);
			    optionData.setStrikePrice(NumberFormatUtil.getDoubleValue(strike, strikePriceBase));
	            optionData.setUnderlier(underlyerSymbolString);
	            optionData.setUnderlierTSymInfo(underlyerTSymInfo);
	            optionData.setDeltaDirty(true);
	            // The option's own TSymInfo starts as a copy of the underlier's, then takes the
	            // requested symbol and exchange 12.
	            TSymInfo unsubscribeTSymInfo = (TSymInfo)underlyerTSymInfo.clone();
	            unsubscribeTSymInfo.setSymbol(requestedSymbol);
	            unsubscribeTSymInfo.setExchange(12);
	            // For futures symbols with at least three ';'-separated parts, the second part is
	            // parsed as the exchange code and the extended structure is switched on; a
	            // non-numeric part prints a stack trace and exchange 12 stays.
	            if (requestedSymbol.indexOf(';') > 0) {
	            	// Futures option, get exchange code out of symbol
	            	String[] symArr = requestedSymbol.split(";");
	            	if (symArr.length >= 3) {
	            		try {
	            			int s2TCode = Integer.parseInt(symArr[1]);
	            			unsubscribeTSymInfo.setUseExtendedStructure(true);
	                		unsubscribeTSymInfo.setExchange(s2TCode);
	            		} catch (NumberFormatException nfe) {
	            			nfe.printStackTrace();
	            		}
	            	}
	            }
	    		optionData.setTSymInfo(unsubscribeTSymInfo);
	            // Call/put positions are counted back from ",O" when present, otherwise from the
	            // end of the symbol.
	            index = requestedSymbol.indexOf(",O");
	            if (index < 0) {
	                index = requestedSymbol.length();
	            }
	            char optionCallOrPutChar = requestedSymbol.charAt(index - oldMonthCharacterIndex);
				boolean isFuturesOption = false;
				if (requestedSymbol.indexOf(';') > 0) {
					// Futures option, need to get call or put character past custom delimiter
					String tempSym = requestedSymbol;
					int futureMonthCharacterIndex = tempSym.indexOf(';'); // first token
					futureMonthCharacterIndex = tempSym.indexOf(';', futureMonthCharacterIndex + 1); // second token
					optionCallOrPutChar = requestedSymbol.charAt(futureMonthCharacterIndex + 1);
					isFuturesOption = true;
					optionData.setMonthCharacterIndex(-1);
	        		optionData.setPutCallCharacterIndex(1);
				} else if (requestedSymbol.length() > 5) {
	                optionCallOrPutChar = requestedSymbol.charAt(index - newMonthCharacterIndex);                                           
	                optionData.setMonthCharacterIndex(newMonthCharacterIndex);
	            }
	            if (isFuturesOption) {
	            	if (optionCallOrPutChar == 'C') {
	            		optionData.setIsCall(true);
	            	} else {
	            		optionData.setIsCall(false);
	            	}
	            } else {
		            if (optionCallOrPutChar < firstPutChar) {
		                optionData.setIsCall(true);
		            } else {
		                optionData.setIsCall(false);
		            }
	            }
	            // The option attribute is pushed to the symbol data before completion and listener
	            // notification, so listeners see the updated attributes.
	            optionData.addOptionDataAttributeToAllSymbolDatas();
	            optionData.setOptionDataComplete();
	            optionData.notifyListeners();
	    	}
		} else if (packetInfo.getErrorCode() != 0) {
			StringOut.println("processRefreshUnderlierSymbol error - errorCode: " + packetInfo.getErrorCode());
	    	OCPortfolio ocPortfolio = (OCPortfolio)serverConnection.getUserData().getSubscriber("OCPortfolio");
	    	if (ocPortfolio == null) return;
	    	String requestedSymbol = ocPortfolio.removeRequest(packetInfo.getRequestID());
	    	OptionData optionData = ocPortfolio.getOrphanOptionData(requestedSymbol);
	    	if(optionData!=null)
	    	{
	            // On error the orphan still gets symbology and attributes and is marked complete
	            // with the error code, but notifyListeners is not called on this path.
	            optionData.setSymbologyInfo(new SymbologyInfo(requestedSymbol));
	    		optionData.setError(packetInfo.getErrorCode());
	            optionData.addOptionDataAttributeToAllSymbolDatas();
	            optionData.setOptionDataComplete();	    		
	    	}			
		}
	} // processRefreshUnderlierSymbol
	private void processResolveString(PacketInfo packetInfo) 
	{
        byte[] packet = packetInfo.getTickPacket();
        int index = packetInfo.getIndex();
        TSymInfo symInfo = null;
		// symInfo stays null when the reply has an error or an empty packet; the listener still
		// gets the error code and the caller's SymbologyInfo.
		if (packetInfo.getErrorCode() == 0 && packet.length > 0) 
		{
			symInfo = new TSymInfo(packet, index);
	    }
	    PendingRequest pendingRequest = serverConnection.getPendingRequest(packetInfo.getRequestID());
	    if (pendingRequest != null) {
			NRequestListener listener = pendingRequest.getListener();
			// Only NSymbolResolveListener listeners are told; the caller data is expected to be
			// the SymbologyInfo that was resolved.
			if (listener instanceof NSymbolResolveListener) {
				((NSymbolResolveListener)listener).symbolResolved(packetInfo.getErrorCode(), 
						(SymbologyInfo)pendingRequest.getCallerData(), symInfo);
			}
	    }
	}
    private PortfolioData getPortfolioData() {
        return serverConnection.getUserData().getPortfolio();
    }
    
    /**
     * Returns how many characters at the end of an option symbol follow
     * the underlying symbol.
     */
    public static int getOptionTailLength() {
    	return newMonthCharacterIndex;
    }
    public static String convertOPRAToOCCFormat(String securityName) {
    	String roOccSymbol = null;
    	try {
			// Names of twelve characters or fewer return null. The tail is read as a month letter,
			// two day digits, two year digits and the strike text.
			if (securityName.length() - OCReader.getOptionTailLength() > 0) {
				String tickerSymbol = securityName.substring(0, 
						securityName.length() - OCReader.getOptionTailLength());
				String baseOccSymbol = securityName.substring(tickerSymbol.length());
				String occMonth = baseOccSymbol.substring(0, 1);
				String occDate = baseOccSymbol.substring(1,3);
				String occYear = baseOccSymbol.substring(3,5);
				String occStrike = baseOccSymbol.substring(5);
				// Parsed with the default-locale NumberFormat, which stops at the first character
				// it cannot use.
				double strikePrice = NumberFormat.getInstance().parse(occStrike).doubleValue();
				boolean isCall = false;
				char baseChar = 'M';
				char baseMth = occMonth.charAt(0);
				// Letters A–L give calls, with month = letter - 'A' + 1 ('C' gives 3); any other
				// letter counts from 'M' as a put ('O' gives 3).
				if (baseMth >='A' && baseMth <= 'L') {
					isCall = true;
					baseChar = 'A';
				}
				int monthIndex = baseMth - (baseChar - 1);
				String cp = isCall ? "C" : "P";
				DecimalFormat decimalFormat = new DecimalFormat("00000.000");
				// Strike 50.0 formats as "00050.000", and dropping the point gives the eight
				// digits "00050000".
				String strikeFormatted = decimalFormat.format(strikePrice);
				strikeFormatted = strikeFormatted.replaceAll("\\.", "");
				// The ticker is left-justified to six characters, then come year, two-digit month,
				// day, C or P and the eight-digit strike.
				roOccSymbol = String.format("%1$-6s%2$2s%3$02d%4$2s%5$1s%6$8s", tickerSymbol, occYear, monthIndex,
						occDate, cp, strikeFormatted); 
			}
    	} catch (StringIndexOutOfBoundsException e) {
    		e.printStackTrace();
    	} catch (ParseException pe) {
    		pe.printStackTrace();
    	}
    	return roOccSymbol;
    }

    /**
     * This method will process option data attributes
     */	
	public void processOptionField(SymbolData symbolData, byte[] packet, int index, int fieldID, int timeStamp) {
		// Field IDs other than these three are ignored; each handler changes only symbol data that
		// already carries an OptionData attribute.
		switch(fieldID) {
			case 1590:
				doOptionType(symbolData, packet, index, 1590, timeStamp);
				break;
			case 2348:
				doIsCall(symbolData, packet, index, 2348, timeStamp);
				break;
			case 2349:
				doIsAmericanExercise(symbolData, packet, index, 2349, timeStamp);
				break;
		}
	}
	private void doOptionType(SymbolData symbolData, byte[] packet, int index, int field, int tickTime) {
		OptionData optionData = getOptionData(symbolData);
		if (optionData!=null) {
			// Read as a 4-byte integer at the field's index.
			int value = ByteSwap.BA2INT(packet,index);
			optionData.setOptionType(value);
		}
	}
	private void doIsCall(SymbolData symbolData, byte[] packet, int index, int field, int tickTime) {
		OptionData optionData = getOptionData(symbolData);
		if (optionData!=null) {
			byte value = packet[index++];
			// Any non-zero byte means call.
			optionData.setIsCall((value==0?false:true));
		}
	}
	private void doIsAmericanExercise(SymbolData symbolData, byte[] packet, int index, int field, int tickTime) {
		OptionData optionData = getOptionData(symbolData);
		if (optionData!=null) {
			int value = 0;
			byte byteValue = packet[index++];
			// Any non-zero byte maps to exercise type 1, zero to 0.
			if (byteValue!=0) {
				value = 1;
			}
			optionData.setExerciseType(value);
		}
	}
    private OptionData getOptionData(SymbolData symbolData) {
    	OptionData returnOptionData = null;
    	// The OptionData is reached through attribute 3868, an OptionDataAD wrapper; null when the
    	// symbol data has no such attribute.
    	OptionDataAD optionDataAD = (OptionDataAD)symbolData.getAttribute(3868);
		if (optionDataAD != null) {
			returnOptionData = (OptionData)optionDataAD.getValue();		
	    }
    	return returnOptionData;
    }
	public void clearOptionChainCache() {
		// Clears the static cache, so cached chains are dropped for every reader instance.
		if (ocPacketCache != null) ocPacketCache.clear();
	}
	public PacketInfo getCachedOptionChainPacket(String masterSymbologySubscribedString) {
		// A hit also refreshes the entry's recency; null when caching is off or the key is absent
		// or empty.
		if (ocPacketCache != null) return ocPacketCache.get(masterSymbologySubscribedString);
		return null;
	}
}
