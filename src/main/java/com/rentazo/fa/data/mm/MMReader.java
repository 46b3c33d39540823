/*
 * Decodes depth-of-book packets from the server connection and feeds their entries into the
 * per-symbol collections held by the "DepthPortfolio" subscriber. processPacket sends failed or
 * empty packets to setRefreshComplete, which marks the requesting symbol's collection complete and
 * passes the error code to the request's listener; data packets with a listed message number go to
 * processDepthOfBook. That method picks the entry layout and byte width from the message number,
 * reads the symbol header, works out the entry count, and calls readMMTicks once for each matching
 * portfolio symbol. readMMTicks dispatches each entry by field id to one decoder, which builds or
 * updates an MMEntry in the collection. The server connection must be set before an error or a
 * listed message arrives, since those paths all read from it.
 */
package com.rentazo.fa.data.mm;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.connection.PendingRequest;
import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.util.Iterator;

/**
 * Reads the packets and add the data to MMCollectionData.
 *
 */

public class MMReader implements PacketReader {

	/**
	 * True only when the system property debug.at.best is "true" (case ignored); it gates the
	 * per-entry trace line that each decoder prints.
	 */
	private boolean DEBUG_AT_BEST = Boolean.getBoolean("debug.at.best");

	/**
	 * Supplies pending requests, the portfolio and the depth subscriber to every decoding and
	 * error path.
	 */
	private NServerConnection serverConnection;

	public MMReader() {

	}

	@Override
	public void setServerConnection(NServerConnection cConxion) {
		serverConnection = cConxion;
	}


	/**
	 * Unpack the tick packet
	 * @param pPacketInfo the tick packet
	 */
	@Override
	public void processPacket(PacketInfo pPacketInfo) throws IOException {
		// Extract and process the tick message data
		if (pPacketInfo.getErrorCode() != 0 || pPacketInfo.getLength() <= 0) {
			//notify if an error occurred OR if there is no packet data
			boolean atBest = pPacketInfo.getMessage() == 2277 ||
							 pPacketInfo.getMessage() == 2278;
			// Error 261 gets its own message, naming at-best requests (2277, 2278) separately.
			if (pPacketInfo.getErrorCode() == 261) {
				StringOut.println("NERR_UNSUPPORTED - Symbol does not support " + (atBest?"at best":"operation"));
			} else {
				StringOut.println((atBest?"at best ":"") +
						"process packet error code " + pPacketInfo.getErrorCode() + " " +
						ServerConstants.getNameOfError(pPacketInfo.getErrorCode()) + " packet length " + pPacketInfo.getLength());
			}

			// Runs for any error code and also for an empty packet with error 0, so the listener
			// can receive notifyError(0).
			setRefreshComplete(pPacketInfo, atBest);
		}
		else {
			// Only these message numbers carry depth data; any other message is dropped without a
			// message.
			switch (pPacketInfo.getMessage()) {
				case 25:
				case 41:
				case 52:
				case 53:
				case 1216:
				case 1218:
				case 2227:
				case 2229:
				case 2233:
				case 2277:
				case 2278:
					processDepthOfBook(pPacketInfo.getMessage(), pPacketInfo.getTickPacket(), pPacketInfo.getIndex(),
						pPacketInfo.getLength(), pPacketInfo.getNumberFields(), pPacketInfo.getTickTime());
					break;
				default:
					break;
			}
		}
	}

	//notify requestor that there is no additional data
	private void setRefreshComplete(PacketInfo pPacketInfo, boolean pAtBest) {
		// The request ID ties this reply to the pending request whose caller data holds the symbol
		// that was asked for.
		PendingRequest pr = serverConnection.getPendingRequest(pPacketInfo.getRequestID());
		if (pr != null) {
			TSymInfo tsi = (TSymInfo)pr.getCallerData();
			if (tsi != null) {
				PortfolioData portfolio = serverConnection.getUserData().getPortfolio();
				Iterator<SymbolData> iterSymDat = portfolio.getSymbolDatas(tsi);
				// Only the first SymbolData for the symbol is marked complete, even though
				// processDepthOfBook feeds every matching one.
				if(iterSymDat != null && iterSymDat.hasNext())
				{
					SymbolData symData = iterSymDat.next();
					if (symData != null) {
							//notify that the refresh data has completed
						NDepthPortfolio portfolioMM = (NDepthPortfolio)serverConnection.getUserData().getSubscriber("DepthPortfolio");
						// pAtBest picks which of the symbol's collections is marked.
						MMCollectionData c = portfolioMM.getCollectionData(symData, pAtBest);
						if (c != null) {
							c.setRefreshCompleted(true);
						}
					}
				}
			}

			// The listener is told even when no collection was found, as long as the pending
			// request exists.
			NDepthRequestListener requestListener = (NDepthRequestListener) pr.getListener();
			if (requestListener != null) {
				requestListener.notifyError(pPacketInfo.getErrorCode());
			}
		}
	}

