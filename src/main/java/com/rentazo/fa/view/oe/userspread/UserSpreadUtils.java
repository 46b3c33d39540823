/*
 * Builds and sends user-defined spread strategies, turning symbols, leg symbol lists, wire
 * messages or spread attributes into UserSpread objects and turning a finished UserSpread back
 * into a nested request message. Menu items lead to sendToUserSpreadBuilder or
 * sendCoverToUserSpreadBuilder, which build a spread with createUserSpread or createCoveredSpread
 * and open UserSpreadBuilderDialog. Submitting goes through optionViewSendCreateSpreadRequest,
 * which calls getNewSpreadRequestMessage, which calls getLegMessage once per leg. The covered and
 * nested-expansion paths subscribe to leg symbols and poll for up to about three seconds, so
 * sendCoverToUserSpreadBuilder runs them on a worker thread and posts dialogs back with
 * invokeLater. The only shared mutable state is the static reference counter and the shared price
 * formatter; the rest is option-chain lookups, logging and GCD helpers.
 */
package com.rentazo.fa.view.oe.userspread;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.FutureSpreadRatioInfo;
import com.rentazo.fa.data.InstrumentTypeEnum;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UDSNameAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataFilter;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oe.AlwaysTrueOEMessageVerifier;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.userspread.UserSpreadConstants;
import com.rentazo.fa.data.oe.userspread.UserSpreadDataUtils;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oe.userspread.builder.ExpireDateItem;
import com.rentazo.fa.view.oe.userspread.builder.StrikePriceItem;
import com.rentazo.fa.view.oe.userspread.builder.UserSpreadBuilderDialog;
import com.rentazo.fa.view.oe.userspread.builder.UserSpreadSubscriber;
import com.rentazo.fa.view.oe.userspread.data.UDSBuilderParams;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadStatus;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplate;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplateCollection;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Holds only static members; the private constructor stops anyone from creating an instance.
 */
public class UserSpreadUtils {

	/**
	 * Prefix put on every log line written by println, debug and printException, so spread
	 * messages can be found in the shared log.
	 */
	private final static String USER_DEFINED_STRATEGY = "User Defined Strategy";
	
	/**
	 * Process-wide counter behind getUniqueClientRefID. incrementAndGet makes the first suffix 1
	 * and keeps suffixes unique across threads, even when several IDs share the same second.
	 */
	private static final AtomicLong ids = new AtomicLong(0);
	
	/**
	 * The pattern gives at least two and at most four decimals with no forced integer digit, e.g.
	 * 12.5 becomes "12.50", 3.14159 becomes "3.1416" and 0.5 becomes ".50".
	 */
	private static DecimalFormat bidAskFormat = new DecimalFormat("#.00##");
	
	private UserSpreadUtils() {}
	
	/**
	 * same as UserSpreadDataUtils.isUserDefinedSpreadsExchange
	 */
	public static boolean isUserDefinedSpreadsExchange(int exchange) {
		return UserSpreadDataUtils.isUserDefinedSpreadsExchange(exchange);
	}
	
	/**
	 * same as UserSpreadDataUtils.isEnableUserDefinedSpread
	 */
	public static boolean isEnableUserDefinedSpread(SymbolData sd) {
		return UserSpreadDataUtils.isEnableUserDefinedSpread(sd);
	}
	
	public static boolean isFeatureSupported() {
		return UserSpreadDataUtils.isFeatureSupported();
	}
	
	/**
	 * Null-safe. Only future option spreads and future multi-leg symbols count, and these are the
	 * kinds whose legs loadFromFutureSpread reads from spread attributes instead of treating the
	 * symbol as a single leg.
	 */
	public static boolean isSupportedSpreadType(SymbolData sd) {
		return sd != null && (sd.isFutureOptionSpread() || sd.isFutureMultiLeg());
	}
	
	/**
	 * Formats the time of day in the default time zone and appends the next counter value, e.g. a
	 * timestamp at 14:03:07 on the third call gives "14:03:07-3". A new SimpleDateFormat is made
	 * per call because that class is not thread-safe.
	 */
	public static String getUniqueClientRefID(long timestamp) {
		SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("HH:mm:ss");
		return (dateTimeFormatter.format(new Date(timestamp)) + "-" + ids.incrementAndGet());			
	}
	
	public static List<ExpireDateItem> getExpireDates(OptionChain optionChain, OptionTypeBitSet optionTypeBitSet, boolean displayAsRoots) {
		return getExpDatesPrivate(optionChain, optionTypeBitSet, displayAsRoots);
	}
	
	/**
	 * Never returns null; a null chain gives an empty list. With displayAsRoots there is one item
	 * per option root, each holding that root's expiry; otherwise there is one item per expiry
	 * date. A null type set reads the chain unfiltered, in the same order that getMonthIndex and
	 * the month masks depend on.
	 */
	private static List<ExpireDateItem> getExpDatesPrivate(OptionChain optionChain, OptionTypeBitSet optionTypeBitSet, boolean displayAsRoots) {

		ArrayList<ExpireDateItem> arrayList = new ArrayList<ExpireDateItem>();		
		if (optionChain != null) {
			
			if (displayAsRoots) {
				OptionRootData[] rootArray = null;
				if (optionTypeBitSet == null) {
					rootArray = optionChain.getOptionRoots();
				} else {
					rootArray = optionChain.getOptionRoots(optionTypeBitSet, null);
				}
				
				for (int i = 0; i < rootArray.length; i++) {
					OptionRootData optionRoot = rootArray[i];
					arrayList.add(new ExpireDateItem(optionRoot.getRootExpire(), optionRoot));
				}
				
			} else {
				
				GregorianCalendar[] calendarArray = null;
				if (optionTypeBitSet == null) {
					calendarArray = optionChain.getOptionDates();
				} else {
					calendarArray = optionChain.getOptionDates(optionTypeBitSet, null);
				}
				for (int i = 0; i < calendarArray.length; i++) {
					arrayList.add(new ExpireDateItem(calendarArray[i]));
				}
			}
		}
		
		return arrayList;
	}
	
	public static List<StrikePriceItem> getStrikePrices(OptionChain optionChain, UserSpreadLeg leg, boolean isDisplayRoots) {
		if (leg == null) {
			return null;
		}

		return getStrikePrices(optionChain, leg.getExpireDate(), leg.getOptionRootData(), isDisplayRoots);
	}
	
	/**
	 * Returns null when the chain, the date or its expiry string is missing, and an empty list
	 * when the date is not among the chain's dates. Each item wraps the call contract for a
	 * strike, so every strike shows up once through its call.
	 */
	public static List<StrikePriceItem> getStrikePrices(OptionChain optionChain, GregorianCalendar expireDate, OptionRootData optionRootData, boolean isDisplayRoots) {
		if (optionChain == null || expireDate == null) {
			return null;
		}
		
		String expireDayStr = OptionData.getExpireDayOEString(expireDate);
		if (expireDayStr == null) {
			return null;
		}
		
		ArrayList<StrikePriceItem> arrayList = new ArrayList<StrikePriceItem>();
		GregorianCalendar[] months = optionChain.getOptionDates();
		// The expiry string is split by position as yyyyMMdd, e.g. "20240315" gives year 2024,
		// month 3 and day 15.
		int day = Integer.parseInt(expireDayStr.substring(6));
		int month = Integer.parseInt(expireDayStr.substring(4,6));
		int year = Integer.parseInt(expireDayStr.substring(0,4));
		int monthIdx = -1;
		
		for (int i = 0; i < months.length; i++) {
			
			// Calendar.MONTH is zero-based, so March (3) is compared as 2. The matching position
			// becomes the bit the month mask filter selects.
			if (months[i].get(Calendar.DAY_OF_MONTH) == day &&  months[i].get(Calendar.MONTH) == (month - 1) &&  months[i].get(Calendar.YEAR) == year) {
				monthIdx = i;
				break;
			}
		}
		
		if (monthIdx >= 0) {
			
			OptionTypeBitSet optionTypeBitSet = getOptionTypesToShow();
			
			//
			// if isDisplayRoots is false - then roots are not selected 
			OptionRootData root = null;
			if (isDisplayRoots) {
				root = optionRootData;
			}
			
			OptionData[] callOpData = getOptionDataArray(optionChain, monthIdx, optionTypeBitSet, root, true);
			
			//
			// if nothing is found for the root, retry without a root
			if (callOpData == null || callOpData.length == 0) {
				// A root with no calls in this month falls back to all roots, so the strike list
				// is not left empty just because the selected root has no contracts there.
				callOpData = getOptionDataArray(optionChain, monthIdx, optionTypeBitSet, null, true);
			}
			
			if (callOpData != null) {
				for (int j = 0; j < callOpData.length; j++) {
					arrayList.add(new StrikePriceItem(callOpData[j]));
				}
			}
		}
		
		return arrayList;
	}
	
	/**
	 * Keeps only items whose getLevelInTheMoney is 0, then walks the type priority list and
	 * returns the first such item whose option type matches. It returns null for a null or empty
	 * list, when no item has level 0, or when no level-0 item has a type in the priority list.
	 * Within one type, list order decides.
	 */
	public static StrikePriceItem getInTheMoneyStrike(List<StrikePriceItem> itemList) {
		StrikePriceItem inTheMoney = null;
		
		if (itemList != null && !itemList.isEmpty()) {
			
			List<StrikePriceItem> inTheMoneyList = new ArrayList<>();
			for (StrikePriceItem item : itemList) {
				
				int level = item.getLevelInTheMoney();
				if (level == 0) {
					inTheMoneyList.add(item);
				}
			}
			
			if (!inTheMoneyList.isEmpty()) {
				
				StrikePriceItem foundItem = null;
				int[] optionTypePriorityList = OptionTypeBitSet.getOptionTypePriorityList();
				for (int priorityType : optionTypePriorityList) {
					
					for (StrikePriceItem item : inTheMoneyList) {
						
						OptionData option = item.getOptionData();
						if (option != null) {
							int optionType = option.getOptionType();
							if (optionType == priorityType) {
								foundItem = item;
								break;
							}
						}
					}
					
					if (foundItem != null) {
						break;
					}
				}
				
				if (foundItem != null) {
					inTheMoney = foundItem;
				}
			}
		}
		
		return inTheMoney;
	}
	
