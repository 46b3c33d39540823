/*
 * Drives the spinner-key panel of a trade-manager tree table: it builds or tears down a
 * SpinnerKeysView inside its own panel according to template options, and turns the view's arrow
 * clicks and action buttons into replace or cancel requests for the orders selected in the table.
 * A click travels from applySpinnerKeyAction or applySpinnerKeysViewActionButton through side
 * matching in getMatchingSelectedEntries, per-order validation, a CBSpinnerChangesConfirmDialog
 * when any order fails, and then per-order confirmation checks before
 * OEServerConnection.sendMessage. Selected multi-leg orders are handed to OEMultiLegOrderUtils
 * before any of that, and orders belonging to a scaled dependent series are changed through their
 * ScaledOrderAction instead of a direct message. An inner selection listener enables or disables
 * the view's change and cancel controls from the selected nodes' pending state.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

import ca.odell.glazedlists.swing.DefaultEventSelectionModel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityData;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.data.spinnerkeys.IncrementType;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeyActionEvent;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeysHelper;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeysViewListener;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityHelper;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderImpl;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.consolidator.basket.CBSpinnerChangeValidator;
import com.rentazo.fa.view.oe.consolidator.confirm.CBSpinnerChangesConfirmDialog;
import com.rentazo.fa.view.oe.consolidator.confirm.CBSpinnerChangesConfirmDialogData;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.spinnerkeys.SpinnerChangeVerifier;
import com.rentazo.fa.view.spinnerkeys.SpinnerKey;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeysView;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeysViewFactory;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeysViewOptions;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.menu.action.ActionFactory;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.LoggerFactory;

/**
 * Receives callbacks from the SpinnerKeysView it creates; the instance members hold view and panel
 * state, while the static methods carry the order-changing logic and take the table as a
 * parameter, so they can also be called without an instance.
 */
public class TMSpinnerKeys implements SpinnerKeysViewListener {
    /**
     * Localised text lookup, used here for the message attached to orders whose order type blocks
     * a price change.
     */
    static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    /**
     * Table whose selection supplies every candidate order and whose component parents the
     * dialogs; it is fixed for the life of this object.
     */
    private final TreeTMTable treeTMTable;
    /**
     * Last options applied through setSpinnerKeysViewOptions, or the lazily created disabled
     * default; it can differ from the live view's options once the user edits them in the view.
     */
    private SpinnerKeysViewOptions spinnerKeyOptions;
    /**
     * Non-null exactly while the options are enabled: setSpinnerKeysViewOptions creates it on
     * enable and nulls it on disable, and the listener methods return early when it is null.
     */
    private SpinnerKeysView spinnerKeysView;
    /**
     * Created once and reused, so the same instance that is added on enable is the one removed on
     * disable or cleanup; registering a fresh instance each time would leave earlier ones attached
     * to the table.
     */
    private final BuyWriteListSelectionListener isEditableSelectionListener = new BuyWriteListSelectionListener();
    /**
     * Outer container handed to callers by getContainer; it stays empty while spinner keys are
     * disabled and holds the view in its centre while enabled.
     */
    private final JPanel fPanel = new JPanel(new BorderLayout());

    public TMSpinnerKeys(TreeTMTable treeTMTable) {
        this.treeTMTable = treeTMTable;
    }

    /**
     * Releases the view's resources and detaches the selection listener from the table so table
     * selection changes stop calling back into this object.
     */
    public void cleanup() {
        if (spinnerKeysView != null) {
            spinnerKeysView.cleanup();
        }
        if (isEditableSelectionListener != null) {
            treeTMTable.removeListSelectionListener(isEditableSelectionListener);
        }
    }

    /**
     * Returns the panel rather than the view, so callers can lay it out once and still see the
     * view appear and disappear as the options toggle.
     */
    public Component getContainer() {
        return fPanel;
    }

    // <editor-fold className="control listeners">

    @Override
    public void applySpinnerKeyAction(SpinnerKeyActionEvent event) {
        // applySpinnerKeyEvent casts the event source to SpinnerKey, so events from any other
        // source are dropped here before that cast could fail.
        if (!(event.getSource() instanceof SpinnerKey)) {
            return;
        }
        applySpinnerKeyEvent(event, treeTMTable);
    }