	/**
	 * defField is the field id applied to every entry of a refresh packet, and atomSize the byte
	 * width of one entry, used to count and step through entries.
	 */
	private void processDepthOfBook(int pMessage, byte[] pTickPacket, int pIndex, int pPacketLength, int pNumberFields, int pTickTime) {
		// These defaults (field 282, 46 bytes) cover messages 25, 41, 52, 53 and 2278, which have
		// no case below.
		int defField = 282;
		int atomSize = 46;

		switch(pMessage) {
			case 1216:
			case 1218:
				// 31 bytes is readMMTick's layout: 5-byte id, 4-byte mask, agg number, 1-byte
				// side, 4-byte price, size, min exec and time, then a 1-byte peg type.
				atomSize = 31;
				defField = 198;
				break;

			case 2227:
			case 2229:
				// 50 bytes is readMMTick64's layout: 9-byte id, 4-byte mask, 8-byte agg number,
				// 1-byte side, 8-byte price, size and min exec, and 4-byte time.
				atomSize = 50;
				defField = 269;
				break;

			case 2233:
				// 46 bytes is readMMTickWC's layout for field 282: 9-byte id, 4-byte mask, 8-byte
				// agg number, 1-byte side, 8-byte price and size, 4-byte order number and time.
				defField = 282;
				atomSize = 46;
				break;

			case 2277:
				// 42 bytes is readMMTickAtBest's layout: 9-byte id, 8-byte agg number, 1-byte
				// side, 8-byte price and size, 4-byte time offset and order position.
				defField = 337;
				atomSize = 42;
				break;

			default:
				break;
		}

		int viewIdx = pIndex;
		int numFields = pNumberFields;

		// Messages 25, 41, 52 and 53 put a 4-byte field header (2-byte id, 1-byte size, 1-byte
		// type) in front of each item.
		if (pMessage != 25 && pMessage != 41 && pMessage != 52 && pMessage != 53) {
			//refresh packet: entries follow without field headers
			pNumberFields = 0;
			numFields = 0;
		} else {
			// The header bytes are added so atomSize spans header plus data, e.g. 46 becomes 50.
			atomSize += 4;
			// The first header sits in front of the symbol info and is read and discarded;
			// decrementing the count leaves only the entry fields to loop over.
			ByteSwap.BA2SHORT(pTickPacket, viewIdx);
			viewIdx += 2;
			int nSize = pTickPacket[viewIdx++] & 0xff; //exe.size
			int nType = pTickPacket[viewIdx++] & 0xff; //exe.type
			//decrement the field count
			numFields--;
		}

		//read the TSymInfo obj
		TSymInfo tSymInfo = new TSymInfo();

		// Messages 41 and 53 carry the extended symbol form; either reader returns the index just
		// past the symbol info.
		if (pMessage != 41 && pMessage != 53) {
			viewIdx = tSymInfo.readPacket(pTickPacket, viewIdx, false);
		} else {
			viewIdx = tSymInfo.readPacketExtended(pTickPacket, viewIdx, false);
		}

		// Example: a 1216 refresh of length 120 whose symbol info takes 27 bytes leaves 93 bytes,
		// so 93 / 31 = 3 entries; any remainder is ignored.
		int nUsed = viewIdx - pIndex;
		int nRemSize = pPacketLength - nUsed;
		int keptSize = pTickPacket.length - viewIdx;
		int nEntries = nRemSize / atomSize;

		//if the field count was > 0 then loop on the field count instead of the entry count
		if (pNumberFields > 0)
			nEntries = numFields;

		// The server's price base from the header goes to each decoder together with the symbol's
		// own display base.
		int serverPriceBase = tSymInfo.getBase();

		NDepthPortfolio portfolioMM = (NDepthPortfolio)serverConnection.getUserData().getSubscriber("DepthPortfolio");
		PortfolioData portfolio = serverConnection.getUserData().getPortfolio();

		// Every portfolio entry for the symbol gets the same bytes decoded into its own
		// collection.
		for (Iterator<SymbolData> iterSymDat = portfolio.getSymbolDatas(tSymInfo); iterSymDat.hasNext();) {
			SymbolData symbolData = iterSymDat.next();

			//skip missing symbol data and symbols unknown to the vendor
			if (symbolData != null && symbolData.getErrorCode() != 4119) {
				int level2DisplayPriceBase = symbolData.getDisplayPriceBase();
				// Messages 52, 53 and 2277 fill the at-best collection; 2278 and the rest fill the
				// plain one.
				boolean atBest = pMessage == 52 || pMessage == 53 || pMessage == 2277;
				MMCollectionData mmCollector = portfolioMM.getCollectionData(symbolData, atBest);
				if (mmCollector != null) {
					readMMTicks(defField, pTickPacket, viewIdx, nEntries, pNumberFields, pTickTime, mmCollector,
							serverPriceBase, level2DisplayPriceBase, atomSize);
				}
			}
		}
	}