	/**
	 * Returns an empty string rather than null so callers can put the result straight into a
	 * label.
	 */
	public static String getExpireDateDisplayString(GregorianCalendar expireDate) {
		if (expireDate == null) {
			return "";
		}
		return OptionData.getExpireDateDisplayString(expireDate);
	}

	/**
	 * Null and NaN both give an empty string. Other values are formatted with the shared
	 * two-to-four-decimal pattern.
	 */
	public static String getStrikePriceDisplayString(Double price) {
		if (price == null || price.isNaN()) {
			return "";
		}
		return bidAskFormat.format(price);
	}
	
	/**
	 * Finds the put for a call, or the call for a put, in the same expiry month, restricted to the
	 * option's own root and center mask. A match needs an equal strike (within 5E-10), the same
	 * option type and the same exercise type. It returns null for null input, an unknown month or
	 * no match.
	 */
	public static OptionData getOppositeOptionData(OptionChain optionChain, OptionData optionData) {

		OptionData retValue = null;
		OptionData[] array = null;

		if (optionChain == null || optionData == null) {
			return retValue;
		}

		// The index is a position in the unfiltered date list, which is what the month mask bit
		// selects.
		int monthIdx = getMonthIndex(optionChain, optionData);
		if (monthIdx > -1) {
			OptionDataFilter filter = new OptionDataFilter(
					getMonthMask(monthIdx),
					Integer.valueOf(Integer.MAX_VALUE),
					Integer.valueOf(optionData.getCenterMask()),
					/* optionTypeMask */ null, /* displayRoot */ null,
					optionChain.getUserSelectedConflictData(),
					new OptionRootData (optionData));

			if (optionData.isCall()) {
				array = optionChain.getPutOptions(filter);
			} else {
				array = optionChain.getCallOptions(filter);
			}

			// The first contract that matches wins; later duplicates are ignored.
			for (int i = 0; i < array.length; i++) {
				if (isEqual(array[i].getStrikePrice(), optionData.getStrikePrice()) &&
					array[i].getOptionType() == optionData.getOptionType() &&
					array[i].getExerciseType() == optionData.getExerciseType()) {
					
					try {
						retValue = array[i];
						break;
					} catch (Exception ex) {
						debug("no option at index: " + i);
						break;
					}
				}
			}
		}

		debug("Option opposite from: " + optionData.getDisplaySymbolString() + " = " + retValue);
		return retValue;
	}

	/**
	 * Matches on the display string against getOptionDates order, so if two dates share a display
	 * string the first one is used. Returns -1 when nothing matches.
	 */
	private static int getMonthIndex(OptionChain optionChain, OptionData optionData) {
		List<ExpireDateItem> dates = getExpDatesPrivate(optionChain, null, false);
		
		int monthIdx = -1;
		for (int i = 0; i < dates.size(); i++) {
			ExpireDateItem dateItem = dates.get(i);

			if (dateItem.getExpireDateDisplayString().equals(optionData.getExpireDateDisplayString())) { 
				monthIdx = i;
				debug("Month idx for: " + optionData.getDisplaySymbolString() + " = " + monthIdx + " (" + dateItem + ")");
				break;
			}
		}
		if (monthIdx < 0) {
			debug("Month idx not found for: " + optionData.getDisplaySymbolString());
		}
		return monthIdx;
	}
	
	private static int getMonthIndex(OptionChain optionChain, ExpireDateItem inExpireDate) {
		List<ExpireDateItem> dates = getExpDatesPrivate(optionChain, null, false);
		
		int monthIdx = -1;
		for (int i = 0; i < dates.size(); i++) {
			ExpireDateItem dateItem = dates.get(i);

			if (dateItem.getExpireDateDisplayString().equals(inExpireDate.getExpireDateDisplayString())) { 
				monthIdx = i;
				debug("Month idx for: " + inExpireDate + " = " + monthIdx);
				break;
			}
		}
		if (monthIdx < 0) {
			debug("Month idx not found for: " + inExpireDate);
		}
		return monthIdx;
	}
	
	/**
	 * Returns a BitSet with only bit monthIdx set, e.g. 2 gives {2}. monthIdx must be
	 * non-negative, because BitSet.set throws IndexOutOfBoundsException for a negative index.
	 */
	private static BitSet getMonthMask(int monthIdx) {

		//
		// must allow the position idx for the month we're interested in
		BitSet mask = new BitSet();
		mask.set(monthIdx);
		return mask;
	}
	
	/**
	 * Same filter shape as hasOptions. wantCalls only chooses whether call or put contracts are
	 * read through it.
	 */
	private static OptionData[] getOptionDataArray(OptionChain optionChain, int monthIdx, OptionTypeBitSet optionTypeBitSet, OptionRootData root, boolean wantCalls) {
		OptionData[] array = null;
		
		OptionDataFilter filter = 
			new OptionDataFilter(
				getMonthMask(monthIdx),
				Integer.valueOf(Integer.MAX_VALUE),
				Integer.valueOf(1),
				optionTypeBitSet,
				null,
				optionChain.getUserSelectedConflictData(),
				root);

		if (wantCalls) {
			array = optionChain.getCallOptions(filter);
		} else {
			array = optionChain.getPutOptions(filter);
		}

		return array;
	}
	
	public static OptionTypeBitSet getOptionTypesToShow() {
		return OptionTypeBitSet.getDefaultTypes();
	}

	/**
	 * Uses the same filter as getOptionDataArray but asks only whether any contract matches,
	 * without building the array.
	 */
	public static boolean hasOptions(OptionChain optionChain, int monthIdx, OptionTypeBitSet optionTypeBitSet, OptionRootData root) {
		boolean retValue = false;
		
		OptionDataFilter filter = 
				new OptionDataFilter(
					getMonthMask(monthIdx),
					Integer.valueOf(Integer.MAX_VALUE),
					Integer.valueOf(1),
					optionTypeBitSet,
					null,
					optionChain.getUserSelectedConflictData(),
					root);			
		
		retValue = optionChain.hasOptions(filter);
		
		return retValue;
	}

	/**
	 * Sort the legs by leg index; null legs sort first.
	 * 
	 * @param legList
	 */
	public static void sortByLegIndex(List<UserSpreadLeg> legList) {
		
		// Sorts in place, so the list must be modifiable. Collections.sort is stable, so legs with
		// equal indexes keep their current relative order.
		Collections.sort(legList, (o1, o2) -> {
			if (o1 == null) {
				return o2 == null ? 0 : -1;
			} else if (o2 == null) {
				return 1;
			}
			int legIndex1 = o1.getLegIndex();
			int legIndex2 = o2.getLegIndex();
			
			if (legIndex1 < legIndex2) {
				return -1;
			} else if (legIndex1 > legIndex2) {
				return 1;
			}
			return 0;
		});
	}
	
	/**
	 * Returns the first user-spread account in the order the account collection lists them, or
	 * null when there is none. The null value is passed on as-is by getNewSpreadRequestMessage.
	 */
	public static OEMessageAccount getNewRequestAccount() {
		
		List<OEMessageAccount> userSpreadAccounts = getUserSpreadAccountList();
		if (!userSpreadAccounts.isEmpty()) {
			return userSpreadAccounts.get(0);
		}
		
		return null;
	}
	
	/**
	 * Never returns null; it returns an empty list when the collection has no account list or none
	 * of its accounts is flagged for user-defined spreads.
	 */
	public static List<OEMessageAccount> getUserSpreadAccountList() {
		ArrayList<OEMessageAccount> userSpreadAccounts = new ArrayList<OEMessageAccount>();
		List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountList();
		
		if (accountList != null) {
			for (OEMessageAccount acct : accountList) {
				if (acct.isUserDefinedSpreadsAccount()) {
					userSpreadAccounts.add(acct);
				}
			}
		}
		return userSpreadAccounts;
	}
	
	/**
	 * Does nothing for a null or empty error list. Otherwise it shows one modal dialog with each
	 * error on its own indented line under the optional header, and logs the same text.
	 */
	public static void showErrors(Component parent, String title, String headerprompt, List<String> errors) {
		if (errors != null && !errors.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			if (headerprompt != null) {
				builder.append(headerprompt).append(" \n\n");
			}
			for (String error : errors) {
				builder.append("      ").append(error).append(" \n");
			}
			String errorMessage = builder.toString();
			JOptionPane.showMessageDialog(parent, errorMessage, 
					title, JOptionPane.ERROR_MESSAGE);
			StringOut.println(errorMessage);
		}
	}
	
