package com.rentazo.fa.data;

import com.rentazo.connection.ServerConnection;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.common.ExchangeSelectionUtil;
import com.rentazo.fa.event.ExchangesCompleteEvent;
import com.rentazo.fa.event.ServerEventBus;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Parses the server's exchange replies into the shared ExchangeCode and CenterCode state and posts
 * a completion event at the end of each exchange list.
 */
public class NSubConnection extends ServerConnection
{
	/**
	 * Only an exchange-group reply whose requestID equals this value replaces the news group.
	 * Other group replies are parsed and then dropped.
	 */
	private int newsGroupRequestID;
	
	/**
	 * Reads exchange IDs from the group records into a fresh list. With a nonzero errorCode
	 * nothing is parsed and only a debug line is logged.
	 */
	private void processExchangeGroup(int errorCode, byte[] tickPacket, int index, int requestID, int numberFields) 
	{
		ArrayList<Integer> exchangeGroupList = new ArrayList<Integer>();
		
		boolean done = false;
		if(errorCode == 0){
			
			while(index < tickPacket.length && !done){
				int fieldID = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				
				int fieldSize = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				int fieldIndex = 0;				
				switch(fieldID){
					case 19: // exchange group begin
						ExchangeCode.log.debug("EXCHANGES", "[SUB_GET_EXCHANGE_GROUP] ---- SUB_GET_EXCHANGE_GROUP Begin ----");
						fieldIndex += 4;
						break;
					case 20: // exchange group ids
						//add to the exchange group
						while(fieldIndex + 4 <= fieldSize && index + fieldIndex + 4 <= tickPacket.length){
							int exchangeID = ByteSwap.BA2INT(tickPacket,index + fieldIndex);
							exchangeGroupList.add(exchangeID);
							StringOut.println("EXCHANGES", "[SUB_GET_EXCHANGE_GROUP] Adding Exchange ( " + exchangeID + " ) to the group list.");
							fieldIndex += 4;
						}
						break;
					case 21: // exchange group end
						//Done
						done = true;
						ExchangeCode.log.debug("EXCHANGES", "[SUB_GET_EXCHANGE_GROUP] ---- SUB_GET_EXCHANGE_GROUP End ----");
						break;
				}
				// Each record is a 4-byte field ID, a 4-byte size, then fieldSize payload bytes.
				// The next record always starts fieldSize bytes on, whatever the case read. A
				// negative size or one past the packet end stops parsing, so a bad length cannot
				// move index backwards or out of range.
				if(fieldSize < 0 || fieldSize > tickPacket.length - index){
					break;
				}
				index += fieldSize;
			}
			
			// An empty list still reaches setNewsGroup when the reply had no ID records.
			if(requestID == newsGroupRequestID) {
				ExchangeCode.setNewsGroup(exchangeGroupList);
			}
		}
		else{
			ExchangeCode.log.debug("EXCHANGES", "[SUB_GET_EXCHANGE_GROUP] ---- SUB_GET_EXCHANGE_GROUP ERROR ---- Error Code was ( " + errorCode + " )");
		}
	}
	
	
	