	/**
	 * Walks pEntries entries from pIndex. Refresh packets (field count 0) use the fixed pDefField
	 * and pAtomSize for every entry; field packets take each entry's id and size from its header,
	 * so one packet can mix new entries and updates.
	 */
	private void readMMTicks(int pDefField, byte[] pTickPacket, int pIndex, int pEntries, int pNumberFields, int pTickTime,
			MMCollectionData pMMCollector, int pServerPriceBase, int pDisplayPriceBase, int pAtomSize) {
		boolean refreshPacket = pNumberFields == 0;

		for (int i = 0; i < pEntries; i++) {
			int nSize = pAtomSize;
			if (pNumberFields > 0) {
				// pDefField is overwritten per entry here, so the value chosen in
				// processDepthOfBook matters only for refresh packets.
				pDefField = ByteSwap.BA2SHORT(pTickPacket, pIndex);
				pIndex += 2;
				nSize = pTickPacket[pIndex++] & 0xff; //exe.size
				int nType = pTickPacket[pIndex++] & 0xff; //exe.type
			}

			// Each field id maps to one decoder; an unknown id is stepped over by its size without
			// decoding.
			switch (pDefField) {
				case 198:
					readMMTick(pTickPacket, pIndex, pTickTime, pMMCollector, pServerPriceBase, pDisplayPriceBase, refreshPacket);
					break;

				case 199:
					readMMTickUpdate(pTickPacket, pIndex, pTickTime, pMMCollector, pServerPriceBase, pDisplayPriceBase);
					break;

				case 269:
					readMMTick64(pTickPacket, pIndex, pTickTime, pMMCollector, pServerPriceBase, pDisplayPriceBase, refreshPacket);
					break;

				case 270:
					readMMTickUpdate64(pTickPacket, pIndex, pTickTime, pMMCollector, pServerPriceBase, pDisplayPriceBase);
					break;

				// 282 and 333 share a decoder, which reads an extra 4-byte position when the id is
				// 333.
				case 282:
				case 333:
					readMMTickWC(pTickPacket, pIndex, pTickTime, pMMCollector, pServerPriceBase, pDisplayPriceBase,
							refreshPacket, pDefField);
					break;

				case 283:
				case 331:
					readMMTickUpdateWC(pTickPacket, pIndex, pTickTime, pMMCollector, pServerPriceBase, pDisplayPriceBase,
							pDefField);
					break;

				case 337:
					readMMTickAtBest(pTickPacket, pIndex, pTickTime, pMMCollector, pServerPriceBase, pDisplayPriceBase,
							refreshPacket);
					break;

				case 338:
					readMMTickUpdateAtBest(pTickPacket, pIndex, pTickTime, pMMCollector, pServerPriceBase, pDisplayPriceBase);
					break;

				default:
					break;
			}

			// The readers take the index by value, so the cursor moves by pAtomSize whatever was
			// decoded. In field-header packets, the 4 header bytes were read above, and the
			// header's size gives the rest.
			pIndex += nSize;
		}

		// Once a refresh's entries are all in, the collection is marked complete and clipped; this
		// runs once per matching symbol.
		if (refreshPacket && pMMCollector != null) {
			pMMCollector.setRefreshCompleted(true);
			StringOut.println("MMReader.readMMTicks Depth tickPacket size " + pTickPacket.length);
			pMMCollector.runClipping();
		}
	}

