package com.rentazo.fa.view.oe.consolidator.confirm.actions;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioQueryCallback;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.action.SendMessageCommand;
import com.rentazo.fa.view.action.defaultactions.OrderFinishAbility;
import com.rentazo.fa.view.oe.AltIdVerifier;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.ExposedQuantityUnavailableException;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.SharesOverfillValidator;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * This class checks to make sure that nothing is out of whack for our orders.
 *
 */
public class BatchOrderValidator {

    /**
     * All message texts are resolved once, when the class loads, so a changed resource bundle is
     * only seen after the class is reloaded.
     */
    private static final ResourceHandler STRINGS = Resource.getResource(IdeaLinkBundle.class);
    private static String OVERFILL_MESSAGE = STRINGS.getResourceString("BOV_TARGET_OVER_FILL");
    private static String OVERFILL_MESSAGE_TITLE = STRINGS.getResourceString("BOV_TARGET_OVER_FILL_TITLE");
    private static String UNDERFILL_MESSAGE = STRINGS.getResourceString("BOV_TARGET_UNDER_FILL");
    private static String UNDERFILL_MESSAGE_TITLE = STRINGS.getResourceString("BOV_TARGET_UNDER_FILL_TITLE");
    private static String NOT_ASSIGNED_USER_MESSAGE = STRINGS.getResourceString("BOV_TARGET_NOT_ASSIGNED_USER");
    private static String NOT_ASSIGNED_USER_MESSAGE_TITLE =  STRINGS.getResourceString("BOV_TARGET_NOT_ASSIGNED_USER_TITLE");

    // Separate messages for orders, which use the main order ID instead of the target Ref ID.
    private static String UNDERFILL_ORDER_MESSAGE = STRINGS.getResourceString("BOV_ORDER_UNDER_FILL");
    private static String UNDERFILL_ORDER_MESSAGE_TITLE = STRINGS.getResourceString("BOV_ORDER_UNDER_FILL_TITLE");

    private static String DESTINATION_INACTIVE_MESSAGE = STRINGS.getResourceString("BOV_DESTINATION_INACTIVE");

    private static final String CONFIRM_USER_OWNER_MESSAGE_MULT_TM = STRINGS.getString("OEMUV_MultConfirmMessage");

    /**
     * Fixed copy of the caller's rows; later changes to the caller's list are not seen here.
     */
    private final List<OrderConfirmRow> orders;
    private Map<String, OrderMessage> orderKeyToTarget;
    private final OrderConfirmPanel confirmPanel;
    private SendSingleOrderInBatchCommand command;
    private ArrayList<OEValidationMessage> altIdMessages = new ArrayList<>();

    /**
     * Throws when orders is null. A command is created here so that commit, isValid and
     * getValidationMessages can be called before validate.
     */
    public BatchOrderValidator(List<OrderConfirmRow> orders, OrderConfirmPanel confirmPanel) {
        if (orders == null) {
            throw new IllegalArgumentException("Orders list cannot be null.");
        }

        // Orders should not change while this object is working with them.
        this.orders = ImmutableList.copyOf(orders);
        this.confirmPanel = confirmPanel;
        command = createSendCommand();
    }

    /**
     * Targets must be looked up first, because validateOrder and verifyTargetOverFill read
     * orderKeyToTarget. The batch-wide checks run after every row has gone through the finisher,
     * and all of them add to the same command.
     */
    public boolean validate() {
        // Get all targets for the orders.
        orderKeyToTarget = requestTargets(orders, confirmPanel.getParentTable());

        // Start with a fresh send command for this validation run.
        command = createSendCommand();
        altIdMessages.clear();
        // Last-message caching is off only while the rows go through the finisher, and is back on
        // before the batch-wide checks add their messages.
        command.setCacheLastMessage(false);

        // Before we sent the orders we are going through apply values again so that we can validate
        // all the valid data.
        for (OrderConfirmRow order : orders) {
            validateOrder(order);
        }

        command.setCacheLastMessage(true);

        // Verify that we aren't trying to change the size of an order to below what has been filled.
        verifyOrdersSizeBelowFilled(orders);

        // Verify that the new size is not below what the target has filled.
        verifyOrdersUnderfill(orders);

        // Verify that we are not sending in more than the target has.
        verifyTargetOverFill(orders);
        
        // Verify that we are not sending in targets that this user isn't assigned to.
        verifyTargetOwner(orders);

        // Verify the order is the owner
        verifyOrderOwner(orders);

        // Verify that the destination being used is active
        verifyDestinationActive(orders);

        // Only the command's outcome counts here; alt id messages are reported by
        // getValidationMessages but do not change this result.
        return isValid();
    }

