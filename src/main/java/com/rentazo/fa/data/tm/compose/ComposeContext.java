package com.rentazo.fa.data.tm.compose;

import akka.actor.ActorRef;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.UpdateType;
import com.rentazo.fa.data.tm.calculator.field.OrderStatusCalculator;
import com.rentazo.fa.data.tm.calculator.field.TargetStatusCalculator;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.multileg.PairsTMUtil;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.ServiceMessages;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.map.mutable.primitive.LongObjectHashMap;

/**
 * ComposeContext This class will contain all the composition specific data.
 */
public class ComposeContext {
    /**
     * Field number of the portfolio target id
     */
    private static final Integer PORTFOLIO_TARGET_ID = 36903;
    /**
     * Single-field list sent for recalculation when updateOrder sees an order status change.
     * TARGET_STATUS_FIDS plays the same role for targets.
     */
    static final List<TMField> ORDER_STATUS_FIDS = ImmutableList.of(TMFields.getFieldByIntegerKey(25));
    static final List<TMField> TARGET_STATUS_FIDS = ImmutableList.of(TMFields.getFieldByIntegerKey(36904));
    /**
     * Shared mock sentinel. isSymbolEmpty, forceSymbolComplete and symbolStatus compare it by
     * identity, so an equal group built elsewhere is not treated as this one.
     */
    static final SymbolGroup EMPTY_SYMBOL_GROUP =
        SymbolGroup.builder(RequestSymbolKey.EMPTY_SYMBOL_REQUEST_KEY).primary(SymbolGroup.EMPTY_PRIMARY_SYMBOL_KEY).isMock(true).build();
    /**
     * Keyed by getTargetId, which passes 0 as the getLong fallback. Targets lacking the id share
     * key 0, and the later one replaces the earlier.
     */
    private final LongObjectHashMap<OrderMessage> targetMessages = new LongObjectHashMap<>();
    /**
     * Keyed by order id. A later message with the same id replaces the earlier one.
     */
    private final Map<String, OrderMessage> orderMessages = Maps.newHashMap();
    private final Map<String, OrderMessage> syntheticMessages = Maps.newHashMap();
    final String composeId;
    private boolean isDisposed = false;
    private SymbolGroup symbolGroup = EMPTY_SYMBOL_GROUP;
    private final ActorRef rowCalculatorRef;
    private final ActorRef composeRef;
    final EnumSet<UpdateType> updateTypes = EnumSet.noneOf(UpdateType.class);
    private final RequestSymbolKey requestSymbolKey;
    private final DebugId debug;
    /**
     * Despite the name this holds a timestamp, not a delta: the last reset or accepted update.
     * getUpdateDeltaTime subtracts it from the current time, so a reset at 1000 ms read at 1250 ms
     * gives 250.
     */
    long updateDeltaTime = System.currentTimeMillis();
    /**
     * This lock guards only currentUnitComposite. The message maps and updateTypes are read and
     * written without it.
     */
    private Object currentUnitCompositeLock = new Object();
    private UnitComposite currentUnitComposite = null;
    private final BasketType basketType;


    ComposeContext(String composeId, BasketType basketType, RequestSymbolKey requestSymbolKey, ActorRef rowCalculatorRef, ActorRef composeRef) {
        this.composeId = composeId;
        this.requestSymbolKey = requestSymbolKey;
        this.rowCalculatorRef = rowCalculatorRef;
        this.composeRef = composeRef;
        this.basketType = basketType;
        debug = DebugId.fromClass(this).addSymbolAttribute(requestSymbolKey).showAttribute(composeId).toDebugId();
    }

    RequestSymbolKey getRequestSymbolKey() {
        return requestSymbolKey;
    }

    long getUpdateDeltaTime() {
        return System.currentTimeMillis() - updateDeltaTime;
    }

    void resetUpdateDelta() {
        updateDeltaTime = System.currentTimeMillis();
    }

