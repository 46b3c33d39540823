/*
 * Decodes customer-field packets from a server connection into field definitions, per-symbol value
 * containers and symbol change notifications. processPacket dispatches by message number.
 * Definition lists go into FieldIDList under the server id plus 30000 and may start auto-by-field
 * subscriptions. Value packets become PendingCustomerFieldInfo pieces, and symbol-list packets
 * rebuild a CustomerFieldID's per-company symbol list. Refresh pieces for one symbol and field are
 * held in pendingFieldUpdates until an end marker arrives, then parked in domainFieldUpdates until
 * every company on the connection has finished; only then are they written to
 * CustomerFieldCollection and announced to SymbolData listeners. Storage and notification are
 * skipped when the field id lookup finds no registered definition.
 */
package com.rentazo.fa.data;

import com.rentazo.common.ByteBufferHelper;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.connection.PendingRequest;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.customerfields.CustomerFieldCollection;
import com.rentazo.fa.data.mm.MMCollectionData;
import com.rentazo.fa.data.mm.MMRequester;
import com.rentazo.fa.data.mm.NDepthPortfolio;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.event.CustomerFieldListReadCompleteEvent;
import com.rentazo.fa.event.CustomerFieldListReadProgressEvent;
import com.rentazo.fa.event.ServerEventBus;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Receives packets through the PacketReader interface. The refresh-staging maps are instance
 * fields, so all pieces of one refresh must reach the same reader instance to be joined.
 */
public class CustomerFieldReader implements PacketReader {

	/**
	 * Description attached to a company's error when a message 2266 reply carries neither a single
	 * value record nor a multi-value record.
	 */
	private static final String NO_DATA_STRING = "No Data";
	private static final String EMPTY_STRING = "";
	/**
	 * Every value sits in a fixed slot of this size plus one terminator byte, 128 bytes in all.
	 * findFieldValue steps past the whole slot whatever the data type, so the bytes after it start
	 * at a fixed offset.
	 */
	private static final int MAX_CF_FIELD_STR_VALUE_SIZE = 127;

	/**
	 * Looked up lazily by findCustomerFieldPortfolio and kept once found; a null lookup is retried
	 * on the next call.
	 */
	private CustomerFieldPortfolio portfolio;
	/**
	 * Overwritten on every findPortfolio call, so it always reflects the current user data rather
	 * than acting as a cache.
	 */
	private PortfolioData portfolioData;
	private NServerConnection serverConnection;
	/**
	 * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
	 * case. When set, processPacket reads nothing at all.
	 */
	private final boolean turnOffCustomerFields = Boolean.getBoolean("turnOffCustomerFields");
	/**
	 * Enables the console dumps in printFieldUpdate, printFieldComplete, the list printing in
	 * processsFieldWDisplaySymList and some notification logging.
	 */
	private final boolean doPrintCustomerFields = Boolean.getBoolean("doPrintCustomerFields");
	private static boolean ST_CUSTOM_FIELDS_DATA_supported = true;

	public CustomerFieldReader() {
		// Each reader instance registers its own listener, so building several readers yields
		// several SymbolRefreshComplete listeners.
		EventRegistry.addListener("SymbolRefreshComplete", new CFSymbolRefreshListener(this));
	}

	@Override
	public void setServerConnection(NServerConnection serverConnection) {
		// Several paths dereference this field without a null check: doError, symbol-field
		// parsing, company lists and resolve handling. It must therefore be set before packets
		// arrive; only getUserData and findPortfolio fall back to the master user.
		this.serverConnection = serverConnection;
	}

	@Override
	public void connectionEstablished() {
	}

	public static boolean isST_CUSTOM_FIELDS_DATA_supported() {
		return ST_CUSTOM_FIELDS_DATA_supported;
	}

	/**
	 * The cached value is reused only after a non-null lookup. The cast assumes the subscriber
	 * registered under this name is a CustomerFieldPortfolio.
	 */
	private CustomerFieldPortfolio findCustomerFieldPortfolio() {
		if (portfolio == null) {
			portfolio =
					(CustomerFieldPortfolio) getUserData().getSubscriber("CustomerFieldPortfolio");
		}

		return portfolio;
	}

	/**
	 * Uses the connection's user data when a connection is set, otherwise the master user.
	 */
	private DataSource getUserData() {
		DataSource returnDataSource = UserData.getMasterUser();
		if (serverConnection != null) {
			returnDataSource = serverConnection.getUserData();
		}

		return returnDataSource;
	}

	/**
	 * Follows the same connection-or-master-user choice as getUserData, but returns that user's
	 * portfolio.
	 */
	private PortfolioData findPortfolio() {
		if (serverConnection != null) {
			portfolioData = serverConnection.getUserData().getPortfolio();
		} else {
			portfolioData = UserData.getMasterUser().getPortfolio();
		}

		return portfolioData;
	}

	@Override
	public void processPacket(PacketInfo packetInfo) throws IOException {
		if (!turnOffCustomerFields) {
			final int message = packetInfo.getMessage();
			switch (message) {

				// Messages 30 and 46 share a layout: a count of tagged fields, each with a 2-byte
				// id, a 1-byte size and a 1-byte type.
				case 30:
				case 46:
					processCustomerField(packetInfo.getErrorCode(), packetInfo.getTickPacket(),
							packetInfo.getIndex(), packetInfo.getLength(), packetInfo.getRequestID(),
							packetInfo.getNumberFields());
					break;
				// Message 1281 is a definition list that includes window names and colours, so
				// both reading flags are passed as true.
				case 1281:
					processCustomerFieldList(packetInfo.getErrorCode(), packetInfo.getTickPacket(),
							packetInfo.getIndex(), packetInfo.getLength(), packetInfo.getRequestID(), true, true);
					break;
				case 2240:
					// For message 2240 only error 8207 produces output; every other code is
					// ignored.
					if (packetInfo.getErrorCode() == 8207) {
						StringOut.println("RM_ADD_WCMP_CSF_FIELD service not found.");
					}
					break;
				// These ids all go to one handler. That handler ignores 8400 to 8403 when the
				// error is zero and decodes a body only for 2261.
				case 2261:
				case 8400:
				case 8401:
				case 8402:
				case 8403:
				case 8405:
				case 8406:
				case 8407:
				case 8408:
					processCustomerFieldsDataResponse(packetInfo.getErrorCode(), packetInfo.getMessage(), packetInfo);
					break;
				case 2266:
					processSomething(packetInfo);
					break;
			}
		}
	}

	/**
	 * Parses a message 2266 reply as tagged records, each a 4-byte id, a 4-byte size and size
	 * bytes of payload. The first record must be 2000; its payload is skipped. Records are then
	 * read until id 2005. If the first id is not 2000, nothing at all happens. Example: a 2001
	 * record with size 4 is read as a field id, and index moves 4 + 4 + 4 = 12 bytes.
	 */
	private void processSomething(PacketInfo packetInfo) {
		// A missing or empty body is reported as an error against the request that asked for it,
		// through doError.
		if (packetInfo.getTickPacket() == null) {
			doError(packetInfo);
			return;
		} else if (packetInfo.getTickPacket().length == 0) {
			doError(packetInfo);
			return;
		}
		int index = packetInfo.getIndex();
		byte[] tickPacket = packetInfo.getTickPacket();
		int fieldID = ByteSwap.BA2INT(tickPacket, index);

		index += 4;
		if (fieldID == 2000) {
			int size = ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			index += size;
			ArrayList<TSymInfo> symbolsAffected = new ArrayList<TSymInfo>();
			PendingCustomerFieldInfo pendingCustomerFieldInfo = new PendingCustomerFieldInfo();
			boolean valueSet = false;
			// Only a 2005 record ends the loop. Its size is still added, so a body without a 2005
			// record reads past the array and throws.
			while (fieldID != 2005) {
				fieldID = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				size = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				switch (fieldID) {
					case 2001:
						int customerFieldID = ByteSwap.BA2INT(tickPacket, index);
						pendingCustomerFieldInfo.setFieldId(customerFieldID);
						break;
					case 2002:
						// size counts the trailing zero byte, so size - 1 characters are taken.
						// Example: a size of 6 gives a 5-character name.
						String companyName = new String(tickPacket, index, size - 1);
						pendingCustomerFieldInfo.setDomain(companyName);
						break;
					case 2003:
						// The symbol both goes into the notification list and becomes the piece's
						// symbol. A later 2003 record replaces the piece's symbol but adds to the
						// list.
						TSymInfo tSymInfo = new TSymInfo(tickPacket, index, true, true);
						symbolsAffected.add(tSymInfo);
						pendingCustomerFieldInfo.setTSymInfo(tSymInfo);
						break;
					case 2004:
						processsFieldWDisplayValue(tickPacket, index, pendingCustomerFieldInfo);
						valueSet = true;
						break;
					case 2006:
						processsMultiFieldValue(tickPacket, index, pendingCustomerFieldInfo);
						valueSet = true;
						break;
					default:
						break;
				}
				index += size;
			}
			// When neither a single value (2004) nor a multi-value (2006) record appeared, error
			// 259 with "No Data" is recorded for the piece's domain instead of a value.
			if (!valueSet) {
				processFieldError(259, pendingCustomerFieldInfo);
			}
			// The reply is one complete piece, so it is applied directly without the refresh
			// staging used for messages 30 and 46.
			setFieldComplete(Arrays.asList(pendingCustomerFieldInfo));
			notifySymbolsOfChanges(symbolsAffected, pendingCustomerFieldInfo.getFieldId());
			return;
		}
	}