	private void processExchangeInfo(int errorCode, byte[] tickPacket, int index, int requestID, int numberFields)
	{
		boolean done = false;
		if(errorCode == 0){
			while(index < tickPacket.length && !done){
				int fieldID = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				
				int fieldSize = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				int fieldIndex = 0;
				
				ExchangeCode exchangeCode;
				ExchangeCode newExchangeCode = null;
				
				switch(fieldID){
					case 16: // begin exchange info
						ExchangeCode.log.debug("EXCHANGES", "[SUB_GET_CLIENT_EXCHANGES] ---- SUB_GET_ALL_EXCHANGE_INFO Begin ----");
						break;
					case 17: // exchange data
						//get the exchange id
						int exchangeID = ByteSwap.BA2INT(tickPacket,index+fieldIndex);
						fieldIndex += 4;
						
						//get the long name
						int exchangeName = 0;
						// The scan stops at a zero byte or the packet end. The +1 below then skips
						// the terminator, or one byte past the end when none was found.
						while(index + fieldIndex + exchangeName < tickPacket.length && tickPacket[exchangeName + index + fieldIndex] != 0){
							exchangeName++;
						}
						// new String(byte[], int, int) decodes with the platform default charset.
						String exchangeNameString = new String(tickPacket, index + fieldIndex, exchangeName);
						exchangeName++; //include null char
						fieldIndex += exchangeName;
						
						//get the exchange desc.
						int exchangeDescriptionName = 0;
						while(index + fieldIndex + exchangeDescriptionName < tickPacket.length && tickPacket[exchangeDescriptionName + index + fieldIndex] != 0){
							exchangeDescriptionName++;
						}
						String exchangeDescription = new String(tickPacket, index + fieldIndex, exchangeDescriptionName);
						exchangeDescriptionName++; //include null char
						fieldIndex += exchangeDescriptionName;
						
						// Only an exchange already known to findExchangeCode gets the new name and
						// description. Unknown IDs are not added in this reply.
						exchangeCode = ExchangeCode.findExchangeCode(exchangeID);
						if(exchangeCode != null){
							exchangeCode.setExchangeName(exchangeNameString);
							exchangeCode.setExchangeDescription(exchangeDescription);
						}
						
					case 200: // exchange threshold
						//threshold size, secondary threshold size.
						ByteSwap.BA2INT(tickPacket, index + fieldIndex);
						fieldIndex += 4;
						ByteSwap.BA2INT(tickPacket, index + fieldIndex);
						fieldIndex += 4;
						break;
					case 201: // bid clearing
						//bid clearing (auto bid).
						ByteSwap.BA2INT(tickPacket, index + fieldIndex);
						fieldIndex += 4;
						ByteSwap.BA2INT(tickPacket, index + fieldIndex);
						fieldIndex += 4;
						break;
					case 841: // average pricing supported
						//exchange id, get average pricing.
						int avePriceExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
						fieldIndex += 4;
						byte avePriceFlag = tickPacket[index+fieldIndex];
						fieldIndex++;
						newExchangeCode = ExchangeCode.getExchangeCodeFromList(avePriceExchangeID);
						
						if(newExchangeCode != null){
							newExchangeCode.setAveragePricingSupported(avePriceFlag != 0);
						}
						
						break;
					case 18: // end exchange data
						//Done
						ExchangeCode.setLegacyInfo();
						ExchangeCode.log.debug("EXCHANGES", "[SUB_GET_CLIENT_EXCHANGES] ---- SUB_GET_ALL_EXCHANGE_INFO End ----");
						sendExchangesCompleteEvent();
						break;
				}
				// Same framing as the group reply. Nothing sets done here, so parsing runs until
				// the packet ends or a size is out of range, even after the end record 18.
				if(fieldSize < 0 || fieldSize > tickPacket.length - index){
					break;
				}
				index += fieldSize;
			}
		}
	}
	
