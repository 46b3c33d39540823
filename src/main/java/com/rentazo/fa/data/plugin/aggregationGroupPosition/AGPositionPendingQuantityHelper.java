/*
 * Decides whether an outgoing order must be split, and splits it, using the account's
 * aggregation-group position and pending quantities read from the portfolio. handleSplitOrder on a
 * plugin action reads the symbol, destination and strategy from its attributes and builds an order
 * message. It then delegates to the message-level handleSplitOrder, which either lets
 * AGPositionPendingQuantityData split the order when orderNeedsSplitting agrees or passes the
 * message to CustomStrategyHandler. orderNeedsSplitting and getPending each subscribe a
 * short-lived SymbolChangedListener to the account's group fields and spin for up to WAIT_TIME ms
 * until all five values arrive. A finally block asks the portfolio to drop the listener. The
 * exceptions these methods catch are logged and yield the default result: no split, or zero
 * pending.
 */
package com.rentazo.fa.data.plugin.aggregationGroupPosition;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEAggregationGroups;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.CustomStrategyHandler;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This is a helper class used as one access point for managing/performing/splitting logic for
 * order splitting.
 */
public class AGPositionPendingQuantityHelper {

    /**
     * Time budget in milliseconds for the busy-wait loops in orderNeedsSplitting and getPending.
     * Once this much time passes without all five values, the wait ends with a TimeoutException
     * and the method returns its default result.
     */
    private static final long WAIT_TIME = 500;

    /**
     * Throwing here blocks instantiation even through reflection, so the class is used only
     * through its static members.
     */
    private AGPositionPendingQuantityHelper() {
        throw new AssertionError();
    }

    /**
     * Shared gate used by both handleSplitOrder variants, orderNeedsSplitting and getPending. The
     * SAC brand check returns before the master user is consulted, so that brand never takes this
     * path whatever its feature flags are.
     */
    public static boolean isFeatureEnabled() {
        if (CompanyBrand.isSAC()) {
            return false;
        }
        // Both feature 49 and feature 107 must be on; if either is off, the gate is closed.
        return UserData.getMasterUser().isFeatureEnabled(49)
                && UserData.getMasterUser().isFeatureEnabled(107);
    }

    /**
     * Returns a two-slot array. Slot 0 is always the given action object, and slot 1 stays null
     * unless the split produces a second message, so callers must null-check slot 1. When the gate
     * conditions fail, slot 0 is returned untouched; otherwise each filled slot's attributes are
     * rebuilt from its resulting message.
     */
    public static NeoPlugin[] handleSplitOrder(final NeoPlugin action) {
        final NeoPlugin[] actions = new NeoPlugin[2];
        actions[0] = action;
        SymbolData symbolData = null;
        String destName = null;
        String strategyName = null;

        // Attributes 65335, 42 and 106 are taken only when they hold the expected types. A missing
        // or differently typed value leaves its local null, and the checks below treat null as
        // absent.
        OrderAttributes attributes = (OrderAttributes) action.getAttributes();
        if (attributes != null) {
            Object temp = attributes.get(65335);
            if (temp instanceof SymbolData) {
                symbolData = (SymbolData) temp;
            }

            temp = attributes.get(42);
            if (temp instanceof StringAttribute) {
                destName = ((StringAttribute) temp).getString();
            }

            temp = attributes.get(106);
            if (temp instanceof StringAttribute) {
                strategyName = ((StringAttribute) temp).getString();
            }
        }

        /**
         * Check for Custom Strategy handling on symbols for this action.
         */
        boolean isCustomHandling = CustomStrategyHandler.isCustomHandling(destName, strategyName,
                symbolData);
        // Nothing happens without a symbol. With one, either the general feature or custom
        // strategy handling for this destination, strategy and symbol opens the rest of the path.
        if ((symbolData != null) && (isFeatureEnabled() || isCustomHandling)) {
            // Only an OrderAction can produce a message here; any other plugin falls through with
            // slot 0 unchanged.
            OEMessage message = (action instanceof OrderAction) ? ((OrderAction) action)
                    .createOEMessage() : null;
            if (message != null) {
                // Field 25 is removed from the message before splitting, so none of the resulting
                // messages carries it.
                message.deleteAllField(25);
                // Futures-related symbols pass this check only when custom handling applies.
                if (!SymbolDataUtil.isFuturesRelated(symbolData) || isCustomHandling) {
                    /**
                     * Futures symbols are not handled via Order Splitting except for custom symbol
                     * handling.
                     */
                    final OEMessage[] orders = handleSplitOrder(message, symbolData);
                    // Slot 0 reuses the caller's own action, and a later slot gets a clone of it,
                    // so the first resulting message is applied to the original action object.
                    // Each slot's attributes are rebuilt from its message without permissions, and
                    // the symbol is put back under 65335 so the action still carries it.
                    for (int i = 0; i < orders.length; i++) {
                        if (actions[i] == null) {
                            actions[i] = action.clone();
                        }

                        OrderAttributes oeAttributes = OrderAttributeFactory
                                .createOrderAttributesNoPermissions(orders[i]);
                        oeAttributes.put(Integer.valueOf(65335), symbolData);
                        actions[i].setAttributes(oeAttributes);
                        // Additional attribute 65244 is true only when two or more messages came
                        // back; an order that was not split gets false.
                        actions[i].getAdditionalAttributes().put(65244, orders.length > 1);
                    }
                }
            }
        }

        return actions;
    }