	/**
	 * Updates an existing entry found by its 8-byte agg number; 20 bytes of agg number, mask and
	 * new size, stamped with the packet's tick time.
	 */
	private void readMMTickUpdate64(byte[] pTickPacket, int nIndex, int pTickTime, MMCollectionData mmCollector,
			int serverPriceBase, int level2DisplayPriceBase) {
		long aggNum = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		int nSubTypeMask = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		long nSize1L = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;

		if (mmCollector != null) {
			if (DEBUG_AT_BEST) {
				StringOut.println("MM Update 64 agg#: " + aggNum + " size: " + nSize1L + " time: " + pTickTime);
			}
			mmCollector.updateMMEntry(Long.valueOf(aggNum), nSubTypeMask, nSize1L, pTickTime);
		} else {
			StringOut.println("no symbol found for mm");
		}
	}

	/**
	 * New or refreshed entry in the 50-byte layout; the entry keeps its own time field rather than
	 * the packet time.
	 */
	private void readMMTick64(byte[] pTickPacket, int nIndex, int pTickTime, MMCollectionData mmCollector,
			int serverPriceBase, int level2DisplayPriceBase, boolean refreshPacket) {
		//id is null terminated
		int nIdLen;
		// Scans to the terminating zero byte; the id field has a fixed 9-byte width, so the index
		// then moves 9 whatever the id's length.
		for (nIdLen = 0; pTickPacket[nIdLen + nIndex] != 0; nIdLen++) {}
		String szId = new String(pTickPacket, nIndex, nIdLen);
		nIndex += 9;
		int nSubTypeMask = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		long aggNum = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		int nType = pTickPacket[nIndex++] & 0xff; //isSell
		long nPriceLL = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		long nSize1L = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		long nMinExecL = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		int nTime = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;

		if (mmCollector != null) {
			if (nSize1L == 0L) {
				StringOut.println("received P_DEPTH_BOOK with size of 0:" + szId);
			}
			if (DEBUG_AT_BEST) {
				StringOut.println("MM 64 id: " + szId + " agg#: " + aggNum + " isSell: " + nType +
					" priceL: " + nPriceLL + " size: " + nSize1L + " time: " + nTime);
			}

			MMEntry mmEntry = new MMEntry(szId, nSubTypeMask, Long.valueOf(aggNum), nType, nPriceLL, serverPriceBase,
					level2DisplayPriceBase, nSize1L, nMinExecL, nTime, 0, 0, 0);
			// Only entries passing isValid reach the collection; rejected ones go to the debug log
			// with the symbol.
			if (mmEntry.isValid()) {
				mmCollector.putMMEntry(mmEntry, refreshPacket);
			} else {
				MMDebugUtil.println("invalid MM:" + mmCollector.getSymbolData().getSubscribedSymbolString() + "\t" + mmEntry.toString());
			}
		} else {
			StringOut.println("no symbol found for mm");
		}
	}

	/**
	 * Update in the 32-bit layout: 12 bytes of agg number, mask and size; it prints nothing when
	 * the collection is null.
	 */
	private void readMMTickUpdate(byte[] pTickPacket, int nIndex, int pTickTime, MMCollectionData mmCollector,
			int serverPriceBase, int level2DisplayPriceBase) {
		int aggNum = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		int nSubTypeMask = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		int nSize1 = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;

		if (mmCollector != null) {
			if (DEBUG_AT_BEST) {
				StringOut.println("MM Update agg#: " + aggNum + " size: " + nSize1);
			}
			mmCollector.updateMMEntry(Long.valueOf(aggNum), nSubTypeMask, nSize1, pTickTime);
		}
	}