    /**
     * Handles the view's non-arrow buttons: the two cancel-by-side buttons, and the bid and offer
     * buttons that replace each matching order's price with a quote attribute of its symbol.
     */
    @Override
    public void applySpinnerKeysViewActionButton(ActionEvent event, TradeType tradeType) {
        // Parent for the message and confirm dialogs, owner for the user verifier on sent
        // messages, and target for the multi-leg replacement.
        JComponent component = treeTMTable.getComponent();

        // TODO: review this to see if this can be moved somewhere more suitable, perhaps into TreeTMTable
        String command = event.getActionCommand();

        // The two cancel buttons cancel the selected orders whose side matches the predicate
        // through the table's own cancel action rather than through the replace flow below.
        if (SpinnerKeysView.ACTION_CANCEL_BUYS.equals(command)) {
            cancelCandidates(Calculators.IS_BUY_SIDE, treeTMTable);
        } else if (SpinnerKeysView.ACTION_CANCEL_SELLS.equals(command)) {
            cancelCandidates(Calculators.IS_SELL_SIDE, treeTMTable);
        } else { // applicable to hit/join order actions
            // Implement Spinner Keys logic for Multi Leg in TM
            // Currently only treated cases buttons like 'Hit/Lift', 'Take/Join'
            try {
                // Multi-leg handling comes first: when any selected order has siblings, the whole
                // button action is handed to replaceMultiLegOrder and nothing below runs for any
                // order, including single-leg orders in the same selection.
                Collection<OEMessage> siblings = OEMultiLegOrderUtils.getSiblingList(treeTMTable, getSelectedOrderMessages(treeTMTable));
                if (siblings.size() > 0) {
                    OEMultiLegOrderUtils.replaceMultiLegOrder(component, siblings, event);
                    return;
                }
            } catch (IllegalStateException ise) {
                // getSiblingList reports an inconsistent multi-leg selection with an
                // IllegalStateException; its message is shown and the action is abandoned without
                // touching any order.
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(component), ise.getMessage());
                return;
            }
            // Set when any candidate is rejected; only then is the confirm dialog shown, so a
            // selection where every order passes is sent without a dialog.
            boolean atLeastOneCandidateFailedValidation = false;
            // Holds one entry per candidate, accepted or rejected, in the order the candidate set
            // yields them.
            List<CBSpinnerChangesConfirmDialogData> validatedCandidates = new ArrayList<>();
            // Only selected orders on the same side as the button's trade type are considered; for
            // a trade type that is neither buy nor sell the set is empty and the button does
            // nothing.
            Set<OrderCalculatorProvider> candidates = getMatchingSelectedEntries(tradeType, treeTMTable);
            // First pass only classifies candidates and collects entries; nothing is sent until
            // all of them have been looked at.
            for (OrderCalculatorProvider candidate : candidates) {
                // Define the modified Field based on which button is pressed...

                OEField modifiedField = null;
                // Both bid buttons take attribute 35 and both offer buttons attribute 34 of the
                // symbol data, rounded by getPriceAttributeField; any other command leaves
                // modifiedField null.
                if (SpinnerKeysView.ACTION_HIT_BID.equals(command)) {
                    modifiedField = getPriceAttributeField(candidate, 35);
                } else if (SpinnerKeysView.ACTION_JOIN_BID.equals(command)) {
                    modifiedField = getPriceAttributeField(candidate, 35);
                } else if (SpinnerKeysView.ACTION_JOIN_OFFER.equals(command)) {
                    modifiedField = getPriceAttributeField(candidate, 34);
                } else if (SpinnerKeysView.ACTION_TAKE_OFFER.equals(command)) {
                    modifiedField = getPriceAttributeField(candidate, 34);
                }

                // The order type must allow the modification of price in the interface.
                // Orders entered via FIX with order types that are not allowed to be modified directly from FA
                // should not be modified with the 'Hit Bid/Take Offer' buttons but should not be prohibited either.
                int oType = candidate.getOrderMessage().findField(27).getDataAsInt();
                // Order types 0, 255 and 4 are recorded as rejected with the localised message but
                // keep the proposed field so the dialog can show it; the not-pending rejection
                // below carries no fields instead.
                if ((oType == 0)
                        || (oType == 255)
                        || (oType == 4)) {
                    validatedCandidates.add
                            (
                                    new CBSpinnerChangesConfirmDialogData
                                            (
                                                    candidate
                                                    , modifiedField
                                                    , STRINGS.getString("CBBP_NoPriceChgOnMktOrder")
                                                    , false
                                            )
                            );
                    atLeastOneCandidateFailedValidation = true;

                } else if (!PendingCalculators.isPending(candidate.getOrderMessage())) {
                    // A non-pending order is rejected with a plain message and an empty list of
                    // changed fields.
                    validatedCandidates.add
                            (
                                    new CBSpinnerChangesConfirmDialogData
                                            (
                                                    candidate,
                                                    ImmutableList.of(),   // unchanged fields
                                                    "Order not pending",
                                                    false
                                            )
                            );
                    atLeastOneCandidateFailedValidation = true;
                } else {
                    // Accepted entries are created selected and rejected ones unselected; the send
                    // loop reads only that flag to decide what goes out.
                    validatedCandidates.add
                            (
                                    new CBSpinnerChangesConfirmDialogData
                                            (
                                                    candidate,
                                                    modifiedField,
                                                    "",
                                                    true
                                            )
                            );
                }
            }
            // The dialog is constructed with the whole list, accepted entries included, and the
            // send loop runs after the constructor returns, so the selection state the entries
            // hold at that point decides what is sent.
            if (atLeastOneCandidateFailedValidation) {
                new CBSpinnerChangesConfirmDialog
                        (
                                View.getParentILFrame(component).getJFrame()
                                , validatedCandidates
                                , true
                        );
            }
            // Second pass sends each selected entry on its own; a refusal in confirmation skips
            // just that order, while a required split ends the whole action.
            for (CBSpinnerChangesConfirmDialogData entry : validatedCandidates) {
                if (entry.getSelected()) {
                    // The price is derived again from the symbol's current attribute rather than
                    // taken from the entry, so it reflects the quote at send time rather than at
                    // validation time.
                    OEField modifiedField = null;
                    // Define the modified Field based on which button is pressed...
                    if (SpinnerKeysView.ACTION_HIT_BID.equals(command)) {
                        modifiedField = getPriceAttributeField(entry.getEntry(), 35);
                    } else if (SpinnerKeysView.ACTION_JOIN_BID.equals(command)) {
                        modifiedField = getPriceAttributeField(entry.getEntry(), 35);
                    } else if (SpinnerKeysView.ACTION_JOIN_OFFER.equals(command)) {
                        modifiedField = getPriceAttributeField(entry.getEntry(), 34);
                    } else if (SpinnerKeysView.ACTION_TAKE_OFFER.equals(command)) {
                        modifiedField = getPriceAttributeField(entry.getEntry(), 34);
                    }
                    // Only double fields are sent, which excludes a null field from an
                    // unrecognised command, and multi-leg orders are skipped here as well.
                    if ((modifiedField instanceof OEFieldDouble) && !Multileg.isMultilegAnyType(entry.getEntry().getOrderMessage())) {
                        // Deep copy of the order as it stood before the click; verifyPrice
                        // compares against it and field 104 for the new message is taken from it.
                        OEMessage mutableSourceMessage = entry.getEntry().getOrderMessage().toOEMessage().deepCopy();
                        // The user-facing price checks run before anything else; a refusal skips
                        // this order and the loop moves on to the next entry.
                        if (verifyPrice(entry.getEntry(), mutableSourceMessage, modifiedField.getDataAsDouble(), component)) {
                            // With the aggregation-group position feature on, a trial copy
                            // carrying action 9 and the new price is tested; if the order would
                            // need splitting the user is told and the method returns, so later
                            // entries are not sent either.
                            if (AGPositionPendingQuantityHelper.isFeatureEnabled()) {
                                OEMessage agMessage = entry.getEntry().getOrderMessage().toOEMessage().deepCopy();
                                agMessage.replaceField(new OEFieldAction(9));
                                agMessage.replaceField(modifiedField);
                                AGPositionPendingQuantityData agData = new AGPositionPendingQuantityData(agMessage, entry.getEntry().getSymbolData());
                                if (AGPositionPendingQuantityHelper.orderNeedsSplitting(agData)) {
                                    StringOut.println("Spinner Key - Order Split: Firm Position Has Changed ");
                                    JOptionPane.showMessageDialog(null, "Firm Position has changed. If you would like to change your order please cancel and resubmit.");
                                    return;
                                }
                            }
                            // Builds the replace skeleton from the source order, then overlays the
                            // new price and appends field 1201 from getVolAve20 and field 1202
                            // from the tick increment at the price in attribute 116; for example
                            // an attribute 116 price of 12.34 gives field 1202 equal to
                            // getTickIncrement(12.34).
                            OEMessage newMessage = newReplaceOrderMessage(entry.getEntry().getOrderMessage().toOEMessage());
                            newMessage.replaceField(modifiedField);
                            newMessage.addField(new OEFieldLong(1201, entry.getEntry().getSymbolData().getVolAve20()));
                            double currPrice = ((PriceAD) entry.getEntry().getSymbolData().getAttribute(116)).getDoubleValue();
                            newMessage.addField(new OEFieldDouble(1202, entry.getEntry().getSymbolData().getTickIncrement(currPrice)));
                            // Field 104 is copied from the pre-click snapshot rather than from the
                            // live order.
                            newMessage.addField(mutableSourceMessage.findField(104));
                            // The verifier receives the original order and action code 9, the same
                            // code placed on the trial copy for the split check.
                            OEServerConnection.sendMessage(newMessage, new OEMessageUserVerifier(component, entry.getEntry().getOrderMessage().toOEMessage(), 9));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads only the enabled flag from the template's options without touching any instance, so
     * callers can decide whether to show the panel before building it.
     */
    public static boolean isEnabled(BasketType basketType, String templateName, TemplateLayout layout) {
        SpinnerKeysViewOptions options = SpinnerKeysViewOptions.getFromLayout(basketType, templateName, layout);
        return options.getEnabled();
    }

    /**
     * Routes template options through setSpinnerKeysViewOptions, so loading a template can create,
     * update or remove the view.
     */
    public void loadTemplate(BasketType basketType, String templateName, TemplateLayout layout) {
        SpinnerKeysViewOptions options = SpinnerKeysViewOptions.getFromLayout(basketType, templateName, layout);
        setSpinnerKeysViewOptions(options);
    }

    /**
     * Saves the live view's options when the view exists, since the user may have changed them
     * there, and otherwise the stored or default disabled options.
     */
    public void saveTemplate(String templateName, TemplateBuilder layout) {
        SpinnerKeysViewOptions spinnerKeysViewOptions = null;
        if (spinnerKeysView != null) {
            spinnerKeysViewOptions = spinnerKeysView.getOptions();
        } else {
            spinnerKeysViewOptions = getSpinnerKeysViewOptions();
        }
        SpinnerKeysViewOptions.saveToLayout(templateName, layout, spinnerKeysViewOptions);
    }

    /**
     * Returns the {@code SpinnerKeysViewOptions}
     *
     * @return the SpinnerKeysViewOptions
     */
    public SpinnerKeysViewOptions getSpinnerKeysViewOptions() {
        // Lazily creates disabled defaults, so callers never receive null and saving a template
        // before any load records spinner keys as off.
        if (spinnerKeyOptions == null) {
            spinnerKeyOptions = new SpinnerKeysViewOptions();
            spinnerKeyOptions.setEnabled(false);
        }
        return spinnerKeyOptions;
    }

    /**
     * Sets the {@code SpinnerKeysViewOptions}
     *
     * @param spinnerKeyOptions the spinnerKeyOptions
     */
    public void setSpinnerKeysViewOptions(SpinnerKeysViewOptions spinnerKeyOptions) {
        // View presence is compared with the requested enabled flag: a difference creates or
        // removes the view, while an unchanged enabled state only pushes the new options into the
        // existing view. The argument must not be null because getEnabled is called on it
        // directly.
        this.spinnerKeyOptions = spinnerKeyOptions;
        boolean oldIsEnabled = spinnerKeysView != null;
        boolean newIsEnabled = spinnerKeyOptions.getEnabled();
        if (oldIsEnabled != newIsEnabled) {
            if (newIsEnabled) {
                // A new view is configured, named after the table's view type, added to the panel
                // and hooked to table selection before its controls are switched off.
                spinnerKeysView = SpinnerKeysViewFactory.getFlatSpinnerKeysView(this);
                spinnerKeysView.setOptions(spinnerKeyOptions);
                spinnerKeysView.setComponentNames(treeTMTable.getViewType().toString()); // add prefix to component names
                fPanel.add(spinnerKeysView, BorderLayout.CENTER);
                treeTMTable.addListSelectionListener(isEditableSelectionListener);
                // A fresh view starts with changes and cancels disabled; the selection listener
                // turns them on once a selection with pending orders arrives.
                spinnerKeysView.enableChanges(false);
                spinnerKeysView.enableCancels(false);
            } else if (spinnerKeysView != null) {
                // Teardown detaches the listener, removes the view from the panel, cleans it up
                // and then nulls the field, so the listener's null checks stop any further
                // updates.
                treeTMTable.removeListSelectionListener(isEditableSelectionListener);
                fPanel.remove(spinnerKeysView);
                spinnerKeysView.cleanup();
                spinnerKeysView = null;
            }
            // revalidate lays the panel out again after a child was added or removed; when only
            // options change, invalidate marks it for the next layout pass.
            fPanel.revalidate();
        } else if (spinnerKeysView != null) {
            spinnerKeysView.setOptions(spinnerKeyOptions);
            fPanel.invalidate();
        }
    }
    // </editor-fold>

    // <editor-fold className="private methods">
    public static void applySpinnerKeyEvent(SpinnerKeyActionEvent event, TreeTMTable tmTable) {

        // get the spinner key out of the event source
        SpinnerKey<?> spinnerKey = (SpinnerKey<?>) event.getSource();

        // get the trade type out of the spinner key - IF side is null or custom disallow Order Updates
        TradeType spinnerKeyTradeType = spinnerKey.getTradeType();
        // A key without a trade type changes nothing and gives the user no feedback.
        if (spinnerKeyTradeType == null) return;

        // Implement Spinner Keys logic for Multi Leg in TM
        // Currently only treated cases for price/size arrow buttons
        JComponent tableComponent = tmTable.getComponent();
        try {
            // As with the action buttons, any selected order with siblings sends the whole click,
            // event included, to replaceMultiLegOrder and ends processing for all orders.
            Collection<OEMessage> siblings = OEMultiLegOrderUtils.getSiblingList(tmTable, getSelectedOrderMessages(tmTable));
            if (siblings.size() > 0) {
                OEMultiLegOrderUtils.replaceMultiLegOrder(tableComponent, siblings, event);
                return;
            }
        } catch (IllegalStateException ise) {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(tableComponent), ise.getMessage());
            return;
        }

        // get the order calculators providers matching the trade type of the spinner key.
        Set<OrderCalculatorProvider> candidates = getMatchingSelectedEntries(spinnerKeyTradeType, tmTable);

        // use the default order calculators provider as the means for determining the price from the spinner key & action event
        Map<String, CBSpinnerChangesConfirmDialogData> validatedCandidates = new HashMap<>();
        // Entries are keyed by order ID, so two providers for the same order leave one entry, the
        // later one winning; orders that are not editable, not pending, or unchanged get no entry
        // and are left alone silently.
        boolean atLeastOneCandidateFailedValidation = false;
        for (OrderCalculatorProvider candidate : candidates) {
            // Define the modified Field based on spinner key increment type, action, and event count
            OEField modifiedField = getModifiedField(candidate, spinnerKey, event);
            // The order type must allow the modification of price in the interface.
            // Orders entered via FIX with order types that are not allowed to be modified directly from FA
            // should not be modified with the 'arrow' spinner key buttons but should not be prohibited either.
            int oType = candidate.getOrderMessage().findField(27).getDataAsInt();
            // Candidates that cannot be edited or are not pending are skipped without any entry or
            // message.
            if (candidate.canEdit() && PendingCalculators.isPending(candidate.getOrderMessage())) {
                // Fixed and tick-multiplier price clicks are refused for order types 0, 255, 4 and
                // 2; basis-point price clicks and size clicks are not subject to this order-type
                // test.
                if ((((event.getIncrementType() == IncrementType.PRICE_FIXED) || (event.getIncrementType() == IncrementType.PRICE_INCREMENT_MULTIPLIER))
                        && ((oType == 0) || (oType == 255) || (oType == 4) || (oType == 2)))) {
                    String id = OrderMessages.getOrderId(candidate.getOrderMessage());
                    CBSpinnerChangesConfirmDialogData dialogData =
                            new CBSpinnerChangesConfirmDialogData(candidate, modifiedField, STRINGS.getString("CBBP_NoPriceChgOnMktOrder"), false);
                    validatedCandidates.put(id, dialogData);
                    atLeastOneCandidateFailedValidation = true;
                } else if (modifiedField != null) {
                    // A null field, from a missing current value or an unknown increment type,
                    // produces no entry. The current value is read through the provider by field
                    // ID, and a click whose result equals it is dropped.
                    OEField oldField = candidate.getOEField(modifiedField.getID());
                    if (!oldField.equals(modifiedField)) {
                        // CBSpinnerChangeValidator returns null for an acceptable change and an
                        // error message otherwise; a failing entry keeps the message but carries
                        // no changed fields.
                        String errorMessage = CBSpinnerChangeValidator.validateEntry(candidate, modifiedField);
                        if (errorMessage == null) {
                            String id = OrderMessages.getOrderId(candidate.getOrderMessage());
                            CBSpinnerChangesConfirmDialogData dialogData =
                                    new CBSpinnerChangesConfirmDialogData(candidate, modifiedField, "", true);
                            validatedCandidates.put(id, dialogData);
                        } else {
                            String id = OrderMessages.getOrderId(candidate.getOrderMessage());
                            CBSpinnerChangesConfirmDialogData dialogData =
                                    new CBSpinnerChangesConfirmDialogData(candidate, ImmutableList.of(), errorMessage, false);
                            validatedCandidates.put(id, dialogData);
                            atLeastOneCandidateFailedValidation = true;
                        }
                    }
                }
            }
        }
        // As in the button path, the dialog is built only when something failed, and the send loop
        // afterwards reads each entry's selection flag.
        if (atLeastOneCandidateFailedValidation) {
            new CBSpinnerChangesConfirmDialog
                    (
                            View.getParentILFrame(tableComponent).getJFrame()
                            , ImmutableList.copyOf(validatedCandidates.values())
                            , true
                    );
        }
        // send the changes for the selected candidates, cancelling those whose size change leaves nothing
{                for (CBSpinnerChangesConfirmDialogData entry : validatedCandidates.values()) {
                    //  Do not consider Multi Leg orders for replacement
                    if (!entry.getSelected() || Multileg.isMultilegAnyType(entry.getEntry().getOrderMessage()))
                        continue;
                    // Unselected entries and multi-leg orders are skipped; a size click that would
                    // use up the remaining leaves cancels the order, with confirmation, instead of
                    // replacing it.
                    if (shouldSizeChangeCancel(entry.getEntry(), spinnerKey, event)) {
                        cancelOrder(entry.getEntry(), true, tableComponent);
                        continue;
                    }
                    // Debug trace of the key and order for each replace attempt; cancelled orders
                    // are not traced here.
                    LoggerFactory.getLogger(TMSpinnerKeys.class).debug("applying spinner key " + spinnerKey.toString() + " to order " + entry.getEntry().toString());
                    // Each remaining entry goes through the full confirmation chain and, if
                    // accepted, produces one replace message.
                    confirmAndSendReplaceOrder(entry, tableComponent);
                }
            }
    }

    /**
     * Flattens every order of every selected node into an immutable list, the input getSiblingList
     * uses to find multi-leg siblings.
     */
    private static Iterable<OrderMessage> getSelectedOrderMessages(TreeTMTable tmTable) {
        List<OrderMessage> selectedOrderMessages = tmTable.getSelectedNodes().stream()
                .flatMap(n -> n.getOrders().stream())
                .map(c -> c.getOrderMessage())
                .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf))
        ;
        return selectedOrderMessages;
    }

    /**
     * Returns the {@code Set} of {@code OrderCalculatorProviders} matching the specified {@code tradeType}.
     *
     * @param tradeType the spinnerKeyTradeType
     * @return the Set
     */
    private static Set<OrderCalculatorProvider> getMatchingSelectedEntries(TradeType tradeType, TreeTMTable tmTable) {
        // Side matching only: a buy key matches buy orders and a sell key sell orders, as judged
        // by TradeType.isBuy and isSell on the order's own trade type. Collecting into a Set
        // merges equal providers, and the resulting set has no defined iteration order.
        return tmTable.getSelectedNodes().orderCalculatorProviderStream()
                .filter(c -> {
                    TradeType orderTradeType = TradeType.fromOrderMessage(c.getOrderMessage());
                    if (TradeType.isBuy(tradeType)) {
                        return TradeType.isBuy(orderTradeType);
                    }
                    if (TradeType.isSell(tradeType)) {
                        return TradeType.isSell(orderTradeType);
                    }
                    // A key trade type that is neither buy nor sell matches nothing.
                    return false;
                })
                .collect(Collectors.toSet());
    }

    /**
     * Returns a new {@code OEField} representing the modified value based on the {@code event}.
     */
    private static OEField getModifiedField(OrderCalculatorProvider candidate, SpinnerKey<?> key, SpinnerKeyActionEvent event) {

        // define the field to use based on the action
        OEField newValueField = null;

        // get the symbol data out of the order message, this should NOT be null!
        SymbolData symbolData = candidate.getSymbolData();

        // perform the value change depending on the action
        switch (event.getIncrementType()) {
            // Each price case reads the consolidated field 61 value computed for the provider and
            // leaves the arithmetic to SpinnerKeysHelper, passing the action, the key's increment,
            // the click count and the key's side; a missing value leaves the result null.
            case PRICE_BASIS_POINTS -> {
                // replace the price attribute with the edited value
                CalculatorValue value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-61", candidate);
                if (value != null) {
                    double currentPrice = value.getDouble();
                    double newPrice = SpinnerKeysHelper.getPriceModifiedByBasisPoints(symbolData, currentPrice, event.getAction(), key.getIncrementValue(), event.getCount(), key.getTradeType());
                    newValueField = new OEFieldDouble(61, newPrice);
                }
            }
            case PRICE_FIXED -> {
                // replace the price attribute with the edited value
                CalculatorValue value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-61", candidate);
                if (value != null) {
                    // add the event count (# clicks) times the increment to the current price (note: the event count may be negative indicating a down-click)
                    double currentPrice = value.getDouble();
                    double newPrice = SpinnerKeysHelper.getPriceModifiedByFixedAmount(symbolData, currentPrice, event.getAction(), key.getIncrementValue(), event.getCount(), key.getTradeType());
                    newValueField = new OEFieldDouble(61, newPrice);
                }
            }
            case PRICE_INCREMENT_MULTIPLIER -> {
                // replace the price attribute with the edited value
                CalculatorValue value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-61", candidate);
                if (value != null) {
                    // add the event count (# clicks) times the increment to the current price (note: the event count may be negative indicating a down-click)
                    double currentPrice = value.getDouble();
                    double newPrice = SpinnerKeysHelper.getPriceModifiedByTickIncrement(symbolData, currentPrice, event.getAction(), key.getIncrementValue(), event.getCount(), key.getTradeType());
                    newValueField = new OEFieldDouble(61, newPrice);
                }
            }
            // Size cases start from consolidated field 22 but switch to consolidated field 36884
            // when field 892 computes to 1; the result is always a long field 22.
            case SIZE_FIXED -> {
                // replace the shares field
                CalculatorValue value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-22", candidate);
                //random Quantity that matches live tables. For the exception of value.getInteger() == 1 (indicating held).
                CalculatorValue heldState = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-892", candidate);
                // A null held-state value keeps the field 22 figure.
                if (null != heldState && 1 == heldState.getInteger()) {
                    value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36884", candidate);
                }
                if (value != null) {
                    int currentSize = value.getInteger();
                    int newSize = SpinnerKeysHelper.getSizeModifiedByFixedAmount(currentSize, event.getAction(), key.getIncrementValue(), event.getCount());
                    newValueField = new OEFieldLong(22, newSize);
                }
            }
            case SIZE_MULTIPLE -> {
                // replace the shares field
                CalculatorValue value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-22", candidate);
                CalculatorValue heldState = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-892", candidate);
                if (null != heldState && 1 == heldState.getInteger()) {
                    value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36884", candidate);
                }
                if (value != null) {
                    int currentSize = value.getInteger();
                    int newSize = SpinnerKeysHelper.getSizeModifiedByMultiple(symbolData, currentSize, event.getAction(), key.getIncrementValue(), event.getCount());
                    newValueField = new OEFieldLong(22, newSize);
                }
            }
            // The percentage case has no held-state test; it falls back to field 36884 only when
            // field 22 yields no value.
            case SIZE_PERCENTAGE -> {
                // replace the shares field
                CalculatorValue value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-22", candidate);
                if (value == null) {
                    value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36884", candidate);
                }
                if (value != null) {
                    int currentSize = value.getInteger();
                    int newSize = SpinnerKeysHelper.getSizeModifiedByPercentage(currentSize, event.getAction(), key.getIncrementValue(), event.getCount());
                    newValueField = new OEFieldLong(22, newSize);
                }
            }
            // Unknown increment types return null, which applySpinnerKeyEvent treats as nothing to
            // change.
            default -> {
                // this should never happen!
            }
        }
        return newValueField;
    }

    /**
     * same as getModifiedField, but only tells whether the size change is going to cancel the order
     *
     * @param candidate -- TM order
     * @param key -- Spinner Key being used to make the change
     * @param event -- Event from Spinner Key
     * @return true if the size change should cancel the order
     */
    private static boolean shouldSizeChangeCancel(AbstractCalculatorProvider candidate, SpinnerKey<?> key, SpinnerKeyActionEvent event) {

        // define the field to use based on the action
        boolean shouldCancel = false;

        // perform the value change depending on the action
        switch (event.getIncrementType()) {
            // Repeats the size computation of getModifiedField for the same case, so the two must
            // stay in step. changedSizeAmount is the size removed: positive for a decrease that
            // stays at zero or above, negative when the computed size drops below zero, and zero
            // for any increase.
            case SIZE_FIXED -> {
                // replace the shares field
                CalculatorValue value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-22", candidate);
                CalculatorValue heldState = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-892", candidate);
                if (null != heldState && 1 == heldState.getInteger()) {
                    value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36884", candidate);
                }
                if (value != null) {
                    int currentSize = value.getInteger();
                    int newSize = SpinnerKeysHelper.getSizeModifiedByFixedAmount(currentSize, event.getAction(), key.getIncrementValue(), event.getCount());
                    int changedSizeAmount = 0;
                    // if new size is supposed to be less than current size, we're decreasing...
                    if (newSize < currentSize) {
                        // if the new Size is less than zero, we want to use negative of newSize minus current
                        if (newSize < 0) {
                            // For example current 100 and computed -50 give -150.
                            changedSizeAmount = newSize - currentSize;
                        } else {
                            // For example current 100 and computed 60 give 40.
                            changedSizeAmount = currentSize - newSize;
                        }
                    }
                    // if the new Size will result in a cancel, cancel it instead.
                    CalculatorValue lvsValue = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36883", candidate);
                    // Cancelling needs the consolidated field 36883 leaves value; an empty value
                    // means no cancel.
                    if (!lvsValue.isNullOrEmpty()) {
                        int leavesSize = lvsValue.getInteger();

                        // this will take care of 40 leaves with shift down, shift down when  - 40
                        if (leavesSize == changedSizeAmount) {
                            // Two cases cancel: the amount removed equals the leaves, as with 40
                            // leaves and 40 removed, or a negative amount from an overshoot
                            // reaches past positive leaves, as with 40 leaves and an amount of
                            // -1000000 where 40 - 1000000 is at most zero.
                            shouldCancel = true;
                        } else if ((leavesSize > 0) && (changedSizeAmount < 0 && (leavesSize + changedSizeAmount <= 0))) {
                            // this will take care of 40 leaves with shift down, shift down when  - 1000000 or other large number
                            shouldCancel = true;
                        }
                    }
                }
            }
            // Same rule as the fixed case, with the new size from getSizeModifiedByMultiple, which
            // also takes the symbol data.
            case SIZE_MULTIPLE -> {
                // replace the shares field
                CalculatorValue value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-22", candidate);
                CalculatorValue heldState = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-892", candidate);
                if (null != heldState && 1 == heldState.getInteger()) {
                    value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36884", candidate);
                }
                if (value != null) {
                    int currentSize = value.getInteger();
                    int newSize = SpinnerKeysHelper.getSizeModifiedByMultiple(candidate.getSymbolData(), currentSize, event.getAction(), key.getIncrementValue(), event.getCount());
                    // if new size is supposed to be less than current size, we're decreasing...
                    int changedSizeAmount = 0;
                    if (newSize < currentSize) {
                        // if the new Size is less than zero, we want to use negative of newSize minus current
                        if (newSize < 0) {
                            changedSizeAmount = newSize - currentSize;
                        } else {
                            changedSizeAmount = currentSize - newSize;
                        }
                    }
                    // if the new Size will result in a cancel, cancel it instead.
                    CalculatorValue lvsValue = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36883", candidate);
                    if (!lvsValue.isNullOrEmpty()) {
                        int leavesSize = lvsValue.getInteger();

                        // this will take care of 40 leaves with shift down, shift down when  - 40
                        if (leavesSize == changedSizeAmount) {
                            shouldCancel = true;
                        } else if ((leavesSize > 0) && (changedSizeAmount < 0 && (leavesSize + changedSizeAmount <= 0))) {
                            // this will take care of 40 leaves with shift down, shift down when  - 1000000 or other large number
                            shouldCancel = true;
                        }
                    }
                }
            }
            // Here changedSizeAmount is never negative, so only the equality test against the
            // leaves can set shouldCancel.
            case SIZE_PERCENTAGE -> {
                // replace the shares field
                CalculatorValue value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-22", candidate);
                if (value == null) {
                    value = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36884", candidate);
                }
                if (value != null) {
                    int currentSize = value.getInteger();
                    int newSize = SpinnerKeysHelper.getSizeModifiedByPercentage(currentSize, event.getAction(), key.getIncrementValue(), event.getCount());
                    // if new size is supposed to be less than current size, we're decreasing...
                    int changedSizeAmount = 0;
                    if (newSize < currentSize) {
                        changedSizeAmount = currentSize - newSize;
                    }
                    // if the new Size will result in a cancel, cancel it instead.
                    CalculatorValue lvsValue = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36883", candidate);
                    if (!lvsValue.isNullOrEmpty()) {
                        int leavesSize = lvsValue.getInteger();

                        // this will take care of 40 leaves with shift down, shift down when  - 40
                        if (leavesSize == changedSizeAmount) {
                            shouldCancel = true;
                        } else if ((leavesSize > 0) && (changedSizeAmount < 0 && (leavesSize + changedSizeAmount <= 0))) {
                            // this will take care of 40 leaves with shift down, shift down when  - 1000000 or other large number
                            shouldCancel = true;
                        }
                    }
                }
            }
            // Price increments never lead to a cancel.
            default -> {
                // this should never happen!
            }
        }
        return shouldCancel;
    }
// </editor-fold>

    public static void applySpinnerKeysViewActionButton(ActionEvent event, TradeType tradeType, TreeTableView tableView) {
        // probably not needed to support this for now, but in case we need it later we can implement
    }

    // <editor-fold className="static utility methods">
    private static void cancelCandidates(Predicate<CalculatorProvider> calculatorPredicate, TreeTMTable treeTMTable) {
        // A null table makes both cancel buttons do nothing.
        if (null == treeTMTable) {
            return;
        }
        // The table's cancel action does the side filtering, confirmation and sending; it is fired
        // directly with a synthetic event whose source is the table.
        AbstractAction cancelAction = ActionFactory.createOrderCancelAction(treeTMTable, calculatorPredicate);
        cancelAction.actionPerformed(new ActionEvent(treeTMTable, 0, ""));
    }

    /**
     * Confirm the change held by the given {@code CBSpinnerChangesConfirmDialogData} with the executing trader before sending a
     * replace order request to the Order Server(s).
     *
     * @param changeData    the CBSpinnerChangesConfirmDialogData
     * @param component     the JComponent
     */
    public static void confirmAndSendReplaceOrder(CBSpinnerChangesConfirmDialogData changeData, JComponent component) {
        // Starts the replace message from the candidate's current order and stamps fields 1201 and
        // 1202 the same way as the button path; field 104 is added only once the change is
        // confirmed.
        AbstractCalculatorProvider candidate = changeData.getEntry();
        OEField changedField = changeData.getChangedField();
        final OEMessage newMessage = newReplaceOrderMessage(candidate.getOrderMessage().toOEMessage());
        OEMessage mutableSourceMessage = candidate.getOrderMessage().toOEMessage().deepCopy();
        newMessage.addField(new OEFieldLong(1201, candidate.getSymbolData().getVolAve20()));
        double currPrice = ((PriceAD) candidate.getSymbolData().getAttribute(116)).getDoubleValue();
        newMessage.addField(new OEFieldDouble(1202, candidate.getSymbolData().getTickIncrement(currPrice)));
        // Every branch below reassigns confirmed, and only a true value at the end sends anything.
        boolean confirmed = true;
        // Spinner clicks produce single-field entries; entries without a single changed field go
        // to the list branch instead.
        if (changedField != null) {
            // The aggregation-group split check ends this entry before any confirmation dialog is
            // shown.
            if (AGPositionPendingQuantityHelper.isFeatureEnabled()) {
                OEMessage agMessage = candidate.getOrderMessage().toOEMessage().deepCopy();
                agMessage.replaceField(new OEFieldAction(9));
                agMessage.replaceField(changedField);
                AGPositionPendingQuantityData agData = new AGPositionPendingQuantityData(agMessage, candidate.getSymbolData());
                if (AGPositionPendingQuantityHelper.orderNeedsSplitting(agData)) {
                    StringOut.println("Spinner Key - Order Split: Firm Position Has Changed ");
                    JOptionPane.showMessageDialog(null, "Firm Position has changed. If you would like to change your order please cancel and resubmit.");
                    return;
                }
            }
            // The new value is placed in the message before series routing; when the order belongs
            // to a scaled series checkAndModifySeries applies the change there and returns true,
            // and this method then sends nothing.
            newMessage.replaceField(changedField);

            List<OEField> changedFields = new ArrayList<>();
            changedFields.add(changedField);

            if (!checkAndModifySeries(candidate, newMessage, component, false, changedFields)) {
                confirmed = confirmReplaceOrder(newMessage, mutableSourceMessage, candidate, changedField, component);
            } else {
                confirmed = false;
            }
        } else {
            // For a list of fields, each one is split-checked, routed and confirmed on its own; a
            // confirmed field is written into both the new message and the candidate's order
            // message, and one confirmed field is enough to send.
            List<OEField> changedFields = changeData.getChangedFields();
            confirmed = false;
            for (OEField field2 : changedFields) {
                if (AGPositionPendingQuantityHelper.isFeatureEnabled()) {
                    OEMessage agMessage = candidate.getOrderMessage().toOEMessage().deepCopy();
                    agMessage.replaceField(new OEFieldAction(9));
                    agMessage.replaceField(field2);
                    AGPositionPendingQuantityData agData = new AGPositionPendingQuantityData(agMessage, candidate.getSymbolData());
                    if (AGPositionPendingQuantityHelper.orderNeedsSplitting(agData)) {
                        StringOut.println("Spinner Key - Order Split: Firm Position Has Changed ");
                        JOptionPane.showMessageDialog(null, "Firm Position has changed. If you would like to change your order please cancel and resubmit.");
                        return;
                    }
                }
                // TODO Need to change the changedfields parameter from changeData.getChangedFields() to something else
                if (!checkAndModifySeries(candidate, newMessage, component, false, changeData.getChangedFields())) {
                    if (confirmReplaceOrder(newMessage, mutableSourceMessage, candidate, field2, component)) {
                        confirmed = true;
                        newMessage.replaceField(field2);
                        // Writing the field into the candidate's own order message changes the
                        // provider's data, so fields later in the loop are checked against the
                        // updated order.
                        candidate.getOrderMessage().replaceOEField(field2);
                    }
                }
            }
        }
        if (confirmed) {
            // Field 104 comes from the snapshot taken before any field was written back to the
            // order.
            newMessage.addField(mutableSourceMessage.findField(104));
            OEServerConnection.sendMessage(newMessage, new OEMessageUserVerifier(component, candidate.getOrderMessage().toOEMessage(), 9));
        }
    }

    /**
     * Runs the checks for one changed field: field 22 goes through the size chain, field 61
     * through verifyPrice, and any other field ID is accepted unchanged.
     */
    private static boolean confirmReplaceOrder(OEMessage newMessage, OEMessage mutableSourceMessage, AbstractCalculatorProvider candidate, OEField changedField, JComponent component) {
        boolean confirmed = true;
        OrderEntryDefaults defaults = OESettingsData.getDefaults();

        switch (changedField.getID()) {
            case 22 -> {
                SymbolData symbolData = candidate.getSymbolData();
                int modifiedSize = ((OEFieldLong) changedField).getInteger();
                int tradeType = candidate.getOrderMessage().getTradeType();

                // oldSize is the order's share count before the click; the difference modifiedSize
                // - oldSize drives the hard-to-borrow and long-quantity checks.
                int oldSize = candidate.getOrderMessage().toOEMessage().getNumShares();

                // If the user is trying to increase the order size...handle hard-to-borrow condition
                if (UserData.getMasterUser().isFeatureEnabled(70) && (modifiedSize > oldSize)) {
                    // With feature 70 on and a larger size, field 65036 temporarily carries only
                    // the added quantity, old 100 and new 300 giving 200, while the hard-to-borrow
                    // handler runs, and is deleted again afterwards.
                    OEMessage changeMessage = candidate.getOrderMessage().toOEMessage();
                    changeMessage.replaceField(new OEFieldLong(65036, modifiedSize - oldSize));

                    if (!HardToBorrowHandler.hardToBorrowHandled(null, component, symbolData, changeMessage, null, tradeType, true)) {
                        confirmed = false;
                    }
                    changeMessage.deleteField(65036);
                }

                // From here each check runs only if everything before it passed, so the first
                // refusal stops further dialogs.
                if (confirmed && !OEConfirmPane.sellRequirementsHandled(component, candidate.getOrderMessage().toOEMessage(), symbolData, modifiedSize, tradeType, candidate.getOrderMessage().getDestination(), false)) {
                    confirmed = false;
                }
                if (confirmed && UserData.getMasterUser().isFeatureEnabled(59)) {
                    confirmed = OEConfirmPane.buyRequirementsHandled(component, candidate.getOrderMessage().toOEMessage(), symbolData, modifiedSize, tradeType, candidate.getOrderMessage().getDestination(), false);
                }

                // Only a size increase is sent through the long-quantity threshold check.
                int sizeChange = modifiedSize - oldSize;
                if (confirmed && (sizeChange > 0) && AGLongQuantityHelper.isFeatureEnabled()) {
                    confirmed = OEConfirmPane.longQtyThresholdSizeChangeHandled(component, candidate.getOrderMessage().toOEMessage(), symbolData, oldSize, modifiedSize, tradeType);
                }

                // Size verification is required either by the general setting for action 9 or, for
                // future spreads, by the future-spread setting for action 9.
                if (confirmed && (OESettingsData.requireVerify(9) || ((candidate.getOrderMessage().isFutureSpread()) && OESettingsData.requireVerifyFutureSpread(9)))) {
                    confirmed = SpinnerChangeVerifier.verifySizeChange(component, defaults, mutableSourceMessage, modifiedSize, symbolData);
                }
                if (confirmed && OESettingsData.requireSizeVerify(symbolData)) {
                    confirmed = OEConfirmPane.verifySize(component, symbolData, modifiedSize, defaults);
                }
                if (confirmed && OESettingsData.requireVerifyOddLotOrder()) {
                    confirmed = OEConfirmPane.verifyOddLot(component, symbolData, modifiedSize, defaults, false);
                }
                if (confirmed && OESettingsData.requireVerifyCurrencyLimits(symbolData)) {
                    // The cost for the currency limit is the order price, field 61 or else field
                    // 62, times the new size, so 25.50 x 400 gives 10200; it is compared with the
                    // limit for the order's currency, and a blank currency is looked up as NONE.
                    String currencyName = ((OEFieldString) candidate.getOrderMessage().findField(348)).getDisplayString();
                    if (currencyName == null || currencyName.trim().length() == 0) {
                        currencyName = "NONE";
                    }
                    Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);
                    if (currencyLimit != null) {
                        // tradeCost stays -1 when the new size is zero or no price field exists,
                        // and the user is then asked whether to continue without a known cost.
                        double tradeCost = -1;
                        if (modifiedSize != 0) {
                            OEFieldPrice fieldPrice = (OEFieldPrice) candidate.getOrderMessage().findField(61);
                            if (fieldPrice == null) {
                                fieldPrice = (OEFieldPrice) candidate.getOrderMessage().findField(62);
                            }
                            if (fieldPrice != null) {
                                tradeCost = fieldPrice.getDataAsDouble() * modifiedSize;
                            }
                        }
                        // The limit prompt is shown only for stocks, and its answer replaces
                        // confirmed.
                        if (symbolData.isStock() && tradeCost > currencyLimit) {
                            confirmed = OEConfirmPane.confirmCurrencyLimit(null, tradeCost, currencyLimit, currencyName);
                        }
                        if (tradeCost == -1) {
                            confirmed = OEConfirmPane.confirmWithMessage(null, "Trade price cannot be determined.<BR/>Do you want to continue?", "Trade price cannot be determined. Do you want to continue?");
                        }
                    }
                }

                // The notional-limit check compares the changed field against the current order
                // and the default settings.
                confirmed = confirmed && OEConfirmPane.confirmNotionalLimit(component, candidate.getOrderMessage().toOEMessage(), changedField, null, candidate.getSymbolData(), OESettingsData.getDefaults());
                if (confirmed) {
                    // Auto-borrow has the last say; on acceptance the current order's auto-borrow
                    // data is copied into the replace message, and the helper is cleaned up
                    // whatever the answer.
                    AutoBorrowSingleOrderImpl abImpl = new AutoBorrowSingleOrderImpl();
                    confirmed = abImpl.confirmSizeChangeAutoBorrow(SwingUtilities.windowForComponent(component), modifiedSize, candidate.getOrderMessage().toOEMessage(), symbolData);
                    abImpl.cleanup();
                    if (confirmed) {
                        AutoBorrowData autoBorrowData = new AutoBorrowData();
                        autoBorrowData.loadFrom(candidate.getOrderMessage().toOEMessage());
                        autoBorrowData.saveTo(newMessage);
                    }
                }
            }
            case 61 -> {
                // Price changes reuse verifyPrice with the same pre-click snapshot.
                confirmed = verifyPrice(candidate, mutableSourceMessage, ((OEFieldDouble) changedField).getDouble(), component);
            }
        }
        return confirmed;
    }

    /**
     * Treats a decrease as a cancel when it would use up the remaining leaves from field 37: 40
     * leaves and a change of -40 give 0 and cancel, while -30 leaves 10 and does not. A missing
     * leaves field counts as -1 and never cancels, nor does any increase.
     */
    public static boolean shouldSizeChangeCancel(OrderMessage sourceMessage, int sizeChange, JComponent component) {

        boolean shouldCancel = false;

        OEField leavesField = sourceMessage.findField(37);
        int leaves = leavesField != null ? ((OEFieldLong) leavesField).getInteger() : -1;

        // if we're decreasing size, check to see if we should treat it as a cancel based on remaining leaves
        if (sizeChange < 0) {
            if (leaves > 0) {
                int lvsSize = leaves + sizeChange;
                if (lvsSize <= 0) {
                    shouldCancel = true;
                }
            }
        }
        return shouldCancel;
    }

    /**
     * Sends a cancel for one order, skipping orders that are missing or report that they cannot be
     * cancelled.
     */
    public static void cancelOrder(AbstractCalculatorProvider entry, boolean doConfirm, JComponent component) {
        OrderMessage sourceMessage = entry.getOrderMessage();
        if (sourceMessage == null || !sourceMessage.canCancel()) {
            return;
        }

        // Orders in a scaled series are cancelled through their series action, which ends the work
        // here.
        if (checkAndModifySeries(entry, null, component, true, null)) {
            return;
        }

        // doConfirm lets callers skip the leaves and password confirmation; the spinner path
        // passes true.
        if (doConfirm) {
            if (!confirmCancel(sourceMessage, component)) {
                return;
            }
        }
        // todo determine if refid should be added to cancel
        String refID = OESettingsData.getRefID(sourceMessage.toOEMessage());
        // The cancel carries the reference ID from settings and is sent with verifier action 4,
        // the same code confirmCancel checks its verification settings against.
        final OEMessage cancelMessage = OEMessageFactory.createCancelMessage(sourceMessage.toOEMessage(), refID);
        OEServerConnection.sendMessage(cancelMessage, new OEMessageUserVerifier(component, sourceMessage.toOEMessage(), 4));

    }

    /**
     * Returns true when the order was handled as part of a scaled series, telling callers not to
     * send their own message. The order's field 253 string is looked up as a main order ID in the
     * DependentOrderManager; only a group whose action is a ScaledOrderAction and an order with
     * symbol data qualify, and everything else returns false.
     */
    private static boolean checkAndModifySeries(AbstractCalculatorProvider entry, OEMessage newMessage, JComponent component, boolean isCancel, List<OEField> changedFields) {
        OEMessage originalMessage = entry.getOrderMessage().toOEMessage().deepCopy();
        String mainOrderID = originalMessage.getString(253);
        if (mainOrderID != null) {
            DependentOrderManager depOrderManager = DependentOrderManager.getOrderManager();
            DependentOrder depOrder = depOrderManager.getDependentOrderFromMainID(mainOrderID);
            if (depOrder != null) {
                if (isCancel) {
                    StringOut.println("Canceling order \"" + mainOrderID + "\" that is part of group:" + depOrder.getGroupID());
                } else {
                    StringOut.println("Modifying order \"" + mainOrderID + "\" that is part of group:" + depOrder.getGroupID());
                }
                MultiAction action = depOrder.getMultiAction();
                if (action instanceof ScaledOrderAction) {
                    // scaled orders are changed through their action so the whole series gets the change
                    ScaledOrderAction scaledAction = (ScaledOrderAction) action;
                    // The series action first receives the current symbol data and calling frame,
                    // so its own pricing and dialogs use them.
                    SymbolData sd = entry.getSymbolData();
                    if (sd != null) {
                        updateSymbolData(scaledAction, sd);
                        updateCallingParentFrame(scaledAction, component);
                        if (isCancel) {
                            // A cancel is passed to the series by main order ID.
                            scaledAction.cancelOrder(mainOrderID);
                        } else {
                            // Changes are passed as offsets from the order's values before the
                            // edit: a price moving from 10.00 to 10.05 gives 0.05 together with
                            // the symbol's server and display price bases, and a size from 100 to
                            // 150 gives +50. Fields with no prior value, and IDs other than 61 and
                            // 22, are skipped.
                            for (OEField field : changedFields) {
                                OEField oldValue = originalMessage.findField(field.getID());
                                if (oldValue != null && field != null) {
                                    if (field.getID() == 61) {
                                        double priceOffset = ((OEFieldDouble) field).getDouble() - ((OEFieldDouble) oldValue).getDouble();
                                        scaledAction.modifyPrice(priceOffset, mainOrderID, sd.getServerPriceBase(), sd.getDisplayPriceBase());
                                    } else if (field.getID() == 22) {
                                        int sizeOffset = ((OEFieldLong) field).getInteger() - ((OEFieldLong) oldValue).getInteger();
                                        scaledAction.modifySize(sizeOffset, mainOrderID);
                                    }
                                }
                            }
                        }
                        // edit applies the queued change or cancel through the series action,
                        // after which the caller is told the order was handled.
                        scaledAction.edit();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces attribute 65335 with the given symbol data on the series action and writes it on
     * every sub-action, so each order in the series works from the same symbol data. The asserts
     * check the arguments only when assertions are enabled.
     */
    private static void updateSymbolData(MultiOrderAction multiAction, SymbolData symbolData) {
        assert multiAction != null : "parameter 'multiAction' may not be null";
        assert symbolData != null : "parameter 'symbolData' may not be null";
        PluginAttributes pluginAttributes = multiAction.getAttributes();
        pluginAttributes.remove(Integer.valueOf(65335));
        pluginAttributes.put(65335, symbolData);
        for (NeoAction subAction : multiAction.getActions()) {
            subAction.getAttributes().put(65335, symbolData);
        }
    }

    /**
     * Records the frame around component as attribute 65334 on the series action only; when no
     * frame is found the previous value stays.
     */
    private static void updateCallingParentFrame(MultiOrderAction multiAction, JComponent component) {
        PluginAttributes pluginAttributes = multiAction.getAttributes();
        ILFrame ilFrame = View.getParentILFrame(component);
        if (ilFrame != null) {
            pluginAttributes.remove(Integer.valueOf(65334));
            pluginAttributes.put(65334, ilFrame);
        }
    }

    /**
     * Leaves come from field 37. With leaves known, the cancel confirmation is shown when the
     * general or future-spread setting for action 4 requires it; with no leaves field the cancel
     * is refused outright if verification is required. Passing either path still needs the
     * password check.
     */
    private static boolean confirmCancel(OrderMessage orderMessage, JComponent component) {
        Container parent = View.getParentILFrame(component).getFrame();
        int leaves = -1;
        OEFieldLong leavesField = (OEFieldLong) orderMessage.findField(37);
        if (leavesField != null) {
            leaves = leavesField.getInteger();
            if ((OESettingsData.requireVerify(4) || ((OESettingsData.requireVerifyFutureSpread(4)) && orderMessage.isFutureSpread()))
                    && !OEConfirmPane.confirmCancel(parent, orderMessage.toOEMessage(), false, leaves)) {
                return false;
            }
        } else {
            // no leaves info to confirm with
            if (OESettingsData.requireVerify(4)) {
                return false;
            }
        }
        return confirmPass(component);
    }

    /**
     * When a password is required, verifyOwner's result decides: -1 reports not authorised and
     * refuses, 0 refuses without a message, and any other value passes. Without that setting the
     * check passes.
     */
    private static boolean confirmPass(JComponent component) {
        if (OESettingsData.requirePass()) {
            switch (OEViewLogUtil.verifyOwner(component, "username.password.order.entry.dialog.title")) {
                case -1 -> {
                    OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                    return false;
                }
                case 0 -> {
                    return false;
                }
                default -> { /* password verified */ }
            }
        }
        return true;
    }

    /**
     * If verify entry or verify OE on the spinner key price value is turned on, then the displayed verify confirmation dialog is returned.  Otherwise, true is returned.
     *
     * @param candidate            - the order displayed which can be a stock or option
     * @param mutableSourceMessage - a copy of the original OEMessage that was used to display the order before the spinner was clicked
     * @param modifiedPrice        - the price after the spinner was clicked
     * @param container            - the container to use for the confirmation message
     * @return -- true iff change in price is acceptable
     */
    private static boolean verifyPrice(AbstractCalculatorProvider candidate, OEMessage mutableSourceMessage, double modifiedPrice, Container container) {
        // Each dialog is shown only while confirmed is still true, so the first refusal ends the
        // chain, though the currency-limit prompts can overwrite the result when they are reached.
        boolean confirmed = true;
        // Set when the spinner verifier already covered a future spread, so the per-symbol price
        // check does not ask a second time.
        boolean futureSpreadPriceVerified = false;
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        // SpinnerChangeVerifier will only look at the price field of newMessage, so check symbolType here...
        if (OESettingsData.requireVerify(9) || ((candidate.getOrderMessage().isFutureSpread()) && OESettingsData.requireVerifyFutureSpread(9))) {
            // The spinner price verifier compares the pre-click snapshot with the new price.
            confirmed = SpinnerChangeVerifier.verifyPriceChange(container, defaults, mutableSourceMessage, modifiedPrice, candidate.getSymbolData());
            if (candidate.getOrderMessage().isFutureSpread()) {
                futureSpreadPriceVerified = true;
            }
        }
        // Missing symbol data skips the price, tick, currency and notional checks but not the
        // final target check.
        SymbolData symbolData = candidate.getSymbolData();
            //symbolData should not be null, however...
        if (symbolData != null) {
            if (confirmed && OESettingsData.requirePriceVerify(symbolData)) {
                // verify price (skip confirmation if it is a future spread and we already confirmed it)
                if (!symbolData.isFutureSpread() || (symbolData.isFutureSpread() && !futureSpreadPriceVerified)) {
                    // The future-spread test is made on the symbol data here but on the order
                    // message for the spinner verifier above.
                    confirmed = OEConfirmPane.verifyPrice(container, candidate.getOrderMessage().getTradeType(), symbolData, modifiedPrice, defaults);
                }
            }
            if (confirmed && OESettingsData.requireTickVerify(symbolData)) {
                // verify tick
                confirmed = OEConfirmPane.verifyTick(container, candidate.getOrderMessage().getTradeType(), symbolData, modifiedPrice, defaults);
            }

            if (confirmed && OESettingsData.requireVerifyCurrencyLimits(symbolData)) {
                // The cost is the order's shares, field 22 or else field 65284, times the new
                // price, so 300 x 12.40 gives 3720 against the limit; a zero price or no share
                // field leaves the cost at -1 and asks for confirmation instead.
                String currencyName = ((OEFieldString) candidate.getOrderMessage().findField(348)).getDisplayString();
                if (currencyName == null || currencyName.trim().length() == 0) {
                    currencyName = "NONE";
                }
                Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);
                if (currencyLimit != null) {
                    double tradeCost = -1;
                    if (modifiedPrice != 0) {
                        OEFieldLong fieldShares = candidate.getOrderMessage().getLong(22);
                        if (fieldShares == null) {
                            fieldShares = (OEFieldLong) candidate.getOrderMessage().findField(65284);
                        }
                        if (fieldShares != null) {
                            tradeCost = fieldShares.getLongInteger() * modifiedPrice;
                        }
                    }
                    if (symbolData.isStock() && tradeCost > currencyLimit) {
                        confirmed = OEConfirmPane.confirmCurrencyLimit(null, tradeCost, currencyLimit, currencyName);
                    }
                    if (tradeCost == -1) {
                        confirmed = OEConfirmPane.confirmWithMessage(null, "Trade price cannot be determined.<BR/>Do you want to continue?", "Trade price cannot be determined. Do you want to continue?");
                    }
                }
            }
            // The notional check receives the new price as a field 61 price and no changed size
            // field.
            confirmed = confirmed && OEConfirmPane.confirmNotionalLimit(null, candidate.getOrderMessage().toOEMessage(), null, new OEFieldPrice(61, modifiedPrice), symbolData, defaults);
        }
        // The target-price verification comes last and applies even when symbol data is missing.
        if (confirmed && OESettingsData.requireOrderPriceVerification()) {
            confirmed = SpinnerChangeVerifier.verifyPriceAgainstTarget(container, defaults, candidate.getOrderMessage().toOEMessage(), modifiedPrice);
        }
        return confirmed;
    }

    /**
     * Builds the bare replace request: message type 56 created for the source's field 60, this
     * connection's ID in field 51, the source's field 17 wrapped as an OEFieldOrderID, and fields
     * 60, 29, 19, 24, 26 and 87 copied from the source. Callers then add the changed value and
     * fields 1201, 1202 and 104.
     */
    private static OEMessage newReplaceOrderMessage(OEMessage sourceMessage) {
        OEMessage newOEMessage = DataOEMessageFactory.createOEMessage(56, sourceMessage.findField(60));
        newOEMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));
        newOEMessage.addField(orderID);
        newOEMessage.addField(sourceMessage.findField(60));
        newOEMessage.addField(sourceMessage.findField(29));
        newOEMessage.addField(sourceMessage.findField(19));
        newOEMessage.addField(sourceMessage.findField(24));
        newOEMessage.addField(sourceMessage.findField(26));
        newOEMessage.addField(sourceMessage.findField(87));
        return newOEMessage;
    }

    /**
     * Returns the symbol's price attribute as a field 61 double, rounded with
     * OEUtil.roundPriceAccordingToRule612 for the order's side; it returns null when there is no
     * symbol data or no such attribute, and the button path then skips the order at send time.
     */
    private static OEField getPriceAttributeField(AbstractCalculatorProvider candidate, int attributeId) {
        OEField rValue = null;
        SymbolData symbolData = candidate.getSymbolData();
        if (symbolData != null) {
            PriceAD priceAD = (PriceAD) symbolData.getAttribute(attributeId);
            if (priceAD != null) {
                // new BigDecimal(double) keeps the exact binary value of the price, so the
                // rounding rule alone decides the final decimal value.
                BigDecimal newPrice = OEUtil.roundPriceAccordingToRule612(symbolData, TradeType.fromValue(candidate.getOrderMessage().getTradeType()), new BigDecimal(priceAD.getDoubleValue()));
                rValue = new OEFieldDouble(61, newPrice.doubleValue());
            }
        }
        return rValue;
    }
    // </editor-fold>

    // <editor-fold className="private static classes">

    /**
     * This class listens for changes to the selection in the {@code TreeTMTable} and enables or disables the changes and
     * cancels of the {@code SpinnerKeysView} accordingly.
     */
    private class BuyWriteListSelectionListener implements ListSelectionListener, PropertyChangeListener {
        /**
         * Nodes of the current selection whose pending changes are followed; the copy-on-write set
         * lets the Swing task test membership while the selection handler clears and refills it,
         * without locking.
         */
        private final Set<TreeTableNode> watchList = new CopyOnWriteArraySet<>();
        /**
         * Last seen first selected row and selected row count; starting at -1 makes the first
         * event count as a change, whether it reports a selection or an empty one with a count of
         * 0.
         */
        private int fIndex = -1;
        private int rCount = -1;

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Events that are still part of an adjusting series are ignored, so only the settled
            // selection is processed.
            if (e.getValueIsAdjusting()) return;
            if (treeTMTable == null) return;
            int firstIndex = treeTMTable.getSelectedRow();
            int rowCount = treeTMTable.getSelectedRowCount();
            // Refreshes only when the first row or the row count differs from the last event, so
            // repeated events for the same selection do no work; a new selection with the same
            // first row and count is not refreshed.
            if ((firstIndex != fIndex) || (rowCount != rCount)) {
                fIndex = firstIndex;
                rCount = rowCount;
                // the selection changed, so refresh the spinner key components for the newly selected nodes
                Object obj = e.getSource();
                // Only events from the Glazed Lists selection model trigger the refresh, though
                // the row tracking above is updated for events from any source.
                if (obj instanceof DefaultEventSelectionModel) {
                    TreeTableNodes selectedNodes = treeTMTable.getSelectedNodes();
                    // The watch list is rebuilt from scratch, so pending changes on previously
                    // selected nodes no longer affect the buttons.
                    watchList.clear();
                    updateSpinnerKeyComponents(selectedNodes);
                }
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only pending-state changes from a TreeTableNode matter; everything else is ignored.
            if (!evt.getPropertyName().equals("pending")) {
                return;
            }
            Object source = evt.getSource();
            if (!(source instanceof TreeTableNode)) {
                return;
            }
            TreeTableNode node = (TreeTableNode) source;
            // The watch test runs inside the InvokeSwing.now task, against the selection current
            // at that moment, and the enable flags then come from that single node, not from the
            // whole selection.
            InvokeSwing.now(() -> {
                if (watchList.contains(node)) {
                    updateComponents(TreeTableNodes.of(node));
                }
            });
        }

        /**
         * Produces the increment given to the view: when attribute 3888 is present the result is
         * getTickIncrementForUISpinnersOnly at the symbol's low price, and when it is absent the
         * result stays -1, which the view receives as it is.
         */
        private double getTickIncrement(SymbolData symbolData) {
            double tickIncrement = -1;

            TickIncrementAD tickIncrementAD = (TickIncrementAD) symbolData.getAttribute(3888);
            if (tickIncrementAD != null) {
                if (tickIncrementAD.isVariableTickIncrement()) {
                    // For symbols with more than one tick increment we will ask for new one in SpinnerKeysSingleSideView.increasePrice()
                    // or SpinnerKeysSingleSideView.increaseComboSize()
                    tickIncrement = -1;
                }
                // check to see if tick inc is not initialized yet
                if (tickIncrement <= 0) {
                    // initialize tick increment
                    tickIncrement = symbolData.getTickIncrementForUISpinnersOnly(symbolData.getLowDouble());
                    // tick increment was initialized, but it's not the correct one
                } else if (tickIncrement != tickIncrementAD.getDoubleValue()) {
                    tickIncrement = -1;
                }
            } else if (tickIncrement > 0) {
                tickIncrement = -1;
            }
            if (tickIncrement == 0) {
                tickIncrement = symbolData.getTickIncrementForUISpinnersOnly(symbolData.getLowDouble());
            }
            return tickIncrement;
        }

        /**
         * Disables both controls when nothing is selected or no selected node yields symbol data;
         * otherwise the first symbol data found supplies the tick increment, price bases and round
         * lot for the whole selection.
         */
        private void updateSpinnerKeyComponents(TreeTableNodes selected) {
            if (spinnerKeysView == null) {
                return;
            }

            if (selected.isEmpty()) {
                spinnerKeysView.enableChanges(false);
                spinnerKeysView.enableCancels(false);
                return;
            }

            Optional<SymbolData> firstSymbolData = selected.stream()
                    .map(n -> n.firstSymbolData())
                    .flatMap(Streams::stream)
                    .findFirst()
            ;
            if (!firstSymbolData.isPresent()) {
                spinnerKeysView.enableChanges(false);
                spinnerKeysView.enableCancels(false);
                return;
            }

            SymbolData symbolData = firstSymbolData.get();

            // Server and display price bases of this first symbol are passed to the view as the
            // bases for every selected order.
            int serverPriceBase = symbolData.getServerPriceBase();
            int displayPriceBase = symbolData.getDisplayPriceBase();
            double tickIncrement = getTickIncrement(symbolData);

            // Nodes are watched before the flags are set, so a later pending change on any of them
            // re-runs updateComponents for that node.
            watchList.addAll(selected);
            updateComponents(selected);

            spinnerKeysView.setTickIncrement(tickIncrement);
            spinnerKeysView.setServerPriceBase(serverPriceBase);
            spinnerKeysView.setDisplayPriceBase(displayPriceBase);

            if (firstSymbolData.isPresent()) {
                spinnerKeysView.setRoundLotSize(firstSymbolData.get());
            }
        }

        /**
         * Enables changes and cancels from the nodes' aggregate pending flags; once the view has
         * been removed this does nothing.
         */
        private void updateComponents(TreeTableNodes treeTableNodes) {
            if (spinnerKeysView == null) {
                return;
            }

            boolean isPendingCanChange = treeTableNodes.isPendingCanChange();
            boolean isPendingCanCancel = treeTableNodes.isPendingCanCancel();

            spinnerKeysView.enableChanges(isPendingCanChange);
            spinnerKeysView.enableCancels(isPendingCanCancel);
        }
    }
}
// </editor-fold>