	/**
	 * Field order matters. The order ID is created first, and its display string becomes the
	 * client reference stored on the spread as a side effect. Then come the account fields, the
	 * exchange, the leg count, one nested message per leg in getLegs order, and finally an
	 * optional leg-swap rule.
	 */
	public static OEMessage getNewSpreadRequestMessage(UserSpread spread, List<String> errors) {
		long buttonTime = OEServerConnection.getOEServerDateTimeBestGuess();
		OEMessage requestMessage = OEMessageFactory.createOEMessage(1615);
		requestMessage.addField(new OEFieldAction(1));
		requestMessage.addField(new OEFieldDateTime(434, buttonTime));
		//
		// connection id
		requestMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
		requestMessage.addField(OESettingsData.getIDNum());
		// Built from the connection ID and the connection's sequence number, so each request from
		// this connection gets its own ID.
		OEFieldOrderID orderIdClient = new OEFieldOrderID(17, OEServerConnection.getConnectionID(),OEServerConnection.getSequenceNumber());
		requestMessage.addField(orderIdClient);

		String clientRefID = orderIdClient.getDisplayString();
		spread.setClientRefID(clientRefID);
		requestMessage.replaceField(new OEFieldString(1091, clientRefID));

		//
		// security sub type
		requestMessage.replaceField(new OEFieldString(1623, spread.getSecuritySubType()));

		//
		// strategy request flag
		requestMessage.replaceField(new OEFieldString(1624, "Y"));

		//
		// account related fields
		OEMessageAccount account = getNewRequestAccount();
		OEUtil.addAccountRelatedField(requestMessage, account);
		
		int strategyExchange = spread.getStrategyExchange();
		requestMessage.replaceField(new OEFieldLong(29, strategyExchange));
		// Leg count comes from getLegCount. The nested messages below follow the leg list, adding
		// one field per leg that produces a message.
		requestMessage.addField(new OEFieldLong(678, spread.getLegCount()));

		//
		// Nested Leg Messages
		for (UserSpreadLeg leg : spread.getLegs()) {
			OEMessage legMessage = getLegMessage(leg);
			if (legMessage != null) {
				// Each leg message is serialized to bytes and embedded as a nested message field
				// inside the request.
				OEFieldMessage legMessageField = new OEFieldMessage(legMessage.getBytes());
				requestMessage.addField(legMessageField);
			}
		}
		
		// add the Leg strategy, such as lenient leg order, if applicable to wire
		StrategyTemplate template = spread.getStrategyTemplate();
		// The swap rule is written only when a template exists and asks for leg swapping on send.
		// Without it, no rule field is added.
		if (template != null && template.isOeToSwapLenientLegsOnFIXSend()) {
			
			// two legs are simply swapped
			if (spread.getLegCount() == 2) {
				// With exactly two legs the rule is always "swap:1,2", whatever the template's
				// lenient list contains.
				requestMessage.replaceField(new OEFieldString(276, "swap:1,2"));				
			} else if (template.isLenientLegOrder()) {
				List<StrategyTemplate.LenientLegOrder> lenientLegOrderList = template.getLenientLegOrderList();
				StringBuilder builder = new StringBuilder();
				boolean isFirst = true;
				
				for (StrategyTemplate.LenientLegOrder legOrder : lenientLegOrderList) {
					if (!isFirst) {
						builder.append("|");
					}	
					// Template indexes are zero-based and wire indexes are one-based, so pairs
					// (0,2) and (1,3) become "swap:1,3|swap:2,4".
					builder.append("swap:").append(legOrder.getLegAIndex() + 1).append(",").append(legOrder.getLegBIndex() + 1);
					isFirst = false;
				}
				String legSwapRule = builder.toString();
				requestMessage.replaceField(new OEFieldString(276, legSwapRule));				
			}
		}
		
		return requestMessage;
	}
	
	/**
	 * Expects the leg's symbol data to be present, since it is read without a null check. The leg
	 * number and ratio are always written; price and delta only for futures; maturity only for
	 * non-options; option fields and underlier only for options.
	 */
	private static OEMessage getLegMessage(UserSpreadLeg leg) {
		
		int legIndex = leg.getLegIndex();
		double legRatio = leg.getRatio();
		SymbolData symbolData = leg.getLegSymbolData();

		OEMessage legMessage = OEMessageFactory.createOrderLeg(legIndex + 1, null);
		
		//
		// leg number, 1-based on the wire
		legMessage.replaceField(new OEFieldLong(682, legIndex + 1));

		//
		// SYMBOL
		legMessage.replaceField(new OEFieldString(19, symbolData.getRentazoSymbol()));
		
		//
		// Trade Type
		if (leg.isSell()) {
			// Sell maps to trade type 2 and anything else to 1. These are the same side values the
			// loaders set with isSell ? 2 : 1 and read back in loadFromOEMessage.
			legMessage.replaceField(new OEFieldTradeType(2));
		} else {
			legMessage.replaceField(new OEFieldTradeType(1));
		}
		
		//
		// leg ratio
		legRatio = Util.strictRound(legRatio, 6);
		legMessage.replaceField(new OEFieldDouble(674, legRatio));

		
		//
		// Handle Price and Delta if applicable
		if (symbolData.isFuture()) {
			Double legPrice = leg.getPrice();
			
			Double legDelta = leg.getDelta();
			
			if (legPrice != null) {
				//
				// PRICE
				legMessage.replaceField(new OEFieldDouble(61, legPrice));
			}

			if (legDelta != null) {
				// The wire delta is the delta times the exchange's multiplier, rounded to two
				// decimals. For example, with a multiplier of 100 a delta of 0.45 goes out as
				// 45.0. loadFromOEMessage divides by the same multiplier to recover it.
				double multiplier = StrategyTemplateCollection.getDeltaWireValueMultiplier(symbolData.getExchangeInt());
				double wireDelta = Util.strictRound(legDelta * multiplier, 2);
				
				//
				// leg delta
				legMessage.replaceField(new OEFieldDouble(1625, wireDelta));				
			} else {
				if (!StrategyTemplateCollection.supportsDelta(symbolData.getExchangeInt())) {
				}
			}
		}
		
		//
		// SYMBOLOGY
		OEUtil.appendSymbology(symbolData, legMessage);

		OEUtil.addSecurityType(legMessage, symbolData);

		OEUtil.addInstrumentType(legMessage, symbolData);

		//
		// Add maturity details
		OEUtil.addFuturesMaturityDay(legMessage, symbolData);
		// Options carry their expiry through the option fields added below, so only non-option
		// legs get this maturity string.
		if (!symbolData.isAnyOption()) {
			legMessage.replaceField(new OEFieldString(377, FuturesSpreadUtil.getMaturity(symbolData)));
		} 

		//
		// Add option fields if applicable (put, call, etc.)
		if (symbolData.isAnyOption()) {
			
			OEUtil.addOptionFields(legMessage, symbolData);
			
			// The chain root field is written only when the root is non-empty.
			String root = OptionData.getChainConflictRootSymbol(symbolData);
			
			if (root != null && !root.isEmpty()) {
				//
				// option chain root
				legMessage.replaceField(new OEFieldString(1635, root));
			}
		
			// Prefers the leg's own base symbol. If it has none, it falls back to the underlier of
			// the leg's option data.
			SymbolData underlierSD = leg.getBaseSymbolData();
			if (underlierSD == null) {
				OptionData optionData = getLegOptionData(leg);
				if (optionData != null) {
					underlierSD = optionData.getUnderlierSymbolData();
				}
			}
			
			// The underlier symbol and its exchange are written together, and only when the symbol
			// string is non-null.
			if (underlierSD != null) {
				String underlierSymbolStr = null;
				underlierSymbolStr = underlierSD.getRentazoSymbol();
				
				if (underlierSymbolStr != null) {
					//
					// option leg base symbol
					legMessage.replaceField(new OEFieldString(388, underlierSymbolStr));
					//
					// underlier exchange
					legMessage.replaceField(new OEFieldExchange(694, underlierSD.getExchangeInt()));
									
				}
			}
		}
		
		return legMessage;
	}
	
	/**
	 * Returns null for a null leg or a non-option leg. It prefers option data held on the leg and
	 * otherwise reads it from the OptionDataAD attribute of the leg's option symbol data.
	 */
	private static OptionData getLegOptionData(UserSpreadLeg leg) {
		
		OptionData optionData = null;
		
		if (leg != null && leg.isOptionLegType()) {
			optionData = leg.getOptionData();
			if (optionData == null) {
				SymbolData optionSD = leg.getOptionSymbolData();
				if (optionSD != null) {
					OptionDataAD optionDataAD = (OptionDataAD) optionSD.getAttribute(3868);
					if (optionDataAD != null) {
						optionData = (OptionData) optionDataAD.getValue();
					}
				}
			}
		}
		
		return optionData;
	}
	
	/**
	 * Produces the subscribe string used to save a leg, or null for null input. Options take the
	 * complete symbology string when TSymInfo has no error. Other symbols are rebuilt from
	 * TSymInfo, or from the subscribed string plus the exchange once a request has completed;
	 * otherwise the raw subscribed string is kept.
	 */
	public static String getSaveSymbolString(SymbolData sd) {
		String symbolSaveString = null;
		if (sd != null) {
			symbolSaveString = sd.getSubscribedSymbolString();

			TSymInfo tsym = sd.getTSymInfo();
			if (sd.isOption()) {
				
				if (tsym != null && tsym.getErrorCode() == 0) {
					
					SymbologyInfo info = tsym.getCompleteSymbologyInfo();
					if (info != null) {
						symbolSaveString = info.getSubscribedString();
					}
				}
				
			} else {
				if (tsym != null && tsym.getErrorCode() == 0) {
					
					SymbologyInfo info = new SymbologyInfo();
					
					// One symbol kind is saved with id type "BLT" and no exchange. All others use
					// "T" and add the exchange only when it is nonzero.
					if (tsym.isBloombergSymbol()) {
						info.setIdType("BLT");
						info.setSymbologySymbolString(tsym.getSymbol());					
					} else {
						
						info.setIdType("T");
						info.setSymbologySymbolString(tsym.getSymbol());					
						if (tsym.getExchangeInt() != 0) {
							info.setExchangeCode(tsym.getExchangeInt());
						}
					}
					
					info.updateSubscribedString();
					symbolSaveString = info.getSubscribedString();				
					
				} else if (sd.isRequestComplete() && sd.getExchangeInt() != 0) {
					
					SymbologyInfo info = new SymbologyInfo(symbolSaveString);
					info.setExchangeCode(sd.getExchangeInt());
					info.updateSubscribedString();
					symbolSaveString = info.getSubscribedString();				
				}
			}
		}
	
		return symbolSaveString;
	}
	
