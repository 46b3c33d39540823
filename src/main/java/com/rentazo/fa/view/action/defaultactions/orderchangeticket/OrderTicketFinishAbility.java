/*
 * Applies a saved order-ticket action to the ticket it was launched from. performAbility finds the
 * ticket view through the parent frame stored in the action's attributes, then hands off to one
 * updater per view type. Each updater calls per-field helpers in a fixed order; the helpers read
 * attributes by numeric key and write controls on the UI thread, usually blocking until the write
 * is done. Helpers return warning text, and the symbol, destination and order type steps also pass
 * along a running wait in milliseconds that is slept before later fields. Collected warnings
 * appear in one HTML dialog, and a warning-free order entry or futures update may go on to
 * auto-send the order.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.LongAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.FinishAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.depthtrade.ClickPadView;
import com.rentazo.fa.view.depthtrade.DepthTicketFrame;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.INCAIncrementEditor;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewBasic;
import com.rentazo.fa.view.oe.OEViewMini;
import com.rentazo.fa.view.oe.OrderEntryView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.SymbolReadyMatchCheck;
import com.rentazo.fa.view.oe.TermComboBox;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.FeatureUsageMask;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Custom "Finish ability" for Order Change Ticket.
 */
public class OrderTicketFinishAbility implements FinishAbility
{
    /**
     * Localized text for every warning and dialog title used below. It is loaded once per class,
     * so each OTFA_ key requested here must exist in that bundle, otherwise
     * ResourceBundle.getString throws MissingResourceException at the point of use.
     */
    private static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    /**
     * Wrapped around the combined warning text in showMessage so the Swing option pane renders the
     * text as HTML, which makes the <br> separators that helpers append show as line breaks.
     */
    private static final String START_HTML_TAG = "<html>";
    private static final String END_HTML_TAG = "</html>";
    /**
     * Default price type for notional size calculations when the action carries no calculation
     * attribute; it is passed to OEActionUtil.getPriceFromType with a zero price argument.
     */
    private static final String LAST_STR = FieldIDBundle.LAST_STRING;
    /**
     * Localized label compared case-insensitively against price-type attributes. A Fixed type
     * takes the action's price from getPriceFromType as it is, while any other type is treated as
     * relative and has its operator applied afterwards.
     */
    private static final String FIXED_STR = theStringBundle.getString("Generic_Fixed");

    /**
     * Monitor used only by extraWaitForDefaultsToCycle, which waits on it in 100 ms steps. It is
     * an instance field, so a copy made by clone shares it, because Object.clone copies the
     * reference.
     */
    private final Object lock = new Object();
    /**
     * Static, so it is shared by every instance. incrementAndGet tags each order entry or futures
     * update with a number that appears in its ORDER-TICKET-ACTION log lines; starting from 100
     * means the first run logs 101.
     */
    private static final AtomicInteger sequenceNumbers = new AtomicInteger(100); 
    
    /**
     * Nothing to clean up
     */
    @Override
    public void cleanup()
    {
    }

    /**
     * Create a clone of this ability.
     */
    public Object clone()
    {
        Object returnObject = null;

        try
        {
            // Object.clone makes a shallow copy. If it refuses with CloneNotSupportedException,
            // the exception is swallowed and null is returned, so callers must handle a null copy.
            returnObject = super.clone();
        }
        catch (CloneNotSupportedException e)
        {

        }

        return returnObject;
    }

    /**
     * Update order entry view from OrderTicketAction
     */
    public boolean performAbility(NeoPlugin action)
    {
        // Any other plugin type is ignored and the method still reports true. False is returned
        // only when an OrderTicketAction has no symbol attribute and the symbol-readiness check
        // fails.
        if (action instanceof OrderTicketAction)
        {
            // Records use of this feature in the shared usage bit mask before any ticket work
            // starts, even if the action is then abandoned below.
            FeatureUsageMask.getInstance().set(1024L);

            OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();
            StringAttribute symbolAttribute = (StringAttribute) orderAttributes.get(19);

            // When the action carries its own symbol, the readiness check is skipped because
            // updateSymbol will apply that symbol. Without one, the ticket's current symbol must
            // pass SymbolReadyMatchCheck, or the whole action is dropped before any field changes.
            if (symbolAttribute == null && SymbolReadyMatchCheck.isSymbolReadyForAction(action) == false)
                return false;

            // The parent frame arrives through the attributes at key 65334. The three known frame
            // types each reach their active view by a different path; any other parent, or none,
            // leaves oeView null, and then nothing is updated.
            Object parent = orderAttributes.get(65334);
            OEView oeView = null;
            if (parent instanceof OEParentFrame)
            {
                OEParentFrame parentFrame = (OEParentFrame) parent;
                oeView = parentFrame.getMasterView().getCurrentView();
            }
            else if (parent instanceof OEMMParentFrame)
            {
                OEMMParentFrame parentFrame = (OEMMParentFrame) parent;
                oeView = parentFrame.getOEMMView().getOeMaster().getCurrentView();
            }
            else if (parent instanceof DepthTicketFrame)
            {
                oeView = ((DepthTicketFrame) parent).getTicketOEView();
            }

            if (oeView != null)
            {
                // Target plugin fields are applied first. Their errors are joined without a
                // separator and shown in a dialog of their own, so a run can raise two warning
                // dialogs: this one and the field warnings gathered below.
                List<String> errors = new ArrayList<String>();
                updateTargetPluginFields(action, oeView, errors);
                if (errors.isEmpty() == false)
                {
                    StringBuilder builder = new StringBuilder();
                    for (String error : errors)
                        builder.append(error);
                    showMessage(builder.toString(), oeView);
                }

                // Click pad views take a separate path. That path commits its spinners on the UI
                // thread and shows its own warnings, so it bypasses both the commitSpinnerFields
                // call and the shared showMessage call below.
                if (oeView instanceof ClickPadView)
                {
                    ClickPadView clickPad = (ClickPadView) oeView;
                    updateDepthClickPadView(action, clickPad);
                }
                else
                {
                    String message = null;

                    // Pending spinner edits are committed before any helper reads field values,
                    // because the relative operators add to or subtract from what the price, size
                    // and offset fields hold at that moment.
                    oeView.commitSpinnerFields();
                    // Views are tested in this order. A view that matches none of these types is
                    // left unchanged and message stays null, which showMessage ignores.
                    if (oeView instanceof OrderEntryView)
                        message = updateOrderEntryView(action, (OrderEntryView) oeView);
                    else if (oeView instanceof FuturesTicket)
                        message = updateFuturesTicket(action, (FuturesTicket) oeView);
                    else if (oeView instanceof OptionsTicket)
                        message = updateOptionsTicket(action, (OptionsTicket) oeView);
                    else if (oeView instanceof OEViewBasic)
                        message = updateOEViewBasic(action, (OEViewBasic) oeView);
                    else if (oeView instanceof OEViewMini)
                        message = updateOEViewMini(action, (OEViewMini) oeView);

                    // show warning dialog if there are any messages
                    showMessage(message, oeView);
                }
            }

            // Removed after every OrderTicketAction run, even when no view was found, so this
            // frame reference does not stay in the action's attributes for a later run of the same
            // action.
            orderAttributes.remove(65334);
        }

        return true;
    }

    private void showMessage(String inMessage, OEView oeView)
    {
        // Null or empty text shows nothing. Otherwise the dialog is posted through
        // InvokeLater.invoke rather than invokeAndWait, unlike the field writes, with the view as
        // its parent.
        if (inMessage != null && inMessage.length() > 0)
        {
            final String message = START_HTML_TAG + inMessage + END_HTML_TAG;
            new InvokeLater(oeView)
            {
                public void run()
                {
                    // The view handed to the InvokeLater constructor is read back with getObject
                    // and used as the dialog's parent component.
                    OEView parent = (OEView) getObject();
                    JOptionPane.showMessageDialog(parent, message, theStringBundle
                            .getString("OTFA_Order_Warning_Dialog_Title"), JOptionPane.WARNING_MESSAGE);
                }
            }.invoke();
        }
    }

