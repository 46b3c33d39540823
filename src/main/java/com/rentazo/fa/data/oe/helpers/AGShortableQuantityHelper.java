/*
 * Decides whether shorting a quantity of a stock would exceed what remains shortable for an
 * account. Each query subscribes a temporary listener to per-symbol values and reads them once all
 * have arrived. subscribeTo resolves the account's aggregation group and setSymbolData registers
 * the listener for group-scoped fields plus one customer field. The calling thread then yields in
 * a loop until the listener reports all values, reports an error, or maxWaitTimeMsec passes, and a
 * finally block removes the listener. With the reserve features enabled, a subclass also collects
 * firm and per-account long and pending quantities, and getMaxReserveShortableQuantity combines
 * them into a reserve limit.
 */
package com.rentazo.fa.data.oe.helpers;

import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEAggregationGroups;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/*
 * This helper class retrieves the aggregation info from the account, and then looks up the necessary company-defined field
 * values from symbol data to determine if something is hard to borrow.
 */

public class AGShortableQuantityHelper {

    /**
     * Poll timeout of five seconds, used when the system property below is not set.
     */
    private static final long DEFAULT_WAIT_TIME_MSEC = 5000;
    /**
     * Upper bound, in milliseconds, on how long each query polls its listener before throwing
     * TimeoutException; shared by all four query methods.
     */
    private static long maxWaitTimeMsec = DEFAULT_WAIT_TIME_MSEC;
    
    static {
	// Integer.getInteger returns null when the property is absent or not a valid integer, which
	// leaves the default in place. The property is in seconds, so a value of 3 gives 3000 ms.
	Integer tempInt = Integer.getInteger("agShortableQuantityWaitSecs");
	if (tempInt != null) {
	    maxWaitTimeMsec = tempInt.longValue() * 1000;
	}
    }

    /**
     * Static-only helper; the constructor throws so that even reflective instantiation fails.
     */
    private AGShortableQuantityHelper() {
	throw new AssertionError();
    }

    /**
     * Master user's feature flag 70. Its value is also the fallback answer isHardToBorrow gives
     * whenever a lookup fails.
     */
    public static boolean isFeatureEnabled () {
	return UserData.getMasterUser().isFeatureEnabled(70);
    }
    
    /**
     * Reserve logic needs both flags; flag 111 alone is not enough. This decides whether
     * setSymbolData requests the reserve fields, whether the reserve listener is used, and whether
     * isHardToBorrow runs its second check.
     */
    public static boolean isReserveEnabled () {
	return isFeatureEnabled () && UserData.getMasterUser().isFeatureEnabled(111);
    }
    
    /**
     * Returns true when starting short minus traded short minus pending short minus shortingAmount
     * is negative. When that first test passes and reserve is enabled, it also returns true if the
     * reserve quantity minus shortingAmount is negative. Futures-related symbols skip every lookup
     * and return false.
     */
    public static boolean isHardToBorrow(OEMessageAccount accountMessage, long shortingAmount, SymbolData symbolData) {
	boolean isHTB = false;
	
	if (!SymbolDataUtil.isFuturesRelated(symbolData)) {
	    // A fresh listener per call, so concurrent calls keep separate values and flags.
	    SymbolChangedListener symbolChangedListener = new SymbolChangedListener();

	    try {
		// Only checks that the customer field is defined in FieldIDList; setSymbolData fetches it
		// again through getStartingShortFieldID.
		CustomerFieldID hardToBorrowField = (CustomerFieldID) FieldIDList.get(30090, 4);
		if (null != hardToBorrowField) {
		    // Throws MissingAccountException when accountMessage is null. On success the listener
		    // is registered and events may start arriving at once.
		    subscribeTo(accountMessage, symbolData, symbolChangedListener);
		} else {
		    throw new MissingFieldException("Customer-defined field 'StartingShortQuantity' is not available");
		}

		// Poll until all values have arrived, an error is reported or the wait time runs out
		long startingTime = System.currentTimeMillis();
		// The values are filled in by symbolChanged on the listener, and its atomic fields make
		// those writes visible to this loop. The loop ends on completion, on an error flag, or by
		// the timeout throw below.
		while (!symbolChangedListener.getHasAllValuesReturned() && !symbolChangedListener.hasError()) {
		    // Yields rather than sleeps, so the flags are rechecked as soon as this thread is
		    // rescheduled.
		    Thread.yield();
		    if (symbolChangedListener.getHasAllValuesReturned()) {
			break;
		    }

		    // Elapsed wall-clock time is compared inclusively; with the default, the loop gives up
		    // once 5000 ms or more have passed. The partial values and their returned flags are
		    // logged before the timeout is thrown.
		    if (maxWaitTimeMsec <= (System.currentTimeMillis() - startingTime)) {
			StringOut.println(", Starting short Qty: " + symbolChangedListener.getStartingShort() + ", returned="
			        + symbolChangedListener.startedValueReturned);
			StringOut.println(", Traded short Qty: " + symbolChangedListener.getTradedShort() + ", returned="
			        + symbolChangedListener.tradedValueReturned);
			StringOut.println(", Pending short Qty" + symbolChangedListener.getPendingShort() + ", returned="
			        + symbolChangedListener.pendingValueReturned);
			throw new TimeoutException();
		    }
		}
		
		// Without an error the loop only exits after every value has arrived, so the quantities
		// read below are complete.
		if (!symbolChangedListener.hasError()) {
		    // Worked example: starting 1000, traded 300, pending 200 and shortingAmount 600 give
		    // 1000 - 300 - 200 - 600 = -100, so the symbol is hard to borrow. With shortingAmount
		    // 500 the result is 0, which is not HTB.
		    isHTB = (symbolChangedListener.getStartingShort() - symbolChangedListener.getTradedShort() - 
				    symbolChangedListener.getPendingShort() - shortingAmount) < 0;
		    
		    // If we don't know it's HTB and Reserve is enabled, then check the reserve short qty
		    if (!isHTB && isReserveEnabled()) {
			// Opens a second subscription and wait inside getReserveShortQty with isSell false, so
			// the total wait can reach twice maxWaitTimeMsec. A failed reserve lookup returns 0,
			// so any positive shortingAmount then makes the result true.
			isHTB = (getReserveShortQty(accountMessage, shortingAmount, symbolData, false) - shortingAmount) < 0;
		    }     

		    // Same difference as the HTB test but without shortingAmount; it is used only in the
		    // debug line.
		    long remaingShortQty = symbolChangedListener.getStartingShort() - symbolChangedListener.getTradedShort() - 
		    		    symbolChangedListener.getPendingShort();

		    // Debug information about what's going on
		    StringBuffer debugString = new StringBuffer();
		    if (symbolData != null) {
			debugString
			    .append(symbolData.getRentazoSymbol() + " ");
		    }
    		    debugString.append("is hard to borrow: " + isHTB);
    		    debugString.append(", Account: " + accountMessage.getDisplayName());
		    debugString.append(", Agg. Group: " +  symbolChangedListener.getGroupID());
		    debugString.append(", Starting short Qty: " + symbolChangedListener.getStartingShort());
		    debugString.append(", Traded short Qty: " + symbolChangedListener.getTradedShort());
		    debugString.append(", Pending short Qty" + symbolChangedListener.getPendingShort());
		    debugString.append(", Remaing Short Qty:" + remaingShortQty);
		    debugString.append(", Shorting amount:" + shortingAmount);
		    StringOut.println(debugString);
		    return isHTB;
		} else {
		    // The listener saw a null symbol or a nonzero error code on an event. The codes logged
		    // below are read from the symbolData argument.
		    isHTB = isFeatureEnabled(); //default result in the case of error
		    StringBuilder msgBuffer = new StringBuilder(
		            AGShortableQuantityHelper.class.getSimpleName()).append(".isHardToBorrow() : ");
		    msgBuffer.append("Symbol resolve error: <").append(symbolData.getErrorCode())
		            .append(" | ").append(symbolData.getResolveErrorCode()).append("> ");
		    msgBuffer.append("returning default result of <");
		    msgBuffer.append(isHTB).append("> for symbol ").append(symbolData.getDisplaySymbolString());
		    StringOut.println(msgBuffer.toString());
		    return isHTB;
		}
	    } catch (MissingAccountException mse) {
		// Reached when accountMessage is null. Unlike the other catches it does not return here
		// but falls through to the final return, which gives the same value.
		isHTB = isFeatureEnabled(); //default result in the case of error
		StringBuilder msgBuffer = new StringBuilder(
		        AGShortableQuantityHelper.class.getSimpleName()).append(".isHardToBorrow() : ");
		msgBuffer.append("missing account, returning default result of <");
		msgBuffer.append(isHTB).append("> for symbol ").append((symbolData != null) ? symbolData.getDisplaySymbolString() : null);
		StringOut.println(msgBuffer.toString());
	    } catch (MissingFieldException mfe) {
		isHTB = isFeatureEnabled(); //default result in the case of error
		StringBuilder msgBuffer = new StringBuilder(
		        AGShortableQuantityHelper.class.getSimpleName()).append(".isHardToBorrow() : ");
		msgBuffer.append("missing field data, returning default result of <");
		msgBuffer.append(isHTB).append("> for symbol ").append((symbolData != null) ? symbolData.getDisplaySymbolString() : null);
		StringOut.println(msgBuffer.toString());
		return isHTB;
	    } catch (TimeoutException te) {
		isHTB = isFeatureEnabled(); //default result in the case of error
		StringBuilder msgBuffer = new StringBuilder(
		        AGShortableQuantityHelper.class.getSimpleName()).append(".isHardToBorrow() : ");
		msgBuffer.append("timed out wating for a response, returning default result of <");
		msgBuffer.append(isHTB).append("> for symbol ").append((symbolData != null) ? symbolData.getDisplaySymbolString() : null);
		StringOut.println(msgBuffer.toString());
		return isHTB;
	    } finally {
		// Runs on every exit from the try, including when subscribeTo threw before any listener
		// was added.
		removeListener(symbolData, symbolChangedListener);
	    }
	}

	// Reached for futures-related symbols, giving false, and after a missing account, giving the
	// feature-flag default.
	return isHTB;
    }

