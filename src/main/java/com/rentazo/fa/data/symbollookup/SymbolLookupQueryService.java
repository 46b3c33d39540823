/*
 * Builds binary symbol lookup requests, sends them over the master user's current server
 * connection, parses the binary replies and hands the results to an SLQueryListener. There are
 * three kinds of request: a count query, a page-of-symbols query, and a weighted query that
 * carries a JSON body. Each public send method creates a one-shot request object that also acts as
 * the SymbolLookupListener for its own reply. A request is a run of entries, each a 4-byte id, a
 * 4-byte size and the payload, closed by a bare id 2, and the total length is then written into
 * bytes 4 to 7. The slExchanges entitlement data is shared by both reply parsers.
 */
package com.rentazo.fa.data.symbollookup;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.ExtendedSymType;
import com.rentazo.fa.data.ExtendedSymTypeList;
import com.rentazo.fa.data.FieldServerReader;
import com.rentazo.fa.data.InstrumentTypeEnum;
import com.rentazo.fa.data.SymbolLookupListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.user.UserEntitlements;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Performs the operations necessary to query for symbols.  Sends the queries to the server through the current
 * server connection, and tells the listener the results.
 */

public class SymbolLookupQueryService implements SLConstants {
	/**
	 * Built once from the user's entitlements; the count parser uses it to filter out exchanges
	 * and the page parser uses it to flag each row.
	 */
	private SLExchanges slExchanges;

	public SymbolLookupQueryService(UserEntitlements userEntitlements) {
		slExchanges = new SLExchanges(userEntitlements);
	}

	/**
	 * send request for symbol info matching criteria passed in
	 *
	 * @param criteria the criteria for the search
	 * @return true if query was sent
	 */
	public boolean sendCountsQuery(SLCriteria criteria, SLQueryListener listener) {
		// Returns false without sending when the criteria fail the search check, so the listener
		// is never called in that case.
		if (!criteria.isValidForSearch(true)) {
			return false;
		}
		// The flag is set on the caller's criteria object itself, so the same criteria reused for
		// a page query must be reset, which sendSymbolPageQuery does.
		criteria.setIsCountQuery(true);

		LookupCountsRequest lookup = new LookupCountsRequest(criteria, listener);
		lookup.sendQuery();

		return true;
	}

	/**
	 * Same validation and true/false contract as sendCountsQuery, but it asks for one page of
	 * symbol rows and the reply goes to setPageResults.
	 */
	public boolean sendSymbolPageQuery(SLCriteria criteria, SLQueryListener listener) {
		if (!criteria.isValidForSearch(true)) {
			return false;
		}
		criteria.setIsCountQuery(false);

		LookupSymbolsRequest lookup = new LookupSymbolsRequest(criteria, listener);
		lookup.sendQuery();

		return true;
	}

	/**
	 * Only checks that the JSON body is non-empty: the criteria are not validated and their count
	 * flag is left as it is. A null body throws NullPointerException from isEmpty.
	 */
	public boolean sendSymbolQueryWeighted(SLCriteria criteria, String JSONBody, SLQueryListener listener) {
		if (JSONBody.isEmpty()) {
			return false;
		}
		LookupSymbolsRequest lookup = new LookupSymbolsRequest(criteria, listener);
		lookup.sendWeightedQuery(JSONBody);

		return true;
	}

	/**
	 * Receives exactly one of the two callbacks per request: count queries call setCountResults
	 * and page or weighted queries call setPageResults.
	 */
	public interface SLQueryListener {

		void setCountResults(SLResultsCount countResults);

		void setPageResults(SLResultsPage pageResults);

	}

	/**
	 * A one-shot request: it encodes the count query, passes itself to the server connection as
	 * the reply callback, and clears its criteria once the first reply arrives.
	 */
	private class LookupCountsRequest implements SymbolLookupListener {
		private SLCriteria criteria;
		private SLQueryListener listener;

		public LookupCountsRequest(SLCriteria criteria, SLQueryListener listener) {
			this.criteria = criteria;
			this.listener = listener;
		}