	/**
	 * Builds a single error piece from the pending request's CustomerFieldRequest and applies it
	 * at once. Nothing happens when there is no pending request, when the caller data is of
	 * another type, or when the request has no symbol.
	 */
	private void doError(PacketInfo packetInfo) {
		int error = packetInfo.getErrorCode();
		if (error == 0) {
			error = 259; // no update
		}

		// Needs serverConnection to be set; the request is looked up by the packet's request id.
		PendingRequest pendingRequest = serverConnection.getPendingRequest(packetInfo.getRequestID());
		if (pendingRequest != null) {
			Object callerData = pendingRequest.getCallerData();
			if (callerData instanceof CustomerFieldRequest) {
				CustomerFieldRequest request = (CustomerFieldRequest) callerData;
				int fieldID = request.getFieldIDInt();
				TSymInfo tSymInfo = request.getTSymInfo();
				if (tSymInfo != null) {
					CustomerFieldCompanyID companyNameAndAggregationGroup =
							new CustomerFieldCompanyID(request.getCompanyName());
					ArrayList<TSymInfo> symbolsAffected = new ArrayList<TSymInfo>();
					PendingCustomerFieldInfo pendingCustomerFieldInfo = new PendingCustomerFieldInfo();
					pendingCustomerFieldInfo.setFieldId(fieldID);
					pendingCustomerFieldInfo.setTSymInfo(tSymInfo);
					// An empty description is used here, unlike the "No Data" text used by
					// processFieldError.
					pendingCustomerFieldInfo.addError(error, EMPTY_STRING, companyNameAndAggregationGroup);
					symbolsAffected.add(tSymInfo);
					pendingCustomerFieldInfo.setDomain(companyNameAndAggregationGroup.getCompanyName());
					setFieldComplete(Arrays.asList(pendingCustomerFieldInfo));
					notifySymbolsOfChanges(symbolsAffected, pendingCustomerFieldInfo.getFieldId());
				}
			}
		}
	}

	/**
	 * Attaches the error to the company parsed from the piece's domain. When no domain was set,
	 * the domain passed in is whatever getDomain returns.
	 */
	private void processFieldError(int error, PendingCustomerFieldInfo pendingCustomerFieldInfo) {
		CustomerFieldCompanyID companyNameAndAggregationGroup =
				new CustomerFieldCompanyID(pendingCustomerFieldInfo.getDomain());
		pendingCustomerFieldInfo.addError(error, NO_DATA_STRING, companyNameAndAggregationGroup);
	}

	/**
	 * Reads a count followed by back-to-back field entries with no size prefixes: a
	 * zero-terminated name, 4-byte id, data type and usage, a zero-terminated action, then an
	 * optional window list and optional colours. Both flags must match the actual layout, because
	 * a wrong flag shifts every later read. Example: name "Abc" takes 4 bytes, so the id starts 4
	 * bytes after the name's first byte.
	 */
	private void processCustomerFieldList(int errorCode, byte[] tickPacket, int index, int length, int requestID,
			boolean readWindowIDs, boolean readColors) {
		if (errorCode == 0) {
			int fieldCount = ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			for (int i = 0; i < fieldCount; ++i) {
				int fieldNameLength = 0;
				// Scans to the zero terminator. Without a terminator the scan runs off the array
				// and throws ArrayIndexOutOfBoundsException.
				while (tickPacket[fieldNameLength + index] != 0) {
					++fieldNameLength;
				}
				String fieldName = new String(tickPacket, index, fieldNameLength);
				// The + 1 skips the terminator so the next read starts on the id.
				index += fieldNameLength + 1;
				int fieldId = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				int dataType = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				int usage = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				int actionNameLength = 0;
				while (tickPacket[actionNameLength + index] != 0) {
					++actionNameLength;
				}
				String actionName = new String(tickPacket, index, actionNameLength);
				index += actionNameLength + 1;
				CustomerFieldID customerFieldID = new CustomerFieldID();
				// Definitions are stored under the server id plus 30000, matching
				// getCustomerFieldID. Example: server id 37 becomes 30037.
				customerFieldID.setID(30000 + fieldId);
				// Category 4 is the same category passed to FieldIDList.put and FieldIDList.get
				// throughout this class.
				customerFieldID.setType(4);
				customerFieldID.setTitle(fieldName);
				customerFieldID.setRequestFromServer(true);
				customerFieldID.setAction(actionName);
				customerFieldID.setUsage(CustomerFieldUsage.valueOf(usage));
				customerFieldID.setDataType(CustomerFieldDataType.valueOf(dataType));
				String fieldColor = null;
				String symbolColor = null;
				int symbolColorTier = 0;
				if (readWindowIDs) {
					// The window list is a count followed by that many zero-terminated names.
					int windowCount = ByteSwap.BA2INT(tickPacket, index);
					index += 4;
					for (int windowIndex = 0; windowIndex < windowCount; ++windowIndex) {
						int windowNameLength = 0;
						while (tickPacket[windowNameLength + index] != 0) {
							++windowNameLength;
						}
						String windowName = new String(tickPacket, index, windowNameLength);
						index += windowNameLength + 1;

						customerFieldID.addWindowType(windowName);
					}
				}
				// The colour block is two zero-terminated strings, then a 4-byte tier.
				if (readColors) {
					int fieldColorLength = 0;
					while (tickPacket[fieldColorLength + index] != 0) {
						++fieldColorLength;
					}
					fieldColor = new String(tickPacket, index, fieldColorLength);
					index += fieldColorLength + 1;
					customerFieldID.setFieldColor(fieldColor);
					int symbolColorLength = 0;
					while (tickPacket[symbolColorLength + index] != 0) {
						++symbolColorLength;
					}
					symbolColor = new String(tickPacket, index, symbolColorLength);
					index += symbolColorLength + 1;
					customerFieldID.setSymbolColor(symbolColor);
					symbolColorTier = ByteSwap.BA2INT(tickPacket, index);
					index += 4;
					customerFieldID.setSymbolColorTier(symbolColorTier);
				}
				FieldIDList.put(customerFieldID, 4);
				// Ids 30037 and 30051 become the globally shared restricted field; when both
				// arrive, the later one wins. Only when colours were not read is the symbol colour
				// forced to red.
				if (30037 == customerFieldID.getID()
						|| 30051 == customerFieldID.getID()) {
					CustomerFieldID.setRestrictedID(customerFieldID.getID());
					CustomerFieldID.setRestrictedFieldID(customerFieldID);
					if (!readColors) {
						customerFieldID.setSymbolColor(Color.red.getRGB());
					}
				}

				// Auto-by-field usage subscribes the field once for each company name on the
				// current server connection.
				if (CustomerFieldUsage.valueOf(usage).isAutoByField()) {
					ArrayList<String> companies =
							serverConnection.getUserData().getCurrentServerConnection().getCompanyNames();
					for (String companyName : companies) {
						findCustomerFieldPortfolio().subscribe(companyName, customerFieldID, serverConnection, null,
								true, true);
					}
				}
			}
		} else if (errorCode == 8207 && readColors) {
			CustomerFieldListReadCompleteEvent event = new CustomerFieldListReadCompleteEvent();
			ServerEventBus.getInstance().post(event);
		}

	}

	// Symbol & Field - Convenience class
	class SymbolAndField {
		/**
		 * Key for domainFieldUpdates, pairing the symbol with the raw server field id (without the
		 * 30000 offset).
		 */
		private final TSymInfo tSymInfo;
		private final Integer fieldId;

		// constructor
		public SymbolAndField(TSymInfo tSymInfo, int fieldId) {
			this.tSymInfo = tSymInfo;
			this.fieldId = fieldId;
		}

