/*
 * Turns one row of an order import file into a BasketEntry, as a Callable meant to run on its own
 * thread. call() splits the raw text into columns when only text was given, waits a bounded time
 * for the row's symbol subscription, then calls getBasketEntry. getBasketEntry pairs each column
 * with the header attribute at the same index and sets that value on the entry, holding broker
 * strategy field columns aside. After the columns are read, algo parameters become strategy
 * options and the held fields are mapped to tag/value options for the chosen destination and
 * strategy. Last, a missing time in force or side gets a default and the account attributes are
 * aligned.
 */
package com.rentazo.fa.data.oe.fileblackbox;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoMapping;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.basket.AccountOEBAD;
import com.rentazo.fa.data.oe.basket.AcctShortOEBAD;
import com.rentazo.fa.data.oe.basket.AlgoParametersOEBAD;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOEBAD;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOptionsOEBAD;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.data.oe.basket.NBasketEntryUtil;
import com.rentazo.fa.data.oe.basket.OEBADBrokerStrategyFieldID;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.data.oe.basket.SymbolOEBAD;
import com.rentazo.fa.data.oe.basket.TifOEBAD;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.util.StringOut;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	object used to process each line/order from the file as a separate thread
 */

public class CSVFileOrderLineParserFuture implements Callable<BasketEntry>, CSVFileOrderParserConstants {

	/**
	 * Upper bound in milliseconds on how long call() polls for the symbol subscription; set once
	 * in the static block and never below 1000.
	 */
	private static final int MAX_SYMBOL_WAIT;
	private String line;
	/**
	 * Column values by position; null until call() splits line, or supplied ready-made by the
	 * second constructor.
	 */
	private List<String> lineData;
	/**
	 * Symbol subscription started before this row was parsed; may be null, in which case call()
	 * does no waiting.
	 */
	private SymbolData tmpSymbolData;
	/**
	 * Column order used when no headers are passed: symbol, side, size, order type, target price
	 * offset, destination, account.
	 */
	private static List<OEBasketAttributeDataID> defaultBasketAttributes;
	/**
	 * Starts as the shared static default list itself, not a copy, so changing it here would
	 * change every instance that has no headers.
	 */
	private List<OEBasketAttributeDataID> basketAttributes = defaultBasketAttributes;
	// whether imported algo parameters are given in local time
	private boolean algoParamsInLocalTime = false;

	static {
		// An unset property gives 3000; a value that is not an integer makes Integer.parseInt
		// throw while the class loads.
		int msec = Integer.parseInt(System.getProperty("FileOrderParser.maxPerSymbolWaitMsec", "3000"));
		// Clamps small values, so a property of 500 yields a 1000 ms wait.
		if (msec < 1000) {
			msec = 1000;
		}
		MAX_SYMBOL_WAIT = msec;

		defaultBasketAttributes = new ArrayList<OEBasketAttributeDataID>();
		defaultBasketAttributes.add(BasketConstants.SYMBOL);
		defaultBasketAttributes.add(BasketConstants.ORDER_SIDE);
		defaultBasketAttributes.add(BasketConstants.BLOTTER_ORDER_SIZE);
		defaultBasketAttributes.add(BasketConstants.ORDER_TYPE);
		defaultBasketAttributes.add(BasketConstants.TARGET_PRICE_OFFSET);
		defaultBasketAttributes.add(BasketConstants.DESTINATION);
		defaultBasketAttributes.add(BasketConstants.ACCOUNT);
	}

	// ---------------------------------------------------------------------------
	// Constructors

	public CSVFileOrderLineParserFuture(String line, List<OEBasketAttributeDataID> headers, SymbolData tmpSD, boolean algoParamsInLocalTime) {
		this.line = line;
		this.lineData = null;
		this.tmpSymbolData = tmpSD;
		// A null header list keeps the default column order rather than clearing it.
		if (headers != null) {
			this.basketAttributes = headers;
		}
		this.algoParamsInLocalTime = algoParamsInLocalTime;
	}

	public CSVFileOrderLineParserFuture(List<String> lineData, List<OEBasketAttributeDataID> headers, SymbolData tmpSD, boolean algoParamsInLocalTime) {
		this.line = null;
		this.lineData = lineData;
		this.tmpSymbolData = tmpSD;
		if (headers != null) {
			this.basketAttributes = headers;
		}
		this.algoParamsInLocalTime = algoParamsInLocalTime;
	}

