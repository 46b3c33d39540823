/*
 * Lets a type act as a SymbolData by handing every call to another SymbolData returned from
 * getSymbolData(). Each default method fetches that delegate afresh, passes its own arguments
 * through in the same order and returns whatever the delegate returns, adding no logic of its own.
 * Being an interface, it holds no instance state, so attributes, subscriptions, listener lists,
 * counters and flags all live in the delegate and are shared by every wrapper over the same
 * object. An implementing class supplies getSymbolData() and can override single defaults to
 * change just those calls while the rest keep forwarding.
 */
package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.IncrementRuleList;
import com.rentazo.util.UserContext;

import java.util.Collection;
import java.util.List;

/**
 * Extending SymbolData lets a forwarding object be used, and passed as an argument, wherever a
 * SymbolData is expected.
 */
public interface ForwardingSymbolData extends SymbolData
{
    /**
     * The one abstract method declared here, and the target of every default below. It is called
     * on each invocation rather than cached, so an implementation that starts returning a
     * different object switches all later forwarding at once; a caller doing isSubscribed() then
     * subscribeFields() could reach two objects if it changes between them. A null result makes
     * any default throw NullPointerException at the call.
     */
    SymbolData getSymbolData();

    @Override
    default SymbolAttributeData getAttribute(final int inAttributeID) { return getSymbolData().getAttribute(inAttributeID); }

    @Override
    default SymbolAttributeData getAttribute(final SymbolAttributeID inID) { return getSymbolData().getAttribute(inID); }

    @Override
    default List<SymbolAttributeData> getAttributes() { return getSymbolData().getAttributes(); }

    @Override
    default String printAttributes() { return getSymbolData().printAttributes(); }

    @Override
    default TSymInfo getTSymInfo() { return getSymbolData().getTSymInfo(); }

    @Override
    default void setUserData(final DataSource inUserData) { getSymbolData().setUserData(inUserData);}

    @Override
    default DataSource getUserData() { return getSymbolData().getUserData(); }

    @Override
    default boolean removeAttribute(final int inAttributeID) { return getSymbolData().removeAttribute(inAttributeID); }

    @Override
    default boolean isExpired() { return getSymbolData().isExpired(); }

    @Override
    default void setExpired(final boolean inExpired) { getSymbolData().setExpired(inExpired); }

    @Override
    default boolean isSymbolResolved() { return getSymbolData().isSymbolResolved(); }

    @Override
    default boolean isSymbolValid() { return getSymbolData().isSymbolValid(); }

    @Override
    default boolean doOpenHighLowCloseHaveValues() { return getSymbolData().doOpenHighLowCloseHaveValues(); }

    @Override
    default int getCenter() { return getSymbolData().getCenter(); }

    @Override
    default int getExchangeInt() { return getSymbolData().getExchangeInt(); }

    /**
     * Price and volume getters return the delegate's raw values; no scaling or conversion happens
     * here, so a long getter and its double counterpart agree only as far as the delegate keeps
     * them in step.
     */
    @Override
    default long getHigh() { return getSymbolData().getHigh(); }

    @Override
    default double getHighDouble() { return getSymbolData().getHighDouble(); }

    @Override
    default long getLastTrade() { return getSymbolData().getLastTrade(); }

    @Override
    default long getLow() { return getSymbolData().getLow(); }

    @Override
    default double getLowDouble() { return getSymbolData().getLowDouble(); }

    @Override
    default long getClose() { return getSymbolData().getClose(); }

    @Override
    default long getOpen() { return getSymbolData().getOpen(); }

    @Override
    default long getVolume() { return getSymbolData().getVolume(); }

    @Override
    default long getVolAve20() { return getSymbolData().getVolAve20(); }

    @Override
    default double getTickIncrement(final double inPrice) { return getSymbolData().getTickIncrement(inPrice); }

    @Override
    default double getTickIncrementForUISpinnersOnly(final double inPrice) { return getSymbolData().getTickIncrementForUISpinnersOnly(inPrice); }

    @Override
    default long getTickVolume() { return getSymbolData().getTickVolume(); }

    @Override
    default void setSymbolString(final String inSymbolString) { getSymbolData().setSymbolString(inSymbolString); }

    @Override
    default boolean isStock() { return getSymbolData().isStock(); }

    @Override
    default boolean isOption() { return getSymbolData().isOption(); }