    /**
     * @return if there is a message update and it contains enough data to construct a message composite, return the message update composite
     */
    UnitComposite getMessageUpdate() { //WARNING, DO NOT ACCEPT CHANGES IN THIS METHOD ONLY CHECK FOR UPDATES AND COPY
        if (!updateTypes.contains(UpdateType.MESSAGE_UPDATE)) {
            return null;
        }

        if (!isReady()) {
            return null;
        }
        // Builds a fresh composite on every call and disposes the pairs of the one it replaces.
        // getSymbolUpdate instead reuses any cached composite.
        return initNewCurrentUnitComposite();
    }

    /**
     * Return if a message update exists for this UnitComposite, without building a UnitComposite.
     */
    boolean isMessageUpdated() {  //WARNING, DO NOT ACCEPT CHANGES IN THIS METHOD ONLY CHECK FOR UPDATES AND COPY
        return updateTypes.contains(UpdateType.MESSAGE_UPDATE);
    }

    void setMessageUpdateAccepted() { //WARNING, DO NOT ACCEPT CHANGES IN THIS METHOD ONLY ACCEPT
        // Accepting a message update also clears a pending symbol update, since the composite
        // built for the message carries the current symbolGroup.
        updateTypes.remove(UpdateType.MESSAGE_UPDATE);

        // Also remove the symbol update since the message update covers it
        updateTypes.remove(UpdateType.SYMBOL_UPDATE);
        updateDeltaTime = System.currentTimeMillis();
    }

    /**
     * @return if there is a symbol message for this composite return a composite only containing the symbol information
     */
    UnitComposite getSymbolUpdate() {     //WARNING, DO NOT ACCEPT CHANGES IN THIS METHOD ONLY CHECK FOR UPDATES AND COPY
        if (!updateTypes.contains(UpdateType.SYMBOL_UPDATE)) {
            return null;
        }

        if (!isReady()) {
            return null;
        }
        // Returns the cached composite when one exists and builds one only if none is cached. No
        // previous composite is disposed on this path.
        return initCurrentUnitCompositeIfNull();
    }

    /**
     * Return if a symbol update exists for this UnitComposite, without building a UnitComposite.
     */
    boolean isSymbolUpdated() { //WARNING, DO NOT ACCEPT CHANGES IN THIS METHOD ONLY CHECK FOR UPDATES AND COPY
        return updateTypes.contains(UpdateType.SYMBOL_UPDATE);
    }

    void setSymbolUpdateAccepted() { //WARNING, DO NOT ACCEPT CHANGES IN THIS METHOD ONLY ACCEPT
        updateTypes.remove(UpdateType.SYMBOL_UPDATE);
        updateDeltaTime = System.currentTimeMillis();
    }

    /**
     * Set the symbol group for the current Unit Composite and flag a symbol update. A null symbol group is ignored.
     */
    void setSymbolGroupIsComplete(SymbolGroup symbolGroup) {
        // A null group keeps the previous group and raises no symbol update.
        if (symbolGroup == null) {
            debug.error("<setSymbolGroupIsComplete> Received a null symbolGroup value.");
            return;
        }
        this.symbolGroup = symbolGroup;
        updateTypes.add(UpdateType.SYMBOL_UPDATE);
    }

    SymbolGroup getSymbolGroup() {
        return symbolGroup;
    }

    /**
     * Add a message to the compose group
     */
    void doAdd(OrderMessage orderMessage, ProviderDomain domain) {
        ProviderDomain providerDomain = ProviderDomain.getDomainFrom(orderMessage);
        switch (providerDomain) {
        case TARGET:
            targetMessages.put(getTargetId(orderMessage), orderMessage);
            break;
        case ORDER: {
            String mainId = OrderMessages.getOrderId(orderMessage);
            orderMessages.put(mainId, orderMessage);
            break;
        }
        case SYNTHETIC: {
            String mainId = OrderMessages.getOrderId(orderMessage);
            syntheticMessages.put(mainId, orderMessage);
            break;
        }
        }
        // Flagged even when the put replaced a message with the same key.
        updateTypes.add(UpdateType.MESSAGE_UPDATE);
    }