    /**
     * Returns starting short minus traded short minus pending short for a stock that is not
     * futures-related. Non-stocks, futures-related symbols and every failure return 0, so a 0
     * result does not say which of these occurred.
     */
    public static long getRemainingShortQty(OEMessageAccount accountMessage, long shortingAmount, SymbolData symbolData) {
	long remaingShortQty = 0;
	
	// Unlike isHardToBorrow, this also requires isStock().
	if (symbolData.isStock() && !SymbolDataUtil.isFuturesRelated(symbolData)) {
	    SymbolChangedListener symbolChangedListener = new SymbolChangedListener();
    
	    try {
		CustomerFieldID hardToBorrowField = (CustomerFieldID) FieldIDList.get(30090, 4);
		if (null != hardToBorrowField) {
		    subscribeTo(accountMessage, symbolData, symbolChangedListener);
		} else {
		    throw new MissingFieldException("Customer-defined field 'StartingShortQuantity' is not available");
		}
    
		// Poll until all values have arrived, an error is reported or the wait time runs out
		long startingTime = System.currentTimeMillis();
		while (!symbolChangedListener.getHasAllValuesReturned() && !symbolChangedListener.hasError()) {
		    Thread.yield();
		    if (symbolChangedListener.getHasAllValuesReturned()) {
			break;
		    }
    
		    if (maxWaitTimeMsec <= (System.currentTimeMillis() - startingTime)) {
			StringOut.println(", Starting short Qty: " + symbolChangedListener.getStartingShort() + ", returned="
			        + symbolChangedListener.startedValueReturned);
			StringOut.println(", Traded short Qty: " + symbolChangedListener.getTradedShort() + ", returned="
			        + symbolChangedListener.tradedValueReturned);
			StringOut.println(", Pending short Qty" + symbolChangedListener.getPendingShort() + ", returned="
			        + symbolChangedListener.pendingValueReturned);
			throw new TimeoutException();
		    }
		}
		
		if (!symbolChangedListener.hasError()) {
			// Example: starting 1000, traded 300 and pending 200 give 500. The result goes
			// negative when traded plus pending exceed the starting value.
			remaingShortQty = symbolChangedListener.getStartingShort() - symbolChangedListener.getTradedShort() - 
		    		    symbolChangedListener.getPendingShort();
    
		    // Debug information about what's going on
		    StringBuffer debugString = new StringBuffer();
		    if (symbolData != null) {
			debugString
			    .append(symbolData.getRentazoSymbol() + " ");
		    }
    		    debugString.append("getRemainingShortQty: ");
    		    debugString.append(", Account: " + accountMessage.getDisplayName());
		    debugString.append(", Agg. Group: " +  symbolChangedListener.getGroupID());
		    debugString.append(", Starting short Qty: " + symbolChangedListener.getStartingShort());
		    debugString.append(", Traded short Qty: " + symbolChangedListener.getTradedShort());
		    debugString.append(", Pending short Qty" + symbolChangedListener.getPendingShort());
		    debugString.append(", Remaing Short Qty:" + remaingShortQty);
		    debugString.append(", Shorting amount:" + shortingAmount);
		    StringOut.println(debugString);
		    return remaingShortQty;
		} else {
		    StringBuilder msgBuffer = new StringBuilder(
		            AGShortableQuantityHelper.class.getSimpleName()).append(".getRemainingShortQty() : ");
		    msgBuffer.append("Symbol resolve error: <").append(symbolData.getErrorCode())
		            .append(" | ").append(symbolData.getResolveErrorCode()).append("> ");
		    msgBuffer.append("returning default result of <");
		    msgBuffer.append(remaingShortQty).append("> for symbol: ").append(symbolData.getDisplaySymbolString());
		    StringOut.println(msgBuffer.toString());
		    return remaingShortQty;
		}
	    } catch (MissingAccountException mse) {
		// A null account falls through to the final return of 0.
		StringBuilder msgBuffer = new StringBuilder(
		        AGShortableQuantityHelper.class.getSimpleName()).append(".getRemainingShortQty() : ");
		msgBuffer.append("missing account, returning default result of <");
		msgBuffer.append(remaingShortQty).append("> for symbol ").append(symbolData.getDisplaySymbolString());
		StringOut.println(msgBuffer.toString());
	    } catch (MissingFieldException mfe) {
		StringBuilder msgBuffer = new StringBuilder(
		        AGShortableQuantityHelper.class.getSimpleName()).append(".getRemainingShortQty() : ");
		msgBuffer.append("missing field data, returning default result of <");
		msgBuffer.append(remaingShortQty).append("> for symbol ").append(symbolData.getDisplaySymbolString());
		StringOut.println(msgBuffer.toString());
		return remaingShortQty;
	    } catch (TimeoutException te) {
		StringBuilder msgBuffer = new StringBuilder(
		        AGShortableQuantityHelper.class.getSimpleName()).append(".getRemainingShortQty() : ");
		msgBuffer.append("timed out wating for a response, returning default result of <");
		msgBuffer.append(remaingShortQty).append("> for symbol ").append(symbolData.getDisplaySymbolString());
		StringOut.println(msgBuffer.toString());
		return remaingShortQty;
	    } finally {
		removeListener(symbolData, symbolChangedListener);
	    }
	}

	return remaingShortQty;
    }
    