    public boolean commit() {
        return command.commit();
    }

    /**
     * Returns a new list on each call, with the command's messages first and the alt id messages
     * after them.
     */
    public List<OEValidationMessage> getValidationMessages() {
        ArrayList<OEValidationMessage> retval = new ArrayList<>();
        retval.addAll(command.getValidationMessages());
        retval.addAll(altIdMessages);
        return retval;
    }

    public void injectValidationMessage(String title, String message, int options, int type) {
        // The command receives the message first and the title second, the reverse of this
        // method's parameter order.
        command.injectValidationMessage(message, title, options, type);
    }

    public boolean isValid() {
        return command.wasSuccessful();
    }

    private SendSingleOrderInBatchCommand createSendCommand() {
        return new SendSingleOrderInBatchCommand(confirmPanel.getErrorConsole().getValidationModel());
    }

    /**
     * This method will verify an order/target is not being told to go below its current filled amount.
     *
     * @param orders
     */
    private void verifyOrdersUnderfill(List<OrderConfirmRow> orders) {
        // Only enabled rows in mode 9 are checked. Executed is the updated base minus leaves: base
        // 1000 with leaves 400 gives 600, so an edited size of 600 is rejected and 601 passes.
        for (OrderConfirmRow orderData : orders) {
            // This is only necessary to do if we are modifying the order, not the target.
            if (orderData.getController().getMode() == 9 && orderData.isEnabled()) {
                BigDecimal baseShares = orderData.getUpdatedBaseShares();
                BigDecimal leaves = orderData.getLeaves();
                BigDecimal executed = baseShares.subtract(leaves); // Get the filled qty
                BigDecimal shares = orderData.getEditedShares(); // Get the new quantity.
                // An edited size equal to the executed amount is also rejected.
                if (shares.compareTo(executed) <= 0) {
                    String message = MessageFormat.format(UNDERFILL_MESSAGE, orderData.getEditedShares(), orderData.getTargetRefID(), executed);
                    injectValidationMessage(UNDERFILL_MESSAGE_TITLE, message, 0, 0);
                }
            }
        }
    }

    /**
     * This method will verify that the destination being used is Active
     *
     * @param orders
     */
    private void verifyDestinationActive(List<OrderConfirmRow> orders) {

        // Rows with no destination are skipped. A custom destination is checked through its parent
        // destination.
        for (OrderConfirmRow orderData : orders) {

            OEFieldDestination destination = null;

            String destinationStr = orderData.getDestination();
            if (destinationStr == null || destinationStr.isEmpty()) {
                // If there is no destination, then don't check further
                continue;
            }

            // Get the symbol data for this row, we need this to resolve the destination string
            SymbolData currentSymbolData = orderData.getSymbolData(); // Get symbol data for current symbol
            // Without symbol data the destination is not resolved, and null is passed to the
            // activity check.
            if (currentSymbolData != null) {    // If symbol data is available
                // Check if the destination string is a custom destination
                CustomDestination custDestination = CustomDestinationUtils.findCustomDestination(destinationStr, false); // Don't check FIX orders since CD aren't used in Rosetta
                if (custDestination != null) {  // If this IS a custom destination
                    // Since custom destinations are just a path through an alias destination, we want to get the
                    // parent (main) destination of this custom destination
                    destination = custDestination.getParentDest();
                } else {    // Is NOT a custom destination

                    // If this destination is NOT a custom destination, then we can just resolve it on the fly directly
                    destination = AlgoStrategyUtil.getDestination(destinationStr, currentSymbolData, false ); // Don't check FIX orders since CD aren't used in Rosetta
                }
            }

            // Check if the resolved destination is active
            if (!OEServerConnection.isActiveDestination(destination)) {

                String message = MessageFormat.format(DESTINATION_INACTIVE_MESSAGE, destinationStr);
                injectValidationMessage("Destination!", message, 0, 0);
            }
        }
    }