    /**
     * Flag this compose to have its row calculated
     */
    void forceUpdateType(UpdateType updateType) {
        updateTypes.add(updateType);
    }

    /**
     * doUpdate Update the composite with the newest messages.
     */
    void doUpdate(OrderMessage newMessage, ProviderDomain domain) {
        // The flag is set before dispatch, so it stays set even when updateTarget returns early on
        // a hedge symbol change.
        updateTypes.add(UpdateType.MESSAGE_UPDATE);

        switch (domain) {
        case TARGET:
            updateTarget(newMessage);
            break;
        case ORDER:
            updateOrder(newMessage);
            break;
        case SYNTHETIC:
            updateSynthetic(newMessage);
            break;
        }
    }

    /**
     * Remove the message with the same id as the given OrderMessage from the UnitComposite.
     */
    boolean doDelete(OrderMessage message, ProviderDomain domain) {
        OrderMessage oldMessage = null;
        switch (domain) {
        case TARGET:
            oldMessage = targetMessages.remove(getTargetId(message));
            break;
        case ORDER: {
            String mainId = OrderMessages.getOrderId(message);
            oldMessage = orderMessages.remove(mainId);
            break;
        }
        case SYNTHETIC: {
            String mainId = OrderMessages.getOrderId(message);
            oldMessage = syntheticMessages.remove(mainId);
            break;
        }
        }

        boolean isRemoved = (oldMessage != null);

        if (isRemoved) {
            // Dropping the cache makes the next read rebuild without the removed message. The old
            // composite is not passed to disposePreviousComposite here.
            synchronized (currentUnitCompositeLock) {
                currentUnitComposite = null;
            }

            // if there are no messages to match symbol update then send
            // message update
            if (!isMessagesEmpty() && !getSymbolGroup().isEmpty()) {
                // Reached only while messages remain and the symbol group is non-empty. Removing
                // the last message flags no update.
                updateTypes.add(UpdateType.MESSAGE_UPDATE);
            }
        }
        return isRemoved;
    }

    /**
     * Remove all messages of the given ServiceDomain. Return the list of removed messages.
     */
    public List<OrderMessage> invalidate(ServiceDomain serviceDomain) {
        // values() are live views, so they are copied into the builder before the clear. PENDING
        // clears both order and synthetic maps, while POSITION clears only the order map.
        ImmutableList.Builder<OrderMessage> builder = ImmutableList.builder();
        switch (serviceDomain) {
        case PORTFOLIO:
            builder.addAll(targetMessages.values());
            targetMessages.clear();
            break;
        case PENDING:
            builder.addAll(orderMessages.values());
            builder.addAll(syntheticMessages.values());
            syntheticMessages.clear();
            orderMessages.clear();
            break;
        case POSITION:
            builder.addAll(orderMessages.values());
            orderMessages.clear();
            break;
        }
        return builder.build();
    }

    /**
     * Ask the row calculator to recalculate the given fields on a new composite, if this compose is ready.
     */
    void recalculateTMFields(Iterable<TMField> tmFields) {
        if (!isReady()) {
            return;
        }
        UnitComposite composite = initNewCurrentUnitComposite();
        // composeRef is passed as sender so the row calculator's reply goes to the compose actor.
        rowCalculatorRef.tell(new CalculateFields(tmFields, composite), composeRef);
    }

    /**
     * @return a reference to the currently cached unit composite. The returned composed for local use only and should be considered READ only
     */
    UnitComposite getCurrentUnitComposite() {
        return initCurrentUnitCompositeIfNull();
    }

    boolean isMessagesEmpty() {
        return targetMessages.isEmpty() && orderMessages.isEmpty() && syntheticMessages.isEmpty();
    }

    boolean isSymbolEmpty() {
        // Null, the identity sentinel and a group whose isEmpty is true all count as empty.
        return (symbolGroup == null) || (symbolGroup == EMPTY_SYMBOL_GROUP) || symbolGroup.isEmpty();
    }