    /**
     * Reserve variant of the lookup. It waits for the base and reserve values on a
     * SymbolReserveChangedListener and returns getMaxRemainingShortReserverQty, passing isSell
     * through to choose the sell formula.
     */
    public static long getReserveShortQty(OEMessageAccount accountMessage, long shortingAmount, SymbolData symbolData, boolean isSell) {
	long remaingShortQty = 0;
	
	if (symbolData.isStock() && !SymbolDataUtil.isFuturesRelated(symbolData)) {
	    // The completion test of this listener needs the reserve fields, and setSymbolData only
	    // requests them while isReserveEnabled() is true.
	    SymbolReserveChangedListener symbolChangedListener = new SymbolReserveChangedListener();
    
	    try {
		CustomerFieldID hardToBorrowField = (CustomerFieldID) FieldIDList.get(30090, 4);
		if (null != hardToBorrowField) {
		    subscribeTo(accountMessage, symbolData, symbolChangedListener);
		} else {
		    throw new MissingFieldException("Customer-defined field 'StartingShortQuantity' is not available");
		}
    
		// Poll until all values have arrived, an error is reported or the wait time runs out
		long startingTime = System.currentTimeMillis();
		while (!symbolChangedListener.getHasAllValuesReturned() && !symbolChangedListener.hasError()) {
		    Thread.yield();
		    if (symbolChangedListener.getHasAllValuesReturned()) {
			break;
		    }
    
		    // The timeout log covers every reserve value. The account pending sell and pending
		    // short lines print the same returned flag, because one flag,
		    // accountPendingQtyReturned, tracks both strings.
		    if (maxWaitTimeMsec <= (System.currentTimeMillis() - startingTime)) {
			StringOut.println(", Starting short Qty: " + symbolChangedListener.getStartingShort() + ", returned="
			        + symbolChangedListener.startedValueReturned);
			StringOut.println(", Traded short Qty: " + symbolChangedListener.getTradedShort() + ", returned="
			        + symbolChangedListener.tradedValueReturned);
			StringOut.println(", Pending short Qty" + symbolChangedListener.getPendingShort() + ", returned="
			        + symbolChangedListener.pendingValueReturned);
			StringOut.println(", Pending sell Qty" + symbolChangedListener.getPendingSell() + ", returned="
			        + symbolChangedListener.pendingSellQtyReturned);
			StringOut.println(", Firm Position" + symbolChangedListener.getFirmPosition() + ", returned="
			        + symbolChangedListener.firmPositionReturned);
			StringOut.println(", Gross Firm Long Qty" + symbolChangedListener.getGrossLong() + ", returned="
			        + symbolChangedListener.grossFirmLongQtyReturned);
			StringOut.println(", Account Long Qty" + symbolChangedListener.getAccountLong(accountMessage) + ", returned="
			        + symbolChangedListener.accountLongQtyReturned);
			StringOut.println(", Account Pending Sell Qty" + symbolChangedListener.getAccountPendingSell(accountMessage) + ", returned="
			        + symbolChangedListener.accountPendingQtyReturned);
			StringOut.println(", Account Pending Short Qty" + symbolChangedListener.getAccountPendingShort(accountMessage) + ", returned="
			        + symbolChangedListener.accountPendingQtyReturned);
			throw new TimeoutException();
		    }
		}
		
		// No error here means the reserve completion test passed, so every value read by
		// getMaxRemainingShortReserverQty has arrived.
		if (!symbolChangedListener.hasError()) {
			// Combines the collected values; getMaxReserveShortableQuantity holds the formula.
			remaingShortQty = getMaxRemainingShortReserverQty(isSell, symbolChangedListener, accountMessage);
		    // Debug information about what's going on
		    StringBuffer debugString = new StringBuffer();
		    if (symbolData != null) {
			debugString
			    .append(symbolData.getRentazoSymbol() + " ");
		    }
    		    debugString.append("getReserveShortQty: ");
    		    debugString.append(", Account: " + accountMessage.getDisplayName());
		    debugString.append(", Agg. Group: " +  symbolChangedListener.getGroupID());
		    debugString.append(", Starting short Qty: " + symbolChangedListener.getStartingShort());
		    debugString.append(", Traded short Qty: " + symbolChangedListener.getTradedShort());
		    debugString.append(", Pending short Qty" + symbolChangedListener.getPendingShort());
		    debugString.append(", Gross Firm Long Qty:" + symbolChangedListener.getGrossLong());
		    debugString.append(", Acct Long Qty:" + symbolChangedListener.getAccountLong(accountMessage));
		    debugString.append(", Acct Pending Sell Qty:" + symbolChangedListener.getAccountPendingSell(accountMessage));
		    debugString.append(", Acct Pending Short Qty:" + symbolChangedListener.getAccountPendingShort(accountMessage));
		    debugString.append(", Reserve Short Qty:" + remaingShortQty);
		    debugString.append(", Shorting amount:" + shortingAmount);
		    StringOut.println(debugString);
		    return remaingShortQty;
		} else {
		    StringBuilder msgBuffer = new StringBuilder(
		            AGShortableQuantityHelper.class.getSimpleName()).append(".getReserveShortQty() : ");
		    msgBuffer.append("Symbol resolve error: <").append(symbolData.getErrorCode())
		            .append(" | ").append(symbolData.getResolveErrorCode()).append("> ");
		    msgBuffer.append("returning default result of <");
		    msgBuffer.append(remaingShortQty).append("> for symbol: ").append(symbolData.getDisplaySymbolString());
		    StringOut.println(msgBuffer.toString());
		    return remaingShortQty;
		}
	    } catch (MissingAccountException mse) {
		StringBuilder msgBuffer = new StringBuilder(
		        AGShortableQuantityHelper.class.getSimpleName()).append(".getReserveShortQty() : ");
		msgBuffer.append("missing account, returning default result of <");
		msgBuffer.append(remaingShortQty).append("> for symbol ").append(symbolData.getDisplaySymbolString());
		StringOut.println(msgBuffer.toString());
	    } catch (MissingFieldException mfe) {
		StringBuilder msgBuffer = new StringBuilder(
		        AGShortableQuantityHelper.class.getSimpleName()).append(".getReserveShortQty() : ");
		msgBuffer.append("missing field data, returning default result of <");
		msgBuffer.append(remaingShortQty).append("> for symbol ").append(symbolData.getDisplaySymbolString());
		StringOut.println(msgBuffer.toString());
		return remaingShortQty;
	    } catch (TimeoutException te) {
		StringBuilder msgBuffer = new StringBuilder(
		        AGShortableQuantityHelper.class.getSimpleName()).append(".getReserveShortQty() : ");
		msgBuffer.append("timed out wating for a response, returning default result of <");
		msgBuffer.append(remaingShortQty).append("> for symbol ").append(symbolData.getDisplaySymbolString());
		StringOut.println(msgBuffer.toString());
		return remaingShortQty;
	    } finally {
		removeListener(symbolData, symbolChangedListener);
	    }
	} 
	
	return remaingShortQty;
    }
    