		// Equals
		@Override
		public boolean equals(Object inObject) {
			// Two keys are equal only when both symbol and field id match. The cast assumes the
			// other object is a SymbolAndField, as it always is inside domainFieldUpdates.
			boolean equal = false;
			TSymInfo inTSymInfo = ((SymbolAndField) inObject).tSymInfo;
			Integer inFieldId = ((SymbolAndField) inObject).fieldId;

			if (inTSymInfo.equals(tSymInfo) && inFieldId.equals(fieldId)) {
				equal = true;
			}

			return equal;
		}

		// HashCode
		@Override
		public int hashCode() {
			// Hashes on the symbol alone. Keys for different fields of the same symbol share a
			// hash but stay distinct through equals.
			return tSymInfo.hashCode();
		}
	}

	/**
	 * Refresh pieces whose end marker has not arrived, keyed by each piece's hash key.
	 * processCustomerField removes the entry, merges the new piece into it and stores it again
	 * until the end marker arrives.
	 */
	private final ConcurrentHashMap<CustomerFieldKey, PendingCustomerFieldInfo> pendingFieldUpdates =
			new ConcurrentHashMap<CustomerFieldKey, PendingCustomerFieldInfo>();
	/**
	 * For each symbol and field, the pieces of companies whose refresh has ended. The list is
	 * removed and applied once every company of the connection is present.
	 */
	private final ConcurrentHashMap<SymbolAndField, List<PendingCustomerFieldInfo>> domainFieldUpdates =
			new ConcurrentHashMap<SymbolAndField, List<PendingCustomerFieldInfo>>();

	/**
	 * Reads numberFields tagged fields, each with a 2-byte id, a 1-byte size, a 1-byte type and
	 * size bytes of payload, into one new piece. The piece is then staged or applied. Nothing
	 * happens when errorCode is nonzero.
	 */
	private void processCustomerField(int errorCode, byte[] tickPacket, int index, int length, int requestID,
			int numberFields) {
		if (errorCode == 0) {
			boolean doNotify = true;
			PendingCustomerFieldInfo pendingCustomerFieldInfo = new PendingCustomerFieldInfo();
			boolean isAutoBySymbol = true;
			int customerFieldID = 0;

			ArrayList<TSymInfo> symbolsAffected = new ArrayList<TSymInfo>();
			TSymInfo tSymInfo = null;
			for (int i = 0; i < numberFields; ++i) {
				// BA2SHORT reads a 2-byte id; the mask on the next two bytes keeps size and type
				// unsigned, in the range 0 to 255.
				int fieldID = ByteSwap.BA2SHORT(tickPacket, index);
				index += 2;
				int fieldSize = 0xff & tickPacket[index++];
				int fieldType = 0xff & tickPacket[index++];
				switch (fieldID) {
					case 19:
						tSymInfo = ((QuoteReader) this.serverConnection.getQuoteReader()).processSymbolField(
								tickPacket, index);
						symbolsAffected.add(tSymInfo);
						pendingCustomerFieldInfo.setTSymInfo(tSymInfo);
						break;
					case 1282:
						// Field 1282 asks the server for the full customer-field data with request
						// 2261. The reply comes back through processCustomerFieldsDataResponse.
						serverConnection.sendCustomerFieldsRequest((short) 2261);
						break;
					case 1284:
						// A plain error record sets the end flag but not the auto-by-symbol flag.
						// On its own, such a piece is neither stored nor applied, but notification
						// still runs.
						processCustomerFieldError(tickPacket, index, pendingCustomerFieldInfo);
						break;
					case 1288:
						processCustomerFieldErrorWDOM(tickPacket, index, pendingCustomerFieldInfo);
						break;
					case 1300:
						processsFieldWDisplayValue(tickPacket, index, pendingCustomerFieldInfo);
						break;
					case 1301:
						isAutoBySymbol = false;
						// Passes the count of fields from this one onward. The nested reader walks
						// the following fields with its own index. This loop still visits those
						// fields too, so symbol fields after the list also land in
						// symbolsAffected.
						customerFieldID = processsFieldWDisplaySymList(tickPacket, index, numberFields - i);
						break;
					case 1302:
						processStart(tickPacket, index, pendingCustomerFieldInfo);
						break;
					case 1303:
						processEnd(tickPacket, index, pendingCustomerFieldInfo);
						break;
					case 1306:
						processsMultiFieldValue(tickPacket, index, pendingCustomerFieldInfo);
						break;
					case 2336:
						tSymInfo = ((QuoteReader) this.serverConnection.getQuoteReader())
								.processSymbolFieldExtended(tickPacket, index, null);
						symbolsAffected.add(tSymInfo);
						pendingCustomerFieldInfo.setTSymInfo(tSymInfo);
						break;
				}
				// Advances by the declared size whatever the handler consumed, so unknown field
				// ids are skipped cleanly.
				index += fieldSize;
			}

			// update any pieces already received.
			if (isAutoBySymbol) {

				// The key is computed from the new piece. For a later piece to find its partner,
				// it must yield the same key as the stored one.
				CustomerFieldKey key = pendingCustomerFieldInfo.getHashKey();
				// Removing, merging and later re-putting lets several packets build up one piece.
				// The new piece's values and flags are added onto the older stored piece.
				PendingCustomerFieldInfo domainCFInfo = pendingFieldUpdates.remove(key);

				if (domainCFInfo != null) {
					domainCFInfo.addAll(pendingCustomerFieldInfo);
				} else {
					domainCFInfo = pendingCustomerFieldInfo;
				}

				// is this a start / stop data update
				if (domainCFInfo.isAutoBySymbol()) {

					// A refresh is staged until its end marker arrives; anything else is applied
					// at once as a single real-time update.
					if (domainCFInfo.isRefresh()) {
						if (domainCFInfo.isEndReceived()) { // ready to process
							domainCFInfo.setFinished(); // set to finished
							// The finished company piece is parked per symbol and field before the
							// completeness check, so this company is counted in it.
							addDomainComplete(domainCFInfo);
							if (allDomainsComplete(domainCFInfo)) {
								// All companies are done, so every parked piece is applied
								// together and the list is dropped; the next refresh starts empty.
								setFieldComplete(removeDomainComplete(domainCFInfo));
								customerFieldID = domainCFInfo.getFieldId();
							} else { // not all domains finished
								// Other companies are still outstanding, so listeners are not told
								// yet; the last company to finish triggers the notification.
								doNotify = false;
							}
						} else { // not done yet
							// Stored under the merged piece's key so the next packet of the same
							// refresh finds it.
							pendingFieldUpdates.put(domainCFInfo.getHashKey(), domainCFInfo);
							doNotify = false;
						}
					} else { // a single symbol real time update
						setFieldValues(domainCFInfo);
						customerFieldID = domainCFInfo.getFieldId();
					}
				}
			}
			if (doNotify) {
				notifySymbolsOfChanges(symbolsAffected, customerFieldID);
			}
		}
	}

	/**
	 * Layout: 4-byte field id, 4-byte message group, 4-byte value index, a display byte, a
	 * 128-byte value slot, then a zero-terminated company string. Example: the header is 13 bytes,
	 * so the company string starts at offset 13 + 128 = 141.
	 */
	private void processsMultiFieldValue(byte[] tickPacket, int index,
			PendingCustomerFieldInfo pendingCustomerFieldInfo) {
		TickPacket myTickPacket = new TickPacket(tickPacket, index);
		int customerFieldIDInt = ByteSwap.BA2INT(myTickPacket.tickPacket, myTickPacket.index);
		myTickPacket.index += 4;
		int msgGroup = ByteSwap.BA2INT(myTickPacket.tickPacket, myTickPacket.index);
		myTickPacket.index += 4;
		int valueIndex = ByteSwap.BA2INT(myTickPacket.tickPacket, myTickPacket.index);
		myTickPacket.index += 4;
		boolean display = myTickPacket.tickPacket[myTickPacket.index++] != 0;

		// The field's definition must be registered, because findFieldValue reads its data type
		// and multi-value definitions.
		CustomerFieldID customerFieldID = getCustomerFieldID(customerFieldIDInt);
		// The shared TickPacket is advanced by findFieldValue, which is why the company string is
		// read after the value slot.
		Object fieldValue = findFieldValue(customerFieldID, myTickPacket, msgGroup, valueIndex);
		String companyNameAndAggregationGroupString = readString(myTickPacket.tickPacket, myTickPacket.index);
		myTickPacket.index += companyNameAndAggregationGroupString.length() + 1;
		CustomerFieldCompanyID companyNameAndAggregationGroup =
				new CustomerFieldCompanyID(companyNameAndAggregationGroupString);

		pendingCustomerFieldInfo.addValue(fieldValue, companyNameAndAggregationGroup, display, valueIndex, msgGroup);
		// A zero error with an empty description is recorded next to the value. When applied, this
		// sets that company's error to zero in the container.
		pendingCustomerFieldInfo.addError(0, EMPTY_STRING, companyNameAndAggregationGroup);
		pendingCustomerFieldInfo.setFieldId(customerFieldIDInt);
		pendingCustomerFieldInfo.setDomain(companyNameAndAggregationGroup.getCompanyName());
		pendingCustomerFieldInfo.setAutoBySymbol(true);

	}