    /**
     * Always returns at least a one-element array, starting from the original message. With the
     * feature enabled, the custom strategy handler is never consulted, even if the caller reached
     * this method because of custom handling; futures symbols then come back unchanged. With the
     * feature off, CustomStrategyHandler alone decides.
     */
    public static OEMessage[] handleSplitOrder(OEMessage orderMessage,
            SymbolData subscribedSymbolData) {
        OEMessage[] orders = new OEMessage[1];
        orders[0] = orderMessage;

        if (AGPositionPendingQuantityHelper.isFeatureEnabled()) {
            if (!SymbolDataUtil.isFuturesRelated(subscribedSymbolData)) {
                final AGPositionPendingQuantityData agData = new AGPositionPendingQuantityData(
                        orderMessage, subscribedSymbolData);
                // orderNeedsSplitting reads the order from agData and writes the fetched
                // quantities back onto the same object through its setters before splitOrder is
                // called on it.
                if (AGPositionPendingQuantityHelper.orderNeedsSplitting(agData)) {
                    orders = agData.splitOrder(orderMessage);
                }
            }
        } else {
            final CustomStrategyHandler customStrategy = new CustomStrategyHandler(orderMessage,
                    subscribedSymbolData);
            if (customStrategy.isCustomHandling()) {
                final List<OEMessage> orderMessageList = customStrategy.doCustomHandling();
                // toArray reuses the one-slot array when the list holds a single message and
                // allocates a larger array otherwise. An empty list leaves a one-element array
                // whose slot is set to null.
                orders = orderMessageList.toArray(orders);
            }
        }

        return orders;
    }

    /**
     * Public wrapper around getAggregationInfo. It yields -1 when the account is null, when the
     * account lacks field 610, or when the lookup throws.
     */
    public static int getAggregationGroupID(final OEMessageAccount account) {
        return getAggregationInfo(account);
    }

    /**
     * Tells splitting logic whether to allow or restrict buy covering.
     *
     * @param side
     *            int the side of the order
     * @return boolean true if we should allow buy covering for this order side
     */
    private static boolean isBuyCoverEnabled(int side) {
        // Sides other than 1 and 99 are never restricted. For those two sides the result follows
        // feature 59 of the master user.
        boolean returnValue = true;

        if ((side == 1) || (side == 99)) {
            returnValue = UserData.getMasterUser().isFeatureEnabled(59);
        }

        return returnValue;
    }

