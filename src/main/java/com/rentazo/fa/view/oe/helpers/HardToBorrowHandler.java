/*
 * Decides whether a short (and, with reserve quantities on, a sell) may be sent when its symbol
 * may be hard to borrow, and fills in or asks for the short locate firm (field 384), override
 * person (167) and clearing broker (826). Entry points accept a single OEMessage, a set of
 * OrderAttributes, a MultiOrderAction or a list of confirm-panel rows. The SAC brand takes a
 * separate path that checks order size against per-broker locate thresholds; the other path checks
 * shortable or reserve quantities from AGShortableQuantityHelper. Both paths read account and
 * destination flags and the HTB status, reject a short nothing permits, then either auto-fill
 * defaults or show a dialog on the Swing event thread, blocking for it when called from another
 * thread. Field reads and writes prefer the OEMessage, then the attributes, and for grid rows also
 * the row's forwarding message; the exchange list read from a file is cached in a static field.
 */
package com.rentazo.fa.view.oe.helpers;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.BrokerQuantityPair;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageVerifyObserver;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.helpers.AGShortableQuantityHelper;
import com.rentazo.fa.data.oe.helpers.HardToBorrowHelper;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.OEHardToBorrowConfirmDialog;
import com.rentazo.fa.view.oe.OEShortOverrideDialog;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.validation.OEMessageVerificationObserver;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Container;
import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

/**
 * Code for the handling "hard-to-borrow" for new orders, changed orders, and grid-drag orders.
 *
 */
public class HardToBorrowHandler {
    /**
     * System property name read with Boolean.getBoolean, so it is on only when set to "true"; it
     * enables the exchange-file override of the HTB status and a logging-first confirm flow in the
     * SAC dialog.
     */
    private static final String VM_SAC_ENABLE_COMFIRM = "SACEnableConfirm";
    
    /**
     * Loaded once when the class initialises; the strings below are used only in log lines and the
     * over-threshold message.
     */
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");
    /**
     * MessageFormat pattern filled in the order size, symbology symbol, current locate and
     * threshold.
     */
    private static final String OVER_THRESHOLD_WARNING = resources.getResourceString("OVER_THRESHOLD_WARNING");

    /**
     * Starts null and is filled on the first SAC hard-to-borrow check with the VM option on; after
     * that the same list is reused and the file is not read again.
     */
    private static Vector<String> shortLocateExchanges = null;

    /**
     * Shortest overload: no observer, no forced prompt and not a batch order, so any error or
     * prompt appears as a dialog.
     */
    public static boolean hardToBorrowHandled(final Container parentComponent, 
            final SymbolData symbolData, 
            OEMessage orderMessage, 
            OrderAttributes attributes, 
            int tradeType) {
        
        return hardToBorrowHandled(null, parentComponent, 
                symbolData, orderMessage, attributes, tradeType, false);
    }
    
    /**
     * Passes the force-prompt flag on and marks the order as not part of a batch.
     */
    public static boolean hardToBorrowHandled(final OEMessageVerificationObserver observer, 
            final Container parentComponent, 
            final SymbolData symbolData, 
            OEMessage orderMessage, 
            OrderAttributes attributes, 
            int tradeType, 
            boolean forcePromptIfHardToBorrow) {
        
        return hardToBorrowHandled(null, parentComponent, 
                symbolData, orderMessage, attributes, tradeType, 
                forcePromptIfHardToBorrow, false);
    }
    