		private void sendQuery() {

			printMsg("sending count query: " + criteria.toString());

			// The start time is stamped on the criteria so that getQueryElapsedTime can be logged
			// once the reply sets the end time.
			criteria.setQueryStartTime(System.currentTimeMillis());

			ByteArrayOutputStream out = null;
			try {
				out = new ByteArrayOutputStream();
				byte[] fidBytes = new byte[4];
				byte[] sizeBytes = new byte[4];

				// Leading entry with id 1 and size 0; its size slot is overwritten at the end with
				// the length of the whole request.
				ByteSwap.INT2BA(1, fidBytes, 0);
				ByteSwap.INT2BA(0, sizeBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);

				// Entry id 5, a 4-byte payload holding the search-by query value.
				ByteSwap.INT2BA(5, fidBytes, 0);
				ByteSwap.INT2BA(4, sizeBytes, 0);
				byte[] tmpBytes = new byte[4];
				ByteSwap.INT2BA(criteria.getSearchBy().getQueryValue(), tmpBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				out.write(tmpBytes);

				// Entry id 3, a 4-byte payload holding the match-type query value.
				ByteSwap.INT2BA(3, fidBytes, 0);
				ByteSwap.INT2BA(4, sizeBytes, 0);
				tmpBytes =
						new byte[4];
				ByteSwap.INT2BA(criteria.getSearchMatchType().getQueryValue(), tmpBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				out.write(tmpBytes);

				// Entry id 4 is variable-length: its size is the length of the byte array built
				// from the search text, so a 3-byte array gives size 3.
				ByteSwap.INT2BA(4, fidBytes, 0);
				byte[] tmp = Util.createNullTerminatedByteArray(criteria.getSearchText());
				ByteSwap.INT2BA(tmp.length, sizeBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				out.write(tmp);

				// designator to end the request
				ByteSwap.INT2BA(2, fidBytes, 0);
				out.write(fidBytes);

				tmp =
						out.toByteArray();
				// With a 3-byte text array the request is 8 + 12 + 12 + (8 + 3) + 4 = 47 bytes,
				// and 47 is written at offset 4, in place of the 0 from the first entry.
				int totalLen = tmp.length;
				ByteSwap.INT2BA(totalLen, tmp, 4);
				// Passing this as the callback is what routes the reply to lookupResultsReceived
				// on this same object.
				UserData.getMasterUser().getCurrentServerConnection().sendSymbolLookup((short) 3838, tmp, this);

			}
			catch (Exception e) {
				// Failures are only logged; the public method has already committed to returning
				// true and the listener will not be called.
				printMsg("exception sending count query: " + e.getMessage());
				StringOut.printException(e);
			}
			finally {
				if (out != null) try { out.close(); } catch (IOException e) { /* should never occur */ }
			}
		}

		/**
		 * Stamps the error code and end time on the criteria, then parses the counts. A non-zero
		 * error code is logged but parsing still goes ahead.
		 */
		@Override
		public void lookupResultsReceived(int errorCode, byte[] results) {
			// this isn't synchronized, but just to be safe set criteria to null so that this method is only processed once
			SLCriteria tmpCriteria = criteria;
			criteria = null;
			if (tmpCriteria == null)
				return;

			printMsg("handling count results for query: " + tmpCriteria.toString());

			tmpCriteria.setQueryErrorCode(errorCode);
			if (errorCode != 0) {
				printMsg("ErrorCode " + errorCode + " received for lookup count query " + tmpCriteria.toString());
			}
			tmpCriteria.setQueryEndTime(System.currentTimeMillis());

			SLResultsCount countResults = new SLResultsCount(tmpCriteria);
			handleLookupCountsReceived(results, countResults);
		}

		/**
		 * Walks id/size records until id 7 or until fewer than 4 bytes remain. The listener is
		 * called in every case, including empty results or a parse exception, and gets whatever
		 * counts were added before the stop.
		 */
		private void handleLookupCountsReceived(byte[] results, SLResultsCount countResults) {
			try {
				if (results != null && results.length > 0) {

					SLCriteria criteria = countResults.getCriteria();
					printMsg("query counts received: " + criteria.toString() + ", elapsed msec=" +
								criteria.getQueryElapsedTime() + ", bytes=" + results.length);

					int index = 0;

					// The bound stops an id from being read past the end; id 7 is checked before
					// any size is read, so an end marker needs only 4 bytes.
					while (index <= results.length - 4) {
						int fid = ByteSwap.BA2INT(results, index);
						index += 4;

						// end of response
						if (fid == 7) {
							break;
						}
						int size = ByteSwap.BA2INT(results, index);
						index += 4;

						switch (fid) {
							// Id 1 skips exactly 4 bytes no matter what its size field says.
							case 1: {
								index += 4;
							}
							break;
							// Reads four ints (16 bytes) without consulting size. For example, the
							// ints 1, 0, 5 and 120 add a count of 120 for symbol type 1, extended
							// type 0 and exchange 5.
							case 9: { // result count by type
								int symTypeId = ByteSwap.BA2INT(results, index);
								index += 4;
								int extTypeId = ByteSwap.BA2INT(results, index);
								index += 4;
								int exchId = ByteSwap.BA2INT(results, index);
								index += 4;
								int matchCount = ByteSwap.BA2INT(results, index);
								index += 4;
								// The local criteria shadows the field, which is already null by
								// now. A count is kept when there are no criteria, when
								// non-entitled exchanges were requested, or when slExchanges
								// reports the exchange as entitled.
								if (criteria == null || criteria.isIncludeNonEntitledExchanges() || slExchanges.isEntitledExchange(exchId)) {
									countResults.addResultsMatchCount(symTypeId, extTypeId, exchId, matchCount);
								}
							}
							break;
							default:
								/* Skip other data */ {
									// Unknown ids are skipped by their declared size, so new
									// record types do not break the parse.
									index += size;
								}
								break;
						}
					}
				}
				else {
					printMsg("server returned invalid results");
				}
			}
			catch (Exception e) {
				printMsg("exception reading count results: " + e.getMessage());
				StringOut.printException(e);
			}
			printMsg("calling count results listener");
			listener.setCountResults(countResults);
		}
	}

	/**
	 * One-shot request for a page of symbols or a weighted JSON query. It has the same
	 * single-reply guard as the count request, and both kinds of reply are parsed into an
	 * SLResultsPage.
	 */
	private class LookupSymbolsRequest implements SymbolLookupListener {

		private SLCriteria criteria;
		private SLQueryListener listener;

		public LookupSymbolsRequest(SLCriteria criteria, SLQueryListener listener) {
			this.criteria = criteria;
			this.listener = listener;
		}

		/**
		 * Starts with the same four entries as the count query, then adds the offset, page size,
		 * type filters, exchange filters and five ordering entries.
		 */
		private void sendQuery() {

			printMsg("sending page query: " + criteria.toString());

			criteria.setQueryStartTime(System.currentTimeMillis());

			ByteArrayOutputStream out = null;
			try {
				out = new ByteArrayOutputStream();
				byte[] fidBytes = new byte[4];
				byte[] sizeBytes = new byte[4];
				byte[] tmpBytes = new byte[4];

				ByteSwap.INT2BA(1, fidBytes, 0);
				ByteSwap.INT2BA(0, sizeBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);

				ByteSwap.INT2BA(5, fidBytes, 0);
				ByteSwap.INT2BA(4, sizeBytes, 0);
				ByteSwap.INT2BA(criteria.getSearchBy().getQueryValue(), tmpBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				out.write(tmpBytes);

				ByteSwap.INT2BA(3, fidBytes, 0);
				ByteSwap.INT2BA(4, sizeBytes, 0);
				ByteSwap.INT2BA(criteria.getSearchMatchType().getQueryValue(), tmpBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				out.write(tmpBytes);

				ByteSwap.INT2BA(4, fidBytes, 0);
				byte[] tmp = Util.createNullTerminatedByteArray(criteria.getSearchText());
				ByteSwap.INT2BA(tmp.length, sizeBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				out.write(tmp);

				// Converts the start index to an offset one lower, leaving 0 as 0. For example, a
				// start index of 51 becomes offset 50 and a start index of 1 becomes offset 0.
				int startOffset = criteria.getStartIndex();
				if (startOffset > 0) {
					startOffset -= 1;
				}

				// One row beyond the page is always requested, plus one more when the offset is
				// not zero. With a page size of 50, offset 0 sends 51 and offset 50 sends 52.
				int pageSize = criteria.getPageSize();
				if (startOffset != 0) {
					pageSize += 1;
				}
				pageSize += 1;

				ByteSwap.INT2BA(7, fidBytes, 0);
				ByteSwap.INT2BA(4, sizeBytes, 0);
				ByteSwap.INT2BA(startOffset, tmpBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				out.write(tmpBytes);

				ByteSwap.INT2BA(8, fidBytes, 0);
				ByteSwap.INT2BA(4, sizeBytes, 0);
				ByteSwap.INT2BA(pageSize, tmpBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				out.write(tmpBytes);

				// write all the symbol types
				List<InstrumentTypeEnum> symbolTypes = criteria.getSymbolTypes();
				if (symbolTypes != null && symbolTypes.size() > 0) {
					// Each type entry (id 9) is followed directly by the extended-type entries (id
					// 12) for that type, so the extended types sit right after their parent type
					// in the stream.
					for (InstrumentTypeEnum symbolType : symbolTypes) {
						ByteSwap.INT2BA(9, fidBytes, 0);
						ByteSwap.INT2BA(4, sizeBytes, 0);
						ByteSwap.INT2BA(symbolType.getId(), tmpBytes, 0);
						out.write(fidBytes);
						out.write(sizeBytes);
						out.write(tmpBytes);

						// write all the extended symbol types
						List<ExtendedSymType> extSymbolTypes = criteria.getExtendedSymbolTypes(symbolType);
						if (extSymbolTypes != null && extSymbolTypes.size() > 0) {
							for (ExtendedSymType extType : extSymbolTypes) {
								ByteSwap.INT2BA(12, fidBytes, 0);
								ByteSwap.INT2BA(4, sizeBytes, 0);
								ByteSwap.INT2BA(extType.getId(), tmpBytes, 0);
								out.write(fidBytes);
								out.write(sizeBytes);
								out.write(tmpBytes);
							}
						}
					}
				}

				// write all the exchanges
				List<ExchangeCode> exchanges = criteria.getExchanges();
				// One id 10 entry per exchange code; when the list is null or empty, no exchange
				// entries are written.
				if (exchanges != null && exchanges.size() > 0) {

					for (ExchangeCode exchangeCode : exchanges) {
						ByteSwap.INT2BA(10, fidBytes, 0);
						ByteSwap.INT2BA(4, sizeBytes, 0);
						ByteSwap.INT2BA(exchangeCode.getExchangeCodeInt(), tmpBytes, 0);
						out.write(fidBytes);
						out.write(sizeBytes);
						out.write(tmpBytes);
					}
				}

				// order info entries
				ByteSwap.INT2BA(11, fidBytes, 0);
				// Each id 11 entry has an 8-byte payload: an ordering constant followed by the int
				// 1. The five entries are written in a fixed sequence: issuer, sort order, type,
				// expires and ticker.
				ByteSwap.INT2BA(8, sizeBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				ByteSwap.INT2BA(SL_ORDER_BY_ISSUER, tmpBytes, 0);
				out.write(tmpBytes);
				ByteSwap.INT2BA(1, tmpBytes, 0);
				out.write(tmpBytes);

				ByteSwap.INT2BA(11, fidBytes, 0);
				ByteSwap.INT2BA(8, sizeBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				ByteSwap.INT2BA(SL_ORDER_BY_SORT_ORDER, tmpBytes, 0);
				out.write(tmpBytes);
				ByteSwap.INT2BA(1, tmpBytes, 0);
				out.write(tmpBytes);

				ByteSwap.INT2BA(11, fidBytes, 0);
				ByteSwap.INT2BA(8, sizeBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				ByteSwap.INT2BA(SL_ORDER_BY_TYPE, tmpBytes, 0);
				out.write(tmpBytes);
				ByteSwap.INT2BA(1, tmpBytes, 0);
				out.write(tmpBytes);

				ByteSwap.INT2BA(11, fidBytes, 0);
				ByteSwap.INT2BA(8, sizeBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				ByteSwap.INT2BA(SL_ORDER_BY_EXPIRES, tmpBytes, 0);
				out.write(tmpBytes);
				ByteSwap.INT2BA(1, tmpBytes, 0);
				out.write(tmpBytes);

				ByteSwap.INT2BA(11, fidBytes, 0);
				ByteSwap.INT2BA(8, sizeBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				ByteSwap.INT2BA(SL_ORDER_BY_TICKER, tmpBytes, 0);
				out.write(tmpBytes);
				ByteSwap.INT2BA(1, tmpBytes, 0);
				out.write(tmpBytes);

				// designator to end the request
				ByteSwap.INT2BA(2, fidBytes, 0);
				out.write(fidBytes);

				tmp = out.toByteArray();
				int totalLen = tmp.length;
				// As in the count query, the finished length replaces the 0 size of the leading id
				// 1 entry.
				ByteSwap.INT2BA(totalLen, tmp, 4);
				// Page queries use message 3839; the count query uses 3838 and the weighted query
				// 3846.
				UserData.getMasterUser().getCurrentServerConnection().sendSymbolLookup((short) 3839, tmp, this);

			}
			catch (Exception e) {
				printMsg("exception sending page query: " + e.getMessage());
				StringOut.printException(e);
			}
			finally {
				if (out != null) try { out.close(); } catch (IOException e) { /* should never occur */ }
			}
		}

		/**
		 * Encodes only the leading entry, one id 51 entry holding the JSON bytes, and the end
		 * marker. The reply is parsed by the same page handler as an ordinary page query.
		 */
		private void sendWeightedQuery(String JsonRequestBody) {

			criteria.setQueryStartTime(System.currentTimeMillis());

			ByteArrayOutputStream out = null;
			try {
				out = new ByteArrayOutputStream();
				byte[] fidBytes = new byte[4];
				byte[] sizeBytes = new byte[4];
				byte[] tmpBytes = new byte[4];

				ByteSwap.INT2BA(1, fidBytes, 0);
				// Whatever goes into this slot is replaced by the total request length at offset 4
				// further down.
				ByteSwap.INT2BA(JsonRequestBody.length(), sizeBytes, 0); // length for the json data
				out.write(fidBytes);
				out.write(sizeBytes);

				// The size of this entry is the length of the byte array built from the JSON
				// string, not the string's character count.
				ByteSwap.INT2BA(51, fidBytes, 0);
				byte[] tmp = Util.createNullTerminatedByteArray(JsonRequestBody);
				ByteSwap.INT2BA(tmp.length, sizeBytes, 0);
				out.write(fidBytes);
				out.write(sizeBytes);
				out.write(tmp);

				// designator to end the request
				ByteSwap.INT2BA(2, fidBytes, 0);
				out.write(fidBytes);

				tmp = out.toByteArray();
				int totalLen = tmp.length;
				ByteSwap.INT2BA(totalLen, tmp, 4);
				UserData.getMasterUser().getCurrentServerConnection().sendSymbolLookup((short) 3846, tmp, this);

			}
			catch (Exception e) {
				printMsg("exception sending page query: " + e.getMessage());
				StringOut.printException(e);
			}
			finally {
				if (out != null) try { out.close(); } catch (IOException e) { /* should never occur */ }
			}
		}

		/**
		 * Records the error code and hands the criteria to the page parser, which stamps the end
		 * time itself. A second reply finds criteria null and returns.
		 */
		@Override
		public void lookupResultsReceived(int errorCode, byte[] results) {
			// this isn't synchronized, but just to be safe set criteria to null so that this method is only processed once
			SLCriteria tmpCriteria = criteria;
			criteria = null;
			if (tmpCriteria == null)
				return;

			printMsg("handing page results for query: " + tmpCriteria.toString());

			tmpCriteria.setQueryErrorCode(errorCode);
			if (errorCode != 0) {
				printMsg("ErrorCode " + errorCode + " received for page results query " + tmpCriteria.toString());
			}

			handleLookupResultsReceived(results, tmpCriteria);
		}

		/**
		 * The reply holds the total match count, then, only when that count is positive, a page
		 * count and that many symbol records. processResults and the listener run after parsing
		 * whatever the outcome, including empty or invalid replies.
		 */
		private void handleLookupResultsReceived(byte[] results, SLCriteria criteria) {
			criteria.setQueryEndTime(System.currentTimeMillis());
			SLResultsPage pageResults = new SLResultsPage(criteria);

			try {
				if (results != null && results.length > 0) {
					int index = 0;

					int totalMatchCount = ByteSwap.BA2INT(results, index);
					index += 4;
					pageResults.setTotalMatchCount(totalMatchCount);

					// When the total is 0 or negative, nothing more is read and an empty page is
					// delivered with that total.
					if (totalMatchCount > 0) {
						int pageCount = ByteSwap.BA2INT(results, index);
						index += 4;
						printMsg("query page results received: " + criteria.toString() + ", totalCount=" +
									totalMatchCount + ", pageCount=" + pageCount + ", elapsed msec=" + criteria.getQueryElapsedTime());

						for (int tick = 0; tick < pageCount; tick++) {
							// get information about the current symbol
							int server = results[index++] & 0xFF;
							// Each symbol record starts with a 10-byte header: server (1), tick
							// size (1), calendar (2), time (4), data feed (1) and field count (1).
							// Only the field count drives the parse that follows.
							int tickSize = results[index++] & 0xFF;
							int calendar = ByteSwap.BA2SHORT(results, index);
							index += 2;
							long time = ByteSwap.BA2INT(results, index);
							index += 4;
							int dataFeed = results[index++] & 0xFF;
							int numFields = results[index++] & 0xFF;

							// Reset for each symbol, so a field missing from a record leaves its
							// default (empty string, null, or 0 for the expiry) in the row.
							TSymInfo tsym = null;
							String currency = "";
							String description = "";
							InstrumentTypeEnum symbolTypeEnum = null;
							ExtendedSymType extSymbolType = null;
							String altID = "";
							String altIDValue = "";
							String ticker = "";
							String bloomberg = "";
							String ric = "";
							String sedol = "";
							String figi = "";
							String isin = "";
							String cusip = "";
							String gla = "";
							String datafeedTicker = "";
							String issuer = "";
							String bloombergUnderlierIssuer = "";
							int julianExpires = 0;

							// read all fields for current symbol
							for (int field = 0; field < numFields; field++) {
								// Each field has a 4-byte header, a 2-byte id, a 1-byte unsigned
								// size and a 1-byte type, so a payload is at most 255 bytes long.
								int fid = ByteSwap.BA2SHORT(results, index);
								index += 2;
								int size = results[index++] & 0xFF;
								int type = results[index++] & 0xFF;

								// Holds the payload start so that a failure inside one field can
								// skip exactly size bytes and go on with the next field.
								int tmpIndex = index;
								try {
									switch (fid) {
										case 19: // symbol
											tsym = FieldServerReader.processSymbolField(results, index);
											index += size;
											break;
										case 158: // P_SYMBOL_ALTERNATE_ID
											// The payload is a 5-byte code, trimmed of padding,
											// followed by the value. The value's last byte is left
											// out of the string, but the index still moves past
											// it.
											altID = new String(results, index, 5).trim();
											index += 5;
											altIDValue = new String(results, index, size - 6);
											// Advancing 5 and then size - 5 consumes exactly size
											// bytes. For example, with size 12, the code takes 5
											// bytes, the value string takes 6 and the index ends
											// 12 bytes on.
											index += size - 5;
											// If a record holds the same code twice, the later
											// value overwrites the earlier one. Unrecognised codes
											// are only logged.
											if ("T".equals(altID)) {
												ticker = altIDValue;
											}
											else if ("BLT".equals(altID)) {
												bloomberg = altIDValue;
											}
											else if ("R".equals(altID)) {
												ric = altIDValue;
											}
											else if ("S".equals(altID)) {
												sedol = altIDValue;
											}
											else if ("BGID".equals(altID)) {
												figi = altIDValue;
											}
											else if ("I".equals(altID)) {
												isin = altIDValue;
											}
											else if ("P".equals(altID)) {
												cusip = altIDValue;
											}
											else if ("GLA".equals(altID)) {
												gla = altIDValue;
											}
											else if ("DFT".equals(altID)) {
												datafeedTicker = altIDValue;
											}
											else {
												printMsg("Unknown P_SYMBOL_ALTERNATE_ID: " + altID + ", altIDValue: " + altIDValue);
											}
											break;
										case 2336: // extended symbol
											// Either symbol field, 19 or 2336, sets tsym, and
											// whichever comes last in the record is the one used.
											tsym = FieldServerReader.processSymbolFieldExtended(results, index);
											index += size;
											break;
										case 50: // expiration date
											julianExpires = ByteSwap.BA2INT(results, index);
											index += size;
											break;
										case 1589: // issuer
											// The last payload byte is left out of the string, as
											// for currency and the underlier issuer; these strings
											// use the platform default charset.
											issuer = new String(results, index, size - 1);
											index += size;
											break;
										case 2379: // bloomberg underlier issuer
											bloombergUnderlierIssuer = new String(results, index, size - 1);
											index += size;
											break;
										case 136: // description
											description = Util.createStringFromBytes(results, index, "UTF-8");
											index += size;
											break;
										case 258: // currency
											currency = new String(results, index, size - 1);
											index += size;
											break;
										case 2358: { // extended symbol type
											int extType = ByteSwap.BA2INT(results, index);
											index += size;
											// Unlike the other cases, the lookup runs after index
											// has moved on, so if it throws, the catch still
											// resets the index to the correct next field.
											extSymbolType = ExtendedSymTypeList.getExtendedSymTypeForID(extType, true);
										}
										break;
										default:
											printMsg("Unknown FID: " + fid + " (0x" + Integer.toHexString(fid).toUpperCase() + "), field size: " + size);
											index += size;
											break;
									}
								}
								catch (Exception e) {
									// Rewinds to the payload start and skips the declared size, so
									// one bad field costs only that field and not the rest of the
									// record.
									index = tmpIndex;
									index += size;
									e.printStackTrace();
								}
							}
							// With no symbol field in the record, the exchange stays 0 and
							// entitlement is checked for exchange 0.
							int exchangeInt = 0;
							if (tsym != null) {
								exchangeInt = tsym.getExchangeInt();
							}
							boolean isEntitled = slExchanges.isEntitledExchange(exchangeInt);

							int symbolType = -1;
							if (tsym != null) {
								// Masking with 0xFF keeps the type in the range 0 to 255; without
								// a symbol, the type stays -1 and the enum stays null.
								symbolType = tsym.getType() & 0xFF;
								symbolTypeEnum = InstrumentTypeEnum.lookup(symbolType);
							}

							// create the row for the symbol
							SLRowSymbol row = new SLRowSymbol(exchangeInt, isEntitled, currency, symbolTypeEnum, extSymbolType, description, ticker, bloomberg,
															  ric, sedol, figi, isin, cusip, gla, datafeedTicker, issuer, julianExpires,
															  bloombergUnderlierIssuer);
							// Rows are added in the order they arrive; any later handling is left
							// to processResults.
							pageResults.addSymbolResult(row);
						}
					}
				}
				else {
					printMsg("server returned invalid results");
				}
			}
			catch (Exception e) {
				printMsg("exception reading page results");
				StringOut.printException(e);
			}
			printMsg("processing page results");
			// The criteria passed in here are never null, because lookupResultsReceived returns
			// before reaching this method when they are.
			pageResults.processResults(criteria.isExpandIssuerGroups());

			printMsg("calling page results listener");
			listener.setPageResults(pageResults);
		}
	}

	/**
	 * Prefixes every message with "SymbolLookup - " so that log lines from these requests can be
	 * grouped together.
	 */
	static void printMsg(String msg) {
		StringOut.println("SymbolLookup - " + msg);
	}

}