	/**
	 * Returns null when the feature is off for the symbol or the symbol is invalid, so callers
	 * must check before adding the item to a menu.
	 */
	public static JMenuItem getOptionsViewUserSpreadMenuItem(Container parent, SymbolData sd) {
		JMenuItem item = null;
		
		if (isEnableUserDefinedSpread(sd)) {
			if (sd != null && sd.isSymbolValid()) {
				item = new JMenuItem("Create User Defined Strategy");
				item.addActionListener( e -> sendToUserSpreadBuilder(parent, sd));			
			}
		}
		
		return item;
	}

	/**
	 * Returns null unless the symbol is a non-index option or a supported spread type, which are
	 * the same types createCoveredSpread accepts.
	 */
	public static JMenuItem getOptionsViewCoveredSpreadMenuItem(Container parent, SymbolData sd) {
		JMenuItem item = null;
		
		if (isEnableUserDefinedSpread(sd)) {
			// ensure it is a non-index option or a supported spread type
			if ((sd.isAnyOption() && !sd.isIndexOption()) || isSupportedSpreadType(sd)) {
				item = new JMenuItem("Create Covered User Strategy");
				item.addActionListener( e -> sendCoverToUserSpreadBuilder(parent, sd));		
			}	
		}
		
		return item;
	}
	
	/**
	 * Returns false only when errors were collected; the spread is then marked ERRORS and a dialog
	 * lists them. On success it stamps both sent-time fields with the same server time and marks
	 * the spread CLIENT_SENT before sending. SpreadSortComparator later orders requests by that
	 * sent time.
	 */
	public static boolean optionViewSendCreateSpreadRequest(UserSpread spread, Component parent) {
		ArrayList<String> errors = new ArrayList<String>();
		OEMessage message = getNewSpreadRequestMessage(spread, errors);
		
		if (!errors.isEmpty()) {
			spread.setStatus(UserSpreadStatus.ERRORS);
			showErrors(parent, "Error", "Your spread has the following error(s)", errors);
			return false;
		} else {
			long sentTime = OEServerConnection.getOEServerDateTimeBestGuess();
			message.replaceField(new OEFieldDateTime(435, sentTime));
			message.replaceField(new OEFieldDateTime(789, sentTime));

			println("Sending User Spread Request: \n" + message.toString(5));
			spread.setStatus(UserSpreadStatus.CLIENT_SENT);
			OEServerConnection.sendMessage(message, new AlwaysTrueOEMessageVerifier());
		}
		
		return true;
	}
	
	/**
	 * 
	 * If enabled, spawn a new thread to 1st build the legs and default covered leg, then display the {@code UserSpreadBuilderDialog}
	 * on the Swing thread after the covered strategy is processed in the background.
	 * @param parent
	 * @param sd
	 */
	public static void sendCoverToUserSpreadBuilder(Container parent, SymbolData sd) {
		
		if (isEnableUserDefinedSpread(sd)) {
			
			// A worker thread is used because createCoveredSpread subscribes to legs and sleeps
			// while it polls, which would freeze the Swing thread.
			Thread thread = new Thread(() -> {
				// build the covered legs, including expanding time / vol spreads - send the spread via this arg to the builder
				UserSpread spread = new UserSpread();
				createCoveredSpread(parent, spread, sd, (notUsed, ccode) -> 
				{
					// The builder opens only on completion code 0. On -1, createCoveredSpread has
					// already queued its own error dialog.
					if (ccode == 0) {
						SwingUtilities.invokeLater( () -> {
							UDSBuilderParams params = new UDSBuilderParams();
							params.setDefaultLinkingOn(false);
							params.setInitialSpreadToLoad(spread);
							UserSpreadBuilderDialog.launchStandaloneBuilderInstance(parent, params);
						});						
					}					
				});
			});
			
			thread.start();
		}		
	}