    @Override
    default boolean isOptionOPRA() { return getSymbolData().isOptionOPRA();}

    @Override
    default boolean isOptionNonOPRA() { return getSymbolData().isOptionNonOPRA(); }

    @Override
    default boolean isOptionSpecialTick() { return getSymbolData().isOptionSpecialTick();}

    @Override
    default boolean isStockOption() { return getSymbolData().isStockOption(); }

    @Override
    default boolean isIndexOption() { return getSymbolData().isIndexOption(); }

    @Override
    default boolean isAnyOption() { return getSymbolData().isAnyOption(); }

    @Override
    default boolean isFuture() { return getSymbolData().isFuture(); }

    @Override
    default boolean isFutureOption() { return getSymbolData().isFutureOption(); }

    @Override
    default boolean isFutureSpread() { return getSymbolData().isFutureSpread(); }

    @Override
    default boolean isFutureOptionSpread() { return getSymbolData().isFutureOptionSpread(); }

    @Override
    default boolean isFutureMultiLeg() { return getSymbolData().isFutureMultiLeg(); }

    @Override
    default boolean isInterCommoditySpread() { return getSymbolData().isInterCommoditySpread(); }

    @Override
    default boolean isCashItem() { return getSymbolData().isCashItem(); }

    @Override
    default boolean isIndex() { return getSymbolData().isIndex(); }

    @Override
    default boolean isListed() { return getSymbolData().isListed(); }

    @Override
    default boolean isOTC() { return getSymbolData().isOTC(); }

    @Override
    default boolean isLME() { return getSymbolData().isLME(); }

    @Override
    default boolean isLMESpread() { return getSymbolData().isLMESpread(); }

    @Override
    default boolean isUSTreasury() { return getSymbolData().isUSTreasury(); }

    @Override
    default boolean isFXTicketSymbol() { return getSymbolData().isFXTicketSymbol(); }

    @Override
    default String getDisplaySymbolString() { return getSymbolData().getDisplaySymbolString(); }

    @Override
    default String getDisplaySymbolString(final CustomerFieldCompanyID companyID) { return getSymbolData().getDisplaySymbolString(companyID); }

    @Override
    default String getDisplaySymbolString(final boolean doAppendRestrictedIfNeeded) { return getSymbolData().getDisplaySymbolString(doAppendRestrictedIfNeeded); }

    @Override
    default String getExportDisplaySymbolString() { return getSymbolData().getExportDisplaySymbolString(); }

    @Override
    default String getPreferredSymbolString() { return getSymbolData().getPreferredSymbolString(); }

    @Override
    default String getPreferredSymbolString(final UserContext inUserContext) { return getSymbolData().getPreferredSymbolString(inUserContext); }

    @Override
    default String getSubscribedSymbolString() { return getSymbolData().getSubscribedSymbolString(); }

    @Override
    default void setSubscribedSymbolString(final String inSymbolString) { getSymbolData().setSubscribedSymbolString(inSymbolString); }

    @Override
    default void addNewAttributeIDs(final Collection<? extends ILFieldID> inNewAttributeIDs) { getSymbolData().addNewAttributeIDs(inNewAttributeIDs); }

    @Override
    default void addNewAttributeID(final ILFieldID inNewAttributeID) { getSymbolData().addNewAttributeID(inNewAttributeID); }

    @Override
    default void setTSymInfo(final TSymInfo inTSymInfo, final boolean inIsMasterSetting) { getSymbolData().setTSymInfo(inTSymInfo, inIsMasterSetting); }

    @Override
    default void setTSymInfo(final TSymInfo inTSymInfo, final boolean inIsMaster, final boolean inUpdateBaseStatus) { getSymbolData().setTSymInfo(inTSymInfo, inIsMaster, inUpdateBaseStatus); }

    @Override
    default void setTSymInfo(final TSymInfo inTSymInfo) { getSymbolData().setTSymInfo(inTSymInfo); }

    @Override
    default void setIsOption(final boolean inIsOption) { getSymbolData().setIsOption(inIsOption); }

    @Override
    default void putAttribute(final SymbolAttributeData inSAD) { getSymbolData().putAttribute(inSAD); }

    @Override
    default boolean isMarketOpen() { return getSymbolData().isMarketOpen(); }

    @Override
    default boolean isPrimaryMarketOpen() { return getSymbolData().isPrimaryMarketOpen(); }