    /**
     * @param data
     * @return true if the order needs to be split, false otherwise.
     */
    public static boolean orderNeedsSplitting(AGPositionPendingQuantityData data) {
        // Early returns and every caught failure below happen before this flag can become true, so
        // in those cases the order goes out unsplit.
        boolean needsSplitting = false;

        //
        // Is the feature disabled or buy covering restricted
        //
        if (!isFeatureEnabled() || !isBuyCoverEnabled(data.getSide())) {
            /**
             * Do not handle order splitting using this code path
             */
            return needsSplitting;
        }

        SymbolData symbolData = data.getSymbolData();
        // Futures-related symbols are never split on this path.
        if (SymbolDataUtil.isFuturesRelated(symbolData)) {
            return needsSplitting;
        }

        // Created before the try so the finally block can remove it on every exit, including when
        // the account lookup throws.
        final SymbolChangedListener symbolChangedListener = new SymbolChangedListener();
        try {
            //
            // find the account number
            //
            final OEFieldLong accNumberField = (OEFieldLong) data.getOrderData().findField(60);
            // Field 60 carries the account number. If the field is absent, messageAccount stays
            // null and subscribeTo throws MissingAccountException, so an order without an account
            // is not split.
            OEMessageAccount messageAccount = null;
            if (accNumberField != null) {
                int accountNumber = accNumberField.getInteger();
                messageAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);

                // The order names an account number that the account collection no longer has; the
                // exception is caught below and gives the default result.
                if (messageAccount == null) {
                    /**
                     * Something is wrong...someone probably removed the account, let the order
                     * through.
                     */
                    StringOut.println("OEView.sendOrder() missing account");
                    throw new MissingAccountException();
                }
            }

            // Registers the listener for the account's aggregation-group fields. On a null account
            // it throws MissingAccountException before registering anything.
            subscribeTo(messageAccount, symbolData, symbolChangedListener);

            // The wait runs on the calling thread. Each pass yields and then checks, in this
            // order, for all five values, for a symbol error, and for the WAIT_TIME budget. Values
            // are written by the listener when the portfolio notifies it, and its state is held in
            // atomics so those writes are visible here.
            final long startingTime = System.currentTimeMillis();
            while (!symbolChangedListener.getHasAllValuesReturned()) {
                Thread.yield();
                if (symbolChangedListener.getHasAllValuesReturned()) {
                    break;
                } else if (symbolChangedListener.hasError()) {
                    throw new InvalidSymbolException();
                } else if (WAIT_TIME <= (System.currentTimeMillis() - startingTime)) {
                    // Before timing out, each quantity is printed with its per-field returned
                    // flag, which shows which of the five values never arrived.
                    System.out.println("open quantity:" + symbolChangedListener.getOpenQty()
                            + ", returned=" + symbolChangedListener.startingValueReturned);
                    System.out.println("traded quantity:" + symbolChangedListener.getTradedQty()
                            + ", returned=" + symbolChangedListener.tradedValueReturned);
                    System.out.println("pending sell quantity:"
                            + symbolChangedListener.getPendingSellQty() + ", returned="
                            + symbolChangedListener.pendingSellValueReturned);
                    System.out.println("pending short quantity:"
                            + symbolChangedListener.getPendingShortQty() + ", returned="
                            + symbolChangedListener.pendingShortValueReturned);
                    System.out.println("pending long quantity:"
                            + symbolChangedListener.getPendingLongQty() + ", returned="
                            + symbolChangedListener.pendingLongValueReturned);

                    /**
                     * We've timed out.
                     */
                    throw new TimeoutException();
                }
            }

            // These reads happen only after valuesReturned became true, which means after a
            // refresh in which all five fields had values.
            long openQty = symbolChangedListener.getOpenQty();
            long tradedQty = symbolChangedListener.getTradedQty();
            long pendingSellQty = symbolChangedListener.getPendingSellQty();
            long pendingShortQty = symbolChangedListener.getPendingShortQty();
            long pendingLongQty = symbolChangedListener.getPendingLongQty();
            // Worked example: pending short 100 and pending sell 50 give pendingQty 150.
            long pendingQty = pendingShortQty + pendingSellQty;

            // Any exception while reading fields 25, 36 or 37 is swallowed. Because pendingQty is
            // reassigned only after both amounts are read, a failure leaves the total unadjusted.
            try {
                boolean isReplace = false;

                // Need to subtract the open quantity of the message that is
                // going to be replaced
                OEMessage message = data.getOrderData();
                long action = 0;
                OEField actionField = message.findField(25);
                if (actionField != null) {
                    action = message.getLongValue(25);
                }

                // The order counts as a replace when field 25 equals 9 or when the message ID is
                // 56.
                isReplace = (action == 9L) || (message.getID() == 56);

                if (isReplace) {
                    // For a replace, the traded and leaves amounts of the order being replaced are
                    // taken off the pending total so that order is not counted twice. Example:
                    // pending 150, with 20 traded and 80 leaves, drops to 50.
                    long tradeAmnt = message.getLongValue(36);
                    long leavesAmnt = message.getLongValue(37);
                    pendingQty -= (tradeAmnt + leavesAmnt);
                }
            } catch (Exception e) {
            }

            if (!isFeatureEnabled()) {
                /*
                 * For those companies that do not allow covering pending buy long order, account for
                 * those pending long quantities.
                 */
                pendingQty += pendingLongQty;
            }

            boolean sideShort = false;
            /*
             * So if current position brought over is -(short) then side would be short
             */
            if (openQty < 0) {
                sideShort = true;
            }

            long orderLongQty = data.getOrderQty();

            // Example: openQty -500 with pending 150 leaves 350. openQty 100 with pending 150
            // gives -50, which never splits.
            long remainingQty = (Math.abs(openQty) - pendingQty);

            /**
             * Order should be split if remaining quantity is greater than 0, but less than the
             * orderLongQty.
             */
            if ((remainingQty > 0) && (remainingQty < orderLongQty)) {
                /**
                 * If in opposite direction then we should go ahead and allow it (buy covering and
                 * short selling)
                 */
                needsSplitting = true;

                // Worked example: openQty -500, pending 150 and an order of 1000 on side 1 give a
                // remaining 350. That lies strictly between 0 and 1000 and the position is short,
                // so the order splits. The same numbers on side 2 or 3 do not split, because the
                // position is short. An order of 300 never splits, since 350 is not below it.
                // Sides other than 1, 2, 3 and 99 keep true once the range test passes.
                int side = data.getSide();
                if ((side == 2) || (side == 3)) {

                    /*
                     * Selling against a short position is not split
                     */
                    if (sideShort) {
                        needsSplitting = false;
                    }
                } else if ((side == 99) || (side == 1)) {
                    /*
                     * Buying against a position that is not short is not split
                     */
                    if (!sideShort) {
                        needsSplitting = false;
                    }
                }
            }

            // The fetched numbers are stored on the data object whether or not a split is needed,
            // but only on this success path, not after a caught failure.
            data.setStartingLongQuantity(openQty);
            data.setTradedNetQuantity(tradedQty);
            data.setPendingSellQuantity(pendingSellQty);
            data.setPendingLongQuantity(pendingLongQty);
            data.setPendingShortQuantity(pendingShortQty);
            data.setRemainingQuantity(remainingQty);

            // messageAccount is non-null here, because subscribeTo throws on a null account before
            // the wait begins.
            StringBuilder builder = new StringBuilder();
            if (symbolData != null) {
                builder.append(symbolData.getRentazoSymbol()).append(" ");
            }
            builder.append("Order needs splitting. " + needsSplitting);
            builder.append(", Account: ").append(messageAccount.getDisplayName());
            builder.append(", Agg. Group: " + symbolChangedListener.getGroupID());
            builder.append(", Starting Qty: " + openQty);
            builder.append(", Traded Qty: " + tradedQty);
            builder.append(", Pending Long Qty: " + pendingLongQty);
            builder.append(", Pending Sell Qty: " + pendingSellQty);
            builder.append(", Pending Short Qty: " + pendingShortQty);
            builder.append(", Pending Sell + Short Qty: " + pendingQty);
            builder.append(", Order Qty: " + orderLongQty);
            StringOut.println(builder.toString());

        } catch (InvalidSymbolException ise) {
            // InvalidSymbolException is thrown only after the listener reported an error. The
            // listener is registered only for a non-null symbol, so symbolData can be dereferenced
            // here.
            final StringBuilder msgBuffer = new StringBuilder(AGPositionPendingQuantityHelper.class
                    .getSimpleName()).append(".orderNeedsSplitting() : ")
                    .append("Symbol resolve error: <").append(symbolData.getErrorCode())
                    .append(" | ").append(symbolData.getResolveErrorCode()).append("> ")
                    .append("returning default result of <").append(needsSplitting)
                    .append("> for symbol ").append(symbolData.getDisplaySymbolString());
            StringOut.println(msgBuffer.toString());
        } catch (MissingAccountException mse) {
            // Covers both an absent account and an account number the collection no longer holds.
            final StringBuilder msgBuffer = new StringBuilder(AGPositionPendingQuantityHelper.class
                    .getSimpleName());
            msgBuffer.append(".orderNeedsSplitting() : ")
                    .append("missing account, returning default result of <")
                    .append(needsSplitting).append("> for symbol ")
                    .append((symbolData != null) ? symbolData.getDisplaySymbolString() : null);
            StringOut.println(msgBuffer.toString());
        } catch (MissingFieldException mfe) {
            // Logs the exception's own message together with the default result.
            final StringBuilder msgBuffer = new StringBuilder(AGPositionPendingQuantityHelper.class
                    .getSimpleName());
            msgBuffer.append(".orderNeedsSplitting() : ").append(mfe.getLocalizedMessage())
                    .append(", returning default result of <").append(needsSplitting)
                    .append("> for symbol ").append((symbolData != null) ? symbolData.getDisplaySymbolString() : null);
            StringOut.println(msgBuffer.toString());
        } catch (TimeoutException te) {
            // Reached when the five values did not all arrive within WAIT_TIME.
            final StringBuilder msgBuffer = new StringBuilder(AGPositionPendingQuantityHelper.class
                    .getSimpleName());
            msgBuffer.append(".orderNeedsSplitting() : ")
                    .append("timed out waiting for a response, returning default result of <")
                    .append(needsSplitting).append("> for symbol ")
                    .append((symbolData != null) ? symbolData.getDisplaySymbolString() : null);
            StringOut.println(msgBuffer.toString());
        } finally {
            // Runs on every exit, including exceptions not caught above, so each path asks the
            // portfolio to drop the listener.
            removeListener(symbolData, symbolChangedListener);
        }