	/**
	 * At-best entry in the 42-byte layout; there is no sub-type mask on the wire, so
	 * Integer.MAX_VALUE is passed in its place.
	 */
	private void readMMTickAtBest(byte[] pTickPacket, int nIndex, int pTickTime, MMCollectionData mmCollector,
			int serverPriceBase, int level2DisplayPriceBase, boolean refreshPacket) {
		int startIndex = nIndex;
		//id is null terminated
		int nIdLen;
		for (nIdLen = 0; pTickPacket[nIdLen + nIndex] != 0; nIdLen++) {}
		String szId = new String(pTickPacket, nIndex, nIdLen);
		nIndex += 9;
		long aggNum = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		int nType = pTickPacket[nIndex++] & 0xff; //isSell
		long nPriceLL = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		long nSize1L = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		int timeOffsetAtBest = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		int atBestOrderPos = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		// The double price is used only in the debug line below.
		double price = NumberFormatUtil.getDoubleValue(nPriceLL, level2DisplayPriceBase);

		if (DEBUG_AT_BEST) {
			StringOut.println("MM AtBest id: " + szId + " agg#: " + aggNum + " isSell: " + nType +
				" priceD: " + price + " priceL: " + nPriceLL + " size: " + nSize1L + " time: " + timeOffsetAtBest + " pos: " + atBestOrderPos);
		}
		if (mmCollector != null) {
			if (nSize1L == 0L) {
				StringOut.println("received P_DEPTH_BOOK_AT_BEST with size of 0:" + szId);
			}
			// The 4-byte time offset takes the place other layouts give the entry time, and the
			// order position is kept.
			MMEntry mmEntry = new MMEntry(szId, Integer.MAX_VALUE, Long.valueOf(aggNum), nType, nPriceLL,
					serverPriceBase, level2DisplayPriceBase,
					nSize1L, 0L, timeOffsetAtBest, 0, 0, atBestOrderPos);
			if (mmEntry.isValid()) {
				mmCollector.putMMEntry(mmEntry, refreshPacket);
			} else {
				MMDebugUtil.println("invalid MM:" + mmCollector.getSymbolData().getSubscribedSymbolString() + "\t" + mmEntry.toString());
			}
		} else {
			StringOut.println("no symbol found for mm");
		}
	}

	/**
	 * At-best update of 24 bytes: agg number, size, time offset and order position. The time
	 * offset is only printed; the entry is stamped with the packet's tick time.
	 */
	private void readMMTickUpdateAtBest(byte[] pTickPacket, int nIndex, int pTickTime, MMCollectionData mmCollector,
			int serverPriceBase, int level2DisplayPriceBase) {
		long aggNum = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		long nSize1L = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		int timeOffsetAtBest = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		int atBestOrderPos = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;

		if (mmCollector != null) {
			if (DEBUG_AT_BEST) {
				StringOut.println("MM Update AtBest agg#: " + aggNum + " size: " + nSize1L + " time: " + timeOffsetAtBest + " pos: " + atBestOrderPos);
			}
			mmCollector.updateMMEntry(Long.valueOf(aggNum), Integer.MAX_VALUE, nSize1L, pTickTime, 0, atBestOrderPos);
		}
	}

	/**
	 * Oldest layout of 31 bytes, with 32-bit numbers and a 5-byte id field; it is the only decoder
	 * that reads a peg type.
	 */
	private void readMMTick(byte[] pTickPacket, int nIndex, int pTickTime, MMCollectionData mmCollector,
			int serverPriceBase, int level2DisplayPriceBase, boolean refreshPacket) {
		//id is null terminated
		int nIdLen;
		for (nIdLen = 0; pTickPacket[nIdLen + nIndex] != 0; nIdLen++) {}
		String szId = new String(pTickPacket, nIndex, nIdLen);
		// The id field is a fixed 5 bytes wide whatever the id's length.
		nIndex += 5;
		int nSubTypeMask = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		int aggNum = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		int nType = pTickPacket[nIndex++] & 0xff; //isSell
		int nPriceL = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		int nSize1 = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		int nMinExec = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		int nTime = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		int pegType = pTickPacket[nIndex++] & 0xff;

		if (mmCollector != null) {
			if (nSize1 == 0) {
				StringOut.println("received P_DEPTH_BOOK with size of 0:" + szId);
			}
			if (DEBUG_AT_BEST) {
				StringOut.println("MM id: " + szId + " agg#: " + aggNum + " isSell: " + nType +
					" priceL: " + nPriceL + " size: " + nSize1 + " time: " + nTime);
			}

			MMEntry mmEntry = new MMEntry(szId, nSubTypeMask, Integer.valueOf(aggNum), nType, nPriceL, serverPriceBase,
					level2DisplayPriceBase, nSize1, nMinExec, nTime, pegType, 0, 0);
			if (mmEntry.isValid()) {
				mmCollector.putMMEntry(mmEntry, refreshPacket);
			} else {
				MMDebugUtil.println("invalid MM:" + mmCollector.getSymbolData().getSubscribedSymbolString() + "\t" + mmEntry.toString());
			}
		} else {
			StringOut.println("no symbol found for mm");
		}
	}