    boolean isPortfolioAndEmptyTargets() {
        return basketType.isPortfolioOrTarget() && targetMessages.isEmpty();
    }

    /**
     * Force symbol groups to be complete when for composites missing complete data
     */
    void forceSymbolComplete() {
        if (isDisposed) {
            return;
        }

        if (symbolGroup == null) {
            return;
        }

        if (symbolGroup == EMPTY_SYMBOL_GROUP) {
            return;
        }

        if (!symbolGroup.isSymbolComplete()) {
            // Only a real, incomplete group gets the override. The disposed, null and sentinel
            // checks above keep the shared EMPTY_SYMBOL_GROUP from ever being changed.
            symbolGroup.setIsSymbolCompleteOverride(true);
        }
    }

    /**
     * Indicates that this composite is READY TO PROCESS updates from messages or symbols
     */
    boolean isReady() {
        // All must hold: not disposed, at least one message, at least one target for portfolio or
        // target baskets, a non-empty symbol group, and a complete symbol group, possibly by
        // override.
        if (isDisposed) {
            return false;
        }

        if (isMessagesEmpty()) {
            return false;
        }

        if (isPortfolioAndEmptyTargets()) {
            return false;
        }

        if (isSymbolEmpty()) {
            return false;
        }

        if (!symbolGroup.isSymbolComplete()) {
            return false;
        }

        return true;
    }

    public void replaceFields(ProviderDomain domain, Collection<OEField> fields) {
        // Defaults to an empty list so that any other domain leaves the loop and the flag
        // untouched.
        Collection<OrderMessage> replaceMessages = ImmutableList.of();
        switch(domain) {
            case TARGET:
                replaceMessages = targetMessages.values();
                break;
            case ORDER:
                replaceMessages = orderMessages.values();
                break;
            case SYNTHETIC:
                replaceMessages = syntheticMessages.values();
                break;
        }

        // The map is written while its live values() view is iterated. The given fields must not
        // change the target or order id, so each put only replaces an existing key.
        for (OrderMessage message : replaceMessages) {
            OrderMessage updatedMessage = message.replaceOEFields(fields);
            switch(domain) {
                case TARGET:
                    targetMessages.put(getTargetId(updatedMessage), updatedMessage);
                    break;
                case ORDER:
                    orderMessages.put(OrderMessages.getOrderId(updatedMessage), updatedMessage);
                    break;
                case SYNTHETIC:
                    syntheticMessages.put(OrderMessages.getOrderId(updatedMessage), updatedMessage);
                    break;
            }
        }

        // A message update is flagged only if the domain held at least one message.
        if (!replaceMessages.isEmpty()) {
            updateTypes.add(UpdateType.MESSAGE_UPDATE);
        }
    }

    /**
     * Return a Unit compose containing the immutable pure data from this context, creating it only if none is cached.
     */
    UnitComposite initCurrentUnitCompositeIfNull() {
        UnitComposite composite = null;
        // Check and assignment share the lock, so concurrent callers get the same cached
        // composite.
        synchronized (currentUnitCompositeLock) {
            if (currentUnitComposite == null) {
                currentUnitComposite = createCurrentUnitComposite();
            }
            composite = currentUnitComposite;
        }
        return composite;
    }

    /**
     * Return a Unit compose containing the immutable pure data from this context. Each time this this message is called we will require new computation to happen
     */
    UnitComposite initNewCurrentUnitComposite() {
        UnitComposite newComposite = null;
        UnitComposite prevComposite = null;
        // The swap happens under the lock, but disposal of the previous composite runs after the
        // lock is released.
        synchronized (currentUnitCompositeLock) {
            prevComposite = currentUnitComposite;
            currentUnitComposite = createCurrentUnitComposite();
            newComposite = currentUnitComposite;
        }

        if (prevComposite != null) {
            disposePreviousComposite(prevComposite);
        }
        return newComposite;
    }

