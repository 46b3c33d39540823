/*
 * Holds one user-defined spread. It keeps its identifying strings, a status with an error code and
 * message, an optional strategy template, and an ordered list of legs. setLegs, addLeg,
 * addOrReplaceLeg and removeLeg renumber legs so each leg's index matches its list position, and
 * constructors and checkLegListCount fill in option legs. State moves in and out through settings
 * keys built from a name prefix (saveTo/loadFrom), through copies from another spread, and through
 * order-entry messages that update ids and status. getSecuritySubType and getStrategyExchange
 * derive order attributes from the template and the legs.
 */
package com.rentazo.fa.view.oe.userspread.data;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.qw.HasSymbol;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplate;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplateCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Top level class used to create User Defined Spreads.
 * 
 */
public class UserSpread implements HasSymbol {

    /**
     * Key suffixes for settings. Spread fields are stored under name + INFO_LID + a field suffix,
     * so name "uds1" gives "uds1.info.clientRefId". The leg count sits directly under name +
     * LEG_COUNT_LID, as "uds1.leg.count".
     */
    private static final String INFO_LID = ".info";

    private static final String CLIENT_ID_LID = ".clientRefId";

    private static final String DATAFEED_ID_LID = ".datafeedId";

    private static final String REQUEST_ORDER_ID_LID = ".requestOrderId";

    private static final String SUBSCRIBE_SYMBOL_LID = ".subscribeSymbol";

    private static final String SPREAD_STATUS_LID = ".status";

    private static final String LEG_COUNT_LID = ".leg.count";

    private static final String UDS_NOTE_LID = ".userNote";

    private String clientRefID = null;

    private String datafeedID = null;

    private String requestOrderID = null;

    private String subscribeSymbol = null;

    /**
     * When non-empty, this replaces any non-empty value passed to setDatafeedID.
     * loadFrom(UserSpread, boolean) copies it, but saveTo never writes it.
     */
    private String testDatafeedID = null;

    private String userNote = null;

    /**
     * setStatus maps null to NONE. dispose and the copy methods assign this field directly, so it
     * can still be null, which is why toString and saveTo check it.
     */
    private UserSpreadStatus status = UserSpreadStatus.NEW;

    private int errorCode = 0;

    private String errorMessage = null;

    private StrategyTemplate strategyTemplate = null;

    /**
     * The list object is final and only its content changes. getLegs hands out this live list, so
     * a caller that reorders it must call resetLegIndexes itself.
     */
    private final List<UserSpreadLeg> legList = new ArrayList<UserSpreadLeg>();

    /**
     * Constructor.
     */
    public UserSpread() {
        // The default spread has two option legs, with indexes 0 and 1.
        createLegList(2);
    }

    public UserSpread(int legCount) {
        createLegList(legCount);
    }

    public UserSpread(int legCount, StrategyTemplate strategyTemplate) {
        this.strategyTemplate = strategyTemplate;
        createLegList(legCount);
    }

    /**
     * A null prevSpread gives the default two legs; otherwise all state comes from
     * loadFrom(UserSpread, boolean).
     */
    public UserSpread(UserSpread prevSpread, boolean forNewSpread) {
        if (prevSpread == null) {
            createLegList(2);
        }
        else {
            loadFrom(prevSpread, forNewSpread);
        }
    }

    public void dispose() {
        // Every leg is disposed first. status then becomes null rather than NONE, so getStatus
        // returns null afterwards.
        clearCurrentLegList();
        clientRefID = null;
        datafeedID = null;
        requestOrderID = null;
        testDatafeedID = null;
        subscribeSymbol = null;
        strategyTemplate = null;
        userNote = null;
        status = null;
        errorCode = 0;
        errorMessage = null;
    }

    /**
     * Returns the first option leg in list order, or null when the list is empty or holds no
     * option leg.
     */
    public UserSpreadLeg getFirstOptionLeg() {
        UserSpreadLeg optionLeg = null;
        if (legList == null || legList.isEmpty()) {
            return optionLeg;
        }
        for (int index = 0; index < legList.size(); index++) {
            UserSpreadLeg leg = legList.get(index);
            if (leg.isOptionLegType()) {
                optionLeg = leg;
                break;
            }
        }
        return optionLeg;
    }