    /**
     * Builds the remaining short quantity from the listener, then passes it with the firm and
     * account values into getMaxReserveShortableQuantity. For a sell, pending sell is subtracted
     * too: starting 1000, traded 300, pending short 200 and pending sell 100 give 400, against 500
     * when isSell is false.
     */
    public static long getMaxRemainingShortReserverQty(boolean isSell, SymbolReserveChangedListener symbolChangedListener, OEMessageAccount accountMessage) {
	long maxRemaingShortQty;

	if (isSell ) {
	  maxRemaingShortQty = symbolChangedListener.getStartingShort() - symbolChangedListener.getTradedShort() - 
	  	symbolChangedListener.getPendingShort() - symbolChangedListener.getPendingSell();
	} else {
	  maxRemaingShortQty = symbolChangedListener.getStartingShort() - symbolChangedListener.getTradedShort() - 
	  	symbolChangedListener.getPendingShort();
	}
	// getGrossLong is computed from the per-account long string, net of each account's pending
	// sells and shorts, not from the grossFirmLongQty value. The account figures are looked up by
	// this account's number and the listener's group ID.
	return getMaxReserveShortableQuantity (maxRemaingShortQty, symbolChangedListener.getGrossLong(), symbolChangedListener.getAccountLong(accountMessage), 
		symbolChangedListener.getAccountPendingSell(accountMessage), symbolChangedListener.getAccountPendingShort(accountMessage),
		symbolChangedListener.getFirmPosition(), symbolChangedListener.getPendingSell(), isSell);
    }

    /**
     * Pure arithmetic on values already collected, so it can be called without any subscription.
     * When isSell is false the result never exceeds maxRemaingShortQty. When isSell is true it is
     * the larger of a short limit and the amount that can be closed from the long side.
     */
    public static long getMaxReserveShortableQuantity (long maxRemaingShortQty, long firmGrossLong, long accountLong, 
	    long pendingAccountSell, long pendingAccountShort, long firmPosition, long pendingSell,
	    boolean isSell) {
	// Firm long reserve is Firm Gross Long – Account Long + Min(Account Pending Sell, Account Long)
	long grossFirmLongReserve = firmGrossLong - accountLong + Math.min(pendingAccountSell, accountLong);
	// Account long position is Max( 0, Account Long – Account Pending Sells – Account Pending Shorts )
	long accountLongPosition = Math.max(accountLong - pendingAccountSell - pendingAccountShort, 0);
	
	if (isSell) {
	    // Sell example: maxRemaingShortQty 500, firmPosition 400, accountLong 300, firmGrossLong
	    // 800, pendingAccountSell 100, pendingAccountShort 50. Then accountLongPosition is 150,
	    // maxCloseLong is min(400, 150) = 150, maxShort is 500 + 400 + 300 - 800 - 100 = 300, and
	    // the result is 300.
	    long maxCloseLong = Math.min(firmPosition, accountLongPosition);
	    long maxShort = maxRemaingShortQty + firmPosition  + accountLong  - firmGrossLong - pendingAccountSell;
	    return Math.max(maxShort, maxCloseLong);
	} else {
	    // Non-sell example with the same inputs: grossFirmLongReserve is 800 - 300 + min(100, 300)
	    // = 600, maxCloseLong is max(500 - 600, 150) = 150, and the result is min(500, 150) = 150.
	    // With a firm long reserve of 0, maxCloseLong becomes 500 and the cap of
	    // maxRemaingShortQty applies.
	    long maxCloseLong = Math.max(maxRemaingShortQty - grossFirmLongReserve, accountLongPosition);
	    return Math.min(maxRemaingShortQty, maxCloseLong);
	}
    }