    UnitComposite createCurrentUnitComposite() {
        return UnitComposite.create(composeId, symbolGroup, targetMessages.values(), orderMessages.values(), syntheticMessages
            .values());
    }

    private void disposePreviousComposite(UnitComposite prevComposite) {
        if (prevComposite != null) {
            PairsTMUtil.disposeCompositePairs(prevComposite);
        }
    }

    private void updateTarget(OrderMessage orderMessage) {
        boolean isAcceptChange = false;
        boolean isTargetStateChanged = false;

        //Replace the current OrderMessage with the new one.
        OrderMessage oldOrderMessage = targetMessages.put(getTargetId(orderMessage), orderMessage);

        if (oldOrderMessage != null) {
            // Replace the hedge symbol and mark for deletion
            boolean isHedgeSymbolChanged = isHedgeSymbolChanged(oldOrderMessage, orderMessage);
            if (isHedgeSymbolChanged) {
                updateHedgeSymbol(oldOrderMessage, orderMessage);
                return;
            }

            isAcceptChange = TargetStatusCalculator.isAcceptChange(oldOrderMessage, orderMessage);
            isTargetStateChanged = TargetStatusCalculator.isTargetStateChanged(oldOrderMessage, orderMessage);
        }

        // Only do work if there was a status change and old message exists
        if (isAcceptChange || isTargetStateChanged) {
            recalculateTMFields(TARGET_STATUS_FIDS);
        }
    }

    private void updateOrder(OrderMessage orderMessage) {
        OrderMessage oldOrderMessage = orderMessages.put(OrderMessages.getOrderId(orderMessage), orderMessage);

        if (oldOrderMessage != null && OrderStatusCalculator.isOrderStatusChange(oldOrderMessage, orderMessage)) {
            recalculateTMFields(ORDER_STATUS_FIDS);
        }
    }

    private void updateSynthetic(OrderMessage orderMessage) {
        String syntheticId = OrderMessages.getOrderId(orderMessage);
        syntheticMessages.remove(syntheticId);
        syntheticMessages.put(syntheticId, orderMessage);
    }

    /**
     * If the hedge symbol has changed on the portfolios, then we need to re-send the pending orders with the adjusted symbol.
     * <p/>
     * Send a message that will delete the current pending orders. Send a message that will delete the current target message. Send the new target message.
     * Send the new pending orders.
     */
    private void updateHedgeSymbol(OrderMessage oldMessage, OrderMessage newMessage) {
        // Pending orders are matched by the same portfolio target id. With the 0 fallback,
        // pendings carrying no target id match a target that also has none.
        long targetId = OrderMessages.getLong(oldMessage, PORTFOLIO_TARGET_ID, 0L);
        List<OrderMessage> pendingMessages = orderMessages.values().stream() //
            .filter((o) -> OrderMessages.getLong(o, PORTFOLIO_TARGET_ID, 0L) == targetId) //
            .collect(Collectors.toList());

        ServiceMessage removePendings = ServiceMessages.newRemoveMessage(ServiceDomain.PENDING, pendingMessages);
        ServiceMessage removePortfolios = ServiceMessages.newRemoveMessage(ServiceDomain.PORTFOLIO, ImmutableList.of(oldMessage));
        // Sent in a fixed order: remove pendings, remove the portfolio, add the portfolio, then
        // add the pendings. Pendings are therefore dropped before their target and restored after
        // it.
        composeRef.tell(removePendings, ActorRef.noSender());
        composeRef.tell(removePortfolios, ActorRef.noSender());

        ServiceMessage addPortfolios = ServiceMessages.newAddMessage(ServiceDomain.PORTFOLIO, ImmutableList.of(newMessage));
        ServiceMessage addPendings = ServiceMessages.newAddMessage(ServiceDomain.PENDING, pendingMessages);
        composeRef.tell(addPortfolios, ActorRef.noSender());
        composeRef.tell(addPendings, ActorRef.noSender());
    }