	/**
	 * Error 261 falls back to the older exchange request. Any other nonzero code shows a message
	 * to the user instead of parsing.
	 */
	private void processGetClientExchangeExtended(int errorCode, byte[] tickPacket, int index, int requestID, int numberFields){
		if(errorCode == 0){
			//new build arrays and build default list after start of new.
			processClientExchangeInfo(tickPacket, index, requestID, numberFields);
		}else if(errorCode == 261){
			// fall back and ask for the old way
			requestExchangeInfoOld();
		}else{
			// The message is posted through invokeLater, so it reaches listeners on the Swing
			// event thread, not the connection thread.
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run(){
					ExchangeCode.log.debug("EXCHANGES", "[SUB_GET_CLIENT_EXCHANGES_EXTENDED] Call Failed: Something is very wrong, showing message to user");
					
					ServerMessageEvent errorMessage = new ServerMessageEvent(new Object(), 8,
																			10,
																			40,
																			"Exchange Call Failed, No Exchange Information Present");
					EventRegistry.postEvent("ServerMessage", errorMessage);
				}
			});
		}
	}
	
	private void processGetClientExchangeOld(int errorCode, byte[] tickPacket, int index, int requestID, int numberFields){
		if(errorCode == 0){
			//new build arrays and build default list after start of new.
			processClientExchangeInfo(tickPacket, index, requestID, numberFields);
		}else{
			//something is very wrong.
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run(){
					ExchangeCode.log.debug("[SUB_GET_CLIENT_EXCHANGES] Call Failed: Something is very wrong, showing message to user");
					
					ServerMessageEvent errorMessage = new ServerMessageEvent(new Object(), 8,
																			10,
																			40,
																			"Exchange Call Failed, No Exchange Information Present");
					EventRegistry.postEvent("ServerMessage", errorMessage);
				}
			});
		}
	}
	
	
	
	/**
	 * Callers reach this only with errorCode 0. Attribute records (8xx) update an exchange only if
	 * getExchangeCodeFromList already holds it. They must therefore follow that exchange's 17
	 * record, or they are ignored.
	 */
	private void processClientExchangeInfo(byte[] tickPacket, int index, int requestID, int numberFields){
		boolean done = false;
		
		
	
		while(index < tickPacket.length && !done){
			int fieldID = ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			
			int fieldSize = ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			int fieldIndex = 0;
			
			ExchangeCode exchangeCode;
			ExchangeCode newExchangeCode = null;
			switch(fieldID){
				case 16:
					//begin exchanges
					ExchangeCode.log.debug("[SUB_GET_CLIENT_EXCHANGES] ---- SUB_GET_CLIENT_EXCHANGES Start ----");
					break;
				case 17: // exchange data
					//get the exchange id
					int exchangeID = ByteSwap.BA2INT(tickPacket,index+fieldIndex);
					fieldIndex += 4;
					
					//get the long name
					int exchangeName = 0;
					while(index + fieldIndex + exchangeName < tickPacket.length && tickPacket[exchangeName + index + fieldIndex] != 0){
						exchangeName++;
					}
					
					String exchangeNameString = new String(tickPacket, index + fieldIndex, exchangeName);
					exchangeName++; //include null char
					fieldIndex += exchangeName;
					
					//get the exchange desc.
					int exchangeDescriptionName = 0;
					while(index + fieldIndex + exchangeDescriptionName < tickPacket.length && tickPacket[exchangeDescriptionName + index + fieldIndex] != 0){
						exchangeDescriptionName++;
					}
					String exchangeDescription = new String(tickPacket, index + fieldIndex, exchangeDescriptionName);
					exchangeDescriptionName++; //include null char
					fieldIndex += exchangeDescriptionName;
					
					exchangeCode = ExchangeCode.findExchangeCode(exchangeID);
					if(exchangeCode != null){
						exchangeCode.setExchangeName(exchangeNameString);
						exchangeCode.setExchangeDescription(exchangeDescription);
					}
					
					//add to the list of exchanges.
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(exchangeID);
					if(newExchangeCode == null){
						ExchangeCode.newAddExchange(exchangeID, exchangeNameString, exchangeDescription);
					}
					break;
				case 200: // exchange threshold
					//threshold size, secondary threshold size.
					ByteSwap.BA2INT(tickPacket, index + fieldIndex);
					fieldIndex += 4;
					ByteSwap.BA2INT(tickPacket, index + fieldIndex);
					fieldIndex += 4;
					break;
				case 201: // bid clearing
					//bid clearing (auto bid).
					ByteSwap.BA2INT(tickPacket, index + fieldIndex);
					fieldIndex += 4;
					ByteSwap.BA2INT(tickPacket, index + fieldIndex);
					fieldIndex += 4;
					break;
				case 801:
					ByteSwap.BA2INT(tickPacket, index + fieldIndex);
					fieldIndex += 4;
					ByteSwap.BA2INT(tickPacket, index + fieldIndex);
					fieldIndex += 4;
					break;
				case 18:
					//end exchanges
					ExchangeCode.newBuildArrays();
					ExchangeSelectionUtil.buildDefaultList();
					ExchangeCode.log.debug("[SUB_GET_CLIENT_EXCHANGES] ---- SUB_GET_CLIENT_EXCHANGES End ----");
					sendExchangesCompleteEvent();
					break;
				case 841: // average pricing supported
					//exchange id, get average pricing.
					int avePriceExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					byte avePriceFlag = tickPacket[index+fieldIndex];
					fieldIndex++;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(avePriceExchangeID);
					
					if(newExchangeCode != null){
						newExchangeCode.setAveragePricingSupported(avePriceFlag != 0);
					}
					
					break;
				case 837: // supported symbol type
					int symbolTypeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					
					int symbolType = 0;
					while(index + fieldIndex + symbolType < tickPacket.length && tickPacket[symbolType + index + fieldIndex] != 0){
						symbolType++;
					}
					String symbolTypeString = new String(tickPacket, index + fieldIndex, symbolType);
					symbolType++; //include null char
					fieldIndex += symbolType;
					
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(symbolTypeID);
					if(newExchangeCode != null) {
						try {
							// A symbol type that is not a decimal integer is dropped without
							// error.
							int symbolTypeInt = Integer.parseInt(symbolTypeString);
							newExchangeCode.addSupportedSymbolType(symbolTypeInt);
						}
						catch(NumberFormatException nfe) {
							// Do nothing
						}
					}
					break;
				case 839: // MIC code
					int micCodeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(micCodeID);
					
					int micCode = 0;
					while(index + fieldIndex + micCode < tickPacket.length && tickPacket[micCode + index + fieldIndex] != 0){
						micCode++;
					}
					String micCodeString = new String(tickPacket, index + fieldIndex, micCode);
					micCode++; //include null character
					fieldIndex += micCode;
					
					if(newExchangeCode != null){
						newExchangeCode.setMicCode(micCodeString);
					}
					
					break;
					
				case 823: // lookup exchange
					int lookupExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					byte lookupFlag = tickPacket[index+fieldIndex];
					fieldIndex++;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(lookupExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setLookupExchange(lookupFlag != 0);
					}
					break;
					
				case 840: // country code alpha-2
					int countryCode2ID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(countryCode2ID);
					int countryCode2 = 0;
					while(index + fieldIndex + countryCode2 < tickPacket.length && tickPacket[countryCode2 + index + fieldIndex] != 0){
						countryCode2++;
					}
					String countryCodeString2 = new String(tickPacket, index + fieldIndex, countryCode2);
					countryCode2++; //include null character
					fieldIndex += countryCode2;
					
					if(newExchangeCode != null){
						newExchangeCode.setCountryCodeAlpha2(countryCodeString2);
					}
					break;
				case 825: // default exchange
					int defaultExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					byte defaultFlag = tickPacket[index+fieldIndex];
					fieldIndex++;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(defaultExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setDefaultExchange(defaultFlag != 0);
					}
					break;
					
				case 824: // supported exchange
					int supportedExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					byte supportFlag = tickPacket[index+fieldIndex];
					fieldIndex++;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(supportedExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setSupportedExchange(supportFlag != 0);
					}
					break;
				
				case 822: // ECN
					int ecnExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					// Any nonzero flag byte means true, and zero means false; the same rule holds
					// for every 1-byte flag here.
					byte ecnFlag = tickPacket[index+fieldIndex];
					fieldIndex++;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(ecnExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setECN(ecnFlag != 0);
					}
					break;
				
				case 821: // international exchange
					int internationalExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					byte international = tickPacket[index+fieldIndex];
					fieldIndex++;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(internationalExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setInternational(international != 0);
					}
					break;
			
				case 820: // securities and exchange key
					int securitiesAndExchangeKeyID = ByteSwap.BA2INT(tickPacket,index+fieldIndex);
					fieldIndex += 4;
					int securitiesAndExchangeKeyExchange = 0;
					while(index + fieldIndex + securitiesAndExchangeKeyExchange < tickPacket.length && tickPacket[securitiesAndExchangeKeyExchange + index + fieldIndex] != 0){
						securitiesAndExchangeKeyExchange++;
					}
					String securitiesAndExchangeKeyExchangeString = new String(tickPacket, index + fieldIndex, securitiesAndExchangeKeyExchange);
					securitiesAndExchangeKeyExchange++; //include null character
					fieldIndex += securitiesAndExchangeKeyExchange;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(securitiesAndExchangeKeyID);
					if(newExchangeCode != null){
						newExchangeCode.setSecuritiesAndExchangeKey(securitiesAndExchangeKeyExchangeString);
					}
					break;
					
				case 830: // time zone
					int timeZoneExchangeID = ByteSwap.BA2INT(tickPacket,index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(timeZoneExchangeID);
					int timeZoneExchange = 0;
					while(index + fieldIndex + timeZoneExchange < tickPacket.length && tickPacket[timeZoneExchange + index + fieldIndex] != 0){
						timeZoneExchange++;
					}
					String timeZoneExchangeString = new String(tickPacket, index + fieldIndex, timeZoneExchange);
					timeZoneExchange++; //include null character
					fieldIndex += timeZoneExchange;
					if(newExchangeCode != null){
						newExchangeCode.setTimeZoneString(timeZoneExchangeString);
					}
					break;
					
				case 827: // country code
					int countryCodeID = ByteSwap.BA2INT(tickPacket,index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(countryCodeID);
					int countryCode = 0;
					while(index + fieldIndex + countryCode < tickPacket.length && tickPacket[countryCode + index + fieldIndex] != 0){
						countryCode++;
					}
					String countryCodeString = new String(tickPacket, index + fieldIndex, countryCode);
					countryCode++; //include null character
					fieldIndex += countryCode;
					if(newExchangeCode != null){
						newExchangeCode.setCountryCode(countryCodeString);
					}
					break;
					
				case 826: // region
					int regionExchangeID = ByteSwap.BA2INT(tickPacket,index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(regionExchangeID);
					int regionType = 0;
					while(index + fieldIndex + regionType < tickPacket.length && tickPacket[regionType + index + fieldIndex] != 0){
						regionType++;
					}
					String regionString = new String(tickPacket, index + fieldIndex, regionType);
					regionType++;//include null character
					fieldIndex += regionType;
					
					if(newExchangeCode != null){
						newExchangeCode.setExchangeRegion(regionString);
					}
					break;
					
				case 844: // supports user defined spreads
					int userSpreadExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(userSpreadExchangeID);
					// A record of this kind only ever sets the flag. Its absence leaves the
					// previous value unchanged; the same holds for 845 and 846.
					if(newExchangeCode != null){
						newExchangeCode.setUserDefinedSpreadsSupported(true);
					}
					break;
					
				case 845: // no market data exchange
					int noMDExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(noMDExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setNoMDExchange(true);
					}
					break;
					
				case 846: // translation enabled
					int translationEnabledExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(translationEnabledExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setTranslationEnabledExchange(true);
					}
					break;
			}
			// Nothing sets done here, so records after the end record 18 are still parsed. Parsing
			// stops only at the packet end or at a negative or oversized fieldSize.
			if(fieldSize < 0 || fieldSize > tickPacket.length - index){
				break;
			}
			index += fieldSize;
		}
	}
	
	/**
	 * this is just kinda a convenience function
	 * 
	 * send an event notifying folks that we are all done with exchanges
	 */
	private void sendExchangesCompleteEvent(){
		
		// Sent once for each end record, from both the client-exchange and all-exchange-info
		// parsers.
		ServerEventBus.getInstance().post(new ExchangesCompleteEvent());

		
	}
	
	private void processCenterMappings(int errorCode, byte[] tickPacket, int index, int requestID, int numberFields){
		boolean done = false;
		
		if(errorCode == 0){
			while(index < tickPacket.length && !done){
				int fieldID = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				
				int fieldSize = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				
				// Here the size is checked before the payload is read, so a bad length stops
				// parsing before any bytes of that record are used.
				if(fieldSize < 0 || fieldSize > tickPacket.length - index){
					break;
				}
				
				switch(fieldID){
					case 1452:
						//center mapping
						int centerStringIndex = index;
						int exchangeID = ByteSwap.BA2INT(tickPacket, centerStringIndex);
						centerStringIndex += 4;
						int center = ByteSwap.BA2INT(tickPacket, centerStringIndex);
						centerStringIndex += 4;
						// The payload is exchange ID (4), center (4), then the display text with
						// one trailing terminator byte left out. For example, fieldSize 14 gives
						// 14 - 8 - 1 = 5 text bytes. Math.max keeps a field shorter than 9 bytes
						// from giving a negative length.
						int stringLength = (index + fieldSize) - centerStringIndex - 1; 
						String displayString = new String(tickPacket, centerStringIndex, Math.max(stringLength, 0));
						centerStringIndex += stringLength;
						CenterCode.addCenterMapping(exchangeID, center, displayString);
						break;
				}
				index += fieldSize;
			}
		}
		
	}
	
	private void processExchangeCodeMap(int errorCode, byte[] tickPacket, int index, int requestID, int numberFields){
		boolean done = false;
		if(errorCode == 0){
			
			//grab the field begin packet.
			int fieldID = ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			
			int fieldSize = ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			
			ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			
			while(index < tickPacket.length && !done){
				fieldID = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				
				fieldSize = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				
				switch(fieldID){
					// Only the 8-byte header is consumed here; index does not move past any
					// payload.
					case 205:
						//Nothing for here, yet.
						break;
					case 206:
						//level 1 exchange id, corresponding level 2 id
						int level1Exchange = ByteSwap.BA2INT(tickPacket, index);
						index += 4;
						
						int level2Exchange = ByteSwap.BA2INT(tickPacket, index);
						index += 4;
						
						// The arguments go in level 2, level 1 order, the reverse of the order
						// they appear in the record.
						ExchangeCode.addLevel2Mapping(level2Exchange, level1Exchange);
						break;
						
					case 207:
						done = true;
						// Steps over 4 bytes after the end marker; parsing stops here whatever
						// follows.
						index += 4;
						break;
					
					default:
						// Unknown records are skipped by their size. A negative size ends parsing
						// instead of moving index backwards.
						if(fieldSize < 0){
							done = true;
						}
						else{
							index += fieldSize;
						}
							
						
				}
				
			}
			
		}
	}


	
}