	/**
	 * Create the UserSpread for the SymbolData and display it in the builder.
	 * @param parent
	 * @param sd
	 * @return true if user defined spreads are enabled for the symbol
	 */
	public static boolean sendToUserSpreadBuilder(Container parent, SymbolData sd) {
		
		// Runs entirely on the calling thread: it builds the spread and launches the builder with
		// linking on. It returns false, doing nothing, when the feature is off for the symbol.
		if (isEnableUserDefinedSpread(sd)) {
			
			UserSpread spread = createUserSpread(sd);
			UDSBuilderParams params = new UDSBuilderParams();
			params.setDefaultLinkingOn(true);
			params.setInitialSpreadToLoad(spread);
			UserSpreadBuilderDialog.launchStandaloneBuilderInstance(parent, params);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Always returns true. The launch is queued with invokeLater, so the dialog may appear after
	 * this method returns. The submit handler is passed through unchanged.
	 */
	public static boolean sendToUserSpreadBuilderTargetMode(Container parent, UserSpread spread, RequestCompleteListener<UserSpread> optionalSubmitHandler) {

		SwingUtilities.invokeLater( () -> {
			UDSBuilderParams params = new UDSBuilderParams();
			params.setDefaultLinkingOn(false);
			params.setTargetMode(true);
			params.setInitialSpreadToLoad(spread);
			UserSpreadBuilderDialog.launchStandaloneBuilderInstance(parent, params, optionalSubmitHandler);
		});						
		
		return true;
	}
	
	/**
	 * A null or empty list gives an empty spread rather than null.
	 */
	public static UserSpread createUserSpread(List<String> symbolSubscribeStrings) {
		UserSpread spread = new UserSpread();
		
		if (symbolSubscribeStrings != null && !symbolSubscribeStrings.isEmpty()) {
			loadLegsFromSymbolStrings(spread, symbolSubscribeStrings);
		}
		
		return spread;
	}
	
	public static UserSpread createUserSpread(OEMessage userSpreadMessage) {
		UserSpread spread = new UserSpread();
		
		if (userSpreadMessage != null) {
			loadFromOEMessage(spread, userSpreadMessage);
		}
		
		return spread;
	}
	
	/**
	 * Create a UserSpread for testing / datafeed integration test - loads datafeed override if set on SymbolData
	 * 
	 * @param sd
	 * @param isTestMode
	 */
	public static UserSpread createUserSpread(SymbolData sd, boolean isTestMode) {
		// In test mode the spread also gets the symbol's "DFT" alternate ID as its test datafeed
		// ID.
		UserSpread spread = createUserSpread(sd);
		
		if (isTestMode && sd != null) {
			spread.setTestDatafeedID(sd.getAlternateID("DFT"));
		}
		
		return spread;
	}
	
	public static UserSpread createUserSpread(SymbolData sd) {
		return createUserSpreadOrNull(sd, false);
	}
	
	/**
	 * A symbol is valid only when it is non-null, has error code 0 and is on an allowed exchange.
	 * Spread symbols are loaded leg by leg; other symbols fill leg 0 and the rest from the
	 * underlier. An invalid symbol gives an empty spread, or null when retNullIfNotValid is set.
	 */
	public static UserSpread createUserSpreadOrNull(SymbolData sd, boolean retNullIfNotValid) {
		boolean valid = false;

		UserSpread spread = new UserSpread();
		if (sd != null) {
			if (sd.getErrorCode() == 0) {
				if (isUserDefinedSpreadsExchange(sd.getExchangeInt())) {
					valid = true;
					
					if (isSupportedSpreadType(sd)) {
						loadFromFutureSpread(spread, sd);			
					} else {
						// load the leg 0 from symbol / subscribe and any leg(s) from underlier
						loadFirstLegPlus(spread, sd);
					}
				} else {
					println("Error - User Defined Spreads are not supported for the symbol " + sd.toString() + " exchange");
				}
			} else {
				println("Error - User Defined Spreads symbol error " + ServerConstants.getNameOfError(sd.getErrorCode()));
			}
		}
			
		if (!valid && retNullIfNotValid) {
			return null;
		}
		
		return spread;
	}
	
	public static UserSpread createUserSpreadFromLegSymbolDatas(List<SymbolData> legSymbolDataList, List<Integer> legSides, boolean invertSides) {
		UserSpread spread = new UserSpread();
		
		loadLegsFromSymbolData(spread, legSymbolDataList, legSides, invertSides);
		
		return spread;
	}
	
	/**
	 * checkLegListCount runs before the loop over getLegs, so the loop works on whatever leg list
	 * that call leaves on the new spread.
	 */
	private static void loadFirstLegPlus(UserSpread spread, SymbolData sd) {
		//
		// leg 0 is loaded from the symbol, the other legs from the underlier
		spread.checkLegListCount();
		String underlierSubscribeString = null;
		
		// Options take the underlier subscribe string from their OptionDataAD attribute. Any other
		// symbol is treated as its own underlier.
		if (sd.isAnyOption()) {
			
			OptionDataAD foundOptionDataAD = (OptionDataAD) sd.getAttribute(3868);
			if (foundOptionDataAD != null) {
				OptionData optionData = (OptionData) foundOptionDataAD.getValue();
				if (optionData != null) {
		
					SymbologyInfo underlierInfo = optionData.getUnderlierSubscribeSymbologyInfo();
					if (underlierInfo != null) {
						underlierSubscribeString = underlierInfo.getSubscribedString();				
					}				
				}
			}
		} else {
			underlierSubscribeString = sd.getSubscribedSymbolString();
		}
		
		int legIndex = 0;
		for (UserSpreadLeg leg : spread.getLegs()) {
			if (legIndex == 0) {
				//
				// load from the symbol; for an index, use the underlier subscribe string
				leg.loadFrom(sd);			

				 if (sd.isIndex() && underlierSubscribeString != null) {
					leg.setLegSymbolSubscribeString(underlierSubscribeString);
				 }
				 leg.setOverrideInitLegType(UserSpreadLeg.LegType.OPTION);
			} else {
				// Later legs get the underlier string only when one was found; otherwise they are
				// left unchanged.
				if (underlierSubscribeString != null) {
					leg.setLegSymbolSubscribeString(underlierSubscribeString);						
					leg.setOverrideInitLegType(UserSpreadLeg.LegType.OPTION);
				}
			}
			
			legIndex++;
		}
	}
	
	/**
	 * Always true, so createCoveredSpread always expands nested spread legs one level down.
	 */
	private static boolean shouldExpandNestedUDSLegs() {
		return true;
	}
	
	/**
	 * Validates the symbol, expands it into a temporary leg list, adds a cover leg on the common
	 * underlier when all known legs are options, shows any warning, and then copies the list into
	 * the spread. The listener is called once, always with a null result: -1 on a validation error
	 * and 0 otherwise. It blocks while legs are polled, so it belongs off the Swing thread.
	 */
	public static void createCoveredSpread(Container parent, UserSpread spread, SymbolData inSymbolData, RequestCompleteListener<String> listener) {

		StringBuilder userMsg = new StringBuilder();
		// Clearing first means that on a validation error the spread holds only what
		// resetLegIndexes and checkLegListCount leave on an emptied list.
		spread.clearCurrentLegList();
		boolean error = false;
		if (inSymbolData == null) {
			error = true;
			userMsg.append("Missing symbol data");
		} else {
			boolean validType = (inSymbolData.isAnyOption() && !inSymbolData.isIndexOption()) || isSupportedSpreadType(inSymbolData);
			if (!validType) {
				error = true;
				if (inSymbolData.isIndexOption()) {
					userMsg.append("Cannot create a Covered strategy for an index option - must be a future option or a stock option");
				} else {
					userMsg.append("Cannot create a Covered strategy for the security type");					
				}
			}
		}
		
		if (error) {
			if (userMsg.length() > 0) {
				final String err = userMsg.toString();
				// The dialog is queued on the Swing thread because this method runs on a worker
				// thread.
				SwingUtilities.invokeLater(() ->
					JOptionPane.showMessageDialog(
							parent,
							err,
							"Create Covered Strategy Error",
							JOptionPane.ERROR_MESSAGE)
						);	
				
				StringOut.println("Create Covered Strategy Error - " + err);
			} 
			spread.resetLegIndexes();
			spread.checkLegListCount();			
			listener.handleRequestComplete(null, -1);
			return;
		}

		// if expand nested uds legs is switched on, expand the nested spread legs one level down
		int lastExpandLevel = (shouldExpandNestedUDSLegs() ? 1 : 0);
		
		UserSpreadSubscriber symbolManager = new UserSpreadSubscriber(parent);
		List<UserSpreadLeg> tmpList = new ArrayList<>();
		// Starts at level 0 with needsUnderlierInfo true, so every leg is subscribed for market
		// data even when its symbol data is already present. The shared subscriber is disposed
		// once expansion returns.
		expandUDS(0, lastExpandLevel, inSymbolData, symbolManager, tmpList, true);
		StringOut.println("" + tmpList);
		symbolManager.dispose();
		
		// now that legs are expanded, now add the covered leg, ensuring legs are options while at same time noting the underlier if they're not all common
		boolean shouldAddCoverLeg = true;
		// A leg whose symbol data is still null does not block the cover leg. Only a known
		// non-option leg does.
		for (UserSpreadLeg leg : tmpList) {
			SymbolData legSD = leg.getLegSymbolData();
			if (legSD != null && !legSD.isAnyOption()) {
				userMsg.append("Warning - Not all the " + inSymbolData.toString() + " spread legs are options. \nPlease review to verify legs are valid for a Covered strategy. \n");
				shouldAddCoverLeg = false;
				break;
			}
		}
		
		if (shouldAddCoverLeg) {
			AtomicBoolean hasCommonUnderlier = new AtomicBoolean();
			// If every valid leg has the same underlier, the flag stays true. If the underliers
			// differ, the first valid leg's underlier is used and the flag becomes false, which
			// adds a warning.
			SymbolData coverUnderlierSD = getCoverUnderlierFromLegs(tmpList, hasCommonUnderlier);

			if (coverUnderlierSD == null) {
				userMsg.append("Unable to determine symbol to use for the Cover leg");				
			} else { 
				if (!hasCommonUnderlier.get()) {
					userMsg.append("The legs do not have a common underlier - using first leg " + coverUnderlierSD.getDisplaySymbolString(/*incExch*/ false));
				}
			}
			
			// the available legs are expanded, now just add the cover leg 1st or last depending on the exchange
			UserSpreadLeg leg = new UserSpreadLeg();
			leg.loadFrom(coverUnderlierSD);
			
			// The position depends on the input symbol's exchange: index 0 when the cover leg
			// comes first, otherwise the end of the list.
			boolean coveredFirst = StrategyTemplateCollection.isCoveredLegFirst(inSymbolData.getExchangeInt());
			
			if (coveredFirst) {
				tmpList.add(0, leg);				
			} else {
				tmpList.add(leg);
			}
		}
		
		if (userMsg.length() > 0) {
			// Warnings do not stop creation. The spread is still filled and the listener still
			// receives 0.
			final String warn = userMsg.toString() + "   ";				// display the warning, but still create the spread
			SwingUtilities.invokeLater(() ->
			JOptionPane.showMessageDialog(
					parent,
					warn,
					"Create Covered User Strategy",
					JOptionPane.WARNING_MESSAGE)
				);	
			StringOut.println("Create Covered Strategy warning - " + warn);
		}
		

		// finally, just add the loaded legs to the spread
		spread.clearCurrentLegList();
		for (UserSpreadLeg leg : tmpList) {
			spread.addLeg(leg);
		}
		spread.resetLegIndexes();
		spread.checkLegListCount();			
		listener.handleRequestComplete(null, 0);
	}
	
	/**
	 * Returns the underlier of the first leg that has symbol data, is a future or stock option,
	 * and has a stock or future underlier. Skipped legs are logged and do not affect the flag. The
	 * flag becomes false when a later valid underlier differs (ignoring center) or when no leg
	 * qualifies.
	 */
	private static SymbolData getCoverUnderlierFromLegs(List<UserSpreadLeg> legs, AtomicBoolean retHasCommonUnderlier) {
		
		SymbolData coverUnderlierSD = null;
		
		retHasCommonUnderlier.set(true);
		
		for (UserSpreadLeg leg : legs) {
			
			SymbolData legSD = leg.getLegSymbolData();
			if (legSD == null) {
				StringOut.println("Create Covered User Strategy - unable to get leg symbol data for Leg " + (leg.getLegIndex() + 1));
				continue;
			}

			if (!legSD.isFutureOption() && !legSD.isStockOption()) {
				StringOut.println("Create Covered User Strategy - Leg " + (leg.getLegIndex() + 1) + legSD.getDisplaySymbolString(/*incExch*/ false) + " type invalid for covered strategies - must be future option or stock option");
				continue;
			}
			
			SymbolData underlier = leg.getBaseSymbolData();
			if (underlier == null) {
				StringOut.println("Create Covered User Strategy - cannot determine underlier for Leg " + (leg.getLegIndex() + 1));
				continue;
			} else {
				if (!underlier.isStock() && !underlier.isFuture()) {
					StringOut.println("Create Covered User Strategy - underlier " + underlier.getDisplaySymbolString(/*incExch*/ false) + " is not a future or stock symbol for Leg " + (leg.getLegIndex() + 1));
					continue;
				}
			}
			
			if (coverUnderlierSD == null) {
				coverUnderlierSD = underlier;
			} else {
				if (!coverUnderlierSD.equalsIgnoreCenter(underlier)) {
					retHasCommonUnderlier.set(false);
				}					
			}
		}
		
		if (coverUnderlierSD == null) {
			retHasCommonUnderlier.set(false);
		}
		return coverUnderlierSD;
	}
	

	/**
	 * Recursive. It builds a temporary spread from the symbol's spread attributes, or a single leg
	 * from its save string, then subscribes, polls and appends legs to returnLegs. For example, at
	 * level 0 with lastExpandLevel 1, legs B (an option spread) and C give B's own legs followed
	 * by C, because level 1 expands nothing further.
	 */
	private static void expandUDS(int level, int lastExpandLevel, SymbolData inSymbolData, UserSpreadSubscriber inSymbolManager, List<UserSpreadLeg> returnLegs, boolean needsUnderlierInfo) {

		if (inSymbolData == null)  return;
		
		UserSpread tmpSpread = new UserSpread();		
		if (isSupportedSpreadType(inSymbolData)) {
			loadFromFutureSpread(tmpSpread, inSymbolData);
		} else {
			// not a spread - use the symbol as the single leg
			UserSpreadLeg leg = new UserSpreadLeg();
			leg.setLegSymbolSubscribeString(UserSpreadUtils.getSaveSymbolString(inSymbolData));
			tmpSpread.clearCurrentLegList();
			tmpSpread.addLeg(leg);
		}
		
		// Reuses the caller's subscriber across recursion levels. Only when none was passed does
		// it make its own, and it disposes that one at the end.
		UserSpreadSubscriber subscriber = inSymbolManager;
		if (subscriber == null) {
			subscriber = new UserSpreadSubscriber(null);
		}

		for (UserSpreadLeg leg : tmpSpread.getLegs()) {
			
			String symbol = leg.getLegSymbolSubscribeString();
			SymbolData sd = leg.getLegSymbolData();
			
			if (symbol != null && !symbol.isEmpty()) {
				// this loop could be re-entrant
				// since the subscribe with snapshot for the nested spread legs will fail if re-issued, execute the subscribe only on 1st pass
				if (sd == null || needsUnderlierInfo) {
					if (needsUnderlierInfo) {
						subscriber.subscribeLegMarketData(leg.getLegSymbolSubscribeString(), /*userSpreadLeg*/ false,  (legMarketData, ccode) -> leg.setLegMarketData(legMarketData, true));
					} else {
						SymbologyInfo info = new SymbologyInfo(symbol);
						UserSpreadSubscriber.subscribeSymbolDataSnapshot(info, new RequestCompleteListener<SymbolData>() {
							
							@Override
							public void handleRequestComplete(SymbolData sd, int ccode) {
								leg.setSymbolDataAndLegType(sd);
							}
						});
					}
				}		
			}			
		};
		
		// wait 3 seconds / 100ms intervals to check for snapshot for all leg SymbolData
		
		long elapsed = 0;
		boolean allReady = false;
		// Polls every 100 ms, at most about 30 times. It then continues even if some legs still
		// lack symbol data; those legs are appended unexpanded. After an interrupt the flag is
		// restored, so later sleeps throw at once and the loop uses up its budget without waiting.
		while(!allReady && elapsed < 3000) {
			allReady = true;
			for (UserSpreadLeg leg : tmpSpread.getLegs()) {
				if (leg.getLegSymbolData() == null) {
					allReady = false;
					break;
				}
			}
			
			if (!allReady) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				elapsed += 100;
			}
		}
		
		// expand nested option spread legs until the last expand level is reached
		List<UserSpreadLeg> legs = tmpSpread.getLegs();
		for (int x = 0; x < legs.size(); x++) {
			UserSpreadLeg leg = legs.get(x);
			// Only legs whose symbol data is a future option spread recurse, and only below
			// lastExpandLevel. Every other leg is appended as-is.
			if (level < lastExpandLevel) {
				SymbolData legSD = leg.getLegSymbolData();
				if (legSD != null && legSD.isFutureOptionSpread()) {
					expandUDS(level + 1, lastExpandLevel, legSD, subscriber, returnLegs, needsUnderlierInfo);
				} else {
					returnLegs.add(leg);					
				}
			} else {
				returnLegs.add(leg);
			}
		}

		if (inSymbolManager == null && subscriber != null) {
			subscriber.dispose();
		}
	}
	
	/**
	 * Expand any spread legs in the SymbolData for a load spread if any spread leg is found , or a spread SymbolData is used as leg 1
	 * 
	 * <p>Provides snapshot to ensure {@code SymbolData} is available for the leg.
	 * <p>Sleeps 100ms intervals up to 3000 ms, breaking when all leg {@code SymbolData} instances are available.
	 * @param spread
	 */
	public static void expandNestedUDSLegs(UserSpread spread) {

		// Requests a snapshot only for legs that have a subscribe string but no symbol data yet,
		// so legs that were already resolved are not subscribed again.
		for (UserSpreadLeg leg : spread.getLegs()) {
			
			String symbol = leg.getLegSymbolSubscribeString();
			SymbolData sd = leg.getLegSymbolData();
			
			if (symbol != null && !symbol.isEmpty()) {
				
				// the subscribe with snapshot to get SymbolData for the nested spread legs will fail if re-issued, so just execute it once if it hasn't already been done
				if (sd == null) {
					SymbologyInfo info = new SymbologyInfo(symbol);
					UserSpreadSubscriber.subscribeSymbolDataSnapshot(info, new RequestCompleteListener<SymbolData>() {
						
						@Override
						public void handleRequestComplete(SymbolData sd, int ccode) {
							leg.setSymbolDataAndLegType(sd);
						}
					});
				}		
			}			
		}
		
		// wait 3 seconds / 100ms intervals to check for snapshot for all leg SymbolData
		
		long elapsed = 0;
		boolean allReady = false;
		while(!allReady && elapsed < 3000) {
			allReady = true;
			for (UserSpreadLeg leg : spread.getLegs()) {
				if (leg.getLegSymbolData() == null) {
					allReady = false;
					break;
				}
			}
			
			if (!allReady) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				elapsed += 100;
			}
		}
		
		boolean listExpanded = false;
		List<UserSpreadLeg> tmpLegList = new ArrayList<>();
		
		// Only spread-type legs whose symbol data is a future option spread are replaced by their
		// own legs. Starting at level 1 with lastExpandLevel 1 and no underlier info keeps this to
		// a single level.
		for (UserSpreadLeg leg : spread.getLegs()) {
			
			if (leg.isSpreadLegType()) {
				SymbolData sd = leg.getLegSymbolData();
				if (sd != null && sd.isFutureOptionSpread()) {
					listExpanded = true;
					expandUDS(1, 1, sd, null, tmpLegList, false);
				} else {
					tmpLegList.add(leg);
				}
			} else {
				tmpLegList.add(leg);					
			}
		}
		
		// The spread is changed only when at least one leg was expanded; otherwise its legs and
		// indexes are left as they were.
		if (listExpanded) {
			spread.setLegs(tmpLegList);	
			spread.resetLegIndexes();
			spread.checkLegListCount();

		}
	}
	