    /**
     * Collects the raw quantities into a ShortabilityQuantities instead of a single number and
     * leaves the caller to derive the remaining amount. Reserve quantities are filled only when
     * reserve is enabled. On any failure the object keeps whatever its constructor set.
     */
    public static ShortabilityQuantities getAggregatedShortabliltyQuantitys(OEMessageAccount accountMessage, SymbolData symbolData, boolean isSell) {
	ShortabilityQuantities qtys = new ShortabilityQuantities(isSell);
	
	if (symbolData.isStock() && !SymbolDataUtil.isFuturesRelated(symbolData)) {
	    // The listener type follows the reserve setting, and each later cast to
	    // SymbolReserveChangedListener is guarded by the same isReserveEnabled() check.
	    SymbolChangedListener symbolChangedListener = isReserveEnabled() ? new SymbolReserveChangedListener() : new SymbolChangedListener();
    
	    try {
		CustomerFieldID hardToBorrowField = (CustomerFieldID) FieldIDList.get(30090, 4);
		if (null != hardToBorrowField) {
		    subscribeTo(accountMessage, symbolData, symbolChangedListener);
		} else {
		    throw new MissingFieldException("Customer-defined field 'StartingShortQuantity' is not available");
		}
    
		// Poll until all values have arrived, an error is reported or the wait time runs out
		long startingTime = System.currentTimeMillis();
		while (!symbolChangedListener.getHasAllValuesReturned() && !symbolChangedListener.hasError()) {
		    Thread.yield();
		    if (symbolChangedListener.getHasAllValuesReturned()) {
			break;
		    }
    
		    if (maxWaitTimeMsec <= (System.currentTimeMillis() - startingTime)) {
			StringOut.println(", Starting short Qty: " + symbolChangedListener.getStartingShort() + ", returned="
			        + symbolChangedListener.startedValueReturned);
			StringOut.println(", Traded short Qty: " + symbolChangedListener.getTradedShort() + ", returned="
			        + symbolChangedListener.tradedValueReturned);
			StringOut.println(", Pending short Qty" + symbolChangedListener.getPendingShort() + ", returned="
			        + symbolChangedListener.pendingValueReturned);
			// Only the reserve listener holds these values; account pending sell and pending short
			// are not logged in this method.
			if (isReserveEnabled()) {
			    SymbolReserveChangedListener reserveListener = (SymbolReserveChangedListener) symbolChangedListener;
			    StringOut.println(", Pending Sell Qty" + reserveListener.getPendingSell() + ", returned="
				    + reserveListener.pendingSellQtyReturned);
			    StringOut.println(", Firm Position" + reserveListener.getFirmPosition() + ", returned="
				    + reserveListener.firmPositionReturned);
			    StringOut.println(", Gross Firm Long Qty" + reserveListener.getGrossLong() + ", returned="
				    + reserveListener.grossFirmLongQtyReturned);
			    StringOut.println(", Account Long Qty" + reserveListener.getAccountLong(accountMessage) + ", returned="
				    + reserveListener.accountLongQtyReturned);
			}
			throw new TimeoutException();
		    }
		}
		
		// Base quantities are copied for either listener type; reserve quantities are copied only
		// when the reserve listener is in use.
		if (!symbolChangedListener.hasError()) {
		    qtys.setStartingQty(symbolChangedListener.getStartingShort());
		    qtys.setTradedQty(symbolChangedListener.getTradedShort());
		    qtys.setPendingQty(symbolChangedListener.getPendingShort());
		    if (isReserveEnabled()) {
			SymbolReserveChangedListener reserveListener = (SymbolReserveChangedListener) symbolChangedListener;
			qtys.setFirmLongQty(reserveListener.getGrossLong());
			qtys.setAcctLong(reserveListener.getAccountLong(accountMessage));
			qtys.setAcctPendingSell(reserveListener.getAccountPendingSell(accountMessage));
			qtys.setAcctPendingShort(reserveListener.getAccountPendingShort(accountMessage));
			qtys.setFirmPosition(reserveListener.getFirmPosition());
			qtys.setPendingSellQty(reserveListener.getPendingSell());
		    }
    
		    // Debug information about what's going on
		    StringBuffer debugString = new StringBuffer();
		    if (symbolData != null) {
			debugString
			    .append(symbolData.getRentazoSymbol() + " ");
		    }
    		    debugString.append("getAggregatedShortabliltyQuantitys: ");
    		    debugString.append(", Account: " + accountMessage.getDisplayName());
		    debugString.append(", Agg. Group: " +  symbolChangedListener.getGroupID());
		    debugString.append(", Starting short Qty: " + qtys.getStartingQty());
		    debugString.append(", Traded short Qty: " + qtys.getTradedQty());
		    debugString.append(", Pending short Qty" + qtys.getPendingQty());
		    if (isReserveEnabled()) {
			SymbolReserveChangedListener reserveListener = (SymbolReserveChangedListener) symbolChangedListener;
			debugString.append(", Gross Firm Long Qty:" + reserveListener.getGrossLong());
			debugString.append(", Acct Long Qty:" + reserveListener.getAccountLong(accountMessage));
		    }
		    // getRemainingQty is computed by ShortabilityQuantities; this method only logs it.
		    debugString.append(", Remaing Short Qty:" + qtys.getRemainingQty());
		    StringOut.println(debugString);
		    return qtys;
		} else {
		    StringBuilder msgBuffer = new StringBuilder(
		            AGShortableQuantityHelper.class.getSimpleName()).append(".getAggregatedShortabliltyQuantitys() : ");
		    msgBuffer.append("Symbol resolve error: <").append(symbolData.getErrorCode())
		            .append(" | ").append(symbolData.getResolveErrorCode()).append("> ");
		    msgBuffer.append("returning default result of <");
		    msgBuffer.append(qtys.getRemainingQty()).append("> for symbol: ").append(symbolData.getDisplaySymbolString());
		    StringOut.println(msgBuffer.toString());
		    return qtys;
		}
	    } catch (MissingAccountException mse) {
		StringBuilder msgBuffer = new StringBuilder(
		        AGShortableQuantityHelper.class.getSimpleName()).append(".getAggregatedShortabliltyQuantitys() : ");
		msgBuffer.append("missing account, returning default result of <");
		msgBuffer.append(qtys.getRemainingQty()).append("> for symbol ").append(symbolData.getDisplaySymbolString());
		StringOut.println(msgBuffer.toString());
	    } catch (MissingFieldException mfe) {
		StringBuilder msgBuffer = new StringBuilder(
		        AGShortableQuantityHelper.class.getSimpleName()).append(".getAggregatedShortabliltyQuantitys() : ");
		msgBuffer.append("missing field data, returning default result of <");
		msgBuffer.append(qtys.getRemainingQty()).append("> for symbol ").append(symbolData.getDisplaySymbolString());
		StringOut.println(msgBuffer.toString());
		return qtys;
	    } catch (TimeoutException te) {
		StringBuilder msgBuffer = new StringBuilder(
		        AGShortableQuantityHelper.class.getSimpleName()).append(".getAggregatedShortabliltyQuantitys() : ");
		msgBuffer.append("timed out wating for a response, returning default result of <");
		msgBuffer.append(qtys.getRemainingQty()).append("> for symbol ").append(symbolData.getDisplaySymbolString());
		StringOut.println(msgBuffer.toString());
		return qtys;
	    } finally {
		removeListener(symbolData, symbolChangedListener);
	    }
	}

	return qtys;
    }
    
    
    /**
     * Throws MissingAccountException for a null account. Otherwise it resolves the group ID,
     * stores the company ID so getValue can read the customer field from the first event, and then
     * registers through setSymbolData.
     */
    protected static void subscribeTo(OEMessageAccount account, SymbolData symbolData, SymbolChangedListener symbolChangedListener)
	    throws MissingAccountException {
	int aggregationGroupID = -1;

	if (account != null) {
	   // Get the aggregation group ID
	    aggregationGroupID = getAggregationInfo(account);
	    CustomerFieldCompanyID companyID = new CustomerFieldCompanyID(account);
	    symbolChangedListener.addCompanyID(companyID);
	    setSymbolData(symbolData, aggregationGroupID, symbolChangedListener);
	} else {
	    throw new MissingAccountException("Account missing");
	}
    }

    /**
     * Reads the group ID from long field 610 of the account. Returns -1 for a null account, an
     * absent field, or any exception, which is swallowed without a log.
     */
    public static int getAggregationInfo(OEMessageAccount account) {
	int aggregationGroupID = -1;
	try {
	    if (account != null) {
		OEFieldLong field = account.getLong(610);
		if (field != null) {
		    aggregationGroupID = field.getInteger();
		} else {
		    OEAggregationGroups aggregationGroup = OEServerConnection.getAggregationGroups();
		    aggregationGroup.getAggregationGroup(-1);
		}
	    }
	} catch (Exception e) {
	}
	return aggregationGroupID;
    }