	// ---------------------------------------------------------------------------
	// Thread Methods
	public BasketEntry call() {

		// Process the raw line data received
		// create a list of String sub-strings from the flat file text
		if (this.lineData == null) {
			// The expected column count comes from the header list, or 0 if there is none, and is
			// passed to the row splitter.
			int entriesInColumn = 0;
			if (this.basketAttributes != null) {
				entriesInColumn = this.basketAttributes.size();
			}
			this.lineData = CSVFileOrderParser.parseRowData(entriesInColumn, this.line);
		}

		// wait for N seconds before returning results if the subscription is not complete
		if (this.tmpSymbolData != null) {
			long msec = 0;
			long start = System.currentTimeMillis();
			// Polls every 50 ms and stops as soon as the subscription completes, reports a nonzero
			// error code, or the elapsed time reaches MAX_SYMBOL_WAIT; with the 3000 default that
			// is about 60 polls at most.
			while (!this.tmpSymbolData.isRequestCompleteBasic() && (this.tmpSymbolData.getErrorCode() == 0) && msec < MAX_SYMBOL_WAIT) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// Restores the interrupt flag for the caller and stops waiting; parsing still
					// goes on with whatever symbol state exists.
					Thread.currentThread().interrupt();
					break;
				}
				msec = System.currentTimeMillis() - start;
			}