    /**
     * Prevent this context from further processing and drop its messages
     */
    void dispose() { //WARNING, DO NOT ACCEPT CHANGES IN THIS METHOD
        // A second call does nothing. Once set, isDisposed makes isReady false and
        // forceSymbolComplete a no-op for good.
        if (isDisposed) {
            return;
        }
        isDisposed = true;

        // clear all of the nested models out of memory
        targetMessages.clear();
        orderMessages.clear();
        syntheticMessages.clear();

        synchronized (currentUnitCompositeLock) {
            currentUnitComposite = null;
        }
    }

    /**
     * @return true if this model is disposed.
     */
    boolean isDisposed() {
        return isDisposed;
    }


    public String toDebugString() {
        return MoreObjects.toStringHelper(this) //
            .add("debugId", debug.id()) //
            .add("compositeId", composeId) //
            .add("requestSymbolKey", requestSymbolKey) //
            .add("symbolGroup", symbolGroup.toDebugString()) //
            .add("#target", targetMessages.size()) //
            .add("#orders", orderMessages.size()) //
            .add("#synthetics", syntheticMessages.size()) //
            .toString();
    }

    String toDependencyString() {
        return MoreObjects.toStringHelper(this) //
            .add("composeId", composeId) //
            .add("isReady", isReady()) //
            .add("isDisposed", isDisposed) //
            .add("isMessageEmpty", isMessagesEmpty()) //
            .add("isPortfolioAndEmptyTargets", isPortfolioAndEmptyTargets()) //
            .add("isSymbolEmpty", isSymbolEmpty()) //
            .add("isSymbolComplete", symbolGroup.isSymbolComplete()) //
            .add("symbolStatus", symbolStatus()) //
            .add("basketType", basketType) //
            .add("targets.size", targetMessages.size()) //
            .add("orders.size", orderMessages.size()) //
            .add("synthetics.size", syntheticMessages.size()) //
            .toString();
    }


    private String symbolStatus() {
        if (symbolGroup == null) {
            return "null";
        } else if (symbolGroup == EMPTY_SYMBOL_GROUP) {
            return "EMPTY_SYMBOL_GROUP";
        } else if (symbolGroup.isEmpty()) {
            return "No Primary Symbol";
        } else if (!symbolGroup.isSymbolComplete()) {
            return "Not Complete -- " + symbolGroup.toDebugString();
        }
        return "OK -- " + symbolGroup.toString();
    }


    /**
     * @param oldMessage : The current OrderMessage (target)
     * @param newMessage : The incoming OrderMessage (target)
     * @return : If the incoming message has a different value for the hedge symbol than the current message
     */
    private static boolean isHedgeSymbolChanged(OrderMessage oldMessage, OrderMessage newMessage) {
        if (oldMessage != null && newMessage != null) {
            // Null counts as empty, and the comparison trims and ignores case, so " ABC" and "abc"
            // are not a change.
            String oldHedgeSymbol = Strings.nullToEmpty(oldMessage.getString(709)).trim().toLowerCase();
            String newHedgeSymbol = Strings.nullToEmpty(newMessage.getString(709)).trim().toLowerCase();
            return !oldHedgeSymbol.equals(newHedgeSymbol);
        }
        return false;
    }

    /**
     * Message to the row calculator: the list of fields to compute, carried together with the
     * composite to compute them on.
     */
    public static class CalculateFields extends ForwardingList<TMField> {

        final ImmutableList<TMField> fields;
        final UnitComposite unitComposite;

        private CalculateFields(Iterable<TMField> fields, UnitComposite unitComposite) {
            // Copied so later changes to the caller's iterable do not alter a request already
            // sent.
            this.fields = ImmutableList.copyOf(fields);
            this.unitComposite = unitComposite;
        }

        public UnitComposite getUnitComposite() {
            return unitComposite;
        }

        @Override
        protected List<TMField> delegate() {
            return fields;
        }

    }

    private long getTargetId(OrderMessage orderMessage) {
        return OrderMessages.getLong(orderMessage, PORTFOLIO_TARGET_ID, 0L);
    }
}