    /**
     * Builds the list of fields to watch and registers the listener for them on the master user's
     * portfolio. It is synchronized on the class, so only one thread runs a registration at a
     * time.
     */
    private static synchronized void setSymbolData(SymbolData symbolData, int aggregationGroupID,
	    SymbolChangedListener symbolChangedListener) {
	ArrayList<FieldID> shortQtyFields = new ArrayList<>();
	OELogViewItem pendingShortQuantityField = getPendingShortQtyField(aggregationGroupID);
	OELogViewItem shortQuantityField = getTradedShortQtyField(aggregationGroupID);

	// Company-specific field: should always be using same company ID
	CustomerFieldID startingShort = getStartingShortFieldID();
	// Each reserve field is requested only while reserve is enabled. Otherwise it stays null and
	// is skipped below.
	OELogViewItem grossLongQuantityField = isReserveEnabled() ? getGrossLongQtyField(aggregationGroupID) : null;
	OELogViewItem accountLongQuantityField = isReserveEnabled() ? getAccountLongQtyField(aggregationGroupID) : null;
	OELogViewItem accountPendingSellQtyField = isReserveEnabled() ? getAccountPendingSellQtyField(aggregationGroupID) : null;
	OELogViewItem accountPendingShortQtyField = isReserveEnabled() ? getAccountPendingShortQtyField(aggregationGroupID) : null;
	OELogViewItem pendingSellQuantityField = isReserveEnabled() ? getPendingSellQtyField(aggregationGroupID) : null;
	OELogViewItem firmPositionField = isReserveEnabled() ? getOpenQtyField(aggregationGroupID) : null;

	// Set before registration so that refreshValues, which derives field IDs from getGroupID(),
	// uses this group for every event delivered after addSymbolChangedListener.
	symbolChangedListener.setGroupID(aggregationGroupID);
	if (startingShort != null) {
	    shortQtyFields.add(startingShort);
	}
	
	if (grossLongQuantityField != null) {
	    shortQtyFields.add(grossLongQuantityField);
	}

	if (accountLongQuantityField != null) {
	    shortQtyFields.add(accountLongQuantityField);
	}
	
	if (accountPendingSellQtyField != null) {
	    shortQtyFields.add(accountPendingSellQtyField);
	}
	
	if (accountPendingShortQtyField != null) {
	    shortQtyFields.add(accountPendingShortQtyField);
	}
	
	if (pendingSellQuantityField != null) {
	    shortQtyFields.add(pendingSellQuantityField);
	}
	
	if (firmPositionField != null) {
	    shortQtyFields.add(firmPositionField);
	}
	
	// The pending and traded short fields are always added, after any reserve fields. The starting
	// short field is added only when FieldIDList defines it.
	shortQtyFields.add(pendingShortQuantityField);
	shortQtyFields.add(shortQuantityField);

	if (null != symbolData) {
	    UserData.getMasterUser().getPortfolio()
		    .addSymbolChangedListener(symbolData.getSymbologyInfo(), shortQtyFields, symbolChangedListener);
	}
    }
    
    /**
     * Same lookup as the presence check in each query method. ID 30090 is also the attribute
     * refreshValues reads into startingShort.
     */
    public static CustomerFieldID getStartingShortFieldID() {
	return (CustomerFieldID) FieldIDList.get(30090, 4);
    }

    /**
     * Each of these getters derives a field from an OEColumnFields template with cloneWithGroupID
     * for the given group. refreshValues calls the same getters to get attribute IDs, so
     * subscription and lookup use matching IDs.
     */
    public static OELogViewItem getTradedShortQtyField(int aggregationGroupID) {
	return (OELogViewItem) OEColumnFields.mmShortPositionDay.cloneWithGroupID(aggregationGroupID);
    }

    public static OELogViewItem getPendingShortQtyField(int aggregationGroupID) {
	return (OELogViewItem) OEColumnFields.pendingShortQty.cloneWithGroupID(aggregationGroupID);
    }
    
    public static OELogViewItem getGrossLongQtyField(int aggregationGroupID) {
	return (OELogViewItem) OEColumnFields.grossLongQuantity.cloneWithGroupID(aggregationGroupID);
    }
    
    public static OELogViewItem getAccountLongQtyField(int aggregationGroupID) {
	return (OELogViewItem) OEColumnFields.accountLongQuantity.cloneWithGroupID(aggregationGroupID);
    }

    public static OELogViewItem getAccountPendingSellQtyField(int aggregationGroupID) {
	return (OELogViewItem)OEColumnFields.accountPendingSellQuantity.cloneWithGroupID(aggregationGroupID);
    }
    
    public static OELogViewItem getAccountPendingShortQtyField(int aggregationGroupID) {
	return (OELogViewItem) OEColumnFields.accountPendingShortQuantity.cloneWithGroupID(aggregationGroupID);
    }
    
    public static OELogViewItem getPendingSellQtyField(int aggregationGroupID) {
	return (OELogViewItem) OEColumnFields.pendingSellQty.cloneWithGroupID(aggregationGroupID);
    }
    
    /**
     * This open-quantity field is the one stored as firmPosition.
     */
    public static OELogViewItem getOpenQtyField(int aggregationGroupID) {
	return (OELogViewItem) OEColumnFields.openQty.cloneWithGroupID(aggregationGroupID);
    }
    