    @Override
    default long getStartOfMarketGMT() { return getSymbolData().getStartOfMarketGMT(); }

    @Override
    default long getEndOfMarketGMT() { return getSymbolData().getEndOfMarketGMT(); }

    @Override
    default long getNextValidStartOfMarketGMT() { return getSymbolData().getNextValidStartOfMarketGMT(); }

    @Override
    default long getNextValidEndOfMarketGMT() {return getSymbolData().getNextValidEndOfMarketGMT(); }

    @Override
    default int getLastAskCenter() { return getSymbolData().getLastAskCenter(); }

    @Override
    default int getLastBidCenter() { return getSymbolData().getLastBidCenter(); }

    @Override
    default int getLastTradeCenter() { return getSymbolData().getLastTradeCenter(); }

    @Override
    default int getProductType() { return getSymbolData().getProductType(); }

    @Override
    default boolean isFraction() { return getSymbolData().isFraction(); }

    @Override
    default int getServerPriceBase() { return getSymbolData().getServerPriceBase(); }

    @Override
    default int getDisplayPriceBase() { return getSymbolData().getDisplayPriceBase(); }

    @Override
    default void setServerPriceBase(final int inServerPriceBase) { getSymbolData().setServerPriceBase(inServerPriceBase); }

    @Override
    default void setDisplayPriceBase(final int inDisplayPriceBase) { getSymbolData().setDisplayPriceBase(inDisplayPriceBase); }

    @Override
    default long getBBGScalingFactor() { return getSymbolData().getBBGScalingFactor(); }

    @Override
    default int compareTo(final SymbolData inSymbolToCompare) { return getSymbolData().compareTo(inSymbolToCompare); }

    @Override
    default boolean equalsIgnoreCenter(final Object inObject) { return getSymbolData().equalsIgnoreCenter(inObject); }

    @Override
    default boolean isRestricted(final String inBrokerCode) { return getSymbolData().isRestricted(inBrokerCode); }

    @Override
    default boolean isRestricted(final String inBrokerCode, final CustomerFieldCompanyID inPrimaryCompanyID) { return getSymbolData().isRestricted(inBrokerCode, inPrimaryCompanyID); }

    @Override
    default boolean isRestricted(final String inBrokerCode, final CustomerFieldCompanyID inPrimaryCompanyID, final int inSettlementType) { return getSymbolData().isRestricted(inBrokerCode, inPrimaryCompanyID, inSettlementType); }

    @Override
    default boolean isRestrictedOverride(final String inBroker, final CustomerFieldCompanyID inPrimaryCompanyID, final int inSettlementType) { return getSymbolData().isRestrictedOverride(inBroker, inPrimaryCompanyID, inSettlementType); }

    @Override
    default void subscribeFID(final FieldID inFieldID) { getSymbolData().subscribeFID(inFieldID); }

    @Override
    default void subscribeFIDs(List<ILFieldID> inPendingFieldSubscriptions) { getSymbolData().subscribeFIDs(inPendingFieldSubscriptions); }

    @Override
    default int getTotalSubscriptionCount() { return getSymbolData().getTotalSubscriptionCount(); }

    @Override
    default int incrementInQueueSubscriberCount() { return getSymbolData().incrementInQueueSubscriberCount(); }

    @Override
    default int decrementInQueueSubscriberCount() { return getSymbolData().decrementInQueueSubscriberCount(); }

    @Override
    default int getInQueueSubscriberCount() { return getSymbolData().getInQueueSubscriberCount(); }

    @Override
    default boolean isSubscribedReal() { return getSymbolData().isSubscribedReal(); }

    @Override
    default void setIsSubscribedReal(final boolean inSubscribed) { getSymbolData().setIsSubscribedReal(inSubscribed); }

    @Override
    default boolean compareAndSetSubscribedReal(final boolean inNeedFullRefresh, final boolean inNeedSubscriptionNotify) { return getSymbolData().compareAndSetSubscribedReal(inNeedFullRefresh, inNeedSubscriptionNotify); }

    @Override
    default void setSDKTmpSubscription(final boolean inSDKTmpSubscription) { getSymbolData().setSDKTmpSubscription(inSDKTmpSubscription); }

    @Override
    default boolean getAndClearSDKTmpSubscription() { return getSymbolData().getAndClearSDKTmpSubscription(); }