    /**
     * Returns true when the order may be sent and false when it was blocked or the user cancelled
     * the prompt. The SAC brand is handed off at once; otherwise the checks run in order: side and
     * instrument filter, shortable or reserve quantity, destination and account flags, the
     * permission test, the batch exit, then the decision to prompt for locate info.
     */
    public static boolean hardToBorrowHandled(final OEMessageVerifyObserver observer, 
            final Container parentComponent, 
            final SymbolData symbolData, 
            OEMessage orderMessage, 
            OrderAttributes attributes, 
            int tradeType, 
            boolean forcePromptIfHardToBorrow, boolean isBatchOrder) {

        // Stays true unless the prompt runs; each earlier exit returns its own answer directly.
        boolean handled = true;
        // The SAC path has its own rules and also receives the batch flag.
        if (CompanyBrand.isSAC()) {
            return hardToBorrowHandledForSAC(observer, parentComponent, 
                    symbolData, orderMessage, attributes, 
                    tradeType, isBatchOrder);
        }
        
        // Do short locate group verify checks only on sell, sell short, sell short exempt orders
        // sides: 3 = short, 6 = short exempt, 2 = sell, 5 = sell exempt
        boolean isShort = (tradeType == 3 || tradeType == 6);
        boolean isSell = (tradeType == 2 || tradeType == 5);

        // options and futures are only checked when shorting
        if (isShort || !(symbolData.isAnyOption() || SymbolDataUtil.isFuturesRelated(symbolData))) {
            // Reaching this point means the order is a short, or is not an option or futures
            // instrument. With reserve quantities on, plain sells go on too, since they draw on
            // the reserve; without it only shorts go on. Example: side 2 on a stock with reserve
            // on continues, side 1 returns true.
            if (AGShortableQuantityHelper.isReserveEnabled()) {
                if (!isShort && !isSell) {
                    return true;
                }
            } else if (!isShort) {
                return true;
            }
        } else {
            // An option or futures order that is not a short leaves here, even when it is a sell.
            return true; // nothing to do - it's not a short
        }

        // The account is null when field 60 is absent or not found; if the getters throw, both
        // flag words stay 0 and every account bit tested below reads false.
        OEMessageAccount accountMessage = findMessageAccount(orderMessage, attributes);
        int accountType = 0;
        int accountInfo = 0;
        try {
            accountType = accountMessage.getAccountType();
            accountInfo = accountMessage.getAccountInfoField();
        }
        catch (Exception exx) {
            // ignored, account flags stay 0
        }
        // findSize prefers field 65036; otherwise it takes field 22, less field 36879 when action
        // field 25 equals 9.
        long size = findSize(orderMessage, attributes);

        StringOut.println("----------------------- Hard to Borrow Checking --------------------------");
        // The exchange-file override inside isHardToBorrowSymbol applies only to SAC, so here the
        // helper's answer is used as is.
        boolean isHardToBorrow = isHardToBorrowSymbol(accountMessage, size, symbolData, orderMessage);

        // Check if Shortable Quantity service is available and approved by the user.
        if (isHardToBorrow && UserData.getMasterUser().isFeatureEnabled(107) && symbolData.isStock()) {
            // With feature 107 on for an HTB stock, the order must fit the reserve quantity
            // (reserve on) or the remaining shortable quantity (reserve off). Example: size 500
            // against 300 remaining is rejected and the user is told to change the size.
            if (AGShortableQuantityHelper.isReserveEnabled()) {
                long remaingShortQty = AGShortableQuantityHelper.getReserveShortQty(accountMessage, size, symbolData, isSell);
                if (remaingShortQty < size) {
                    StringBuilder message = new StringBuilder();
                    String sideString = NewOrderVerifier.getTradeTypeHtmlString(tradeType, accountType);
                    message.append("<html>");
                    message.append(sideString + " order: " + symbolData.getDisplaySymbolString() + " of " + size + ", on account " + accountMessage.getDisplayName() + "<br>");
                    message.append("exceeds number of reserve shares available - &lt;" + remaingShortQty + "&gt;.<br>");
                    message.append("Please <i>modify</i> order size and submit again.");
                    // With no observer the HTML text goes to a message dialog; with one, a shorter
                    // single-line variant without the modify hint is reported as an error instead.
                    if (observer == null) {
                        JOptionPane.showMessageDialog(parentComponent, message);
                    } else {
                        message = new StringBuilder();
                        message.append("<html>");
                        message.append(sideString + " order: " + symbolData.getDisplaySymbolString() + " of " + size + ", on account " + accountMessage.getDisplayName() + " ");
                        message.append("exceeds number of reserve shares available - &lt;" + remaingShortQty + "&gt;.");
                        observer.setParentComponent(parentComponent);
                        observer.addError(message, "Hard To Borrow - Shortable Quantity", 0);
                    }
                    return false;
                }
                
                // A sell that fits within the reserve needs no locate and passes here; a short
                // goes on to the locate checks with the forced prompt cleared, since the reserve
                // covers it.
                if (isSell) {
                    return true;
                }
                
                forcePromptIfHardToBorrow = false;
            } else {
                long remaingShortQty = AGShortableQuantityHelper.getRemainingShortQty(accountMessage, size, symbolData);
                if (remaingShortQty < size) {
                    StringBuilder message = new StringBuilder();
                    String sideString = NewOrderVerifier.getTradeTypeHtmlString(tradeType, accountType);
                    message.append("<html>");
                    message.append(sideString + " order: " + symbolData.getDisplaySymbolString() + " of " + size + ", on account " + accountMessage.getDisplayName() + "<br>");
                    message.append("exceeds number of shares available - &lt;" + remaingShortQty + ">.<br>");
                    message.append("Please <i>modify</i> order size and submit again.");
                    if (observer == null) {
                        JOptionPane.showMessageDialog(parentComponent, message);
                    } else {
                        message = new StringBuilder();
                        message.append("<html>");
                        message.append(sideString + " order: " + symbolData.getDisplaySymbolString() + " of " + size + ", on account " + accountMessage.getDisplayName() + " ");
                        message.append("exceeds number of shares available - &lt;" + remaingShortQty + ">.");
                        observer.setParentComponent(parentComponent);
                        observer.addError(message, "Hard To Borrow - Shortable Quantity", 0);
                    }
                    return false;
                }
    
                forcePromptIfHardToBorrow = false; // Order fulfillable by shortable quantity, no need to force prompt.
            }
        } else if (isHardToBorrow && UserData.getMasterUser().isFeatureEnabled(70) && symbolData.isStock()) {
            // Check if Theta Trading service is available and approved by the user.
            // If so, force the locate prompt only when the remaining shortable quantity does not cover the order.

            long remaingShortQty = AGShortableQuantityHelper.getRemainingShortQty(accountMessage, size, symbolData);
            // Under feature 70 the caller's force flag is replaced either way. Example: size 1000
            // against 800 remaining forces the prompt; 1000 against 1000 clears it.
            if (remaingShortQty < size) {
                forcePromptIfHardToBorrow = true;
            } else {
                forcePromptIfHardToBorrow = false; // no need to force prompt.
            }
        }

        // A destination that requires a locate cancels the unrestricted flag, so such a
        // destination can never exempt the order.
        boolean isUnrestrictedShortDest = isUnrestrictedShortDestination(orderMessage, attributes);
        boolean isRequiresLocateDest = isRequiresLocateDestination(orderMessage, attributes);
        if (isRequiresLocateDest) {
            isUnrestrictedShortDest = false;
        }
        ArrayList<String> destOrderedBrokerList = getDestOrderedShortLocateBrokers(orderMessage, attributes);

        // Bits of the account type and info words are read as the local names say; when the
        // account could not be read these are 0 and the three account flags are false. The user
        // override comes from the server connection and does not depend on the account.
        boolean isUnrestrictedShortAccount = ((accountType & 0x40000) != 0);
        boolean canAccountShortOverride = ((accountType & 0x20000000) != 0);
        boolean canUserOverrideHTBShorts = OEServerConnection.isUserCanOverrideHardToBorrowShorts();
        boolean requireShortIdentifier = (accountInfo & 0x2000000) != 0;
        // Fixed at false on this path, so only the HTB status decides whether the locate checks go
        // on.
        boolean verifyLocateOnAllShorts = false;
        // The flag dump is written to the log only and affects no decision.
        StringBuilder builder = new StringBuilder();
        builder.append("\nHard to borrow and short flags " + symbolData.getDisplaySymbolString() + "\n");
        builder.append("   isHardToBorrowSymbol                  = " + isHardToBorrow + "\n");
        builder.append("   user - CanOverrideHTBShorts           = " + canUserOverrideHTBShorts + "\n");
        builder.append("   accountType - AllowShortOverride      = " + canAccountShortOverride + "\n");
        builder.append("   accountType - IsUnrestrictedShorts    = " + isUnrestrictedShortAccount + "\n");
        builder.append("   destination - IsUnrestrictedShorts    = " + isUnrestrictedShortDest + "\n");
        builder.append("   accountInfo - RequireShortIdentifier  = " + requireShortIdentifier + "\n");
        builder.append("   prefs - verifyLocateOnAllShorts       = " + verifyLocateOnAllShorts + "\n");
        builder.append("   destination - isRequiresLocateDest    = " + isRequiresLocateDest + "\n");
        builder.append("   destination - orderedBrokerList       = " + destOrderedBrokerList + "\n");
        StringOut.println(builder.toString());

        // A symbol that is not hard to borrow passes here; with feature 70 the account's default
        // firm and override person are added first if the order lacks them.
        if (!isHardToBorrow && !verifyLocateOnAllShorts) {
            if (UserData.getMasterUser().isFeatureEnabled(70)) {
                addDefaultShortLocateIfMissing(orderMessage, attributes, accountMessage, symbolData);
            }
            StringOut.println("Done verifying HTB/Short requirements (not hard to borrow and verifyLocateOnAllShorts = false");
            return true; // no short restrictions - go ahead and trade.
        } else {
            // For an HTB symbol the account default firm is added early, when pending-quantity
            // tracking is on, or under feature 70 when the remaining quantity covers the order; it
            // then counts as the current locate below and can spare the user a prompt.
            if (isHardToBorrow) { // try to fill the order with reserves.
                if (AGPositionPendingQuantityHelper.isFeatureEnabled()) {
                    // Add reserve short locate locate.
                    addDefaultShortLocateIfMissing(orderMessage, attributes, accountMessage, symbolData);
                } else if (UserData.getMasterUser().isFeatureEnabled(70)) {
                    long remaingShortQty = AGShortableQuantityHelper.getRemainingShortQty(accountMessage, size, symbolData);
                    if (remaingShortQty >= size) {
                        // Add reserve short locate locate.
                        addDefaultShortLocateIfMissing(orderMessage, attributes, accountMessage, symbolData);
                    }
                }
            }
        }

        // The not-HTB case already returned, so here the short passes only if the user, the
        // account or the destination grants an override or unrestricted shorts.
        boolean canShort = !isHardToBorrow || (canUserOverrideHTBShorts || canAccountShortOverride || isUnrestrictedShortAccount || isUnrestrictedShortDest);
        if (!canShort) {
            final String errorStr = "You are unable to short " + symbolData.getDisplaySymbolString() + " because it is hard to borrow.";
            if (observer == null) {
                // Show the dialog later so the calling thread is not blocked waiting for it to be cleared.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(parentComponent, errorStr);
                    }
                });
            } else {
                observer.setParentComponent(parentComponent);
                observer.addError(errorStr, "Hard To Borrow", 0);
            }
            StringOut.println(errorStr);
            return false;
        }

        // Batch orders stop after the permission test: no locate defaults are read and no dialog
        // is shown.
        if (isBatchOrder) {
            StringOut.println("Done verifying HTB/Short requirements - Is Batch Order = true");
            return true;
        }
        
        // 384 = short locate firm, 167 = override person, 826 = clearing broker
        String currentShortLocate = getStringAttribute(orderMessage, attributes, 384);
        String currentShortOverridePerson = getStringAttribute(orderMessage, attributes, 167);
        String currentClearingBroker = getStringAttribute(orderMessage, attributes, 826);

        if (verifyLocateOnAllShorts) {
            forcePromptIfHardToBorrow = true;
        }

        // Locate info is missing when the firm is blank, or when the account requires a short
        // identifier and no override person is set. Example: firm present but required person
        // blank counts as missing. A forced prompt ignores the unrestricted flags.
        boolean missingLocateInfo = Util.isEmpty(currentShortLocate) || (requireShortIdentifier && Util.isEmpty(currentShortOverridePerson));
        if (forcePromptIfHardToBorrow || (missingLocateInfo && (!isUnrestrictedShortAccount && !isUnrestrictedShortDest))) {
            // The dialog's initial firm starts as the account default, becomes "AUTO" for an
            // auto-borrow destination, and on a forced prompt becomes the order's existing firm;
            // the clearing broker starts as the account's first prime broker and on a forced
            // prompt yields to the order's value.
            String defaultShortLocate = accountMessage.getDefaultLocateFirm();
            String defaultClearingBroker = accountMessage.getDefaultLocatePrimeBroker(0);
            {
                String tmpLocate = defaultShortLocate;
                // if we want to automatically fill in the default short locate (regardless of them returning what we set), then do this now, before prompting the user
                if (AutoBorrowUtil.isDestinationAutoBorrow(orderMessage)) {
                    tmpLocate = "AUTO";
                }
                if (forcePromptIfHardToBorrow) {
                    // if there was already a firm or a key present (before hard2b or short checks), then only allow that (for firm or key) to be returned
                    // so that the user can either make no change (press OK) or change the value (but not blank it out)
                    if (!Util.isEmpty(currentShortLocate)) {
                        tmpLocate = currentShortLocate;
                    }
                }

                if (forcePromptIfHardToBorrow) {
                    // It is not required to provide clearing broker. But if we already have a value (ie. loaded from the account), then
                    // it is being overriden and the value has to come from the dialog.
                    if (!Util.isEmpty(currentClearingBroker)) {
                        defaultClearingBroker = currentClearingBroker;
                    }
                }

                // Under feature 70 a firm equal to the account default is passed as null, so the
                // dialog opens without a preset firm; "AUTO" or a different existing firm is kept.
                if (UserData.getMasterUser().isFeatureEnabled(70)) {
                    if (Util.equals(defaultShortLocate, tmpLocate)) {
                        // drop the default locate when it matches the account default
                        tmpLocate = null;
                    }
                }
                defaultShortLocate = tmpLocate;
            }
            StringOut.println("Prompting for (or confirming) short locate information");

            // The dialog must run on the event dispatch thread: there it runs directly, elsewhere
            // invokeAndWait blocks this thread until the user answers.
            if (EventQueue.isDispatchThread()) {
                handled = promptUserForShortLocate(parentComponent, orderMessage, attributes, symbolData, defaultShortLocate, defaultClearingBroker, currentShortOverridePerson, requireShortIdentifier, isHardToBorrow);
            } else {
                // Final copies so the anonymous Runnable can read the chosen defaults.
                final String tmpShortLocate = defaultShortLocate;
                final String tmpClearingBroker = defaultClearingBroker;
                final String tmpShortOverride = currentShortOverridePerson;
                // The result starts false, but handled only takes it after invokeAndWait returns
                // normally. On interruption or an exception in the dialog, handled is set to
                // false.
                final AtomicBoolean result = new AtomicBoolean(false);
                try {
                    EventQueue.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            result.set(promptUserForShortLocate(parentComponent, orderMessage, attributes, symbolData, tmpShortLocate, tmpClearingBroker, tmpShortOverride, requireShortIdentifier, isHardToBorrow));
                        }
                    });
                    handled = result.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    handled = false;
                    // Restores the interrupt status so code higher up the calling thread can still
                    // see it.
                    Thread.currentThread().interrupt();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    handled = false;
                }
            }
        } else {
            // No prompt: the reasons are only logged, handled stays true and the order goes out
            // with whatever locate it carries.
            if (!missingLocateInfo) {
                StringOut.println("Will not prompt for short locate: already have short locate: " + currentShortLocate + ")");
            }
            if (isUnrestrictedShortAccount) {
                StringOut.println("Will not prompt for short locate: account type has unrestricted shorts");
            }
            if (isUnrestrictedShortDest) {
                StringOut.println("Will not prompt for short locate: destination has unrestricted shorts");
            }
        }

        return handled;
    }

    /**
     * Used by the confirm panel for many rows. Each short row is first checked alone in a
     * no-prompt mode, which also records HTB symbols and their broker thresholds; the aggregation
     * pass needs those records, so it must run second. Returns the rows that still need the locate
     * prompt; an empty list means all rows may be sent.
     */
    public static List<OrderConfirmRow> hardToBorrowHandledForSACMultiple(List<OrderConfirmRow> orderList, OrderConfirmPanel confirmPanel)
    {
        // We will perform only individual order checks first. 
        // Then if necessary we will make extra verification of aggregation.
        confirmPanel.setVerifyAggregateQuantityLocate(false);
        
        // Only sides 3 and 6 are shorts; other rows need no locate checks.
        List<OrderConfirmRow> shortOrders = new ArrayList<>();
        for(OrderConfirmRow order : orderList)
        {
            int side = order.getSide();
            if(side == 3 || side == 6)
            {
                shortOrders.add(order);
            }
        }
        
        ArrayList<OrderConfirmRow> ordersNeedingPrompt = new ArrayList<OrderConfirmRow>();
        ArrayList<SymbolData> htbSymbolDatas = new ArrayList<SymbolData>();
        // Filled by every per-row call: each HTB symbol is appended to htbSymbolDatas, and its
        // broker pairs are stored keyed by SymbolData, for use in the aggregation pass.
        HashMap<SymbolData, BrokerQuantityPair[]> symbolDataToLocateThresholds = 
                new HashMap<SymbolData, BrokerQuantityPair[]>();
        for(OrderConfirmRow orderConfirmRow : shortOrders)
        {
            SymbolData symbolData = orderConfirmRow.getSymbolData();
            OrderMessage orderMessage = orderConfirmRow.getOrderMessage();
            OEMessage oeMessage = orderMessage.toOEMessage();
            boolean isBatchOrder = false;
            
            // Replace mode comes from the panel's controller and is stored on each row, where size
            // and threshold logic read it.
            boolean isReplace = confirmPanel.getOrderController().isReplaceMode();
            orderConfirmRow.setIsReplace(isReplace);
            
            // Null observer and parent with the return-before-prompt flag set: a row needing a
            // prompt makes the call return false instead of showing a dialog.
            boolean shortWasHandled = hardToBorrowHandledForSAC(null, null, symbolData, oeMessage, null, 
                    orderConfirmRow.getSide(), isBatchOrder, true, Optional.of(orderConfirmRow), 
                    symbolDataToLocateThresholds, htbSymbolDatas);

            // A row the user already confirmed in an earlier dialog is not prompted again, even if
            // the check still fails.
            if (!(shortWasHandled || orderConfirmRow.getShortLocateConfirmed()))
            {
                ordersNeedingPrompt.add(orderConfirmRow);
            }
        }
        
        List<OrderConfirmRow> additionalAggregationPrompt = verifyAggregationQuantities(shortOrders, htbSymbolDatas, symbolDataToLocateThresholds);
        
        // Make a check whether all additional aggregation prompt orders are already confirmed for short locate
        boolean allOrdersConfirmed = true;
        for(OrderConfirmRow order : additionalAggregationPrompt)
        {
            if(!order.getShortLocateConfirmed())
            {
                allOrdersConfirmed = false;
                break;
            }
        }
        
        // The panel's aggregate flag is raised only when at least one aggregation row is still
        // unconfirmed; those rows are then appended after the per-row ones.
        if(!additionalAggregationPrompt.isEmpty() && !allOrdersConfirmed)
        {
            confirmPanel.setVerifyAggregateQuantityLocate(true);
            ordersNeedingPrompt.addAll(additionalAggregationPrompt);
        }
        
        return ordersNeedingPrompt;
    }
    
    /**
     * Two passes over the short rows: the first sums quantities per symbol and locate for HTB rows
     * whose aggregate quantity is not yet confirmed; the second asks each HTB row to check itself
     * against those totals and its symbol's broker pairs.
     */
    private static List<OrderConfirmRow> verifyAggregationQuantities(List<OrderConfirmRow> shortOrders, 
            ArrayList<SymbolData> htbSymbolDatas, 
            HashMap<SymbolData, BrokerQuantityPair[]> symbolDataToLocateThresholds)
    {
        ArrayList<OrderConfirmRow> promptList = new ArrayList<OrderConfirmRow>();
        
        HashMap<String, Long> totalSizeMap = new HashMap<String, Long>();
        ArrayList<String> shortLocatesAlreadyConfirmed = new ArrayList<String>();
        for(OrderConfirmRow order : shortOrders)
        {
            // Rows already confirmed for aggregate quantity are left out of the totals and only
            // logged by main order id.
            if(!order.getAggregateQtyConfirmed())
            {
                SymbolData symbolData = order.getSymbolData();

                boolean hardToBorrow = htbSymbolDatas.contains(symbolData);
                if(hardToBorrow)
                {
                    // The locate is read from the forwarding message, where grid rows hold their
                    // defaults; rows with no locate add nothing to the totals.
                    String locate = "";
                    OEFieldString locateField = order.getForwardingMessage().getFieldString(384);
                    if(locateField != null)
                    {
                        locate = locateField.getString();
                    }
                    
                    if(Util.isNotEmpty(locate))
                    {
                        long orderSize = order.getQuantity();
                        long totalOrderSize = 0;
                        // The key joins the subscribed symbol string and the locate with no
                        // separator. Example: two rows on ABC with locate BRK of 300 and 500 give
                        // key ABCBRK with total 800.
                        String symbolLocateKey = symbolData.getSubscribedSymbolString() + locate;
                        Long lastTotalSize = totalSizeMap.get(symbolLocateKey);
                        if(lastTotalSize != null)
                        {
                            totalOrderSize = orderSize + lastTotalSize.longValue();
                        }
                        else
                        {
                            totalOrderSize = orderSize;
                        }
                        totalSizeMap.put(symbolLocateKey, totalOrderSize);
                    }
                }
            }
            else
            {
                shortLocatesAlreadyConfirmed.add(order.getMainOrderId());
            }
        }
        
        StringOut.println("The following orders were not included in aggregation quantity since short locate was already confirmed: " + shortLocatesAlreadyConfirmed.toString());
        StringOut.println("Total size for orders by symbol for aggregation check: " + totalSizeMap.toString());
        // With nothing summed there is nothing to compare, so no aggregation prompts.
        if(totalSizeMap.isEmpty())
        {
            return promptList;
        }
        else
        {
            ArrayList<String> ordersAddedToPromptForAggregationFailure = new ArrayList<String>();
            // Every HTB short row is checked here, including those left out of the totals; the
            // contains test keeps a row from being added to the list twice.
            for(OrderConfirmRow order : shortOrders)
            {
                if(!promptList.contains(order))
                {
                    SymbolData symbolData = order.getSymbolData();
                    boolean hardToBorrow = htbSymbolDatas.contains(symbolData);
                    if(hardToBorrow)
                    {
                        BrokerQuantityPair[] locatePairs = symbolDataToLocateThresholds.get(symbolData);
                        // A row that fails verifyAggregateHardToBorrowAttributes against the
                        // totals and its broker pairs is added for prompting and logged by main
                        // order id.
                        if(!order.verifyAggregateHardToBorrowAttributes(totalSizeMap, locatePairs))
                        {
                            promptList.add(order);
                            ordersAddedToPromptForAggregationFailure.add(order.getMainOrderId());
                        }
                    }
                }
            }
            
            StringOut.println("Will prompt for short locate verification on the following orders since aggregated order quantity exceeds broker threshold: "
                                + ordersAddedToPromptForAggregationFailure.toString());
        }
        
        return promptList;
    }
    
    /**
     * Single-order SAC entry: prompts allowed, no confirm row and no shared collections to fill.
     */
    static boolean hardToBorrowHandledForSAC(OEMessageVerifyObserver observer, Container parentComponent, 
            SymbolData symbolData, OEMessage orderMessage, 
            OrderAttributes attributes, int tradeType, 
            boolean isBatchOrder)
    {
        return hardToBorrowHandledForSAC(observer, parentComponent, symbolData, orderMessage, 
                                            attributes, tradeType, isBatchOrder, false, 
                                            Optional.<OrderConfirmRow>empty(), null, null);
    }
    
    /**
     * Full SAC check for sides 3 and 6. Flow: account flags, size and HTB status; an
     * easy-to-borrow short without the locate-all setting gets account defaults and passes;
     * otherwise the permission test, broker thresholds loaded and recorded, field 281 set for a
     * known locate, the batch exit, auto-selection or validation, and finally a prompt or
     * acceptance. With isReturnBeforePromptForMultipleOrders set, no dialog is shown and a needed
     * prompt is returned as false.
     */
    private static boolean hardToBorrowHandledForSAC(OEMessageVerifyObserver observer, Container parentComponent, 
                        SymbolData symbolData, OEMessage orderMessage, 
                        OrderAttributes attributes, int tradeType, 
                        boolean isBatchOrder, boolean isReturnBeforePromptForMultipleOrders, 
                        Optional<OrderConfirmRow> orderConfirmRow, 
                        HashMap<SymbolData, BrokerQuantityPair[]> symbolDataToLocateThresholds, 
                        List<SymbolData> htbSymbolDatas)
    {
        boolean handled = true;

        String currentShortLocate = null;
        
        if (tradeType != 3 && tradeType != 6) {
            return true; // nothing to do - it's not a short
        }

        OEMessageAccount accountMessage = findMessageAccount(orderMessage, attributes);
        int accountType = 0;
        int accountInfo = 0;
        try {
            accountType = accountMessage.getAccountType();
            accountInfo = accountMessage.getAccountInfoField();
        }
        catch (Exception exx) {
            // ignored, account flags stay 0
        }
        
        StringOut.println("----------------------- Hard to Borrow Checking --------------------------");
        // For a grid row the row's displayed quantity takes over the message size.
        long size = findSizeSAC(orderMessage, attributes, orderConfirmRow);
        boolean isHardToBorrow = isHardToBorrowSymbol(accountMessage, size, symbolData, orderMessage);
        
        // HTB symbols are recorded only when the caller passed a list, which is the multi-row
        // mode.
        if (isHardToBorrow && htbSymbolDatas != null)
        {
            htbSymbolDatas.add(symbolData);
        }
        
        // In multi-row mode the destination comes from the confirm row rather than the message.
        boolean isUnrestrictedShortDest = isUnrestrictedShortDestination(orderMessage, attributes, orderConfirmRow);
        boolean isRequiresLocateDest = isRequiresLocateDestination(orderMessage, attributes, orderConfirmRow);
        if (isRequiresLocateDest) {
            isUnrestrictedShortDest = false;
        }
        boolean isUnrestrictedShortAccount = ((accountType & 0x40000) != 0);
        boolean canAccountShortOverride = ((accountType & 0x20000000) != 0);
        boolean canUserOverrideHTBShorts = OEServerConnection.isUserCanOverrideHardToBorrowShorts();
        boolean requireShortIdentifier = (accountInfo & 0x2000000) != 0;
        
        // Always locate for Short Exempt and Short Sell
        boolean verifyLocateOnAllShorts = false;
        // The oe.key.shortlocateall setting forces the locate prompt for every short, even one
        // that is easy to borrow.
        boolean sacShortLocateAll = OESettingsData.getDefaults().getBooleanProperty(null, "oe.key.shortlocateall", false);
        if (sacShortLocateAll)
        {
        	verifyLocateOnAllShorts = true;
        }

		// Easy to borrow and no locate-all: the account's default firm and person are filled in
		// (also on the row), the locate in use is logged, and the order passes.
		if (!verifyLocateOnAllShorts && !isHardToBorrow) {
            addDefaultShortLocateIfMissing(orderMessage, attributes, accountMessage, symbolData, orderConfirmRow);
            StringOut.println("Done verifying HTB/Short requirements (ETB and verifyLocateOnAllShorts = false");
            currentShortLocate = getStringAttribute(orderMessage, attributes, 384, orderConfirmRow);
            StringOut.println("Using short locate: " + currentShortLocate);
            return true; // no short restrictions - go ahead and trade.
		}

        // Log text is built up here and printed either when the short is blocked or after the
        // threshold lines are added.
        StringBuilder builder = new StringBuilder();
        builder.append("\nHard to borrow and short flags " + symbolData.getDisplaySymbolString() + "\n");
        builder.append("   isHardToBorrowSymbol                  = " + isHardToBorrow + "\n");
        builder.append("   user - CanOverrideHTBShorts           = " + canUserOverrideHTBShorts + "\n");
        builder.append("   accountType - AllowShortOverride      = " + canAccountShortOverride + "\n");
        builder.append("   accountType - IsUnrestrictedShorts    = " + isUnrestrictedShortAccount + "\n");
        builder.append("   destination - IsUnrestrictedShorts    = " + isUnrestrictedShortDest + "\n");
        builder.append("   accountInfo - RequireShortIdentifier  = " + requireShortIdentifier + "\n");
        builder.append("   prefs - verifyLocateOnAllShorts       = " + verifyLocateOnAllShorts + "\n");
        builder.append("   destination - isRequiresLocateDest    = " + isRequiresLocateDest + "\n");
        
        // Unlike the other path, a short that is not hard to borrow can reach this test under
        // locate-all, and then always passes it.
        boolean canShort = !isHardToBorrow || (canUserOverrideHTBShorts || canAccountShortOverride || isUnrestrictedShortAccount || isUnrestrictedShortDest);
        if (!canShort)
        {
            StringOut.println(builder.toString());

            final String errorStr = "You are unable to short " + symbolData.getDisplaySymbolString() + " because it is hard to borrow.";
            // In multi-row mode the error is only logged; the row is returned for prompting
            // instead of showing a dialog.
            if (!isReturnBeforePromptForMultipleOrders)
            {
                showErrorMessage(observer, parentComponent, errorStr);
            }
            else
            {
                StringOut.println(errorStr);
            }

            return false;
        }
        
        ArrayList<String> destOrderedBrokerList = getDestOrderedShortLocateBrokers(orderMessage, attributes, orderConfirmRow);
        
        BrokerQuantityPair[] locatePairs = null;
        locatePairs = OEShortLocationsData.getLocationsWithBlankSortedForSAC(orderMessage, symbolData, true);
        // Thresholds are recorded before the confirmed-row exit below, so the aggregation pass has
        // them even for rows the user already confirmed.
        if(symbolDataToLocateThresholds != null)
        {
            symbolDataToLocateThresholds.put(symbolData, locatePairs);
        }
        
        // If short locate is already confirmed from dialog, nothing more to do
        if(orderConfirmRow.isPresent() && orderConfirmRow.get().getShortLocateConfirmed())
        {
            return true;
        }
        
        // A quantity of -1 marks an unknown threshold, as the log lines below print it; thresholds
        // count as defined once any pair holds 0 or more.
        boolean thresholdsDefined = false;
        if (locatePairs != null && locatePairs.length != 0) {
            for (BrokerQuantityPair pair : locatePairs) {
                if (pair.getQuantityInt() >= 0) {
                	// at least ONE broker has a quantity
                    thresholdsDefined = true;
                    break;
                }
            }
        }
        
        builder.append("   destination - orderedBrokerList       = " + destOrderedBrokerList + "\n");
        builder.append("   thresholdsDefined                     = " + thresholdsDefined + "\n");

        // Lists each broker with a non-blank name and its threshold, or "unknown" for -1.
        if (locatePairs != null && locatePairs.length != 0) {
            for (BrokerQuantityPair pair : locatePairs) {
                if (Util.isNotEmpty(pair.getBroker())) {
                    int threshold = pair.getQuantityInt();
                    if (threshold == -1) {
                        builder.append("       " + pair.getBroker() + "  threshold is unknown\n");
                    } else {
                        builder.append("       " + pair.getBroker() + "  threshold = " + threshold + "\n");
                    }

                }
            }
        }
        
        StringOut.println(builder.toString());

        // The current firm is read with the row's forwarding message as fallback; if it names a
        // listed broker, field 281 is written before the batch exit so batch orders also carry the
        // current threshold.
        currentShortLocate = getStringAttribute(orderMessage, attributes, 384, orderConfirmRow);
        BrokerQuantityPair currentPair = findBrokerQuantityPair(currentShortLocate, locatePairs);
        // If we already have a locate for a HTB stock, then we should generate field 281 with the uptodate threshold.
        if (currentPair != null && isHardToBorrow) {
            // required for single order grid dialog.
            addBrokerPairField(orderMessage, attributes, currentPair, orderConfirmRow);
        }
        
        // Batch orders skip auto-selection and prompting.
        if(isBatchOrder)
        {
            return true;
        }
        
        // Have an order quantity and threshold. If we have any one of these missing, we do prompt (force it).
        // Otherwise it's an auto-accept (regardless of ok/qty comparison)
        boolean promptRequired = populateAndValidateLocateSAC(orderMessage, attributes, symbolData, accountMessage, size, locatePairs, orderConfirmRow);

        // Find a default short override person (customer field "Default Short Approval")
        addDefaultShortOverridePersonIfMissing(orderMessage, attributes, accountMessage, symbolData, orderConfirmRow);
        // Read after the default person was added, so one found in the customer field counts as
        // present.
        String currentShortOverridePerson = getStringAttribute(orderMessage, attributes, 167, orderConfirmRow);

        // Prompt when validation asks for it, when a required override person is still blank, or
        // when the locate-all setting is on.
        if (promptRequired || (requireShortIdentifier && Util.isEmpty(currentShortOverridePerson)) || verifyLocateOnAllShorts == true)
        {
            // In multi-row mode the panel prompts later, so the row is reported as needing a
            // prompt.
            if (isReturnBeforePromptForMultipleOrders)
            {
                return false;
            }

            // We want to show the dialog with the default short locate in it, if available.
            if (thresholdsDefined) {
                // Without thresholds the dialog opens with a blank firm, even when the order
                // already has one.
                currentShortLocate = getStringAttribute(orderMessage, attributes, 384);
            } else {
                currentShortLocate = "";
            }
    
            // Get default clearing broker
            String defaultClearingBroker = accountMessage.getDefaultLocatePrimeBroker(0);
            String currentClearingBroker = getStringAttribute(orderMessage, attributes, 826);
            if (!Util.isEmpty(currentClearingBroker)) {
                defaultClearingBroker = currentClearingBroker;
            }
    
            // Same rule as the other path: run the dialog directly on the event thread, otherwise
            // block in invokeAndWait.
            if (EventQueue.isDispatchThread()) {
                handled = promptUserForShortLocate(parentComponent, orderMessage, attributes, symbolData, currentShortLocate, defaultClearingBroker, currentShortOverridePerson, requireShortIdentifier, isHardToBorrow);
            }
            else {
                final String tmpCurrentShortLocate = currentShortLocate;
                final String tmpClearingBroker = defaultClearingBroker;
                final String tmpShortOverride = currentShortOverridePerson;
                final AtomicBoolean result = new AtomicBoolean(false);
                final boolean tmpIsHardToBorrow = isHardToBorrow;
                try {
                    EventQueue.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            result.set(promptUserForShortLocate(parentComponent, orderMessage, attributes, symbolData, tmpCurrentShortLocate, tmpClearingBroker, tmpShortOverride, requireShortIdentifier, tmpIsHardToBorrow));
                        }
                    });
                    handled = result.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    handled = false;
                    Thread.currentThread().interrupt();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    handled = false;
                }
            }
        }        
        else
        {
            // No prompt: for an HTB symbol field 281 is rewritten from the locate now in place,
            // which may be the auto-selected one, and the row receives all broker pairs.
            if (isHardToBorrow) 
            {
                addBrokerPairField(orderMessage, attributes, locatePairs, orderConfirmRow);
            }
            currentShortLocate = getStringAttribute(orderMessage, attributes, 384, orderConfirmRow);
            StringOut.println("Using short locate: " + currentShortLocate);
        }        
        return handled;
    }

    /**
     * Used after the SAC dialog: reloads the pairs for the symbol and writes field 281 for the
     * chosen firm; does nothing if there is no firm or it names no listed broker.
     */
    private static void addBrokerPairField(OEMessage orderMessage, OrderAttributes attributes, SymbolData symbolData) {
        String locate = getStringAttribute(orderMessage, attributes, 384);
        if (Util.isNotEmpty(locate)) {
            BrokerQuantityPair[] locatePairs = OEShortLocationsData.getLocationsWithBlankSortedForSAC(orderMessage, symbolData);
            BrokerQuantityPair pair = findBrokerQuantityPair(locate, locatePairs);
            if (pair != null) {
                addBrokerPairField(orderMessage, attributes, pair);
            }
        }
    }

    /**
     * Writes field 281 for the broker matching the current locate, and hands the whole pairs array
     * to the row when one is present, even if the locate is blank.
     */
    private static void addBrokerPairField(OEMessage orderMessage, OrderAttributes attributes, BrokerQuantityPair[] locatePairs,  Optional<OrderConfirmRow> orderConfirmRow) {
        String locate = getStringAttribute(orderMessage, attributes, 384, orderConfirmRow);
        if (Util.isNotEmpty(locate)) {
            BrokerQuantityPair pair = findBrokerQuantityPair(locate, locatePairs);
            if (pair != null) {
                addBrokerPairField(orderMessage, attributes, pair);
            }
        }
        
        if(orderConfirmRow.isPresent())
        {
            orderConfirmRow.get().addBrokerQuantityField(locatePairs);
        }
    }

    private static void addBrokerPairField(OEMessage orderMessage, OrderAttributes attributes, BrokerQuantityPair pair) {
        addBrokerPairField(orderMessage, attributes, pair, Optional.<OrderConfirmRow>empty());
    }

    // writes "broker:threshold" into field 281
    private static void addBrokerPairField(OEMessage orderMessage, OrderAttributes attributes, BrokerQuantityPair pair,  Optional<OrderConfirmRow> orderConfirmRow) {
        // Example: broker BRK with threshold 5000 gives "BRK:5000", and an unknown threshold gives
        // "BRK:-1". The value goes to the message if present, else the attributes, and also to the
        // row's forwarding message.
        if (pair != null) {
            int threshold = pair.getQuantityInt();
            String brokerPairString = pair.getBroker() + ":" + threshold;
            if(orderMessage != null)
            {
                orderMessage.replaceField(new OEFieldString(281, brokerPairString));
            }
            else if(attributes != null)
            {
                attributes.put(new StringAttribute(281, brokerPairString));
            }
            
            if(orderConfirmRow.isPresent())
            {
                orderConfirmRow.get().getForwardingMessage().replaceField(new OEFieldString(281, brokerPairString));
            }
        }
    }

    /**
     * Returns the first broker whose name matches case-insensitively, or null for a blank locate,
     * a null array or no match.
     */
    private static BrokerQuantityPair findBrokerQuantityPair(String shortLocate, BrokerQuantityPair[] locatePairs) {
        BrokerQuantityPair foundPair = null;
        if (Util.isNotEmpty(shortLocate) && locatePairs != null) {
            for (BrokerQuantityPair pair : locatePairs) {
                if (pair.getBroker().equalsIgnoreCase(shortLocate)) {
                    foundPair = pair;
                    break;
                }
            }
        }
        return foundPair;
    }

    // return true if we are forcing a prompt for the locate info.
    private static boolean populateAndValidateLocateSAC(OEMessage orderMessage, OrderAttributes attributes, SymbolData symbolData, OEMessageAccount accountMessage, long size, BrokerQuantityPair[] locatePairs,  Optional<OrderConfirmRow> orderConfirmRow) {
        // Starts true and is cleared only on accepting paths: a locate with no thresholds
        // anywhere, a listed broker whose threshold is unknown or at least the size, or an
        // auto-selected default.
        boolean promptRequired = true;
        boolean thresholdsDefined = false; // at least ONE broker has a quantity
        boolean hasCurrentLocate = false; // the order already has a short locate

        // Do brokers have any quantities defined (at all)
        if (locatePairs != null && locatePairs.length != 0) {
            for (BrokerQuantityPair pair : locatePairs) {
                if (pair.getQuantityInt() >= 0) {
                    // at least ONE broker has a quantity
                    thresholdsDefined = true;
                    break;
                }
            }
        }

        // Does the order have a current short locate ?
        String currentShortLocate = getStringAttribute(orderMessage, attributes, 384, orderConfirmRow);
        hasCurrentLocate = Util.isNotEmpty(currentShortLocate);

        if (!thresholdsDefined) // there are no thresholds defined at all
        {
            if (hasCurrentLocate)
            {
                // there are no thresholds defined
                // the order has a current short locate
                promptRequired = false; // we don't prompt
            }
            else
            {
                // the order has no short locate
                promptRequired = true; // we prompt, so we can put in something
            }
        }
        else
        {
            // An existing locate is checked against its own broker's threshold; an unlisted firm
            // keeps the prompt so the user can choose a valid one.
            if (hasCurrentLocate)
            {
                // there are at least SOME thresholds defined
                // the order has a current short locate
                BrokerQuantityPair pair = findBrokerQuantityPair(currentShortLocate, locatePairs);
                if(pair == null)
                {
                    // If short locate is the broker mnemonic find it in short locates and set threshold.
                    // If short locate is not list, we can prompt for a valid short locate, but not auto-use threshold here.
                    promptRequired = true;
                }
                else
                {
                    int threshold = pair.getQuantityInt();
                    if(threshold == -1)
                    {
                        // the threshold of that broker is unknown, so accept it
                        // we can't compare numbers
                        promptRequired = false; // we don't prompt
                    }
                    else if(threshold >= size)    // threshold vs order quantity
                    {
                        // Example: threshold 1000 accepts a size of 800; size 1200 falls to the
                        // branch below and keeps the prompt.
                        promptRequired = false;
                    }
                    else
                    {
                        // Locate Quantity does not cover order short quantity
                        // action 25 = 9 means a change
                        OEFieldLong field = (OEFieldLong)orderMessage.findField(25);
                        // Action field 25 is read as a long and treated as 0 when absent. A
                        // change, or a replace row, explains the shortfall: in a dialog that waits
                        // on the Swing thread when there is no row, or in the log for a row. A new
                        // order that exceeds the threshold keeps the prompt without a message.
                        long action = field != null ? field.getLongInteger() : 0;
                        if((action == 9) || (orderConfirmRow.isPresent() && orderConfirmRow.get().getIsReplace()))   // change
                        {
                            // This is a change, so we need to display to the user that they need to change the quantity of their (changed) order.
                            String message = MessageFormat.format(OVER_THRESHOLD_WARNING, size, symbolData.getSymbologyInfo().getSymbologySymbolString(), 
                                                        currentShortLocate, threshold);

                            if(!orderConfirmRow.isPresent())
                            {
                                InvokeSwing.wait(() -> JOptionPane.showMessageDialog(null, message));
                            }
                            else
                            {
                                StringOut.println(message);
                            }

                            promptRequired = true; // we don't automatically accept the (out-of-threshold) quantity
                        }
                    }
                }
            }
            else
            {
                // there are at least SOME thresholds defined
                // an existing order does NOT have a current short locate

                // Is there a default that we can use right now
                String destination = getDestination(orderMessage, attributes, orderConfirmRow);
                
                // The auto-selected firm is written to the message, else the attributes, and to
                // the row's short locate; with no unique candidate the prompt stays required.
                String defaultLocate = getHTBDefaultLocateSAC(destination, accountMessage, size, locatePairs);
                if(Util.isNotEmpty(defaultLocate))
                {
                    if(orderMessage != null)
                    {
                        orderMessage.replaceField(new OEFieldString(384, defaultLocate));
                    }
                    else if(attributes != null)
                    {
                        attributes.put(new StringAttribute(384, defaultLocate));
                    }

                    if(orderConfirmRow.isPresent())
                    {
                        orderConfirmRow.get().setShortLocate(defaultLocate);
                    }

                    promptRequired = false;
                }                
            }
        }

        return promptRequired;
    }

    /**
     * Returns a firm only when the choice is unique, else null. With a destination broker list,
     * exactly one listed broker must have a threshold of at least the size. Without one, the
     * account's default firm is used if its threshold covers the size, otherwise the single
     * covering pair in the whole array. Example: list A, B with thresholds 500 and 2000 and size
     * 1000 gives B; if both were 2000 the result is null. A threshold of -1 never covers a
     * positive size.
     */
    public static String getHTBDefaultLocateSAC(String destination, OEMessageAccount accountMessage, long orderShortSize, BrokerQuantityPair[] locatePairs) {
        String initialLocate = null;
        
        ArrayList<String> destOrderedBrokerList = OEDestinations.getOrderedListOfShortLocateBrokersForDestination(destination);
        boolean hasDestinationList = (destOrderedBrokerList != null && destOrderedBrokerList.size() > 0);
        if (hasDestinationList) {
            String canCoverBroker = null; // but only if exactly one broker can short it
            int canCoverCount = 0;
            // A broker that appears twice in the list is counted twice, which prevents selection.
            for (String broker : destOrderedBrokerList) {
                BrokerQuantityPair pair = findBrokerQuantityPair(broker, locatePairs);
                if (pair != null) {
                    int threshold = pair.getQuantityInt();
                    if (threshold >= orderShortSize) {
                        canCoverBroker = broker;
                        ++canCoverCount;
                    }
                }
            }
            
            // use the broker only if it is the single one of the destination list that can cover the order
            if (canCoverCount == 1) {
                initialLocate = canCoverBroker;
            }
        } else {
            // With no account the default-firm step is skipped and the whole-array search decides.
            if (accountMessage!= null) {
                // use the accounts default short locate firm if it has enough
                String defaultLocate = accountMessage.getDefaultLocateFirm();
                if (Util.isNotEmpty(defaultLocate)) {
                    BrokerQuantityPair pair = findBrokerQuantityPair(defaultLocate, locatePairs);
                    if (pair != null) {
                        int threshold = pair.getQuantityInt();
                        if (threshold >= orderShortSize) {
                            initialLocate = defaultLocate;
                        }
                    }
                }
            }
            
            // Otherwise look for a broker with enough quantity
            if (Util.isEmpty(initialLocate)) {
                String canCoverBroker = null;
                int canCoverCount = 0;
                for (BrokerQuantityPair pair : locatePairs) {
                    String broker = pair.getBroker();
                    int threshold = pair.getQuantityInt();
                    if (threshold >= orderShortSize) {
                        canCoverBroker = broker;
                        ++canCoverCount;
                    }
                }
                
                // if several brokers can cover it, then we don't auto-select ... but if ONLY one can cover it, then we use that one
                if (canCoverCount == 1) {
                    initialLocate = canCoverBroker; // only one that can do it, so use it
                }
            }
        }
        return initialLocate;
    }

    private static String getStringAttribute(OEMessage orderMessage, OrderAttributes attributes, int fieldID) 
    {
        return getStringAttribute(orderMessage, attributes, fieldID, Optional.<OrderConfirmRow>empty());
    }

    /**
     * Looks in the message first, else the attributes, whose value is cast to StringAttribute; the
     * row's forwarding message is consulted only when the value is still null. A present but empty
     * field returns its empty display string and so blocks the fallback.
     */
    private static String getStringAttribute(OEMessage orderMessage, OrderAttributes attributes, int fieldID, Optional<OrderConfirmRow> orderConfirmRow) 
    {
        String value = null;
        if(orderMessage != null)
        {
            OEField field = orderMessage.findField(fieldID);
            if (field != null) {
                value = field.getDisplayString();
            }
        }
        else if(attributes != null)
        {
            StringAttribute attribute = (StringAttribute) attributes.getAttribute(fieldID);
            if (attribute != null) {
                value = attribute.getString();
            }
        }

        // when in grid editing mode, then we can't change/modify the original immutable OrderMessage in the OrderState, so putting our
        // short locate info (like default short locate from account) into the forwarding? messages is fine, just have to 
        // make sure that we then check that place for our value.
        if(value == null && orderConfirmRow.isPresent())
        {
            OEField field = orderConfirmRow.get().getForwardingMessage().getField(fieldID);
            if (field != null) {
                value = field.getDisplayString();
            }
        }

        return value;
    }

    /**
     * Picks the dialog by brand: SAC gets the threshold dialog with a clearing broker, other
     * brands the override dialog with an approval identifier and its required flag.
     */
    private static boolean promptUserForShortLocate(Container parentComponent, OEMessage orderMessage, OrderAttributes attributes, SymbolData symbolData, String defaultShortLocate,
            String defaultClearingBroker, String defaultShortApprovalIdentifier, boolean requireShortIdentifier, boolean isHTB) {
        boolean handled = true;
        if (CompanyBrand.isSAC()) {
            handled = doSACHardToBorrowConfirmDialog(parentComponent, orderMessage, attributes, symbolData, defaultShortLocate, defaultClearingBroker, isHTB);
        }
        else {
            handled = doHardToBorrowConfirmDialog(parentComponent, orderMessage, attributes, symbolData, defaultShortLocate, defaultShortApprovalIdentifier, requireShortIdentifier);
        }
        return handled;
    }

    /**
     * When the message carries both field 61744 and 61745 as strings, their values are moved into
     * fields 384 and 167 and the originals deleted, and the order passes with no dialog; a later
     * call then reaches the dialog.
     */
    private static boolean doHardToBorrowConfirmDialog(Container parentComponent, OEMessage orderMessage, OrderAttributes attributes, SymbolData symbolData, String defaultShortLocate,
            String defaultShortApprovalIdentifier, boolean requireShortIdentifier) {
        
        // 61744 / 61745 = synthetic short override firm / person
        if (orderMessage != null && orderMessage.findField(61744) instanceof OEFieldString && 
                orderMessage.findField(61745) instanceof OEFieldString) 
        {
            // replace override short firm with the synthetic short firm
            OEFieldString oeFieldString = (OEFieldString) orderMessage.findField(61744);
            OEFieldString fieldString = new OEFieldString(384, oeFieldString.toString());
            orderMessage.replaceField(fieldString);
            orderMessage.deleteField(61744);
            
            // replace override short firm approval with the synthetic short firm approval
            oeFieldString = (OEFieldString) orderMessage.findField(61745);
            fieldString = new OEFieldString(167, oeFieldString.toString());
            orderMessage.replaceField(fieldString);
            orderMessage.deleteField(61745);
            
            return true;
        }
        
        OEShortOverrideDialog dialog = new OEShortOverrideDialog(parentComponent, orderMessage, attributes, symbolData, defaultShortLocate, defaultShortApprovalIdentifier, requireShortIdentifier);
        // returns true if the user confirmed the override / false if the user cancels the action
        return dialog.confirm();
    }
    
    private static boolean doSACHardToBorrowConfirmDialog(Container parentComponent, OEMessage orderMessage, OrderAttributes attributes, SymbolData symbolData, String defaultShortLocate, String defaultClearingBroker, boolean isHTB) {
        boolean handled = false;

        // A missing setting gives Boolean.valueOf(null), which is false.
        boolean shortLocateAll = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.key.shortlocateall"));
        
        int numShares;
        String numSharesString;
        // Share count comes from field 22 of the message; with only attributes it is findSize of
        // those attributes narrowed to int.
        if (orderMessage != null) {
            OEFieldLong shares = orderMessage.getLong(22);
            numShares = shares.getDataAsInt();
            numSharesString = shares.getDisplayString();
        } else {
            numShares = (int) findSize(null, attributes);
            numSharesString = String.valueOf(numShares);
        }
        
        OEHardToBorrowConfirmDialog dialog = new OEHardToBorrowConfirmDialog(parentComponent, symbolData, numShares, numSharesString, defaultShortLocate, isHTB, orderMessage, defaultClearingBroker);
        
        // Save the dialog short locate and clearing broker so that we repopulate the order message with the user choices.
        String newShortLocate = null;
        String newClearingBroker = null;

        boolean dialogIsConfirmed = dialog.isConfirm();
        // With the VM option on, the first answer is logged at once; an HTB symbol under
        // locate-all then gets a second dialog preset with the first choices, and its answer
        // replaces the first, so cancelling it rejects the order.
        if (Boolean.getBoolean(VM_SAC_ENABLE_COMFIRM)) {
            StringOut.println(USER_VERIFICATION_RESPONSE + "Short Locate: " + dialog.getShortLocation() + " Clearing Broker: " + dialog.getClearingBroker() + " " + (dialogIsConfirmed ? YES_STR : NO_STR));
            if (dialogIsConfirmed) {
                // Save the new short locate and the new clearing broker so that we can populate the order message if the long/short locate all dialog also confirms.
                newShortLocate = dialog.getShortLocation();
                newClearingBroker = dialog.getClearingBroker();
                // If the stock is hard to borrow and short locate all is required, ask for a second confirmation.
                if (isHTB && shortLocateAll)
                {
                    dialog = new OEHardToBorrowConfirmDialog(parentComponent, symbolData, numShares, numSharesString, newShortLocate, false, orderMessage, newClearingBroker);
                    dialogIsConfirmed = dialog.isConfirm();
                    // Save the dialog short locate and clearing broker so that we repopulate the order message with the user choices.
                    if (dialogIsConfirmed) {
                        newShortLocate = dialog.getShortLocation();
                        newClearingBroker = dialog.getClearingBroker();
                    }
                    StringOut.println(USER_VERIFICATION_RESPONSE + "Short Locate: " + newShortLocate + " Clearing Broker: " + newClearingBroker + " " + (dialogIsConfirmed ? YES_STR : NO_STR));
                }
            }
        }
        // With the option off there is a single dialog, and its choices are kept only when
        // confirmed.
        if (!Boolean.getBoolean(VM_SAC_ENABLE_COMFIRM)) {
            // Save the dialog short locate and clearing broker so that we repopulate the order message with the user choices.
            if (dialogIsConfirmed) {
                newShortLocate = dialog.getShortLocation();
                newClearingBroker = dialog.getClearingBroker();
            }
            StringOut.println(USER_VERIFICATION_RESPONSE + "Short Locate: " + newShortLocate + " Clearing Broker: " + newClearingBroker + " " + (dialogIsConfirmed ? YES_STR : NO_STR));
        }

        // Field changes happen only on confirmation; on cancel the order is untouched and false is
        // returned.
        if (dialogIsConfirmed)
        {
            handled = true;
            // Repopulate the order message with the new short locate and clearing broker, or fall back to the account default
            if (newShortLocate == null || newShortLocate.length() == 0) {
                OEMessageAccount accountMessage = findMessageAccount(orderMessage, attributes);
                addDefaultShortLocateIfMissing(orderMessage, attributes, accountMessage, symbolData);
            }
            else {
                // A chosen firm is written with the dialog's clearing broker to the message, else
                // the attributes; a blank firm instead falls back to the account default, and the
                // clearing broker from the dialog is then not written.
                if(orderMessage != null)
                {
                    orderMessage.replaceField(new OEFieldString(384, newShortLocate));
                    orderMessage.replaceField(new OEFieldString(826, newClearingBroker));
                }
                else if(attributes != null)
                {
                    attributes.put(new StringAttribute(384, newShortLocate));
                    attributes.put(new StringAttribute(826, newClearingBroker));
                }
            }
            
            // For an HTB symbol field 281 records the threshold of the firm now on the order.
            if (isHTB) {
                addBrokerPairField(orderMessage, attributes, symbolData);
            }
        }
        return handled;
    }

    /**
     * Fills account defaults into each child order, using each child's own account from its
     * attributes.
     */
    private static void addDefaultShortLocateIfMissing(MultiOrderAction action, SymbolData symbolData) {
        Iterator<NeoAction> iterator = action.actionIterator();
        while (iterator.hasNext()) {
            NeoAction newAction = iterator.next();
            SingleOrderAction singleAction = (SingleOrderAction) newAction;
            if (singleAction != null) {
                OrderAttributes attributes = (OrderAttributes) singleAction.getAttributes();
                OEMessageAccount accountMessage = findMessageAccount(null, attributes);
                addDefaultShortLocateIfMissing(null, attributes, accountMessage, symbolData);
            }
        }
    }
    
    private static void addDefaultShortLocateIfMissing(OEMessage orderMessage, OrderAttributes attributes, OEMessageAccount messageAccount, SymbolData symbolData)
    {
        addDefaultShortLocateIfMissing(orderMessage, attributes, messageAccount, symbolData, Optional.<OrderConfirmRow>empty());
    }

    /**
     * Writes the account's default firm only when the order has none, then tries the default
     * override person; nothing happens when the account is null.
     */
    private static void addDefaultShortLocateIfMissing(OEMessage orderMessage, OrderAttributes attributes, OEMessageAccount messageAccount, SymbolData symbolData, Optional<OrderConfirmRow> orderConfirmRow) {
        if (messageAccount != null) {
            String currentLocate = getStringAttribute(orderMessage, attributes, 384, orderConfirmRow);
            if (Util.isEmpty(currentLocate)) {
                String defaultLocate = messageAccount.getDefaultLocateFirm();
                if (Util.isNotEmpty(defaultLocate)) {
                    if(orderMessage != null)
                    {
                        orderMessage.replaceField(new OEFieldString(384, defaultLocate));
                    }
                    else if(attributes != null)
                    {
                        attributes.put(new StringAttribute(384, defaultLocate));
                    }

                    if(orderConfirmRow.isPresent())
                    {
                        orderConfirmRow.get().setShortLocate(defaultLocate);
                    }
                }
            }
            addDefaultShortOverridePersonIfMissing(orderMessage, attributes, messageAccount, symbolData, orderConfirmRow);
        }
    }

    /**
     * The default person comes from a customer field on the symbol for the account's company and
     * is written only when field 167 is blank: to the message, else the attributes, and also to
     * the row's forwarding message.
     */
    private static void addDefaultShortOverridePersonIfMissing(OEMessage orderMessage, OrderAttributes attributes, OEMessageAccount messageAccount, SymbolData symbolData, Optional<OrderConfirmRow> orderConfirmRow)
    {
        if (messageAccount != null) {
            String currentPerson = getStringAttribute(orderMessage, attributes, 167, orderConfirmRow);
            if (Util.isEmpty(currentPerson)) {
                String defaultPerson = findDefaultShortOverridePerson(symbolData, new CustomerFieldCompanyID(messageAccount));
                if (Util.isNotEmpty(defaultPerson)) {
                    if(orderMessage != null)
                    {
                        orderMessage.replaceField(new OEFieldString(167, defaultPerson));
                    }
                    else if(attributes != null)
                    {
                        attributes.put(new StringAttribute(167, defaultPerson));
                    }

                    if(orderConfirmRow.isPresent())
                    {
                        orderConfirmRow.get().getForwardingMessage().replaceField(new OEFieldString(167, defaultPerson));
                    }
                }
            }
        }
    }

    /**
     * Resolves a customer field id through FieldIDList and reads that field on the symbol for the
     * given company; its toString is the person, and null comes back when either lookup finds
     * nothing.
     */
    private static String findDefaultShortOverridePerson(SymbolData symbolData, CustomerFieldCompanyID companyID) {
        String defaultShorOverridePerson = null;
        CustomerFieldID fieldID = (CustomerFieldID) FieldIDList.get(30091, 4);
        if (fieldID != null) {
            SymbolAttributeData locateAD = symbolData.findCustomerField(fieldID, companyID, true);
            if (locateAD != null) {
                defaultShorOverridePerson = locateAD.toString();
            }
        }
        return defaultShorOverridePerson;
    }

    /**
     * Returns the company of the first child order whose account is found, or null when none is.
     */
    private static CustomerFieldCompanyID getCompanyName(MultiOrderAction action) {
        CustomerFieldCompanyID companyID = null;
        Iterator<NeoAction> iterator = action.actionIterator();
        while (iterator.hasNext() && companyID == null) {
            NeoAction obj = iterator.next();
            if (obj instanceof SingleOrderAction) {
                SingleOrderAction singleAction = (SingleOrderAction) obj;
                OrderAttributes attributes = (OrderAttributes) singleAction.getAttributes();
                OEMessageAccount messageAccount = findMessageAccount(null, attributes);
                if (messageAccount != null) {
                    companyID = new CustomerFieldCompanyID(messageAccount);
                }
            }
        }
        return companyID;
    }

    /**
     * With a message: field 65036 if it is a long, else quantity 22, less field 36879 when action
     * 25 is 9. Example: 22 = 1000, 25 = 9, 36879 = 400 gives 600. Without a message the attributes
     * are read and must be non-null.
     */
    private static long findSize(OEMessage orderMessage, OrderAttributes attributes) {
        long size = 0;
        if(orderMessage != null)
        {
            OEField oeField = orderMessage.findField(65036);
            if(oeField instanceof OEFieldLong)
            {
                size = ((OEFieldLong)oeField).getLongInteger();
            }
            else
            {
                // quantity (22), reduced by field 36879 for a change (action 25 = 9)
                oeField = orderMessage.findField(22);
                if(oeField instanceof OEFieldLong)
                {
                    size = ((OEFieldLong)oeField).getLongInteger();
                    oeField = orderMessage.findField(25);
                    if(oeField != null && oeField.getDataAsInt() == 9)
                    {
                        oeField = orderMessage.findField(36879);
                        if(oeField != null)
                        {
                            size -= oeField.getDataAsInt();
                        }
                    }
                }
            }
        }
        else
        {
            IntegerAttribute accountAttribute = (IntegerAttribute) attributes.getAttribute(22);
            if (accountAttribute != null) {
                size = accountAttribute.getInteger();
            }
        }
        return size;
    }

    /**
     * Takes quantity 22 first; for short sides field 65036 replaces it, and only when 65036 is
     * absent does a change (25 = 9) subtract field 36879. A confirm row then overrides all of this
     * with its own quantity, less field 61774 for a short replace row. Example: row quantity 1500
     * and 61774 = 1000 on a replace gives 500.
     */
    private static long findSizeSAC(OEMessage orderMessage, OrderAttributes attributes, Optional<OrderConfirmRow> orderConfirmRow) {
        long size = 0;
        if(orderMessage != null)
        {
            OEField oeField = orderMessage.findField(22);
            if(oeField instanceof OEFieldLong)
            {
                size = ((OEFieldLong)oeField).getLongInteger();
            }

            // SAC desires the total size of a Short or short locate order.
            if (orderMessage.getSide() == 3 || orderMessage.getSide() == 6) {
                oeField = orderMessage.findField(65036);
                if (oeField instanceof OEFieldLong) {
                    size = ((OEFieldLong) oeField).getLongInteger();
                } else {
                    oeField = orderMessage.findField(25);
                    if (oeField != null && oeField.getDataAsInt() == 9) {
                        oeField = orderMessage.findField(36879);
                        if (oeField != null) {
                            size -= oeField.getDataAsInt();
                        }
                    }
                }
            }
        }
        else
        {
        	IntegerAttribute accountAttribute = (IntegerAttribute) attributes.getAttribute(22);
        	if (accountAttribute != null)
        	{
        		size = accountAttribute.getInteger();
        	}
        }
        
        // Find the currently displayed quantity for the order line (some or all of the whole amount of the database qty)
        if(orderConfirmRow.isPresent())
        {
            OrderConfirmRow row = orderConfirmRow.get();
            size = row.getQuantity();
            OEField origSize = row.getForwardingMessage().getField(61774);
            if(origSize instanceof OEFieldLong)
            {
                if(row.getSide() == 3 || row.getSide() == 6)
                {
                    if(row.getIsReplace())
                    {
                        size = size - ((OEFieldLong)origSize).getLongInteger();
                    }
                }
            }
        }
        
        return size;
    }

    /**
     * An account number of -1 means none was found, and the lookup is skipped.
     */
    private static OEMessageAccount findMessageAccount(OEMessage orderMessage, OrderAttributes attributes) {
        OEMessageAccount accountMessage = null;
        int accountNumber = findAccountNumber(orderMessage, attributes);
        if (accountNumber != -1) {
            accountMessage = OEServerConnectionImpl.getAccountCollection().findAccount(accountNumber);
        }
        return accountMessage;
    }

    /**
     * Field 60 must be a long field in the message or an integer attribute; otherwise -1 is
     * returned.
     */
    private static int findAccountNumber(OEMessage orderMessage, OrderAttributes attributes) {
        int accountNumber = -1;
        // account id is field 60
        if(orderMessage != null)
        {
            OEField oeField = orderMessage.findField(60);
            if(oeField instanceof OEFieldLong)
            {
                accountNumber = ((OEFieldLong)oeField).getInteger();
            }
            
        }
        else if(attributes != null)
        {
            IntegerAttribute accountAttribute = (IntegerAttribute) attributes.getAttribute(60);
            if (accountAttribute != null) {
                accountNumber = accountAttribute.getInteger();
            }
        }
        return accountNumber;
    }

    /**
     * Stops at the first child order that cannot short; children of other types are skipped, so an
     * action with none returns true.
     */
    private static boolean canShortAction(MultiOrderAction action) {
        boolean canShort = true;
        Iterator<NeoAction> iterator = action.actionIterator();
        while (iterator.hasNext()) {
            NeoAction obj = iterator.next();
            if (!(obj instanceof SingleOrderAction)) {
                continue;
            }
            SingleOrderAction singleAction = (SingleOrderAction) obj;
            OrderAttributes attributes = (OrderAttributes) singleAction.getAttributes();
            canShort = canShort(null, attributes);
            if (!canShort) {
                break;
            }
        }
        return canShort;
    }

    /**
     * No account found means no objection. Otherwise shorting needs the account override or
     * unrestricted bit, the user override, or an unrestricted destination; the HTB status is not
     * tested here and is combined by the caller.
     */
    private static boolean canShort(OEMessage orderMessage, OrderAttributes attributes) {
        boolean canShort = true;
        
        OEMessageAccount accountMessage = findMessageAccount(orderMessage, attributes);
        if (accountMessage != null) {
            int accountType = 0;
            try {
                accountType = accountMessage.getAccountType();
            }
            catch (Exception exx) {
                // ignored, account type stays 0
            }
            boolean isUnrestrictedShortDest = isUnrestrictedShortDestination(orderMessage, attributes);
            boolean isUnrestrictedShortAccount = ((accountType & 0x40000) != 0);
            boolean canAccountShortOverride = ((accountType & 0x20000000) != 0);
            boolean canUserOverrideHTBShorts = OEServerConnection.isUserCanOverrideHardToBorrowShorts();
            canShort = (canAccountShortOverride || canUserOverrideHTBShorts || isUnrestrictedShortAccount || isUnrestrictedShortDest);
        }
        return canShort;
    }
    
    private static boolean isUnrestrictedShortDestination(OEMessage orderMessage, OrderAttributes attributes)
    {
        return isUnrestrictedShortDestination(orderMessage, attributes, Optional.empty());
    }

    /**
     * The destination may be null when neither the row, the message nor attribute 42 supplies one;
     * OEDestinations decides from that value.
     */
    private static boolean isUnrestrictedShortDestination(OEMessage orderMessage, OrderAttributes attributes, Optional<OrderConfirmRow> orderConfirmRow) {
        String destStr = getDestination(orderMessage, attributes, orderConfirmRow);
        return OEDestinations.isUnrestrictedShortDestination(destStr);
    }
    
    private static boolean isRequiresLocateDestination(OEMessage orderMessage, OrderAttributes attributes) {
        return isRequiresLocateDestination(orderMessage, attributes, Optional.empty());
    }

    private static boolean isRequiresLocateDestination(OEMessage orderMessage, OrderAttributes attributes, Optional<OrderConfirmRow> orderConfirmRow) {
        String destStr = getDestination(orderMessage, attributes, orderConfirmRow);
        return OEDestinations.isRequiresLocateDestination(destStr);
    }
    
    private static ArrayList<String> getDestOrderedShortLocateBrokers(OEMessage orderMessage, OrderAttributes attributes)
    {
        return getDestOrderedShortLocateBrokers(orderMessage, attributes, Optional.empty());
    }
    
    private static ArrayList<String> getDestOrderedShortLocateBrokers(OEMessage orderMessage, OrderAttributes attributes, Optional<OrderConfirmRow> orderConfirmRow) {
        String destStr = getDestination(orderMessage, attributes, orderConfirmRow);
        return getDestOrderedShortLocateBrokers(destStr);
    }

    private static ArrayList<String> getDestOrderedShortLocateBrokers(String destinationString) {
        return OEDestinations.getOrderedListOfShortLocateBrokersForDestination(destinationString);
    }
    
    private static String getDestination(OEMessage orderMessage, OrderAttributes attributes)
    {
    	return getDestination(orderMessage, attributes, Optional.empty());
    }

    /**
     * Priority is the confirm row, then the message, then attribute 42 of the attributes.
     */
    private static String getDestination(OEMessage orderMessage, OrderAttributes attributes, Optional<OrderConfirmRow> orderConfirmRow)
    {
        String destStr = null;
        if(orderConfirmRow.isPresent())
        {
            destStr = orderConfirmRow.get().getDestination();
        }
        else if (orderMessage != null) {
            destStr = orderMessage.getDestination();
        } else if (attributes != null) {
            StringAttribute attr = (StringAttribute) attributes.getAttribute(42);
            if (attr != null) {
                destStr = attr.toString();
            }
        }
        return destStr;
    }

    /**
     * add/set/replace the override for short locate and override person, if present.
     *
     * @param action
     *            the MultiOrderAction (order)
     * @param overrideAttribute
     *            the StringAttribute holding the short locate or override person field.
     */
    private static void addAttributeToAllActions(MultiOrderAction action, StringAttribute overrideAttribute) {
        // The parent action and every single child get their own new StringAttribute with the same
        // id and value, so no two actions share one attribute instance.
        StringAttribute mainStringAttribute = new StringAttribute(overrideAttribute.getID(), overrideAttribute.getString());
        OrderAttributes mainActionAttributes = (OrderAttributes) action.getAttributes();
        mainActionAttributes.put(overrideAttribute.getID(), mainStringAttribute);

        Iterator<NeoAction> iterator = action.actionIterator();
        while (iterator.hasNext()) {
            NeoAction obj = iterator.next();
            if (obj instanceof SingleOrderAction) {
                SingleOrderAction singleAction = (SingleOrderAction) obj;
                OrderAttributes attributes = (OrderAttributes) singleAction.getAttributes();
                StringAttribute newStringAttribute = new StringAttribute(overrideAttribute.getID(), overrideAttribute.getString());
                attributes.put(overrideAttribute.getID(), newStringAttribute);
            }
        }
    }

    /**
     * Determine if the symbol is "hard2borrow".
     * @param accountMessage the order's account.
     * @param size the size of the order.
     * @param symbolData the symbol data.
     * @param orderMessage the order's OEMessage.
     * @return true if the stock is "hard-to-borrow", false otherwise.
     */
    private static boolean isHardToBorrowSymbol(OEMessageAccount accountMessage, long size, SymbolData symbolData, OEMessage orderMessage) {
        // The company passed to the helper is derived from the message by OEUtil.getCompanyName.
        return isHardToBorrowSymbol(accountMessage, size, symbolData, OEUtil.getCompanyName(orderMessage));
    }

    /**
     * Determine if the symbol is "hard2borrow".
     * @param accountMessage the order's account.
     * @param size the size of the order.
     * @param symbolData the symbol data.
     * @param company the order's company query field
     * @return true if the stock is "hard-to-borrow", false otherwise.
     */
    private static boolean isHardToBorrowSymbol(OEMessageAccount accountMessage, long size, SymbolData symbolData, CustomerFieldCompanyID company) {
        // For SAC with the VM option on, an exchange listed in the file turns an HTB answer into
        // not hard to borrow; matching ignores case.
        boolean isHardToBorrow = HardToBorrowHelper.isHardToBorrowSymbol(accountMessage, size, symbolData, company);

        // check the exchanges/files for symbols that have one locate firm, and have tested positive to be hard to borrow
        if (isHardToBorrow && CompanyBrand.isSAC())
        {
            if (!Boolean.getBoolean(VM_SAC_ENABLE_COMFIRM)) {
                StringOut.println("Not checking SACOneShortLocateExchanges.properties -> vm option " + VM_SAC_ENABLE_COMFIRM + " = false");
            }
            else
            {
                ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(symbolData.getExchangeInt());
                if (exchangeCode != null) {
                    String exchangeName = exchangeCode.getExchangeName();
                    if (exchangeName != null) {
                        // The cache field is assigned the result, so the file is read only once
                        // per run.
                        shortLocateExchanges = getShortLocateExchangesFromFile(shortLocateExchanges);
                        for (String exchange : shortLocateExchanges) {
                            if (exchange.equalsIgnoreCase(exchangeName)) {
                                StringOut.println("Symbol exchange found in SACOneShortLocateExchanges.properties -> not hard to borrow");
                                isHardToBorrow = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isHardToBorrow;
    }

    /**
     * A non-null list comes back unchanged. Otherwise the file is read from the working directory,
     * one trimmed non-blank line per exchange; a missing file or read error leaves an empty or
     * partial list, which the caller still caches.
     */
    private static Vector<String> getShortLocateExchangesFromFile(Vector<String> shortLocateExchs) {
        if (shortLocateExchs == null) {
            shortLocateExchs = new Vector<String>();
            BufferedReader reader = null;
            File managedFile = new File("SACOneShortLocateExchanges.properties");
            if (managedFile.exists()) {
                StringOut.println("Checking SACOneShortLocateExchanges.properties - file found");
                try {
                    reader = new BufferedReader(new FileReader(managedFile));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Just in case we need to look for settings with accidental leading spaces...
                        line = line.trim();
                        if (line.length() > 0) {
                            shortLocateExchs.add(line);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else {
                StringOut.println("Checking SACOneShortLocateExchanges.properties - file not found");
            }
            // The reader is closed after the read, whether or not it failed.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return shortLocateExchs;
    }

    /**
     * Handle the hard to borrow, short, etc
     *
     * @param parentComponent
     *            the AWT parent component (where the dialog will show)
     * @param symbolData
     *            the possible hard to borrow symbol
     * @param action
     *            the order action
     * @param tradeType
     *            the requested side
     * @return true if the orders may be sent, false otherwise
     */
    public static boolean hardToBorrowHandled(final Container parentComponent, final SymbolData symbolData, MultiOrderAction action, int tradeType) {
        // The HTB status is taken with no account and size 0, under the company of the first child
        // with an account.
        boolean handled = true;
        boolean isHardToBorrow = HardToBorrowHelper.isHardToBorrowSymbol(null, 0, symbolData, getCompanyName(action));
        // The locate-all setting counts only for SAC.
        boolean shortLocateAll = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.key.shortlocateall"));
        if (!CompanyBrand.isSAC())
        {
            shortLocateAll = false;
        }
        
        if (isHardToBorrow || shortLocateAll) {
            // The first order with an account is checked (and prompted); its short locate info is then copied to all orders.

            boolean overrideStringSet = false;
            StringAttribute overrideFirmAttribute = null;
            StringAttribute overridePersonAttribute = null;
            // An HTB symbol is blocked when any child cannot short; with locate-all alone the
            // orders go on to the prompt.
            if (!canShortAction(action) && isHardToBorrow) {
                // we can never ship this
                handled = false;
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(parentComponent, "You are unable to short " + symbolData.getDisplaySymbolString() + " because it is hard to borrow.");
                    }
                });
            } else {
                Iterator<NeoAction> iterator = action.actionIterator();
                // Runs the single-order check, which routes SAC itself, on the first child with an
                // account; on failure the next child with an account is tried, and handled ends as
                // the last result.
                while (iterator.hasNext() && !overrideStringSet) {
                    NeoAction obj = iterator.next();
                    if (obj instanceof SingleOrderAction) {
                        SingleOrderAction singleAction = (SingleOrderAction) obj;
                        OrderAttributes attributes = (OrderAttributes) singleAction.getAttributes();
                        OEMessageAccount accountMessage = findMessageAccount(null, attributes);
                        if (accountMessage != null) {
                            handled = hardToBorrowHandled(parentComponent, symbolData, null, attributes, tradeType);
                            overrideStringSet = handled;
                            if (handled) {
                                overrideFirmAttribute = (StringAttribute) attributes.getAttribute(384);
                                overridePersonAttribute = (StringAttribute) attributes.getAttribute(167);
                            }
                        }
                    }
                }

                // The firm and person of the child that passed are copied to the parent and every
                // child, so one prompt serves the whole action.
                if (overrideStringSet) {
                    if (overrideFirmAttribute != null) {
                        addAttributeToAllActions(action, overrideFirmAttribute);
                    }
                    if (overridePersonAttribute != null) {
                        addAttributeToAllActions(action, overridePersonAttribute);
                    }
                }
            }
        } else {
            // Neither HTB nor locate-all: account defaults are filled per child for SAC or under
            // feature 70.
            if (CompanyBrand.isSAC() || UserData.getMasterUser().isFeatureEnabled(70)) {
                addDefaultShortLocateIfMissing(action, symbolData);
            }
        }

        return handled;
    }
    
    /**
     * A null message is ignored. With no observer the dialog is queued with invokeLater so the
     * caller does not wait; otherwise the error goes to the observer.
     */
    private static void showErrorMessage(OEMessageVerifyObserver observer, Container parentComponent, final String errorStr)
    {
        if (errorStr == null)
        {
            return;
        }
        
        StringOut.println("Hard To Borrow - " + errorStr);
        if (observer == null) 
        {
            // Show the dialog later so the calling thread is not blocked waiting for it to be cleared.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JOptionPane.showMessageDialog(parentComponent, errorStr);
                }
            });
        } 
        else 
        {
            observer.setParentComponent(parentComponent);
            observer.addError(errorStr, "Hard To Borrow", 0);
        }
    }
}
