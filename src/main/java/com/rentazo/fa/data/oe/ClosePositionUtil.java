/*
 * Builds orders that close an existing position: a position message goes in and an order message
 * on the opposite side comes out. The public closePosition overloads look up the symbol data and
 * choose a destination, either from the close-position defaults or from a custom action. They then
 * hand off to a private builder that checks restrictions, sizes the order through addShares,
 * copies identifier, currency and option fields, resolves the destination and flips the side. Each
 * failure posts a server message event and returns null, so callers must check the result. The
 * verifier overload also rejects orders that would need splitting, and only then registers, sends
 * and records the order.
 */
package com.rentazo.fa.data.oe;

import com.google.common.base.Strings;
import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.PortfolioDataImpl;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;

/**
 * All members are static; the brand resource handler is the only shared state.
 */
public class ClosePositionUtil {
	protected static ResourceHandler brandBundle = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	/**
	 * Read once when the class loads; appended to the restricted-symbol error only when not null.
	 */
	public static final String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");

	/**
	 * getSymbolData uses this check to decide whether a lookup succeeded or whether to try the
	 * option form of the symbol.
	 */
	public static boolean isValid(SymbolData sd) {
		return (sd != null && sd.isSymbolValid() && sd.isRequestComplete());
	}

	/**
	 * Overwrites the order's copies of a fixed set of position fields, puts in field 376 with the
	 * value flipped by getClosePosType, and returns the same toMessage instance.
	 */
	public static OEMessage copyOptionsFields(OEMessage toMessage, OEMessage fromMessage) {

		toMessage.replaceField(fromMessage.findField(245));
		toMessage.replaceField(fromMessage.findField(1344));
		toMessage.replaceField(getClosePosType(fromMessage));

		toMessage.replaceField(fromMessage.findField(1397));

		toMessage.replaceField(fromMessage.findField(377));
		toMessage.replaceField(fromMessage.findField(836));
		toMessage.replaceField(fromMessage.findField(378));
		toMessage.replaceField(fromMessage.findField(379));
		toMessage.replaceField(fromMessage.findField(380));
		toMessage.replaceField(fromMessage.findField(388));
		toMessage.replaceField(fromMessage.findField(694));
		return toMessage;
	}

	/**
	 * Leaves the message untouched when attribute 3868 or its value is null. The builder calls
	 * this after copyOptionsFields, so this expire day replaces the 836 value copied from the
	 * position.
	 */
	public static void addMaturityDay(OEMessage message, SymbolData symbolData) {

		OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
		if (optionDataAD != null) {
			OptionData optionData = (OptionData) optionDataAD.getValue();
			if (optionData != null) {
				String expireDay = optionData.getExpireDayOEString();
				message.replaceField(new OEFieldString(836, expireDay));
			}
		}
	}

	/**
	 * When the lookup yields null or the none strategy, nothing is added. Otherwise the strategy
	 * name and display name go into 106 and 1244, and the strategy then prepares and writes its
	 * own values into the order.
	 */
	private static void addAlgoParameters(OEMessage message, SymbolData symbolData, CustomDestination customDest) {
		AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy(customDest.getDestName(), customDest.getStrategy());

		if (strategy != null && !strategy.isNoneStrategy()) {
			message.addField(new OEFieldString(106, strategy.getName()));
			message.addField(new OEFieldString(1244, strategy.getDisplayName()));
			strategy.prepareValuesForOrder(symbolData, false);
			strategy.saveTo(message, symbolData, false, false);
		}
	}

	/**
	 * The sub-account is the default for this symbol and resolved destination. Nothing is written
	 * when there is none, when its name is null, or when it is the none sub-account. Each optional
	 * text is written only when non-empty, and the memo goes into both 883 and 1320.
	 */
	private static void addSubAccountInfo(OEMessage message, SymbolData symbolData, OEFieldDestination destination) {

		SubAccount subAccount = OESubAccountsData.getDefaultSubAccount(symbolData, destination);

		if (subAccount != null) {
			String acctName = subAccount.getName();

			if (acctName != null && !subAccount.isNoneSubAccount()) {
				message.replaceField(new OEFieldString(1327, acctName));

				String memo = subAccount.getMemo();
				if (memo != null && memo.length() > 0) {
					message.replaceField(new OEFieldString(883, memo));
					message.replaceField(new OEFieldString(1320, memo));
				}

				String text1 = subAccount.getCustomText1();
				if (text1 != null && text1.length() > 0) {
					message.replaceField(new OEFieldString(1318, text1));
				}

				String text2 = subAccount.getCustomText2();
				if (text2 != null && text2.length() > 0) {
					message.replaceField(new OEFieldString(1319, text2));
				}

				String text3 = subAccount.getCustomText3();
				if (text3 != null && text3.length() > 0) {
					message.replaceField(new OEFieldString(1563, text3));
				}
			}
		}
	}