	/**
	 * Entry with an order number, 46 bytes for field 282 or 50 for field 333, which appends a
	 * 4-byte position; otherwise position stays 0.
	 */
	private void readMMTickWC(byte[] pTickPacket, int nIndex, int pTickTime, MMCollectionData mmCollector,
			int serverPriceBase, int level2DisplayPriceBase, boolean refreshPacket, int defField) {
		//id is null terminated
		int nIdLen;
		for (nIdLen = 0; pTickPacket[nIdLen + nIndex] != 0; nIdLen++) {}
		String szId = new String(pTickPacket, nIndex, nIdLen);
		nIndex += 9;
		int nSubTypeMask = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		long aggNum = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		int nType = pTickPacket[nIndex++] & 0xff; //isSell
		long nPriceLL = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		long nSize1L = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		int orderNum = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		int nTime = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		int pos = 0;
		if (defField == 333) {
			pos = ByteSwap.BA2INT(pTickPacket, nIndex);
			nIndex += 4;
		}

		if (mmCollector != null) {
			if (nSize1L == 0L) {
				StringOut.println("received P_DEPTH_BOOK with size of 0:" + szId);
			}
			if (DEBUG_AT_BEST) {
				StringOut.println("MM WC id: " + szId + " agg#: " + aggNum + " isSell: " + nType +
					" priceL: " + nPriceLL + " size: " + nSize1L + " time: " + nTime + " pos: " + pos);
			}

			MMEntry mmEntry = new MMEntry(szId, nSubTypeMask, Long.valueOf(aggNum), nType, nPriceLL,
					serverPriceBase, level2DisplayPriceBase, nSize1L,
					0L, nTime, 0, orderNum, pos);
			if (mmEntry.isValid()) {
				mmCollector.putMMEntry(mmEntry, refreshPacket);
			} else {
				MMDebugUtil.println("invalid MM id:" + mmEntry.toString());
			}
		} else {
			StringOut.println("no symbol found for mm");
		}
	}

	/**
	 * Update carrying an order number, 24 bytes, or 28 when field 331 adds a position; otherwise
	 * position is sent as 0.
	 */
	private void readMMTickUpdateWC(byte[] pTickPacket, int nIndex, int pTickTime, MMCollectionData mmCollector,
			int serverPriceBase, int level2DisplayPriceBase, int defField) {
		long aggNum = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		int nSubTypeMask = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		long nSize1L = ByteSwap.BA2Long(pTickPacket, nIndex);
		nIndex += 8;
		int nOrder = ByteSwap.BA2INT(pTickPacket, nIndex);
		nIndex += 4;
		int pos = 0;
		if (defField == 331) {
			pos = ByteSwap.BA2INT(pTickPacket, nIndex);
			nIndex += 4;
		}

		if (mmCollector != null) {
			if (DEBUG_AT_BEST) {
				StringOut.println("MM Update WC agg#: " + aggNum + " size: " + nSize1L + " pos: " + pos);
			}
			mmCollector.updateMMEntry(Long.valueOf(aggNum), nSubTypeMask, nSize1L, pTickTime, nOrder, pos);
		} else {
			StringOut.println("no symbol found for mm");
		}
	}

	/**
	 * Nothing to set up when the connection comes up; the reader's only state is the server
	 * connection and the debug flag.
	 */
	@Override
	public void connectionEstablished() {
	}


}
