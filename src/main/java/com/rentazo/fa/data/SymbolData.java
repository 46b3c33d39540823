/*
 * Declares what one symbol's market data offers: attributes keyed by field ID, its resolved symbol
 * information (TSymInfo) and the type tests, prices and market hours read from it, restriction
 * checks per broker and company, field subscription and request state, and listener registration
 * and notification. Attributes call back into this interface. SymbolAttributeData asks it for user
 * data, and SymbolDisplayAD and SymbolNameAD read its display string, option state and other
 * attributes each time they produce a value. Only the two default methods at the end carry code;
 * implementations supply the rest.
 */
package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.IncrementRuleList;
import com.rentazo.util.OEUtil;
import com.rentazo.util.UserContext;
import java.util.Collection;
import java.util.List;

/**
 * The market-data object of one symbol: its attributes (field values keyed by field ID), its
 * resolved symbol information, its subscription state and the listeners told of its changes.
 * SymbolDataImpl is the implementation; ForwardingSymbolData wraps another instance.
 */
public interface SymbolData
{
    /**
     * The callers shown, SymbolCollectionData.sort and SymbolNameAD, check the result for null and
     * treat null as an absent field.
     */
    SymbolAttributeData getAttribute(int inAttributeID);
    /**
     * SymbolAttributeID compares and hashes by field ID alone. A plain key built from the number
     * therefore matches an attribute stored under a subclass key that carries more, such as an
     * order-entry key.
     */
    SymbolAttributeData getAttribute(SymbolAttributeID inID);
    List<SymbolAttributeData> getAttributes();
    String printAttributes();
    /**
     * While this is null, getInstrumentType returns 0 and SymbolDisplayAD reports that no value
     * has returned.
     */
    TSymInfo getTSymInfo();
    void setUserData(DataSource inUserData);
    /**
     * This may be null; SymbolAttributeData.getUserData then falls back to the master user's data.
     */
    DataSource getUserData();
    boolean removeAttribute(int inAttributeID);
    boolean isExpired();
    void setExpired(boolean inExpired);
    /**
     * SymbolStringEntry.getRentazoString reads getRentazoSymbol only once this is true, and
     * returns null before that.
     */
    boolean isSymbolResolved();
    boolean isSymbolValid();
    boolean doOpenHighLowCloseHaveValues();
    int getCenter();
    int getExchangeInt();
    /**
     * Prices appear in two forms: long values (high, low, open, close, last trade) and double
     * variants for high and low only.
     */
    long getHigh();
    double getHighDouble();
    long getLastTrade();
    long getLow();
    double getLowDouble();
    long getClose();
    long getOpen();
    long getVolume();
    long getVolAve20();
    /**
     * Both tick lookups take a price. The tick rules declared further down pair an upper price
     * with an increment and are held as an IncrementRuleList.
     */
    double getTickIncrement(double inPrice);
    double getTickIncrementForUISpinnersOnly(double inPrice);
    long getTickVolume();
    void setSymbolString(String inSymbolString);
    boolean isStock();
    boolean isOption();
    boolean isOptionOPRA();
    boolean isOptionNonOPRA();
    boolean isOptionSpecialTick();
    boolean isStockOption();
    boolean isIndexOption();
    /**
     * SymbolNameAD tests this to decide whether to build an option description instead of
     * returning the stored company name.
     */
    boolean isAnyOption();
    boolean isFuture();
    boolean isFutureOption();
    boolean isFutureSpread();
    boolean isFutureOptionSpread();
    boolean isFutureMultiLeg();
    boolean isInterCommoditySpread();
    boolean isCashItem();
    boolean isIndex();
    boolean isListed();
    boolean isOTC();
    boolean isLME();
    boolean isLMESpread();
    boolean isUSTreasury();
    boolean isFXTicketSymbol();
    /**
     * SymbolDisplayAD reads this on every getValue and shows a null result as an empty string. The
     * overloads take a customer-field company ID or the flag doAppendRestrictedIfNeeded.
     */
    String getDisplaySymbolString();
    String getDisplaySymbolString(CustomerFieldCompanyID companyID);
    String getDisplaySymbolString(boolean doAppendRestrictedIfNeeded);
    String getExportDisplaySymbolString();
    String getPreferredSymbolString();
    String getPreferredSymbolString(UserContext inUserContext);
    String getSubscribedSymbolString();
    void setSubscribedSymbolString(String inSymbolString);
    void addNewAttributeIDs(Collection<? extends ILFieldID> inNewAttributeIDs);
    void addNewAttributeID(ILFieldID inNewAttributeID);
    /**
     * The three forms differ only in the boolean flags they add. getInstrumentType and
     * SymbolDisplayAD later read the symbol information through getTSymInfo.
     */
    void setTSymInfo(TSymInfo inTSymInfo, boolean inIsMasterSetting);
    void setTSymInfo(TSymInfo inTSymInfo, boolean inIsMaster, boolean inUpdateBaseStatus);
    void setTSymInfo(TSymInfo inTSymInfo);
    void setIsOption(boolean inIsOption);
    /**
     * The attribute carries its own key through getID, so no separate field ID is passed;
     * replaceAttribute further down takes the same single argument.
     */
    void putAttribute(SymbolAttributeData inSAD);
    boolean isMarketOpen();
    boolean isPrimaryMarketOpen();
    long getStartOfMarketGMT();
    long getEndOfMarketGMT();
    long getNextValidStartOfMarketGMT();
    long getNextValidEndOfMarketGMT();
    int getLastAskCenter();
    int getLastBidCenter();
    int getLastTradeCenter();
    int getProductType();
    boolean isFraction();
    /**
     * Server and display price bases are separate values with separate setters.
     */
    int getServerPriceBase();
    int getDisplayPriceBase();
    void setServerPriceBase(int inServerPriceBase);
    void setDisplayPriceBase(int inDisplayPriceBase);
    long getBBGScalingFactor();
    /**
     * SymbolData does not extend Comparable, so this compareTo is a plain method and code that
     * needs a Comparable cannot take a SymbolData directly.
     */
    int compareTo(SymbolData inSymbolToCompare);
    boolean equalsIgnoreCenter(Object inObject);
    /**
     * Each overload adds one input: broker code, then primary company, then settlement type. The
     * override, short, buy and sell checks take all three.
     */
    boolean isRestricted(String inBrokerCode);
    boolean isRestricted(String inBrokerCode, CustomerFieldCompanyID inPrimaryCompanyID);
    boolean isRestricted(String inBrokerCode, CustomerFieldCompanyID inPrimaryCompanyID, int inSettlementType);
    boolean isRestrictedOverride(String inBroker, CustomerFieldCompanyID inPrimaryCompanyID, int inSettlementType);
    void subscribeFID(FieldID inFieldID);
    void subscribeFIDs(List<ILFieldID> inPendingFieldSubscriptions);
    int getTotalSubscriptionCount();
    /**
     * The interface has no setter for this count. It moves only through the increment and
     * decrement calls, each returning an int, and is read with getInQueueSubscriberCount.
     */
    int incrementInQueueSubscriberCount();
    int decrementInQueueSubscriberCount();
    int getInQueueSubscriberCount();
    boolean isSubscribedReal();
    void setIsSubscribedReal(boolean inSubscribed);
    boolean compareAndSetSubscribedReal(boolean inNeedFullRefresh, boolean inNeedSubscriptionNotify);
    void setSDKTmpSubscription(boolean inSDKTmpSubscription);
    boolean getAndClearSDKTmpSubscription();
    void synchronousWaitForSymbolRefresh();
    String getAlternateID(String inKey);
    String getRentazoSymbol();
    String getSecurityID();
    String getSecuritySourceID();
    String getCountryCode();
    SymbologyInfo getSymbologyInfo();
    /**
     * Registration pairs each listener with a SymbologyInfo. The three-argument
     * addSymbolChangedListener adds a trace flag, which the two-argument
     * removeSymbolChangedListener further down mirrors.
     */
    void addRefreshListener(SymbologyInfo inSymbolData, NSymbolRefreshListener inListener);
    void setFieldSubcribed(int inField);
    void setFieldSubscribed(SymbolAttributeID inField);
    boolean isFieldSubscriptionNeeded(Collection<FieldID> inFields);
    void addSymbolChangedListener(SymbologyInfo inSymbolData, NSymbolChangedListener inListener);
    void addSymbolChangedListener(SymbologyInfo inSymbolData, NSymbolChangedListener inListener, boolean inWriteTrace);
    boolean removeSymbolChangedListener(NSymbolChangedListener inListener);
    void addPeerSymbolChangedListener(SymbologyInfo inSymbolData, NSymbolChangedListener inListener);
    void removePeerSymbolChangedListener(NSymbolChangedListener inListener);
    int getErrorCode();
    SymbologyInfo getRentazoSymbologyInfo();
    SymbologyInfo getPreferredSymbologyInfo();
    SymbologyInfo getRentazoTrueSymbologyInfo();
    void stopNotification(NSymbolChangedListener inListener);
    void notifySymbolChangedListeners(NSymbolChangedEvent inEventToNotify);
    boolean isShortRestricted(String inBrokerCode, CustomerFieldCompanyID inPrimaryCompanyID, int inSettlementType);
    boolean isSubscribed();
    void resetFieldsSubscribed();
    void subscribeFields(boolean inSubscribeToNewsFields);
    void subscribePendingFieldSubscriptions();
    void subscribeOEFields();
    void resetOEFieldsSubscribed();
    boolean isNewsFieldSubscribed();
    void setNewsFieldSubscribed(boolean inNewsFieldSubscribed);
    void unSubscribeFields();
    void dumpListeners(StringBuilder inStringBuffer);
    void dumpListenersCompact(StringBuilder inStringBuffer);
    void cleanup();
    boolean centersEqual(int inCenter, boolean inRespectENCenters, boolean inRespectTrueCenter);
    /**
     * Each typed put returns a typed attribute and takes an int time stamp, the same type
     * SymbolAttributeData.setTimeStamp accepts. The price form also takes a TSymInfo and the flag
     * inNotifyIfCreate.
     */
    DoubleAD putDoubleAttribute(int inAttributeID, double inValue, int inTimeStamp);
    LongAD putSizeAttribute(int inAttributeID, long inValue, int inTimeStamp);
    PriceAD putPriceAttribute(int inAttributeID, long inValue, boolean inNotifyIfCreate, TSymInfo inTSymInfo, int inTimeStamp);
    void addAlternateID(String inKey, String inValue);
    /**
     * There are four overloads: with or without a DoubleAD size fraction, each with or without
     * inAddBBGExempt. All of them take the exchange and non-exchange centers, price and size
     * attributes, a time stamp and a genus type.
     */
    void notifyTradeBidAsk(int inExchangeCenter, SymbolData inSymData, PriceAD inPriceAD, LongAD inSizeAD, int inTimeStamp, int inGenusType, boolean inIsNew, int nonExchangeCenter);
    void notifyTradeBidAsk(int inExchangeCenter, SymbolData inSymData, PriceAD inPriceAD, LongAD inSizeAD, int inTimeStamp, int inGenusType, boolean inIsNew, int nonExchangeCenter, boolean inAddBBGExempt);
    void notifyTradeBidAsk(int inExchangeCenter, SymbolData inSymData, PriceAD inPriceAD, LongAD inSizeAD, DoubleAD inSizeFractionAD, int inTimeStamp, int inGenusType, boolean inIsNew, int nonExchangeCenter);
    void notifyTradeBidAsk(int inExchangeCenter, SymbolData inSymData, PriceAD inPriceAD, LongAD inSizeAD, DoubleAD inSizeFractionAD, int inTimeStamp, int inGenusType, boolean inIsNew, int nonExchangeCenter, boolean inAddBBGExempt);
    void setTimeSeconds(int inTimeSeconds);
    void updateNewTradeInfo(PriceAD inTradeValue, LongAD inSizeValue, int inRealAttributeID);
    void checkForAllInformation();
    void setRequestID(int inRequestID);
    void updateECNVolume(LongAD inVolume);
    BooleanAD putBooleanAttribute(int inAttributeID, boolean inValue, int inTimeStamp);
    StringAD putStringAttribute(int inAttributeID, String inValue, int inTimeStamp);
    TimeAD putTimeAttribute(int inAttributeID, int inValue, int inTimeStamp);
    void setCompanyName(String inCompanyName);
    void setProductType(int inProductType);
    void updateHighLowOpen(PriceAD inPriceAD);
    DoubleAD incrementAttribute(int inAttributeID, int inNumToIncrement);
    int getRequestID();
    boolean equals(TSymInfo inTSymInfo, boolean inCheckRawCenterOnly);
    void setCusip(String inCusip);
    boolean isFieldSubscribed(int inSymbolAttribute);
    boolean isBuyRestricted(String inBrokerCode, CustomerFieldCompanyID inPrimaryCompanyID, int inSettlementType);
    boolean isSellRestricted(String inBrokerCode, CustomerFieldCompanyID inPrimaryCompanyID, int inSettlementType);
    void updateVolumes(PriceAD inTradeValue, LongAD inSizeValue, int inRealAttributeID);
    /**
     * The pending list has the same List<ILFieldID> type that subscribeFIDs accepts; entries are
     * added one at a time through addPendingFieldSubscription.
     */
    List<ILFieldID> getPendingFieldSubscriptions();
    void addPendingFieldSubscription(ILFieldID inField);
    boolean isRequestComplete();
    boolean isRequestCompleteBasic();
    /**
     * The second form also takes a short error code, while getErrorCode and getResolveErrorCode
     * return int.
     */
    void setRequestComplete(boolean inIsRequestComplete);
    void setRequestComplete(boolean inIsRequestComplete, short inErrorCode);
    String getPrimaryMktListing();
    long findPosition(CustomerFieldCompanyID inPrimaryCompanyID, boolean inFindLatestPosition);
    LongAD findPositionAD(CustomerFieldCompanyID inPrimaryCompanyID, boolean inFindLatestPosition);
    boolean isSyntheticSymbol();
    void setSyntheticSymbol(boolean inIsSyntheticSymbol);
    void setSymbologyInfo(SymbologyInfo symbologyInfo);
    int getResolveErrorCode();
    /**
     * There are two forms: one takes a long timeout, and the other has no bound in its signature.
     */
    SymbolAttributeData getAttributeSynchronous(SymbolAttributeID inID);
    SymbolAttributeData getAttributeSynchronous(SymbolAttributeID inID, long inTimeout);
    void updateOpen(long inPrice);
    boolean isNewLow(long inPrice);
    boolean isNewHigh(long inPrice);
    boolean isRequestedThroughBloomberg();
    void setRequestedThroughBloomberg(boolean inIsRequested);
    boolean isSubscribedThroughBloomberg();
    void setSubscribedThroughBloomberg(boolean inIsSubscribed);
    /**
     * A customer field needs both a field ID and a company ID, plus the flag
     * inAddFieldToQueryQueue. A multi-valued field comes back through the separate MultiValuedAD
     * lookup.
     */
    SymbolAttributeData findCustomerField(CustomerFieldID inFieldID, CustomerFieldCompanyID inCompanyID, boolean inAddFieldToQueryQueue);
    MultiValuedAD findMultiValuedCustomerField(CustomerFieldID inFieldID, CustomerFieldCompanyID inCompanyID, boolean inAddFieldToQueryQueue);
    void removeWhitelistAttributes();
    void clearOEAttributes();
    boolean exchangeHasNoUnderlierMarketData();
    boolean removeSymbolChangedListener(NSymbolChangedListener inListener, boolean inWriteTrace);
    boolean isAlternateIdsSet();
    void replaceAttribute(SymbolAttributeData inAttributeData);
    void reCalculatePrices(long inOldMultiplier, long inNewMultiplier);
    void cancelEndOfDayTask();
    long setCycleTime(long inCycleTime);
    long getCycleTime();
    boolean hasTickRules();
    void addTickRule(double inHigh, double inIncrement);
    IncrementRuleList getTickRules();
    boolean isHTMLRequested();
    void setHTMLRequested(boolean inIsHTMLRequested);

    /**
     * The instrument type of the resolved symbol (see InstrumentTypeEnum); 0 before it is
     * resolved.
     */
    default int getInstrumentType()
    {
        // Reading it once into a local means the null check and getType act on the same object,
        // even if setTSymInfo replaces it between the two calls.
        TSymInfo tSymInfo = getTSymInfo();
        // The value 0 stands for unresolved here, so a caller cannot tell it apart from a resolved
        // symbol whose type is itself 0.
        return tSymInfo != null ? tSymInfo.getType() : 0;
    }

    /**
     * The order-entry security type of the symbol.
     */
    default int getSecurityType()
    {
        // Implementations that do not override this take the type from OEUtil, which receives the
        // whole symbol rather than only its TSymInfo.
        return OEUtil.getSecurityType(this);
    }
}
