package com.rentazo.fa.view.oe.futures;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.ValueIncorrectException;
import com.rentazo.fa.view.oe.ValueUndefinedException;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.Util;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate,
        QuantityCalculatorListener, RESTExampleImportTemplate {

    private static final String BUY_STRING = OrderEntryStrings.BUY_BUTTON_STRING;
    private static final String SELL_STRING = OrderEntryStrings.SELL_BUTTON_STRING;

    private final JLabel sizeLabel = new LAFFocusLabel("Size");
    private final JLabel destinationLabel = new LAFFocusLabel("Destination");

    protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    protected final FuturesTermComboBox expireCombo = new FuturesTermComboBox();
    private JLabel expireGTDLabel = null;
    protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);

    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);

    // Buy Radio Button
    protected final JRadioButton buyRadio = new JRadioButton(FuturesTicket.BUY_STRING, true);

    // Sell Radio Button
    protected final JRadioButton sellRadio = new JRadioButton(FuturesTicket.SELL_STRING);

    protected final NColoredButton buySellButton = new NColoredButton(FuturesTicket.BUY_STRING.toUpperCase()) {
        @Override
        public void setFont(Font font) {
            // Scales by 1.5 and forces bold while keeping any existing style bits, e.g. a 12 pt
            // font becomes 18 pt bold.
            float newSize = (float) (font.getSize() * 1.5);
            Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, newSize);
            super.setFont(newFont);
        }
    };

    protected final TradeTypeButton buyButton = new TradeTypeButton(FuturesTicket.BUY_STRING);
    protected final TradeTypeButton sellButton = new TradeTypeButton(FuturesTicket.SELL_STRING);

    protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1, buyButton);

    protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2, sellButton);

    protected NColoredButton sendButton = new NColoredButton(OrderEntryStrings.SEND_BUTTON_STRING);

    protected final SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();

    private final CreateTargetTicket createTargetField = new CreateTargetTicket(this);

    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;

    private boolean isChangeTicket = false;

    private OECustomTicket customTicket = null;

    private boolean inOrderTicketUpdateDestAction = false;

    private java.util.List<String> spreadLegSymbols = new ArrayList<String>();
    private HashMap<String, String> legSymbolToSubscribeSymbolMap = new HashMap<String, String>();
    private HashMap<String, SymbolData> spreadSymbolDataMap = new HashMap<String, SymbolData>();

    private void unsubscribeAllFuturesSpreadSymbols() {
        // Logs only when there is something to release. Null entries are skipped, and all three
        // spread collections are cleared afterwards, even of entries that were null.
        if (spreadSymbolDataMap.size() > 0) {
            debug("unsubscribeAllFuturesSpreadSymbols()");
        }

        for (SymbolData symbolData : spreadSymbolDataMap.values()) {
            if (symbolData != null) {
                unsubscribeSpreadSymbol(symbolData, true);
            }
        }
        spreadLegSymbols.clear();
        legSymbolToSubscribeSymbolMap.clear();
        spreadSymbolDataMap.clear();
    }

    protected boolean handleCreateTarget(int tradeType, Integer overrideOrderType, Double overridePrice) {

        boolean complete = false;

        boolean fieldUsed = false;
        OEToolBar oetb = getToolBar();
        OEMessageAccount currentAccount = null;
        // Requires customTicket to be set: this call sits outside the try block, so none of the
        // handlers below cover it.
        OECustomTicket.CreateTargetSettings createTargetSettings = customTicket.getCreateTargetSettings();

        try {

            // Captured at entry, before any validation or message building, and later written into
            // the message as field 434.
            long buttonTimeL = OEServerConnection.getOEServerDateTimeBestGuess();

            if (!OEServerConnection.isConnected()) {
                OEViewLogUtil.showErrorMessage("message.error.not.connected");
                return false;
            }

            SymbolData symbolData = getOrderSymbolData();

            if (symbolData == null || symbolData.getTSymInfo() == null) {
                OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);
                return false;
            }

            OESymbolTextField symbolTextField = getSymbolTextField();
            // Rejects the request when the symbol field no longer matches the loaded symbol data.
            if (symbolTextField != null && !symbolTextField.isThisTheCurrentSymbol(symbolData)) {
                OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);
                return false;
            }

            if (symbolData.isOption()) {
                OEViewLogUtil.showErrorMessage("message.error.option.wrong.ticket", this);
                return false;
            }

            if (symbolData.isCashItem()) {
                OEViewLogUtil.showErrorMessage("message.error.fx.wrong.ticket", this);
                return false;
            }

            // Two account checks: a toolbar combo, when present, must have a selection, and
            // getAccountInfo must return an account. Either failure goes through
            // missingValueError.
            if (oetb != null) {
                AccountComboBox combo = oetb.getAccountComboBox();
                if (combo != null) {
                    OEMessageAccount acct = combo.getSelectedAccount();
                    if (acct == null) {
                        throw new ValueUndefinedException(24, "Account", null);
                    }
                }
            }

            currentAccount = getAccountInfo();
            if (currentAccount == null) {
                throw new ValueUndefinedException(24, "Account", null);
            }

            OEMessage targetMessage = OEMessageFactory.createOEMessage(new OEFieldLong(36897, 0));

            targetMessage.addField(new OEFieldDateTime(434, buttonTimeL));

            createTargetField.addCreateTargetSymbolFields(targetMessage, symbolData);

            targetMessage.addField(new OEFieldTradeType(tradeType));

            targetMessage.addField(createField(22, sizeLabel.getText(), sizeField));

            OEFieldOrderType orderTypeField = null;

            if (overrideOrderType != null) {
                orderTypeField = new OEFieldOrderType(overrideOrderType.intValue());
            }
            else {
                orderTypeField = getOrderType();
            }

            targetMessage.addField(orderTypeField);

            // Override path: type 0 adds no price and type 1 adds overridePrice as field 61. Any
            // other override type sends no price and ignores the layout price fields.
            if (overrideOrderType != null) {
                if (overrideOrderType.intValue() == 0) {
                    // a market order carries no price
                }
                else if (overrideOrderType.intValue() == 1) {
                    // overridePrice must be non-null for type 1. A null ends in the
                    // NullPointerException handler and an orderError, and nothing is sent.
                    targetMessage.addField(new OEFieldDouble(61, overridePrice.doubleValue()));
                }
            }
            else {

                // Order types displayed as market carry no price. Otherwise the side's own limit
                // field wins when the layout uses it, and the shared limitPriceField is the
                // fallback.
                if (!OEFieldOrderType.isDisplayAsMKT(orderTypeField.getInteger())) {
                    if (OEFieldTradeType.isBuyType(tradeType) && isBuyLimitPriceFieldUsed()) {
                        addPrice(targetMessage, orderTypeField, buyLimitPriceField, stopPriceField);
                    }
                    else if (OEFieldTradeType.isSellType(tradeType) && isSellLimitPriceFieldUsed()) {
                        addPrice(targetMessage, orderTypeField, sellLimitPriceField, stopPriceField);
                    }
                    else {
                        addPrice(targetMessage, orderTypeField, limitPriceField, stopPriceField);
                    }
                }

            }

            createTargetField.addCreateTargetTerm(targetMessage, expireCombo);

            targetMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
            targetMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));

            // replaceField rather than addField, so account type 4 overrides any account-type
            // field already in the message for trade types 3 and 6.
            if ((tradeType == 3) || (tradeType == 6)) {
                targetMessage.replaceField(new OEFieldAccountType(4));
            }

            // Trade type 99 gets the same account-type override as 3 and 6.
            if (tradeType == 99) {
                targetMessage.replaceField(new OEFieldAccountType(4));
            }

            createTargetField.addCreateTargetRefID(targetMessage);

            fieldUsed = isLayoutFieldUsed("field.special.instructions");
            if (fieldUsed) {
                createTargetField.addCreateTargetNotes(targetMessage, symbolData, specialHandlingInstructions);
            }

            if (createTargetSettings.isSetTargetDestination()) {
                targetMessage.addField(createField(42, destinationLabel.getText(), destinationCombo, true));

                // A custom destination name takes precedence over the combo's destination for
                // field 36969.
                if (isCustomDest && customDestName != null) {
                    targetMessage.addField(new OEFieldString(36969, customDestName));
                }
                else {
                    // Must come after field 42 is added above, since it reads that value back to
                    // fill field 36969.
                    String dest = targetMessage.getString(42);
                    targetMessage.addField(new OEFieldString(36969, dest));
                }
            }

            if (customTicket != null) {
                OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
                if (onSend != null) {
                    if (onSend.isShowVisualEffectOnSend() && sweepOverLayerUI != null) {
                        sweepOverLayerUI.triggerWave(getTradeTypeColor(tradeType));
                    }
                }
            }

            createTargetField.doCreateTargetAndCycle(symbolData, targetMessage);

            complete = true;
        }
        catch (ValueIncorrectException vie) {
            incorrectValueError(vie);
        }
        catch (ValueUndefinedException vue) {
            missingValueError(vue);
        }
        catch (NullPointerException npe) {
            npe.printStackTrace();
            orderError();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            orderError();
        }

        // Only after a successful send: failures leave the special instructions and the
        // create-target selection as they were.
        if (complete) {

            fieldUsed = isLayoutFieldUsed("field.special.instructions");
            // Resets the special instructions only when the settings included target notes.
            if (fieldUsed && (createTargetSettings.isSetTargetInternalNotes() || createTargetSettings.isSetTargetExternalNotes())) {
                updateSpecialHandlingInstructions(null, true);
            }

            // Leaves create-target checked only if the custom ticket settings ask to keep it.
            if (createTargetSettings.isKeepCreateTargetSelected()) {
                createTargetField.setSelected(true);
            }
            else {
                createTargetField.setSelected(false);
            }
        }

        return complete;
    }

    @Override
    protected void createTargetStateChanged(boolean createTargetSelected) {
        updateSideButtonsWithTarget(getTargetPluginSelectedTarget());
    }

    private void updateTradeButtonsForCreateTargetState() {
        // Skipped for change tickets and where create-target is unsupported.
        if (createTargetField.isSupported() && !isChangeTicket) {
            boolean selected = createTargetField.isSelected();
            buyButton.setCreateTargetMode(selected);
            sellButton.setCreateTargetMode(selected);
            // Reasserts each side button's enabled state after the mode switch. Every control
            // below copies its state from these two buttons.
            buyButton.setEnabled(buyButton.isEnabled());
            sellButton.setEnabled(sellButton.isEnabled());
            // The combined button is enabled if either side is enabled, and the send button
            // follows it.
            buySellButton.setEnabled(buyButton.isEnabled() || sellButton.isEnabled());

            buyRadio.setEnabled(buyButton.isEnabled());
            sellRadio.setEnabled(sellButton.isEnabled());

            buyToggle.setEnabled(buyButton.isEnabled());
            sellToggle.setEnabled(sellButton.isEnabled());

            sendButton.setEnabled(buySellButton.isEnabled());

            if (isBuyLimitPriceFieldUsed()) {
                // A side-specific limit field is editable only while its side button is both
                // enabled and visible.
                buyLimitPriceField.setEnabled(buyButton.isEnabled() && buyButton.isVisible());
            }

            if (isSellLimitPriceFieldUsed()) {
                sellLimitPriceField.setEnabled(sellButton.isEnabled() && sellButton.isVisible());
            }

            if (isLayoutFieldUsed("field.special.instructions")) {
                specialHandlingInstructions.setAlwaysAllow(selected);
            }
        }
    }

    protected class FuturesTermComboBox extends OETermComboBox {

        public FuturesTermComboBox() {
            super();
        }

        @Override
        protected void notifyGTDEndUpdated() {
            updateExpireGTDLabel();
        }
    }

    private void updateExpireGTDLabel() {

        String display = "";
        String tooltip = null;
        StringBuilder builder = new StringBuilder();

        if (expireCombo.isGTD()) {

            String displayExch = null;
            String displayLocal = "";

            OEFieldDateTime gtdEnd = expireCombo.getGTDEndDate();

            if (gtdEnd != null) {

                boolean showTime = true;
                OEFieldDestination dest = this.getSelectedDestination();
                if (dest != null) {
                    // Shows the date only when the destination lacks allows(512) but has
                    // allows3(8192); otherwise date and time.
                    if (!dest.allows(512) && dest.allows3(8192)) {
                        showTime = false;
                    }
                }

                SymbolData sd = getOrderSymbolData();
                ExchangeCode exchangeCode = SymbolDataUtil.getSymbolExchangeCode(sd);
                TimeZone exchangeTz = SymbolDataUtil.getSymbolExchangeTimeZone(sd);
                // The stored value is read as a New York time. The local text uses the formatter's
                // default zone, and the exchange text re-formats the same instant in the exchange
                // zone. For example, 16:00 New York shows as 15:00 for a Chicago exchange.
                Date date = gtdEnd.getDate(TimeZone.getTimeZone("America/New_York"));

                if (showTime) {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("M/d/yy  HH:mm:ss  z");
                    displayLocal = dateTimeFormat.format(date);

                    if (exchangeTz != null) {
                        dateTimeFormat.setTimeZone(exchangeTz);
                        displayExch = dateTimeFormat.format(date);
                    }
                }
                else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yy  z");
                    displayLocal = dateFormat.format(date);

                    if (exchangeTz != null) {
                        dateFormat.setTimeZone(exchangeTz);
                        displayExch = dateFormat.format(date);
                    }
                }

                // The label shows "Exch:<name>  <time>". The tooltip adds the local time only when
                // it differs. With no exchange zone, the label shows the local time and the
                // tooltip is cleared.
                if (displayExch != null) {
                    builder.append("Exch:");
                    if (exchangeCode != null) {
                        builder.append(exchangeCode.getExchangeName());
                    }
                    builder.append("  ").append(displayExch);
                    display = builder.toString();

                    if (displayLocal != null && Util.notEqual(displayLocal, displayExch)) {
                        builder.append("  ( ").append("Local  ").append(displayLocal).append(" )");
                    }
                    tooltip = builder.toString();
                }
                else if (displayLocal != null) {
                    builder.append("Local  ").append(displayLocal);
                    display = builder.toString();
                }

            }
        }

        // expireGTDLabel starts null, so it must be created before any GTD update reaches here.
        // When not GTD, or with no end date, the label is blanked.
        expireGTDLabel.setText(display);
        expireCombo.setToolTipText(tooltip);
        // Repacks because the label text length changes with the format chosen above.
        packVertically();
    }

    private void updateBuySellButtonLabels(SymbolData sd) {

        // LME future spreads relabel all three side-control sets as Borrow/Lend, and only this
        // branch asks for a repack.
        if (SymbolDataUtil.isLMEFutureSpread(sd)) {
            buyButton.setOverrideText("Borrow");
            sellButton.setOverrideText("Lend");
            buyRadio.setText("Borrow");
            sellRadio.setText("Lend");
            buyToggle.setText("Borrow");
            sellToggle.setText("Lend");
            packIfLarger(true, false);

        }
        else {
            buyButton.clearOverrideText();
            sellButton.clearOverrideText();
            buyRadio.setText(BUY_STRING);
            sellRadio.setText(SELL_STRING);
            buyToggle.setText(BUY_STRING);
            sellToggle.setText(SELL_STRING);
        }
        // Runs on both branches so the combined button picks up the new side text.
        updateBuySellButton();
    }

    @Override
    public OECustomTicket getCustomTicket() {
        return customTicket;
    }

    @Override
    public String doOrderTicketUpdateDestAction(Object destObject) {

        String error = null;

        // Change tickets ignore destination updates and report no error.
        if (isChangeTicket()) {
            return null;
        }

        // Raised only for the duration of setSelectedItem. The finally block guarantees it drops
        // back to false even if the selection throws.
        inOrderTicketUpdateDestAction = true;

        try {

            destinationCombo.setSelectedItem(destObject);

        }
        finally {
            inOrderTicketUpdateDestAction = false;
        }

        return error;
    }

    @Override
    public String doOrderTicketUpdateSideAction(int side) {

        if (isChangeTicket()) {
            return null;
        }

        boolean supported = false;

        TradeType ttype = null;

        // Only 1 (BUY) and 2 (SELL) are supported. 99, 3 and 6 are recognised only to name them in
        // the refusal, and any other value gets the generic message.
        if (side == 1) {
            ttype = TradeType.BUY;
            supported = true;
        }
        else if (side == 2) {
            ttype = TradeType.SELL;
            supported = true;
        }
        else if (side == 99) {
            ttype = TradeType.BUY_COVER;
        }
        else if (side == 3) {
            ttype = TradeType.SELL_SHORT;
        }
        else if (side == 6) {
            ttype = TradeType.SELL_SHORT_EXEMPT;
        }

        if (!supported) {
            if (ttype == null) {
                return "Unable to Update Side - unsupported trade type (side) " + side;
            }
            return "Unable to Update Side - futures ticket does not support " + ttype.getName();
        }

        NTarget target = getTargetPluginSelectedTarget();

        // A selected target owns the side: requesting its own side is a silent no-op, and any
        // other side is refused.
        if (target != null) {
            int targetSide = target.getSide();
            if (side == targetSide) {
                return null;
            }
            else {
                return "Unable to Update Side to " + ttype.getName() + " - the order Target controls the side";
            }

        }

        boolean hasSideSelectorControls = isLayoutFieldUsed("button.buy.sell") || isLayoutFieldUsed("toggle.button.buy")
                || isLayoutFieldUsed("toggle.button.sell");
        if (!hasSideSelectorControls) {
            return "Unable to Update Side - the current ticket controls do not support pre-selecting the Side";
        }

        String error = null;

        if (side == 1) {

            // BUY needs either the buy toggle or the combined buy/sell button in the layout.
            // Selecting the radio drives the rest through updateBuySellButton.
            if (!isLayoutFieldUsed("toggle.button.buy") && !isLayoutFieldUsed("button.buy.sell")) {
                error = "Unable to Update Side to BUY";
            }
            else {
                buyRadio.setSelected(true);
                updateBuySellButton(true);
            }

        }
        else if (side == 2) {

            if (!isLayoutFieldUsed("toggle.button.sell") && !isLayoutFieldUsed("button.buy.sell")) {
                error = "Unable to Update Side to SELL";
            }
            else {
                sellRadio.setSelected(true);
                updateBuySellButton(true);
            }
        }

        return error;
    }

    private int lastSelectedTradeType = -1;

    private void selectedTradeTypeChanged() {

        int side = -1;

        TradeType ttype = this.getSelectedTradeType();
        if (ttype != null) {
            side = ttype.getValue();
        }

        // Reacts only to an actual change of side. The side is -1 when neither radio is selected,
        // so a first call with no selection does nothing.
        if (lastSelectedTradeType != side) {
            lastSelectedTradeType = side;
            cycleDestRecommendMessage(17);
            cycleIOISide();
            this.updatePMSComplianceOrderPlugin();
        }

    }

    public TradeType getSelectedTradeTypeForPriceDefaults() {
        TradeType ttype = null;

        // Returns null when the layout has no side selector, even if a radio happens to be
        // selected.
        if (isLayoutFieldUsed("button.buy.sell") || isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")) {

            if (sellRadio.isSelected()) {
                ttype = TradeType.SELL;
            }
            else if (buyRadio.isSelected()) {
                ttype = TradeType.BUY;
            }
        }

        return ttype;
    }

    /**
     * The flag is ignored; this always applies the layout check of
     * getSelectedTradeTypeForPriceDefaults.
     */
    public TradeType getSelectedTradeType(boolean ifHasBuySellSelectorField) {
        return getSelectedTradeTypeForPriceDefaults();
    }

    public TradeType getSelectedTradeType() {

        TradeType ttype = null;
        // Sell is tested before buy. Null when neither radio is selected.
        if (sellRadio.isSelected()) {
            ttype = TradeType.SELL;
        }
        else if (buyRadio.isSelected()) {
            ttype = TradeType.BUY;
        }

        return ttype;
    }

}
