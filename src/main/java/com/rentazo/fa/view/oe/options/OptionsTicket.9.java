package com.rentazo.fa.view.oe.options;
import com.google.common.base.Strings;
import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.ValueIncorrectException;
import com.rentazo.fa.view.oe.ValueUndefinedException;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.text.ParseException;
import java.util.TimeZone;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier,
        HasExampleImportTemplate
{
    private static final Logger log = LoggerFactory.getLogger(OptionsTicket.class);

    private final JLabel limitPriceLabel = new MinJLabel(OptionsStrings.LIMIT_PRICE_LABEL);
    private final JLabel limitPriceLabelBuy = new MinJLabel(OptionsStrings.BUY_LIMIT_LABEL);
    private final JLabel limitPriceLabelSell = new MinJLabel(OptionsStrings.SELL_LIMIT_LABEL);
    private final JLabel stopLimitLabel = new MinJLabel(OptionsStrings.STOP_LIMIT_LABEL);

    private final PriceButton lastPriceButton = new PriceButton(" ");
    private final PriceButton bidPriceButton = new PriceButton(" ");
    private final PriceButton askPriceButton = new PriceButton(" ");
    private final PriceButton midPriceButton = new PriceButton(" ");

    private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);
    private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);

    final QuickTradeComboBox sidePositionCombo;
    private final OETermComboBox expireCombo;

    protected final SpinnerSkin.StyledSizeSpinner sizeField;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell;
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField;

    private UniversalNumberFormat universalFormat;
    private final CreateTargetTicket createTargetField;
    protected final JTextField customText1;
    protected final JTextField customText2;
    protected final JTextField customText3;
    private SymbolData subscribedOptionSymbolData;
    private OCDataStateModel ocDataModel;

    private long lastDoOrderTimestamp;

    // **********************************************Order Entry Form Update information methods *************************************************************************
    public void updatePriceData(final SymbolData symbolData)
    {
        // Negative prices are switched off first on every call, so a future option shown earlier
        // does not leave them allowed for the next symbol. Only future options turn them back on
        // below.
        limitPriceField.setAllowNegative(false);
        limitPriceFieldBuy.setAllowNegative(false);
        limitPriceFieldSell.setAllowNegative(false);
        stopPriceField.setAllowNegative(false);
        if (symbolData != null && symbolData.isRequestComplete())
        {
            limitPriceField.setSymbolData(symbolData);
            limitPriceFieldBuy.setSymbolData(symbolData);
            limitPriceFieldSell.setSymbolData(symbolData);
            stopPriceField.setSymbolData(symbolData);

            //update price bases of the number format
            this.universalFormat.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());

            if (symbolData.isFutureOption())
            {
                this.limitPriceField.setAllowNegative(true);
                this.limitPriceFieldBuy.setAllowNegative(true);
                this.limitPriceFieldSell.setAllowNegative(true);
                this.stopPriceField.setAllowNegative(true);
            }

            // This must run after the allow-negative flags are set, because setDefaultPrice clamps
            // disallowed negative defaults to 0 based on those flags.
            setDefaultPrice(symbolData);

            updatePriceButtons(symbolData);
        }
        else
        {
            // Without complete symbol data, the limit fields are zeroed only when the limit field
            // is enabled. The price buttons are always blanked.
            if (limitPriceField.isLimitPriceFieldEnabled())
            {
                limitPriceField.setText(this.universalFormat.format(0.0d));
                limitPriceFieldBuy.setText(this.universalFormat.format(0.0d));
                limitPriceFieldSell.setText(this.universalFormat.format(0.0d));
            }

            //update buttons bid, ask, last, mid prices
            this.bidPriceButton.setPrice(
                    0.0,
                    " ");
            this.askPriceButton.setPrice(
                    0.0,
                    " ");
            this.lastPriceButton.setPrice(
                    0.0,
                    " ");
            this.midPriceButton.setPrice(
                    0.0,
                    " ");

            //reset price bases of the number format to the defaults
            this.universalFormat.setPriceBases(
                    24,
                    24);

            //update buttons prices in "Quick Trade" section
            updateQuickTradeButtonsPrice();
        }
    }

    private void updatePriceButtons(
            SymbolData symbolData)
    {
        double bid = 0.0, ask = 0.0, last = 0.0, mid = 0.0;
        String bidStr = " ", askStr = " ", lastStr = " ", midStr = " ";

        // The buttons are blanked first, so they stay blank when there is no symbol data or market
        // data is disabled.
        this.bidPriceButton.setPrice(0.0, " ");
        this.askPriceButton.setPrice(0.0, " ");
        this.lastPriceButton.setPrice(0.0, " ");
        this.midPriceButton.setPrice(0.0, " ");

        if (symbolData != null && !UserData.getMasterUser().isMarketDataDisabled())
        {
            PriceAD bidAttr = (PriceAD) symbolData.getAttribute(35);
            PriceAD askAttr = (PriceAD) symbolData.getAttribute(34);
            PriceAD lastAttr = (PriceAD) symbolData.getAttribute(116);
            MidAD midAttr = (MidAD) symbolData.getAttribute(3851);
            // A missing mid attribute is created and stored on the symbol data, so later calls
            // find it there.
            if (midAttr == null)
            {
                midAttr = new MidAD(3851);
                symbolData.putAttribute(midAttr);
            }
            if (bidAttr != null)
            {
                bid = bidAttr.getDoubleValue();
                bidStr = bidAttr.toString();
            }
            if (askAttr != null)
            {
                ask = askAttr.getDoubleValue();
                askStr = askAttr.toString();
            }
            if (lastAttr != null)
            {
                last = lastAttr.getDoubleValue();
                lastStr = lastAttr.toString();
            }

            if (midAttr != null)
            {
                mid = midAttr.getDoubleValue();
                midStr = midAttr.toString();
            }

            this.bidPriceButton.setPrice(bid, bidStr);
            this.askPriceButton.setPrice(ask, askStr);
            this.lastPriceButton.setPrice(last, lastStr);
            this.midPriceButton.setPrice(mid, midStr);
        }

        // The quick trade buttons are refreshed even when the price buttons stay blank.
        updateQuickTradeButtonsPrice();
    }

    private void resetDefaults()
    {
        // The price data is refreshed before the other defaults are restored.
        updatePriceData(this.subscribedOptionSymbolData);

        resetDefaultSize();

        // Destinations are reloaded before updateDisplaySize reads the selected destination.
        this.reloadDestinations(true);

        setNewDefaultEquityPosition();
        setNewDefaultOptionPosition();
        setNewDefaultRestriction();
        initSpecialHandlingDefaults();

        this.customText1.setText(null);
        this.customText2.setText(null);
        this.customText3.setText(null);

        setDefaultMemoField();
        setDefaultSubAccount();

        updateDisplaySize(
                getSelectedDestination(),
                getSelectedOrderType(),
                true);

        OEToolBar oeToolBar = getToolBar();
        // The default ref ID list is rebuilt before the default ID is selected from it.
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(
                this.subscribedOptionSymbolData,
                getUnderlierSymbolData());
        oeToolBar.setRefID(OERefIDsData.getDefaultID(this.subscribedOptionSymbolData));
    }

    private void resetDefaultSize()
    {
        OrderEntryDefaults localDefaults = getDefaults();
        if (localDefaults != null)
        {
            SymbolData strikeSymbolData = getStrikeSymbolData();
            String key = getOEDefaultsKey(strikeSymbolData);
            int size = CustomDefaultsUtil.getIntProperty(
                    strikeSymbolData,
                    localDefaults,
                    key,
                    "oe.default.initialSize",
                    100);
            // A size saved in the OC data model overrides the configured initial size, which falls
            // back to 100. An unparseable saved value keeps the configured size, and a fractional
            // one is truncated by intValue, so 150.7 becomes 150.
            Object savedSize = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketSize") : null;
            if (savedSize != null)
            {
                try
                {
                    Number sizeNum = universalFormat.parse(savedSize.toString());
                    if (sizeNum != null)
                    {
                        size = sizeNum.intValue();
                    }
                }
                catch (ParseException ignore)
                {
                }
            }
            sizeField.setValue(size);
            // Listeners are told about the size after it has been set, including when the size is
            // unchanged.
            publishSizeChange();
        }
    }

    private void setDefaultPrice(SymbolData symbolData)
    {
        if (getDefaults() != null)
        {
            double priceVal = 0.0;
            double priceValBuy = 0.0;
            double priceValSell = 0.0;
            boolean doLoadPrice;

            // if "oe.view.load.price.market.close" is true the price is loaded even while the market is closed,
            // otherwise only while the market is open
            doLoadPrice = getDefaults().getBooleanProperty(null, "oe.view.load.price.market.close", true);

            // When market data is disabled, no default price is computed and the values stay 0. A
            // saved ticket price below can still replace them.
            if (!UserData.getMasterUser().isMarketDataDisabled() &&
                    (doLoadPrice ||
                    (symbolData != null && symbolData.isMarketOpen())))
            {
                // Configured default prices are used only when the key exists. Its boolean value
                // picks the global table or this ticket's own defaults.
                if (getDefaults().containsKey(null, "use.global.default_prices")) //use configured default prices
                {
                    boolean useGlobalDefaults = getDefaults().getBooleanProperty(
                            null,
                            "use.global.default_prices",
                            false);

                    TradeType side = getSelectedTradeTypeForPriceDefaults();
                    final String priceDefaultKey = getPriceDefaultsKey(side);

                    String variableSidePriceDefault = useGlobalDefaults
                            ? OEUtil.getGlobalOrderTicketPriceDefaults().get(priceDefaultKey)
                            : getDefaults().getProperty(null, priceDefaultKey);
                    String buyPriceDefault = useGlobalDefaults
                            ? OEUtil.getGlobalOrderTicketPriceDefaults().get("buy.cover.price")
                            : getDefaults().getProperty(null, "buy.cover.price");
                    String sellPriceDefault = useGlobalDefaults
                            ? OEUtil.getGlobalOrderTicketPriceDefaults().get("sell.short.price")
                            : getDefaults().getProperty(null, "sell.short.price");

                    // All three configured defaults must be non-empty, otherwise the legacy price
                    // link is used for every side. A NaN result, or a negative one on a field that
                    // disallows negatives, becomes 0.
                    if (!Util.isEmpty(variableSidePriceDefault) &&
                            !Util.isEmpty(buyPriceDefault) &&
                            !Util.isEmpty(sellPriceDefault))
                    {
                        priceVal = OEActionUtil.getPriceFromOffsetString(variableSidePriceDefault, symbolData);
                        priceValBuy = OEActionUtil.getPriceFromOffsetString(buyPriceDefault, symbolData);
                        priceValSell = OEActionUtil.getPriceFromOffsetString(sellPriceDefault, symbolData);
                        if (Double.isNaN(priceVal) || (priceVal < 0.0 && !limitPriceField.isAllowNegative()))
                        {
                            priceVal = 0.0;
                        }
                        if (Double.isNaN(priceValBuy) || (priceValBuy < 0.0 && !limitPriceFieldBuy.isAllowNegative()))
                        {
                            priceValBuy = 0.0;
                        }
                        if (Double.isNaN(priceValSell) || (priceValSell < 0.0 && !limitPriceFieldSell.isAllowNegative()))
                        {
                            priceValSell = 0.0;
                        }
                    }
                    else //fall back to the legacy price link logic
                    {
                        priceVal = getLegacyDefaultPrice(symbolData);
                        priceValBuy = priceVal;
                        priceValSell = priceVal;
                    }
                }
                else
                {
                    priceVal = getLegacyDefaultPrice(symbolData);
                    priceValBuy = priceVal;
                    priceValSell = priceVal;
                }
            }

            Object buttonPrice = null;

            // The price increments get their price base before the saved ticket prices are parsed
            // and formatted below.
            setPriceIncrementsPriceBase();

            // Prices saved in the OC data model take precedence over the computed defaults.
            // OTicketPrice sets all three values, and then OTicketPriceBuy and OTicketPriceSell
            // override their own side. A value that fails to parse leaves the earlier value in
            // place.
            if (this.ocDataModel != null)
            {
                buttonPrice = this.ocDataModel.getPropertyValue("OTicketPrice");
                if (buttonPrice != null)
                {
                    try
                    {
                        Number newPriceValue = this.universalFormat.parse(buttonPrice.toString());
                        priceVal = newPriceValue.doubleValue();
                        priceValBuy = priceVal;
                        priceValSell = priceVal;
                    }
                    catch (ParseException e)
                    {
                        StringOut.printException(e);
                    }
                }
                buttonPrice = this.ocDataModel.getPropertyValue("OTicketPriceBuy");
                if (buttonPrice != null)
                {
                    try
                    {
                        Number newPriceValue = this.universalFormat.parse(buttonPrice.toString());
                        priceValBuy = newPriceValue.doubleValue();
                    }
                    catch (ParseException e)
                    {
                        StringOut.printException(e);
                    }
                }
                buttonPrice = this.ocDataModel.getPropertyValue("OTicketPriceSell");
                if (buttonPrice != null)
                {
                    try
                    {
                        Number newPriceValue = this.universalFormat.parse(buttonPrice.toString());
                        priceValSell = newPriceValue.doubleValue();
                    }
                    catch (ParseException e)
                    {
                        StringOut.printException(e);
                    }
                }
            }

            String priceStr = this.universalFormat.format(priceVal);
            String priceStrBuy = this.universalFormat.format(priceValBuy);
            String priceStrSell = this.universalFormat.format(priceValSell);

            if (limitPriceField.isLimitPriceFieldEnabled())
            {
                log.debug("Limit price set to: " + priceVal + " (" + symbolData.getSubscribedSymbolString() + ")");
                limitPriceField.setText(priceStr);
                limitPriceFieldBuy.setText(priceStrBuy);
                limitPriceFieldSell.setText(priceStrSell);
                fireAutoPluginActionEvent(5);
            }
            else
            {
                //check for market price default fields
                if (isMarketPrice() || isStopPrice())
                {
                    limitPriceField.setText("MKT");
                    limitPriceFieldBuy.setText("MKT");
                    limitPriceFieldSell.setText("MKT");
                }
                else
                {
                    limitPriceField.setText(priceStr);
                    limitPriceFieldBuy.setText(priceStrBuy);
                    limitPriceFieldSell.setText(priceStrSell);
                }
            }

            buttonPrice = null;
            if (this.ocDataModel != null)
            {
                buttonPrice = this.ocDataModel.getPropertyValue("OTicketStopPrice");
            }

            // A saved stop price is used as its text, unformatted. Otherwise the stop field shows
            // the main limit price.
            if (buttonPrice != null)
            {
                stopPriceField.setText(buttonPrice.toString());
            }
            else
            {
                stopPriceField.setText(this.universalFormat.format(priceVal));
            }
        }
    }

    private double getLegacyDefaultPrice(SymbolData symbolData)
    {
        double priceVal = 0.0;
        String linkPrice = getDefaults().getProperty(
                null,
                "oe.key.priceLink",
                "last");

        // Any priceLink value other than "last", "bid" or "ask" uses the mid price.
        if (linkPrice.equals("last"))
        {
            priceVal = getLastPrice(symbolData);
        }
        else if (linkPrice.equals("bid"))
        {
            priceVal = getBidPrice(symbolData);
        }
        else if (linkPrice.equals("ask"))
        {
            priceVal = getAskPrice(symbolData);
        }
        else
        {
            priceVal = getMidPrice(symbolData);
        }

        return priceVal;
    }
    
    //Switches the limit price fields between market and limit mode according to the selected order type
    protected void setMarketOrLimit()
    {
        boolean isChanged = false;
        // isChanged records whether the limit field's enabled state actually flips. Market and
        // stop order types are handled the same way.
        if (isMarketPrice())
        {
            if (limitPriceField.isLimitPriceFieldEnabled())
            {
                isChanged = true;
            }
            this.limitPriceField.setToMarketPrice();
            this.limitPriceFieldBuy.setToMarketPrice();
            this.limitPriceFieldSell.setToMarketPrice();
            this.limitPriceField.setLimitPriceFieldEnabled(false);
            this.limitPriceFieldBuy.setEnabled(false);
            this.limitPriceFieldSell.setEnabled(false);
        }
        else if (isStopPrice())
        {
            if (limitPriceField.isLimitPriceFieldEnabled())
            {
                isChanged = true;
            }
            this.limitPriceField.setToMarketPrice();
            this.limitPriceFieldBuy.setToMarketPrice();
            this.limitPriceFieldSell.setToMarketPrice();
            this.limitPriceField.setLimitPriceFieldEnabled(false);
            this.limitPriceFieldBuy.setEnabled(false);
            this.limitPriceFieldSell.setEnabled(false);
        }
        else
        {
            if (!limitPriceField.isLimitPriceFieldEnabled())
            {
                isChanged = true;
            }
            this.limitPriceField.setLimitPriceFieldEnabled(true);
            // The buy and sell limit fields are enabled only when their trade type button is
            // enabled.
            this.limitPriceFieldBuy.setEnabled(buyButton.isEnabled());
            this.limitPriceFieldSell.setEnabled(sellButton.isEnabled());

            // When leaving market mode while the field still holds a market price, prices are
            // reloaded here. isChanged is then cleared so the reload below does not run a second
            // time.
            if (limitPriceField.isMarketPrice())
            {
                updatePriceData();
                isChanged = false;
            }
        }

        // Other flips trigger a reload only when the field allows editing on market.
        if (limitPriceField.isAllowEditOnMarket() && isChanged)
        {
            updatePriceData();
        }
    }

    protected void cycleWindows(String cycleSymbol)
    {
    }

    protected void addTerm(OEMessage message) throws ValueUndefinedException
    {
        // A null term is rejected with ValueUndefinedException. The GTD label field is added only
        // when the label is non-empty.
        String term = (String) this.expireCombo.getSelectedItem();
        if (term != null)
        {
            message.addField(createFieldTerm(term, this.expireCombo));

            if (this.expireCombo.isGTD())
            {
                TimeZone tzNY = TimeZone.getTimeZone("America/New_York");
                NCalendar nc = new NCalendar(tzNY);
                // The GTD end time must be strictly later than now plus minExpirationGap minutes,
                // taken in New York time. For example, a gap of 5 adds 5 * 60 * 1000 = 300000 ms,
                // and an end time exactly at that point is rejected.
                long now = nc.getTimeInMillis() + ((long) minExpirationGap) * 60L * 1000L;

                OEFieldDateTime gtdEndTime = this.expireCombo.getGTDEndDate();
                if (gtdEndTime != null && gtdEndTime.getTime() <= now)
                {
                    String errorStr = OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value") + "\nExpire Time has to be greater than Current Time + " + minExpirationGap + " minutes.";
                    ValueIncorrectException exc = new ValueIncorrectException(
                            31,
                            "OEFieldTerm",
                            this.expireCombo,
                            errorStr);
                    throw exc;
                }

                message.addField(gtdEndTime);

                String label = getExpireGTDLabel(this.expireCombo);
                if (!Strings.isNullOrEmpty(label))
                {
                    message.addField(new OEFieldString(65256, label));
                }
            }
        }
        else
        {
            throw new ValueUndefinedException(
                    31,
                    "OEFieldTerm",
                    this.expireCombo);
        }
    }

    @Override
    public int getSelectedTradeTypeIfOnlyOne()
    {
        // Returns 0 unless exactly one trade type is selected. Otherwise it returns that type's
        // value.
        TradeType selectedTradeType = getSelectedTradeType(true);
        if (selectedTradeType == null)
        {
            return 0;
        }
        else
        {
            return selectedTradeType.getValue();
        }
    }

    /**
     * Sends with trade type 2, always moving the focus to the initial component.
     */
    protected void doSell(Integer optionPosition)
    {
        resetFocusAndSendOrder(
                2,
                optionPosition,
                null,
                null,
                true);
    }

    /**
     * Sends with trade type 1, always moving the focus to the initial component.
     */
    protected void doBuy(Integer optionPosition)
    {
        resetFocusAndSendOrder(
                1,
                optionPosition,
                null,
                null,
                true);
    }

    /**
     * Validates the price fields, resets the focus and sends the order (or creates a target ticket)
     * later on the event dispatch thread.
     *
     * @param tradeType         Integer value for TradeType
     * @param overrideOrderType
     * @param overridePrice
     * @param initialFocusAlways: true to always move the focus to the initial component
     */
    protected void resetFocusAndSendOrder(
            int tradeType,
            Integer optionPosition,
            Integer overrideOrderType,
            Double overridePrice,
            boolean initialFocusAlways)
    {
        boolean createTarget = this.createTargetField.isSelected();

        // Create target tickets skip the throttle and never update lastDoOrderTimestamp.
        if (!createTarget)
        {
            //the check for two sends in quick succession is skipped for create target tickets
            long timestamp = System.currentTimeMillis();
            // Repeat sends are throttled. The timestamp is stored only when a send gets past this
            // check, so ignored presses do not extend the window. For example, after a send at
            // t=1000, a press at 1300 is ignored and a press at 1450 goes through, because 1450 -
            // 1000 = 450 is at least 400. Setting the system property
            // ignoreOrderTicketLastOrderDelay to true turns the throttle off.
            if (!Boolean.getBoolean("ignoreOrderTicketLastOrderDelay") && timestamp - this.lastDoOrderTimestamp < 400)
            {
                StringOut.println("Send order happened within 400 msec of last order - ignoring");
                return;
            }
            this.lastDoOrderTimestamp = timestamp;
        }

        if (!isSymbolReadyForSend())
        {
            return;
        }

        // The spinners are validated both before and after commitSpinnerFields. The first check
        // stops the send on an already failed commit, and the second catches text that was only
        // committed just now.
        if (!checkSpinnersValid())
        {
            return;
        }

        commitSpinnerFields();
        
        if (!checkSpinnersValid())
        {
            return;
        }

        clickTradingFocusComponent = null;

        if (initialFocusAlways)
        {
            setInitialFocus();
        }
        else
        {
            Component currentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            // The focus goes back to the initial component when it was on a button or the
            // side/position combo. Otherwise the current owner keeps the focus, and a text
            // component gets its text selected for overtyping.
            if (currentFocusOwner instanceof JButton || currentFocusOwner == sidePositionCombo)
            {
                setInitialFocus();
            }
            else
            {
                currentFocusOwner.requestFocusInWindow();
                if (currentFocusOwner instanceof JTextComponent)
                {
                    ((JTextComponent) currentFocusOwner).selectAll();
                }
            }
        }

        SymbolData optionSymbolData = getOrderSymbolData();
        SymbolData underlierSymbolData = getUnderlierSymbolData();
        OptionData optionData = getCurrentOptionData();
        // The order runs on the event dispatch thread after the events already queued, including
        // the focus changes above. The symbol and option data are read here, at press time, and
        // passed in, so run() does not read them again.
        SwingUtilities.invokeLater(new DoOrder(
                optionSymbolData,
                underlierSymbolData,
                optionData,
                tradeType,
                optionPosition,
                overrideOrderType,
                overridePrice,
                createTarget));
    }


    private boolean checkSpinnersValid()
    {
        // Only the fields in use are checked: either the single limit field, or the buy and sell
        // fields each when used. The stop field is checked separately.
        if (isLimitPriceFieldUsed())
        {
            if (!checkSpinnerLastCommitValid(
                    this.limitPriceField,
                    this.limitPriceLabel,
                    OrderEntryStrings.PRICE_STRING))
            {
                return false;
            }
        }
        else
        {
            if (isBuyLimitPriceFieldUsed() && !checkSpinnerLastCommitValid(
                    this.limitPriceFieldBuy,
                    this.limitPriceLabelBuy,
                    "Buy Limit Price"))
            {
                return false;
            }
            if (isSellLimitPriceFieldUsed() && !checkSpinnerLastCommitValid(
                    this.limitPriceFieldSell,
                    this.limitPriceLabelSell,
                    "Sell Limit Price"))
            {
                return false;
            }
        }

        if (isStopPriceFieldUsed())
        {
            if (!checkSpinnerLastCommitValid(
                    this.stopPriceField,
                    this.stopLimitLabel,
                    OrderEntryStrings.STOP_TITLE_STRING))
            {
                return false;
            }
        }
        return true;
    }


    /**
     * Carries everything one send needs from the moment of the press. Null overrides mean the
     * ticket's own selections are used.
     */
    private class DoOrder implements Runnable
    {
        final SymbolData optionSymbolData;
        final SymbolData underlierSymbolData;
        final OptionData optionData;
        private final int tradeType;
        final Integer overrideOptionPosition;
        final Integer overrideOrderType;
        final Double overridePrice;
        final boolean createTarget;

        public DoOrder(
                SymbolData optionSymbolData,
                SymbolData underlierSymbolData,
                OptionData optionData,
                int tradeType,
                Integer optionPosition,
                Integer overrideOrderType,
                Double overridePrice,
                boolean createTarget)
        {
            this.optionSymbolData = optionSymbolData;
            this.underlierSymbolData = underlierSymbolData;
            this.optionData = optionData;
            this.tradeType = tradeType;
            overrideOptionPosition = optionPosition;
            this.overrideOrderType = overrideOrderType;
            this.overridePrice = overridePrice;
            this.createTarget = createTarget;
        }

        @Override
        public void run()
        {
            doOrderCheckErrors(this);
        }
    }

    protected void doOrderCheckErrors(DoOrder orderData)
    {
        String errorMessage = null;
        // A create target request goes to handleCreateTarget and produces no error message. For a
        // normal order, a null or empty message from doOrder means nothing is reported.
        if (orderData.createTarget)
        {
            this.handleCreateTarget(orderData);
        }
        else
        {
            errorMessage = doOrder(orderData);
        }

        if (errorMessage != null && errorMessage.length() > 0)
        {
            processErrorMessage(errorMessage);
        }
    }
}