	// flips the open/close flag of the position for the closing order
	private static OEFieldOptionOpenClosed getClosePosType(OEMessage message) {
		// Example: a missing 376 is read as 0 and becomes 1; any other value, such as 1 or 2,
		// becomes 0.
		int openClosePrev = OrderMessages.getInteger(message, 376, 0);
		int openCloseNext = openClosePrev == 0 ? 1 : 0;

		return new OEFieldOptionOpenClosed(376, openCloseNext);
	}

	/**
	 * The order is dropped silently when it cannot be built, and with an error when
	 * orderSplitWarning reports a split. Otherwise the verifier receives the order before it is
	 * sent, and the order is then recorded as the last one sent.
	 */
	public static void closePosition(OEMessage message, int percent, Map<String, CurrencySymbolItem> currencySymbols, OEMessageVerifier verifier) {
		OEMessage orderMessage = closePosition(message, percent, currencySymbols);
		if (orderMessage != null && !orderSplitWarning(orderMessage, null)) {
			verifier.addOrderMessage(orderMessage);
			OEServerConnection.sendMessage(orderMessage, verifier);
			LastOrderSent.setLastOrder(orderMessage);
		}

	}

	/**
	 * Returns true when the helper splits the order into more than one, meaning the close cannot
	 * go out as a single order. The error goes to the observer when one is given and to a server
	 * message event otherwise. Returns false when no symbol data can be obtained, so closePosition
	 * then goes ahead and sends.
	 */
	public static boolean orderSplitWarning(OEMessage orderMessage, OEMessageVerifyObserver observer) {
		SymbolData symbolData = getSubscribedSymbolData(orderMessage);
		if (symbolData != null) {
			OEMessage[] orders = AGPositionPendingQuantityHelper.handleSplitOrder(orderMessage, symbolData);

			if (orders.length > 1) {
				StringBuffer errorBuff = new StringBuffer();
				Object[] parameters = new Object[] { orderMessage.getSymbol() };
				String errorString = OrderEntryStrings.resourceHandler.getString("message.error.split.needed");
				errorBuff.append(MessageFormat.format(errorString, parameters));
				String errorStr = errorBuff.toString();
				if (observer != null) {
					observer.addError(errorStr, "Close Position", 0);
				} else {
					OEServerConnection.postServerMessageEvent(8, 30, errorStr);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike getSymbolData, this subscribes on demand through getOrCreateSymbolData. A null full
	 * symbol becomes an empty string before the SymbologyInfo is built. On failure it prints,
	 * posts an error and returns null.
	 */
	protected static SymbolData getSubscribedSymbolData(OEMessage message) {

		String fullSymbol = OEUtil.getFullSymbol(message);

		SymbologyInfo info = new SymbologyInfo(Strings.nullToEmpty(fullSymbol));
		SymbolData symbolData = UserData.getMasterUser().getPortfolio().getOrCreateSymbolData(info);

		if (symbolData == null) {
			System.out.println("Close Position: Symbol " + fullSymbol + " null, or unable to subscribe");
			final StringBuffer errorBuff = new StringBuffer();
			final Object[] parameters = new Object[] { message.getSymbol() };
			String errorString = OrderEntryStrings.resourceHandler.getString("message.error.symbol.info.invalid");
			errorBuff.append(MessageFormat.format(errorString, parameters));
			String errorStr = errorBuff.toString();
			OEServerConnection.postServerMessageEvent(8, 30, errorStr);
			return null;
		}
		return symbolData;
	}

	/**
	 * Only finds symbol data the portfolio already holds, keyed by the full symbol built with the
	 * message's option flag. A non-option message gets a second try with the option form of the
	 * symbol. If both fail, it logs diagnostics, dumps the portfolio's symbol list, posts an error
	 * and returns null.
	 */
	private static SymbolData getSymbolData(OEMessage message) {
		SymbolData symbolData = null;

		String fullSymbol = OEUtil.getFullSymbol(message, message.isOption());

		symbolData = UserData.getMasterUser().getPortfolio().getSymbol(fullSymbol);

		if (!isValid(symbolData)) {
			// Stays empty for option messages, because they get no second lookup.
			String fullSymbol2 = "";
			if (!message.isOption()) {
				fullSymbol2 = OEUtil.getFullSymbol(message, true);
				symbolData = UserData.getMasterUser().getPortfolio().getSymbol(fullSymbol2);
				if (isValid(symbolData)) {
					StringOut.println("ClosedPosition - Failed to find symbol " + fullSymbol
							+ ". However, found " + fullSymbol2);
					return symbolData;
				}
			}
			StringOut.println("ClosedPosition - Failed to find symbol " + fullSymbol
					+ " and failed to find " + fullSymbol2);
			StringBuffer errorBuff = new StringBuffer();
			Object[] parameters = new Object[] { fullSymbol };
			String errorString = OrderEntryStrings.resourceHandler.getString("message.error.no.symbol.data");
			errorBuff.append(MessageFormat.format(errorString, parameters));
			String errorStr = errorBuff.toString();
			StringOut.stackTrace(errorStr);
			StringOut.println("ClosedPosition - " + message.toString(2));
			((PortfolioDataImpl) UserData.getMasterUser().getPortfolio()).dumpSymbolList();
			OEServerConnection.postServerMessageEvent(8, 30, errorStr);
			return null;
		}

		return symbolData;
	}

	/**
	 * The destination comes from the action unless the action asks for the exchange close
	 * destination from the defaults. After the base order is built, the action overrides its order
	 * type. For non-market types, field 61 gets a reference price computed by the action. A null,
	 * NaN or near-zero price discards the order, and a non-zero expires term replaces the base
	 * term.
	 */
	public static OEMessage closePosition(OEMessage message, Map<String, CurrencySymbolItem> currencySymbols,
			ClosePositionCustomAction action) {
		OEMessage orderMessage = null;
		SymbolData symbolData = getSymbolData(message);
		if (symbolData != null) {
			String destName = action.getDestination();
			if (action.isUseExchCloseDest()) {
				OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
				// Here the default is looked up with the symbol data itself, while the percent
				// overload passes the subscribed symbol string.
				destName = oeDefaults.getProperty(symbolData, "oe.default.close.positions.destination");
			}
			orderMessage = closePosition(message, symbolData, action.getPositionPercent(), currencySymbols, destName);

			if (orderMessage != null) {
				// set the order type and price based on the custom action
				ClosePositionCustomAction.OrderTypeEnum otypeEnum = action.getOrderType();
				orderMessage.setOrderType(otypeEnum.getOrderTypeId());
				if (!otypeEnum.isMarketPrice()) {
					ClosePositionCustomAction.RefPriceEnum refPriceEnum = action.getReferencePrice();
					Double priceD = ClosePositionCustomAction.getPriceForCalculations(symbolData, orderMessage, refPriceEnum);
					if (priceD == null || Double.isNaN(priceD.doubleValue())) {
						OEServerConnection.postServerMessageEvent(8, 30,
								"Close Position unable to determine a limit price to close for: " + symbolData.toString());
						orderMessage = null;
					} else {
						double price = priceD.doubleValue();
						// A price within 1e-9 of zero counts as 0.00, and no order is sent at that
						// price.
						boolean isZero = Math.abs(price) < 0.000000001;
						if (isZero) {
							OEServerConnection.postServerMessageEvent(8, 30,
									"Unable to Close Position due to the calculated limit price is 0.00 for: " + symbolData.toString());
							orderMessage = null;
						} else {
							orderMessage.replaceField(new OEFieldDouble(61, priceD.doubleValue()));
						}
					}
				}

				// replace the term, if a value for it is provided
				int expires = action.getExpiresTerm();
				// The price checks above may already have set orderMessage to null.
				if (expires != 0 && orderMessage != null) {
					orderMessage.replaceField(new OEFieldTerm(expires));
				}
			}
		}
		return orderMessage;
	}

	/**
	 * Closes the given percent through the default close-positions destination. An invalid symbol
	 * yields null without reaching the builder.
	 */
	public static OEMessage closePosition(OEMessage message, int percent, Map<String, CurrencySymbolItem> currencySymbols) {
		String destStr;
		OEMessage orderMessage = null;
		SymbolData sd = getSymbolData(message);
		if (sd != null) {
			OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
			destStr = oeDefaults.getProperty(sd.getSubscribedSymbolString(), "oe.default.close.positions.destination");
			orderMessage = closePosition(message, sd, percent, currencySymbols, destStr);
		}
		return orderMessage;
	}

	/**
	 * Returns null unless message and symbolData are non-null and percent is positive. The steps
	 * run in this order: create a type 23 order, add symbology, map a custom destination to its
	 * parent, check restrictions, then size the order. Identifiers and prices come next. The order
	 * is returned only when the position has currency field 348 and a destination can be resolved;
	 * otherwise an error is posted and null returned.
	 */
	private static OEMessage closePosition(OEMessage message, SymbolData symbolData, int percent,
			Map<String, CurrencySymbolItem> currencySymbols, String destStr) {
		if (message != null && percent > 0 && symbolData != null) {
			// create the order message
			OEMessage orderMessage = DataOEMessageFactory.createOEMessage(23, message
					.findField(60));

			String symbol = message.getSymbol();
			orderMessage.setSymbol(symbol);

			orderMessage.replaceField(message.findField(882));

			if (symbolData != null) {

				OEUtil.appendSymbology(symbolData, orderMessage);

				OEUtil.addSecurityType(orderMessage, symbolData);
				OEUtil.addInstrumentType(orderMessage, symbolData);

			}

			// A custom destination name is swapped for its parent's name, so the restriction check
			// and the security-ID lookup see the real destination. customDest itself is kept for
			// field 888 and the algo fields.
			CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destStr, false);
			if (customDest != null) {
				OEFieldDestination destField = customDest.getParentDest();
				if (destField != null) {
					destStr = destField.getDestination();
				}
			}

			if (OEDataUtil.isRestricted(message.getTradeType(), symbolData, destStr, OEUtil.getCompanyName(message))) {
				StringBuffer errorBuff = new StringBuffer();
				Object[] parameters = new Object[] { symbol };
				String errorString = OrderEntryStrings.resourceHandler.getString("message.error.restricted.symbol.data");
				errorBuff.append(MessageFormat.format(errorString, parameters));
				if (RESTRICTED_ADDITIONAL_INFO != null) {
					errorBuff.append(RESTRICTED_ADDITIONAL_INFO);
				}
				String errorStr = errorBuff.toString();
				StringOut.stackTrace(errorStr);
				OEServerConnection.postServerMessageEvent(8, 40, errorStr);
				return null;
			}

			// addShares returns false under the no-send override for small positions, or when the
			// final size is zero.
			boolean verifyMessage = addShares(message, orderMessage, symbolData, percent);
			if (!verifyMessage) {
				return null;
			}

			// Security ID 441 is added only when one exists for this symbol and destination, and
			// the ID source 440 follows only in that case.
			Optional<String> securityID = OEUtil.getSecurityID(symbolData, destStr);
			if (securityID.isPresent()) {
				orderMessage.addField(new OEFieldString(441, securityID.get()));

				IDSource idSource = OEUtil.getIDSourceDefault(symbolData, destStr);
				if (idSource != null) {
					orderMessage.replaceField(new OEFieldString(440, idSource.getID()));
				}
			}

			orderMessage.addField(message.findField(24));
			orderMessage.addField(message.findField(60));

			orderMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

			orderMessage.addField(new OEFieldAction(1));

			orderMessage.addField(OESettingsData.getIDNum());

			orderMessage.replaceField(message.findField(245));

			// 1344 is copied from the position only when the earlier symbology and type steps left
			// it unset.
			if (orderMessage.findField(1344) == null) {
				orderMessage.replaceField(message.findField(1344));
			}

			orderMessage.replaceField(message.findField(836));

			// RefID
			String defaultRefID = OERefIDsData.getDefaultID(symbolData);
			if (!Strings.isNullOrEmpty(defaultRefID)) {
				orderMessage.addField(new OEFieldString(104, defaultRefID));
			}

			OEUtil.addCurrentPrice(orderMessage, symbolData);

			orderMessage.addField(new OEFieldLong(1201, symbolData.getVolAve20()));

			// tick increment at the current price
			double currentPrice = ((PriceAD) symbolData.getAttribute(116)).getDoubleValue();
			orderMessage.addField(new OEFieldDouble(1202, symbolData.getTickIncrement(currentPrice)));

			OEField currencyF = message.findField(348);

			if (currencyF != null) {

				orderMessage.replaceField(currencyF);

				String currencyName = currencyF.getDataAsString();
				Currency currency = Currencies.getCurrencyByName(currencyName);

				// The forex symbol pairs the order's currency with the default currency. Fields
				// 514 and 515 are added only when that symbol is in currencySymbols, its rate is
				// non-zero, and the currency is not the usd name from the bundle.
				String currencySymbol = currency.getForexSymbol(Currencies.getDefaultCurrencyName());
				if (currencySymbols.containsKey(currencySymbol)) {
					CurrencySymbolItem currencySymbolItem = currencySymbols.get(currencySymbol);

					double rate = currencySymbolItem.getExchangeRate();
					String usd = CurrencyBundle.getCurrencyName("usd_key");

					if (!usd.equals(currencyName) && rate != 0.0) {
						orderMessage.addField(new OEFieldDouble(514, rate));
						orderMessage.addField(new OEFieldLong(515, 77));
					}
				}

				// Option orders get the position's option fields, including the flipped 376; the
				// expire day from symbol data then replaces the copied 836.
				if (symbolData.isOption()) {
					orderMessage = copyOptionsFields(orderMessage, message);
					addMaturityDay(orderMessage, symbolData);
				}

				String destRealName = destStr;
				String userDest = destStr;

				OEDestinations destinations = OEServerConnection.getDestinations();

				if (destinations != null) {
					// The custom destination's parent is preferred and looked up again in the live
					// destination list; destStr is the fallback. If neither is found, the order is
					// abandoned.
					OEFieldDestination destination = null;
					if (customDest != null) {
						destination = customDest.getParentDest();
						if (destination != null) {
							destination = destinations.findDestination(destination.getDestination());
						}
					}
					if (destination == null) {
						destination = destinations.findDestination(destStr);
					}

					if (destination == null) {
						StringBuffer errorBuff = new StringBuffer();
						Object[] parameters = new Object[] { destStr };
						String errorString = OrderEntryStrings.resourceHandler.getString("message.error.destination.missing");
						errorBuff.append(MessageFormat.format(errorString, parameters));
						String errorStr = errorBuff.toString();
						StringOut.stackTrace(errorStr);
						OEServerConnection.postServerMessageEvent(8, 30, errorStr);
						return null;
					}
					destRealName = destination.getDestination();
					userDest = destination.getDisplayString();

					// Sub-account defaults depend on the resolved destination, so this must follow
					// the lookup above.
					addSubAccountInfo(orderMessage, symbolData, destination);

					orderMessage.addField(new OEFieldString(42, destRealName));

					// Field 888 carries the custom destination's name when one was used, and
					// otherwise the display string of the real destination written to field 42.
					if (customDest != null) {
						orderMessage.addField(new OEFieldString(888, customDest.getDestName()));
						addAlgoParameters(orderMessage, symbolData, customDest);
					} else {
						orderMessage.addField(new OEFieldString(888, userDest));
					}

					// the closing order takes the opposite side of the position
					int tradeType = message.getTradeType();
					// Example: trade type 4 gives an order with trade type 2 and account type 2.
					// Trade type 3 gives trade type 1, with account type 4 when the symbol info
					// type is 1 and 2 otherwise. Any other value leaves the order's trade type as
					// created.
					switch (tradeType) {
					case 1:
					case 4:
					case 99:
						orderMessage.setTradeType(2);
						orderMessage.addField(new OEFieldAccountType(2));
						break;
					case 2:
					case 3:
					case 5:
					case 6:
						orderMessage.setTradeType(1);
						if (symbolData.getTSymInfo().getType() == 1) {
							orderMessage.replaceField(new OEFieldAccountType(4));
						} else {
							orderMessage.addField(new OEFieldAccountType(2));
						}
						break;
					default:
						break;
					}

					// The base order is type 0, with the current price in 61 and zero restrictions
					// and term; the custom-action path may override type, price and term
					// afterwards.
					orderMessage.setOrderType(0);

					double price = ((PriceAD) symbolData.getAttribute(116))
							.getDoubleValue();
					orderMessage.addField(new OEFieldDouble(61, price));

					String primaryMktListing = symbolData.getPrimaryMktListing();
					if (primaryMktListing != null) {
						orderMessage.addField(new OEFieldString(810, primaryMktListing));
					}

					orderMessage.addField(new OEFieldRestrictions(0));

					orderMessage.addField(new OEFieldTerm(0));

					OEUtil.addCMEMultiplier(orderMessage, symbolData);

					if (symbolData.getTSymInfo() != null) {
						String countryCode = symbolData.getTSymInfo().getCountryCode();
						if (countryCode != null) {
							orderMessage.addField(new OEFieldString(569, countryCode));
						}
					}

				} else {

					// Having no destination list from the server connection is reported the same
					// way as a missing destination.
					StringBuffer errorBuff = new StringBuffer();
					Object[] parameters = new Object[] { destStr };
					String errorString = OrderEntryStrings.resourceHandler.getString("message.error.destination.missing");
					errorBuff.append(MessageFormat.format(errorString, parameters));
					String errorStr = errorBuff.toString();
					StringOut.stackTrace(errorStr);
					OEServerConnection.postServerMessageEvent(8, 30, errorStr);
					return null;
				}

				return orderMessage;
			} else {

				// A position message without currency field 348 cannot be closed, even after
				// sizing has succeeded.
				StringBuffer errorBuff = new StringBuffer();
				Object[] parameters = new Object[] { symbol };
				String errorString = OrderEntryStrings.resourceHandler.getString("message.error.currency.info.missing");
				errorBuff.append(MessageFormat.format(errorString, parameters));
				String errorStr = errorBuff.toString();
				OEServerConnection.postServerMessageEvent(8, 30, errorStr);
				return null;
			}

		}

		return null;
	}

	/**
	 * The size starts from field 65284, or from getOptionPositionSize when the symbol is any
	 * option; percent and rounding settings are then applied. Returns false when the no-send
	 * override applies or the size ends at zero. When no size field exists it returns true without
	 * setting shares.
	 */
	private static boolean addShares(OEMessage positionMessage, OEMessage orderMessage, SymbolData symbolData,
			int percent) {
		int shares;
		OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();

		OEFieldLong sharesField = (OEFieldLong) positionMessage.findField(65284);

		if (symbolData.isAnyOption()) {
			sharesField = getOptionPositionSize(positionMessage);
		}

		if (sharesField != null) {
			int pos = sharesField.getInteger();
			shares = pos;

			// the user may specify an override..might be 0
			int minimum = oeDefaults.getIntProperty(null, "account.view.closePosition.total", 0);
			// A position below the configured minimum skips percent and rounding: it is either not
			// sent or closed in full. With the default minimum of 0, only a negative size takes
			// this branch.
			if (shares < minimum) {
				String overrideType = oeDefaults.getProperty(null,
						"account.view.closePosition.override");
				if (overrideType.compareTo("account.view.closePosition.override.noSend") == 0) {
					return false;
				}
				// simply send the full size
				shares = pos;
			} else if (percent < 100) {
				// A percent of 100 or more skips this block, so the whole position is closed
				// unrounded. Example: 250 shares at 30 percent gives 75.0, which rounds to 75.
				float fshares = shares * (percent / 100f);
				shares = Math.round(fshares);

				// rounding, check defaults
				boolean disableRounding = Boolean.valueOf(
						oeDefaults.getProperty(null, "account.view.closePosition.disable.rounding",	Boolean.FALSE.toString())).booleanValue();

				if (!disableRounding) {

					// When the behaviour is not none, this value is replaced below, by the static
					// setting or the lot size and otherwise the default order size. Whenever the
					// value is not above 1, each behaviour rounds to multiples of 100 instead.
					String roundingBehaviorSetting = "oe.default.rounding.none";
					String roundingQuantitySetting;
					int roundingQuantityValue = 1;

					OrderDefaultSet orderDefaultSet = oeDefaults.getOrderDefaultSet(symbolData);
					if (orderDefaultSet != null) {
						roundingBehaviorSetting = orderDefaultSet.getProperty(
								"oe.default.rounding.behavior",
								"oe.default.rounding.none");
						if (!"oe.default.rounding.none".equalsIgnoreCase(roundingBehaviorSetting)) {

							roundingQuantitySetting = orderDefaultSet.getProperty(
									"oe.default.rounding.quantity.string",	"oe.default.rounding.quantity.lot.string");
							// The static setting has its own value, defaulting to 100. Every other
							// setting uses the symbol's round-lot attribute 2352 when it is
							// non-zero, and otherwise the default order size.
							switch (roundingQuantitySetting) {
							case "oe.default.rounding.quantity.static.string":
								roundingQuantityValue = orderDefaultSet.getIntProperty(
										"oe.default.rounding.quantity.static.value", 100);
								break;
							case "oe.default.rounding.quantity.lot.string":
							default:
								// check for a lot size
								SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);
								if (roundLotSize != null && ((Long) roundLotSize.getValue()).longValue() != 0) {
									roundingQuantityValue = ((Long) roundLotSize.getValue()).intValue();
								} else {
									// no lot size, use the default order size
									roundingQuantityValue = orderDefaultSet
											.getIntProperty("oe.default.size", 1);
								}
								break;
							}
						}
					}

					switch (roundingBehaviorSetting) {
					case "oe.default.rounding.up":
						if (roundingQuantityValue > 1) {
							// Example with quantity 100: 75 truncates to 0, which differs from 75,
							// so the size becomes 100; 200 already matches and stays 200.
							int newShares = shares / roundingQuantityValue * roundingQuantityValue;
							if (shares != newShares) {
								newShares += roundingQuantityValue;
								shares = newShares;
							}
						} else {
							// Example: 75 gives 0.75, which truncates to 0; the fraction is
							// positive, so it becomes 1, and the size is 100.
							float tempShares = shares / 100f;
							double floor = Math.floor(tempShares);
							double frac = tempShares - floor;
							shares = (int) tempShares;
							if (frac > 0f) {
								shares++;
							}
							shares *= 100;
						}
						break;
					case "oe.default.rounding.down":
						if (roundingQuantityValue > 1) {
							shares = shares / roundingQuantityValue * roundingQuantityValue;
						} else {
							// Recomputes from the unrounded product, so a fraction such as 175.6
							// is not first rounded up by Math.round. Example: 250 at 70 percent
							// gives 175.0, then 1.75, truncated to 1, so 100.
							fshares = pos * (percent / 100f);
							float tempShares = fshares / 100;
							shares = (int) tempShares;
							shares *= 100;
						}
						break;
					case "oe.default.rounding.nearest":
						if (roundingQuantityValue > 1) {
							// Example with quantity 100: 175 has remainder 75, which exceeds 50,
							// so it becomes 200. A remainder of exactly 50 rounds down, so 150
							// becomes 100.
							if (shares % roundingQuantityValue > roundingQuantityValue / 2.0) {
								shares = shares / roundingQuantityValue * roundingQuantityValue + roundingQuantityValue;
							} else {
								shares = shares / roundingQuantityValue * roundingQuantityValue;
							}
						} else {

							// Unlike the branch above, Math.round rounds a half upward: 150 gives
							// 1.5, which rounds to 2, so 200.
							float temp = shares;
							temp = (temp / 100);
							shares = Math.round(temp);
							shares *= 100;

						}
						break;
					default:
						break;
					}
				}

				// Rounding up or to the nearest step can exceed the position; for example 75 of 80
				// rounded up to 100 is capped back to 80.
				if (shares > pos) {
					// no greater than the position amount!
					shares = pos;
				}
			}
			// The size is set even when it is zero; the false return that follows makes the
			// builder drop the order.
			orderMessage.setNumShares(shares);

			// make sure there is something
			if (shares == 0)
				return false;
		}
		return true;
	}

	// position size of an option, in contracts
	protected static OEFieldLong getOptionPositionSize(OEMessage message) {
		// A positive field 65369 is used directly. Otherwise field 65284 is divided by contract
		// size 1298, which falls back to 100 when below 1. Integer division drops partial
		// contracts, so 250 gives 2. A message that is neither option nor future option yields 0,
		// which addShares treats as nothing to close.
		long position = 0;
		if (message.isOption() || message.isFutureOption()) {
			position = message.getLongValue(65369);
			if (position <= 0) {
				position = message.getLongValue(65284);
				// divide by the contract size
				if (position > 0) {
					long contractSize = message.getLongValue(1298);
					if (contractSize < 1) {
						contractSize = 100;
					}
					position = position / contractSize;
				}
			}
		}
		return new OEFieldLong(65284, position);
	}
}
