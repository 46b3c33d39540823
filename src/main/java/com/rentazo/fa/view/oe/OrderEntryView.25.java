package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldDateTime;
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
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.Util;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JLabel;

public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate
{
    protected final JLabel jlSize = new LAFFocusLabel(OrderEntryStrings.SIZE_STRING);
    protected final JLabel jlDestination = new LAFFocusLabel(OrderEntryStrings.DEST_STRING);
    protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
    protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final PriceButton jbBid = new PriceButton(" ", "price.button.bid");
    protected final OETermComboBox jcbExpire = new OETermComboBox(this);
    private final List<SidePlusPriceButton> sidePlusPriceButtons = new ArrayList<SidePlusPriceButton>();
    final JButton jbSend = new NColoredTextButton(OrderEntryStrings.SEND_ENTER_BUTTON_STRING);

    protected HeldCheckBox jcbHeld = new HeldCheckBox();

    protected SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();
    protected CreateTargetTicket createTargetField = new CreateTargetTicket(this);

    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;

    private boolean accountAllowsBuyCover = true;
    private boolean accountAllowsSellShort = true;

    private boolean isChangeOrder = false;

    /**
     * Read once when the view is constructed. Later changes to the user's market data setting do
     * not affect this view.
     */
    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();

    private OECustomTicket customTicket = null;

    public HeldCheckBox getHeldCheckBox()
    {
        return jcbHeld;
    }

    public JButton getSendButton()
    {
        return jbSend;
    }

    public static class PriceButton extends NColoredButton
    {
        public PriceButton(String text, String name)
        {
            super(text);
            setName(name);
        }

        double price = 0;

        /**
         * Blank text is stored as a single space so the button never gets empty text.
         * getPriceString turns it back into null.
         */
        public void setPrice(double price, String priceString)
        {
            this.price = price;
            if (Util.isEmpty(priceString))
            {
                priceString = " ";
            }
            super.setText(priceString);
        }

        public double getPrice()
        {
            return price;
        }

        /**
         * Returns null, not an empty string, when no price is shown.
         */
        public String getPriceString()
        {
            String text = super.getText();
            if (text != null)
            {
                text = text.trim();
                if (text.length() == 0)
                {
                    text = null;
                }
            }
            return text;
        }

        /**
         * Width is fixed to the width of a sample price plus 6 pixels, so the button does not
         * resize as quotes change. Height still comes from the superclass.
         */
        @Override
        public Dimension getPreferredSize()
        {
            FontMetrics fm = getFontMetrics(getFont());
            int w = fm.stringWidth("99,999.99");
            Dimension pref = super.getPreferredSize();
            pref.width = w + 6;
            return pref;
        }
    }

    /**
     * Combined side-and-price button. Market buttons (orderType 0) send no price; bid or ask
     * buttons (orderType 1) send the price last copied from their PriceButton. Trade types 1, 2, 3
     * and 99 get the Buy, Sell, Short and Cover labels in getBaseText.
     */
    private class SidePlusPriceButton extends NColoredButton
    {
        private int tradeType = -1;
        private int orderType = -1;
        private TradeTypeButton tradeButton = null;
        private PriceButton priceButton = null;
        private final boolean isMkt;
        private final boolean isBid;
        private final boolean isAsk;
        private double price = 0.0f;
        private String baseText = null;

        public SidePlusPriceButton(int side, TradeTypeButton tradeButton)
        {
            this(side, tradeButton, null, false);
        }

        /**
         * A null price button marks a market button.
         */
        public SidePlusPriceButton(int tradeType, TradeTypeButton inTradeButton, PriceButton jbBid, boolean isBidPrice)
        {
            this.tradeType = tradeType;
            this.tradeButton = inTradeButton;
            this.priceButton = jbBid;

            if (jbBid == null)
            {
                isMkt = true;
                orderType = 0;
                isBid = false;
                isAsk = false;

            }
            else
            {
                isMkt = false;
                orderType = 1;
                if (isBidPrice)
                {
                    isBid = true;
                    isAsk = false;
                }
                else
                {
                    isBid = false;
                    isAsk = true;
                }
            }

            setPaintDisabledGray(true);
            addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    doTrade();
                }
            });
        }

        /**
         * Acts only on a custom ticket. The market path passes a null price so no price is sent.
         */
        private void doTrade()
        {
            if (! isCustomTicket())
            {
                return;
            }

            if (isMkt)
            {
                resetFocusDoOrder(new DoOrderParams(tradeType,orderType,null), true);
            }
            else
            {
                resetFocusDoOrder(new DoOrderParams(tradeType,orderType,price), true);
            }
        }

        /**
         * Blank or whitespace-only text clears the custom label, so the default label for the side
         * is used instead.
         */
        public void setText(String defaultText)
        {
            if (Util.isNotEmpty(defaultText, true))
            {
                this.baseText = defaultText.trim();
            }
            else
            {
                this.baseText = null;
            }

            updateDummyLabel();
            updateState();
        }

        /**
         * Measurement label only. It pads the base text with a sample price so the width stays
         * stable whether or not a quote is showing. Without market data no price is ever shown, so
         * no price room is reserved.
         */
        private void updateDummyLabel()
        {
            if (dummyLabel != null)
            {
                String text = getBaseText();

                if (noMarketData)
                {
                    dummyLabel.setText(text + "  ");
                }
                else
                {
                    dummyLabel.setText(text + "  12345.6789  ");
                }
            }
        }

        private Dimension getPrototypePreferredWidth()
        {
            Dimension dim = null;
            if (dummyLabel != null)
            {
                dim = dummyLabel.getPreferredSize();
            }
            return dim;
        }

        /**
         * Reads super.isEnabled so the check uses the state updateEnabledState just set. The price
         * is appended only for bid or ask buttons that are enabled, with market data on and a
         * non-blank price string. For example, "Hit" becomes "Hit  12.34".
         */
        public void updatePrice()
        {
            String priceString = null;
            if (priceButton != null)
            {
                price = priceButton.getPrice();
                priceString = priceButton.getPriceString();
                if (priceString != null)
                {
                    priceString = priceString.trim();
                }
            }

            boolean enabled = super.isEnabled();

            String text = getBaseText();

            if (enabled && (isBid || isAsk) && !noMarketData && Util.isNotEmpty(priceString))
            {
                text = text + "  " + priceString;
            }

            super.setText(text);
        }

        /**
         * Enabled state must be updated before updatePrice, because updatePrice only appends the
         * price when the button is enabled.
         */
        public void updateState()
        {
            updateEnabledState();
            updatePrice();
            setBackground(tradeButton.getBackground());
            setForeground(tradeButton.getForeground());
        }

        /**
         * Returns whether the button may trade, ignoring the side match. When side toggling is on,
         * only the button whose trade type equals the selected trade type is shown and enabled.
         * All of them are hidden when no trade type is selected.
         */
        private boolean updateEnabledState()
        {
            boolean doToggleSideCheck = isToggleTradeButtonsWithSide();
            boolean sideMatches = true;

            boolean enabled = tradeButton.isEnabled() && isCustomTicket() && ! isChangeOrder;
            if (enabled)
            {
                if (! supportsOrderType(this.orderType))
                {
                    enabled = false;
                }
            }

            // Short (3) and Cover (99) are disabled when the account does not allow them, even if
            // every other check passes.
            if (this.tradeType == 3)
            {
                if (! accountAllowsSellShort)
                {
                    enabled = false;
                }
            }

            if (this.tradeType == 99)
            {
                if (! accountAllowsBuyCover)
                {
                    enabled = false;
                }
            }

            if (doToggleSideCheck)
            {
                TradeType selectedTradeType = getSelectedTradeType();
                if (selectedTradeType != null)
                {
                    int side = selectedTradeType.getValue();
                    if (side != tradeType)
                    {
                        sideMatches = false;
                    }
                }
                else
                {
                    sideMatches = false;
                }
                setEnabled(enabled && sideMatches);
                setVisible(sideMatches);
            }
            else
            {
                setEnabled(enabled);
                setVisible(true);
            }

            return enabled;
        }

        public void resetBaseText()
        {
            this.baseText = null;
            updateDummyLabel();
        }

        /**
         * Builds the default label lazily and caches it in baseText. resetBaseText clears the
         * cache so the default is rebuilt. Trade types outside 1, 2, 3 and 99 leave it null.
         */
        private String getBaseText()
        {
            if (baseText == null || baseText.length() == 0)
            {
                String text = null;
                if (isMkt)
                {
                    switch (tradeType)
                    {
                        case 1:
                            text = "Buy MKT";
                            break;
                        case 2:
                            text = "Sell MKT";
                            break;
                        case 3:
                            text = "Short MKT";
                            break;
                        case 99:
                            text = "Cover MKT";
                            break;
                    }
                }
                else
                {
                    switch (tradeType)
                    {
                        case 1:
                            text = isBid ? "Join Bid" : "Take";
                            break;
                        case 2:
                            text = isBid ? "Hit" : "Join Ask";
                            break;
                        case 3:
                            text = isBid ? "Short Bid" : "Short Ask";
                            break;
                        case 99:
                            text = isBid ? "Cover Bid" : "Cover Ask";
                            break;
                    }
                }
                baseText = text;
            }
            return baseText;
        }

        /**
         * The field initializer runs only after the superclass constructor returns, so setFont can
         * be called while this is still null. That is why setFont, updateDummyLabel and
         * getPrototypePreferredWidth all check it for null.
         */
        private JLabel dummyLabel = new JLabel(" Join Ask 12345.6789 ");

        @Override
        public void setFont(Font font)
        {
            if (dummyLabel != null)
            {
                dummyLabel.setFont(font);
            }
            super.setFont(font);
        }

        /**
         * Sizes every button of the same order type to the widest one, so a row does not shift as
         * prices come and go. Non-market buttons also reserve room for a prototype label with a
         * sample price, and the floor is 60 pixels.
         */
        @Override
        public Dimension getPreferredSize()
        {
            Dimension pref = getSuperPreferredSize();
            for (SidePlusPriceButton button : sidePlusPriceButtons)
            {
                if (button != this && this.orderType == button.orderType)
                {
                    Dimension dim = button.getSuperPreferredSize();
                    if (dim.width > pref.width)
                    {
                        pref.width = dim.width;
                    }

                    if (! isMkt)
                    {
                        dim = button.getPrototypePreferredWidth();
                        if (dim != null)
                        {
                            if (dim.width > pref.width)
                            {
                                pref.width = dim.width;
                            }
                        }
                    }
                }

                // This check sits inside the loop, so the button's own prototype width applies
                // only when the list holds at least one button.
                if (! isMkt && dummyLabel != null)
                {
                    Dimension pref2 = dummyLabel.getPreferredSize();
                    if (pref.width < pref2.width)
                    {
                        pref.width = pref2.width;
                    }
                }
            }

            if (pref.width < 60)
            {
                pref.width = 60;
            }
            return pref;
        }

        public Dimension getSuperPreferredSize()
        {
            return super.getPreferredSize();
        }
    }

    /**
     * Builds a create-target message from the ticket fields and passes it on. Returns true only
     * when every check passes and doCreateTargetAndCycle returns without throwing. Any exception
     * is reported through incorrectValueError, missingValueError or orderError, and the method
     * then returns false.
     */
    protected boolean handleCreateTarget(int tradeType, Integer overrideOrderType, Double overridePrice)
    {
        boolean complete = false;
        boolean fieldUsed = false;

        OEToolBar oetb = getToolBar();
        OEMessageAccount currentAccount = null;
        OECustomTicket.CreateTargetSettings createTargetSettings = customTicket.getCreateTargetSettings();


        try
        {
            // Taken before any validation, so the message carries the time the button was pressed.
            long buttonTimeL = OEServerConnection.getOEServerDateTimeBestGuess();

            if (!OEServerConnection.isConnected())
            {
                OEViewLogUtil.showErrorMessage("message.error.not.connected");
                return false;
            }

            SymbolData symbolData = getOrderSymbolData();
            if (symbolData == null || symbolData.getTSymInfo() == null)
            {
                OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);
                return false;
            }
            OESymbolTextField symbolTextField = getSymbolTextField();
            // Rejects the order when the symbol data no longer matches the symbol typed in the
            // field.
            if (symbolTextField != null && !symbolTextField.isThisTheCurrentSymbol(symbolData))
            {
                OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);
                return false;
            }
            if (symbolData.isOption())
            {
                OEViewLogUtil.showErrorMessage("message.error.option.wrong.ticket", this);
                return false;
            }
            else if (symbolData.isCashItem())
            {
                OEViewLogUtil.showErrorMessage("message.error.fx.wrong.ticket", this);
                return false;
            }
            else if (SymbolDataUtil.isFuturesRelated(symbolData) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData))
            {
                OEViewLogUtil.showErrorMessage("message.error.noFuturesSpreadFromStockTicket", this);
                return false;
            }

            // An account combo with nothing selected counts as a missing account, even if
            // getAccountInfo would return one.
            if (oetb != null)
            {
                AccountComboBox combo = oetb.getAccountComboBox();
                if (combo != null)
                {
                    OEMessageAccount acct = combo.getSelectedAccount();
                    if (acct == null)
                    {
                        throw new ValueUndefinedException(24, "Account", null);
                    }
                }
            }

            currentAccount = getAccountInfo();
            if (currentAccount == null)
            {
                throw new ValueUndefinedException(24, "Account", null);
            }

            OEMessage targetMessage = OEMessageFactory.createOEMessage(new OEFieldLong(36897, 0));
            targetMessage.addField(new OEFieldDateTime(434, buttonTimeL));

            createTargetField.addCreateTargetSymbolFields(targetMessage, symbolData);

            targetMessage.addField(new OEFieldTradeType(tradeType));

            targetMessage.addField(createField(22, jlSize.getText(), jtfSize));

            int orderType = -1;

            // An explicit order type from a side button wins over the ticket's order type field.
            // If neither supplies one, -1 is sent.
            if (overrideOrderType != null)
            {
                orderType = overrideOrderType;
            }
            else
            {
                OEFieldOrderType orderTypeField = getOrderType();
                if (orderTypeField != null)
                {
                    orderType = orderTypeField.getInteger();
                }
            }

            OEFieldOrderType oTypeField = new OEFieldOrderType(orderType);
            targetMessage.replaceField(oTypeField);


            // With an override, only order type 1 adds the override price. Type 0 adds no price.
            // Without an override, the buy-only or sell-only limit field is used when the layout
            // uses it, otherwise the shared limit field.
            if (overrideOrderType != null)
            {
                if (orderType != 0)
                {
                    if (orderType == 1)
                    {
                        targetMessage.addField(new OEFieldDouble(61, overridePrice));
                    }
                }
            }
            else if (! OEFieldOrderType.isDisplayAsMKT(orderType))
            {
                if (OEFieldTradeType.isBuyType(tradeType) && isBuyLimitPriceFieldUsed())
                {
                    addPrice(targetMessage, oTypeField, jtfLimitPriceBuy, jtfStopPrice);
                }
                else if (OEFieldTradeType.isSellType(tradeType) && isSellLimitPriceFieldUsed())
                {
                    addPrice(targetMessage, oTypeField, jtfLimitPriceSell, jtfStopPrice);
                }
                else
                {
                    addPrice(targetMessage, oTypeField, jtfLimitPrice, jtfStopPrice);
                }
            }

            createTargetField.addCreateTargetTerm(targetMessage, jcbExpire);

            targetMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
            targetMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));

            // Trade types 3, 6 and 99 replace the account type with 4.
            if (tradeType == 3 || tradeType == 6)
            {
                targetMessage.replaceField(new OEFieldAccountType(4));
            }

            if (tradeType == 99)
            {
                targetMessage.replaceField(new OEFieldAccountType(4));
            }

            createTargetField.addCreateTargetRefID(targetMessage);

            fieldUsed = isLayoutFieldUsed("field.special.instructions");
            if (fieldUsed)
            {
                createTargetField.addCreateTargetNotes(targetMessage, symbolData, specialHandlingInstructions);
            }


            // When the custom destination name is not used, the destination just written is copied
            // into the second destination field.
            if (createTargetSettings.isSetTargetDestination())
            {
                targetMessage.addField(createField(42, jlDestination.getText(), jcbDestination, true));
                if (isCustomDest && customDestName != null)
                {
                    targetMessage.addField(new OEFieldString(36969, customDestName));
                }
                else
                {
                    String dest = targetMessage.getString(42);
                    targetMessage.addField(new OEFieldString(36969, dest));
                }
            }

            // The visual effect fires before the target is created, so it shows even if creation
            // then throws.
            if (customTicket != null)
            {
                OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
                if (onSend != null && onSend.isShowVisualEffectOnSend())
                {
                    if (sweepOverLayerUI != null)
                    {
                        sweepOverLayerUI.triggerWave(getTradeTypeColor(tradeType));
                    }
                }
            }

            createTargetField.doCreateTargetAndCycle(symbolData, targetMessage);

            complete = true;
        }
        catch (ValueIncorrectException vie)
        {
            incorrectValueError(vie);
        }
        catch (ValueUndefinedException vue)
        {
            missingValueError(vue);
        }
        catch (NullPointerException npe)
        {
            npe.printStackTrace();
            orderError();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            orderError();
        }

        // Clean-up runs only after success. Special instructions are cleared when target notes are
        // set, and the create-target selection is kept or cleared per the settings.
        if (complete)
        {
            fieldUsed = isLayoutFieldUsed("field.special.instructions");
            if (fieldUsed && (createTargetSettings.isSetTargetInternalNotes() || createTargetSettings.isSetTargetExternalNotes()))
            {
                updateSpecialHandlingInstructions(null, true);
            }
            createTargetField.setSelected(createTargetSettings.isKeepCreateTargetSelected());
        }

        return complete;
    }

    @Override
    protected void createTargetStateChanged(boolean createTargetSelected)
    {
        // Side buttons are refreshed so they reflect the currently selected target.
        updateSideButtonsWithTarget(getTargetPluginSelectedTarget());
    }

}