			// The warning is printed only on timeout or interrupt; a subscription that ended with
			// an error is not reported here.
			if (!this.tmpSymbolData.isRequestCompleteBasic() && (this.tmpSymbolData.getErrorCode() == 0)) {
				StringOut.println("FOP Warning - symbol subscription failed to complete after elapsed wait of " + msec + " msec for " + this.tmpSymbolData.toString());
			}
		}

		return getBasketEntry();
	}

	// ---------------------------------------------------------------------------
	// Parsing methods

	public BasketEntry getBasketEntry() {

		CustomDestination customDest = null;
		boolean haveCustomDestBkrStrategy = false;

		// basket entry shell
		ArrayList<FieldID> fieldList = new ArrayList<FieldID>();
		// The entry's field list holds this field only when the registry knows the ID; otherwise
		// the entry starts with an empty list.
		FieldID positionFieldID = FieldIDList.get(30050);
		if (positionFieldID != null) {
			fieldList.add(positionFieldID);
		}
		BasketEntry basketEntry = new BasketEntry(fieldList);
		basketEntry.setLevel(0);
		basketEntry.setSavedFile(true);
		// Symbol data is attached only if its subscription finished, so a timed-out subscription
		// is not put on the entry here.
		if (this.tmpSymbolData != null && tmpSymbolData.isRequestCompleteBasic()) {
			basketEntry.setSymbolData(this.tmpSymbolData);
		}
		List<OEBasketAttributeData> brokerStrategyAttributes = new ArrayList<OEBasketAttributeData>();

		// parse each line, match to basket attributes
		for (int columnIndex = 0; columnIndex < this.basketAttributes.size(); columnIndex++) {
			OEBasketAttributeDataID attrID = this.basketAttributes.get(columnIndex);
			if (attrID == null) {
				// unable to match string in header with a field
				continue;
			}
			BasketTableField basketField = OEBasketFieldList.get(attrID);
			if (basketField == null) {
				continue;
			}

			String strValue = null;
			// Rows shorter than the header list are allowed; each missing trailing column is
			// treated as an empty string.
			if (columnIndex < this.lineData.size()) {
				strValue = this.lineData.get(columnIndex);
			}
			if (strValue == null) {
				strValue = "";
			}

			// skip the column if the broker strategy attribute was already set from a custom destination
			if (!((attrID.getTypeID() == BasketConstants.BROKER_STRATEGY.getTypeID()) && (haveCustomDestBkrStrategy))) {

				// Looks up an existing attribute first, so two columns that map to the same field
				// update one attribute, and the later column wins.
				OEBasketAttributeData basketAttribute = basketEntry.getAttribute(basketField.getID());
				if (basketAttribute == null) {
					basketAttribute = basketField.createNewInstanceOfAD();
					if (basketAttribute instanceof SymbolOEBAD) {
						if (this.tmpSymbolData != null) {
							((SymbolOEBAD) basketAttribute).setTempSymbolData(tmpSymbolData);
						}
					}
					// broker strategy fields are collected in brokerStrategyAttributes and converted later,
					// so they are not added to the basket entry directly
					if (attrID.getTypeID() != BasketConstants.BROKER_STRATEGY_FIELD.getTypeID()) {
						basketEntry.addIfNotExists(basketAttribute);
					}
				}
				basketAttribute.setParentBasketEntry(basketEntry);
				// The destination is set with the entry's symbol data, fetched through the
				// blocking getter.
				if (basketAttribute instanceof DestinationOEBAD) {
					SymbolData symbolData = basketEntry.getSymbolDataBlocking();
					((DestinationOEBAD) basketAttribute).setValue(strValue, symbolData);
				} else {
					if (attrID.getTypeID() == BasketConstants.STOP_PRICE.getTypeID() || attrID.getTypeID() == BasketConstants.TARGET_PRICE_OFFSET.getTypeID()) {
						// normalize the price using the symbol's price bases
						if (!strValue.isEmpty()) {
							// Example: a price string is parsed using the symbol's server and
							// display price bases, then formatted back through the same format, so
							// the stored text follows the symbol's display convention; with no
							// symbol data the format's own defaults are used.
							UniversalNumberFormat format = new UniversalNumberFormat();
							SymbolData symbolData = basketEntry.getSymbolDataBlocking();
							if (symbolData != null) {
								format.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
							}
							Number priceObj = null;
							// If parsing fails the stack trace is printed and the original text is
							// kept unchanged.
							try {
								priceObj = (Number) format.parseObject(strValue);
							} catch (ParseException pe) {
								pe.printStackTrace();
							}
							if (priceObj != null) {
								strValue = format.format(Double.valueOf(priceObj.doubleValue()));
							}
						}
					}
					basketAttribute.setValue(strValue);
					if (basketAttribute instanceof SymbolOEBAD) {
						// since the subscription has already been made, call getSymbolData to
						// set the internal object
						SymbolOEBAD symbolOEBAD = (SymbolOEBAD) basketAttribute;
						symbolOEBAD.getSymbolData(true);
					}
				}

				// handle accumulation of broker strategy attributes
				if (attrID.getTypeID() == BasketConstants.BROKER_STRATEGY_FIELD.getTypeID()) {
					// ensure that broker strategy attribute has name
					basketAttribute.setName(((OEBADBrokerStrategyFieldID) attrID).getParamName());

					// Force any time fields we import to be US Eastern Time
					String timePattern = "[0-9]{1,2}(:[0-9]{1,2}:[0-9]{1,2})";
					// String.matches needs the whole value to fit, so "9:30:00" qualifies but
					// "9:30" or "9:30:00 PM" does not. The parse uses the JVM's default zone on
					// today's date, then only the hour is re-read in New York time; for example,
					// where the default zone is one hour behind New York, "9:30:00" becomes
					// "10:30:00".
					if ((basketAttribute.getDisplayString() != null) && basketAttribute.getDisplayString().matches(timePattern)) {
						DateFormat df = new SimpleDateFormat("HH:mm:ss");
						Calendar calendar = Calendar.getInstance();
						try {
							calendar.setTime(df.parse(basketAttribute.getDisplayString()));
							Calendar now = Calendar.getInstance();
							// The date is set to today so the zone conversion uses today's offset,
							// including daylight saving, rather than that of the parser's epoch
							// date.
							calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
							calendar.setTime(calendar.getTime());
						} catch (ParseException e) {
							printException(e);
						}

						calendar.setTimeZone(TimeZone.getTimeZone("America/New_York"));
						String hour = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
						// Pads a one-digit hour to two digits, so 9 becomes "09".
						hour = (hour.length() == 2) ? hour : ("0" + hour);

						Pattern p = Pattern.compile(timePattern);
						Matcher m = p.matcher(basketAttribute.getDisplayString());
						// Group 1 keeps the original minutes and seconds text exactly as typed, so
						// "9:5:0" in a New York default zone becomes "09:5:0" and only the hour is
						// replaced.
						if (m.find()) {
							basketAttribute.setValue(hour + m.group(1));
						}
					}

					// Held aside rather than added to the entry; they are turned into options by
					// convertBrokerStrategyFields once every column has been read.
					brokerStrategyAttributes.add(basketAttribute);
				} else {
					basketEntry.addIfNotExists(basketAttribute);
				}

				// check for Custom Destination
				if (attrID.getTypeID() == BasketConstants.DESTINATION.getTypeID()) {
					// A destination name that matches a custom destination adds that destination's
					// broker strategy and makes any later broker strategy column be skipped; a
					// strategy column before the destination column has already been applied.
					customDest = CustomDestinationUtils.findCustomDestination(basketAttribute.getDisplayString());
					if (customDest != null) {
						// insert a broker strategy attribute
						BrokerStrategyOEBAD brokerStrategyOEBAD = new BrokerStrategyOEBAD(BasketConstants.BROKER_STRATEGY);
						brokerStrategyOEBAD.setValue(customDest.getStrategy());
						basketEntry.addIfNotExists(brokerStrategyOEBAD);
						haveCustomDestBkrStrategy = true;
					}
				}
			}
		}

		// process algo parameters
		processAlgoParameters(basketEntry);

		// convert broker strategy attributes
		if (brokerStrategyAttributes.size() > 0) {
			// Skipped when no broker strategy field columns were seen, so no options attribute is
			// created from fields in that case.
			convertBrokerStrategyFields(customDest, basketEntry, brokerStrategyAttributes);
		}

		// ensure default TIF and side, then sync account fields
		checkTIFExist(basketEntry);
		checkSideExist(basketEntry);
		// Runs after the defaults so the sub-account update sees the final account values.
		updateAccountInfo(basketEntry);
		NBasketEntryUtil.updateSubAccountFieldsAfterImport(basketEntry);

		return basketEntry;
	}

	/**
	 * Takes the account from the ACCOUNT attribute, falling back to ACCT_SHORT, and writes that
	 * same account into ACCT_SHORT, ACCOUNT and COMPANY_NAME so all three agree; nothing changes
	 * when neither yields an account.
	 */
	private void updateAccountInfo(BasketEntry entry) {
		if (entry == null) {
			return;
		}

		OEMessageAccount account = null;
		AccountOEBAD accountAttr = (AccountOEBAD) entry.getAttribute(BasketConstants.ACCOUNT);
		if (accountAttr != null) {
			account = accountAttr.getAccountValue();
		}

		if (account == null) {
			AcctShortOEBAD acctShortAttr = (AcctShortOEBAD) entry.getAttribute(BasketConstants.ACCT_SHORT);
			if (acctShortAttr != null) {
				account = acctShortAttr.getAccountValue();
			}
		}

		if (account != null) {
			// An exception on one set is printed and not rethrown, and the sets after it are
			// skipped.
			try {
				entry.setAttributeValue(BasketConstants.ACCT_SHORT, account);
				entry.setAttributeValue(BasketConstants.ACCOUNT, account);
				entry.setAttributeValue(BasketConstants.COMPANY_NAME, account);
			} catch (Exception e) {
				printException(e);
			}
		}
	}

	/**
	 * Builds an order attribute set for an algo order and stores it as the entry's broker strategy
	 * options. Custom algo destinations take their parameters from the saved settings of that
	 * destination; other destinations use the piped ALGO_PARAMETERS text. With neither, the
	 * entry's options are left alone.
	 */
	private void processAlgoParameters(BasketEntry entry) {
		AlgoStrategy strategy = entry.initAlgoStrategy();
		if (strategy == null) {
			return; // not an algo order
		}

		AlgoDestination algoDest = strategy.getAlgoDestination();
		if (algoDest == null) {
			return;
		}

		SymbolData symbolData = entry.getSymbolDataBlocking();

		BrokerStrategyOptionsOEBAD strategyOptionsOEBAD = (BrokerStrategyOptionsOEBAD) entry.getAttribute(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);

		OrderAttributes attributes = null;
		String algoParameters = null;
		AlgoParametersOEBAD algoParameterOEBAD = (AlgoParametersOEBAD) entry.getAttribute(BasketConstants.ALGO_PARAMETERS);
		if (algoParameterOEBAD != null) {
			String value = algoParameterOEBAD.getParametersString();
			// An empty parameters string is treated the same as none.
			if (value != null && value.length() > 0) {
				algoParameters = value;
			}
		}

		// Custom destinations are filled even without piped parameters, and since five attributes
		// are always put, the result is never empty even if no saved settings are found.
		if (algoDest.isCustomDestination()) {
			attributes = new OrderAttributes();
			attributes.put(new StringAttribute(42, algoDest.getName()));
			attributes.put(new StringAttribute(885, algoDest.getCustomDestinationName()));
			attributes.put(new StringAttribute(888, algoDest.getCustomDestinationName()));
			attributes.put(new StringAttribute(106, strategy.getName()));
			attributes.put(new StringAttribute(1244, strategy.getDisplayName()));
			SettingsData customDestSettingsData = CustomDestinationUtils.getCustomDestSettingsData(algoDest.getCustomDestinationName(), false);
			if (customDestSettingsData != null) {
				strategy.loadFrom(customDestSettingsData);
				strategy.saveTo(attributes, symbolData);
			}

		} else if (algoParameters != null) {
			attributes = new OrderAttributes();
			attributes.put(new StringAttribute(42, algoDest.getName()));
			attributes.put(new StringAttribute(885, algoDest.getDisplayName()));
			attributes.put(new StringAttribute(888, algoDest.getName()));
			attributes.put(new StringAttribute(106, strategy.getName()));
			attributes.put(new StringAttribute(1244, strategy.getDisplayName()));
			// The flag chosen at construction decides whether times in the piped text are read as
			// local time.
			strategy.loadFromPipedImport(algoParameters, algoParamsInLocalTime);
			strategy.saveTo(attributes, symbolData);
		}

		if (attributes != null && !attributes.isEmpty()) {
			// Reuses an options attribute already on the entry or creates one, then replaces its
			// value with the new attribute set.
			if (strategyOptionsOEBAD == null) {
				strategyOptionsOEBAD = new BrokerStrategyOptionsOEBAD(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
				entry.addIfNotExists(strategyOptionsOEBAD);
			}
			strategyOptionsOEBAD.setValue(attributes);
		}

		// Releases the strategy made by initAlgoStrategy once its values have been copied into the
		// attributes.
		strategy.dispose();
	}

	/**
	 * Maps the held broker strategy field columns to custom tag/value attributes using the extra
	 * info defined for the destination and broker strategy pair. Both attributes and their values
	 * must exist, or nothing is converted.
	 */
	private void convertBrokerStrategyFields(CustomDestination customDest, BasketEntry basketEntry, List<OEBasketAttributeData> brokerStrategyAttributes) {
		DestinationOEBAD destinationOEBAD = (DestinationOEBAD) basketEntry.getAttribute(BasketConstants.DESTINATION);
		BrokerStrategyOEBAD brokerStrategyOEBAD = (BrokerStrategyOEBAD) basketEntry.getAttribute(BasketConstants.BROKER_STRATEGY);
		if ((destinationOEBAD == null) || (brokerStrategyOEBAD == null)) {
			// We must have a destination and broker strategy in order to convert the final set of
			// broker strategy fields to the tag/val options list
			return;
		}

		OEFieldDestination destination = (OEFieldDestination) destinationOEBAD.getValue();
		String brokerStrategy = (String) brokerStrategyOEBAD.getValue();
		if ((destination == null) || (brokerStrategy == null)) {
			// if we do not have a valid destination & broker strategy result, we will not progress
			return;
		}

		OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();

		// Check if line contains fix tag number or a display screen title for custom fields. Please note that
		// syntax of fix tag number or a display screen title field contains "(fix tag number)" or "(display screen
		// title)"

		String destName = destination.getDestination();
		AlgoDestination dest = AlgoStrategyUtil.getAlgoDestination(destination.getDestination(), null, false);
		// A custom destination is looked up under its parent destination's name, since the extra
		// info mapping is keyed by that name.
		if ((dest != null) && (dest.getCustomDestination() != null) && dest.getCustomDestination().getParentDest() != null) {
			destName = dest.getCustomDestination().getParentDest().getDestination();
		}
		OEDestinationExtraInfo info = mapping.getInfo(destName, brokerStrategy);
		if (info != null) {
			BrokerStrategyOptionsOEBAD brokerStrategyOptionsOEBAD = new BrokerStrategyOptionsOEBAD(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
			basketEntry.putAttribute(brokerStrategyOptionsOEBAD);
			// For each defined field, a column value is used first; if there is none and a custom
			// destination was found, that destination's parameter of the same title is used;
			// otherwise the field is left out.
			for (OEDestinationExtraInfoEntry entry : info.getEntryList()) {
				String title = entry.getTitle();
				final String ucTitle = title.toUpperCase(); // uppercase comparison of headings
				OEBasketAttributeData basketAttribute = findBrokerAttribute(ucTitle, brokerStrategyAttributes);

				if (basketAttribute != null) {
					// line data contains custom field information in input file
					int customFixMessageID = entry.getCustomFixMessageID();
					// The tag number comes from the mapping entry, not from the file, so the file
					// only needs to name the field by title.
					StringAttribute attribute = new StringAttribute(customFixMessageID, (String) basketAttribute.getValue());
					brokerStrategyOptionsOEBAD.addAttribute(attribute);
				} else if (customDest != null) {
					String paramVal = customDest.getParam(title);
					if (paramVal != null) {
						int customFixMessageID = entry.getCustomFixMessageID();
						StringAttribute attribute = new StringAttribute(customFixMessageID, paramVal);
						brokerStrategyOptionsOEBAD.addAttribute(attribute);
					}
				}
			}
		}
	}

	/**
	 * Finds the held attribute whose name equals the title with any parenthesized suffix removed,
	 * ignoring case; the first match wins. Example: "START TIME (DISPLAY TITLE)" is cut to "START
	 * TIME", which matches an attribute named "Start Time". A null title returns null.
	 */
	private OEBasketAttributeData findBrokerAttribute(String title, List<OEBasketAttributeData> brokerStrategyAttributes) {
		OEBasketAttributeData attribute = null;
		if (title != null) {
			int titleEndIndex = title.indexOf('(');
			if (titleEndIndex != -1) {
				title = title.substring(0, titleEndIndex).trim();
			}

			for (int i = 0; (i < brokerStrategyAttributes.size()) && (attribute == null); i++) {
				OEBasketAttributeData basketAttribute = brokerStrategyAttributes.get(i);
				if (title.equalsIgnoreCase(basketAttribute.getName())) {
					attribute = basketAttribute;
				}
			}
		}
		return attribute;
	}

	private void checkTIFExist(BasketEntry basketEntry) {
		// When the file gives no time in force, the order defaults to DAY.
		TifOEBAD tifOEBAD = (TifOEBAD) basketEntry.getAttribute(BasketConstants.TIF);
		if (tifOEBAD == null) {
			tifOEBAD = new TifOEBAD();
			tifOEBAD.setValue("DAY");
			basketEntry.putAttribute(tifOEBAD);
		}
	}

	private void checkSideExist(BasketEntry basketEntry) {
		OrderSideOEBAD orderSideOEBAD = (OrderSideOEBAD) basketEntry.getAttribute(BasketConstants.ORDER_SIDE);
		// A side attribute with a null value counts as missing, so it is replaced with a buy side.
		if ((orderSideOEBAD == null) || (orderSideOEBAD.getValue() == null)) {
			orderSideOEBAD = new OrderSideOEBAD();
			orderSideOEBAD.setValue(OrderSideOEBAD.BUY_STRING);
			basketEntry.putAttribute(orderSideOEBAD);
		}
	}

	// ---------------------------------------------------------------------------
	// Debug/utility methods
	private static final String FOP_DEBUG_PREFIX = "File Order Processing (FOP) - ";

	/**
	 * Prints the prefix line, then the exception.
	 */
	private void printException(Exception ex) {
		StringOut.println(FOP_DEBUG_PREFIX + "");
		StringOut.printException(ex);
	}

	private static void printDebug(String text) {
		printDebug(text, false);
	}

	private static void printDebug(String text, boolean alwaysPrint) {
		// Prints when the global debug level is at least 2, when DEBUG_FOP is set in the constants
		// interface, or when the caller forces it.
		if (OEDebug.debug >= 2 || DEBUG_FOP || alwaysPrint) {
			StringOut.println(FOP_DEBUG_PREFIX + text);
		}
	}
}