	/**
	 * Load the legs of a supported spread symbol from its spread legs, spread info or spread ratio attributes.
	 *
	 * @param spread
	 * @param symbolData
	 */
	private static void loadFromFutureSpread(UserSpread spread, SymbolData symbolData) {
		// The first attribute found wins, checked in this order: the FutureSpreadLegsAD legs, then
		// the FutureSpreadInfoAD symbols, then the FutureSpreadRatioAD ratios. A supported spread
		// with none of the three ends up with no legs.
		spread.clearCurrentLegList();
		if (isSupportedSpreadType(symbolData)) {
			FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) symbolData.getAttribute(4140);
			FutureSpreadInfoAD spreadInfoAD = (FutureSpreadInfoAD) symbolData.getAttribute(1803);
			FutureSpreadRatioAD spreadRatioAD = (FutureSpreadRatioAD) symbolData.getAttribute(1811);
			
			if (spreadLegsAD != null) {
				
				int legCount = spreadLegsAD.getLegCount();
				for (int legIndex = 0; legIndex < legCount; legIndex++) {
	
					FutureSpreadLegsAD.SpreadLeg spreadLeg = spreadLegsAD.getLeg(legIndex);
					if (spreadLeg != null) {
	
						UserSpreadLeg leg = new UserSpreadLeg();					
						leg.loadFrom(spreadLeg);
	
						spread.addLeg(leg);
					}
				}
			} else if (spreadInfoAD != null) {
				// Info legs always get ratio 1.0, their side from isSell, and the parent spread's
				// exchange when it is positive.
				int legCount = spreadInfoAD.getLegCount();				
				for (int legIndex = 0; legIndex < legCount; legIndex++) {

					String symbol = spreadInfoAD.getLeg(legIndex);
					int exchange = symbolData.getExchangeInt();
					boolean isSell = spreadInfoAD.isSell(symbol);
					
					SymbologyInfo info = new SymbologyInfo(symbol);
					if (exchange > 0) {
						info.setExchangeCode(exchange);
					}
					
					info.updateSubscribedString();
					String subscribeStr = info.getSubscribedString();
					
					UserSpreadLeg leg = new UserSpreadLeg();
					leg.setLegSymbolSubscribeString(subscribeStr);
					leg.setRatio(1.0);
					leg.setSide(isSell ? 2 : 1);
					
					spread.addLeg(leg);
				}
			} else if (spreadRatioAD != null) {
				// Ratio legs take their quantity ratio and side from each ratio entry; null
				// entries are skipped.
				int legCount = spreadRatioAD.getLegCount();
				for (int legNum = 0; legNum < legCount; legNum++) {
					
					FutureSpreadRatioInfo futureSpreadRatioInfo = spreadRatioAD.getValue(legNum);
					if (futureSpreadRatioInfo != null) {
						
						int exchange = symbolData.getExchangeInt();
						String symbol = futureSpreadRatioInfo.getSymbol();
						boolean isSell = futureSpreadRatioInfo.isSell();
						double ratio = futureSpreadRatioInfo.getQuantityRatio();
						
						SymbologyInfo info = new SymbologyInfo(symbol);
						if (exchange > 0) {
							info.setExchangeCode(exchange);
						}
						
						info.updateSubscribedString();
						String subscribeStr = info.getSubscribedString();
						
						UserSpreadLeg leg = new UserSpreadLeg();
						leg.setLegSymbolSubscribeString(subscribeStr);
						leg.setRatio(ratio);
						leg.setSide(isSell ? 2 : 1);
						
						spread.addLeg(leg);
					}
				}
			} 
		}