    /**
     * Update OEViewBasic.
     * 
     * Returnstring for pop-up warning.
     */
    private String updateOEViewBasic(NeoPlugin action, OEViewBasic oeView)
    {
        // Basic tickets get pegging, peg offset, discretionary offset and quantity, min fill and
        // locate, but no side, urgency, priority, sub-account or settlement steps, and they never
        // auto-send.
        final OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();

        StringBuilder msgBuffer = new StringBuilder();
        String message = null;
        ReturnData returnData = null;

        // Running delay in ms. updateSymbol adds 500 when a symbol is applied, and each successful
        // destination or ex-destination selection adds 300, so an action that changes all three
        // sleeps 1100 ms before pegging and prices are written.
        long wait = 0;

        wait = updateSymbol(action, orderAttributes, oeView, wait, false);

        // Exclusions are installed before updateDestination, so the destination lookup searches a
        // list that already has the action's excluded destinations filtered out.
        filterDestinations(orderAttributes, oeView);

        returnData = updateDestination(orderAttributes, oeView, wait);
        wait = returnData.getWait();
        // Steps nest. Ex-destination runs only when the destination step gave no warning, and algo
        // parameters run only when the ex-destination step also gave none, so one failure skips
        // every step below it.
        if (returnData.getMessage() != null)
        {
            msgBuffer.append(returnData.getMessage());
        }
        else
        {
            returnData = updateExDest(orderAttributes, oeView, wait);
            wait = returnData.getWait();
            if (returnData.getMessage() != null)
            {
                msgBuffer.append(returnData.getMessage());
            }
            else
            {
                wait = updateAlgoStrategyParameters(action, oeView, wait);
            }
        }

        // Order type is applied after destination and algo so that its selection is made against
        // the destination already chosen; it reports a warning but adds no time to the wait.
        returnData = updateOrderType(orderAttributes, oeView, wait);
        wait = returnData.getWait();
        if (returnData.getMessage() != null)
        {
            msgBuffer.append(returnData.getMessage());
        }

        try
        {
            // Blocks this thread for the accumulated wait so that the symbol, destination and
            // order type changes can settle before prices are written. An interrupt only logs the
            // exception and carries on with the remaining steps.
            Thread.sleep(wait);
        }
        catch (InterruptedException e)
        {
            StringOut.printException(e);
        }

        message = updatePegging(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updatePegOffset(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateLimitPrice(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateSize(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        // Account changes never add warning text: an unknown account name is skipped silently, and
        // a missing account attribute may select the blank account instead.
        updateAccount(orderAttributes, oeView);

        message = updateDiscOffset(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateDiscQty(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateDisplay(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateExpire(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateMinFill(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateStopPrice(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        // Locate runs in a UI-thread task and produces no warning; it applies short locate and
        // approval code only when both attributes are present.
        updateLocate(orderAttributes, oeView);

        message = updateRefId(orderAttributes, oeView);

        if (message != null)
            msgBuffer.append(message);

        message = updateClrBkr(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        // Warnings are appended in step order with only the separators each message carries. An
        // empty result means every step succeeded or was skipped, and showMessage then shows
        // nothing.
        return msgBuffer.toString();
    }

    private String updateOEViewMini(NeoPlugin action, OEViewMini oeView)
    {
        // Mini tickets take only symbol, destination, limit price, account, expiry, size, locate
        // and ref ID. They have no ex-destination, algo or order type step, so the wait covers at
        // most the symbol and destination delays.
        final OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();

        StringBuilder msgBuffer = new StringBuilder();
        String message = null;
        ReturnData returnData = null;

        long wait = 0;

        wait = updateSymbol(action, orderAttributes, oeView, wait, false);

        filterDestinations(orderAttributes, oeView);
        // Mini tickets still get the destination exclusions first, but a destination warning here
        // does not stop any later step, since there is no nested ex-destination check.
        returnData = updateDestination(orderAttributes, oeView, wait);
        wait = returnData.getWait();
        if (returnData.getMessage() != null)
        {
            msgBuffer.append(returnData.getMessage());
        }

        try
        {
            Thread.sleep(wait);
        }
        catch (InterruptedException e)
        {
            StringOut.printException(e);
        }

        message = updateLimitPrice(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        updateAccount(orderAttributes, oeView);

        message = updateExpire(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateSize(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        updateLocate(orderAttributes, oeView);

        message = updateRefId(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        return msgBuffer.toString();
    }

    /**
     * Update OptionsTicket.
     * 
     * Returnstring for pop-up warning.
     */
    private String updateOptionsTicket(NeoPlugin action, OptionsTicket oeView)
    {
        // Follows the futures sequence without display size, then sets option open or close and
        // underlier coverage at the end. Options tickets never auto-send after an update.
        final OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();

        StringBuilder msgBuffer = new StringBuilder();
        String message = null;
        ReturnData returnData = null;

        long wait = 0;
        
        wait = updateSymbol(action, orderAttributes, oeView, wait, true);

        filterDestinations(orderAttributes, oeView);

        returnData = updateDestination(orderAttributes, oeView, wait);
        wait = returnData.getWait();
        if (returnData.getMessage() != null)
        {
            msgBuffer.append(returnData.getMessage());
        }
        else
        {
            returnData = updateExDest(orderAttributes, oeView, wait);
            wait = returnData.getWait();
            if (returnData.getMessage() != null)
            {
                msgBuffer.append(returnData.getMessage());
            }
            else
            {
                wait = updateAlgoStrategyParameters(action, oeView, wait);
            }
        }

        // Side is applied after the destination steps and before urgency and order type; the view
        // itself decides how to apply it and returns any error text.
        message = updateSide(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateUrgency(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        returnData = updateOrderType(orderAttributes, oeView, wait);
        wait = returnData.getWait();
        if (returnData.getMessage() != null)
        {
            msgBuffer.append(returnData.getMessage());
        }

        try
        {
            Thread.sleep(wait);
        }
        catch (InterruptedException e)
        {
            StringOut.printException(e);
        }

        message = updateLimitPrice(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        updateAccount(orderAttributes, oeView);

        message = updateExpire(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateSize(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateStopPrice(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        // Sub-account fields are applied in one UI-thread task, after size and stop price, and any
        // text the view returns is passed through as a warning.
        message = updateSubAccountRelatedFields(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateRefId(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateClrBkr(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        // Position combos are set last and add no warnings. Attribute values other than 0 and 1
        // leave the combos as they were.
        updateOptionPosition(orderAttributes, oeView);
        updateUnderlierPosition(orderAttributes, oeView);

        return msgBuffer.toString();
    }

    /**
     * Update FuturesTicket.
     * 
     * Returnstring for pop-up warning.
     */
    private String updateFuturesTicket(NeoPlugin action, FuturesTicket oeView)
    {
        // Each futures run gets its own sequence number, so the start, auto-send and completion
        // log lines of overlapping runs can be matched up.
        int sequence = sequenceNumbers.incrementAndGet();
        StringOut.println("ORDER-TICKET-ACTION: [" + sequence + "] Action Starting - " + action);
        
        StringBuilder msgBuffer = new StringBuilder();
        String message = null;
        ReturnData returnData = null;

        final OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();

        long wait = 0;

        wait = updateSymbol(action, orderAttributes, oeView, wait, false);

        filterDestinations(orderAttributes, oeView);

        returnData = updateDestination(orderAttributes, oeView, wait);
        wait = returnData.getWait();
        if (returnData.getMessage() != null)
        {
            msgBuffer.append(returnData.getMessage());
        }
        else
        {
            returnData = updateExDest(orderAttributes, oeView, wait);
            wait = returnData.getWait();
            if (returnData.getMessage() != null)
            {
                msgBuffer.append(returnData.getMessage());
            }
            else
            {
                wait = updateAlgoStrategyParameters(action, oeView, wait);
            }
        }

        // Side and urgency come between the destination steps and the order type, the same as in
        // the order entry and options updaters.
        message = updateSide(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateUrgency(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        returnData = updateOrderType(orderAttributes, oeView, wait);
        wait = returnData.getWait();
        if (returnData.getMessage() != null)
        {
            msgBuffer.append(returnData.getMessage());
        }

        try
        {
            Thread.sleep(wait);
        }
        catch (InterruptedException e)
        {
            StringOut.printException(e);
        }

        message = updateLimitPrice(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        updateAccount(orderAttributes, oeView);

        message = updateSize(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        // Futures tickets run the display step unconditionally; for this view type updateDisplay
        // gates on the reserve checkbox and refreshes the display size state afterwards.
        message = updateDisplay(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateExpire(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateStopPrice(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateSubAccountRelatedFields(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateRefId(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateClrBkr(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);
        
        // Auto-send runs only when no step produced a warning, so a ticket left partly updated is
        // not sent by this path. The call can block this thread for up to 30 s while waiting for
        // the send.
        if (msgBuffer.length() == 0) {
            doAutoSendAfterUpdate(action, orderAttributes, oeView, sequence);
        }

        // Logged after any auto-send wait has ended, so the gap between the start and complete
        // lines includes the send time.
        StringOut.println("ORDER-TICKET-ACTION: [" + sequence + "] Action Complete - " + action);
        return msgBuffer.toString();
    }

    /**
     * Update OrderEntryView.
     * 
     * Returnstring for pop-up warning.
     */
    private String updateOrderEntryView(NeoPlugin action, OrderEntryView oeView)
    {
        // Order entry runs the fullest sequence of all the updaters, adding priority, settlement
        // currency and settlement type, and it auto-sends on success like futures.
        int sequence = sequenceNumbers.incrementAndGet();
        StringOut.println("ORDER-TICKET-ACTION: [" + sequence + "] Action Starting - " + action);
        
        StringBuilder msgBuffer = new StringBuilder();
        String message = null;
        ReturnData returnData = null;

        final OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();

        long wait = 0;

        wait = updateSymbol(action, orderAttributes, oeView, wait, false);

        filterDestinations(orderAttributes, oeView);

        returnData = updateDestination(orderAttributes, oeView, wait);
        wait = returnData.getWait();
        if (returnData.getMessage() != null)
        {
            msgBuffer.append(returnData.getMessage());
        }
        else
        {
            returnData = updateExDest(orderAttributes, oeView, wait);
            wait = returnData.getWait();
            if (returnData.getMessage() != null)
            {
                msgBuffer.append(returnData.getMessage());
            }
            else
            {
                wait = updateAlgoStrategyParameters(action, oeView, wait);
            }
        }

        message = updateSide(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateUrgency(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        returnData = updateOrderType(orderAttributes, oeView, wait);
        wait = returnData.getWait();
        if (returnData.getMessage() != null)
        {
            msgBuffer.append(returnData.getMessage());
        }

        // Unlike the other updaters, this one does not sleep for the accumulated wait; pegging and
        // prices follow straight after the order type selection.
        message = updatePegging(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updatePegOffset(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateLimitPrice(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        updateAccount(orderAttributes, oeView);

        message = updateDiscOffset(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateDiscQty(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateSize(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateDisplay(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateExpire(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateMinFill(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        // Priority exists only on OrderEntryView, which is why updatePriority takes that type
        // rather than the general view type.
        message = updatePriority(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateStopPrice(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        updateLocate(orderAttributes, oeView);

        message = updateSubAccountRelatedFields(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateRefId(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        // Settlement currency and settlement type are applied only by the order entry and click
        // pad updaters.
        message = updateSettlementCurrency(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateSettlementType(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateClrBkr(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);
        
        // Same rule as futures: any warning text at all suppresses the auto-send.
        if (msgBuffer.length() == 0) {
            doAutoSendAfterUpdate(action, orderAttributes, oeView, sequence);
        }

        
        StringOut.println("ORDER-TICKET-ACTION: [" + sequence + "] Action Complete - " + action);
        
        return msgBuffer.toString();
    }

    /**
     * Update ClickPadView (depth trade).
     * 
     * Shows a pop-up warning for any problems.
     */
    private void updateDepthClickPadView(NeoPlugin action, ClickPadView oeView)
    {
        try
        {
            // Spinner edits are committed on the UI thread, and this thread waits for that before
            // any field is read. An exception here is only printed, and the update continues.
            new InvokeLater()
            {
                public void run()
                {
                    oeView.commitSpinnerFields();
                }
            }.invokeAndWait();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        StringBuilder msgBuffer = new StringBuilder();
        String message = null;
        ReturnData returnData = null;

        final OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();

        long wait = 0;
        
        wait = updateSymbol(action, orderAttributes, oeView, wait, false);

        filterDestinations(orderAttributes, oeView);
        
        returnData = updateDestination(orderAttributes, oeView, wait);
        wait = returnData.getWait();
        if (returnData.getMessage() != null)
        {
            msgBuffer.append(returnData.getMessage());
        }
        else
        {
            returnData = updateExDest(orderAttributes, oeView, wait);
            wait = returnData.getWait();
            if (returnData.getMessage() != null)
            {
                msgBuffer.append(returnData.getMessage());
            }
            else
            {
                wait = updateAlgoStrategyParameters(action, oeView, wait);
            }
        }

        // Click pad tickets take side but no urgency; the order type warning is still collected
        // before the sleep.
        message = updateSide(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        returnData = updateOrderType(orderAttributes, oeView, wait);
        wait = returnData.getWait();
        if (returnData.getMessage() != null)
        {
            msgBuffer.append(returnData.getMessage());
        }

        try
        {
            Thread.sleep(wait);
        }
        catch (InterruptedException e)
        {
            StringOut.printException(e);
        }

        // Click pad tickets get no limit price, stop price, pegging or discretionary steps; after
        // the sleep only account, size and the remaining combo-style fields are applied.
        updateAccount(orderAttributes, oeView);

        message = updateSize(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        // Display size is written only when the click pad uses that field; otherwise the attribute
        // is ignored, instead of producing a disabled-control warning.
        if (oeView.isDisplaySizeFieldUsed())
        {
            message = updateDisplay(orderAttributes, oeView);
            if (message != null)
                msgBuffer.append(message);
        }

        message = updateExpire(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateSubAccountRelatedFields(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateRefId(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateSettlementCurrency(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateClrBkr(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        message = updateSettlementType(orderAttributes, oeView);
        if (message != null)
            msgBuffer.append(message);

        // The click pad path shows its own combined warning, and performAbility does not show a
        // second dialog for this view type.
        showMessage(msgBuffer.toString(), oeView);
    }

    /**
     * Update symbol in OrderEntryView.
     * 
     * returns wait time for next action
     */
    private long updateSymbol(NeoPlugin action, OrderAttributes orderAttributes, OEView oeView, long wait, boolean isOption)
    {
        // Update-ticket actions, matched by name ignoring case, pass false as setText's second
        // argument and all others pass true. The flag is captured by the UI-thread runnable below
        // and also forces the extra subscription wait.
        boolean isCycledUpdateTicketAction = OrderTicketAction.UPDATE_TICKET_ACTION.equalsIgnoreCase(action.getName());

        final OESymbolTextField symbolTextField = oeView.getSymbolTextField();
        // Without both a symbol field and a symbol attribute, nothing happens and the wait is
        // returned unchanged.
        if (symbolTextField != null)
        {
            StringAttribute symbolAttribute = (StringAttribute) orderAttributes.get(19);
            if (symbolAttribute != null)
            {
                // The 500 ms is added before the change is tried, so it counts toward the later
                // sleep even if setText fails or throws.
                wait += 500;

                try
                {
                    final String symbol = symbolAttribute.toString();
                    final IntegerAttribute exchangeAttribute = (IntegerAttribute) orderAttributes.get(29);
                    final int exchange;

                    // A missing exchange is passed as -1. Together with 0, it counts as no
                    // exchange in the symbol-conflict check below.
                    if(exchangeAttribute != null){
                    	exchange = exchangeAttribute.getInteger();
                    }else{
                    	exchange = -1;
                    }
                    
                    
                    
                    // Readiness state is reset before setText, so the polling loop only sees the
                    // change caused by this call. Options tickets use their own called flag
                    // instead of the view's tracker.
                    if (oeView instanceof OptionsTicket)
                        ((OptionsTicket) oeView).setChangeOptionSymbolCalled(false);
                    else
                        oeView.startTrackingChangeSymbolReady();

                    // The AtomicBoolean carries setText's result out of the UI-thread runnable, so
                    // this thread can read it once invokeAndWait returns.
                    final AtomicBoolean symbolChanged = new AtomicBoolean(false);
                    InvokeLater invoke = new InvokeLater()
                    {
                        public void run()
                        {
                            boolean changed;
                            if (isCycledUpdateTicketAction)
                                changed = symbolTextField.setText(symbol, false, false, true, exchange);
                            else
                                changed = symbolTextField.setText(symbol, true, false, true, exchange);
                            symbolChanged.set(changed);
                        }
                    };
                    invoke.invokeAndWait();

                    // When the text did not change, no exchange was given and symbol conflicts are
                    // enabled, the change is still treated as pending so that the longer 1000 ms
                    // limit applies.
                    if (symbolChanged.get() == false && exchange <= 0 && isSymbolConflictsEnabled())
                    {
                        symbolChanged.set(true);
                    }
                    StringOut.println("updateSymbol action: symbol changed = " + symbolChanged.get());

                    // Wait for OE ticket to change symbol before continuing
                    // Too much time for bad symbol
                    long maxWait = 100;
                    if (symbolChanged.get())
                        maxWait = 1000;

                    // Options tickets take longer
                    if (oeView instanceof OptionsTicket)
                        maxWait = 2000;

                    // Polls every 100 ms until the ticket reports ready or maxWait passes. The
                    // do-while always sleeps at least once, so an unchanged symbol costs about 100
                    // ms, a changed one up to about 1 s, and an options ticket up to about 2 s.
                    long startTime = System.currentTimeMillis();
                    long elapsedTime = 0;
                    boolean changeSymbolReady = false;
                    do
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                            StringOut.printException(e);
                        }

                        elapsedTime = System.currentTimeMillis() - startTime;
                        if (oeView instanceof OptionsTicket)
                            changeSymbolReady = ((OptionsTicket) oeView).isChangeOptionSymbolCalled();
                        else
                            changeSymbolReady = oeView.isChangeSymbolReady();
                    } while (elapsedTime < maxWait && (changeSymbolReady == false));

                    // Only the log line differs between these cases; reaching the limit is not
                    // reported as a warning, and the method carries on either way.
                    if (changeSymbolReady == false && symbolChanged.get())
                    {
                        StringOut.println("updateSymbol action: max wait time reached - elapsed time msec "
                                + elapsedTime);
                    }
                    else
                    {
                        StringOut.println("updateSymbol action: change symbol ready - elapsed time msec "
                                + elapsedTime);
                    }
                }
                catch (Exception e)
                {
                    StringOut.printException(e);
                }
                finally
                {
                    // Tracking is stopped in finally, so a failed setText or an exception while
                    // polling does not leave the view tracking symbol changes.
                    if (oeView != null)
                        oeView.stopTrackingChangeSymbolReady();
                }

                StringAttribute destAttribute = (StringAttribute) orderAttributes.get(42);
                StringAttribute excludedDestinations = (StringAttribute) orderAttributes.get(241);
                // The extra subscription wait is needed only when later steps will look up
                // destinations or exclusions, or when the action is an update-ticket action.
                if (destAttribute != null || excludedDestinations != null || isCycledUpdateTicketAction)
                {
                    // Sleep to give the defaults a chance to cycle.
                    // The next step in the Action will likely need the new destinations in the list, so we need to wait for defaults to cycle.
                    // Wait for up to 1 seconds.
                    extraWaitForDefaultsToCycle(orderAttributes, oeView);
                }
            }
        }

        return wait;
    }

    /**
     * Waits in 100 ms steps, at most ten, until the view's subscribed symbol data reports
     * subscribed. waitTime counts steps rather than measured time. The method returns at once when
     * there is no symbol attribute.
     */
    private void extraWaitForDefaultsToCycle(OrderAttributes orderAttributes, OEView view)
    {
        StringAttribute symbolAttribute = (StringAttribute) orderAttributes.get(19);
        if (symbolAttribute == null)
            return;

        long waitTime = 0L;
        try
        {
            synchronized (lock)
            {
                while (view.getSubscribedSymbolData().isSubscribed() == false && waitTime < 1000L)
                {
                    // wait releases the lock while it sleeps. Because waitTime grows by 100 on
                    // every pass, the loop ends after ten passes even if the symbol never becomes
                    // subscribed.
                    lock.wait(100L);
                    waitTime = waitTime + 100L;
                }
            }
        }
        catch (InterruptedException e)
        {
            StringOut.printException(e);
        }
    }

    private boolean isSymbolConflictsEnabled()
    {
        // Reads the SYMBOL_CONFLICTS_SETTINGS entry from the master user's settings collection 0.
        // A missing collection, a missing entry or a missing flag each give false.
        boolean symbolConflictsEnabled = false;
        SettingsCollection settingsCollection =
            UserData.getMasterUser().getSettingsCollection(0);
        if (settingsCollection != null)
        {
            SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
            if (settingsData != null)
            {
                symbolConflictsEnabled = settingsData.getBoolean("FeatureEnabled", false);
            }
        }

        return symbolConflictsEnabled;
    }

    /**
     * Update the destination fields in the views.
     * 
     * returns wait time for next action
     */
    private ReturnData updateDestination(OrderAttributes orderAttributes, OEView oeView, long wait)
    {
        StringAttribute destAttribute = (StringAttribute) orderAttributes.get(42);
        // Without a destination attribute or a destination combo, the step is skipped with no
        // warning and with the wait unchanged.
        if (destAttribute == null)
            return new ReturnData(null, wait);

        DestinationComboBox destinationCB = oeView.getDestinationCB();

        if (destinationCB == null)
        {
            return new ReturnData(null, wait);
        }
        String returnValue = null;

        // A disabled combo returns a warning and no added wait; the nesting in the updaters then
        // skips the ex-destination and algo steps.
        if (!destinationCB.isEnabled())
        {
            returnValue = theStringBundle.getString("OTFA_Destination_Control_Disabled");
            return new ReturnData(returnValue, wait);
        }

        String newDestination = null;

        String actionDestName = destAttribute.toString();
        // The action's destination name is first resolved as an algo destination for the current
        // symbol. If that resolution's destination field is in the combo, its display name becomes
        // the target.
        AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(actionDestName, oeView
                .getSymbolData(), false);

        final CustomDestination customDestField;
        final OEFieldDestination destField;

        if (algoDest != null)
        {
            // The custom destination is kept only when the algo destination marks itself as
            // custom; it is preferred over the plain destination field when the selection is made
            // below.
            customDestField = algoDest.isCustomDestination() ? algoDest.getCustomDestination() : null;
            destField = algoDest.getDestinationField();

            if (destinationCB.getItemIndex(destField) != -1)
            {
                newDestination = algoDest.getDisplayName();
            }
        }
        else
        {
            // not custom destinations, set to null
            customDestField = null;
            destField = null;
        }

        // Otherwise the raw name is used when the combo lists it. If neither matches, a formatted
        // not-selected warning names the action's destination.
        if (newDestination == null && destinationCB.getItemIndex(actionDestName) != -1)
            newDestination = actionDestName;

        if (newDestination != null)
        {
            final String newDest = newDestination;
            try
            {
                new InvokeLater()
                {
                    public void run()
                    {
                        // The four full ticket types route the change through
                        // doOrderTicketUpdateDestAction, so the ticket runs its own destination
                        // handling; other views only select the combo item. In both paths the
                        // custom destination wins over the destination field, which wins over the
                        // plain name.
                        boolean basicOrderTicket = (oeView instanceof OrderEntryView ||
                                oeView instanceof FuturesTicket ||
                                oeView instanceof OptionsTicket ||
                                oeView instanceof ClickPadView);

                        if (basicOrderTicket)
                        {
                            if (customDestField != null)
                            {
                                oeView.doOrderTicketUpdateDestAction(customDestField);
                            }
                            else if (destField != null)
                            {
                                oeView.doOrderTicketUpdateDestAction(destField);
                            }
                            else
                            {
                                oeView.doOrderTicketUpdateDestAction(newDest);
                            }
                        }
                        else
                        {
                            if (customDestField != null)
                            {
                                destinationCB.setSelectedItem(customDestField);
                            }
                            else if (destField != null)
                            {
                                destinationCB.setSelectedItem(destField);
                            }
                            else
                            {
                                destinationCB.setSelectedItem(newDest);
                            }
                        }
                    }
                }.invokeAndWait();
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
            // The 300 ms is added whenever a match was found, even if the UI-thread selection
            // threw and was only logged.
            wait += 300;
        }
        else
        {
            returnValue = MessageFormat.format(theStringBundle
                    .getString("OTFA_Destination_Item_Not_Selected"), destAttribute.toString());
        }

        return new ReturnData(returnValue, wait);
    }
    
    private void filterDestinations(OrderAttributes orderAttributes, OEView oeView)
    {
        // This is a no-op without the excluded-destinations attribute. Otherwise the filter is
        // built and installed on the UI thread, and this thread waits for it to finish.
        StringAttribute excludedDestinations = (StringAttribute) orderAttributes.get(241);

        if (excludedDestinations == null)
            return;

        try
        {
            final StringAttribute excludedDestinationsFinal = excludedDestinations;
            new InvokeLater()
            {
                public void run()
                {
                    doFilterDestinations(excludedDestinationsFinal, oeView);
                }
            }.invokeAndWait();
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
    }
    
    private void doFilterDestinations(StringAttribute excludedDestinations, OEView oeView)
    {
        // Each excluded name is registered under the ACTION context, the filter's list is rebuilt,
        // and the filter replaces the combo's ACTION filter. Views without a destination combo are
        // skipped.
        NeoDestinationComboBox destinationCB = oeView.getDestinationCB();
        if(destinationCB != null)
        {
            Collection<String> excDestList = excludedDestinations.getValueSetAsStrings();
            NeoDestinationComboBox.DestinationFilter filter = new NeoDestinationComboBox.DestinationFilter();
            for (String destName : excDestList) 
            {
                filter.addExcludedContextDestination(destName, NeoDestinationComboBox.ExclusionContext.ACTION);
            }
            filter.updateDestinationsListWithContext();
            destinationCB.setExcludedDestinationFilter(filter, NeoDestinationComboBox.ExclusionContext.ACTION);
        }
    }

    /**
     * Update the ex-destination fields in the views.
     * 
     * returns wait time for next action
     */
    private ReturnData updateExDest(OrderAttributes orderAttributes, OEView oeView, long wait)
    {
        String returnValue = null;

        // A missing combo or attribute leaves both the message and the wait unchanged. A disabled
        // combo, or a value that never appears, returns a warning with the wait unchanged.
        final JComboBox exDestCB = oeView.getExDestCB();
        if (exDestCB != null)
        {
            final StringAttribute exDestAttribute = (StringAttribute) orderAttributes.get(106);
            if (exDestAttribute != null)
            {
                if (exDestCB.isEnabled())
                {
                    long startTime = System.currentTimeMillis();
                    long nowTime = startTime;

                    int index = -1;
                    // Algo strategy combos are searched by strategy name; other combos are
                    // searched by item equality through getItemIndex.
                    if (exDestCB instanceof AlgoStrategyComboBox)
                    {
                        index = ((AlgoStrategyComboBox) exDestCB).indexOfStrategy(exDestAttribute.toString());
                    }
                    else
                    {
                        index = getItemIndex(exDestCB, exDestAttribute.toString());
                    }
                    // The lookup is retried every 100 ms for about 500 ms, which gives the list
                    // time to change after the destination step; if it is still missing, the
                    // not-selected warning names the value.
                    while (index == -1 && (nowTime - startTime) < 500)
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                            StringOut.printException(e);
                        }

                        if (exDestCB instanceof AlgoStrategyComboBox)
                        {
                            index = ((AlgoStrategyComboBox) exDestCB).indexOfStrategy(exDestAttribute.toString());
                        }
                        else
                        {
                            index = getItemIndex(exDestCB, exDestAttribute.toString());
                        }

                        nowTime = System.currentTimeMillis();
                    }

                    if (index != -1)
                    {
                        try
                        {
                            new InvokeLater()
                            {
                                public void run()
                                {
                                    // The item is selected by the attribute text, even for algo
                                    // combos, where the match itself was found by strategy name.
                                    exDestCB.setSelectedItem(exDestAttribute.toString());
                                }
                            }.invokeAndWait();
                        }
                        catch (Exception e)
                        {
                            StringOut.printException(e);
                        }
                        wait += 300;
                    }
                    else
                    {
                        returnValue = MessageFormat.format(theStringBundle
                                .getString("OTFA_ExDest_Item_Not_Selected"), exDestAttribute.toString());
                    }
                }
                else
                {
                    returnValue = theStringBundle.getString("OTFA_ExDest_Control_Disabled");
                }
            }
        }
        return new ReturnData(returnValue, wait);
    }

    private long updateAlgoStrategyParameters(final NeoPlugin action, final OEView oeView, long wait)
    {
        // Every return path gives back the wait it received; this step only blocks. It also
        // returns early when neither attribute is present, or when a present destination or
        // ex-destination is empty or None, ignoring case.
        final OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();
        StringAttribute destAttribute = (StringAttribute) orderAttributes.get(42);
        StringAttribute exDestAttribute = (StringAttribute) orderAttributes.get(106);
        if (destAttribute == null && exDestAttribute == null)
            return wait;

        if (destAttribute != null) {
            String destName = destAttribute.getString();
            if (destName == null || destName.isEmpty() || destName.equalsIgnoreCase("None"))
                return wait;
        }

        if (exDestAttribute != null) {
            String exDestName = exDestAttribute.getString();
            if (exDestName == null || exDestName.isEmpty() || exDestName.equalsIgnoreCase("None")) 
                return wait;
        }

        DataSource userData = UserData.getMasterUser();
        if (userData != null)
        {
            long startTime = System.currentTimeMillis();
            long nowTime = startTime;
            // Polls every 100 ms for up to 1 s until the ticket has created its algo strategy
            // view. If the view never appears, the parameters are silently not loaded.
            while (oeView.getAlgoStrategyView() == null && (nowTime - startTime) < 1000)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    StringOut.printException(e);
                }
                nowTime = System.currentTimeMillis();
            }

            if (oeView.getAlgoStrategyView() != null)
            {
                try
                {
                    new InvokeLater()
                    {
                        @Override
                        public void run()
                        {
                            // The attributes are checked again on the UI thread; a plugin whose
                            // attributes are not OrderAttributes loads nothing.
                            PluginAttributes pluginAttributes = action.getAttributes();
                            if (pluginAttributes instanceof OrderAttributes)
                            {
                                // load display fields if available
                                StringAttribute paramDisplayAttribute = (StringAttribute) orderAttributes.get(351);
                                // A display-values attribute takes precedence; without it, the
                                // algo fields are loaded straight from the order attributes.
                                if (paramDisplayAttribute != null)
                                {
                                    // has pipe delim display values for some fields
                                    oeView.loadAlgoFieldsFromPipedString(paramDisplayAttribute.toString());
                                }
                                else
                                {
                                    oeView.loadAlgoFieldsFromActionAttributes((OrderAttributes) pluginAttributes);
                                }
                            }
                        }
                    }.invokeAndWait();
                }
                catch (Exception e)
                {
                    StringOut.printException(e);
                }
            }
        }

        return wait;
    }

    /**
     * Update the order type field in the views.
     * 
     * returns wait time for next action
     */
    private ReturnData updateOrderType(OrderAttributes orderAttributes, OEView oeView, long wait)
    {
        String returnValue = null;

        // Order type is matched with the combo's own getItemIndex rather than the helper in this
        // class. Unlike the destination steps, it adds nothing to the wait.
        final OrderTypeComboBox orderTypeCB = oeView.getOrderTypeCB();
        if (orderTypeCB != null)
        {
            StringAttribute orderTypeAttribute = (StringAttribute) orderAttributes.get(27);
            if (orderTypeAttribute != null)
            {
                if (orderTypeCB.isEnabled())
                {
                    final String orderTypeStr = orderTypeAttribute.toString();
                    final int orderType = orderTypeCB.getItemIndex(orderTypeAttribute.toString());
                    if (orderType != -1)
                    {
                        try
                        {
                            new InvokeLater()
                            {
                                public void run()
                                {
                                    orderTypeCB.setSelectedItem(orderTypeStr);
                                }
                            }.invokeAndWait();
                        }
                        catch (Exception e)
                        {
                            StringOut.printException(e);
                        }

                    }
                    else
                    {
                        returnValue = MessageFormat.format(theStringBundle
                                .getString("OTFA_Order_Type_Item_Not_Selected"), orderTypeAttribute.toString());
                    }
                }
                else
                {
                    returnValue = theStringBundle.getString("OTFA_Order_Type_Control_Disabled");
                }
            }
        }
        return new ReturnData(returnValue, wait);
    }

    /**
     * Update the limit price fields in the views.
     * 
     * Return string for pop-up warning.
     */
    private String updateLimitPrice(OrderAttributes orderAttributes, OEView oeView)
    {
        // Gathers the view's limit price fields, or its single field when no list is offered, and
        // applies the same computation to each. Only the relative branches differ per field, since
        // each one reads that field's current price.
        String returnValue = null;

        double dValue = 0;

        // get list of fields
        List<PriceIncrementEditor> priceFieldList = new ArrayList<PriceIncrementEditor>();
        if (oeView != null)
        {
            List<PriceIncrementEditor> list = oeView.getLimitPriceFields();
            if (list != null)
            {
                priceFieldList.addAll(list);
            }
            else
            {
                PriceIncrementEditor field = oeView.getLimitPriceField();
                if (field != null)
                    priceFieldList.add(field);
            }
        }

        // loop to update each field
        boolean oneOrMoreSet = false;
        for (PriceIncrementEditor priceField : priceFieldList)
        {
            if (priceField != null)
            {
                // LIMIT PRICE ADDITIONS
                IntegerAttribute tickIncrementAttribute =
                    (IntegerAttribute) orderAttributes.get(61755);
                IntegerAttribute tickOperatorAttribute =
                    (IntegerAttribute) orderAttributes.get(61754);

                // Determine how the military actions apply to limit and stop price fields.
                // The military version actions require filtering by price type.
                // For example, we want a military action with Close +1% to only apply to the stop price, not the limit price.
                // The non-military limit and stop price actions don't require filtering as the action name determines price field.
                DoubleAttribute priceAttribute = (DoubleAttribute) orderAttributes.get(61);
                StringAttribute priceTypeAttribute = (StringAttribute) orderAttributes.get(61751);
                IntegerAttribute operatorAttribute =
                    (IntegerAttribute) orderAttributes.get(65281);
                // Branches are tried in priority order: a price with a price type, with or without
                // operator, then a price with only an operator, then a tick-based increment.
                if (priceAttribute != null && priceTypeAttribute != null)
                {
                    SymbolData symbolData = oeView.getSymbolData();
                    // getOrderSymbolData provides the symbol data used when the order was actually placed.
                    // This is necessary for options because the symbol field may change before the trader presses send, which
                    // means that the underlying option or order selections no longer apply.
                    if (oeView instanceof OptionsTicket)
                        symbolData = ((OptionsTicket) oeView).getOrderSymbolData();

                    // Special support for military action buttons.
                    if (operatorAttribute != null)
                    {
                        // Get price type
                        dValue =
                            OEActionUtil.getPriceFromType(symbolData, priceTypeAttribute.getString(), priceAttribute
                                .getDouble());
                        // The spinner tick size comes from the price read into currentPrice. For
                        // relative types, the operator result is rounded with
                        // getTickIncrementPrice to that tick before it is written.
                        double currentPrice = ((PriceAD) symbolData.getAttribute(116)).getDoubleValue();
                        double tickPrice = symbolData.getTickIncrementForUISpinnersOnly(currentPrice);
                        if (priceTypeAttribute.getString().equalsIgnoreCase(FIXED_STR) == false)
                        {
                            int operator = operatorAttribute.getInteger();
                            dValue =
                                OrderAction.getPriceValueFromMathAttribute(operator, dValue, priceAttribute
                                    .getDouble(), symbolData);
                            // Get rounding
                            dValue = OrderAction.getTickIncrementPrice(dValue, tickPrice);
                        }
                    }
                    else if (priceTypeAttribute.getString().equalsIgnoreCase(FIXED_STR))
                    {
                        // Without an operator, the limit price is set only if the price type is Fixed.
                        dValue =
                            OEActionUtil.getPriceFromType(symbolData, priceTypeAttribute.getString(), priceAttribute
                                .getDouble());
                    }
                }
                else if (priceAttribute != null && operatorAttribute != null)
                {
                    // Generic symbol actions with direct price inputs
                    Double price = priceAttribute.getDouble();

                    // Operator 0 adds the action's price to the field's current value, and any
                    // other value subtracts: a field at 10.00 with a price of 0.05 becomes 10.05
                    // or 9.95.
                    int index = operatorAttribute.getInteger();
                    if (index == 0)
                    {
                        dValue = priceField.getPrice() + price;
                    }
                    else
                    {
                        dValue = priceField.getPrice() - price;
                    }
                }
                else if (tickIncrementAttribute != null && tickOperatorAttribute != null)
                {
                    // symbol data is needed to lookup current price and to get tick increment
                    SymbolData symbolData = oeView.getOrderSymbolData();

                    // possible increment values for spreads might be wrong,
                    // until we can identify the correct tick value for spreads
                    double currentPrice = ((PriceAD) symbolData.getAttribute(116)).getDoubleValue();
                    // Moves a whole number of ticks from the field's current price: a 0.01 tick
                    // with 5 ticks and operator 0 turns 10.00 into 10.05. Zero or negative tick
                    // counts give a step of 0, so the field keeps its price.
                    double tickPrice = symbolData.getTickIncrementForUISpinnersOnly(currentPrice);
                    int ticks = tickIncrementAttribute.getInteger();

                    if (ticks > 0)
                        tickPrice = tickPrice * ticks;
                    else
                        tickPrice = 0;

                    int index = tickOperatorAttribute.getInteger();
                    if (index == 0)
                        dValue = priceField.getPrice() + tickPrice;
                    else
                        dValue = priceField.getPrice() - tickPrice;
                }

                // LIMIT PRICE ADDITIONS
                if (priceAttribute != null || tickIncrementAttribute != null)
                {
                    // Only enabled fields are written, and each write blocks on the UI thread. A
                    // disabled field produces a market-specific warning when the selected type is
                    // MKT or MOC, and a generic disabled warning otherwise.
                    if (priceField.isLimitPriceFieldEnabled())
                    {
                        oneOrMoreSet = true;
                        final Double dVal = dValue;
                        try
                        {
                            final PriceIncrementEditor priceFieldFinal = priceField;
                            new InvokeLater()
                            {
                                public void run()
                                {
                                    priceFieldFinal.setPrice(dVal.doubleValue());
                                }
                            }.invokeAndWait();
                        }
                        catch (Exception e)
                        {
                            StringOut.printException(e);
                        }
                    }
                    else
                    {
                        final OrderTypeComboBox orderTypeCB = oeView.getOrderTypeCB();
                        if (orderTypeCB != null)
                        {
                            Object obj = orderTypeCB.getSelectedItem();
                            if (obj != null)
                            {
                                String orderType = orderTypeCB.getSelectedItem().toString();
                                if (orderType.equalsIgnoreCase("MKT")
                                        || orderType.equalsIgnoreCase("MOC"))
                                {
                                    returnValue =
                                        MessageFormat.format(
                                                theStringBundle.getString("OTFA_Limit_Price_Order_Type_Mkt"),
                                                orderType);
                                }
                                else
                                {
                                    returnValue = theStringBundle.getString("OTFA_Limit_Price_Control_Disabled");
                                }
                            }
                        }
                        else
                        {
                            returnValue = theStringBundle.getString("OTFA_Limit_Price_Control_Disabled");
                        }
                    }
                }
            }
        }

        // clear warning if at least one of several price fields was updated
        if (returnValue != null && priceFieldList.size() > 1 && oneOrMoreSet)
            returnValue = null;

        return returnValue;
    }

    /**
     * Update the account card field in the views.
     */
    private void updateAccount(OrderAttributes orderAttributes, OEView oeView)
    {
        final StringAttribute defaultAccountName = (StringAttribute) orderAttributes.get(24);
        if (defaultAccountName != null)
        {
            // The account is looked up by name in the server connection's account collection. An
            // unknown name leaves the ticket's account as it was, with no warning.
            OEMessageAccount account =
                OEServerConnection.getAccountCollection().getAccountByName(defaultAccountName.toString());
            if (account != null)
            {
                final OEMessageAccount finalAccount = account;
                try
                {
                    new InvokeLater()
                    {
                        public void run()
                        {
                            oeView.setAccount(finalAccount);
                        }
                    }.invokeAndWait();
                }
                catch (Exception e)
                {
                    StringOut.printException(e);
                }
            }
        }
        else
        {
            // special case to allow trader to explicitly save an action with no account specified.
            if (ConfirmOrderPanel.allowTraderToSaveActionWithNoneAccount())
            {
                // Without an account attribute, a short-name attribute equal to
                // AccountComboBox.NONE selects the blank account, but only when the confirm panel
                // allows saving actions with no account.
                StringAttribute shortName = (StringAttribute) orderAttributes.get(145);
                if (shortName != null && shortName.toString().equalsIgnoreCase(AccountComboBox.NONE))
                {
                    try
                    {
                        new InvokeLater()
                        {
                            public void run()
                            {
                                oeView.selectBlankAccount();
                            }
                        }.invokeAndWait();
                    }
                    catch (Exception e)
                    {
                        StringOut.printException(e);
                    }
                }
            }
        }
    }

    /**
     * Update the expire field in the views.
     */
    private String updateExpire(OrderAttributes orderAttributes, OEView oeView)
    {
        String returnValue = null;

        final TermComboBox expireCB = oeView.getExpireCB();
        if (expireCB != null)
        {
            IntegerAttribute termAttribute = (IntegerAttribute) orderAttributes.get(31);
            if (termAttribute != null)
            {
                if (expireCB.isEnabled())
                {
                    // The integer term is turned into its display string, which must already be in
                    // the combo; otherwise the warning names that display string.
                    final String displayString = OEFieldTerm.getDisplayString(termAttribute.getInteger());
                    if (getItemIndex(expireCB, displayString) != -1)
                    {
                        try
                        {
                            new InvokeLater()
                            {
                                public void run()
                                {
                                    // The combo is flagged as updated by an action before the
                                    // selection is made. isGTD is checked after selecting, and the
                                    // GTD end date is applied only when a date attribute exists.
                                    expireCB.setUpdatedByAction(true);
                                    expireCB.setSelectedItem(displayString);
                                    LongAttribute dateTimeAttribute =
                                        (LongAttribute) orderAttributes.get(110);

                                    if (dateTimeAttribute != null && expireCB.isGTD())
                                    {
                                        expireCB.setGTDEndDate(new OEFieldDateTime(111,
                                                dateTimeAttribute.getLong()));
                                    }
                                }
                            }.invokeAndWait();
                        }
                        catch (Exception e)
                        {
                            StringOut.printException(e);
                        }
                    }
                    else
                    {
                        returnValue = MessageFormat.format(theStringBundle
                                .getString("OTFA_Expire_Item_Not_Selected"), displayString);
                    }
                }
                else
                {
                    returnValue = theStringBundle.getString("OTFA_Expire_Control_Disabled");
                }
            }
        }
        return returnValue;
    }

    /**
     * Update the size fields in the views.
     */
    private String updateSize(OrderAttributes orderAttributes, OEView oeView)
    {
        String retValue = null;
        // -1 in iValue means there is no size to write. The branches below set it, and the final
        // block writes it. An AtomicInteger is used so that updateSizeFromTarget can fill it in.
        final AtomicInteger iValue = new AtomicInteger(-1);
        boolean wasRounded = false;

        final SizeIncrementEditor sizeIncrementField = oeView.getSizeField();
        if (sizeIncrementField != null)
        {
            // A missing or disabled size field skips the whole step silently; no disabled warning
            // is produced for size.
            if (sizeIncrementField.isEnabled())
            {
                DoubleAttribute notionalAmountAttribute = (DoubleAttribute) orderAttributes.get(61747);
                IntegerAttribute sharesAttribute = (IntegerAttribute) orderAttributes.get(22);
                IntegerAttribute operatorAttribute = (IntegerAttribute) orderAttributes.get(61742);

                BooleanAttribute booleanNotionalAmtFlagAttribute = (BooleanAttribute) orderAttributes.get(61743);
                BooleanAttribute booleanNotionalIncDecFlagAttribute = (BooleanAttribute) orderAttributes.get(64786);

                BooleanAttribute useTargetAttribute = (BooleanAttribute) orderAttributes.get(65237);
                // lot size
                IntegerAttribute lotsAttribute = (IntegerAttribute) orderAttributes.get(65173);

                SymbolData symbolData = oeView.getSymbolData();

                // Branches are tried in priority order: target-based size, notional increment or
                // decrement, absolute notional, share delta, lot delta, then a plain share count.
                // The first branch whose attributes are all present wins.
                if (useTargetAttribute != null)
                {
                    retValue = updateSizeFromTarget(orderAttributes, oeView, iValue);
                }
                else if (booleanNotionalIncDecFlagAttribute != null && notionalAmountAttribute != null && operatorAttribute != null)
                {
                    StringBuilder message = new StringBuilder();
                    if (symbolData != null)
                    {
                        // Spread, option, cash and index symbols return the prefixed error from
                        // getNotionalCalcError at once, leaving the size unchanged.
                        if (getNotionalCalcError(symbolData, message, true))
                        {
                            return message.toString();
                        }

                        double notionalIncDecAmount = notionalAmountAttribute.getDouble();
                        int incDecOperator = operatorAttribute.getInteger();

                        // The currency defaults to USD and the price type to LAST_STR when the
                        // action omits them.
                        String currencyStr = "USD";
                        StringAttribute currencyAttribute =
                            (StringAttribute) orderAttributes.get(61748);
                        if (currencyAttribute != null)
                        {
                            currencyStr = currencyAttribute.getString();
                        }

                        String calculationStr = LAST_STR;
                        StringAttribute calculationAttribute =
                            (StringAttribute) orderAttributes.get(61749);
                        if (calculationAttribute != null)
                        {
                            calculationStr = calculationAttribute.getString();
                        }

                        double symbolPrice = OEActionUtil.getPriceFromType(symbolData, calculationStr, 0.0);

                        Currency currency = Currencies.getCurrencyByID(currencyStr);
                        SymbolAttributeData sad;
                        sad = symbolData.getAttribute(258);
                        Currency symbolCurrency = null;
                        if (sad != null)
                        {
                            String sadSymbol = sad.getFormattedString();
                            if (sadSymbol != null)
                            {
                                symbolCurrency = Currencies.getCurrencyByName(sadSymbol);
                            }
                        }

                        // When the symbol's currency differs from the action's, the amount is
                        // converted into the symbol currency. A failed conversion is logged, and
                        // the unconverted amount is used.
                        double notionalSymbolIncDec = notionalIncDecAmount;
                        if (symbolCurrency == null)
                        {
                            return "Unable to Update Order Size for Notional Increment/Decrement: Unable to get symbol currency.<br>";
                        }
                        else if (symbolCurrency.compareTo(currency) != 0)
                        {
                            try
                            {
                                notionalSymbolIncDec =
                                    Currencies.convertCurrency(notionalIncDecAmount, symbolData
                                        .getSubscribedSymbolString(), currency.getName(), symbolCurrency.getName());
                            }
                            catch (CurrencySubscriptionException e)
                            {
                                StringOut.printException(e);
                            }
                        }

                        int shareCt = sizeIncrementField.getInteger();
                        long newSize  = 0;

                        if (symbolPrice == 0.0)
                        {
                            return "Unable to Update Order Size for Notional Increment/Decrement: Price is 0.0. You can only use Notional with positive prices.<br>";
                        }

                        // Current notional is shares times price, or one unit's price when the
                        // size field is 0. For example, 100 shares at 50 give 5000; an increment
                        // of 1000 with operator 0 gives 6000, which is 120 shares before rounding.
                        double currentNotional = shareCt * symbolPrice;
                        if (shareCt == 0)
                        {
                            currentNotional = symbolPrice;
                        }

                        // For futures, the price is scaled by tick value over tick increment. A
                        // 12.5 tick value on a 0.25 increment gives a ratio of 50, so one contract
                        // at 4000 counts as 200000 of notional.
                        if (symbolData.isFuture())
                        {
                            double tickRatio = 1.0;
                            double tickValue = OEUtil.getTickValue(symbolData);
                            double tickIncrement = symbolData.getTickIncrement(symbolPrice);
                            if (tickValue > 0.0 && tickIncrement > 0.0)
                            {
                                tickRatio = tickValue / tickIncrement;
                                currentNotional = shareCt * tickRatio * symbolPrice;
                                symbolPrice = symbolPrice * tickRatio;
                            }
                            else
                            {
                                return "Unable to Update Order Size for Notional Increment/Decrement: Tick Value or Tick Increment is 0.0. You can only use Notional with positive values.<br>";
                            }
                        }

                        double newNotional = 0;
                        if (incDecOperator == 0)
                        {
                            newNotional = currentNotional + notionalSymbolIncDec;
                        }
                        else
                        {
                            newNotional = currentNotional - notionalSymbolIncDec;
                        }

                        // The new size is truncated to a long, passed through
                        // getNotionalRoundedValue, and clamped at zero, so a decrement larger than
                        // the current notional leaves a size of 0.
                        double dblNewSize = newNotional / symbolPrice;
                        newSize = OEActionUtil.getNotionalRoundedValue(symbolData, (long)dblNewSize);
                        if (newSize < 0)
                        {
                            newSize = 0;
                        }

                        iValue.set((int)newSize);

                    }
                    else
                    {
                        retValue = "Unable to Update Order Size for Notional Increment/Decrement<br>";
                    }
                }
                else if (booleanNotionalAmtFlagAttribute != null && notionalAmountAttribute != null)
                {
                    StringBuilder message = new StringBuilder();
                    if (symbolData != null)
                    {
                        if (getNotionalCalcError(symbolData, message, false))
                        {
                            return message.toString();
                        }

                        double notionalAmount = notionalAmountAttribute.getDouble();
                        String currencyStr = "USD";
                        StringAttribute currencyAttribute =
                            (StringAttribute) orderAttributes.get(61748);
                        if (currencyAttribute != null)
                        {
                            currencyStr = currencyAttribute.getString();
                        }

                        String calculationStr = LAST_STR;
                        StringAttribute calculationAttribute =
                            (StringAttribute) orderAttributes.get(61749);
                        if (calculationAttribute != null)
                        {
                            calculationStr = calculationAttribute.getString();
                        }

                        double symbolPrice = OEActionUtil.getPriceFromType(symbolData, calculationStr, 0.0);

                        Currency currency = Currencies.getCurrencyByID(currencyStr);
                        SymbolAttributeData sad;
                        sad = symbolData.getAttribute(258);
                        Currency symbolCurrency = null;
                        if (sad != null)
                        {
                            String sadSymbol = sad.getFormattedString();
                            if (sadSymbol != null)
                            {
                                symbolCurrency = Currencies.getCurrencyByName(sadSymbol);
                            }
                        }

                        double notionalPrice = notionalAmount;
                        if (symbolCurrency == null)
                        {
                            return "Unable to Update Order Size for Notional Value: Unable to get symbol currency.<br>";
                        }
                        else if (symbolCurrency.compareTo(currency) != 0)
                        {
                            try
                            {
                                notionalPrice =
                                    Currencies.convertCurrency(notionalAmount, symbolData
                                        .getSubscribedSymbolString(), currency.getName(), symbolCurrency.getName());
                            }
                            catch (CurrencySubscriptionException e)
                            {
                                StringOut.printException(e);
                            }
                        }

                        int qty = 0;
                        if (symbolPrice == 0.0)
                        {
                            return "Unable to Update Order Size for Notional Value: Price is 0.0. You can only use Notional with positive prices.<br>";
                        }

                        // Quantity is the converted amount over the price: 10000 at 50 gives 200.
                        // For futures it is also divided by the tick ratio, so 200000 at 4000 with
                        // a ratio of 50 gives 1 contract.
                        double dblQty = (symbolPrice == 0.0) ? 0.0 : (notionalPrice / symbolPrice);
                        if (symbolData.isFuture())
                        {
                            double tickRatio = 1.0;
                            double tickValue = OEUtil.getTickValue(symbolData);
                            double tickIncrement = symbolData.getTickIncrement(symbolPrice);
                            if (tickValue > 0.0 && tickIncrement > 0.0)
                            {
                                tickRatio = tickValue / tickIncrement;
                            }
                            else
                            {
                                return "Unable to Update Order Size for Notional Value: Tick Value or Tick Increment is 0.0. You can only use Notional with positive values.<br>";
                            }

                            dblQty = dblQty / tickRatio;
                        }

                        // The quantity is truncated to a long before rounding, and the rounded
                        // value is narrowed to int.
                        qty = (int)OEActionUtil.getNotionalRoundedValue(symbolData, (long)dblQty);
                        iValue.set(qty);
                    }
                    else
                    {
                        retValue = "Unable to Update Order Size for Notional Value<br>";
                    }
                }
                else if (sharesAttribute != null && operatorAttribute != null)
                {
                    // Share delta: operator 0 adds, and any other value subtracts with a floor of
                    // 0. For example, 500 shares with a change of 200 give 700 or 300, and
                    // subtracting a change of 600 gives 0.
                    int qty = -1;
                    int shareCt = sizeIncrementField.getInteger();
                    int changeValue = sharesAttribute.getInteger();
                    int index = operatorAttribute.getInteger();
                    if (index == 0)
                    {
                        qty = shareCt + changeValue;
                    }
                    else
                    {
                        int tmp = shareCt - changeValue;
                        if (tmp > 0)
                        {
                            qty = tmp;
                        }
                        else
                        {
                            qty = 0;
                        }
                    }

                    iValue.set(qty);
                }
                else if (lotsAttribute != null && operatorAttribute != null)
                {
                    int qty = -1;
                    int shareCt = sizeIncrementField.getInteger();
                    int lotsValue = lotsAttribute.getInteger();
                    int changeValue = 0;
                    int index = operatorAttribute.getInteger();
                    // NaN marks that there is no usable round-lot size. A lot is then the default
                    // order size from custom defaults, with 100.0 passed as the fallback, and no
                    // rounding is applied. Without symbol data the change is 0.
                    double roundLotValue = Double.NaN;
                    if (symbolData != null)
                    {
                        SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);
                        if (roundLotSize == null || ((Long)roundLotSize.getValue()).longValue() == 0L)
                        {
                            changeValue = (int)(lotsValue * CustomDefaultsUtil.getDoubleProperty(symbolData,
                                            OESettingsData.getDefaults(),
                                            symbolData.getSubscribedSymbolString(), "oe.default.size", 100.0));
                        }
                        else
                        {
                            roundLotValue = ((Long)roundLotSize.getValue()).longValue();
                            changeValue = (int)(lotsValue * roundLotValue);
                        }
                    }

                    // With a round lot, an off-lot size snaps instead of moving by the full
                    // change. With 100-share lots and 2 lots, 250 shares become 250 + (200 - 50) =
                    // 400 when adding and 250 - 50 = 200 when subtracting; both set wasRounded.
                    if (index == 0)
                    {
                        // round new shares
                        if (Double.isNaN(roundLotValue) == false && shareCt % roundLotValue != 0)
                        {
                            qty = (int)(shareCt + (changeValue - (shareCt % roundLotValue)));
                            wasRounded = true;
                        }
                        else
                        {
                            qty = shareCt + changeValue;
                        }
                    }
                    else
                    {
                        // round new shares
                        int tmp;
                        if (Double.isNaN(roundLotValue) == false && shareCt % roundLotValue != 0)
                        {
                            tmp = (int)(shareCt - (shareCt % roundLotValue));
                            wasRounded = true;
                        }
                        else
                        {
                            tmp = shareCt - changeValue;
                        }

                        if (tmp > 0)
                        {
                            qty = tmp;
                        }
                        else
                        {
                            qty = 0;
                        }
                    }

                    iValue.set(qty);
                }
                else if (sharesAttribute != null)
                {
                    iValue.set(sharesAttribute.getInteger());
                }

                // Nothing is written while iValue is still -1. When the lot branch snapped the
                // size, the rounded-alert popup follows the new value in the same UI-thread task.
                if (iValue.get() != -1)
                {
                    final boolean showAlertPopup = wasRounded;
                    try
                    {
                        new InvokeLater()
                        {
                            public void run()
                            {
                                sizeIncrementField.setValue(Long.valueOf(iValue.get()));
                                if (showAlertPopup)
                                    sizeIncrementField.showRoundedAlertPopup();
                            }
                        }.invokeAndWait();
                    }
                    catch (Exception e)
                    {
                        StringOut.printException(e);
                    }
                }
            }
        }

        return retValue;
    }
    
    /**
     * Appends a prefix that names the calculation, then the first unsupported symbol kind it
     * finds. It returns true only when such a kind is found; on false, the callers discard the
     * prefix.
     */
    private boolean getNotionalCalcError(SymbolData symbolData, StringBuilder msgString, boolean isIncDecCalculation)
    {
        boolean hasError = false;
        
        if (isIncDecCalculation)
        {
            msgString.append("Unable to Update Order Size for Notional Increment/Decrement: ");
        }
        else
        {
            msgString.append("Unable to Update Order Size for Notional Value: ");
        }

        if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData))
        {
            msgString.append("Spreads or multileg symbols are not supported in the calculator");
            hasError = true;
        }
        else if (symbolData.isAnyOption())
        {
            msgString.append("Options are not supported in the calculator");
            hasError = true;
        }
        else if (symbolData.isCashItem())
        {
            msgString.append("Cash symbols are not supported in the calculator");
            hasError = true;
        }
        else if (symbolData.isIndex())
        {
            msgString.append("Indices are not supported in the calculator");
            hasError = true;
        }
        
        return hasError;

    }

    /**
     * Reads the target's quantities on the UI thread, then either returns a warning or sets iValue
     * and returns null. A -1 left in either quantity means the target could not supply it.
     */
    private String updateSizeFromTarget(OrderAttributes attributes, OEView oeView, AtomicInteger iValue)
    {
        final AtomicBoolean targetFound = new AtomicBoolean(false);
        final AtomicInteger origQty = new AtomicInteger(-1);
        final AtomicInteger leavesQty = new AtomicInteger(-1);

        //Get selected target from view - do on UI thread
        try
        {
            new InvokeLater()
            {
                public void run()
                {
                    NTarget target = oeView.getTargetForUpdateSizeAction();
                    if (target != null)
                    {
                        targetFound.set(true);
                        leavesQty.set(target.getLeavesQuantity());
                        origQty.set(target.getTargetQuantity());
                    }
                }
            }.invokeAndWait();
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }

        String retValue = null;

        if (targetFound.get() == false)
        {
            retValue = "Target Not Found - the Order Size was not set.<br>";
        }
        else if (origQty.get() == -1)
        {
            retValue = "Unable to determine Target original quantity - the Order Size was not set.<br>";
        }
        else if (leavesQty.get() == -1)
        {
            retValue = "Unable to determine Target leaves quantity - the Order Size was not set.<br>";
        }
        else
        {
            IntegerAttribute qtyTypeAttribute = (IntegerAttribute) attributes.get(65238);
            IntegerAttribute percentAttribute = (IntegerAttribute) attributes.get(65239);
            IntegerAttribute roundingAttribute = (IntegerAttribute) attributes.get(65240);
            // Percent and quantity type are required; rounding is optional.
            if (percentAttribute == null || qtyTypeAttribute == null)
            {
                retValue = "The action is missing information - the Order Size was not set.<br>";
            }
            else
            {
                int percent = percentAttribute.getInteger();
                int qtyType = qtyTypeAttribute.getInteger();

                //Default to 1, disabling rounding down
                int rounding = 1;
                // Rounding is accepted only from 1 to 1000. Values outside that range keep 1,
                // which turns rounding down off.
                if (roundingAttribute != null)
                {
                    int round = roundingAttribute.getInteger();
                    if (round > 0 && round <= 1000)
                        rounding = round;
                }

                // Percent must be within 1 to 100; an out-of-range percent returns a warning, and
                // iValue is left at -1.
                if (percent < 1 || percent > 100)
                {
                    retValue = "The action has an invalid Percent value - the Order Size was not set.<br>";
                }
                else
                {
                    int qty = -1;
                    // With an original quantity of 1000, 400 leaves and 50%: type 0 gives 500,
                    // type 1 gives 200, and type 2 gives 500 - 600 filled = -100, which is marked
                    // -1. Other types also stay -1.
                    if (qtyType == 0)
                    {
                        // percent of original quantity
                        qty = (origQty.get() * percent) / 100;
                    }
                    else if (qtyType == 1)
                    {
                        // percent of leaves quantity
                        qty = (leavesQty.get() * percent) / 100;
                    }
                    else if (qtyType == 2)
                    {
                        // percent of original quantity less what has been filled
                        int filled = origQty.get() - leavesQty.get();
                        qty = (origQty.get() * percent) / 100;
                        qty -= filled;

                        if (qty <= 0)
                            qty = -1;
                    }

                    //Calculate rounding
                    if (qty > rounding && rounding > 1)
                    {
                        // Rounds down to a multiple of the step: 237 with a rounding of 100
                        // becomes 200. A result at or below the step is left as it is.
                        int value = qty / rounding;
                        int roundedQty = value * rounding;
                        if (roundedQty > 0)
                            qty = roundedQty;
                    }

                    //Set to leaves if result was 0
                    if (qty == 0)
                        qty = leavesQty.get();
                    
                    // A zero result becomes the full leaves quantity. Anything above leaves is
                    // then capped to it, so 500 becomes 400 in the example above, and results
                    // below 1 become 0.
                    if (qty > leavesQty.get())
                    {
                        qty = leavesQty.get();
                    }
                    
                    if (qty < 1)
                    {
                        qty = 0;
                    }

                    iValue.set(qty);
                }
            }
        }


        return retValue;
    }
    
    /**
     * Update the stop price fields in the views.
     * 
     * Return string for pop-up warning.
     */
    private String updateStopPrice(OrderAttributes orderAttributes, OEView oeView)
    {
        // Only the single stop field is updated. The relative-type branch needs price, operator
        // and price type together. The tick branch uses getTickIncrement rather than the
        // spinner-only tick used for limit prices.
        String returnValue = null;

        double dValue = 0;

        PriceIncrementEditor stopPriceField = oeView.getStopPriceField();
        if (stopPriceField != null)
        {
            IntegerAttribute tickIncrementAttribute =
                (IntegerAttribute) orderAttributes.get(61757);
            IntegerAttribute tickOperatorAttribute =
                (IntegerAttribute) orderAttributes.get(61756);

            // MILITARY ADDITIONS
            // Determine how the military actions apply to limit and stop price fields.
            // The military version actions require filtering by price type.
            // For example, we want a military action with Close +1% to only apply to the stop price, not the limit price.
            // The non-military limit and stop price actions don't require filtering as the action name determines price field.
            DoubleAttribute stopPriceAttribute = (DoubleAttribute) orderAttributes.get(63);
            StringAttribute priceTypeAttribute = (StringAttribute) orderAttributes.get(61752);
            IntegerAttribute operatorAttribute = (IntegerAttribute) orderAttributes.get(65283);
            if (stopPriceAttribute != null && operatorAttribute != null && priceTypeAttribute != null)
            {
                SymbolData symbolData = oeView.getSymbolData();
                dValue =
                    OEActionUtil.getPriceFromType(symbolData, priceTypeAttribute.getString(), stopPriceAttribute
                        .getDouble());
                // Non-Fixed types apply the operator to the type's base price and the attribute
                // value: a base of 100 with 2 and operator 2 gives 200. No tick rounding is done
                // here.
                if (priceTypeAttribute.getString().equalsIgnoreCase(FIXED_STR) == false)
                {
                    // 0 = add, 1 = subtract, 2 = multiply, 3 = divide
                    int operator = operatorAttribute.getInteger();
                    if (operator == 0)
                        dValue = dValue + stopPriceAttribute.getDouble();
                    else if (operator == 1)
                        dValue = dValue - stopPriceAttribute.getDouble();
                    else if (operator == 2)
                        dValue = dValue * stopPriceAttribute.getDouble();
                    else if (operator == 3)
                        dValue = dValue / stopPriceAttribute.getDouble();
                }
            }
            else if (stopPriceAttribute != null && operatorAttribute != null)
            {
                Double stopPrice = stopPriceAttribute.getDouble();

                int index = operatorAttribute.getInteger();
                // Plain operator branch: 0 adds to the field's current stop price; any other value
                // subtracts, and the result is taken only while it stays above 0.
                if (index == 0)
                {
                    dValue = stopPriceField.getPrice() + stopPrice;
                }
                else
                {
                    if (stopPriceField.getPrice() - stopPrice > 0)
                    {
                        dValue = stopPriceField.getPrice() - stopPrice;
                    }
                }
            }
            else if (tickIncrementAttribute != null && tickOperatorAttribute != null)
            {
                // symbol data is needed to lookup current price and to get tick increment
                SymbolData symbolData = oeView.getSymbolData();

                // possible increment values for spreads might be wrong,
                // until we can identify the correct tick value for spreads
                double currentPrice = ((PriceAD) symbolData.getAttribute(116)).getDoubleValue();
                double tickPrice = symbolData.getTickIncrement(currentPrice);
                int ticks = tickIncrementAttribute.getInteger();

                // Zero or negative tick counts make the step 0, so the computed price equals the
                // field's current stop price.
                if (ticks > 0)
                    tickPrice = tickPrice * ticks;
                else
                    tickPrice = 0;

                int index = tickOperatorAttribute.getInteger();
                if (index == 0)
                    dValue = stopPriceField.getPrice() + tickPrice;
                else
                    dValue = stopPriceField.getPrice() - tickPrice;
            }

            if (stopPriceAttribute != null || tickIncrementAttribute != null)
            {
                // The value is written with setValue rather than setPrice, blocking on the UI
                // thread; a disabled stop field produces a warning instead.
                if (stopPriceField.isEnabled())
                {
                    final Double dVal = dValue;
                    try
                    {
                        new InvokeLater()
                        {
                            public void run()
                            {
                                stopPriceField.setValue(dVal);
                            }
                        }.invokeAndWait();
                    }
                    catch (Exception e)
                    {
                        StringOut.printException(e);
                    }
                }
                else
                {
                    returnValue = theStringBundle.getString("OTFA_Stop_Price_Control_Disabled");
                }
            }
        }
        return returnValue;
    }

    /**
     * Update the peg field in the views.
     */
    private String updatePegging(OrderAttributes orderAttributes, OEView oeView)
    {
        String returnValue = null;

        final JComboBox peggingCB = oeView.getPeggingCB();
        if (peggingCB != null)
        {
            StringAttribute restrictionsAttribute = (StringAttribute) orderAttributes.get(30);
            if (restrictionsAttribute != null)
            {
                if (peggingCB.isEnabled())
                {
                    // The pegging value is the restriction attribute's text, which must equal a
                    // combo item under Util.equals; otherwise the warning names that text.
                    if (getItemIndex(peggingCB, restrictionsAttribute.toString()) != -1)
                    {
                        try
                        {
                            new InvokeLater()
                            {
                                public void run()
                                {
                                    peggingCB.setSelectedItem(restrictionsAttribute.toString());
                                }
                            }.invokeAndWait();
                        }
                        catch (Exception e)
                        {
                            StringOut.printException(e);
                        }
                    }
                    else
                    {
                        returnValue = MessageFormat.format(theStringBundle
                                .getString("OTFA_Pegging_Item_Not_Selected"), restrictionsAttribute.toString());
                    }
                }
                else
                {
                    returnValue = theStringBundle.getString("OTFA_Pegging_Control_Disabled");
                }
            }
        }
        return returnValue;
    }

    /**
     * Update the peg offset fields in the views.
     */
    private String updatePegOffset(OrderAttributes orderAttributes, OEView oeView)
    {
        String returnValue = null;
        double dValue = 0;

        PriceIncrementEditor pegOffsetField = oeView.getPegOffsetField();
        if (pegOffsetField != null)
        {
            DoubleAttribute pegOffsetAttribute = (DoubleAttribute) orderAttributes.get(155);
            IntegerAttribute operatorAttribute = (IntegerAttribute) orderAttributes.get(61741);
            // With an operator, the offset moves the field's current value: 0 adds, and any other
            // value subtracts only while the result stays above 0. Without an operator, the
            // attribute value is written as it is.
            if (pegOffsetAttribute != null && operatorAttribute != null)
            {
                Double pegOffset = pegOffsetAttribute.getDouble();
                int index = operatorAttribute.getInteger();
                if (index == 0)
                {
                    dValue = pegOffsetField.getPrice() + pegOffset;
                }
                else
                {
                    if (pegOffsetField.getPrice() - pegOffset > 0)
                    {
                        dValue = pegOffsetField.getPrice() - pegOffset;
                    }
                }
            }
            else if (pegOffsetAttribute != null)
            {
                dValue = pegOffsetAttribute.getDouble();
            }

            if (pegOffsetAttribute != null)
            {
                if (pegOffsetField.isEnabled())
                {
                    final Double dVal = dValue;

                    try
                    {
                        new InvokeLater()
                        {
                            public void run()
                            {
                                pegOffsetField.setPrice(dVal.doubleValue());
                            }
                        }.invokeAndWait();
                    }
                    catch (Exception e)
                    {
                        StringOut.printException(e);
                    }
                }
                else
                {
                    returnValue = theStringBundle.getString("OTFA_Peg_Offset_Control_Disabled");
                }
            }
        }
        return returnValue;
    }

    /**
     * Update the display field in the views.
     */
    private String updateDisplay(OrderAttributes orderAttributes, OEView oeView)
    {
        String returnValue = null;
        int iValue = 0;

        final JCheckBox displayCheckBox = oeView.getReserveCheckBox();
        final INCAIncrementEditor displayField = oeView.getReserveField();
        // Nothing happens unless the reserve field exists; the checkbox is only read later, when
        // the value is written.
        if (displayField != null)
        {
            IntegerAttribute displayAttribute = (IntegerAttribute) orderAttributes.get(105);
            IntegerAttribute operatorAttribute = (IntegerAttribute) orderAttributes.get(61739);
            if (displayAttribute != null && operatorAttribute != null)
            {
                Integer discQty = displayAttribute.getInteger();
                int index = operatorAttribute.getInteger();
                if (index == 0)
                {
                    // Same operator rule as the other quantity fields: 0 adds to the current
                    // display size, and any other value subtracts only while the result stays
                    // above 0.
                    iValue = displayField.getInteger() + discQty.intValue();
                }
                else
                {
                    if (displayField.getInteger() - discQty.intValue() > 0)
                    {
                        iValue = displayField.getInteger() - discQty.intValue();
                    }
                }
            }
            else if (displayAttribute != null)
            {
                iValue = displayAttribute.getInteger();
            }

            if (displayAttribute != null)
            {

                // On futures tickets the checkbox's enabled state gates the update. The checkbox
                // is selected and the spinner enabled before the value is set, and
                // adjustDisplaySizeState runs afterwards. Other views gate on the field, set the
                // value, then tick the checkbox if there is one.
                if (oeView instanceof FuturesTicket)
                {
                    if (displayCheckBox.isEnabled())
                    {
                        final Double dVal = (double) iValue;
                        try
                        {
                            // In order to get the spinner to set, the spinner needs to be enabled and checked before we set the value.
                            new InvokeLater()
                            {
                                public void run()
                                {
                                    displayCheckBox.setSelected(true);
                                    displayField.setEnabled(true);
                                    displayField.setValue(dVal.doubleValue());

                                    ((FuturesTicket) oeView).adjustDisplaySizeState();
                                }
                            }.invokeAndWait();
                        }
                        catch (Exception e)
                        {
                            StringOut.printException(e);
                        }
                    }
                    else
                    {
                        returnValue = theStringBundle.getString("OTFA_Display_Control_Disabled");
                    }
                }
                else
                {
                    if (displayField.isEnabled())
                    {
                        final Double dVal = (double) iValue;
                        // Posted with invoke instead of invokeAndWait, so this thread goes on to
                        // the next step without waiting for the display value to be applied.
                        new InvokeLater()
                        {
                            public void run()
                            {
                                displayField.setValue(dVal.doubleValue());
                                if (displayCheckBox != null)
                                    displayCheckBox.setSelected(true);
                            }
                        }.invoke();
                    }
                    else
                    {
                        returnValue = theStringBundle.getString("OTFA_Display_Control_Disabled");
                    }
                }

            }
        }
        return returnValue;
    }

    /**
     * Update the min fill field in the views.
     */
    private String updateMinFill(OrderAttributes orderAttributes, OEView oeView)
    {
        String returnValue = null;
        int iValue = 0;

        final INCAIncrementEditor minFillField = oeView.getMinFillField();
        if (minFillField != null)
        {
            IntegerAttribute minFillAttribute = (IntegerAttribute) orderAttributes.get(172);
            IntegerAttribute operatorAttribute = (IntegerAttribute) orderAttributes.get(61740);
            // Same operator rule as display size: 0 adds to the current min fill, and any other
            // value subtracts only while the result stays above 0. The integer is written as a
            // Double.
            if (minFillAttribute != null && operatorAttribute != null)
            {
                Integer discQty = minFillAttribute.getInteger();
                int index = operatorAttribute.getInteger();
                if (index == 0)
                {
                    iValue = minFillField.getInteger() + discQty.intValue();
                }
                else
                {
                    if (minFillField.getInteger() - discQty.intValue() > 0)
                    {
                        iValue = minFillField.getInteger() - discQty.intValue();
                    }
                }
            }
            else if (minFillAttribute != null)
            {
                iValue = minFillAttribute.getInteger();
            }
            if (minFillAttribute != null)
            {
                if (minFillField.isEnabled())
                {
                    final Double dVal = (double) iValue;

                    try
                    {
                        new InvokeLater()
                        {
                            public void run()
                            {
                                minFillField.setValue(dVal);
                            }
                        }.invokeAndWait();
                    }
                    catch (Exception e)
                    {
                        StringOut.printException(e);
                    }
                }
                else
                {
                    returnValue = theStringBundle.getString("OTFA_Min_Fill_Control_Disabled");
                }
            }
        }
        return returnValue;
    }

    /**
     * Update the disc offset fields in the views.
     */
    private String updateDiscOffset(OrderAttributes orderAttributes, OEView oeView)
    {
        String returnValue = null;
        double dValue = 0;

        final JCheckBox discOffsetCheckBox = oeView.getDiscrOffsetCheckBox();
        final PriceIncrementEditor discOffsetField = oeView.getDiscrOffsetField();
        if (discOffsetField != null)
        {
            IntegerAttribute tickIncrementAttribute =
                (IntegerAttribute) orderAttributes.get(61759);
            IntegerAttribute tickOperatorAttribute =
                (IntegerAttribute) orderAttributes.get(61758);

            DoubleAttribute discOffsetAttribute = (DoubleAttribute) orderAttributes.get(157);
            // MILITARY ADDITIONS
            StringAttribute discOffsetTypeAttribute = (StringAttribute) orderAttributes.get(61753);
            IntegerAttribute operatorAttribute = (IntegerAttribute) orderAttributes.get(61737);

            // Either kind of offset attribute opens the ticket's more section first, when it is
            // closed, before any value is computed or written.
            if (discOffsetAttribute != null || tickIncrementAttribute != null)
            {
                if (oeView.isViewMore() == false)
                    oeView.viewMore();
            }

            // MILITARY ADDITIONS
            if (discOffsetAttribute != null && operatorAttribute != null && discOffsetTypeAttribute != null)
            {
                SymbolData symbolData = oeView.getSymbolData();
                dValue =
                    OEActionUtil.getPriceFromType(symbolData, discOffsetTypeAttribute.getString(), discOffsetAttribute
                        .getDouble());
                // Same Fixed-versus-relative rule and the same 0 to 3 operators as the stop price
                // branch; no tick rounding is applied.
                if (discOffsetTypeAttribute.getString().equalsIgnoreCase(FIXED_STR) == false)
                {
                    // 0 = add, 1 = subtract, 2 = multiply, 3 = divide
                    int operator = operatorAttribute.getInteger();
                    if (operator == 0)
                        dValue = dValue + discOffsetAttribute.getDouble();
                    else if (operator == 1)
                        dValue = dValue - discOffsetAttribute.getDouble();
                    else if (operator == 2)
                        dValue = dValue * discOffsetAttribute.getDouble();
                    else if (operator == 3)
                        dValue = dValue / discOffsetAttribute.getDouble();
                }

            }
            else if (discOffsetAttribute != null && operatorAttribute != null)
            {
                Double discOffset = discOffsetAttribute.getDouble();
                int index = operatorAttribute.getInteger();
                if (index == 0)
                {
                    dValue = discOffsetField.getPrice() + discOffset;
                }
                else
                {
                    if (discOffsetField.getPrice() - discOffset > 0)
                    {
                        dValue = discOffsetField.getPrice() - discOffset;
                    }
                }
                // END MILITARY ADDITIONS
            }
            else if (tickIncrementAttribute != null && tickOperatorAttribute != null)
            {
                // symbol data is needed to lookup current price and to get tick increment
                SymbolData symbolData = oeView.getSymbolData();

                // possible increment values for spreads might be wrong,
                // until we can identify the correct tick value for spreads
                double currentPrice = ((PriceAD) symbolData.getAttribute(116)).getDoubleValue();
                // Tick branch: the step is the tick count times getTickIncrement at the current
                // price. It is added for operator 0 and subtracted otherwise; zero or negative
                // counts give a step of 0.
                double tickPrice = symbolData.getTickIncrement(currentPrice);
                int ticks = tickIncrementAttribute.getInteger();

                if (ticks > 0)
                    tickPrice = tickPrice * ticks;
                else
                    tickPrice = 0;

                int index = tickOperatorAttribute.getInteger();
                if (index == 0)
                    dValue = discOffsetField.getPrice() + tickPrice;
                else
                    dValue = discOffsetField.getPrice() - tickPrice;
            }

            if (discOffsetAttribute != null || tickIncrementAttribute != null)
            {
                if (discOffsetField.isEnabled())
                {
                    final Double dVal = dValue;
                    try
                    {
                        new InvokeLater()
                        {
                            public void run()
                            {
                                // The checkbox, when present, is selected in the same UI-thread
                                // task that sets the offset.
                                discOffsetField.setPrice(dVal.doubleValue());
                                if (discOffsetCheckBox != null)
                                    discOffsetCheckBox.setSelected(true);
                            }
                        }.invokeAndWait();
                    }
                    catch (Exception e)
                    {
                        StringOut.printException(e);
                    }
                }
                else
                {
                    if (discOffsetField.isEnabled() == false)
                    {
                        returnValue = theStringBundle.getString("OTFA_Disc_Offset_Control_Disabled");
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Update the disc qty fields in the views.
     */
    private String updateDiscQty(OrderAttributes orderAttributes, OEView oeView)
    {
        String returnValue = null;
        int iValue = 0;

        final JCheckBox discQtyCheckBox = oeView.getDiscrQtyCheckBox();
        final SizeIncrementEditor discQtyField = oeView.getDiscrQtyField();
        if (discQtyField != null)
        {
            IntegerAttribute discQtyAttribute = (IntegerAttribute) orderAttributes.get(159);
            IntegerAttribute operatorAttribute =
                (IntegerAttribute) orderAttributes.get(61738);

            if (discQtyAttribute != null)
            {
                // A quantity attribute alone opens the more section, even when there is no
                // operator.
                if (oeView.isViewMore() == false)
                    oeView.viewMore();
            }

            if (discQtyAttribute != null && operatorAttribute != null)
            {
                Integer discQty = discQtyAttribute.getInteger();
                int index = operatorAttribute.getInteger();
                if (index == 0)
                {
                    iValue = discQtyField.getInteger() + discQty.intValue();
                }
                else
                {
                    if (discQtyField.getInteger() - discQty.intValue() > 0)
                    {
                        iValue = discQtyField.getInteger() - discQty.intValue();
                    }
                }
            }
            else if (discQtyAttribute != null)
            {
                iValue = discQtyAttribute.getInteger();
            }

            if (discQtyAttribute != null)
            {
                if (discQtyField.isEnabled())
                {
                    final Double dVal = (double) iValue;

                    try
                    {
                        new InvokeLater()
                        {
                            public void run()
                            {
                                // The integer result is written with setDouble. The checkbox, when
                                // present, is selected in the same UI-thread task.
                                discQtyField.setDouble(dVal.doubleValue());
                                if (discQtyCheckBox != null)
                                    discQtyCheckBox.setSelected(true);
                            }
                        }.invokeAndWait();
                    }
                    catch (Exception e)
                    {
                        StringOut.printException(e);
                    }
                }
                else
                {
                    if (discQtyField.isEnabled() == false)
                    {
                        returnValue = theStringBundle.getString("OTFA_Disc_Qty_Control_Disabled");
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Update the priority field in the views.
     */
    private String updatePriority(OrderAttributes orderAttributes, OrderEntryView oeView)
    {
        String returnValue = null;

        final JComboBox priorityCB = oeView.getPriorityCB();
        if (priorityCB != null)
        {
            IntegerAttribute priorityAttribute = (IntegerAttribute) orderAttributes.get(213);
            if (priorityAttribute != null)
            {
                // Opens the more section before checking the priority combo, even when the combo
                // then turns out to be disabled.
                if (oeView.isViewMore() == false)
                    oeView.viewMore();

                if (priorityCB.isEnabled())
                {
                    int priority = priorityAttribute.getInteger();
                    String priorityStr = OrderEntryStrings.NONE_STRING;
                    // Any priority value other than the three character codes leaves the combo on
                    // the none string.
                    switch (priority)
                    {
                        case 69: // E
                            priorityStr = "ECN";
                            break;
                        case 84: // T
                            priorityStr = "TIME";
                            break;
                        case 90: // Z
                            priorityStr = "SIZE";
                            break;
                    }

                    final String priorityF = priorityStr;
                    // Queued with SwingUtilities.invokeLater and not waited for, unlike most of
                    // the selections in this class.
                    SwingUtilities.invokeLater(() -> priorityCB.setSelectedItem(priorityF));
                }
                else
                {
                    returnValue = theStringBundle.getString("OTFA_Priority_Control_Disabled");
                }
            }
        }

        return returnValue;
    }

    /**
     * Apply the short locate and approval code from the order to the view
     */
    private void updateLocate(final OrderAttributes orderAttributes, final OEView oeView)
    {
        try
        {
            // The whole lookup runs on the UI thread. Short locate and approval code must both be
            // present; otherwise neither is applied, and no warning is produced.
            new InvokeLater()
            {
                public void run()
                {
                    StringAttribute shortLocateAttribute = (StringAttribute) orderAttributes.get(384);
                    StringAttribute approvalCodeAttribute = (StringAttribute) orderAttributes.get(167);

                    if (shortLocateAttribute != null && approvalCodeAttribute != null)
                    {
                        oeView.setOEActionShortLocate(shortLocateAttribute.getString());
                        oeView.setOEActionApprovalCode(approvalCodeAttribute.getString());
                    }
                }
            }.invokeAndWait();
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
    }

    /**
     * Update the Ref ID fields in the views.
     */
    private String updateRefId(OrderAttributes orderAttributes, OEView oeView)
    {
        String returnValue = null;
        StringAttribute refIDAttribute = (StringAttribute) orderAttributes.get(104);
        if (refIDAttribute != null)
        {
            final RefIDComboBox refIDComboBox = oeView.getToolBar().getRefIDComboBox();
            // A missing, hidden or disabled ref ID combo produces the disabled warning.
            if (refIDComboBox == null || refIDComboBox.isShowing() == false || refIDComboBox.isEnabled() == false)
            {
                returnValue = theStringBundle.getString("OTFA_Ref_Id_Control_Disabled");
            }
            else
            {
                boolean doSelect = true;
                // Editable combos accept any ref ID. A non-editable combo must already contain the
                // ID, or a not-found warning names the value.
                if (refIDComboBox.isEditableComboBox() == false)
                {
                    String value = refIDAttribute.getString();
                    if (refIDComboBox.containsRefID(value) == false)
                    {
                        returnValue = MessageFormat.format(theStringBundle.getString("OTFA_Ref_Id_Not_Found"), value);
                        doSelect = false;
                    }
                }

                if (doSelect)
                {
                    try
                    {
                        new InvokeLater()
                        {
                            public void run()
                            {
                                refIDComboBox.setSelectedItem(refIDAttribute.getString());
                            }
                        }.invokeAndWait();
                    }
                    catch (Exception e)
                    {
                        StringOut.printException(e);
                    }
                }
            }
        }

        return returnValue;
    }
    
    
    /**
     * Update the settlement currency field in the views.
     */
    private String updateSettlementCurrency(OrderAttributes orderAttributes, OEView oeView)
    {
        String returnValue = null;
        StringAttribute settleCcyAttribute = (StringAttribute) orderAttributes.get(1216);
        if (settleCcyAttribute != null)
        {
            final ActiveCurrencyComboBox settleCcyComboBox = oeView.getSettlementCcyCB();
            if (settleCcyComboBox == null || settleCcyComboBox.isShowing() == false || settleCcyComboBox.isEnabled() == false)
            {
                returnValue = theStringBundle.getString("OTFA_SettleCcy_Control_Disabled");
            }
            else
            {
                boolean doSelect = true;
                // An empty currency is selected even when the combo does not list it; any other
                // unknown value produces a not-found warning.
                String value = settleCcyAttribute.getString();
                //allow settleCcy = ""
                if (settleCcyComboBox.containsCurrency(value) == false && value.isEmpty() == false)
                {
                    returnValue = MessageFormat.format(theStringBundle.getString("OTFA_SettleCcy_Not_Found"), value);
                    doSelect = false;
                }

                if (doSelect)
                {
                    try
                    {
                        new InvokeLater()
                        {
                            public void run()
                            {
                                settleCcyComboBox.setSelectedCurrency(settleCcyAttribute.getString());
                            }
                        }.invokeAndWait();
                    }
                    catch (Exception e)
                    {
                        StringOut.printException(e);
                    }
                }
            }
        }
        return returnValue;
    }
    
    /**
     * Update the Clr Bkr fields in the views.
     */
    private String updateClrBkr(OrderAttributes orderAttributes, OEView oeView)
    {
        String returnValue = null;
        StringAttribute clrBkrAttribute = (StringAttribute) orderAttributes.get(826);
        if (clrBkrAttribute != null)
        {
            OEToolBar tb = oeView.getToolBar();
            // The tool bar and broker panel may be absent. Any missing link, or a hidden or
            // disabled combo, produces the disabled warning.
            final ClearingBrokerPanel cbp = tb != null ? tb.getClearingBrokersPanel() : null;
            final JComboBox clrBkrComboBox = cbp != null ? cbp.getClearingBrokerComboBox() : null;
            if (clrBkrComboBox == null || clrBkrComboBox.isShowing() == false || clrBkrComboBox.isEnabled() == false)
            {
                returnValue = theStringBundle.getString("OTFA_Clr_Bkr_Control_Disabled");
            }
            else
            {
                // The broker list is refreshed before the membership check, so the check runs
                // against the current list.
                tb.updateClearingBrokers();
                
                boolean doSelect = true;
                String value = clrBkrAttribute.getString();
                List<String> clrBkrs = cbp.getClearingBrokers();
                if (clrBkrs.contains(value)== false)
                {
                    returnValue = MessageFormat.format(theStringBundle.getString("OTFA_Clr_Bkr_Not_Found"), value);
                    doSelect = false;
                }

                if (doSelect)
                {
                    try
                    {
                        new InvokeLater()
                        {
                            public void run()
                            {
                                // Selection goes through the panel rather than the combo, using
                                // the attribute's toString, whereas the check above used
                                // getString.
                                cbp.setSelectedClearingBroker(clrBkrAttribute.toString());
                            }
                        }.invokeAndWait();
                    }
                    catch (Exception e)
                    {
                        StringOut.printException(e);
                    }
                }
            }
        }

        return returnValue;
    }
    
    /**
     * Update the settlement type field in the views.
     */
    private String updateSettlementType(OrderAttributes orderAttributes, OEView oeView)
    {
        String returnValue = null;
        IntegerAttribute settleTypeAttribute = (IntegerAttribute) orderAttributes.get(1302);
        if (settleTypeAttribute != null)
        {
            final EnumComboBox settleTypeComboBox = oeView.getSettlementTypeCB();
            if (settleTypeComboBox == null || settleTypeComboBox.isShowing() == false || settleTypeComboBox.isEnabled() == false)
            {
                returnValue = theStringBundle.getString("OTFA_SettleType_Control_Disabled");
            }
            else
            {
                final int value = settleTypeAttribute.getInteger();
                // An integer that SettlementType does not recognise is dropped silently, with no
                // warning.
                final SettlementType settleType = SettlementType.fromValue(value);
                if (settleType != null)
                {
                    try
                    {
                        new InvokeLater()
                        {
                            public void run()
                            {
                                settleTypeComboBox.setSelectedItem(settleType);
                            }
                        }.invokeAndWait();
                    }
                    catch (Exception e)
                    {
                        StringOut.printException(e);
                    }
                }
            }
        }

        return returnValue;
    }

    private String updateUrgency(OrderAttributes orderAttributes, final OEView oeView)
    {
        // A DR urgency attribute wins over the plain one. Both use the same DR urgency combo,
        // which must be present, showing and enabled before either kind is applied.
        if (orderAttributes == null)
            return null;

        //See if order contains a DR urgency, second priority is normal target urgency
        StringAttribute drUrgencyAttribute = (StringAttribute) orderAttributes.get(65242);
        final StringAttribute urgencyAttribute = (StringAttribute) orderAttributes.get(277);
        if (drUrgencyAttribute == null && urgencyAttribute == null)
            return null;

        String returnValue = null;
        final UrgencyComboBox urgencyComboBox = oeView.getDRUrgency();
        if (urgencyComboBox == null || urgencyComboBox.isShowing() == false || urgencyComboBox.isEnabled() == false)
        {
            returnValue = theStringBundle.getString("OTFA_Urgency_Id_Control_Disabled");
        }
        else
        {
            if (drUrgencyAttribute != null)
                return updateDRUrgency(orderAttributes, oeView, drUrgencyAttribute);
            else if (urgencyAttribute != null)
                return updateNormalUrgency(orderAttributes, oeView, urgencyAttribute);
        }

        return returnValue;
    }

    private String updateDRUrgency(OrderAttributes orderAttributes, final OEView oeView, final StringAttribute urgencyAttribute)
    {
        String returnValue = null;
        final UrgencyComboBox urgencyComboBox = oeView.getDRUrgency();
        boolean doSelect = true;
        // DR urgency values are matched and selected exactly as given, with no mapping.
        String value = urgencyAttribute.getString();
        if (urgencyComboBox.containsValue(value) == false)
        {
            returnValue = MessageFormat.format(theStringBundle.getString("OTFA_Urgency_Id_Not_Found"), value);
            doSelect = false;
        }
        if (doSelect)
        {
            try
            {
                new InvokeLater()
                {
                    public void run()
                    {
                        urgencyComboBox.setSelectedItem(urgencyAttribute.getString());
                    }
                }.invokeAndWait();
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
        }

        return returnValue;
    }

    private String updateNormalUrgency(OrderAttributes orderAttributes, final OEView oeView, final StringAttribute urgencyAttribute)
    {
        String returnValue = null;

        final UrgencyComboBox urgencyComboBox = oeView.getDRUrgency();
        boolean doSelect = true;
        String wireValue = urgencyAttribute.getString();
        // The wire value is first mapped to its display form. An unmapped value, or one missing
        // from the combo, produces a warning that names the wire value.
        final String value = OETargetUrgencyData.getDisplayValue(wireValue);
        if (value == null || urgencyComboBox.containsValue(value) == false)
        {
            returnValue = MessageFormat.format(theStringBundle.getString("OTFA_Urgency_Id_Not_Found"), wireValue);
            doSelect = false;
        }
        if (doSelect)
        {
            try
            {
                new InvokeLater()
                {
                    public void run()
                    {
                        urgencyComboBox.setSelectedItem(value);
                    }
                }.invokeAndWait();
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
        }

        return returnValue;
    }

    // Applies the action's side attribute to the ticket on the UI thread.
    // Returns the ticket's error message, if any.
    private String updateSide(OrderAttributes orderAttributes, OEView oeView)
    {
        if (orderAttributes == null)
        {
            return null;
        }

        IntegerAttribute attr = (IntegerAttribute) orderAttributes.get(26);
        if (attr == null)
        {
            return null;
        }

        final int side = attr.getInteger();
        final StringBuilder builder = new StringBuilder();

        try
        {
            new InvokeLater()
            {
                public void run()
                {
                    // The view decides how to apply the side and returns its own error text, which
                    // gets a <br> suffix to match the other warnings.
                    String err = oeView.doOrderTicketUpdateSideAction(side);
                    if (err != null && err.length() > 0)
                    {
                        builder.append(err + "<br>");
                    }
                }
            }.invokeAndWait();
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }

        if (builder.length() > 0)
            return builder.toString();

        return null;
    }

    /**
     * Update the sub-account related fields in the views.
     */
    private String updateSubAccountRelatedFields(final OrderAttributes orderAttributes, OEView oeView)
    {
        final StringBuilder builder = new StringBuilder();
        try
        {
            new InvokeLater()
            {
                public void run()
                {
                    // The view applies all sub-account fields from the attributes in one UI-thread
                    // task. Its error text is passed back without an added <br>.
                    String err = oeView.setOEActionSubAccountRelatedFields(orderAttributes);
                    if (err != null && err.length() > 0)
                    {
                        builder.append(err);
                    }
                }
            }.invokeAndWait();
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }

        if (builder.length() > 0)
            return builder.toString();

        return null;
    }

    /**
     * Update the option position in the view.
     */
    private void updateOptionPosition(OrderAttributes orderAttributes, OEView oeView)
    {
        final JComboBox positionCB = oeView.getPositionCB();
        if (positionCB != null)
        {
            // Only values 0 and 1 select an item; any other integer leaves the position combo
            // unchanged.
            final IntegerAttribute positionAttribute = (IntegerAttribute) orderAttributes.get(376);
            if (positionAttribute != null)
            {
                try
                {
                    new InvokeLater()
                    {
                        public void run()
                        {
                            // 0 = open, 1 = close
                            if (positionAttribute.getInteger() == 0)
                                positionCB.setSelectedItem(OptionsStrings.OPEN_LABEL);
                            else if (positionAttribute.getInteger() == 1)
                                positionCB.setSelectedItem(OptionsStrings.CLOSE_LABEL);
                        }
                    }.invokeAndWait();
                }
                catch (Exception e)
                {
                    StringOut.printException(e);
                }
            }
        }
    }

    /**
     * Update the underlier position field in the view.
     */
    private void updateUnderlierPosition(OrderAttributes orderAttributes, OEView oeView)
    {
        final JComboBox equityPosCB = oeView.getEquityPosCB();
        if (equityPosCB != null)
        {
            final IntegerAttribute underlierPosAttribute =
                (IntegerAttribute) orderAttributes.get(395);
            if (underlierPosAttribute != null)
            {
                try
                {
                    new InvokeLater()
                    {
                        public void run()
                        {
                            // 0 = covered, 1 = uncovered
                            if (underlierPosAttribute.getInteger() == 0)
                                equityPosCB.setSelectedItem(OptionsStrings.COVER_FULL_LABEL);
                            else if (underlierPosAttribute.getInteger() == 1)
                                equityPosCB.setSelectedItem(OptionsStrings.UNCOVER_FULL_LABEL);
                        }
                    }.invokeAndWait();
                }
                catch (Exception e)
                {
                    StringOut.printException(e);
                }
            }
        }
    }

    /**
     * Warning message and accumulated wait time returned by an update step.
     */
    private class ReturnData
    {
        /**
         * A null message means the step succeeded or was skipped. wait is the running total handed
         * on to the next step, not just this step's own delay.
         */
        String message = null;
        long wait = 0;

        public ReturnData(String message, long wait)
        {
            this.message = message;
            this.wait = wait;
        }

        public String getMessage()
        {
            return message;
        }

        public long getWait()
        {
            return wait;
        }
    }

    public int getItemIndex(JComboBox comboBox, Object item)
    {
        // Linear scan with Util.equals that returns the first match, or -1 for an empty combo or
        // no match.
        int index = -1;

        for (int i = 0; i < comboBox.getItemCount(); i++)
        {
            Object itemAt = comboBox.getItemAt(i);
            if (Util.equals(itemAt, item))
            {
                index = i;
                break;
            }
        }

        return index;
    }

    /** Update TargetPlugin fields from Order Ticket actions */
    public void updateTargetPluginFields(NeoPlugin action, OEView oeView, List<String> returnErrors)
    {
        // Detect if we have an Update Target attribute before continuing
        if (OrderTicketActionPanel.hasAnyUpdateTargetAction(action) == false)
            return;

        // Only proceed if this is the TargetPlugin
        if (TargetPlugin.isTargetPluginNewTargetSupported() == false)
            return;

        // Needs a target detail panel in create-new-target mode. An existing target adds one
        // error, and nothing is applied.
        TargetDetailPanel targetDetailPanel = oeView.getTargetDetailPanel();
        if (targetDetailPanel == null)
            return;

        boolean isCreatingNewTarget = targetDetailPanel.isCreateNewTarget();

        // Update Target Actions only supported with "New Target" option
        if (isCreatingNewTarget == false)
        {
            returnErrors.add(theStringBundle.getString("OTFA_UpdateTarget_NewTargetOnly"));
            return;
        }

        // Fill in all OE and Target fields from action
        try
        {
            new InvokeLater()
            {
                public void run()
                {
                    // The panel fills both order-entry and target fields, adding its errors to the
                    // same list, which performAbility then shows.
                    targetDetailPanel.applyTargetTicketActions(action, returnErrors);
                }
            }.invokeAndWait();
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
    }
    
    private void doAutoSendAfterUpdate(NeoPlugin action, OrderAttributes orderAttributes, OEView oeView, int sequence) {
        // auto-send
        TradeType ttype = UpdateAutoSendOrderPanel.getSendOrderTradeType(orderAttributes);
        if (ttype != null) {
            try {
                StringOut.println("ORDER-TICKET-ACTION: [" + sequence + "] AutoSend Start - " + action);
                // wait for complete
                AtomicBoolean isComplete = new AtomicBoolean(false);
                // The after-send action and the listener go into a handler that the ticket calls
                // when the send finishes. A ccode of 0 is logged as complete, and any other value
                // as aborted.
                OrderTicketAction afterSendAction = UpdateAutoSendOrderPanel.getAfterSendUpdatAction(orderAttributes);
                AutoSendOrderActionHandler actionHandler =
                        new AutoSendOrderActionHandler(afterSendAction, new RequestCompleteListener<Object>() {

                    @Override
                    public void handleRequestComplete(Object object, int ccode) {
                        // take off local management pool to allow clean up of thread
                        // but in separate thread to not block message queue
                        CompletableFuture.runAsync(() -> {
                            if (ccode == 0) {
                                StringOut.println("ORDER-TICKET-ACTION: [" + sequence + "] AutoSend Complete - " + action);
                            } else {
                                StringOut.println("ORDER-TICKET-ACTION: [" + sequence + "] AutoSend Aborted - " + action);
                            }

                            // The reset and the completion flag run in a CompletableFuture task,
                            // so the listener returns immediately; the flag is set only after the
                            // reset.
                            UpdateAutoSendOrderPanel.afterSendResetActionThread(oeView, afterSendAction);
                            isComplete.set(true);
                        });
                    }

                });

                // triggers autosend order button press with send complete listener in order track panel
                oeView.handleAfterUpdateAutoSendAction(ttype, actionHandler);
                
                // wait until the send completes or times out
                long start = System.currentTimeMillis();
                long elapsed = 0;
                // Polls every 200 ms for up to 30 s. An interrupt re-sets the thread's interrupt
                // flag, and the loop continues.
                do {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    elapsed = System.currentTimeMillis() - start;
                } while (!isComplete.get() && elapsed < 30000);

                // On timeout, any queued trigger actions are cleared, and a warning saying whether
                // anything was cancelled is built and shown on the UI thread.
                if (!isComplete.get()) {
                    StringOut.println("ORDER-TICKET-ACTION: [" + sequence + "] AutoSend End - max wait time elapsed - "
                            + action);
                    // see if any more actions in memory and cancel if there were
                    boolean hadActionInQueue = OrderTicketHandleTriggerAbility.clearActionQueue();
                    SwingUtilities.invokeLater(() -> {
                        String text1 = "The [ " + action + " ] Action handler timed out waiting for the Order to be sent. ";
                        String text2;
                        String text3;
                        if (hadActionInQueue) {
                            text2 = "Any additional actions blocked in the queue have been canceled. ";
                            text3 = "Please verify your action Order(s).";
                        } else {
                            text2 = "";
                            text3 = "Please verify your action Order.";
                        }
                        
                        // confirm panel style text
                        NLabel label1 = new NLabel(text1);
                        NLabel label2 = new NLabel(text2);
                        NLabel label3 = new NLabel(text3);
                        // Three columns, a 5dlu margin on each side of a growing middle column.
                        // The labels sit in rows 2, 4 and 6, with a 14dlu gap before the last
                        // line.
                        JPanel messagePanel = new JPanel(new FormLayout("5dlu, left:default:grow, 5dlu",
                                "5dlu, default, 5dlu, default, 14dlu, default, 5dlu"));
                        messagePanel.add(label1, "2,2");
                        messagePanel.add(label2, "2,4");
                        messagePanel.add(label3, "2,6");
                        
                        // Applies the confirm font so the dialog matches the confirm panel's text
                        // style.
                        View.changeFontStatic(messagePanel, LAFSettings.getConfirmFont());
                        
                        JOptionPane.showMessageDialog(oeView, messagePanel,
                                "Send Order Action Warning!", JOptionPane.WARNING_MESSAGE);
                        StringOut.println(text1 + text2 + text3);
                        
                    });
                }
                
            } catch (Exception ex) {
                // Any exception during auto-send is logged with the action and not rethrown, so
                // the calling updater still logs its completion line.
                StringOut.printException("Exception while running Auto Send Ticket Action - " + action, ex);
            }
        }
    
    }

}