        return needsSplitting;
    }

    /**
     * This is a method that looks for any pending sell and pending short quantities on a given
     * symbol and account
     * 
     * @param symbolData
     * @param accountNumber
     * @return the sum of pending sell and pending short quantities
     */
    public static long getPending(SymbolData symbolData, int accountNumber) {
        // Stays 0 when the feature is off, the symbol is futures-related, the account is missing,
        // the symbol fails to resolve or the wait times out.
        long pendingQty = 0;

        /*
         * Looking up portfolio data making sure this is not a Futures Symbol
         */
        if (!isFeatureEnabled() || SymbolDataUtil.isFuturesRelated(symbolData)) {
            return pendingQty;
        }

        final SymbolChangedListener symbolChangedListener = new SymbolChangedListener();
        try {

            OEMessageAccount messageAccount = null;

            // Unlike orderNeedsSplitting, the account number comes straight from the caller rather
            // than from an order field.
            messageAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);

            if (messageAccount == null) {
                /**
                 * Something is wrong...someone probably removed the account, let the order through.
                 */
                StringOut.println("OEView.sendOrder() missing account");
                throw new MissingAccountException();
            }

            // Same subscription and bounded wait as in orderNeedsSplitting; a null account cannot
            // reach here because of the check above.
            subscribeTo(messageAccount, symbolData, symbolChangedListener);

            final long startingTime = System.currentTimeMillis();
            while (!symbolChangedListener.getHasAllValuesReturned()) {
                Thread.yield();
                if (symbolChangedListener.getHasAllValuesReturned()) {
                    break;
                } else if (symbolChangedListener.hasError()) {
                    throw new InvalidSymbolException();
                } else if (WAIT_TIME <= (System.currentTimeMillis() - startingTime)) {
                    System.out.println("open quantity:" + symbolChangedListener.getOpenQty()
                            + ", returned=" + symbolChangedListener.startingValueReturned);
                    System.out.println("traded quantity:" + symbolChangedListener.getTradedQty()
                            + ", returned=" + symbolChangedListener.tradedValueReturned);
                    System.out.println("pending sell quantity:"
                            + symbolChangedListener.getPendingSellQty() + ", returned="
                            + symbolChangedListener.pendingSellValueReturned);
                    System.out.println("pending short quantity:"
                            + symbolChangedListener.getPendingShortQty() + ", returned="
                            + symbolChangedListener.pendingShortValueReturned);
                    System.out.println("pending long quantity:"
                            + symbolChangedListener.getPendingLongQty() + ", returned="
                            + symbolChangedListener.pendingLongValueReturned);

                    /**
                     * We've timed out.
                     */
                    throw new TimeoutException();
                }
            }

            long pendingSellQty = symbolChangedListener.getPendingSellQty();
            long pendingShortQty = symbolChangedListener.getPendingShortQty();
            long pendingLongQty = symbolChangedListener.getPendingLongQty();
            // Example: pending short 100 and pending sell 50 return 150. No replace adjustment is
            // made here, because no order message is involved.
            pendingQty = pendingShortQty + pendingSellQty;

            if (!isFeatureEnabled()) {
                /*
                 * For those companies that do not allow covering pending buy long order, account for
                 * those pending long quantities.
                 */
                pendingQty += pendingLongQty;
            }

            // messageAccount is non-null here because of the earlier check.
            StringBuilder builder = new StringBuilder();
            if (symbolData != null) {
                builder.append(symbolData.getRentazoSymbol()).append(" ");
            }
            builder.append("getPending. ");
            builder.append(", Account: ").append(messageAccount.getDisplayName());
            builder.append(", Agg. Group: " + symbolChangedListener.getGroupID());
            builder.append(", Pending Long Qty: " + pendingLongQty);
            builder.append(", Pending Sell Qty: " + pendingSellQty);
            builder.append(", Pending Short Qty: " + pendingShortQty);
            builder.append(", Pending Sell + Short Qty: " + pendingQty);
            StringOut.println(builder.toString());

        } catch (InvalidSymbolException ise) {
            // symbolData is non-null here, for the same reason as in orderNeedsSplitting: errors
            // come only from a listener registered for a non-null symbol.
            final StringBuilder msgBuffer = new StringBuilder(AGPositionPendingQuantityHelper.class
                    .getSimpleName()).append(".getPending() : ")
                    .append("Symbol resolve error: <").append(symbolData.getErrorCode())
                    .append(" | ").append(symbolData.getResolveErrorCode()).append("> ")
                    .append("returning default result of <").append(pendingQty)
                    .append("> for symbol ").append(symbolData.getDisplaySymbolString());
            StringOut.println(msgBuffer.toString());
        } catch (MissingAccountException mse) {
            final StringBuilder msgBuffer = new StringBuilder(AGPositionPendingQuantityHelper.class
                    .getSimpleName());
            msgBuffer.append(".getPending() : ")
                    .append("missing account, returning default result of <").append(pendingQty)
                    .append("> for symbol ").append((symbolData != null) ? symbolData.getDisplaySymbolString() : null);
            StringOut.println(msgBuffer.toString());
        } catch (TimeoutException te) {
            final StringBuilder msgBuffer = new StringBuilder(AGPositionPendingQuantityHelper.class
                    .getSimpleName());
            msgBuffer.append(".getPending() : ")
                    .append("timed out waiting for a response, returning default result of <")
                    .append(pendingQty).append("> for symbol ")
                    .append((symbolData != null) ? symbolData.getDisplaySymbolString() : null);
            StringOut.println(msgBuffer.toString());
        } finally {
            // Mirrors the finally block in orderNeedsSplitting, so the listener is dropped on
            // every exit.
            removeListener(symbolData, symbolChangedListener);
        }

        return pendingQty;
    }

    /**
     * Add listeners.
     * 
     * @param account
     * @param symbolData
     * @param symbolChangedListener
     * @throws MissingAccountException
     */
    private static void subscribeTo(OEMessageAccount account, final SymbolData symbolData,
            final SymbolChangedListener symbolChangedListener) throws MissingAccountException {

        // The company ID is kept on the listener so that customer-field attributes can be read per
        // company.
        final CustomerFieldCompanyID companyID = new CustomerFieldCompanyID(account);

        int aggregationGroupID = -1;
        if (account != null) {

            // The group and company IDs are set before registration. refreshValues builds the
            // field IDs from the group and reads customer fields by company, so an event arriving
            // before these setters could read group 0 and no company.
            aggregationGroupID = getAggregationInfo(account);
            symbolChangedListener.setGroupID(aggregationGroupID);
            symbolChangedListener.setCompanyID(companyID);

            final OELogViewItem pendingShortQtyField = getPendingShortQtyField(aggregationGroupID);
            final OELogViewItem pendingSellQtyField = getPendingSellQtyField(aggregationGroupID);
            final OELogViewItem pendingLongQtyField = getPendingLongQtyField(aggregationGroupID);
            final OELogViewItem tradedQtyField = getTradedQtyField(aggregationGroupID);
            // The open-quantity field is added only when non-null; the other four are added
            // unconditionally.
            final OELogViewItem OpenQtyField = getOpenQtyFieldID(aggregationGroupID);

            ArrayList<FieldID> fields = new ArrayList<FieldID>();
            if (OpenQtyField != null) {
                fields.add(OpenQtyField);
            }
            fields.add(pendingShortQtyField);
            fields.add(pendingSellQtyField);
            fields.add(pendingLongQtyField);
            fields.add(tradedQtyField);

            // With a null symbol nothing is registered, so no events arrive and a caller's wait
            // loop can end only by timeout.
            if (symbolData != null) {
                UserData.getMasterUser().getPortfolio()
                        .addSymbolChangedListener(symbolData.getSymbologyInfo(), fields,
                                symbolChangedListener);
            }
        } else {
            throw new MissingAccountException();
        }
    }

    /**
     * Remove any outstanding listeners.
     * 
     * @param symbolData
     * @param symbolChangedListener
     */
    private static void removeListener(final SymbolData symbolData,
            final SymbolChangedListener symbolChangedListener) {
        // Uses the same null check as subscribeTo, so removal is requested only when registration
        // could have happened.
        if (symbolData != null) {
            UserData.getMasterUser().getPortfolio()
                    .removeSymbolChangedListener(symbolData, symbolChangedListener);
        }
    }

    /**
     * get aggregation info for the selected account
     * 
     * @param account
     * @return the aggregation group ID of the account, or -1 if none
     */
    private static int getAggregationInfo(OEMessageAccount account) {
        // Default group ID when the account is null, has no field 610, or the lookup throws.
        int aggregationGroupID = -1;
        // Any exception in the lookup is swallowed and leaves the result at -1.
        try {
            if (account != null) {
                // Field 610 of the account holds its aggregation group ID.
                final OEFieldLong field = account.getLong(610);
                if (field != null) {
                    aggregationGroupID = field.getInteger();
                } else {
                    OEAggregationGroups aggregationGroup = OEServerConnection
                            .getAggregationGroups();
                    aggregationGroup.getAggregationGroup(-1);
                }

            }
        } catch (Exception e) {
        }
        return aggregationGroupID;
    }

    /**
     * Field ID builders for a given aggregation group; they do not affect the original static
     * fields.
     */
    public static OELogViewItem getOpenQtyFieldID(int aggregationGroupID) {
        // Each builder returns a clone tied to the given group, so the fields for different groups
        // can be used side by side.
        return (OELogViewItem) OEColumnFields.openQty.cloneWithGroupID(aggregationGroupID);
    }

    public static OELogViewItem getTradedQtyField(int aggregationGroupID) {
        return (OELogViewItem) OEColumnFields.netQuantity.cloneWithGroupID(aggregationGroupID);
    }

    public static OELogViewItem getPendingLongQtyField(int aggregationGroupID) {
        return (OELogViewItem) OEColumnFields.pendingLongQty.cloneWithGroupID(aggregationGroupID);
    }

    public static OELogViewItem getPendingShortQtyField(int aggregationGroupID) {
        return (OELogViewItem) OEColumnFields.pendingShortQty.cloneWithGroupID(aggregationGroupID);
    }

    public static OELogViewItem getPendingSellQtyField(int aggregationGroupID) {
        return (OELogViewItem) OEColumnFields.pendingSellQty.cloneWithGroupID(aggregationGroupID);
    }

    /**
     * This listener is used temporarily for monitoring the portfolio for open, traded and pending
     * quantities.
     */
    private static class SymbolChangedListener implements NSymbolChangedListener {
        /**
         * Latest values written by refreshValues on the notifying thread and read by the waiting
         * caller; atomics make those writes visible across threads.
         */
        private final AtomicLong openQty = new AtomicLong(0L);
        private final AtomicLong tradedQty = new AtomicLong(0L);
        private final AtomicLong pendingSellQty = new AtomicLong(0L);
        private final AtomicLong pendingShortQty = new AtomicLong(0L);
        private final AtomicLong pendingLongQty = new AtomicLong(0L);

        /**
         * Becomes true only when a single refresh found all five values at once.
         */
        private final AtomicBoolean valuesReturned = new AtomicBoolean(false);
        /**
         * Set when an event carries a null or errored symbol, and never cleared afterwards.
         */
        private final AtomicBoolean error = new AtomicBoolean(false);

        /**
         * These per-field flags are package-visible so the timeout printout in the enclosing class
         * can read them directly.
         */
        AtomicBoolean startingValueReturned = new AtomicBoolean(false);
        AtomicBoolean tradedValueReturned = new AtomicBoolean(false);
        AtomicBoolean pendingSellValueReturned = new AtomicBoolean(false);
        AtomicBoolean pendingShortValueReturned = new AtomicBoolean(false);
        AtomicBoolean pendingLongValueReturned = new AtomicBoolean(false);

        /**
         * Starts at 0 until setGroupID runs; subscribeTo sets it before registering the listener.
         */
        private int groupID = 0;
        private CustomerFieldCompanyID companyID = null;

        @Override
        public int getChangeTypeMask() {
            return 2;
        }

        /**
         * The watched quantities have changed. Refresh the stored values.
         */
        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // Every event rereads all five values from the event's symbol data, regardless of
            // which field changed.
            refreshValues(event.getSymbolData());
        }

        public boolean getHasAllValuesReturned() {
            return valuesReturned.get();
        }

        public boolean hasError() {
            return error.get();
        }

        private void refreshValues(final SymbolData symbolData) {
            // A null symbol, or a nonzero error or resolve code, marks the listener as errored.
            // Because the flag is never cleared, the waiting caller stops with
            // InvalidSymbolException even if later events would be valid.
            if ((symbolData != null) && (symbolData.getErrorCode() == 0)
                    && (symbolData.getResolveErrorCode() == 0)) {
                // Field IDs are rebuilt on each refresh from the current group, which gives the
                // same IDs subscribeTo registered.
                startingValueReturned.set(getValue(openQty, symbolData,
                        getOpenQtyFieldID(getGroupID()).getID()));
                tradedValueReturned.set(getValue(tradedQty, symbolData,
                        getTradedQtyField(getGroupID()).getID()));
                pendingSellValueReturned.set(getValue(pendingSellQty, symbolData,
                        getPendingSellQtyField(getGroupID()).getID()));
                pendingShortValueReturned.set(getValue(pendingShortQty, symbolData,
                        getPendingShortQtyField(getGroupID()).getID()));
                pendingLongValueReturned.set(getValue(pendingLongQty, symbolData,
                        getPendingLongQtyField(getGroupID()).getID()));

                // Recomputed on each event, so it turns false again if a later event lacks any of
                // the five fields.
                valuesReturned
                        .set(startingValueReturned.get() && tradedValueReturned.get()
                                && pendingSellValueReturned.get() && pendingShortValueReturned.get()
                                && pendingLongValueReturned.get());
            } else {
                error.set(true);
            }
        }

        /**
         * Reads the attribute into the given value.
         * 
         * @return true if the attribute has returned a value
         */
        private boolean getValue(AtomicLong value, final SymbolData symbolData, final int attributeID) {
            // Reports a value as returned when the attribute exists and has returned, even if its
            // type is neither IntegerAD nor CustomerFieldAD; such a value is stored as 0.
            boolean valueReturned = false;
            // A value that has not arrived reads as 0 rather than keeping the number from a
            // previous event. The value is written once, so a reader never sees a passing 0.
            long newValue = 0L;
            SymbolAttributeData attribute = symbolData.getAttribute(attributeID);
            if ((attribute != null) && attribute.getHasValueReturned()) {
                valueReturned = true;
                if (attribute instanceof IntegerAD) {
                    // IntegerAD values are taken as longs directly.
                    newValue = ((IntegerAD) attribute).getLongValue();
                } else if (attribute instanceof CustomerFieldAD) {
                    final CustomerFieldAD customerFieldAD = (CustomerFieldAD) attribute;
                    // Customer fields are looked up for the company set in subscribeTo.
                    final Object returnObj = customerFieldAD.getValue(getCompanyID());
                    if (returnObj instanceof Long) {
                        newValue = ((Long) returnObj).longValue();
                    } else {
                        final Double customerFieldDouble = ((CustomerFieldAD) attribute)
                                .getDoubleValue();
                        // Non-Long customer fields fall back to the double value, truncated toward
                        // zero: 12.7 becomes 12 and -3.9 becomes -3.
                        newValue = customerFieldDouble.longValue();
                    }
                }
            }
            // Written once per call, after the value has been fully determined.
            value.set(newValue);
            return valueReturned;
        }

        public long getOpenQty() {
            return openQty.get();
        }

        public long getTradedQty() {
            return tradedQty.get();
        }

        public long getPendingSellQty() {
            return pendingSellQty.get();
        }

        public long getPendingShortQty() {
            return pendingShortQty.get();
        }

        public long getPendingLongQty() {
            return pendingLongQty.get();
        }

        public int getGroupID() {
            return groupID;
        }

        public void setGroupID(int groupID) {
            this.groupID = groupID;
        }

        public void setCompanyID(CustomerFieldCompanyID companyID) {
            this.companyID = companyID;
        }

        public CustomerFieldCompanyID getCompanyID() {
            return this.companyID;
        }

    }

    /**
     * This is an internal class used as a flag to abort order processing if the user's account has
     * been potentially removed.
     */
    private static class MissingAccountException extends IllegalArgumentException {
        /**
         * Extends IllegalArgumentException, so it is unchecked; it can leave subscribeTo and the
         * wait code and still be caught by its exact type in the callers.
         */
        public MissingAccountException() {
            super("Account missing");
        }
    }

    /**
     * This is an internal class used as a flag to abort order processing if a required field is
     * missing.
     */
    private static class MissingFieldException extends IllegalArgumentException {
        /**
         * Carries a caller-supplied text, which orderNeedsSplitting logs through
         * getLocalizedMessage.
         */
        public MissingFieldException(String messageTxt) {
            super(messageTxt);
        }
    }

    /**
     * This is an internal class used as a flag to abort order processing if the symbol is invalid and
     * cannot be resolved.
     */
    private static class InvalidSymbolException extends IllegalArgumentException {
        /**
         * Created with no message, so getMessage returns null; the callers log the symbol's error
         * codes instead.
         */
        public InvalidSymbolException() {
        }
    }
}