    public boolean isFromStrategyTemplate() {
        return (strategyTemplate != null);
    }

    /**
     * @param clientRefID
     */
    public void setClientRefID(String clientRefID) {
        this.clientRefID = clientRefID;
    }

    public String getClientRefID() {
        return clientRefID;
    }

    public String getUserNote() {
        return userNote;
    }

    public void setUserNote(String userNote) {
        // Trimming turns a whitespace-only note into an empty string, not null, so saveTo still
        // writes it.
        if (userNote != null) {
            userNote = userNote.trim();
        }
        this.userNote = userNote;
    }

    public String getDatafeedID() {
        return datafeedID;
    }

    public void setDatafeedID(String datafeedID) {
        this.datafeedID = datafeedID;
        // The override applies only when both the incoming id and testDatafeedID are non-empty.
        // With test id "T" set, setDatafeedID("X") stores "T" but setDatafeedID("") stores "".
        // Setting the test id later does not change an id already stored.
        if ((datafeedID != null && !datafeedID.isEmpty()) && (testDatafeedID != null && !testDatafeedID.isEmpty())) {
            this.datafeedID = testDatafeedID;
        }
    }

    public void setTestDatafeedID(String datafeedID) {
        // The stored value takes effect only on the next setDatafeedID call.
        testDatafeedID = datafeedID;
    }

    /**
     * @return the requestOrderID
     */
    public String getRequestOrderID() {
        return requestOrderID;
    }

    /**
     * @param requestOrderID
     *            the requestOrderID to set
     */
    public void setRequestOrderID(String requestOrderID) {
        this.requestOrderID = requestOrderID;
    }

    /**
     * @return the status
     */
    public UserSpreadStatus getStatus() {
        return status;
    }

    /**
     * @param inStatus
     *            the status to set, NONE if null
     */
    public void setStatus(UserSpreadStatus inStatus) {
        if (inStatus == null) {
            status = UserSpreadStatus.NONE;
        }
        else {
            status = inStatus;
        }
    }

