package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.Util;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base order entry ticket holding the widgets and rules shared by its subclasses: side buttons,
 * term and destination checks, cancels, and enabling fields by order type.
 */
public abstract class OrderEntryView extends OEView implements OrderEntryConstants,
    SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface,
    PretradeAlertListener, QuantityCalculatorListener,
    HasExampleImportTemplate, RESTExampleImportTemplate {

    protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);
    protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);
    protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();
    protected final JLabel jlExpire = new LAFFocusLabel(OrderEntryStrings.TIF_STRING);
    protected final JComboBox jcbPegging = new JComboBox<>();
    protected final PriceIncrementEditor jtfPegOffset = new PriceIncrementEditor(false, 4);
    protected final OETermComboBox jcbExpire = new OETermComboBox(this);
    protected TradeTypeButton jbBuy =
        new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1);
    protected TradeTypeButton jbSell =
        new TradeTypeButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2);
    protected TradeTypeButton jbSellShort = new TradeTypeButton(OrderEntryStrings.SSELL_BUTTON_STRING,
        "button.sellshort", 3);
    protected SellShortExemptButton jbSSX = new SellShortExemptButton(
        OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING, "button.ssx",
        6);
    protected TradeTypeButton jbBuyCover = new TradeTypeButton(OrderEntryStrings.BCOVER_BUTTON_STRING,
        "button.buycover", 99);
    protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();
    final JButton jbSend = new NColoredTextButton(OrderEntryStrings.SEND_ENTER_BUTTON_STRING);
    protected final LAFFocusCheckBox jcbDiscrQty =
        new LAFFocusCheckBox(OrderEntryStrings.DISCR_QTY_STRING);
    protected final SizeIncrementEditor jtfDiscrQty = new SizeIncrementEditor(5);
    protected final JLabel jlDisplayPrice = new LAFFocusLabel(OrderEntryStrings.DISPLAY_PRICE_STRING);
    protected final PriceIncrementEditor jtfDisplayPrice = new PriceIncrementEditor(false, 6);
    protected HeldCheckBox jcbHeld = new HeldCheckBox();
    protected SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();
    protected ShortLocateFields shortLocateFields = new ShortLocateFields();
    protected CreateTargetTicket createTargetField = new CreateTargetTicket(this);
    protected ChangeOrderAdjTarget adjTargetField = new ChangeOrderAdjTarget(this);
    private JPanel jpExpandedFields = new JPanel();
    private boolean showSellShort = true;

    private boolean showBuyCover = true;
    private boolean showSSX = true;
    private boolean isChangeOrder = false;
    protected final OEViewMorph viewMorph;
    protected boolean expertMode = false;
    private OECustomTicket customTicket = null;

    /**
     * An order is invalid when both terms are GTx and the target's end is earlier than the order's
     * GTD end, or when the target is DAY and the order is GTC or GTD. A missing term on either
     * side, or a target without an end field, counts as valid.
     */
    protected boolean isOrdersExpireAgainstTargetsExpireValid(OETermComboBox cb, OEMessage message) {
        boolean isValid = true;

        OEField targetsTerm = message.findField(31);

        String ordersTerm = (String) cb.getSelectedItem();

        if (ordersTerm != null && targetsTerm != null) {
            String trgTrm = targetsTerm.getDisplayString();

            if (isGTD(trgTrm)) {
                if (isGTD(ordersTerm)) {
                    OEField endField = message.findField(111);
                    // pick up end date only if specified in ticket

                    OEFieldDateTime orderEnd = cb.getGTDEndDate();

                    if (endField != null) {
                        OEFieldDateTime targetEnd = new OEFieldDateTime(endField);

                        if (targetEnd.isLessThan(orderEnd)) {
                            isValid = false;
                        }
                    }
                }
            } else {
                // Against a DAY target only GTC and GTD orders are rejected; the other GTx terms
                // pass.
                if (trgTrm.equals("DAY")) {
                    if (ordersTerm.equals("GTC") || ordersTerm.equals("GTD")) {
                        isValid = false;
                    }
                }
            }

        }

        return isValid;
    }

    /**
     * Check if the provided term is GTx for any x
     */
    protected boolean isGTD(String term) {
        boolean isGTD;

        switch (term) {
            case "GTD":
            case "GTW":
            case "GTM":
            case "GTY":
            case "GTT":
                isGTD = true;

                break;

            default:
                isGTD = false;
        }

        return isGTD;
    }

    /**
     * Validate the term and order type against the destination
     *
     * @throws ValueUndefinedException
     */
    protected boolean checkDestination(int inOrderType) throws ValueUndefinedException {
        boolean retBool = true;

        // Get the term and destination
        OEFieldTerm termF = (OEFieldTerm) createField(
                31, jlExpire.getText(), jcbExpire, true);
        Object obj = jcbDestination.getSelectedItem();

        // A custom destination entry shows as a String, so its parent destination is validated
        // instead.
        if (obj instanceof String && isCustomDest) {
            obj = customDestParent;
        }

        // Any selection that is not a destination skips validation and returns true.
        if (obj instanceof OEFieldDestination) {
            OEFieldDestination destF = (OEFieldDestination) obj;

            if (OEServerConnectionImpl.isActiveDestination(destF)) {
                int orderType = destF.verifyOrderType(inOrderType);

                if (orderType != 0) {
                    showDestinationError(orderType);
                    retBool = false;
                }

                // Note: check order type first, then term
                int term = destF.verifyTerm(termF.getInteger());

                if (term != 0) {
                    showDestinationError(term);
                    retBool = false;
                }

                // When either check failed, the after-hours check decides the result, so it can
                // turn a failure back into success; error dialogs already shown stay shown.
                if (!retBool) {
                    retBool = checkAfterHours(destF);
                }

            } else {
                OEViewLogUtil.showErrorMessage("message.error.destination.cant.trade", this);
                retBool = false;
            }
        }

        return retBool;
    }

    @Override
    public Map<String, Boolean> getButtonMap() {
        Map<String, Boolean> buttonMap = new HashMap<>(8);

        buttonMap.put("oe.view.showCancelLast", jbCancelLast.isVisible());
        buttonMap.put("oe.view.showCancelSymbol", jbCancelSymbol.isVisible());
        buttonMap.put("oe.view.showCancelAll", jbCancelAll.isVisible());
        buttonMap.put("oe.view.showBuy", jbBuy.isVisible());
        buttonMap.put("oe.view.showSell", jbSell.isVisible());
        // These three entries report the stored flags rather than isVisible(), so the saved value
        // does not depend on the button's current visibility. The keys must match those read in
        // updateButtonMap.
        buttonMap.put("oe.view.showSellShort", showSellShort);
        buttonMap.put("oe.view.showSSX", showSSX);
        buttonMap.put("oe.view.buyCover", showBuyCover);

        return buttonMap;
    }

    @Override
    public void updateButtonMap(Map<String, Boolean> buttonMap) {
        if (buttonMap == null) {
            return;
        }

        // Every key must be present. A missing key unboxes null and throws NullPointerException.
        jbCancelLast.setVisible(buttonMap.get("oe.view.showCancelLast"));
        jbCancelSymbol.setVisible(buttonMap.get("oe.view.showCancelSymbol"));
        jbCancelAll.setVisible(buttonMap.get("oe.view.showCancelAll"));

        // Collects the sides whose buttons are shown, so the trade type combo offers exactly those
        // sides.
        EnumSet<TradeType> supportedTradeTypes = EnumSet.noneOf(TradeType.class);

        boolean showButton = buttonMap.get("oe.view.showBuy");

        jbBuy.setVisible(showButton);

        if (showButton) {
            supportedTradeTypes.add(TradeType.BUY);
        }

        showButton = buttonMap.get("oe.view.showSell");
        jbSell.setVisible(showButton);

        if (showButton) {
            supportedTradeTypes.add(TradeType.SELL);
        }

        showButton = buttonMap.get("oe.view.showSellShort");
        showSellShort = showButton;
        jbSellShort.setVisible(showSellShort);

        if (showSellShort) {
            supportedTradeTypes.add(TradeType.SELL_SHORT);
        }

        showButton = buttonMap.get("oe.view.showSSX");
        showSSX = showButton;
        jbSSX.setVisible(showSSX);

        if (showSSX) {
            supportedTradeTypes.add(TradeType.SELL_SHORT_EXEMPT);
        }

        showButton = buttonMap.get("oe.view.buyCover");
        showBuyCover = showButton;
        jbBuyCover.setVisible(showBuyCover);

        if (showBuyCover) {
            supportedTradeTypes.add(TradeType.BUY_COVER);
        }

        jcbTradeType.showTradeTypes(supportedTradeTypes, true);

        updateSideButtons();
        didComponentsChange = true;

        // Defer the re-layout to the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                jbBuy.invalidate();
                jbSell.invalidate();
                packVertically();
            }
        });
    }

    /**
     * Builds a cancel request from the fields of sourceMessage and sends it. A null sourceMessage
     * returns false and sends nothing.
     */
    protected boolean cancelOrder(OEMessage sourceMessage, boolean doCheck, int currentLeaves) {
        boolean cancelTookPlace = false;

        if (sourceMessage != null) {
            OEMessage orderMessage = OEMessageFactory.createOEMessage(23);
            orderMessage.addField(sourceMessage.findField(24));
            orderMessage.addField(sourceMessage.findField(60));
            orderMessage.addField(sourceMessage.findField(19));
            orderMessage.addField(sourceMessage.findField(49));
            orderMessage.addField(sourceMessage.findField(106));
            orderMessage.addField(sourceMessage.findField(1244));

            OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));
            orderMessage.addField(orderID);

            // The replacement ID reuses the original order's connect ID with a fresh sequence
            // number, so each cancel request carries its own ID while the original ID stays in the
            // message.
            orderMessage.addField(new OEFieldOrderID(44, orderID.connectID(),
                OEServerConnection.getSequenceNumber()));

            orderMessage.addField(sourceMessage.findField(27));
            orderMessage.addField(new OEFieldAction(4));
            orderMessage.addField(sourceMessage.findField(31));
            orderMessage.addField(sourceMessage.findField(26));
            orderMessage.addField(sourceMessage.findField(51));
            orderMessage.addField(sourceMessage.findField(245));
            orderMessage.addField(sourceMessage.findField(1344));
            addUserData(orderMessage);
            orderMessage.addField(sourceMessage.findField(29));

            // order client generated order tags
            for (int i = 841; i < 855; i++) {
                OEField f = sourceMessage.findField(i);
                if (f != null) {
                    orderMessage.addField(f);
                }
            }

            // Alternate IDs are copied only from trade messages; other message types send without
            // them.
            if (sourceMessage instanceof OETradeMessage) {
                Vector<OEField> altIDs = sourceMessage.findFieldsVector(571);

                orderMessage.addAll(altIDs);
            }

            // Both prompts run after the message is fully built but before anything is sent, so
            // declining either one returns false and sends nothing.
            if (OESettingsData.requireVerify(4)) {
                if (!OEConfirmPane.confirmCancel(null, sourceMessage, currentLeaves)) {
                    return false;
                }
            }

            if (OESettingsData.requirePass()) {
                // -1 shows an error, 0 returns quietly, and any other result lets the cancel
                // proceed.
                switch (OEViewLogUtil.verifyOwner(getParentILFrame(this).getFrame(),
                        "username.password.order.entry.dialog.title")) {
                    case -1: // not authorized
                        OEViewLogUtil.showErrorMessage("message.error.not.authorized");

                        return false;

                    case 0: // cancelled/failed
                        return false;

                    default: {
                    } // success
                }
            }

            // assume success to avoid delays
            cancelTookPlace = true;

            // Only get ack message if check enabled
            if (doCheck) {
                cancelTookPlace = OEServerConnection.sendMessage(orderMessage,
                        new OEMessageUserVerifier(this, sourceMessage));
            } else {
                OEServerConnection.sendMessage(orderMessage);
            }
        }

        return cancelTookPlace;
    }

    /**
     * Sets the state of the buy, sell, and cancel buttons
     */
    protected void enableSendButtons(boolean enable) {
        // While the click-trading symbol is cycled, every button keeps its current state.
        if (clickTradingSymbolCycled) {
            return;
        }

        // Each side button stays enabled only if it already was, so passing true never re-enables
        // a button that was disabled elsewhere.
        jbBuy.setEnabled(enable && jbBuy.isEnabled());
        jbBuyCover.setEnabled(enable && jbBuyCover.isEnabled());
        jbSell.setEnabled(enable && jbSell.isEnabled());
        jbSellShort.setEnabled(enable && jbSellShort.isEnabled());
        jbSSX.setEnabled(enable && jbSSX.isEnabled());

        // Cancel buttons stay disabled on change-order tickets whatever enable is.
        jbCancelLast.setEnabled(enable && !isChangeOrder);
        jbCancelSymbol.setEnabled(enable && !isChangeOrder);
        jbCancelAll.setEnabled(enable && !isChangeOrder);

        // The send button is managed only for this morph, or for a custom standard layout that
        // places the send button.
        if ((viewMorph == OEViewMorph.JANESTREET)
                || ((viewMorph == OEViewMorph.STANDARD_CUSTOM) && isLayoutFieldUsed(
                            "button.send"))) {
            NTarget target = getCurrentSelectedTarget();
            jbSend.setEnabled(enable && isTradeTypeComboValid(target));
        }

        updateSideButtons();
    }

    @Override
    public boolean isViewMore() {
        // A custom ticket on a custom standard layout never reports the expanded view.
        if (OEViewMorph.STANDARD_CUSTOM == viewMorph) {
            if (customTicket != null) {
                return false;
            }
        }

        return expertMode;
    }

    @Override
    public void viewMore(final boolean showit) {
        // Posted to the event dispatch thread; viewMoreImmediately changes visibility on the
        // calling thread instead.
        SwingUtilities.invokeLater(() -> jpExpandedFields.setVisible(showit));
    }

    private void viewMoreImmediately(boolean showit) {
        jpExpandedFields.setVisible(showit);
    }

    @Override
    public OESymbolTextField getSymbolTextField() {
        return jtfSymbol;
    }

    /**
     * Toggle between the standard and expanded views.
     */
    @Override
    public void viewMore() {
        expertMode = !expertMode;
        viewMore(true);
        pack();
    }

    protected void updateToolBarAccount(int accountNumber) {
        getToolBar().setAccountNumber(accountNumber);
    }

    /**
     * Listener for the order type combo box. Updates the enabled states of the price fields when
     * order type changes.
     */

    class OrderTypeActionListener implements ActionListener {

        public OrderTypeActionListener() {
        }

        public OrderTypeActionListener(boolean changeOrder) {
            // Writes the outer flag directly, bypassing the side effects that setChangeOrder
            // applies on a change.
            isChangeOrder = changeOrder;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            orderTypeChanged();
        }
    }

    /**
     * Checks if urgency is a part of layout key and urgency is allowed on ticket
     */
    boolean isUrgencySupported() {
        // All three conditions are needed. The null check keeps urgencyComboBox from being
        // dereferenced when it was never created.
        return isLayoutFieldUsed("field.p72.dr.urgency") && (urgencyComboBox != null)
            && OECustomTargetTicketDefs.isAllowTargetUrgency();
    }

    /**
     * Adjusts the allowed order types and auto-populates text if any of the urgency is selected.
     */
    protected void handleUrgencySelectedAction() {
        if (isUrgencySupported()) {
            OEFieldDestination dest = getSelectedDestination();

            // Order types are refreshed only when urgency-specific order types are configured;
            // special handling is refreshed either way.
            if (OETargetUrgencyData.hasUrgencyOrderTypes()) // allows pre-defined config to skip this
            {
                updateOrderType(dest, true);
            }

            updateSpecialHandlingInstructions(dest, false);
        }
    }

    /**
     * Reinitializes the urgency data mapping and combo box and sets default values
     */
    private void reInitUrgencyAndSpecialHandling() {
        if (isUrgencySupported()) {
            urgencyComboBox.resetItems();
            handleUrgencySelectedAction();
        } else if (specialHandlingInstructions != null) {
            // Configured notes are reloaded only when urgency is not supported; the urgency path
            // refreshes special handling itself.
            specialHandlingInstructions.loadConfiguredNotes();
        }
    }

    /**
     * Initializes special handling defaults if specified in the defaults.
     */
    private void initSpecialHandlingDefaults() {
        // Cleared first, so a symbol or default set without special handling leaves the field
        // empty.
        specialHandlingInstructions.clear();

        SymbolData sd = getOrderSymbolData();

        if ((sd != null) && isLayoutFieldUsed("field.special.instructions")) {
            OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(
                    getSubscribedSymbolRootString());

            if (defaultSet != null) {
                String specialHandling = SpecialHandlingInstructions.getDefaultSpecialHandling(
                        getSelectedUrgency(), sd, getDefaults(), defaultSet);

                // The destination-dependent instructions are refreshed before the default text is
                // set, and only when a default exists.
                if (Util.isNotEmpty(specialHandling)) {
                    updateSpecialHandlingInstructions(getSelectedDestination(), false);
                    specialHandlingInstructions.setInstructions(specialHandling);
                }
            }
        }
    }

    /**
     * Sets the state of this OE View, if this is for change order.
     *
     * @param changeOrder true if this is a change order ticket
     */
    protected void setChangeOrder(boolean changeOrder) {
        // The dependent updates run only when the flag actually changes, so repeating the same
        // value does nothing.
        boolean prev = isChangeOrder;

        isChangeOrder = changeOrder;

        // initialize your state per isChangeOrder
        // when it actually changed, the logic is
        // modeled after OrderTypeActionListener
        if (prev != changeOrder) {
            this.orderTypeChanged();
            updateSpecialHandlingInstructions(getSelectedDestination(), false);
            this.shortLocateFields.setChangeOrder(changeOrder);
            this.createTargetField.setIsChangeOrder(changeOrder);
            this.adjTargetField.setIsChangeOrder(changeOrder);
        }
    }

    @Override
    public boolean isChangeTicket() {
        return isChangeOrder;
    }

    protected void orderTypeChanged() {
        JComboBox cb = jcbOrderType;
        Object itemObj = cb.getSelectedItem();

        if (itemObj instanceof OEFieldOrderType) {
            int orderType = ((OEFieldOrderType) itemObj).getInteger();
            // Pegging and peg offset start disabled for every order type; only the type 24 branch
            // turns pegging back on, and only when the destination is not Brut.
            ViewUtil.setEnabledComponent(jcbPegging, false);
            ViewUtil.setEnabledComponent(jtfPegOffset, false);
            ViewUtil.setEnabledComponent(jcbSubDestination, true);

            OEFieldDestination dest = getSelectedDestination();

            if (dest != null) {
                updateDisplay(dest);

                updateDisplayPrice(dest);

                boolean isBrut = destinationIs(dest, 2);
                boolean isInca = destinationIs(dest, 3);

                // Discretionary quantity is disabled here for Brut; the type 1 branch re-enables
                // it only for the Brut-Out strategy when the destination allows it.
                if (isBrut) {
                    updateSubDestinations(false);
                    ViewUtil.setEnabledComponent(jcbDiscrQty, false);
                    ViewUtil.setEnabledComponent(jtfDiscrQty, false);
                }

                if (isInca) {
                    updateSubDestinations(false);
                    updatePegging(dest);
                }

                switch (orderType) {
                    case 0:
                    case 4:
                        disablePrice();
                        disableStopLimit();
                        disableDisplaySize();

                        // special case for INCA
                        if (isInca) {
                            ViewUtil.setEnabledComponent(jlDisplayPrice, true);
                            ViewUtil.setEnabledComponent(jtfDisplayPrice, true);
                        }

                        break;

                    case 1:
                        enablePrice();
                        disableStopLimit();
                        enableDisplaySize(dest);

                        if (isBrut) {
                            String instruction =
                                jcbSubDestination.getSelectedStrategyDisplayName();

                            if ("Brut-Out".equalsIgnoreCase(instruction)) {
                                ViewUtil.setEnabledComponent(jcbDiscrQty, dest.allows(
                                        32768));
                                ViewUtil.setEnabledComponent(jtfDiscrQty, dest.allows(
                                        32768));
                            }
                        } else if (isInca) {
                            ViewUtil.setEnabledComponent(jlDisplayPrice, true);
                            ViewUtil.setEnabledComponent(jtfDisplayPrice, true);
                        }

                        break;

                    case 2:
                        disablePrice();
                        enableStopLimit();
                        enableDisplaySize(dest);

                        break;

                    case 3:
                        enablePrice();
                        enableStopLimit();
                        enableDisplaySize(dest);

                        break;

                    case 10:
                        enablePrice();
                        disableStopLimit();
                        disableDisplaySize();

                        break;

                    case 24:
                        if (!isBrut) {
                            ViewUtil.setEnabledComponent(jcbPegging, true);
                            // Reselecting the current item still makes JComboBox fire an action
                            // event, so pegging listeners re-run now that the box is enabled.
                            jcbPegging.setSelectedItem(jcbPegging.getSelectedItem());

                            if (isInca) {
                                updateSubDestinationsForIncaPegging();
                                ViewUtil.setEnabledComponent(jlDisplayPrice, true);
                                ViewUtil.setEnabledComponent(jtfDisplayPrice, true);
                            }
                        }

                        enablePrice();
                        disableStopLimit();
                        enableDisplaySize(dest);

                        break;

                    default:
                        enablePrice();
                        disableStopLimit();
                        enableDisplaySize(dest);

                        break;
                }
            }

            // Pass the order type on to the algo strategy selection
            setAlgoStrategyOrderType(orderType);
            refreshSummaryView();
            // Add plugin for PMS Compliance on order type change
            updatePMSComplianceOrderPlugin();
        }

        // On a change-order ticket a held order keeps the sub-destination editable. The
        // destination is looked up only to make sure one exists.
        if (isChangeOrder) {
            OEFieldDestination destField = null;

            if (isCustomDest && (customDestParent != null)) {
                destField = customDestParent;
            }

            if (destField == null) {
                destField = getSelectedDestination();
            }

            if (destField != null) {
                boolean bHeld = jcbHeld.isHeld();

                if (bHeld) {
                    jcbSubDestination.setEnabled(true);
                }
            }
        }
    }
}

/* end OrderEntryView */