		// ensure the spread errors are set
		spread.checkLegListCount();
	}

	/**
	 * Loads legs only when the leg count is positive and equals the number of nested leg messages;
	 * on a mismatch it logs and loads none. updateFromMessage runs last, whatever happened to the
	 * legs.
	 */
	private static void loadFromOEMessage(UserSpread spread, OEMessage userSpreadMessage) {
		spread.clearCurrentLegList();
		ArrayList<UserSpreadLeg> legs = new ArrayList<>();
		
		long legCount = 0;
		Long legCountL = userSpreadMessage.getLongValue(678);
		if (legCountL != null) {
			legCount = legCountL.longValue();
		}
		
		if (legCount > 0) {
			List<OEFieldMessage> legFields = userSpreadMessage.getNestedMessageList(673);
			
			//
			// verify legCount and legFields are the same size
			if (legFields != null && legFields.size() == legCount) {
				int index = 0;
				while (index < legCount) {
					UserSpreadLeg leg = new UserSpreadLeg();
					legs.add(leg);
					
					OEFieldMessage messageField = legFields.get(index);
					OEMessage legMessage = messageField.getMessage();
					
					String subscribeString = getSymbolSubscribeString(legMessage);
					leg.setLegSymbolSubscribeString(subscribeString);
					
					// Only 1 and 2 are accepted as sides, which are the values getLegMessage
					// writes. Other values are logged and the leg keeps its default side.
					int ttype = legMessage.getTradeType();
					if (ttype != 2 && ttype != 1) {
						println("Unsupported Leg trade type " + ttype + " from OEMessage");
						println(userSpreadMessage);
					} else {
						leg.setSide(ttype);
					}
					
					// instrument type 0 is loaded as a future leg
					Long instrument = legMessage.getLongValue(1344); 
					// Only instrument type 0 marks a future leg, and only future legs read price
					// and delta back from the message.
					if (instrument != null && instrument.longValue() == 0) {
						leg.setLegType(UserSpreadLeg.LegType.FUTURE);
						
						//
						// leg delta
						Double wireDelta = legMessage.getDoubleValue(1625);
						if (wireDelta != null) {
							int exchange = getExchange(legMessage);
							double multiplier = StrategyTemplateCollection.getDeltaWireValueMultiplier(exchange);
							// Reverses the send-side scaling. With a multiplier of 100, a wire
							// value of 45 gives a delta of 0.45, rounded to two decimals.
							double delta = Util.strictRound(wireDelta / multiplier, 2);
							leg.setDelta(delta);
						}

						//
						// Price
						Double price = legMessage.getDoubleValue(61);
						if (price != null) {
							leg.setPrice(price);
						}
					}
					
					//
					// leg ratio
					Double ratio = legMessage.getDoubleValue(674);
					if (ratio != null) {
						leg.setRatio(ratio.doubleValue());
					}
					
					// use the 1-based wire leg number when it is within the leg count
					int legIndex = index;					
					Long legNumberL = legMessage.getLongValue(682); 
					if (legNumberL != null) {
						int legnum = legNumberL.intValue();
						// The wire number is one-based, so it is decremented before the range
						// check. For example, 3 with a count of 3 gives index 2, while 0 or 5
						// falls back to the leg's position in the message.
						if (--legnum >= 0 && legnum < legCount) {
							legIndex = legnum;
						}
					}
					leg.setLegIndex(legIndex);
					
					index++;
				}
				
				for (UserSpreadLeg leg : legs) {
					spread.addLeg(leg);
				}
				
				// sort the legs by wire leg index
				sortByLegIndex(spread.getLegs());
				
			} else {
				println("Leg count mismatch loading spread leg fields from OEMessage");
				println(userSpreadMessage);
			}
		}
		
		// ensure the spread errors are set
		spread.checkLegListCount();
		spread.updateFromMessage(userSpreadMessage, /*fromServer*/ true);
	}	
	
	private static void loadLegsFromSymbolStrings(UserSpread spread, List<String> legSymbolSubscribeStrings) {
		spread.clearCurrentLegList();

		for (String symbol : legSymbolSubscribeStrings) {

			UserSpreadLeg leg = new UserSpreadLeg();
			leg.loadFrom(symbol);
			spread.addLeg(leg);
		}
		// ensure the spread errors are set
		spread.checkLegListCount();
	}
	
	/**
	 * Counts option-like legs (options and future option spreads) and outright legs (futures and
	 * stocks). With at least one option and exactly one outright, the outright is held back as the
	 * cover leg and added first or last according to the first option's exchange. The list must
	 * not contain nulls.
	 */
	private static void loadLegsFromSymbolData(UserSpread spread, List<SymbolData> legSymbolDataList, List<Integer> legSides, boolean invertSides) {
		spread.clearCurrentLegList();

		// determine if there is one future or equity leg
		// if so, then when building the Covered leg, use the exchange of the options
		int exchange = 0;
		int optionCount = 0;
		int outrightCount = 0;

		boolean isCoveredLegFirst = false;
		
		for (SymbolData sd : legSymbolDataList) {
			if (sd.isAnyOption() || sd.isFutureOptionSpread()) {
				if (++optionCount == 1) {
					exchange = sd.getExchangeInt();
				}
			} else if (sd.isFuture() || sd.isStock()) {
				// increment count if outright
				outrightCount++;
			} 
		}

		// if there is a single future or equity leg as the cover segment, this is an equivalent covered spread - add it automatically, but at the correct leg index
		boolean isOneCovered = false;
		if (optionCount > 0 && outrightCount == 1) {
			isOneCovered = true;
			isCoveredLegFirst = StrategyTemplateCollection.isCoveredLegFirst(exchange);
		}
		
		UserSpreadLeg coverLeg = null;
		
		for (int i = 0; i < legSymbolDataList.size(); i++) {

			UserSpreadLeg leg = new UserSpreadLeg();			
			SymbolData sd = legSymbolDataList.get(i);
			leg.loadFrom(sd);
			
			
			// A side is applied only when an entry exists at this index, is non-null and is 1 or
			// 2. invertSides swaps 1 and 2; otherwise the side set by loadFrom stays.
			if (legSides != null && i < legSides.size()) {
				Integer side = legSides.get(i);
				
				if (side != null) {
					
					if (side.intValue() == 1 || side.intValue() == 2) {
						
						if (!invertSides) {
							leg.setSide(side);
						} else {
							// invert leg side based on user selection 
							int sideInverted = (side.intValue() == 1 ? 2 : 1);
							leg.setSide(sideInverted);				
						}
					}
				}
			}
			
			// The cover leg is chosen by the leg type set by loadFrom, not by the SymbolData
			// checks used in the counting loop.
			if (isOneCovered && (leg.isFutureLegType() || leg.isStockLegType())) {
				coverLeg = leg;
			} else {			
				spread.addLeg(leg);				
			}
		}
		
		// now add the Cover Leg
		if (coverLeg != null) {
			// Inserting at index 0 shifts every other leg, so the indexes are renumbered straight
			// away.
			if (isCoveredLegFirst) {
				spread.addLeg(0, coverLeg);
				spread.resetLegIndexes();
			} else {
				spread.addLeg(coverLeg);
			}
		}

		// ensure the spread errors are set
		spread.checkLegListCount();
	}
	
	/**
	 * Returns 0 when the exchange field is absent. Callers treat 0 as "no exchange" and skip
	 * setting one.
	 */
	private static int getExchange(OEMessage message) {
		int exchange = 0;
		Long exchangeL = message.getLongValue(29);
		if (exchangeL != null) {
			exchange = exchangeL.intValue();
		}
		return exchange;
	}
	
	/**
	 * Prefers the string field and falls back to the message's symbol. The exchange is added only
	 * when it is positive. Returns null or empty when neither source has a value.
	 */
	private static String getSymbolSubscribeString(OEMessage legMessage) {
		
		String symbol = null;
		int exchange = getExchange(legMessage);
		symbol = legMessage.getStringValue(787);
		if (symbol == null || symbol.isEmpty()) {
			symbol = legMessage.getSymbol();
		}
		
		if (symbol != null && !symbol.isEmpty()) {
			SymbologyInfo info = new SymbologyInfo(symbol);
			if (exchange > 0) {
				info.setExchangeCode(exchange);
			}
			info.updateSubscribedString();
			symbol = info.getSubscribedString();
		}
		
		return symbol;
	}
	
	/**
	 * Returns a new comparator on each call, each with its own StringComparator.
	 */
	public static Comparator<OEMessage> getRequestSortComparator() {
		return new SpreadSortComparator();
	}
	
	// sort spreads by the client sent time - ascending order - then by client reference id
	private static class SpreadSortComparator implements Comparator<OEMessage> {
		private StringComparator stringComparator = new StringComparator();
		
		@Override
		public int compare(OEMessage message1, OEMessage message2) {
			int compare = 0;
			
			if (message1 == null) {
				compare = (message2 == null ? 0 : -1);
			} else if (message2 == null) {
				compare = 1;
			} else {
				long t1 = getRequestDateTime(message1);
				long t2 = getRequestDateTime(message2);
				
				if (t1 == 0 || t2 == 0) {
					compare = 0;
				} else {
					if (t1 == t2) {
						compare = 0;
					} else if (t1 < t2){
						compare = -1;
					} else {
						compare = 1;
					}
				}
				
				if (compare == 0) {
					// Ties fall back to the client reference strings written by
					// getNewSpreadRequestMessage, compared with StringComparator.
					String ref1 = message1.getStringValue(1091);
					String ref2 = message2.getStringValue(1091);

					// compare lexicographically when equal
					compare = stringComparator.compare(ref1, ref2);
				}
			}
			
			return compare;
		}
		
		/**
		 * Reads the sent-time field that optionViewSendCreateSpreadRequest stamps. It returns 0
		 * when the field is absent, and compare treats 0 as "no time".
		 */
		private long getRequestDateTime(OEMessage message) {
			long timestamp = 0;
			
			OEFieldDateTime field = message.getOEFieldDateTime(789);
			if (field != null) {
				timestamp = field.getTime();
			}
			return timestamp;
		}
	}
	
	/**
	 * Uses an open interval of ±5E-10, so 4E-10 counts as zero but 5E-10 does not.
	 */
	public static boolean isZero(double value) {
		return value > -5E-10 && value < 5E-10;
	}
	
	/**
	 * The tolerance is absolute, not scaled to size, so 101.25 and 101.2500000001 (a difference of
	 * 1E-10) compare equal.
	 */
	public static boolean isEqual(double value1, double value2) {
		double diff = value1 - value2;
		return isZero(diff);
	}
	
	public static boolean isNotEqual(double value1, double value2) {
		return !isEqual(value1, value2);
	}
	
	/**
	 * Null text is ignored; all other text is logged with the strategy prefix.
	 */
	public static void println(String text) {
		if (text != null) {
			StringOut.println(USER_DEFINED_STRATEGY + " - " + text);		
		}
	}
	
	public static void println(OEMessage message) {
		if (message != null) {
			StringOut.println(USER_DEFINED_STRATEGY + " - " + message.toString(5));		
		}
	}
	
	public static void printException(Exception ex) {
		if (ex != null) {
			StringOut.println(USER_DEFINED_STRATEGY + " exception");
			StringOut.printException(ex);		
		}
	}

	/**
	 * Logs only when the dev level is above 0; otherwise both debug overloads do nothing.
	 */
	public static void debug(String text) {
		if (StringOut.getDevLevel() > 0) {
			if (text != null) {
				StringOut.println(USER_DEFINED_STRATEGY + " - " + text);		
			}
		}
	}
	
	public static void debug(OEMessage message) {
		if (StringOut.getDevLevel() > 0) {
			if (message != null) {
				StringOut.println(USER_DEFINED_STRATEGY + " - " + message.toString(5));		
			}
		}
	}
	
	public static void notAvailable(Component parent, String what) {
		JOptionPane.showMessageDialog(parent,
			      "[" + what + "] is currently not available.\n" +
			      "Thank you and come back again.",
			      "Not Available",
			      JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * Returns null when the symbol data or its TSymInfo is missing. Otherwise it returns whatever
	 * InstrumentTypeEnum.lookup gives for the TSymInfo type.
	 */
	public static InstrumentTypeEnum getInstrumentType(SymbolData symbolData) {
		InstrumentTypeEnum instrument = null;
		
		if (symbolData != null) {
			TSymInfo info = symbolData.getTSymInfo();
			if (info != null) {
				int type = info.getType();
				instrument = InstrumentTypeEnum.lookup(type);
			}
		}
		
		return instrument;
	}

	/**
	 * Returns the attribute's toString, or null when the symbol data or the attribute is missing.
	 */
	public static String getIssuer(SymbolData symbolData) {
		String issuer = null;
		if (symbolData != null) {
			
			SymbolAttributeData attr = symbolData.getAttribute(1589);
			if (attr != null) {
				issuer = attr.toString();
			}
		}
		return issuer;
	}
	
	/**
	 * Only option legs take part. Their ratios are reduced by their common divisor and stored with
	 * setRatioGCD in the same order, e.g. 2, 4 and 6 become 1, 2 and 3. Non-option legs are
	 * untouched, and a spread with no option legs returns at once.
	 */
	public static void updateLegsRatioGCD(UserSpread spread) {

		if (spread != null && spread.getLegs() != null) {
			
			boolean hasOption = false; 

			List<Integer> ratios = new ArrayList<>();
			for (UserSpreadLeg leg : spread.getLegs()) {
				
				if (leg.isOptionLegType()) {
					hasOption = true;
					// The cast truncates, so a ratio of 2.7 takes part as 2.
					int ratio = (int) leg.getRatio();
					ratios.add(ratio);
				}			
			}
			
			if (!hasOption) {
				return;			
			}
			
			reduceByGCD(ratios);
			
			int index = 0;
			for (UserSpreadLeg leg : spread.getLegs()) {		
				if (leg.isOptionLegType()) {
					leg.setRatioGCD(ratios.get(index));
					index++;
				}
			}
		}
	}
	
	/**
	 * Euclid's method on absolute values. For example, (12,18) goes to (6,12) and then (0,6),
	 * returning 6. A zero argument returns the other value's absolute value.
	 */
	private static int gcdAB(int a, int b) {
	    // be sure positive
	    a = Math.abs(a); b = Math.abs(b);
	    return (a == 0? b : gcdAB(b%a,a));
	}
	
	public static int getGCD(int a, int b) {
		return gcdAB(a, b);
	}
	
	/**
	 * An empty array gives 0. The first step pairs arr[0] with itself, giving its absolute value,
	 * and the loop stops early once the result reaches 1.
	 */
	public static int getGCD(int[] arr) {
	    if (arr.length==0) return 0;
	    int result = arr[0];
	    for (int n: arr) {
	        result = gcdAB(result, n);
	        if (result == 1) return 1;
	    }
	    return result;
	}

	/**
	 * The list form of the array version: null or empty gives 0, and it stops early once the
	 * result is 1.
	 */
	public static int getGCD(List<Integer> values) {
	    if (values==null || values.isEmpty()) return 0;
	    int result = values.get(0);
	    for (Integer n: values) {
	        result = gcdAB(result, n);
	        if (result == 1) return 1;
	    }
	    return result;
	}
	
	/**
	 * Divides every value in place by the GCD and returns it, e.g. [4,6,10] becomes [2,3,5] and
	 * returns 2. A single value is divided by itself, so [-4] becomes [1] and returns -4. A GCD of
	 * 0 (all zeros) leaves the list unchanged.
	 */
	public static int reduceByGCD(List<Integer> values) {
		
		if (values==null || values.isEmpty()) {
			return 0;
		}
		
		int gcd = values.get(0);
		
		if (values.size() > 1) {
			gcd = UserSpreadUtils.getGCD(values);		
		}
		
		if (gcd != 0) {
			for (int x = 0; x < values.size(); x++) {
				int reducedValue = values.get(x) / gcd;
				values.set(x, reducedValue);
			}		
		}
		return gcd;
	}

	/**
	 * Array form of the list version, with the same rules, including the single-element and
	 * all-zero cases.
	 */
	public static int reduceByGCD(int[] values) {
		if (values==null || values.length == 0) {
			return 0;
		}
		
		int gcd = values[0];
		
		if (values.length > 1) {
			gcd = UserSpreadUtils.getGCD(values);		
		}
		
		if (gcd != 0) {
			for (int x = 0; x < values.length; x++) {
				int reducedValue = values[x] / gcd;
				values[x] = reducedValue;
			}		
		}
		return gcd;
	}
	
	/**
	 * Notify any other window that is subscribed to the same symbol that the UDS Note has changed.
	 * 
	 * @param inSymbolData
	 * @param note current UDS Note
	 */
	public static void notifyUDSNoteChanged(SymbolData inSymbolData, String note) {
		
		// Does nothing when the symbol is null or the note feature flag is off.
		if (inSymbolData != null && UserSpreadConstants.UDS_NAME_NOTE_ENABLED) {
						
			//
			// always update and notify inSymbol
			updateUDSNoteAndNotify(inSymbolData, note);
			
			TSymInfo info = inSymbolData.getTSymInfo();
			if (info != null) {
				// Replaces info with a derived TSymInfo before the portfolio lookup. If that
				// returns null, only the input symbol is updated.
				info = info.getRentazoTSymInfo();
			}
			
			if (info != null) {

				List<SymbolData> copyList = null;
				// The other symbol datas are collected into a list first, so the updates and
				// listener notifications run only after iteration over the portfolio iterator has
				// finished.
				Iterator<SymbolData> symbolDataIter = UserData.getMasterUser().getPortfolio().getSymbolDatas(info);
				if (symbolDataIter != null) {

					while (symbolDataIter.hasNext()) {
						SymbolData otherSymbolData = symbolDataIter.next();
						// The identity check skips the input instance, which was already updated
						// above.
						if (otherSymbolData != inSymbolData) {		
							if (copyList == null) {
								copyList = new ArrayList<SymbolData>();
							}	
							copyList.add(otherSymbolData);
						}
					}
				}
				
				if (copyList != null && !copyList.isEmpty()) {
					
					for (SymbolData otherSymbolData : copyList) {				
						updateUDSNoteAndNotify(otherSymbolData, note);
					}			
				}
			}
		}
	}
	
	/**
	 * Add the UDS note attribute if it doesn't yet exist, set the note and notify the symbol has changed.
	 * @param symbolData
	 * @param note
	 */
	private static void updateUDSNoteAndNotify(SymbolData symbolData, String note) {
		
		// When the attribute is missing it is registered with addNewAttributeID and read again. If
		// it is still missing, nothing is set and no listeners are notified.
		UDSNameAD attr = (UDSNameAD) symbolData.getAttribute(4156);
		if (attr == null) {
			FieldID fieldID = FieldIDList.get(4156);
			symbolData.addNewAttributeID(fieldID);
			attr = (UDSNameAD) symbolData.getAttribute(4156);
		}
		
		if (attr != null) {						
			attr.setValue(note);
			symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));    						
		}
	}
	
	/**
	 * Returns the input unchanged when it is null or empty. Otherwise it returns the symbol part
	 * that SymbologyInfo parses from the subscribe string.
	 */
	public static String getSymbolDisplayString(String str) {
		String ret = str;

		if (str != null && str.length() > 0) {
			SymbologyInfo info = new SymbologyInfo(str);
			ret = info.getSymbologySymbolString();
		}

		return ret;
	}
	
}