    public void setErrorStatus(UserSpreadStatus inStatus, int errorCode, String errorMessage) {
        // The status goes through setStatus, so null becomes NONE, and then both error fields are
        // overwritten.
        setStatus(inStatus);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Leaves the current status unchanged.
     */
    public void setErrorStatus(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Status is left as it is.
     */
    public void clearErrorStatus() {
        errorCode = 0;
        errorMessage = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Only the constructors call this, when the list is still empty. Each new leg is an option leg
     * whose index equals its position; a count of zero or less leaves the list empty.
     */
    private void createLegList(int count) {
        legList.clear();
        for (int i = 0; i < count; i++) {
            UserSpreadLeg leg = new UserSpreadLeg();
            leg.setLegType(UserSpreadLeg.LegType.OPTION);
            leg.setLegIndex(i);
            legList.add(leg);
        }
    }

    /**
     * Get Leg data
     * 
     * @return the legList
     */
    public List<UserSpreadLeg> getLegs() {
        return legList;
    }

    /**
     * Load from another legList
     * 
     * @param legs
     */
    public void setLegs(List<UserSpreadLeg> legs) {
        // The current legs are dropped without being disposed. The caller's own leg objects are
        // added and then renumbered, so their indexes may change.
        legList.clear();
        if (legs != null && !legs.isEmpty()) {
            legList.addAll(legs);
        }
        resetLegIndexes();
    }

    /**
     * @return the legCount
     */
    public int getLegCount() {
        return legList.size();
    }

    public int addLeg(UserSpreadLeg leg) {
        // The new leg's index is the size before adding, so a spread with 3 legs gives it index 3.
        // Earlier legs keep their indexes, so no renumbering is needed.
        int legIndex = legList.size();
        leg.setLegIndex(legIndex);
        legList.add(leg);
        return legIndex;
    }

    public void addLeg(int index, UserSpreadLeg leg) {
        // Inserting shifts later legs right, so all legs are renumbered. An index past the list
        // size makes ArrayList throw IndexOutOfBoundsException.
        legList.add(index, leg);
        resetLegIndexes();
    }

    public void addOrReplaceLeg(int index, UserSpreadLeg leg) {
        // An index inside the list replaces that leg in place, and the old leg is not disposed.
        // Any larger index appends instead: index 7 with 2 legs puts the leg at position 2, and
        // renumbering gives it index 2.
        if (index < legList.size()) {
            legList.remove(index);
            legList.add(index, leg);
        }
        else {
            legList.add(leg);
        }
        resetLegIndexes();
    }

    /**
     * @return Leg that was removed, null if no leg is being removed
     */
    public UserSpreadLeg removeLeg(int legIndex) {
        UserSpreadLeg leg = null;
        // An out-of-range index returns null and changes nothing. After a removal, later legs
        // shift down: removing 1 from legs 0,1,2 renumbers the old leg 2 as 1.
        if (legIndex >= 0 && legIndex < legList.size()) {
            leg = legList.remove(legIndex);
            resetLegIndexes();
        }
        return leg;
    }

    /**
     * When leg rows are moved around, this RESETS the leg indexes in the UDS to new indexes.
     */
    public void resetLegIndexes() {
        int legIndex = 0;
        for (UserSpreadLeg leg : legList) {
            leg.setLegIndex(legIndex);
            legIndex++;
        }
    }

    public UserSpreadLeg getLeg(int legIndex) {
        // Returns null instead of throwing for an out-of-range index.
        if (legIndex >= 0 && legIndex < legList.size()) {
            return legList.get(legIndex);
        }
        return null;
    }

    /**
     * Clear All Leg Data! The removed legs are disposed after the list is cleared.
     */
    public void clearCurrentLegList() {
        // Working on a copy lets the list be emptied before any leg is disposed, so legList never
        // holds a disposed leg.
        List<UserSpreadLeg> list = new ArrayList<UserSpreadLeg>(legList);
        legList.clear();
        for (UserSpreadLeg leg : list) {
            leg.dispose();
        }
    }

    @Override
    public String toString() {
        // Only non-null fields are printed, followed by one line per leg.
        StringBuilder sbuf = new StringBuilder("UserSpread :");
        if (clientRefID != null) {
            sbuf.append(" clientRef=").append(clientRefID);
        }
        if (datafeedID != null) {
            sbuf.append(" datafeedID=").append(datafeedID);
        }
        if (requestOrderID != null) {
            sbuf.append(" requestOrderID=").append(requestOrderID);
        }
        if (subscribeSymbol != null) {
            sbuf.append(" symbol=").append(subscribeSymbol);
        }
        if (status != null) {
            sbuf.append(" status=").append(status.getDisplayName());
        }
        if (userNote != null) {
            sbuf.append(" userNote=").append(userNote);
        }
        sbuf.append("\n");
        sbuf.append("Legs: \n");
        for (UserSpreadLeg leg : legList) {
            sbuf.append(leg.toString() + "\n");
        }
        return sbuf.toString();
    }

    public String toStringLegs() {
        StringBuilder sbuf = new StringBuilder();
        for (UserSpreadLeg leg : legList) {
            sbuf.append(leg.toString() + "\n");
        }
        return sbuf.toString();
    }

    public boolean hasStockLeg() {
        for (UserSpreadLeg leg : legList) {
            if (leg.isStockLegType()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFuturesLeg() {
        for (UserSpreadLeg leg : legList) {
            if (leg.isFutureLegType()) {
                return true;
            }
        }
        return false;
    }

    /*
     * Sets the strategy template this spread was built from.
     */
    public void setStrategyTemplate(StrategyTemplate template) {
        strategyTemplate = template;
    }

    public StrategyTemplate getStrategyTemplate() {
        return strategyTemplate;
    }

    public String getSecuritySubType() {
        // Checked in priority order. First comes the template's send strategy type if non-empty.
        // Otherwise, if the template says the send type uses a sub-type, its exchange sub-type is
        // used. For covered options with both buy and sell underlier sub-types set, the one
        // matching the side of the first future or stock leg replaces it.
        if (strategyTemplate != null) {
            String str = strategyTemplate.getSendStrategyType();
            if (str != null && !str.isEmpty()) {
                return str;
            }
            if (strategyTemplate.isSendStrategyTypeUsesSubType()) {
                str = strategyTemplate.getExchangeStrategySubType();
                if ((strategyTemplate.isCoveredOptions())
                        && ((strategyTemplate.getExchangeStrategySubTypeBuyUnderlier() != null) && (strategyTemplate
                                .getExchangeStrategySubTypeSellUnderlier() != null))) {
                    for (UserSpreadLeg leg : legList) {
                        if (leg.isFutureLegType() || leg.isStockLegType()) {
                            str = leg.isBuy() ? strategyTemplate.getExchangeStrategySubTypeBuyUnderlier()
                                    : strategyTemplate.getExchangeStrategySubTypeSellUnderlier();
                            break;
                        }
                    }
                }
            }
            if (str != null && !str.isEmpty()) {
                return str;
            }
        }

        /*
         * Extract info from legs
         */
        boolean hasFuturesLeg = false;
        // Fallback when there is no template or the template yields nothing. One stock leg plus
        // two option legs gives "COVERED"; two option legs alone, or an empty list, give "COMBO".
        boolean hasOptionsRelated = false;
        for (UserSpreadLeg leg : legList) {
            if (leg.isFutureLegType() || leg.isStockLegType()) {
                hasFuturesLeg = true;
            }
            else if (leg.isOptionLegType() || leg.isSpreadLegType()) {
                hasOptionsRelated = true;
            }
        }
        return (hasFuturesLeg && hasOptionsRelated) ? "COVERED" : "COMBO";
    }

    /**
     * Load from settings stored under the given name
     * 
     * @param name
     * @param settings
     */
    public void loadFrom(String name, SettingsData settings) {
        // Existing legs are disposed first. testDatafeedID, strategyTemplate and the error fields
        // are not touched. Whatever lookup returns for a missing status key passes through
        // setStatus, so a null result becomes NONE.
        clearCurrentLegList();
        String statusStr = settings.get(name + INFO_LID + SPREAD_STATUS_LID, null);
        setStatus(UserSpreadStatus.lookup(statusStr));
        clientRefID = settings.get(name + INFO_LID + CLIENT_ID_LID, null);
        datafeedID = settings.get(name + INFO_LID + DATAFEED_ID_LID, null);
        requestOrderID = settings.get(name + INFO_LID + REQUEST_ORDER_ID_LID, null);
        subscribeSymbol = settings.get(name + INFO_LID + SUBSCRIBE_SYMBOL_LID, null);
        userNote = settings.get(name + INFO_LID + UDS_NOTE_LID, null);
        int legCount = settings.getInt(name + LEG_COUNT_LID, 0);
        // A stored count of zero returns with an empty list, without padding it to two legs.
        if (legCount == 0) {
            return;
        }
        // Each leg reads its own keys by layout position. The list is then sorted by each leg's
        // stored index, not renumbered, and padded to at least two legs.
        for (int layoutIndex = 0; layoutIndex < legCount; layoutIndex++) {
            UserSpreadLeg copy = new UserSpreadLeg();
            copy.loadFrom(name, layoutIndex, settings);
            legList.add(copy);
        }
        UserSpreadUtils.sortByLegIndex(legList);
        checkLegListCount();
    }

    /**
     * Save into settings under the given name
     * 
     * @param name
     * @param settings
     */
    public void saveTo(String name, SettingsData settings) {
        // Null fields write nothing. The leg count is always written.
        if (status != null) {
            settings.put(name + INFO_LID + SPREAD_STATUS_LID, status.getLayoutValue());
        }
        if (clientRefID != null) {
            settings.put(name + INFO_LID + CLIENT_ID_LID, clientRefID);
        }
        if (datafeedID != null) {
            settings.put(name + INFO_LID + DATAFEED_ID_LID, datafeedID);
        }
        if (requestOrderID != null) {
            settings.put(name + INFO_LID + REQUEST_ORDER_ID_LID, requestOrderID);
        }
        if (subscribeSymbol != null) {
            settings.put(name + INFO_LID + SUBSCRIBE_SYMBOL_LID, subscribeSymbol);
        }
        if (userNote != null) {
            settings.put(name + INFO_LID + UDS_NOTE_LID, userNote);
        }
        int legCount = legList.size();
        settings.putInt(name + LEG_COUNT_LID, legCount);
        if (legCount > 0) {
            // Legs are saved by list position as layoutIndex, and loadFrom reads them back in the
            // same order.
            for (int layoutIndex = 0; layoutIndex < legCount; layoutIndex++) {
                UserSpreadLeg leg = legList.get(layoutIndex);
                leg.saveTo(name, layoutIndex, settings);
            }
        }
    }

    /**
     * Load from another spread
     * 
     * @param prevSpread
     * @param forNewSpread
     */
    public void loadFrom(UserSpread prevSpread, boolean forNewSpread) {
        // With forNewSpread true, only the user note is kept; ids and template are cleared and
        // status goes back to NEW. With false, all these fields are copied. Error code and message
        // are copied in neither case.
        if (!forNewSpread) {
            clientRefID = prevSpread.clientRefID;
            datafeedID = prevSpread.datafeedID;
            testDatafeedID = prevSpread.testDatafeedID;
            requestOrderID = prevSpread.requestOrderID;
            subscribeSymbol = prevSpread.subscribeSymbol;
            status = prevSpread.status;
            strategyTemplate = prevSpread.strategyTemplate;
            userNote = prevSpread.userNote;
        }
        else {
            clientRefID = null;
            datafeedID = null;
            testDatafeedID = null;
            requestOrderID = null;
            subscribeSymbol = null;
            status = UserSpreadStatus.NEW;
            strategyTemplate = null;
            userNote = prevSpread.userNote;
        }
        loadLegsFrom(prevSpread, forNewSpread);
    }

    public void loadLegsFrom(UserSpread prevSpread, boolean forNewSpread) {
        // Existing legs are disposed. Each source leg is copied through the leg copy constructor
        // with the same flag, and indexes are not renumbered here.
        clearCurrentLegList();
        for (UserSpreadLeg leg : prevSpread.getLegs()) {
            UserSpreadLeg copy = new UserSpreadLeg(leg, forNewSpread);
            legList.add(copy);
        }
    }

    /**
     * Unlike loadFrom(UserSpread, boolean), testDatafeedID and the strategy template are not
     * copied. status is copied directly, so it may be null.
     */
    public void copyForSettingsDataFrom(UserSpread sourceSpread) {
        // Nothing from StrategyTemplate.
        // customer user data (ref id, user notes)
        status = sourceSpread.status;
        clientRefID = sourceSpread.clientRefID;
        datafeedID = sourceSpread.datafeedID;
        requestOrderID = sourceSpread.requestOrderID;
        subscribeSymbol = sourceSpread.subscribeSymbol;
        userNote = sourceSpread.userNote;
        // Now copy the legs
        clearCurrentLegList();
        for (UserSpreadLeg sourceLeg : sourceSpread.getLegs()) {
            UserSpreadLeg copy = new UserSpreadLeg();
            copy.copyForSettingsDataFrom(sourceLeg);
            legList.add(copy);
        }
    }

    /**
     * Ensures the spread has at least two legs, adding option legs as needed
     */
    public void checkLegListCount() {
        // Pads up to two option legs, with indexes continuing from the current size. One existing
        // leg gets a new leg with index 1; lists of two or more are left alone.
        while (legList.size() < 2) {
            int index = legList.size();
            UserSpreadLeg leg = new UserSpreadLeg();
            leg.setLegType(UserSpreadLeg.LegType.OPTION);
            leg.setLegIndex(index);
            legList.add(leg);
        }
    }

    public String getLegsSummary() {
        StringBuilder sbuf = new StringBuilder();
        for (UserSpreadLeg leg : legList) {
            // A separator goes before every summary except the first, giving "a, b, c".
            if (sbuf.length() > 0) {
                sbuf.append(", ");
            }
            sbuf.append(leg.getLegSummary());
        }
        return sbuf.toString();
    }

    public int getStrategyExchange() {
        // -1 is returned when there are no legs or no leg yields a positive exchange.
        int firstStrategyExchange = -1;
        if (getLegCount() > 0) {
            for (UserSpreadLeg leg : legList) {
                SymbolData underlierSD = leg.getBaseSymbolData();
                SymbolData legSD = leg.getLegSymbolData();
                // For each leg, the underlier exchange comes from the base symbol data. The option
                // exchange is read only when the leg symbol is an option; otherwise both stay 0
                // for the lookup.
                int legUnderlierExchange = 0;
                int legOptionExchange = 0;
                if (underlierSD != null) {
                    legUnderlierExchange = underlierSD.getExchangeInt();
                }
                if (legSD != null && legSD.isAnyOption()) {
                    legOptionExchange = legSD.getExchangeInt();
                }
                int legStrategyExchange = StrategyTemplateCollection.getStrategyExchange(legOptionExchange,
                        legUnderlierExchange);
                // The first positive result wins. Later legs still run the lookup but cannot
                // replace a value already above zero.
                if (firstStrategyExchange <= 0 && legStrategyExchange > 0) {
                    firstStrategyExchange = legStrategyExchange;
                }
            } // end - for each leg
        }
        return firstStrategyExchange;
    }

    public void updateFromMessage(OEMessage message, boolean includeStatus) {
        // A null message is ignored. Each field changes only when the message carries a value for
        // it, so absent tags keep the current values.
        if (message != null) {
            // first, update tags for specific execution report updates
            String clientRefId = message.getString(1091);
            if (clientRefId != null) {
                setClientRefID(clientRefId);
            }
            // update datafeed id
            String responseId = message.getString(1626);
            if (responseId != null) {
                // Goes through setDatafeedID, so the test id override still applies to message
                // updates.
                setDatafeedID(responseId);
            }

            String requestId = getRequestIDFromOEMessage(message);
            if (requestId != null) {
                setRequestOrderID(requestId);
            }
            // Status changes only when includeStatus is set and the message value maps to a known
            // status.
            if (includeStatus) {
                UserSpreadStatus status = getStatusFromOEMessage(message);
                if (status != null) {
                    setStatus(status);
                }
            }
        }
    }

    public static String getRequestIDFromOEMessage(OEMessage message) {
        String requestId = null;
        if (message != null) {
            // Tag 1621 is preferred; tag 17 is read only when 1621 is absent. A null message gives
            // null.
            requestId = message.getString(1621);
            if (requestId == null) {
                requestId = message.getString(17);
            }
        }
        return requestId;
    }

    public static UserSpreadStatus getStatusFromOEMessage(OEMessage message) {
        // The message must be non-null here. The value read from tag 25 maps 14 to OE_REJECTED, 12
        // or 3 to OE_APPROVED, and 1 to OE_PENDING. Any other or absent value gives null, which
        // updateFromMessage treats as no change.
        Long value = message.getLongValue(25);
        if (value != null) {
            if (value.longValue() == 14L) {
                return UserSpreadStatus.OE_REJECTED;
            }
            else if (value.longValue() == 12L
                    || value.longValue() == 3L) {
                return UserSpreadStatus.OE_APPROVED;
            }
            else if (value.longValue() == 1L) {
                return UserSpreadStatus.OE_PENDING;
            }
        }
        return null;
    }

    /*
     * This is for HasSymbol data/callback
     */
    public void setSymbolSubscribeString(String subscribeSymbol) {
        // Same field that saveTo and loadFrom keep under the subscribe symbol key and that
        // toString prints as "symbol".
        this.subscribeSymbol = subscribeSymbol;
    }

    @Override
    public String getSymbolSubscribeString() {
        return subscribeSymbol;
    }
}