    @Override
    default void synchronousWaitForSymbolRefresh() { getSymbolData().synchronousWaitForSymbolRefresh(); }

    @Override
    default String getAlternateID(final String inKey) { return getSymbolData().getAlternateID(inKey); }

    @Override
    default String getRentazoSymbol() { return getSymbolData().getRentazoSymbol(); }

    @Override
    default String getSecurityID() { return getSymbolData().getSecurityID(); }

    @Override
    default String getSecuritySourceID() { return getSymbolData().getSecuritySourceID(); }

    @Override
    default String getCountryCode() { return getSymbolData().getCountryCode(); }

    @Override
    default SymbologyInfo getSymbologyInfo() { return getSymbolData().getSymbologyInfo(); }

    @Override
    default void addRefreshListener(final SymbologyInfo inSymbolData, final NSymbolRefreshListener inListener) { getSymbolData().addRefreshListener(inSymbolData, inListener); }

    @Override
    default void setFieldSubcribed(final int inField) { getSymbolData().setFieldSubcribed(inField); }

    @Override
    default void setFieldSubscribed(final SymbolAttributeID inField) { getSymbolData().setFieldSubscribed(inField); }

    @Override
    default boolean isFieldSubscriptionNeeded(final Collection<FieldID> inFields) { return getSymbolData().isFieldSubscriptionNeeded(inFields); }

    @Override
    default void addSymbolChangedListener(final SymbologyInfo inSymbolData, final NSymbolChangedListener inListener) { getSymbolData().addSymbolChangedListener(inSymbolData, inListener); }

    @Override
    default void addSymbolChangedListener(final SymbologyInfo inSymbolData, final NSymbolChangedListener inListener, final boolean inWriteTrace) { getSymbolData().addSymbolChangedListener(inSymbolData, inListener, inWriteTrace); }

    @Override
    default boolean removeSymbolChangedListener(final NSymbolChangedListener inListener) { return getSymbolData().removeSymbolChangedListener(inListener); }

    @Override
    default void addPeerSymbolChangedListener(final SymbologyInfo inSymbolData, final NSymbolChangedListener inListener) { getSymbolData().addPeerSymbolChangedListener(inSymbolData, inListener); }

    @Override
    default void removePeerSymbolChangedListener(final NSymbolChangedListener inListener) { getSymbolData().removePeerSymbolChangedListener(inListener); }

    @Override
    default int getErrorCode() { return getSymbolData().getErrorCode(); }

    @Override
    default SymbologyInfo getRentazoSymbologyInfo() { return getSymbolData().getRentazoSymbologyInfo(); }

    @Override
    default SymbologyInfo getPreferredSymbologyInfo() { return getSymbolData().getPreferredSymbologyInfo(); }

    @Override
    default SymbologyInfo getRentazoTrueSymbologyInfo() { return getSymbolData().getRentazoTrueSymbologyInfo(); }

    @Override
    default void stopNotification(final NSymbolChangedListener inListener) { getSymbolData().stopNotification(inListener); }

    @Override
    default void notifySymbolChangedListeners(final NSymbolChangedEvent inEventToNotify) { getSymbolData().notifySymbolChangedListeners(inEventToNotify); }

    @Override
    default boolean isShortRestricted(final String inBrokerCode, final CustomerFieldCompanyID inPrimaryCompanyID, final int inSettlementType) { return getSymbolData().isShortRestricted(inBrokerCode, inPrimaryCompanyID, inSettlementType); }

    @Override
    default boolean isSubscribed() { return getSymbolData().isSubscribed(); }

    @Override
    default void resetFieldsSubscribed() { getSymbolData().resetFieldsSubscribed(); }

    @Override
    default void subscribeFields(final boolean inSubscribeToNewsFields) { getSymbolData().subscribeFields(inSubscribeToNewsFields); }

    @Override
    default void subscribePendingFieldSubscriptions() { getSymbolData().subscribePendingFieldSubscriptions(); }

    @Override
    default void subscribeOEFields() { getSymbolData().subscribeOEFields(); }

    @Override
    default void resetOEFieldsSubscribed() { getSymbolData().resetOEFieldsSubscribed(); }

    @Override
    default boolean isNewsFieldSubscribed() { return getSymbolData().isNewsFieldSubscribed(); }