    /**
     * This method will verify that we aren't trying to change the size of an order to below what has been
     * filled.
     *
     * @param orders
     */
    private void verifyOrdersSizeBelowFilled(List<OrderConfirmRow> orders) {
        // Same mode and enabled rule as verifyOrdersUnderfill, but uses the row's filled quantity
        // directly and reports the main order ID, not the target ref ID.
        for (OrderConfirmRow orderData : orders) {
            // This is only necessary to do if we are modifying the order, not the target.
            if (orderData.getController().getMode() == 9 && orderData.isEnabled()) {
                BigDecimal executed = orderData.getFilledQty();

                BigDecimal shares = orderData.getEditedShares(); // Get the new quantity.
                if (shares.compareTo(executed) <= 0) {
                    String message = MessageFormat.format(UNDERFILL_ORDER_MESSAGE, orderData.getEditedShares(), orderData.getMainOrderId(), executed);
                    injectValidationMessage(UNDERFILL_ORDER_MESSAGE_TITLE, message, 0, 0);
                }
            }
        }
    }

    /**
     * This method will verify that our edits won't over-fill a target.
     * To do this we are adding up all the new share quantities per target and
     * checking the sum against the target's shares.
     *
     * @param orders
     */
    private void verifyTargetOverFill(List<OrderConfirmRow> orders) {
        // Rows are grouped by main order ID, or by field 194 when that is empty. Two rows for one
        // key with edited sizes 300 and 200 give a group size of 500. The IDs and mode come from
        // the first row of each group.
        HashMap<String, TargetSizeValidate> targetSizes = new HashMap<>(orders.size());

        // Add each order up to it's target amount. (or if no target, it's own order id)
        for (OrderConfirmRow orderData : orders) {
            String orderID = orderData.getMainOrderId();
            String targetID = orderData.getOrderMessage().getString(194);

            String targetSizeKey = !Strings.isNullOrEmpty(orderID) ? orderID : targetID;

            TargetSizeValidate tSize = targetSizes.get(targetSizeKey);
            if (tSize == null) {  // tab new order
                tSize = new TargetSizeValidate(orderID, targetID, orderData.getEditedShares(), orderData.getController().getMode());
                tSize.addBase(orderData.getBaseShares());
                targetSizes.put(targetSizeKey, tSize);
            } else { // If it exists, add to it.

                tSize.add(orderData.getEditedShares());
                tSize.addBase(orderData.getBaseShares());
            }
        }

        // Now that we have all the values stored, go find the orders and compare them.
        for (TargetSizeValidate tSize : targetSizes.values()) {
            String orderId = tSize.getOrderID();
            // Groups with no main order ID are never checked and so are never reported.
            if (orderId != null) {
                OrderMessage target = orderKeyToTarget.get(orderId);
                // Falls back to the field 194 key, matching the order used in getTargetKey.
                if (target == null && tSize.getTargetID() != null) {
                    target = orderKeyToTarget.get(tSize.getTargetID());
                }

                if (target != null) { // If we have the target, use it's quantity to compare.
                    OEMessage message = target.toOEMessage();
                    if (message != null) {
                        OEFieldLong sharesField = message.getLong(22);
                        if (sharesField != null) {
                            try {
                                // The target's field 22 is read as an int, while the group size is
                                // a long truncated from BigDecimal.
                                int baseSize = sharesField.getInteger();
                                long modifySize = tSize.getSize();
                                SharesOverfillValidator sharesOverfillValidator = new SharesOverfillValidator(message, baseSize, modifySize, tSize.getMode());
                                boolean isValid = sharesOverfillValidator.isValid();
                                tSize.setIsOverfilled(!isValid);
                            } catch (ExposedQuantityUnavailableException e) {
                                // If the exposed quantity is unavailable, the flag stays false and
                                // this group is not reported.
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        }

        // Get the results and figure out the order ID amd overfill amount
        for (TargetSizeValidate tSize : targetSizes.values()) {
            // Reporting is kept separate so that every group is evaluated before any message is
            // added.
            if (tSize.isOverfilled()) {
                String message = MessageFormat.format(OVERFILL_MESSAGE, tSize.getOrderID(), tSize.getSize());
                injectValidationMessage(OVERFILL_MESSAGE_TITLE, message, 0, 0);
            }
        }
    }

    /**
     * This method will verify that the targets that are about to be modified are owned by the current user.
     *
     * @param orders
     */
    private void verifyTargetOwner(List<OrderConfirmRow> orders) {
        // Check user settings to determine if we should verify all targets belong to the logged on user
        OrderEntryDefaults defaults = OESettingsData.getClonedDefaults();

        // Off unless this setting is true.
        boolean requireVerificationForOtherUsersOrder = defaults.getBooleanProperty(null, "tms.requireVerificationOtherUserOrder", false);

        if (requireVerificationForOtherUsersOrder) {
            for (OrderConfirmRow orderData : orders) {
                // Only check owner if it is in execute mode
                if (orderData.isEnabled() && orderData.getController().isExecuteMode()) {
                    // Verify that we are the right person to edit the order.
                    String userName = orderData.getAssignedUserName();
                    // Comparison ignores case. A null or empty assigned user never matches, so
                    // such rows are reported.
                    if (!TargetUtil.getLogonUserName().equalsIgnoreCase(userName)) {
                        String message = MessageFormat.format(NOT_ASSIGNED_USER_MESSAGE, userName, orderData.getTargetRefID());
                        injectValidationMessage(NOT_ASSIGNED_USER_MESSAGE_TITLE, message.toString(), 0, 2);
                    }
                }
            }
        }
    }

    /**
     * This method will verify that the order about to be modified is owned by the current user.
     * An order belongs to another user if its assigned user name differs from the logon user name.
     *
     * @param orders
     */
    private void verifyOrderOwner(List<OrderConfirmRow> orders) {

        // Unlike verifyTargetOwner, rows with no assigned user are not reported here, and target
        // messages are skipped.
        if (OESettingsData.requireVerifyEditDifferentUserOrder()) {
            String userName;
            String logonUserName = Strings.nullToEmpty(OEServerConnection.getOEUserID());

            // Without a logon user ID, no row is checked.
            if (logonUserName.isEmpty()) {
                return;
            }

            for (OrderConfirmRow orderData : orders) {
                if (!OrderMessages.isTargetMessage(orderData.getOrderMessage())) {
                    if (orderData.isEnabled()) {
                        userName = orderData.getAssignedUserName();
                        if (!Strings.isNullOrEmpty(userName)) {
                            // The ID above only decides whether to check; the comparison itself
                            // uses TargetUtil's logon user name.
                            if (!TargetUtil.getLogonUserName().equalsIgnoreCase(userName)) {
                                String message = MessageFormat.format(CONFIRM_USER_OWNER_MESSAGE_MULT_TM, "Change", userName,
                                        orderData.getSymbol(), orderData.getMainOrderId());
                                injectValidationMessage("Other User's Order", message.toString(), 0, 2);
                            }
                        }
                    }
                }
            }
        }
    }

    // TODO: This verification should be redone using resolve function so that
    // it can be validated without actually have to send the orders.
    // Do the verification first and if it passes, then and only then, commit the orders.
    private void validateOrder(OrderConfirmRow order) {
        // Get the alt id validation messages
        OEValidationMessage altIdError = AltIdVerifier.getAltIdValidationMessage(confirmPanel, order.getSymbolData());
        // Alt id problems are kept apart from the command and do not affect isValid.
        if (altIdError != null) {
            altIdMessages.add(altIdError);
        }

        // Values are applied before the base fields are set, so a field removed for an empty value
        // cannot drop the base fields written next.
        updateValues(order);

        // Force the order to fix bases
        updateBase(order);

        OrderConfirmMessage target = order.getForwardingMessage();

        OrderFinishAbility finisher = new OrderFinishAbility();
        SendMessageCommand old = finisher.getSendCommand();

        // Use our command while the finisher validates this order.
        finisher.setSendCommand(command);
        finisher.setBuysValidated(confirmPanel.isBuysValidated());
        finisher.setSellsValidated(confirmPanel.isSellsValidated());
        finisher.setSellShortsValidated(confirmPanel.isSellShortsValidated());
        finisher.setBuyCoversValidated(confirmPanel.isBuyCoversValidated());
        finisher.setBatchOrder(true);

        // Same key order as getTargetKey: main order ID first, then field 194. The target may be
        // null when neither key was found.
        OrderMessage savedTarget = orderKeyToTarget.get(order.getMainOrderId());
        if (savedTarget == null) {
            savedTarget = orderKeyToTarget.get(order.getOrderMessage().getString(194));
        }
        finisher.setTarget(savedTarget);

        // Go validate.
        finisher.performAbility(target);

        // Replace the old command
        finisher.setSendCommand(old);
    }

    /**
     * The base values of the order cannot be changed after the order has been started, so we
     * are going to sync these up with the replacement order values.
     *
     * @param order
     */
    private void updateBase(OrderConfirmRow order) {
        OrderConfirmMessage target = order.getForwardingMessage();
        BigDecimal baseShares = order.getUpdatedBaseShares();
        // intValue drops any fraction: a base of 1500.75 gives 1500 in field 36879 and 1500.75 in
        // field 36880. Values beyond int range do not fit the long field.
        target.replaceField(new OEFieldLong(36879, baseShares.intValue()));
        target.replaceField(new OEFieldDouble(36880, baseShares.doubleValue()));
    }

    /**
     * With these values stored in the row, we will update the makeshift target
     * we are going to send to the validation engine.
     */
    private void updateValues(OrderConfirmRow order) {
        OrderConfirmMessage fmessage = order.getForwardingMessage();

        // Remove bundle.
        fmessage.removeField(65080);

        // First go through the fields and set those back.
        for (Integer key : order.getKeys()) {
            // Only fields already on the message are touched, and only an empty UI value changes
            // anything: the field is then removed. Non-empty values leave the field as it is.
            OEField field = fmessage.getField(key);
            Object value = order.getUiValue(key);

            if (field != null) {
                updateField(fmessage, key, value);
            }

            if (key == -1) {

            }
        }

        // If there is an algo, we should hit the algo and validate it.
        fmessage.getAlgoStrategy().ifPresent(strategy -> {
            // Price, type and expiry stay null when their source is missing, and the bridge
            // receives them as null.
            AlgoStrategy algo = strategy;
            // In determining the fields to put in the ticket bridge, we are taking the
            // order as the orderbook spreadsheet sees it, and getting the fix from the order
            // itself.  The order itself has had the changes applied to it and should be current.
            Double orderPrice = null;
            Integer orderQuantity = null;
            Integer orderType = null;
            Integer orderSide = null;
            Integer orderExpires = null;

            BigDecimal bdPrice = order.getPrice();
            if (bdPrice != null) {
                orderPrice = bdPrice.doubleValue();
            }
            // For this field, just take quantity of the row because it is equal to the order message
            // quantity, and if the order message is a target and the row is not then we are editing
            // an order so we don't need to pass in the target quantity.
            orderQuantity = (int) order.getQuantity();
            OEField oeField = fmessage.getField(27);
            if (oeField != null) {
                orderType = oeField.getDataAsInt();
            }
            orderSide = order.getSide();
            oeField = fmessage.getField(31);
            if (oeField != null) {
                orderExpires = oeField.getDataAsInt();
            }
            TicketBridge ticketBridge = new TicketBridge(orderPrice, orderQuantity, orderType, orderSide, orderExpires, order.getSymbolData());

            AlgoLog log = new AlgoLog();
            algo.validate(log, false, ticketBridge);
            if (log.hasErrors()) {
                List<AlgoLog.Entry> errList = log.getErrorList();
                for (AlgoLog.Entry entry : errList) {
                    // Escape the first '<' and '>' of the message.
                    String message = entry.getMessage();
                    // Only the first '<' and the first '>' are replaced: "a<b>c<d" becomes
                    // "a&ltb&gtc<d".
                    int index = entry.getMessage().indexOf("<");
                    // print the text up to the first left tag
                    if (index != -1) {
                        message = message.substring(0, index) + "&lt" + message.substring(index + 1);
                    }
                    // now print the text that follows the first right tage, if it exists
                    index = message.indexOf(">");
                    if (index != -1) {
                        message = message.substring(0, index) + "&gt" + message.substring(index + 1);
                    }
                    // Each algo error becomes its own message under the same title.
                    injectValidationMessage("Algo Field", "Strategy parameter: " + message, 0, 0);
                }
            }
        });
    }

    /**
     * value must not be null, because toString is called on it. Both the field and its misc object
     * are removed under the same key.
     */
    private void updateField(OrderConfirmMessage newTarget, Integer key, Object value) {
        // This is an extreme hack fix but it works.
        // If the length is zero, then we should remove the field.
        if (value.toString().length() <= 0) {
            newTarget.removeField(key);
            newTarget.removeMiscObject(key);
        }
    }

    /**
     * Targets from open target views are used first. Rows without one are queried from the server
     * in a single call and merged in. Rows without a key are left out.
     */
    private static Map<String, OrderMessage> requestTargets(List<OrderConfirmRow> orders, Optional<TMTable> parentTable) {
        // ImmutableMap.Builder rejects duplicate keys when build is called, so each key may be put
        // only once across both sources.
        ImmutableMap.Builder<String, OrderMessage> mapBuilder = ImmutableMap.builder();
        List<OrderMessage> orderMessages = Lists.newArrayListWithExpectedSize(orders.size());
        Set<String> putKeys = new HashSet<>();

        // Check to see if this target resides in any User-Defined TargetViews tables now open in PortfolioPanel currently.
        Map<String, TargetCalculatorProvider> targetMap = TMTableUtil.collectTargetsFromAllTargetViews(orders, parentTable);

        // Iterate through orders to be modified and look for matching targets
        for (OrderConfirmRow data : orders) {
            String targetKey = getTargetKey(data);

            if (targetKey != null) { // If this is part of a target
                OrderConfirmMessage fMessage = data.getForwardingMessage();

                if (!targetMap.containsKey(targetKey)) {
                    // Fall back to querying the server for this target
                    orderMessages.add(fMessage.getOrderMessage());
                } else if (putKeys.add(targetKey)) {
                    // We found a matching target, so we can use it
                    mapBuilder.put(targetKey, targetMap.get(targetKey));
                }
            }
        }

        if (!orderMessages.isEmpty()) {
            // Merge in the additional target messages missed in the call found within the User-Defined TargetViews tables
            Map<String, OrderMessage> mergeMap = getTargetsFromOrders(orderMessages);

            for (Map.Entry<String, OrderMessage> entry : mergeMap.entrySet()) {
                mapBuilder.put(entry.getKey(), entry.getValue()); // Merge the smaller data set into our initial result
            }
        }

        return mapBuilder.build();
    }

    /**
     * Main order ID is preferred, then field 194. Returns null when both are null or empty, which
     * marks an orphan order.
     */
    public static String getTargetKey(OrderConfirmRow data) {
        OrderConfirmMessage fMessage = data.getForwardingMessage();
        String mainOrderID = data.getMainOrderId();
        String targetId = fMessage.getOrderMessage().getString(194);

        String targetKey = !Strings.isNullOrEmpty(mainOrderID) ? mainOrderID : targetId;

        return !Strings.isNullOrEmpty(targetKey) ? targetKey : null; // This is an orphan order if we don't have a value
    }

    /**
     * Accumulates edited sizes for one key. The ID and mode are fixed by the first row; baseSize
     * is only added to here.
     */
    private class TargetSizeValidate {

        private final String orderId;
        private final String targetId;
        private final int mode;
        private BigDecimal size;
        private BigDecimal baseSize;
        private boolean isOverFilled;

        TargetSizeValidate(String orderId, String targetId, BigDecimal size, int mode) {
            this.orderId = orderId;
            this.targetId = targetId;
            this.size = size;
            isOverFilled = false;
            this.mode = mode;
            baseSize = new BigDecimal(0);
        }

        public BigDecimal add(BigDecimal amount) {
            size = size.add(amount);
            return size;
        }

        public BigDecimal addBase(BigDecimal amount) {
            baseSize = baseSize.add(amount);
            return baseSize;
        }

        /**
         * Truncates toward zero: 1500.9 becomes 1500.
         */
        public long getSize() {
            return this.size.longValue();
        }

        public String getOrderID() {
            return orderId;
        }

        public String getTargetID() {
            return targetId;
        }

        public void setIsOverfilled(boolean overFilled) {
            isOverFilled = overFilled;
        }

        public boolean isOverfilled() {
            return isOverFilled;
        }

        public int getMode() {
            return mode;
        }
    }

    /**
     * For every order message provided, if it targetable, it will have it's target queried. Any target
     * that was queried will be stored in the Map, and the key will be the reference order ID.
     */
    private static Map<String, OrderMessage> getTargetsFromOrders(List<OrderMessage> orderMessages) {

        StringOut.println("Begin querying for targets during Batch Order Validation.");

        Map<String, OrderMessage> orderIdToTargets = Maps.newHashMap();

        // Since the keys will be the target message ID values from the fids of he orders, we need a way to
        // reference the order ID of each order with its targetID.
        Map<Long, String> targetIdToOrderId = Maps.newHashMap();

        // symbols and accounts are added in pairs, so index i of each belongs to the same order.
        List<String> symbols = Lists.newArrayList(); // Use a list that we can reference by indexes
        List<Integer> accounts = Lists.newArrayList();

        // First go through all of the orders and collect those that have a target ID
        for (OrderMessage orderMessage : orderMessages) {
            long targetId = TargetUtil.getPortfolioTargetIdValue(orderMessage);
            // Only positive target IDs are queried. The order ID is recorded even when the pair
            // below is skipped for a missing account or symbol.
            if (targetId > 0) { // If this order corresponds with a target ID, then add it to the query
                // When two orders carry the same target ID, the later order ID replaces the
                // earlier one.
                targetIdToOrderId.put(targetId, orderMessage.getString(253));

                OEFieldLong accountNumber = orderMessage.getLong(60);
                String symbolString = orderMessage.getSymbol();

                if (accountNumber != null && symbolString != null) {
                    symbols.add(symbolString);
                    accounts.add(accountNumber.getInteger());
                }
            } // Else if this order doesn't have a target ID, then there's no bother querying for it 
        }

        // At this point, we should have a map with entries of order IDs keyed by the target ID that they're
        // associated with, as well as two lists showing the symbol/account number pairs to check.  Now we need to
        // do a query to the server to get the targets
        if (!symbols.isEmpty() && !accounts.isEmpty()) {

            List<OrderMessage> targets = PortfolioQueryCallback.getTargetOrderMessages(symbols, accounts);

            for (OrderMessage target : targets) {
                // The key to use for the ouput map will be the order ID for each associated target ID so that it
                // can act as a key simple retrieval later on.
                OEFieldLong targetId = target.getLong(36903);
                if (targetId != null) {
                    String orderId = targetIdToOrderId.get(targetId.getLongInteger()); // Get the order ID for the 
                    // target ID we want

                    String targetKey = !Strings.isNullOrEmpty(orderId) ? orderId : target.getString(194);

                    // When several targets map to one key, the first one returned is kept.
                    if (targetKey != null && !orderIdToTargets.containsKey(targetKey)) {
                        orderIdToTargets.put(targetKey, target);
                    }
                }
            }
        }

        StringOut.println("Done querying for targets during Batch Order Validation.");

        // The result is a fixed copy, so callers cannot change it.
        return ImmutableMap.copyOf(orderIdToTargets);
    }
}
