package com.rentazo.fa.view.oe.options;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOptionExerciseType;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.ValueIncorrectException;
import com.rentazo.fa.view.oe.ValueUndefinedException;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.util.StringOut;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Order ticket for options. Orders can be sent directly or turned into a create-target request.
 * Layout and behaviour depend on the chosen Style and, for CUSTOM, on the custom ticket settings.
 */
public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier,
        HasExampleImportTemplate {

    /**
     * Each style carries the label returned by getOrderSourceTicketStyle.
     */
    public enum Style {
        BUY_SELL_PLAIN_BUTTONS("Style A"),
        CALL_PUT_RADIO_BUTTONS("Style B"),
        BUY_SELL_PLAIN_BUTTONS_REVERSED("Style C"),
        CUSTOM("Custom");

        private final String orderSourceTicketStyle;

        private Style(String orderSourceTicketStyle) {
            this.orderSourceTicketStyle = orderSourceTicketStyle;
        }

        public String getOrderSourceTicketStyle() {
            return orderSourceTicketStyle;
        }
    }

    //Label components
    private final JLabel destLabel = new MinJLabel(OptionsStrings.DEST_LABEL);

    // Option Buttons
    private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);
    private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);
    private final List<JButton> tradeTypeButtons = new ArrayList<>();

    // Trade Buttons
    private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);
    private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);
    private final TradeTypeButton buySellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);

    //toggle buttons
    protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1,
            buyButton);
    protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2,
            sellButton);

    final QuickTradeComboBox sidePositionCombo;

    // Controls for combo box menu
    private final JComboBox expMonthCombo;
    private final NJComboBox strikePriceCombo;

    private final JComboBox positionCombo;
    private final NeoDestinationComboBox destinationCombo;
    private final OETermComboBox expireCombo;
    private final OrderTypeComboBox orderTypeCombo;
    protected final SpinnerSkin.StyledSizeSpinner sizeField;

    protected SpecialHandlingInstructions specialHandlingInstructions;
    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI;
    private final CreateTargetTicket createTargetField;
    private Style style;

    private boolean isCustomTicket;
    private OECustomTicket customTicket;

    private boolean inOrderTicketUpdateDestAction;

    /**
     * Snapshot of one order request, run later. A null override field means the value is read from
     * the ticket's own controls instead.
     */
    private class DoOrder implements Runnable {

        final SymbolData optionSymbolData;
        final SymbolData underlierSymbolData;
        final OptionData optionData;
        private final int tradeType;
        final Integer overrideOptionPosition;
        final Integer overrideOrderType;
        final Double overridePrice;
        final boolean createTarget;

        public DoOrder(SymbolData optionSymbolData, SymbolData underlierSymbolData, OptionData optionData, int tradeType, Integer optionPosition,
                       Integer overrideOrderType, Double overridePrice, boolean createTarget) {
            this.optionSymbolData = optionSymbolData;
            this.underlierSymbolData = underlierSymbolData;
            this.optionData = optionData;
            this.tradeType = tradeType;
            this.overrideOptionPosition = optionPosition;
            this.overrideOrderType = overrideOrderType;
            this.overridePrice = overridePrice;
            this.createTarget = createTarget;
        }

        @Override
        public void run() {
            doOrderCheckErrors(this);
        }
    }

    /**
     * Builds and submits a create-target message from the order data and the ticket's controls. It
     * returns true only when doCreateTargetAndCycle has returned without throwing. Validation
     * failures show an error dialog and return false. Exceptions thrown inside the try are
     * reported through the matching error handler and also yield false.
     */
    protected boolean handleCreateTarget(DoOrder orderData) {
        boolean complete = false;
        boolean fieldUsed = false;

        OEToolBar oetb = getToolBar();
        OEMessageAccount currentAccount = null;
        // Read before the try, so customTicket must be non-null here; a NullPointerException on
        // this line is not caught below.
        OECustomTicket.CreateTargetSettings createTargetSettings = customTicket.getCreateTargetSettings();

        try {
            // Taken first, so the message's time stamp reflects the start of handling rather than
            // the end of validation.
            long buttonTimeL = OEServerConnection.getOEServerDateTimeBestGuess();

            if (!OEServerConnection.isConnected()) {
                return processErrorMessage("Not connected to order entry server");
            }

            final OptionData optionData = orderData.optionData;
            final SymbolData optionSymbolData = orderData.optionSymbolData;
            final SymbolData underlierSymbolData = orderData.underlierSymbolData;

             currentAccount = getAccountInfo();

            ExpireMonthComboBoxItem expirationItem = null;
            StrikePriceComboBoxItem strikeItem = null;

            if (optionSymbolData == null || optionSymbolData.getTSymInfo() == null) {
                return processErrorMessage("Missing Option SymbolData");
            }
            if (optionData == null) {
                return processErrorMessage("Missing OptionData");
            }
            if (underlierSymbolData == null) {
                return processErrorMessage("Missing Underlier SymbolData");
            }
            // When attribute 3868 is absent, the option attributes are filled in from the option
            // data before any field is read.
            if (optionSymbolData.getAttribute(3868) == null) {
                optionData.addOptionDataAttribute(optionSymbolData);
            }

            if (currentAccount == null) {
                return processErrorMessage(OptionsStrings.resourceHandler.getString("errorAccount"));
            }

            Object expMonth = this.expMonthCombo.getSelectedItem();

            if ((expMonth instanceof ExpireMonthComboBoxItem) == false) {
                return processErrorMessage(OptionsStrings.resourceHandler.getString("errorExpMonth"));
            }
            expirationItem = (ExpireMonthComboBoxItem) expMonth;

            strikeItem = (StrikePriceComboBoxItem) this.strikePriceCombo.getSelectedItem();

            if (strikeItem == null || strikeItem.getOptionData() == null) {
                return processErrorMessage(OptionsStrings.resourceHandler.getString("errorStrikePrice"));
            }

            String strikeStr = strikeItem.toString();
            // Only affects the log line below. Each pair of spaces becomes one, e.g. "50  C"
            // becomes "50 C". A run of three spaces still leaves two.
            strikeStr = strikeStr.replace("  ", " ");

            StringOut.println("Options Order Started...");
            StringOut.println("   Underlier Symbol Data: " + underlierSymbolData.toString());
            StringOut.println("   Option Symbol Data:    " + optionSymbolData.toString());
            StringOut.println("   Option Data:           " + optionData.toString());
            StringOut.println("   Expiration Date:       " + expirationItem.toString() + " [" + expirationItem.getOEMonthString() + ", "
                    + expirationItem.getOEDayString() + "]");
            StringOut.println("   Strike Price:          " + strikeStr + " [" + strikeItem.getStrikePrice() + "]");
            StringOut.println("   Call / Put:            " + (optionData.isCall() ? "Call" : "Put"));

            // A toolbar account combo with nothing selected rejects the order even if
            // getAccountInfo returned an account. This path throws, so it ends in
            // missingValueError rather than a dialog from processErrorMessage.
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

            // position field is optional for non-OPRA option symbols
            String posStr = this.positionCombo.getSelectedItem().toString();
            // A blank position is rejected only for OPRA symbols, and only when the order data
            // carries no position override.
            if (optionSymbolData.isOptionOPRA() && posStr.equals(OptionsStrings.POS_BLANK_LABEL) && orderData.overrideOptionPosition == null) {
                return processErrorMessage(OptionsStrings.resourceHandler.getString("errorPosition"));
            }

            OEMessage targetMessage = OEMessageFactory.createOEMessage(new OEFieldLong(36897, 0));

            targetMessage.addField(new OEFieldDateTime(434, buttonTimeL));
            createTargetField.addCreateTargetSymbolFields(targetMessage, optionSymbolData);

            String optionSymbolStr = getOptionSymbolString(optionSymbolData);
            if (optionSymbolStr == null) {
                return processErrorMessage(OptionsStrings.resourceHandler.getString("errorSymbol"));
            }

            targetMessage.replaceField(new OEFieldString(19, optionSymbolStr));

            String underlierSymbolStr = underlierSymbolData.getRentazoSymbol();

            if (underlierSymbolStr != null) {
                targetMessage.replaceField(new OEFieldString(388, underlierSymbolStr));
                targetMessage.replaceField(new OEFieldExchange(694, underlierSymbolData.getExchangeInt()));
            }

            // If attribute 116 is missing, the dereference below throws and the order ends in
            // orderError.
            PriceAD underlierPriceAD = ((PriceAD) underlierSymbolData.getAttribute(116));
            double underlierPrice = underlierPriceAD.getDoubleValue();
            targetMessage.addField(new OEFieldDouble(687, underlierPrice));

            String expireDate = optionData.getExpireDayOEString();

            targetMessage.addField(new OEFieldString(377, optionData.getExpireMonthOEString()));

            targetMessage.addField(new OEFieldString(836, expireDate));
            targetMessage.addField(new OEFieldDouble(379, strikeItem.getStrikePrice()));

            // The day number is the expire-day string from index 6 onward; an eight-character
            // string yields its last two characters. Any failure here, whether the string is
            // short, null or not numeric, is logged and field 830 is left out. The order still
            // continues.
            try {
                String expireDD = expireDate.substring(6);
                targetMessage.replaceField(new OEFieldLong(830, Integer.parseInt(expireDD)));
            } catch (Exception e) {
                StringOut.printException(e);
            }

            // 1 for a call, 0 for a put.
            int putCall = 0;
            if (optionData.isCall()) {
                putCall = 1;
            }

            targetMessage.addField(new OEFieldLong(378, putCall));
            targetMessage.addField(new OEFieldOptionExerciseType(1397, optionData.getExerciseType()));

            Integer optionPosition = null;

            //an explicit position in the order data overrides the combo selection
            if (orderData.overrideOptionPosition != null) {
                // Only 0 and 1 move the combo, to OPEN and CLOSE. Any other override value is
                // still sent unchanged in field 376.
                optionPosition = orderData.overrideOptionPosition;
                if (orderData.overrideOptionPosition.intValue() == 0)
                    this.positionCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
                else if (orderData.overrideOptionPosition.intValue() == 1)
                    this.positionCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
            } else {
                // A selection that is neither OPEN nor CLOSE, such as the blank entry, leaves
                // optionPosition null. Both position fields are then omitted.
                String positionStr = this.positionCombo.getSelectedItem().toString();
                if (OptionsStrings.OPEN_LABEL.compareTo(positionStr) == 0) {
                    optionPosition = 0;
                } else if (OptionsStrings.CLOSE_LABEL.compareTo(positionStr) == 0) {
                    optionPosition = 1;
                }
            }

            if (optionPosition != null) {
                targetMessage.addField(new OEFieldLong(376, optionPosition.intValue()));
                // Any value other than 0 is sent as "CLOSE".
                String optionPositionStr = optionPosition.intValue() == 0 ? "OPEN" : "CLOSE";
                targetMessage.setString(36944, optionPositionStr);
            }

            // The spinner value is truncated to a whole number of contracts, e.g. 5.9 becomes 5.
            Number sizeInt = (Number) this.sizeField.getValue();
            int contracts = sizeInt.intValue();

            targetMessage.addField(new OEFieldLong(22, contracts));
            targetMessage.addField(new OEFieldTradeType(orderData.tradeType));

            OEFieldOrderType orderTypeField = null;

            if (orderData.overrideOrderType != null) {
                orderTypeField = new OEFieldOrderType(orderData.overrideOrderType.intValue());
            } else {
                orderTypeField = ((OEFieldOrderType) this.orderTypeCombo.getSelectedItem());
            }

            int orderType = orderTypeField.getInteger();

            // With an override, only order type 1 gets a price, and it comes from overridePrice,
            // which must then be non-null. Without an override, type 1 is priced from the ticket
            // unless the type displays as a market order.
            if (orderData.overrideOrderType != null) {
                if (orderType == 0) {
                    //do nothing
                } else if (orderType == 1) {
                    targetMessage.addField(new OEFieldDouble(61, orderData.overridePrice.doubleValue()));
                }
            } else {
                if (!OEFieldOrderType.isDisplayAsMKT(orderTypeField.getInteger())) {
                    if (orderType == 1) {
                        addPrice(targetMessage, orderData.tradeType, orderTypeField);
                    }
                }
            }
            createTargetField.addCreateTargetTerm(targetMessage, this.expireCombo);
            targetMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
            targetMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
            createTargetField.addCreateTargetRefID(targetMessage);

            fieldUsed = isLayoutFieldUsed("field.special.instructions");
            if (fieldUsed) {
                createTargetField.addCreateTargetNotes(targetMessage, optionSymbolData, this.specialHandlingInstructions);
            }

            // Field 36969 gets the custom destination name when one is active. Otherwise it gets a
            // copy of the field 42 value just added.
            if (createTargetSettings.isSetTargetDestination()) {
                // destination - also store the destination name in field 36969
                targetMessage.addField(createField(42, this.destLabel.getText(), this.destinationCombo, true));
                if (isCustomDest && customDestName != null)
                    targetMessage.addField(new OEFieldString(36969, customDestName));
                else {
                    String dest = targetMessage.getString(42);
                    targetMessage.addField(new OEFieldString(36969, dest));
                }
            }

            if (customTicket != null) {
                final OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
                // The wave runs only when the send option is on and the layer exists.
                if (onSend != null && onSend.isShowVisualEffectOnSend() && sweepOverLayerUI != null)
                    sweepOverLayerUI.triggerWave(getTradeTypeColor(orderData.tradeType));
            }

            // Kept last, so complete is set only after the request has actually been handed off.
            createTargetField.doCreateTargetAndCycle(optionSymbolData, targetMessage);

            complete = true;

        } catch (ValueIncorrectException vie) {
            incorrectValueError(vie);
        } catch (ValueUndefinedException vue) {
            missingValueError(vue);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            orderError();
        } catch (Exception ex) {
            ex.printStackTrace();
            orderError();
        }

        // After success, the special instructions are cleared only if notes were copied into the
        // target. The create-target check box is then set from the keep-selected setting.
        if (complete) {
            fieldUsed = isLayoutFieldUsed("field.special.instructions");

            if (fieldUsed && (createTargetSettings.isSetTargetInternalNotes() || createTargetSettings.isSetTargetExternalNotes())) {
                this.updateSpecialHandlingInstructions(null, true);
            }

            if (createTargetSettings.isKeepCreateTargetSelected()) {
                this.createTargetField.setSelected(true);
            } else {
                this.createTargetField.setSelected(false);
            }
        }

        return complete;

    }

    @Override
    protected void createTargetStateChanged(boolean createTargetSelected) {
        // The flag is not used. The side buttons are refreshed from the target plugin's current
        // selection.
        updateSideButtonsWithTarget(getTargetPluginSelectedTarget());
    }


    /**
     * Runs only when create target is supported. In create-target mode the buttons and toggles
     * report themselves as enabled, so the mode is set before their enabled state is re-applied.
     */
    private void updateTradeButtonsForCreateTargetState() {
        if (this.createTargetField.isSupported()) {
            final boolean selected = this.createTargetField.isSelected();

            this.buyButton.setCreateTargetMode(selected);
            this.sellButton.setCreateTargetMode(selected);

            //force it to be enabled/disabled in preparation for create target mode change
            this.buyButton.setEnabled(this.buyButton.isEnabled());
            this.sellButton.setEnabled(this.sellButton.isEnabled());

            // The combined button is usable whenever either side is.
            this.buySellButton.setEnabled(this.buyButton.isEnabled() || this.sellButton.isEnabled());

            // Radios mirror the side buttons so they cannot offer a side the buttons refuse.
            this.buyRadio.setEnabled(this.buyButton.isEnabled());
            this.sellRadio.setEnabled(this.sellButton.isEnabled());

            buyToggle.setCreateTargetMode(selected);
            sellToggle.setCreateTargetMode(selected);

            //invoke this just to enable/disable it for current state
            buyToggle.setEnabled(buyToggle.isEnabled());
            sellToggle.setEnabled(sellToggle.isEnabled());

            this.sidePositionCombo.setCreateTargetMode(selected);

            if (isLayoutFieldUsed("field.special.instructions")) {
                this.specialHandlingInstructions.setAlwaysAllow(selected);
            }
        }
    }

    /**
     * Always returns false, so validation steps can return this call directly.
     */
    private boolean processErrorMessage(String errorMessage) {
        JOptionPane.showMessageDialog(this, errorMessage, OptionsStrings.TITLE, JOptionPane.ERROR_MESSAGE);
        return false;
    }

    public boolean isCustomTicket() {
        // All three must hold: the CUSTOM style, a loaded custom ticket and the custom flag.
        return Style.CUSTOM.equals(style) && customTicket != null && isCustomTicket;
    }

    @Override
    public OECustomTicket getCustomTicket() {
        return customTicket;
    }

    /*
    * --------------------------------------------------------------------------
    * Sub Classes
    * --------------------------------------------------------------------------
    */
    // toggle button mirroring the state of a trade type button
    protected class TradeTypeToggleButton extends NColoredToggleButton {

        private TradeTypeButton tradeButton = null;
        private boolean isCreateTargetMode = false;
        private boolean enabledForTarget = true;
        private int tradeType = 0;

        public TradeTypeToggleButton(String text, int tradeType, TradeTypeButton tradeButton) {
            super(text);
            this.tradeType = tradeType;
            this.tradeButton = tradeButton;
        }

        private void doTrade() {
            // Checks only the custom flag, not the full isCustomTicket() test.
            if (!OptionsTicket.this.isCustomTicket)
                return;

            OptionsTicket.this.resetFocusAndSendOrder(this.tradeType, null, null, null, true);
        }

        @Override
        public Color getBackground() {
            // An unselected toggle always uses the look-and-feel colours. Colours copied from the
            // trade button show only while selected.
            Color bgColor = super.getBackground();

            if (!isSelected()) {
                bgColor = LAFSettings.getButtonBgColor();
            }
            return bgColor;
        }

        @Override
        public Color getForeground() {
            Color fgColor = super.getForeground();

            if (!isSelected()) {
                fgColor = LAFSettings.getButtonFgColor();
            }

            return fgColor;
        }

        public int getTradeType() {
            return tradeType;
        }

        public boolean isEnabledForTarget() {
            return enabledForTarget;
        }

        public void setEnabledForTarget(boolean enabledForTarget) {
            this.enabledForTarget = enabledForTarget;
        }

        public boolean isCreateTargetMode() {
            return isCreateTargetMode;
        }

        public void setCreateTargetMode(boolean isCreateTargetMode) {
            this.isCreateTargetMode = isCreateTargetMode;
        }

        /**
         * Reports true in create-target mode and enabledForTarget otherwise. A value passed to
         * setEnabled does not change what this returns.
         */
        @Override
        public boolean isEnabled() {
            if (isCreateTargetMode()) {
                return true;
            }
            return isEnabledForTarget();
        }

        /**
         * Matches the widest TradeTypeButton in tradeTypeButtons, with a floor of 50 pixels.
         * Entries of other button types are skipped.
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension pref = getSuperPreferredSize();

            JButton button;
            Dimension dim;

            for (Iterator<JButton> iter = tradeTypeButtons.iterator(); iter.hasNext(); ) {
                button = iter.next();
                if (!(button instanceof TradeTypeButton)) {
                    continue;
                }

                dim = ((TradeTypeButton) button).getSuperPreferredSize();
                if (dim.width > pref.width) {
                    pref.width = dim.width;
                }
            }

            if (pref.width < 50) {
                pref.width = 50;
            }

            return pref;
        }

        @Override
        public Dimension getMinimumSize() {
            // Capped at 40 pixels so the layout can shrink the toggle below its preferred width. A
            // smaller minimum is kept as is.
            Dimension min = super.getMinimumSize();
            if (min.width > 40) {
                min.width = 40;
            }

            return min;
        }

        /**
         * Size without the widening above, so other buttons can compare against it without
         * recursing.
         */
        public Dimension getSuperPreferredSize() {
            return super.getPreferredSize();
        }

        public void updateState() {
            updateEnabledState();
            setBackground(tradeButton.getBackground());
            setForeground(tradeButton.getForeground());
        }

        private boolean updateEnabledState() {
            // Enabled only for a custom ticket that is not a change ticket, and only while the
            // mirrored trade button is enabled.
            boolean enabled = tradeButton.isEnabled() && OptionsTicket.this.isCustomTicket()
                    && !OptionsTicket.this.isChangeTicket();
            setEnabled(enabled);
            setVisible(tradeButton.isVisible());
            return enabled;
        }
    }

    /**
     * True only on a custom ticket whose layout uses a side control, and only when its misc
     * settings ask for it. Otherwise false.
     */
    private boolean isToggleTradeButtonsWithSide() {
        boolean toggleTradeButtons = false;

        if (customTicket != null &&
                (isLayoutFieldUsed("button.buy.sell") || isLayoutFieldUsed("radio.buy.sell") ||
                        isLayoutFieldUsed("field.side.position.combo") || isLayoutFieldUsed("toggle.button.buy") ||
                        isLayoutFieldUsed("toggle.button.sell"))) {
            final OECustomTicket.MiscSettings misc = customTicket.getMiscSettings();
            toggleTradeButtons = misc.isToggleTradeButtonsWithSide();
        }

        return toggleTradeButtons;
    }

    @Override
    public String doOrderTicketUpdateDestAction(Object destObject) {
        String error = null;

        // Change tickets keep their destination.
        if (isChangeTicket()) {
            return null;
        }

        // Set while the destination is changed in code, so listeners can tell it apart from a user
        // selection. The finally block clears it even if the selection throws.
        inOrderTicketUpdateDestAction = true;
        try {
            destinationCombo.setSelectedItem(destObject);
        } finally {
            inOrderTicketUpdateDestAction = false;
        }

        return error;
    }
}