    @Override
    default void setNewsFieldSubscribed(final boolean inNewsFieldSubscribed) { getSymbolData().setNewsFieldSubscribed(inNewsFieldSubscribed); }

    @Override
    default void unSubscribeFields() { getSymbolData().unSubscribeFields(); }

    @Override
    default void dumpListeners(final StringBuilder inStringBuffer) { getSymbolData().dumpListeners(inStringBuffer); }

    @Override
    default void dumpListenersCompact(final StringBuilder inStringBuffer) { getSymbolData().dumpListenersCompact(inStringBuffer); }

    @Override
    default void cleanup() { getSymbolData().cleanup(); }

    @Override
    default boolean centersEqual(final int inCenter, final boolean inRespectENCenters, final boolean inRespectTrueCenter) { return getSymbolData().centersEqual(inCenter, inRespectENCenters, inRespectTrueCenter); }

    @Override
    default DoubleAD putDoubleAttribute(final int inAttributeID, final double inValue, final int inTimeStamp) { return getSymbolData().putDoubleAttribute(inAttributeID, inValue, inTimeStamp); }

    @Override
    default LongAD putSizeAttribute(final int inAttributeID, final long inValue, final int inTimeStamp) { return getSymbolData().putSizeAttribute(inAttributeID, inValue, inTimeStamp); }

    @Override
    default PriceAD putPriceAttribute(final int inAttributeID, final long inValue, final boolean inNotifyIfCreate, final TSymInfo inTSymInfo, final int inTimeStamp) { return getSymbolData().putPriceAttribute(inAttributeID, inValue, inNotifyIfCreate, inTSymInfo, inTimeStamp); }

    @Override
    default void addAlternateID(final String inKey, final String inValue) { getSymbolData().addAlternateID(inKey, inValue); }

    @Override
    default void notifyTradeBidAsk(final int inExchangeCenter, final SymbolData inSymData, final PriceAD inPriceAD, final LongAD inSizeAD, final int inTimeStamp, final int inGenusType, final boolean inIsNew, final int nonExchangeCenter) { getSymbolData().notifyTradeBidAsk(inExchangeCenter, inSymData, inPriceAD, inSizeAD, inTimeStamp, inGenusType, inIsNew, nonExchangeCenter); }

    @Override
    default void notifyTradeBidAsk(final int inExchangeCenter, final SymbolData inSymData, final PriceAD inPriceAD, final LongAD inSizeAD, final int inTimeStamp, final int inGenusType, final boolean inIsNew, final int nonExchangeCenter, final boolean inAddBBGExempt) { getSymbolData().notifyTradeBidAsk(inExchangeCenter, inSymData, inPriceAD, inSizeAD, inTimeStamp, inGenusType, inIsNew, nonExchangeCenter, inAddBBGExempt); }

    @Override
    default void notifyTradeBidAsk(final int inExchangeCenter, final SymbolData inSymData, final PriceAD inPriceAD, final LongAD inSizeAD, final DoubleAD inSizeFractionAD, final int inTimeStamp, final int inGenusType, final boolean inIsNew, final int nonExchangeCenter) { getSymbolData().notifyTradeBidAsk(inExchangeCenter, inSymData, inPriceAD, inSizeAD, inSizeFractionAD, inTimeStamp, inGenusType, inIsNew, nonExchangeCenter); }

    @Override
    default void notifyTradeBidAsk(final int inExchangeCenter, final SymbolData inSymData, final PriceAD inPriceAD, final LongAD inSizeAD, final DoubleAD inSizeFractionAD, final int inTimeStamp, final int inGenusType, final boolean inIsNew, final int nonExchangeCenter, final boolean inAddBBGExempt) { getSymbolData().notifyTradeBidAsk(inExchangeCenter, inSymData, inPriceAD, inSizeAD, inSizeFractionAD, inTimeStamp, inGenusType, inIsNew, nonExchangeCenter, inAddBBGExempt); }

    @Override
    default void setTimeSeconds(final int inTimeSeconds) { getSymbolData().setTimeSeconds(inTimeSeconds); }

    @Override
    default void updateNewTradeInfo(final PriceAD inTradeValue, final LongAD inSizeValue, final int inRealAttributeID) { getSymbolData().updateNewTradeInfo(inTradeValue, inSizeValue, inRealAttributeID); }