	/**
	 * True only when a finished piece exists for every company returned by
	 * getCompanyNamesMinusIdeaLink. Names are compared ignoring case. The result is false when
	 * nothing is parked yet, and true when the connection lists no companies but a list exists.
	 * The first missing company is logged.
	 */
	private boolean allDomainsComplete(PendingCustomerFieldInfo cfInfo) {
		boolean finished = true;

		SymbolAndField symbolAndField = new SymbolAndField(cfInfo.gettSymInfo(), cfInfo.getFieldId());

		List<PendingCustomerFieldInfo> finishedDomainList = domainFieldUpdates.get(symbolAndField);

		if (finishedDomainList != null) { // if null, do not waste time checking list
			List<String> allDomains = serverConnection.getCompanyNamesMinusIdeaLink();

			Iterator iterator = allDomains.iterator();

			while (iterator.hasNext()) {
				String domain = (String) iterator.next();
				if (!containsDomain(domain, finishedDomainList)) {
					StringOut.println("Customer field : " + cfInfo.getFieldId() + " symbol: "
							+ cfInfo.gettSymInfo().getSymbol() + " waiting for company: " + domain);
					finished = false;
					break;
				}
			}
		} else {
			finished = false;
		}

		return finished;
	}

	/**
	 * Linear, case-insensitive search of the parked pieces by domain.
	 */
	private boolean containsDomain(String domain, List<PendingCustomerFieldInfo> finishedList) {
		boolean found = false;

		Iterator iterator = finishedList.iterator();

		PendingCustomerFieldInfo finishedDomain;

		while (iterator.hasNext()) {
			finishedDomain = (PendingCustomerFieldInfo) iterator.next();

			if (domain.equalsIgnoreCase(finishedDomain.getDomain())) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Appends even when the same company already finished, so a duplicate end marker leaves two
	 * pieces for that company in the list.
	 */
	private void addDomainComplete(PendingCustomerFieldInfo cfInfo) {
		SymbolAndField symbolAndField = new SymbolAndField(cfInfo.gettSymInfo(), cfInfo.getFieldId());

		List<PendingCustomerFieldInfo> finishedDomainList = domainFieldUpdates.get(symbolAndField);

		if (finishedDomainList == null) { // create the domain array of items
			finishedDomainList = new ArrayList<PendingCustomerFieldInfo>();
			domainFieldUpdates.put(symbolAndField, finishedDomainList);
		}

		finishedDomainList.add(cfInfo);

		StringOut.println("Customer field : " + cfInfo.getFieldId() + " company: " + cfInfo.getDomain() + " symbol: "
				+ cfInfo.gettSymInfo().getSymbol() + " finished.");
	}

	/**
	 * Returns null when nothing is parked; setFieldComplete treats null as nothing to apply.
	 */
	private List<PendingCustomerFieldInfo> removeDomainComplete(PendingCustomerFieldInfo cfInfo) {
		SymbolAndField symbolAndField = new SymbolAndField(cfInfo.gettSymInfo(), cfInfo.getFieldId());
		return domainFieldUpdates.remove(symbolAndField);
	}

	/**
	 * Only the end flag is recorded. The field id and domain come from the start marker or the
	 * value records.
	 */
	private void processEnd(byte[] tickPacket, int index, PendingCustomerFieldInfo pendingCustomerFieldInfo) {
		int fieldIndex = index;
		int cFieldID = ByteSwap.BA2INT(tickPacket, fieldIndex);

		fieldIndex += 4;
		String domain = readString(tickPacket, fieldIndex);

		fieldIndex += domain.length() + 1;

		pendingCustomerFieldInfo.setEndReceived();
	}

	/**
	 * The start marker fixes the piece's field id and domain and marks it auto-by-symbol, so the
	 * later merge and staging apply to it.
	 */
	private void processStart(byte[] tickPacket, int index, PendingCustomerFieldInfo pendingCustomerFieldInfo) {
		int fieldIndex = index;
		int cFieldID = ByteSwap.BA2INT(tickPacket, fieldIndex);

		fieldIndex += 4;

		String domain = readString(tickPacket, fieldIndex);

		fieldIndex += domain.length() + 1;

		pendingCustomerFieldInfo.setFieldId(cFieldID);
		pendingCustomerFieldInfo.setDomain(domain);
		pendingCustomerFieldInfo.setStartReceived();
		pendingCustomerFieldInfo.setAutoBySymbol(true);
	}

	/**
	 * Applies a group of pieces that share one symbol and field, both taken from the first piece.
	 * The container is fetched once, each piece's errors and values are applied to it, and it is
	 * stored back. A null or empty list does nothing.
	 */
	private void setFieldComplete(List<PendingCustomerFieldInfo> pendingCustomerFieldList) {
		if (pendingCustomerFieldList == null || pendingCustomerFieldList.size() == 0) {
			return;
		}

		int fieldId = pendingCustomerFieldList.get(0).getFieldId();
		TSymInfo tSymInfo = pendingCustomerFieldList.get(0).gettSymInfo();

		CustomerFieldID customerFieldID = getCustomerFieldID(fieldId);
		if (customerFieldID != null) {
			CustomerFieldValueContainer valueContainer = getValueContainer(tSymInfo, customerFieldID);

			for (PendingCustomerFieldInfo pendingCustomerFieldInfo : pendingCustomerFieldList) {
				setFieldValues(customerFieldID, valueContainer, pendingCustomerFieldInfo);
			}

			// The container is stored under the current user-and-domain, so pieces read on one
			// connection update that user's collection.
			CustomerFieldCollection.getInstance().setValueContainer(getUserData().getUserAndDomain(), tSymInfo,
					valueContainer);
			if (doPrintCustomerFields) {
				printFieldComplete(valueContainer);
			}
		}
	}

	/**
	 * Same steps as setFieldComplete, for a single real-time piece. Nothing happens when the field
	 * is not registered.
	 */
	private void setFieldValues(PendingCustomerFieldInfo domainCFInfo) {
		CustomerFieldID customerFieldID = getCustomerFieldID(domainCFInfo.getFieldId());
		TSymInfo tSymInfo = domainCFInfo.gettSymInfo();

		if (customerFieldID != null) {
			CustomerFieldValueContainer valueContainer = getValueContainer(tSymInfo, customerFieldID);
			setFieldValues(customerFieldID, valueContainer, domainCFInfo);
			CustomerFieldCollection.getInstance().setValueContainer(getUserData().getUserAndDomain(), tSymInfo,
					valueContainer);
			if (doPrintCustomerFields) {
				printFieldUpdate(tSymInfo, valueContainer);
			}
		}
	}

	private CustomerFieldID getCustomerFieldID(int fieldId) {
		// Applies the same 30000 offset used when definitions are stored. Example: server id 51
		// looks up 30051; an unregistered id gives null.
		return (CustomerFieldID) FieldIDList.get(30000 + fieldId, 4);
	}

	/**
	 * Errors are applied before values. The company marked complete is the piece's domain, or else
	 * the first company carried by one of its values; with neither, no company is marked.
	 */
	private void setFieldValues(CustomerFieldID customerFieldID, CustomerFieldValueContainer valueContainer,
			PendingCustomerFieldInfo pendingCustomerFieldInfo) {
		List<CustomerFieldError> errors = pendingCustomerFieldInfo.getErrors();

		for (CustomerFieldError error : errors) {
			attachFieldError(valueContainer, customerFieldID, error);
		}

		String companyName = pendingCustomerFieldInfo.getDomain();
		List<CustomerFieldValue> values = pendingCustomerFieldInfo.getValues();

		for (CustomerFieldValue value : values) {
			attachFieldValue(valueContainer, customerFieldID, value);
			if (companyName == null) {
				CustomerFieldCompanyID companyId = value.getCompanyNameAndAggregationGroup();
				if (companyId != null) {
					companyName = companyId.getCompanyName();
				}
			}
		}

		if (companyName != null) {
			valueContainer.addCompanyComplete(companyName);
		}

	}

	private CustomerFieldValueContainer getValueContainer(TSymInfo tSymInfo, CustomerFieldID customerFieldID) {
		return CustomerFieldCollection.getInstance().getOrCreateValueContainer(getUserData(), tSymInfo, customerFieldID);
	}

	/**
	 * Console dump of each company's value and error for a single update.
	 */
	private void printFieldUpdate(TSymInfo tSymInfo, CustomerFieldValueContainer valueContainer) {
		Set<CustomerFieldCompanyID> companies = valueContainer.getAllCompanies();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("UPDATE START ---- " + tSymInfo + " CustomerField  " + valueContainer.getName()
				+ " ---- START");
		stringBuilder.append(System.lineSeparator());
		for (CustomerFieldCompanyID company : companies) {
			stringBuilder.append(tSymInfo.getSymbol() + " CustomerField  " + valueContainer.getName() + " company: "
					+ company + "  " + valueContainer.getValue(company) + " error:" + valueContainer.getError(company));
			stringBuilder.append(System.lineSeparator());
		}
		stringBuilder.append("UPDATE STOP ---- " + tSymInfo + " CustomerField  " + valueContainer.getName() + " ---- STOP\n");
		StringOut.println(stringBuilder.toString());
	}

	/**
	 * Console dump of a completed refresh; nothing is printed when the container has no symbol.
	 */
	private void printFieldComplete(CustomerFieldValueContainer valueContainer) {
		if (doPrintCustomerFields) {
			TSymInfo tSymInfo = valueContainer.getTSymInfo();
			if (tSymInfo != null) {
				StringBuilder stringBuilder = new StringBuilder();
				String symbolString = tSymInfo.getSymbolDisplayWithExchange();
				stringBuilder.append(System.lineSeparator());
				stringBuilder.append("REFRESH COMPLETE START ---- ").append(symbolString).append(" ");
				stringBuilder.append(valueContainer.getName()).append(" ---- START").append(System.lineSeparator());
				valueContainer.printValues(stringBuilder);
				stringBuilder.append("REFRESH COMPLETE STOP  ---- ").append(symbolString).append(" ");
				stringBuilder.append(valueContainer.getName()).append(" ---- STOP").append(System.lineSeparator());
				StringOut.println(stringBuilder.toString());
			}
		}
	}

	/**
	 * Layout: 4-byte field id, a display byte, a 128-byte value slot, then a zero-terminated
	 * company string. Example: the value starts at offset 5 and the company at offset 5 + 128 =
	 * 133.
	 */
	private void processsFieldWDisplayValue(byte[] tickPacket, int index,
			PendingCustomerFieldInfo pendingCustomerFieldInfo) {
		TickPacket myTickPacket = new TickPacket(tickPacket, index);
		int customerFieldIDInt = ByteSwap.BA2INT(myTickPacket.tickPacket, myTickPacket.index);
		myTickPacket.index += 4;
		boolean display = myTickPacket.tickPacket[myTickPacket.index++] != 0;

		CustomerFieldID customerFieldID = getCustomerFieldID(customerFieldIDInt);
		// Group and index of -1 mean this is not a multi-value record. These values reach
		// getMultiValue only if the field's type is ValueMulti.
		Object fieldValue = findFieldValue(customerFieldID, myTickPacket, -1, -1);
		String companyNameAndAggregationGroupString = readString(myTickPacket.tickPacket, myTickPacket.index);
		myTickPacket.index += companyNameAndAggregationGroupString.length() + 1;
		CustomerFieldCompanyID companyNameAndAggregationGroup =
				new CustomerFieldCompanyID(companyNameAndAggregationGroupString);

		pendingCustomerFieldInfo.addValue(fieldValue, companyNameAndAggregationGroup, display);
		pendingCustomerFieldInfo.addError(0, EMPTY_STRING, companyNameAndAggregationGroup);
		pendingCustomerFieldInfo.setFieldId(customerFieldIDInt);
		pendingCustomerFieldInfo.setDomain(companyNameAndAggregationGroup.getCompanyName());
		pendingCustomerFieldInfo.setAutoBySymbol(true);
	}

	/**
	 * Layout: 4-byte error, 4-byte field id, then two fixed 64-byte regions. Only the
	 * zero-terminated text at the start of the first region is read. The error has no company, and
	 * the end flag is set so a staged refresh can finish.
	 */
	private void processCustomerFieldError(byte[] tickPacket, int index,
			PendingCustomerFieldInfo pendingCustomerFieldInfo) {
		int errorNum = ByteSwap.BA2INT(tickPacket, index);
		index += 4;
		int customerFieldIDInt = ByteSwap.BA2INT(tickPacket, index);
		index += 4;
		int descriptionStringLength = 0;
		while (tickPacket[descriptionStringLength + index] != 0) {
			++descriptionStringLength;
		}
		String descriptionString = new String(tickPacket, index, descriptionStringLength);
		index += 64;
		index += 64;

		pendingCustomerFieldInfo.addError(errorNum, descriptionString, null);
		pendingCustomerFieldInfo.setFieldId(customerFieldIDInt);

		pendingCustomerFieldInfo.setEndReceived();
	}

	/**
	 * Layout: 4-byte error, 4-byte field id, a 128-byte company region, then a 128-byte
	 * description region; only the leading zero-terminated string of each region is read. Example:
	 * the description starts at offset 8 + 128 = 136.
	 */
	private void processCustomerFieldErrorWDOM(byte[] tickPacket, int index,
			PendingCustomerFieldInfo pendingCustomerFieldInfo) {
		int errorNum = ByteSwap.BA2INT(tickPacket, index);
		index += 4;
		int customerFieldIDInt = ByteSwap.BA2INT(tickPacket, index);
		index += 4;
		int domainStringLength = 0;
		while (tickPacket[domainStringLength + index] != 0) {
			++domainStringLength;
		}
		String companyNameAndAggregationGroupString = new String(tickPacket, index, domainStringLength);
		index += 64;
		index += 64;
		CustomerFieldCompanyID companyNameAndAggregationGroup =
				new CustomerFieldCompanyID(companyNameAndAggregationGroupString);

		int descriptionStringLength = 0;
		while (tickPacket[descriptionStringLength + index] != 0) {
			++descriptionStringLength;
		}
		String descriptionString = new String(tickPacket, index, descriptionStringLength);
		index += 64;
		index += 64;

		pendingCustomerFieldInfo.addError(errorNum, descriptionString, companyNameAndAggregationGroup);
		pendingCustomerFieldInfo.setFieldId(customerFieldIDInt);
		pendingCustomerFieldInfo.setDomain(companyNameAndAggregationGroup.getCompanyName());
		pendingCustomerFieldInfo.setEndReceived();
		pendingCustomerFieldInfo.setAutoBySymbol(true);
	}

	/**
	 * Sends an event of type 2 carrying the given error to every symbol in the portfolio. Any
	 * exception stops the walk and is printed.
	 */
	private void notifyAllSymbols(int error) {
		try {
			Iterator<SymbolData> symbolIterator = findPortfolio().symbolIterator();
			SymbolData symbolData;
			while (symbolIterator.hasNext()) {
				symbolData = symbolIterator.next();
				symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(error, 2, symbolData));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each non-null affected symbol, notifies every SymbolData that findPortfolio maps to it.
	 * Nothing is sent when the field is not registered.
	 */
	private void notifySymbolsOfChanges(List<TSymInfo> symbolsAffected, int customerFieldIDInt) {
		CustomerFieldID customerFieldID = getCustomerFieldID(customerFieldIDInt);
		int numberOfNotifies = 0;
		if (customerFieldID != null) {
			SymbolData symbolData;
			for (TSymInfo tSymInfo : symbolsAffected) {
				if (tSymInfo != null) {
					Iterator<SymbolData> symbolDatas = findPortfolio().getSymbolDatas(tSymInfo);
					while (symbolDatas.hasNext()) {
						symbolData = symbolDatas.next();
						notifySymbolOfChanges(symbolData, customerFieldID);
						numberOfNotifies++;
					}
				}
			}
		}
		if (this.doPrintCustomerFields && OEDebug.debug > 2) {
			StringOut.println("Notified " + numberOfNotifies + " symbols for field : " + customerFieldIDInt);
		}
	}

	/**
	 * Field 30050 gets an extra event of type 2048 before the usual type 2 event that every field
	 * gets.
	 */
	private void notifySymbolOfChanges(SymbolData symbolData, CustomerFieldID customerFieldID) {
		if (customerFieldID.getID() == 30050) {

			symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2048, symbolData));
			if (doPrintCustomerFields) {
				StringOut.println("Notified symbol : " + symbolData.getSubscribedSymbolString());
			}
		}
		symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
	}

	/**
	 * Header: 4-byte field id, a mask byte, a display byte, then a zero-terminated company string.
	 * The following numberFields - 1 tagged fields use the same layout as processCustomerField.
	 * Bit 1 of the mask starts a new list for the company and bit 4 finishes it; one packet can
	 * carry both. The field id is returned so the caller notifies with it.
	 */
	private int processsFieldWDisplaySymList(byte[] tickPacket, int index, int numberFields) {
		int customerFieldIDInt = ByteSwap.BA2INT(tickPacket, index);
		index += 4;
		int mask = 0xff & tickPacket[index++];
		boolean display = tickPacket[index++] != 0;
		String companyIDString = readString(tickPacket, index);
		index += companyIDString.length() + 1;
		CustomerFieldCompanyID companyID = new CustomerFieldCompanyID(companyIDString);

		CustomerFieldID customerFieldID = getCustomerFieldID(customerFieldIDInt);

		if (customerFieldID != null) {
			// clear any error previously set on the field
			if (customerFieldID.getError() != 0) {
				customerFieldID.setError(0);
				customerFieldID.setErrorDescription(null);
				// Clearing a field-level error notifies every symbol in the portfolio, not just
				// the symbols in the list.
				notifyAllSymbols(0);
			}
			if ((mask & 1) != 0) {
				customerFieldID.startNewList(companyID);
			}

			for (int i = 0; i < numberFields - 1; ++i) // -1 for the field
														// value.
			{
				// Same 2-byte id, 1-byte size and 1-byte type header as the outer loop; index
				// advances by the declared size after each field.
				int fieldID = ByteSwap.BA2SHORT(tickPacket, index);
				index += 2;
				int fieldSize = 0xff & tickPacket[index++];
				int fieldType = 0xff & tickPacket[index++];
				switch (fieldID) {
					case 19:
						TSymInfo tSymInfo =
								((QuoteReader) this.serverConnection.getQuoteReader()).processSymbolField(tickPacket,
										index);
						customerFieldID.addSymbol(tSymInfo, companyID);
						break;
					case 2336:
						tSymInfo =
								((QuoteReader) this.serverConnection.getQuoteReader()).processSymbolFieldExtended(
										tickPacket, index, null);
						customerFieldID.addSymbol(tSymInfo, companyID);
						break;
					case 2395:
						// Field 2395 carries the configured list size for the company, which is
						// also logged.
						Integer intValue = ByteSwap.BA2INT(tickPacket, index);
						StringOut.println("list count " + intValue);
						customerFieldID.setConfiguredListCount(intValue, companyID);
						break;
				}
				index += fieldSize;
			}

			if ((mask & 4) != 0) {
				customerFieldID.stopNewList(companyID);
				// The symbol list is fetched only after stopNewList, so it holds both the new
				// symbols and the previous ones for comparison.
				CustomerFieldSymbolList newCustomerFieldSymbolList = customerFieldID.getSymbolList(companyID);

				// notify symbols that their restricted status has changed
				if (CustomerFieldID.isRestrictionRelatedFieldId(customerFieldID.getID())) {
					ConcurrentMap<String, List<TSymInfo>> newSymbolList = null;
					ConcurrentMap<String, List<TSymInfo>> previousList = null;
					if (newCustomerFieldSymbolList != null) {
						newSymbolList = newCustomerFieldSymbolList.getSymbolList();
						previousList = newCustomerFieldSymbolList.getPreviousSymbolList();
					}

					// Only symbols that entered or left the list get the restriction event; see
					// notifySymbolRestrictedChanges.
					notifySymbolRestrictedChanges(previousList, newSymbolList);
				}

				// Field 30099 re-resolves every subscribed symbol before the type 2 notifications
				// for the new and previous lists. Every other field only notifies.
				if (customerFieldID.getID() == 30099) {
					ConcurrentMap<String, List<TSymInfo>> newSymbolList = null;
					ConcurrentMap<String, List<TSymInfo>> previousList = null;
					if (newCustomerFieldSymbolList != null) {
						newSymbolList = newCustomerFieldSymbolList.getSymbolList();
						previousList = newCustomerFieldSymbolList.getPreviousSymbolList();
					}
					reResolveEverything();
					notifyList(newSymbolList);
					notifyList(previousList);
				} else {
					ConcurrentMap<String, List<TSymInfo>> newSymbolList = null;
					ConcurrentMap<String, List<TSymInfo>> previousList = null;
					if (newCustomerFieldSymbolList != null) {
						newSymbolList = newCustomerFieldSymbolList.getSymbolList();
						previousList = newCustomerFieldSymbolList.getPreviousSymbolList();
					}
					notifyList(newSymbolList);
					notifyList(previousList);
				}

				if (newCustomerFieldSymbolList != null) {
					// The display flag is applied only when the list is finished, not when it
					// starts.
					newCustomerFieldSymbolList.setDisplayValue(display);
				}

				// These two field ids always print their finished list; any other field prints
				// only when doPrintCustomerFields is on.
				if (customerFieldID.getID() == 30059
						|| customerFieldID.getID() == 30084 || doPrintCustomerFields) {
					customerFieldID.printList(companyID.getCompanyName());
				}
			}

		}

		return customerFieldIDInt;
	}

	/**
	 * For message 2261, reads a tagged body of 4-byte ids and 4-byte sizes. A 1850 header is
	 * followed by an optional 1852 company name and then field blocks that each open with 1853 and
	 * close with 1854; reading ends at 1851. Inside a block, 1863 starts a user name whose 1864
	 * entries are closed by 1865. Any nonzero error posts the read-complete event instead.
	 */
	private void processCustomerFieldsDataResponse(int errorCode, int messageID, PacketInfo packetInfo) {
		if (errorCode == 0) {
			if (messageID != 8402 && messageID != 8403 && messageID != 8400 && messageID != 8401) {
				byte[] tickPacket = packetInfo.getTickPacket();
				// An empty body posts no event at all; a body whose first tag is not 1850 still
				// posts the progress event.
				if (tickPacket.length > 0) {
					switch (messageID) {
						case 2261: {
							String companyName = "";
							List<CustomerFieldDataInfo> customFieldsInfos = new ArrayList<CustomerFieldDataInfo>();
							int index = packetInfo.getIndex();
							int fid = ByteSwap.BA2INT(tickPacket, index);
							index += 4;
							int size = ByteSwap.BA2INT(tickPacket, index);
							index += 4;
							if (fid == 1850) {
								index += size;
								fid = ByteSwap.BA2INT(tickPacket, index);
								index += 4;
								size = ByteSwap.BA2INT(tickPacket, index);
								index += 4;
								if (fid == 1852) {
									// Without a 1852 record the company stays empty for every
									// field in this reply.
									companyName = new String(tickPacket, index, size - 1);
									index += size;
								}
								while (fid != 1851) {
									// Multi-value parts are reset at each outer record, then
									// collected by 1868 to 1871 and committed by 1872.
									int multiValueCount = 0;
									int multiValueIndex = -1;
									String multiValueName = null;
									int multiValueType = 0;
									fid = ByteSwap.BA2INT(tickPacket, index);
									index += 4;
									size = ByteSwap.BA2INT(tickPacket, index);
									index += 4;
									if (fid == 1853) {
										CustomerFieldDataInfo customFieldInfo = new CustomerFieldDataInfo(companyName);
										Map<String, List<String>> restrictions = new HashMap<String, List<String>>();
										// The 1853 payload is the server field id; attribute
										// records are read after it until 1854.
										customFieldInfo.setFieldID(ByteSwap.BA2INT(tickPacket, index));
										index += size;
										while (fid != 1854) {
											fid = ByteSwap.BA2INT(tickPacket, index);
											index += 4;
											size = ByteSwap.BA2INT(tickPacket, index);
											index += 4;
											if (fid == 1863) {
												List<String> userRestrictions = new ArrayList<String>();
												String userName = new String(tickPacket, index, size - 1);
												index += size;
												// Collects restriction strings for one user. Each
												// record's size is added inside this loop, including
												// for the closing 1865 record.
												while (fid != 1865) {
													fid = ByteSwap.BA2INT(tickPacket, index);
													index += 4;
													size = ByteSwap.BA2INT(tickPacket, index);
													index += 4;
													switch (fid) {
														case 1864:
															userRestrictions.add(new String(tickPacket, index, size - 1));
															break;
													}
													index += size;
												}
												if (fid == 1865) {
													restrictions.put(userName, userRestrictions);
													// The continue skips the attribute switch and the
													// size step below; the 1865 size was already added,
													// so adding it again would misalign every later
													// read.
													continue;
												}
											}

											switch (fid) {
												case 1855:
													customFieldInfo.setDatatype(ByteSwap.BA2INT(tickPacket, index));
													break;
												case 1856:
													customFieldInfo.setUsage(ByteSwap.BA2INT(tickPacket, index));
													break;
												case 1857:
													customFieldInfo.setAction(new String(tickPacket, index, size - 1));
													break;
												case 1858:
													customFieldInfo.addWindowName(new String(tickPacket, index, size - 1));
													break;
												case 1859:
													customFieldInfo.setPollInterval(ByteSwap.BA2INT(tickPacket, index));
													break;
												case 1860:
													customFieldInfo.setFieldColor(new String(tickPacket, index, size - 1));
													break;
												case 1861:
													customFieldInfo.setSymbolColor(new String(tickPacket, index, size - 1));
													break;
												case 1862:
													customFieldInfo.setSymbolColorTier(ByteSwap.BA2INT(tickPacket, index));
													break;
												case 1866:
													customFieldInfo.setFieldName(new String(tickPacket, index, size - 1));
													break;
												case 1867:
													customFieldInfo.setRestrictEdit(ByteSwap.BA2INT(tickPacket, index) == 1);
													break;
												case 1868:
													multiValueCount = ByteSwap.BA2INT(tickPacket, index);
													break;
												case 1869:
													multiValueIndex = ByteSwap.BA2INT(tickPacket, index);
													break;
												case 1870:
													multiValueName = new String(tickPacket, index, size - 1);
													break;
												case 1871:
													multiValueType = ByteSwap.BA2INT(tickPacket, index);
													break;
												case 1872:
													// A definition is built from the latest 1869, 1870
													// and 1871 values. A 1872 record without those
													// before it uses index -1, a null name and type 0.
													customFieldInfo.addMultiValueDefinition(new CustomerFieldMultiValueDef(
															multiValueIndex, multiValueName, CustomerFieldDataType
																	.valueOf(multiValueType)));
													break;
											}
											index += size;
										}
										customFieldInfo.setRestrictions(restrictions);
										customFieldsInfos.add(customFieldInfo);

										// Each field is registered as soon as its block ends, so
										// later blocks in the same reply can already find earlier
										// ones.
										addCustomerField(customFieldInfo);
									}

								}
							}

							// Posted after every 2261 reply that has a body, whether or not any
							// field was parsed.
							ServerEventBus.getInstance().post(new CustomerFieldListReadProgressEvent());
							break;
						}
						case 8405:
						case 8406:
						case 8407:
						case 8408: {
							ByteBuffer buffer = ByteBufferHelper.allocate(tickPacket.length);
							buffer.put(tickPacket);
							buffer.flip();
							break;
						}
					}
				}
			}
		} else {
			// Any nonzero error, including for the 8400 to 8403 ids, posts the read-complete
			// event.
			ServerEventBus.getInstance().post(new CustomerFieldListReadCompleteEvent());
		}
	}

	/**
	 * Registers a definition only when none exists under id plus 30000. A duplicate keeps the
	 * existing definition but is still subscribed when its usage is auto-by-field. Restricted ids
	 * 30037 and 30051 always get a red symbol colour here, whatever colours the data carried.
	 */
	private void addCustomerField(CustomerFieldDataInfo customFieldInfo) {
		int fieldId = customFieldInfo.getFieldID() + 30000;
		CustomerFieldID customerFieldId = (CustomerFieldID) FieldIDList.get(fieldId, 4);
		if (customerFieldId == null) {
			customerFieldId = new CustomerFieldID(customFieldInfo);
			FieldIDList.put(customerFieldId, 4);
			if (30037 == customerFieldId.getID()
					|| 30051 == customerFieldId.getID()) {
				CustomerFieldID.setRestrictedID(customerFieldId.getID());
				CustomerFieldID.setRestrictedFieldID(customerFieldId);
				customerFieldId.setSymbolColor(Color.red.getRGB());
			}
		} else {
			StringOut
					.println("CustomerFieldReader - customer field definition already exists - ignoring duplicate "
							+ customerFieldId.getTitle());
		}

		// The subscription uses this reply's company name, which is empty when the reply had no
		// 1852 record.
		if (customFieldInfo.getUsage().isAutoByField()) {
			// If a customer field is auto by field then subscribe.
			findCustomerFieldPortfolio().subscribe(customFieldInfo.getCompanyName(), customerFieldId,
					serverConnection, null, true, true);
		}
	}

	/**
	 * Sends full resolve requests for all symbols
	 */
	private void reResolveEverything() {
		// Each subscribed symbol gets its own CustomerFieldResolveListener, so each result is
		// matched back to the SymbolData that asked for it.
		PortfolioData portfolioData = findPortfolio();
		List<SymbolData> subscribedSymbolDataList = portfolioData.getSubscribedSymbolDatas();
		for (SymbolData symbolData : subscribedSymbolDataList) {
			portfolioData.resolveSymbol(symbolData.getSymbologyInfo(), new CustomerFieldResolveListener(symbolData),
					true);
		}
	}

	/*
	 * Resolve Listener for Customer Fields that we will use to deal with any Custom Field symbols that do not resolve.
	 * If a symbol does not resolve we unsubscribe the symbol and drop its depth. If it comes back after a resolve then
	 * we subscribe it again like a normal symbol.
	 */
	class CustomerFieldResolveListener implements NSymbolResolveListener {
		private final SymbolData symbolData;

		public CustomerFieldResolveListener(SymbolData symbolData) {
			this.symbolData = symbolData;
		}

		@Override
		public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {

			// Check for error and our success indication
			if (error == 4119 && symbolData.getResolveErrorCode() == 0) {
				if (symbolData.getTSymInfo() == null) {
					if (tSymInfo == null) {
						// A fresh TSymInfo carries the error codes when the resolve result has
						// none.
						tSymInfo = new TSymInfo();
					}
					tSymInfo.setErrorCode(error);
					tSymInfo.setResolveErrorCode(error);
					symbolData.setTSymInfo(tSymInfo);
				} else { // If there, just update error code
					symbolData.getTSymInfo().setErrorCode(error);
					symbolData.getTSymInfo().setResolveErrorCode(error);
				}

				// Unsubscribe
				serverConnection.unSubscribeSymbol(symbolData);

				// Get rid of depth
				NDepthPortfolio mmPortfolio =
						(NDepthPortfolio) serverConnection.getUserData().getSubscriber("DepthPortfolio");
				// Depth is cleared and unsubscribed only when a depth collection already exists
				// for the symbol.
				MMCollectionData mmCollection = mmPortfolio.getCollectionData(symbolData, false);
				if (mmCollection != null) {
					mmCollection.clearAllEntries();
					MMRequester.unSubscribeDepthOfBook(symbolData, mmPortfolio.getDepthOfBookMaximumMask(),
							serverConnection, false);
				}

				// Get rid of any special status that it might have
				symbolData.removeWhitelistAttributes();

				// Event type 1024 is sent first, then the type 2 change through
				// notifySymbolChanged.
				symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 1024, symbolData));

				notifySymbolChanged(symbolData.getTSymInfo());
			}
			// Handle case where resolve now says valid.
			else if (error == 0
					&& (symbolData.getResolveErrorCode() == 4119 || symbolData.getErrorCode() == 4119)) {
				// Both codes are reset to 0 before resubscribing. The branch assumes the symbol
				// already has a TSymInfo.
				symbolData.getTSymInfo().setErrorCode(error);
				symbolData.getTSymInfo().setResolveErrorCode(error);

				// Subscribe
				serverConnection.subscribeSymbol(symbolData);

				symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 1024, symbolData));

				notifySymbolChanged(symbolData.getTSymInfo());
			}
		}
	} // end resolver

	/**
	 * Sends a type 2 event for every symbol in every list of the map; it is used for both new and
	 * previous lists. A null map does nothing, and any exception ends the walk and is printed.
	 */
	private void notifyList(ConcurrentMap<String, List<TSymInfo>> previousList) {
		try {
			if (previousList != null) {
				Collection<List<TSymInfo>> previousCollection = previousList.values();
				for (List<TSymInfo> tSymList : previousCollection) {
					for (TSymInfo tSymInfo : tSymList) {
						notifySymbolChanged(tSymInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips null entries from the portfolio's iterator; each remaining SymbolData gets a type 2
	 * event.
	 */
	private void notifySymbolChanged(TSymInfo tSymInfo) {
		Iterator<SymbolData> symbolIterator = findPortfolio().getSymbolDatas(tSymInfo);
		SymbolData symbolData;
		while (symbolIterator.hasNext()) {
			symbolData = symbolIterator.next();
			if (symbolData != null) {
				symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
			}
		}
	}

	/**
	 * Works out the difference between the two maps by key. Example: previous {A, B} and new {B,
	 * C} send a removal for A, an addition for C and nothing for B. A null map counts as empty.
	 */
	private void notifySymbolRestrictedChanges(ConcurrentMap<String, List<TSymInfo>> previousList,
			ConcurrentMap<String, List<TSymInfo>> newSymbolList) {
		try {
			if (previousList != null) {
				Iterator symbolListIterator = previousList.entrySet().iterator();
				ConcurrentMap.Entry<String, List<TSymInfo>> pairs;

				while (symbolListIterator.hasNext()) {
					pairs = (ConcurrentMap.Entry<String, List<TSymInfo>>) symbolListIterator.next();

					// skip symbols that are still in the new list
					if (newSymbolList != null && newSymbolList.containsKey(pairs.getKey())) {
						continue;
					}
					notifyRestrictedChanged(false, pairs.getValue());
				}
			}

			if (newSymbolList != null) {
				Iterator symbolListIterator = newSymbolList.entrySet().iterator();
				ConcurrentMap.Entry<String, List<TSymInfo>> pairs;

				while (symbolListIterator.hasNext()) {
					pairs = (ConcurrentMap.Entry<String, List<TSymInfo>>) symbolListIterator.next();
					// skip symbols that were already in the previous list
					if (previousList != null && previousList.containsKey(pairs.getKey())) {
						continue;
					}
					notifyRestrictedChanged(true, pairs.getValue());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the same event type 512 to every SymbolData matching each symbol, whether the symbols
	 * were added or removed.
	 */
	private void notifyRestrictedChanged(boolean added, List<TSymInfo> symbolInfoArray) {
		for (TSymInfo tSymInfo : symbolInfoArray) {
			Iterator<SymbolData> symbolIterator = findPortfolio().getSymbolDatas(tSymInfo);
			SymbolData symbolData;
			while (symbolIterator.hasNext()) {
				symbolData = symbolIterator.next();
				if (symbolData != null) {
					symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 512, symbolData));
				}
			}
		}
	}

	/**
	 * Any exception thrown while storing the value is printed, and processing continues with the
	 * next value.
	 */
	private void attachFieldValue(CustomerFieldValueContainer valueContainer, CustomerFieldID customerFieldID,
			CustomerFieldValue value) {
		try {
			if (valueContainer != null) {
				valueContainer.setValue(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The error code and its description are both set per company; errors from
	 * processCustomerFieldError carry a null company.
	 */
	private void attachFieldError(CustomerFieldValueContainer valueContainer, CustomerFieldID fieldID,
			CustomerFieldError error) {

		if (valueContainer != null) {
			valueContainer.setError(error.getError(), error.getCompanyNameAndAggregationGroup());
			valueContainer.setErrorDescription(error.getDescriptionString(),
					error.getCompanyNameAndAggregationGroup());
		}
	}

	/**
	 * Reads the value at the start of the slot according to the field's data type. Integers are
	 * widened to Long, booleans become an Integer from 0 to 255, and strings stop at their zero
	 * byte. An unknown type returns null, but the slot is still skipped.
	 */
	private Object findFieldValue(CustomerFieldID customerFieldID, TickPacket tickPacket, int msgGroup, int valueIndex) {
		// tickPacket is shared with the caller; its index is advanced past the fixed-size value field.
		CustomerFieldDataType dataType = customerFieldID.getDataType();
		Object returnValue = null;

		switch (dataType) {
			case ValueNone:
			case ValueString:
			case ValueDate:
			case ValueTime:
				returnValue = readString(tickPacket.tickPacket, tickPacket.index);
				break;
			case ValueInteger:
				int intValue = ByteSwap.BA2INT(tickPacket.tickPacket, tickPacket.index);
				returnValue = Long.valueOf(intValue);
				break;
			case ValueBoolean:
				int intBooleanValue = 0xff & tickPacket.tickPacket[tickPacket.index];
				returnValue = Integer.valueOf(intBooleanValue);
				break;
			case ValueDouble:
				double doubleValue = ByteSwap.BA2DOUBLE(tickPacket.tickPacket, tickPacket.index);
				returnValue = Double.valueOf(doubleValue);
				break;
			case ValueMulti:
				// Multi-value fields look up the definition for valueIndex and decode the same
				// slot with that definition's type through getValue.
				CustomerFieldMultiValueDef valueDefinition = customerFieldID.getMultiValue(valueIndex);
				CustomerFieldDataType type = valueDefinition.getType();
				returnValue = getValue(type, tickPacket);
				break;
			case ValueDateTime:
			case ValueLong:
				long longValue = ByteSwap.BA2Long(tickPacket.tickPacket, tickPacket.index);
				returnValue = Long.valueOf(longValue);
				break;

			default:
				break;
		}

		// Always advances by 128 bytes, so the caller's next read lands just past the slot.
		tickPacket.index += MAX_CF_FIELD_STR_VALUE_SIZE + 1;
		return returnValue;
	}

	/**
	 * Same conversions as findFieldValue, but it leaves the index unchanged and returns null for
	 * ValueMulti or unknown types.
	 */
	private Object getValue(CustomerFieldDataType dataType, TickPacket tickPacket) {
		Object returnValue = null;

		switch (dataType) {
			case ValueNone:
			case ValueString:
			case ValueDate:
			case ValueTime:
				returnValue = readString(tickPacket.tickPacket, tickPacket.index);
				break;
			case ValueInteger:
				int intValue = ByteSwap.BA2INT(tickPacket.tickPacket, tickPacket.index);
				returnValue = Long.valueOf(intValue);
				break;
			case ValueBoolean:
				int intBooleanValue = 0xff & tickPacket.tickPacket[tickPacket.index];
				returnValue = Integer.valueOf(intBooleanValue);
				break;
			case ValueDouble:
				double doubleValue = ByteSwap.BA2DOUBLE(tickPacket.tickPacket, tickPacket.index);
				returnValue = Double.valueOf(doubleValue);
				break;
			case ValueDateTime:
			case ValueLong:
				long longValue = ByteSwap.BA2Long(tickPacket.tickPacket, tickPacket.index);
				returnValue = Long.valueOf(longValue);
				break;

			default:
				break;
		}

		return returnValue;
	}

	/**
	 * Reads up to the zero byte and decodes with the platform default charset. A missing
	 * terminator throws ArrayIndexOutOfBoundsException. Callers advance by length() + 1, which
	 * matches the byte count only when each character decodes from one byte.
	 */
	private String readString(byte[] tickPacket, int index) {
		int stringLength = 0;
		while (tickPacket[stringLength + index] != 0) {
			++stringLength;
		}

		return new String(tickPacket, index, stringLength);
	}

	/**
	 * Listener that notifies a symbol of a restricted status change when its refresh completes and it is in the
	 * restricted field's symbol list.
	 */
	private static class CFSymbolRefreshListener extends EREventListener {

		/**
		 * Stays null until a restricted field has been registered; it is retried on each refresh
		 * until found.
		 */
		private CustomerFieldID restrictedFieldID;

		public CFSymbolRefreshListener(Object target) {
			super(target);
			// When the reader is built before any definitions arrive, this first lookup usually
			// finds nothing.
			findRestrictedField();
		}

		/**
		 * Looked up when the listener is built, and again on each refresh until a restricted field
		 * has been found.
		 */
		protected void findRestrictedField() {
			// The shared restricted field is looked up again in FieldIDList by its id, so the
			// registered instance is the one used.
			CustomerFieldID fieldID = CustomerFieldID.getRestrictedFieldID();
			if (fieldID != null) {
				this.restrictedFieldID =
						(CustomerFieldID) FieldIDList.get(fieldID.getID(), 4);
			}
		}

		@Override
		public void doEvent(EventObject event) {
			if (event instanceof SymbolRefreshComplete) {
				doEvent((SymbolRefreshComplete) event);
			}
		}

		public void doEvent(SymbolRefreshComplete event) {
			SymbolData symbolData = event.getSymbolData();
			if (restrictedFieldID == null) {
				findRestrictedField();
			}
			// Only symbols in the restricted field's list get event 512 when their refresh
			// completes; with no restricted field known, nothing is sent.
			if (restrictedFieldID != null && restrictedFieldID.isInSymbolList(symbolData)) {
				symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 512, symbolData));
			}
		}
	}
}