    /**
     * Removes by symbolData, whereas registration used symbolData.getSymbologyInfo(). A null
     * symbolData is skipped, matching setSymbolData.
     */
    private static void removeListener(SymbolData symbolData, SymbolChangedListener symbolChangedListener) {
	if (symbolData != null) {
	    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, symbolChangedListener);
	}
    }

    /**
     * Base listener: stores the starting, traded and pending short values from each change event.
     * It sets valuesReturned once all three have arrived, or sets error on a failed symbol.
     */
    private static class SymbolChangedListener implements NSymbolChangedListener {

	/**
	 * Atomic holders are written by symbolChanged and read by the polling loop, so updates are
	 * visible without locking.
	 */
	final AtomicLong startingShort = new AtomicLong(0);
	final AtomicLong tradedShort = new AtomicLong(0);
	final AtomicLong pendingShort = new AtomicLong(0);
	final AtomicBoolean valuesReturned = new AtomicBoolean(false);
	final AtomicBoolean error = new AtomicBoolean(false);

	/**
	 * Per-value arrival flags, logged on timeout and combined into valuesReturned.
	 */
	AtomicBoolean startedValueReturned = new AtomicBoolean(false);
	AtomicBoolean tradedValueReturned = new AtomicBoolean(false);
	AtomicBoolean pendingValueReturned = new AtomicBoolean(false);

	/**
	 * Aggregation group used to derive field IDs; it is 0 until setSymbolData sets it before
	 * registration.
	 */
	int groupID = 0;
	/**
	 * Passed to CustomerFieldAD.getValue so the customer field is read for the account's company.
	 */
	CustomerFieldCompanyID companyID;

	public SymbolChangedListener() {
	}

	/**
	 * Set by subscribeTo before registration; getValue reads it for customer fields.
	 */
	public void addCompanyID(CustomerFieldCompanyID companyID) {
	    this.companyID = companyID;
	}

	public CustomerFieldCompanyID getCompanyID() {
	    return companyID;
	}

	@Override
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
	    // Each event is read from its own SymbolData rather than from the one passed to the query
	    // method.
	    refreshValues(event.getSymbolData());
	}

	@Override
	public int getChangeTypeMask() {
	    return 2;
	}

	/**
	 * Overridden by the reserve listener to also require the reserve values.
	 */
	public boolean getHasAllValuesReturned() {
	    return valuesReturned.get();
	}
	
	public boolean hasError() {
	    return error.get();
	}

	/**
	 * Every event re-reads all values, storing 0 for any that is missing. An event without an attribute
	 * therefore clears it again and can turn valuesReturned back to false. The error flag is set
	 * by any event with a null symbol or a nonzero error code and is never cleared.
	 */
	protected void refreshValues(SymbolData symbolData) {
	    if (symbolData != null && symbolData.getErrorCode() == 0 && symbolData.getResolveErrorCode() == 0) {
		// Starting short is read from attribute 30090, the same ID that getStartingShortFieldID
		// registers.
		startedValueReturned.set(getValue(startingShort, symbolData, 30090));
		tradedValueReturned.set(getValue(tradedShort, symbolData,
		        AGShortableQuantityHelper.getTradedShortQtyField(getGroupID()).getID()));
		pendingValueReturned.set(getValue(pendingShort, symbolData,
		        AGShortableQuantityHelper.getPendingShortQtyField(getGroupID()).getID()));		

		valuesReturned.set(startedValueReturned.get() && tradedValueReturned.get() && pendingValueReturned.get());
	    } else {
		error.set(true);
	    }
	}

	/**
	 * Stores the attribute's value into attributeValue and returns whether it has arrived. A
	 * missing or not-yet-returned attribute stores 0 and returns false; a returned attribute of
	 * any other type stores 0 but returns true.
	 */
	protected boolean getValue(AtomicLong attributeValue, SymbolData symbolData, int attributeID) {
	    boolean valueReturned = false;
	    long value = 0;
	    
	    SymbolAttributeData attribute = symbolData.getAttribute(attributeID);
	    if (attribute != null && attribute.getHasValueReturned()) {
		valueReturned = true;
		if (attribute instanceof IntegerAD) {
		    value = ((IntegerAD) attribute).getLongValue();
		} else if (attribute instanceof CustomerFieldAD) {
		    CustomerFieldAD customerFieldAD = (CustomerFieldAD) attribute;
		    // A customer field is looked up for the stored company ID. When that lookup does not
		    // yield a Long, the attribute's double value is truncated toward zero, so 12.9 becomes
		    // 12.
		    Object returnObj = customerFieldAD.getValue(getCompanyID());
		    if (returnObj instanceof Long) {
			value = ((Long) returnObj).longValue();
		    } else {
			Double customerFieldDouble = ((CustomerFieldAD) attribute).getDoubleValue();
			value = customerFieldDouble.longValue();
		    }
		}
	    }
	    attributeValue.set(value);
	    return valueReturned;
	}
	
	/**
	 * Returns null when the attribute is missing, not yet returned, or not a StringAD. The reserve
	 * listener uses null to tell a value that has not arrived apart from an arrived empty string.
	 */
	protected String getStringValue(SymbolData symbolData, int attributeID) {
	    String valueReturned = null;
	    
	    SymbolAttributeData attribute = symbolData.getAttribute(attributeID);
	    if (attribute != null && attribute.getHasValueReturned()) {
		    if (attribute instanceof StringAD) {
		        valueReturned = ((StringAD)attribute).toString();
		        if (valueReturned == null) {
		            valueReturned = "";
	    		}
	    	}
	    }

	    return valueReturned;
	}

	public long getStartingShort() {
	    return startingShort.get();
	}

	public long getTradedShort() {
	    return tradedShort.get();
	}

	public long getPendingShort() {
	    return pendingShort.get();
	}

	public int getGroupID() {
	    return groupID;
	}

	public void setGroupID(int groupID) {
	    this.groupID = groupID;
	}
    }
    
    /**
     * Adds the reserve values: three numeric attributes and three per-account strings. Each string
     * holds entries separated by '|', each entry being a key, a comma and a quantity, as parsed by
     * getGrossLong and getValueFromAccountString.
     */
    private static class SymbolReserveChangedListener extends SymbolChangedListener {  
	final AtomicLong grossFirmLongQty = new AtomicLong(0);
	final AtomicLong pendingSell = new AtomicLong(0);
	final AtomicLong firmPosition = new AtomicLong(0);
        
	/**
	 * These start as empty strings, but refreshValues replaces them with null until their
	 * attributes arrive.
	 */
	String accountLongQty = "";
	String accountPendingSellQty = "";
	String accountPendingShortQty = "";
	
	AtomicBoolean grossFirmLongQtyReturned = new AtomicBoolean(false);
	AtomicBoolean pendingSellQtyReturned = new AtomicBoolean(false);
	AtomicBoolean accountLongQtyReturned = new AtomicBoolean(false);
	AtomicBoolean accountPendingQtyReturned = new AtomicBoolean(false);
	AtomicBoolean firmPositionReturned = new AtomicBoolean(false);
	/**
	 * Mirrors grossFirmLongQtyReturned; set at the end of refreshValues.
	 */
	final AtomicBoolean reserveValuesReturned = new AtomicBoolean(false);
	    
	/**
	 * Complete only when gross firm long, pending sell, account long, firm position, both pending
	 * account strings and the three base values have arrived.
	 */
	@Override
	public boolean getHasAllValuesReturned() {
	    return reserveValuesReturned.get() && pendingSellQtyReturned.get() && accountLongQtyReturned.get() && firmPositionReturned.get() &&
	    	accountPendingQtyReturned.get() && super.getHasAllValuesReturned();
	}
	
	@Override 
	protected void refreshValues(SymbolData symbolData) {
	    if (symbolData != null && symbolData.getErrorCode() == 0 && symbolData.getResolveErrorCode() == 0) {
		// Base refresh first, so starting, traded and pending short are updated from the same
		// event.
		super.refreshValues(symbolData);
        
		grossFirmLongQtyReturned.set(getValue(grossFirmLongQty, symbolData, AGShortableQuantityHelper.getGrossLongQtyField(getGroupID()).getID()));
	        pendingSellQtyReturned.set(getValue(pendingSell, symbolData, AGShortableQuantityHelper.getPendingSellQtyField(getGroupID()).getID()));
	        firmPositionReturned.set(getValue(firmPosition, symbolData, AGShortableQuantityHelper.getOpenQtyField(getGroupID()).getID()));
	        accountLongQty = getStringValue(symbolData, AGShortableQuantityHelper.getAccountLongQtyField(getGroupID()).getID());
	        // The flag tracks null, not emptiness. An arrived empty string counts as returned and
	        // yields 0 from every lookup.
	        accountLongQtyReturned.set(accountLongQty != null);
	        accountPendingSellQty = getStringValue(symbolData, AGShortableQuantityHelper.getAccountPendingSellQtyField(getGroupID()).getID());
	        accountPendingShortQty = getStringValue(symbolData, AGShortableQuantityHelper.getAccountPendingShortQtyField(getGroupID()).getID());
	        // Both pending strings must be non-null for the shared flag to be set.
	        accountPendingQtyReturned.set(accountPendingSellQty != null && accountPendingShortQty != null);
	
	        // Only gross firm long gates this flag; getHasAllValuesReturned checks the other
	        // reserve flags separately.
	        reserveValuesReturned.set(grossFirmLongQtyReturned.get());
	    } else {
	    	error.set(true);
	    }
	}
	

	/**
	 * Sums over every account entry in the long string: that account's long minus its pending
	 * sells and pending shorts, floored at 0 per account. Example: long 'A-1,100|B-1,50', pending
	 * sell 'A-1,30' and pending short 'B-1,60' give 100 - 30 - 0 = 70 and max(0, 50 - 0 - 60) = 0,
	 * so 70.
	 */
	public long getGrossLong() {
		String longQtys = accountLongQty;
		if (longQtys == null) {
			return 0L;
		}
		String[] acctStrings = longQtys.split("\\|");
		long grossLong = 0L;

		// Empty entries, such as between two adjacent '|', are skipped.
		for (String acctString : acctStrings) {
			if (acctString.length() > 0) {
				// The key is the text before the first comma, and it is looked up in the pending
				// strings with the same prefix match as getValueFromAccountString.
				String acctName = acctString.substring(0, acctString.indexOf(','));
				String acctValue = acctString.substring(acctString.indexOf(',') + 1);
				long longQtyValue = (Long.valueOf(acctValue)).intValue();
			
				long pendingSellQtyValue = getValueFromAccountString(acctName, accountPendingSellQty);
				long pendingShortQtyValue = getValueFromAccountString(acctName, accountPendingShortQty);
				
				grossLong += Math.max(0L, longQtyValue - pendingSellQtyValue - pendingShortQtyValue);
			}
		}
		return grossLong;
	}

	public long getPendingSell() {
	    return pendingSell.get();
	}
	
	public long getFirmPosition() {
	    return firmPosition.get();
	}
	
	/**
	 * Looks up this account's entry by the key 'accountNumber-groupID' in the account long string;
	 * returns 0 when the account has no entry.
	 */
	public long getAccountLong(OEMessageAccount account) {
	    return getValueFromAccountString(account, accountLongQty, groupID);
	}
	
	public long getAccountPendingSell(OEMessageAccount account) {
	    return getValueFromAccountString(account, accountPendingSellQty, groupID);
	}
	
	public long getAccountPendingShort(OEMessageAccount account) {
	    return getValueFromAccountString(account, accountPendingShortQty, groupID);
	}
	
	/**
	 * Any exception while building the key, such as from a null account, yields 0.
	 */
	private long getValueFromAccountString(OEMessageAccount account, String accountQtys, int groupID) {
	    try {
		String matchString = account.getAccountNumber() + "-" + groupID;
		return getValueFromAccountString(matchString, accountQtys);
	    }  catch (Exception e) {
		return 0;
	    }
	}
	
	/**
	 * Returns the quantity after the first comma of the first entry that begins with matchString,
	 * or 0 when no entry begins with it. A null string, or a quantity that fails to parse, is
	 * caught, its stack trace is printed, and 0 is returned.
	 */
	private long getValueFromAccountString(String matchString, String accountQtys) {
	    long accountQtyValue = 0L;
		try {
			String[] acctStrings = accountQtys.split("\\|");
			for (String acctString : acctStrings) {
				if (acctString.indexOf(matchString) == 0) {
					String acctValue = acctString.substring(acctString.indexOf(',') + 1);
					accountQtyValue = (Long.valueOf(acctValue)).intValue();
					break;
				}
		   }
		} catch (Exception e) {
			e.printStackTrace();
		}  
		return accountQtyValue;
	}
	
	/**
	 * Multi-line dump of the stored values and the raw account strings, for logging.
	 */
	@Override
	public String toString() {
	    StringBuffer buff = new StringBuffer();
	    buff.append("StartingShortQty: " + startingShort);
	    buff.append(", FirmPosition: " + firmPosition);
	    buff.append(", TradedShortQty: " + tradedShort);
	    buff.append("\nPendingSell: " + pendingSell);
	    buff.append(", PendingShort: " + pendingShort);
	    buff.append(", GrossFirmLongQty: " + grossFirmLongQty);
	    buff.append("\nAccountLongQtys: " + accountLongQty);
	    buff.append(", AccountPendingSellQtys: " + accountPendingSellQty);
	    buff.append(", AccountPendingShortQtys: " + accountPendingShortQty);
	    return buff.toString();
	}
    }

    /**
     * Public subclass whose setters write the stored values directly, so a populated listener can
     * be handed to getMaxRemainingShortReserverQty without any subscription. The setters leave the
     * returned flags unset, so getHasAllValuesReturned stays false.
     */
    public static class TestSymbolReserveChangedListener extends SymbolReserveChangedListener {
	public TestSymbolReserveChangedListener() {
	}
        
	public void setStartingShortQty(long qty) {
	    startingShort.set(qty);
	}
        
	public void setTradedShortQty(long qty) {
	    tradedShort.set(qty);
	}
        
	public void setPendingShort(long qty) {
	    pendingShort.set(qty);
	}
        
	public void setGrossFirmLongQty(long qty) {
	    grossFirmLongQty.set(qty);
	}
        
	public void setPendingSell(long qty) {
	    pendingSell.set(qty);
	}
        
	public void setFirmPosition(long qty) {
	    firmPosition.set(qty);
	}
	
	public void setAccountLongQtys(String accountLongQty) {
	    this.accountLongQty = accountLongQty;
	}
        
	public void setAccountPendingSellQtys(String accountPendingSellQty) {
	    this.accountPendingSellQty = accountPendingSellQty;
	}
	
	public void setAccountPendingShortQtys(String accountPendingShortQty) {
	    this.accountPendingShortQty = accountPendingShortQty;
	}
    }
    
    /**
     * Checked exception that moves a query from subscribeTo into its default-result catch when the
     * account is null.
     */
    private static class MissingAccountException extends Exception {
	public MissingAccountException(String messageTxt) {
	    super(messageTxt);
	}
    }

    /**
     * Thrown by each query when FieldIDList has no definition for the starting short customer
     * field; caught by its default-result catch.
     */
    private static class MissingFieldException extends Exception {
	public MissingFieldException(String messageTxt) {
	    super(messageTxt);
	}
    }
}