    @Override
    default void checkForAllInformation() { getSymbolData().checkForAllInformation(); }

    @Override
    default void setRequestID(final int inRequestID) { getSymbolData().setRequestID(inRequestID); }

    @Override
    default void updateECNVolume(final LongAD inVolume) { getSymbolData().updateECNVolume(inVolume); }

    @Override
    default BooleanAD putBooleanAttribute(final int inAttributeID, final boolean inValue, final int inTimeStamp) { return getSymbolData().putBooleanAttribute(inAttributeID, inValue, inTimeStamp); }

    @Override
    default StringAD putStringAttribute(final int inAttributeID, final String inValue, final int inTimeStamp) { return getSymbolData().putStringAttribute(inAttributeID, inValue, inTimeStamp); }

    @Override
    default TimeAD putTimeAttribute(final int inAttributeID, final int inValue, final int inTimeStamp) { return getSymbolData().putTimeAttribute(inAttributeID, inValue, inTimeStamp); }

    @Override
    default void setCompanyName(final String inCompanyName) { getSymbolData().setCompanyName(inCompanyName); }

    @Override
    default void setProductType(final int inProductType) { getSymbolData().setProductType(inProductType); }

    @Override
    default void updateHighLowOpen(final PriceAD inPriceAD) { getSymbolData().updateHighLowOpen(inPriceAD); }

    @Override
    default DoubleAD incrementAttribute(final int inAttributeID, final int inNumToIncrement) { return getSymbolData().incrementAttribute(inAttributeID, inNumToIncrement); }

    @Override
    default int getRequestID() { return getSymbolData().getRequestID(); }

    @Override
    default boolean equals(final TSymInfo inTSymInfo, final boolean inCheckRawCenterOnly) { return getSymbolData().equals(inTSymInfo, inCheckRawCenterOnly); }

    @Override
    default void setCusip(final String inCusip) { getSymbolData().setCusip(inCusip); }

    @Override
    default boolean isFieldSubscribed(final int inSymbolAttribute) { return getSymbolData().isFieldSubscribed(inSymbolAttribute); }

    @Override
    default boolean isBuyRestricted(final String inBrokerCode, final CustomerFieldCompanyID inPrimaryCompanyID, final int inSettlementType) { return getSymbolData().isBuyRestricted(inBrokerCode, inPrimaryCompanyID, inSettlementType); }

    @Override
    default boolean isSellRestricted(final String inBrokerCode, final CustomerFieldCompanyID inPrimaryCompanyID, final int inSettlementType) { return getSymbolData().isSellRestricted(inBrokerCode, inPrimaryCompanyID, inSettlementType); }

    @Override
    default void updateVolumes(final PriceAD inTradeValue, final LongAD inSizeValue, final int inRealAttributeID) { getSymbolData().updateVolumes(inTradeValue, inSizeValue, inRealAttributeID); }

    @Override
    default List<ILFieldID> getPendingFieldSubscriptions() { return getSymbolData().getPendingFieldSubscriptions(); }

    @Override
    default void addPendingFieldSubscription(final ILFieldID inField) { getSymbolData().addPendingFieldSubscription(inField); }

    @Override
    default boolean isRequestComplete() { return getSymbolData().isRequestComplete(); }

    @Override
    default boolean isRequestCompleteBasic() { return getSymbolData().isRequestCompleteBasic(); }

    @Override
    default void setRequestComplete(final boolean inIsRequestComplete) { getSymbolData().setRequestComplete(inIsRequestComplete); }

    @Override
    default void setRequestComplete(final boolean inIsRequestComplete, final short inErrorCode) { getSymbolData().setRequestComplete(inIsRequestComplete, inErrorCode); }

    @Override
    default String getPrimaryMktListing() { return getSymbolData().getPrimaryMktListing(); }

    @Override
    default long findPosition(final CustomerFieldCompanyID inPrimaryCompanyID, final boolean inFindLatestPosition) { return getSymbolData().findPosition(inPrimaryCompanyID, inFindLatestPosition); }

    @Override
    default LongAD findPositionAD(final CustomerFieldCompanyID inPrimaryCompanyID, final boolean inFindLatestPosition) { return getSymbolData().findPositionAD(inPrimaryCompanyID, inFindLatestPosition); }

    @Override
    default boolean isSyntheticSymbol() { return getSymbolData().isSyntheticSymbol(); }

    @Override
    default void setSyntheticSymbol(final boolean inIsSyntheticSymbol) { getSymbolData().setSyntheticSymbol(inIsSyntheticSymbol); }

    @Override
    default void setSymbologyInfo(final SymbologyInfo symbologyInfo) { getSymbolData().setSymbologyInfo(symbologyInfo); }

    @Override
    default int getResolveErrorCode() { return getSymbolData().getResolveErrorCode(); }

    @Override
    default SymbolAttributeData getAttributeSynchronous(final SymbolAttributeID inID) { return getSymbolData().getAttributeSynchronous(inID); }

    @Override
    default SymbolAttributeData getAttributeSynchronous(final SymbolAttributeID inID, final long inTimeout) { return getSymbolData().getAttributeSynchronous(inID, inTimeout); }

    @Override
    default void updateOpen(final long inPrice) { getSymbolData().updateOpen(inPrice); }

    @Override
    default boolean isNewLow(final long inPrice) { return getSymbolData().isNewLow(inPrice); }

    @Override
    default boolean isNewHigh(final long inPrice) { return getSymbolData().isNewHigh(inPrice); }

    @Override
    default boolean isRequestedThroughBloomberg() { return getSymbolData().isRequestedThroughBloomberg(); }

    @Override
    default void setRequestedThroughBloomberg(final boolean inIsRequested) { getSymbolData().setRequestedThroughBloomberg(inIsRequested); }

    @Override
    default boolean isSubscribedThroughBloomberg() { return getSymbolData().isSubscribedThroughBloomberg(); }

    @Override
    default void setSubscribedThroughBloomberg(final boolean inIsSubscribed) { getSymbolData().setSubscribedThroughBloomberg(inIsSubscribed); }

    @Override
    default SymbolAttributeData findCustomerField(final CustomerFieldID inFieldID,
                                                  final CustomerFieldCompanyID inCompanyID,
                                                  final boolean inAddFieldToQueryQueue) { return getSymbolData().findCustomerField(inFieldID, inCompanyID, inAddFieldToQueryQueue); }

    @Override
    default MultiValuedAD findMultiValuedCustomerField(final CustomerFieldID inFieldID,
                                                       final CustomerFieldCompanyID inCompanyID,
                                                       final boolean inAddFieldToQueryQueue) { return getSymbolData().findMultiValuedCustomerField(inFieldID, inCompanyID, inAddFieldToQueryQueue); }

    @Override
    default void removeWhitelistAttributes() { getSymbolData().removeWhitelistAttributes(); }

    @Override
    default void clearOEAttributes() { getSymbolData().clearOEAttributes(); }

    @Override
    default boolean exchangeHasNoUnderlierMarketData() { return getSymbolData().exchangeHasNoUnderlierMarketData(); }

    @Override
    default boolean removeSymbolChangedListener(final NSymbolChangedListener inListener, final boolean inWriteTrace) { return getSymbolData().removeSymbolChangedListener(inListener, inWriteTrace); }

    @Override
    default boolean isAlternateIdsSet() { return getSymbolData().isAlternateIdsSet(); }

    @Override
    default void replaceAttribute(final SymbolAttributeData inAttributeData) { getSymbolData().replaceAttribute(inAttributeData); }

    @Override
    default void reCalculatePrices(final long inOldMultiplier, final long inNewMultiplier) { getSymbolData().reCalculatePrices(inOldMultiplier, inNewMultiplier); }

    @Override
    default void cancelEndOfDayTask() { getSymbolData().cancelEndOfDayTask(); }

    @Override
    default long setCycleTime(final long inCycleTime) { return getSymbolData().setCycleTime(inCycleTime); }

    @Override
    default long getCycleTime() { return getSymbolData().getCycleTime(); }

    @Override
    default boolean hasTickRules() { return getSymbolData().hasTickRules(); }

    @Override
    default void addTickRule(final double inHigh, final double inIncrement) { getSymbolData().addTickRule(inHigh, inIncrement); }

    @Override
    default IncrementRuleList getTickRules() { return getSymbolData().getTickRules(); }

    @Override
    default boolean isHTMLRequested() { return getSymbolData().isHTMLRequested(); }

    @Override
    default void setHTMLRequested(final boolean inIsHTMLRequested) { getSymbolData().setHTMLRequested(inIsHTMLRequested); }
}
