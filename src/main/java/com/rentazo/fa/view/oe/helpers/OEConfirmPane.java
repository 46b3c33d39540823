/*
 * Decides, through dialogs, whether an order entered in the order-entry screens may go out. The
 * size, odd-lot, price and tick checks derive a limit from server settings, per-symbol custom
 * properties or order-entry defaults, and open a confirm dialog only when the order breaches that
 * limit. The notional, long-quantity, position and short-sale checks follow the same pattern with
 * their own rules. Each dialog gets an HTML text plus a plain-text copy that is logged, and is
 * shown through showConfirm or showOption, either on the event thread or through the global
 * message reporter. Position checks may rewrite the order's trade and account type fields from the
 * user's choice.
 */
package com.rentazo.fa.view.oe.helpers;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.AutoByFieldAD;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.FutureSpreadRatioInfo;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.helpers.PositionAwareExchanges;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.DepthTradeOverideHelper;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityData;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityHelper;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.defaultactions.OrderConfirmAbility;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.NewOrderVerifierOverrides;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.consolidator.confirm.TMOrderConfirmDialog;
import com.rentazo.fa.view.oe.validation.GlobalMessageReporter;
import com.rentazo.fa.view.oe.validation.PopupOEMessageObserver;
import com.rentazo.fa.view.util.InvokeInEventQueueRunnable;
import com.rentazo.fa.view.util.TopWindowManager;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ExchangeIncrements;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OEConfirmPane
{
    /**
     * Bundle for the localized dialog labels. Every static string below that calls
     * getResourceString is resolved once, when the class loads, so a locale change after that does
     * not reach these labels.
     */
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);

    /**
     * Each confirm path writes two log lines. The first is this prefix followed by the plain-text
     * copy of the message. The second is the response prefix followed by the label of the answer
     * the user gave.
     */
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");

    private static final String OK_STR = resources.getResourceString("OK_Str");
    private static final String CANCEL_STR = resources.getResourceString("Cancel_Str");
    /**
     * Prefix for log lines written when running a dialog on the event queue throws. The dialog is
     * then shown again through the reporter path.
     */
    private static final String SHOW_CONFIRM_LATER_EXCEPTION = "Exception in OEConfirmPane.showConfirmLater, ";

    /**
     * HTML fragments shared by the size, currency and notional messages. Callers append the
     * caption text and then close the bold and caption tags themselves.
     */
    private static final String CAPTION_OPEN_TAG = "<CAPTION align=left><b>";
    private static final String HTML_TABLE_OPEN = "<HTML><TABLE border=\"0\"";
    private static final String CONFIRMATION_TITLE = OrderEntryStrings.resourceHandler.getString("message.title.confirmation");
    private static final String CONFIRMATION_CANCEL_TITLE = OrderEntryStrings.resourceHandler.getString("message.title.confirmation.cancel");

    private static final String BR_BR_B = "<br><br><b>";
    private static final String SECURITY_NOT_IN_PORTFOLIO_STR = resources.getResourceString("security.not.in.portfolio");
    private static final String REVERSE_YOUR_POSITION_STR = resources.getResourceString("reverse.your.position");
    /**
     * Two-decimal grouped format for prices and currency values; for example, 1234.5 becomes
     * 1,234.50.
     */
    private static final NumberFormat TWO_DECIMAL_FORMAT = new DecimalFormat("###,###,###,##0.00");
    /**
     * Whole-number grouped format for sizes and quantities. 1500 becomes 1,500, and a fractional
     * size such as 1500.6 is rounded to 1,501 by DecimalFormat's default half-even rounding.
     */
    private static final NumberFormat INTEGER_FORMAT = new DecimalFormat("###,##0");
    private static final String CONFIRM_SIZE_STR = resources.getResourceString("confirm.size.for.str");
    private static final String SIZE_STR = resources.getResourceString("confirm.size.str");
    private static final String MAX_SIZE_STR = resources.getResourceString("confirm.max.size.str");
    private static final String ODD_LOT_STR = resources.getResourceString("odd.lot.str");
    private static final String ODD_ORDER_QTY_STR = resources.getResourceString("odd.order.qty.str");
    private static final String ROUND_LOT_SIZE_STR = resources.getResourceString("round.lot.size.str");

    /**
     * Wait limit passed to getAttributeSynchronous when findPositionAD fetches the open-quantity
     * attribute.
     */
    private static final long SERVER_TIMEOUT = 100;

    protected static final String EMPTY_STRING = "";
    /**
     * Opening line of the long-quantity and position verification messages.
     */
    protected static final String ATTEMPTING_TO = "You are attempting to:";

    /**
     * Shows the size prompt immediately rather than on the event queue, and uses the normal size
     * key rather than the depth-trading one.
     */
    public static boolean verifySize(java.awt.Component parentComponent, SymbolData symbol, double size, OrderEntryDefaults defaults)
    {
        return verifySize(parentComponent, symbol, size, defaults, false);
    }

    /**
     * Depth-trading variant. The general size limit is looked up under the key with the
     * depth-trading override suffix, and the prompt is shown immediately.
     */
    public static boolean verifySizeDepthTrading(java.awt.Component parentComponent, SymbolData symbol, double size, OrderEntryDefaults defaults)
    {
        return verifySizePrivate(parentComponent, symbol, size, defaults, false, true);
    }
    
    /**
     * Public view of the configured size limit for callers that only need the number. It uses the
     * global order-entry defaults and the normal key.
     */
    public static int getMaxSize(SymbolData symbol)
    {
        return getMaxSize(symbol, OESettingsData.getDefaults(), false);
    }

    /**
     * Resolves the size at or above which an order needs confirming. A server value of zero or
     * more wins outright. Otherwise a per-symbol custom property is read under a key chosen by
     * instrument class; the literal [general] means fall back to the general defaults entry, and
     * any other text is parsed as an integer after its commas are removed.
     */
    private static int getMaxSize(SymbolData symbol, OrderEntryDefaults defaults, boolean isDepthTrading)
    {
        // A negative server value means none is set, so only a value of zero or more ends the
        // lookup here.
        int sizeFromServer = OESettingsData.getSizeFromServer(symbol);
        if (sizeFromServer >= 0)
            return sizeFromServer;

        final String sizeVerificationKey;
        String maxSizeStr = EMPTY_STRING;
        if (symbol != null)
        {
            // Futures-related symbols are tested before options, so a symbol that is both gets the
            // futures key.
            if (SymbolDataUtil.isFuturesRelated(symbol))
            {
                sizeVerificationKey = "oe.key.sizeVerificationAmount.futures";
                maxSizeStr = new CustomDefaultsUtil().getCustomProperty(symbol, defaults, "oe.key.sizeVerificationAmount.futures");

            }
            else if (symbol.isOption())
            {
                sizeVerificationKey = "oe.key.sizeVerificationAmount.options";
                maxSizeStr = new CustomDefaultsUtil().getCustomProperty(symbol, defaults, "oe.key.sizeVerificationAmount.options");
            }
            else
            {
                sizeVerificationKey = "oe.key.sizeVerificationAmount";
                maxSizeStr = new CustomDefaultsUtil().getCustomProperty(symbol, defaults, "oe.key.sizeVerificationAmount");
            }
        }
        else
        {
            // Without a symbol no custom property is read and the key is left empty.
            sizeVerificationKey = EMPTY_STRING;
        }

        final String key;
        // The depth-trading suffix only reaches the general-defaults key. The custom property
        // above was already read under the plain key, so a per-symbol number is used unchanged for
        // depth trading too. Example: an options symbol in depth trading whose custom value is
        // [general] reads oe.key.sizeVerificationAmount.options.depthTradingOverride.
        if (isDepthTrading)
            key = sizeVerificationKey + ".depthTradingOverride";
        else
            key = sizeVerificationKey;

        // 100 is both the starting value and the default used when the general-defaults entry is
        // absent.
        int maxSize = 100;
        if (maxSizeStr.equals("[general]"))
        {
            maxSize = defaults.getIntProperty(null, key, 100);
        }
        else
        {
            // strip thousands separators before parsing
            int index = maxSizeStr.indexOf(',');

            // Removes one comma per pass until none remain, so "1,250,000" becomes "1250000" and
            // parses as 1250000.
            while (index != -1)
            {
                StringBuffer newSize = new StringBuffer(maxSizeStr);

                newSize.deleteCharAt(index);

                maxSizeStr = newSize.toString();
                index = maxSizeStr.indexOf(',');
            }

            maxSize = USNumberFormatUtil.parseInt(maxSizeStr);
        }

        return maxSize;
    }

    /**
     * * returns true if no need to verify or verified with user.
     */
    public static boolean verifySize(java.awt.Component parentComponent, SymbolData symbol, double size, OrderEntryDefaults defaults, boolean showLater)
    {
        // Returns true when the order is under the limit or the user accepts the prompt. showLater
        // true runs the dialog through the event queue instead of the message reporter.
        return verifySizePrivate(parentComponent, symbol, size, defaults, showLater, false);
    }
    
    private static boolean verifySizePrivate(java.awt.Component parentComponent, SymbolData symbol, double size, OrderEntryDefaults defaults, boolean showLater, boolean isDepthTrade)
    {
        // Starts as true, so an order below the limit passes without any dialog.
        boolean returnValue = true;

        int maxSize = OEConfirmPane.getMaxSize(symbol, defaults, isDepthTrade);

        // The comparison includes equality: with a limit of 100, an order of exactly 100 is
        // already prompted. The symbol's display string is read here, so this path requires a
        // non-null symbol even though getMaxSize accepts null.
        if (size >= maxSize)
        {
            returnValue = confirmSize(parentComponent, size, maxSize, showLater, symbol.getDisplaySymbolString());
        }
        return returnValue;
    }

    /**
     * * returns true if no need to verify or verified with user.
     */
    public static boolean verifyOddLot(java.awt.Component parentComponent, SymbolData symbol, int size, OrderEntryDefaults defaults, boolean showLater)
    {
        // Reads attribute 2352 as a Long round-lot size; when it is absent or zero there is no lot
        // rule and the order passes. Otherwise any remainder flags an odd lot. Size 150 with a
        // round lot of 100 leaves 50 and prompts, while 200 leaves 0 and passes.
        boolean returnValue = true;

        SymbolAttributeData roundLotSize = symbol.getAttribute(2352);
        if (roundLotSize != null)
        {
            if (((Long) roundLotSize.getValue()).longValue() != 0)
            {
                double sizeMod = (size % (Long) roundLotSize.getValue());
                if (sizeMod != 0)
                {
                    returnValue = confirmOddLot(parentComponent, size, ((Long) roundLotSize.getValue()).intValue(), showLater, symbol.getDisplaySymbolString());
                }
            }
        }
        return returnValue;
    }

    /**
     * * returns true if no need to verify or verified with user.
     */
    public static boolean verifyPrice(java.awt.Component parentComponent, int tradeType, SymbolData symbol, double price, OrderEntryDefaults defaults)
    {
        // Convenience form with no custom dialog buttons. The prompt is shown immediately and the
        // normal percent key is used rather than the depth-trading one.
        return verifyPrice(parentComponent, tradeType, symbol, price, defaults, null, null);
    }

    /**
     * * returns true if no need to verify or verified with user.
     */
    public static boolean verifyPrice(java.awt.Component parentComponent, int tradeType, SymbolData symbol, double price, OrderEntryDefaults defaults, Object[] options, Object initialValue)
    {
        // Passes the caller's dialog options and initial selection through to confirmPrice,
        // keeping immediate display and the normal key.
        return verifyPrice(parentComponent, tradeType, symbol, price, defaults, false, false, options, initialValue);
    }

    /**
     * * returns true if no need to verify or verified with user.
     */
    public static boolean verifyPriceDepthTrading(java.awt.Component parentComponent, int tradeType, SymbolData symbol, double price, OrderEntryDefaults defaults)
    {
        // Depth-trading form. The general percent key gets the override suffix, and no custom
        // buttons are given.
        return verifyPrice(parentComponent, tradeType, symbol, price, defaults, false, true, null, null);
    }

    /**
     * * returns true if no need to verify or verified with user.
     */
    public static boolean verifyPriceDepthTrading(java.awt.Component parentComponent, int tradeType, SymbolData symbol, double price, OrderEntryDefaults defaults, Object[] options, Object initialValue)
    {
        // Depth-trading form that also forwards custom dialog options and the initial selection to
        // confirmPrice.
        return verifyPrice(parentComponent, tradeType, symbol, price, defaults, false, true, options, initialValue);
    }

    private static boolean verifyPrice(java.awt.Component parentComponent, int tradeType, SymbolData symbol, double price, OrderEntryDefaults defaults, boolean showLater, boolean isDepthTrading,
                                       Object[] options, Object initialValue)
    {
        // The four reference prices start at zero and stay zero when the symbol lacks the matching
        // attribute. A zero then drives the fallbacks chosen below.
        boolean returnValue = true;
        double bid = 0.0;
        double ask = 0.0;
        double trade = 0.0;
        double lastPlus = 0.0;
        double percentPrice;

        if (symbol != null)
        {
            PriceAD priceAD = (PriceAD) symbol.getAttribute(202);
            if (priceAD != null)
            {
                lastPlus = priceAD.getDoubleValue();
            }

            priceAD = (PriceAD) symbol.getAttribute(116);
            if (priceAD != null)
            {
                trade = priceAD.getDoubleValue();
            }

            priceAD = (PriceAD) symbol.getAttribute(35);
            if (priceAD != null)
            {
                bid = priceAD.getDoubleValue();
            }

            priceAD = (PriceAD) symbol.getAttribute(34);
            if (priceAD != null)
            {
                ask = priceAD.getDoubleValue();
            }
        }

        // The percent tolerance is chosen in this order: a server-forced value from the connection
        // message, then the symbol's custom property, then the general default of 100 (under the
        // depth-trading key when that applies). If defaults is null and nothing is forced, the
        // tolerance stays 0; a parse failure of the custom value also leaves it at 0. At 0, any
        // price difference exceeds the tolerance.
        percentPrice = 0;
        OEConnected connMsg = OEServerConnection.getConnectedMessage();
        if (connMsg != null && connMsg.isForce2OutboundPricePercent())
        {
            percentPrice = connMsg.getValueOutboundPricePercent();
        }
        else if (defaults != null)
        {
            String customPercentPrice = new CustomDefaultsUtil().getCustomProperty(symbol, defaults, "oe.key.priceVerificationPercent");
            if (customPercentPrice.equals("[general]"))
            {
                String key = "oe.key.priceVerificationPercent";
                if (isDepthTrading)
                    key += ".depthTradingOverride";
                percentPrice = defaults.getDoubleProperty(null, key, 100);
            }
            else
            {
                try
                {
                    percentPrice = USNumberFormatUtil.parseDouble(customPercentPrice);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // While the market is open, buy-side types 1 and 4 compare against the ask and sell-side
        // types 2, 3, 5 and 6 against the bid; other types keep 0. When the market is closed, the
        // value read into lastPlus is used. isMarketOpen is called on the symbol, so this method
        // requires a symbol even though the attribute block above checks for null.
        double marketPrice = 0.0;
        if (symbol.isMarketOpen())
        {
            switch (tradeType)
            {
                case 1:
                case 4:
                    marketPrice = ask;
                    break;
                case 2:
                case 3:
                case 5:
                case 6:
                    marketPrice = bid;
                    break;
            }
        }
        else
        {
            marketPrice = lastPlus;
        }

        // A zero reference, from a missing quote or an unlisted trade type, falls back to the
        // trade price. If that is zero too, the check below treats the order as out of range.
        if (marketPrice == 0.0)
            marketPrice = trade;

        // Only an order outside the tolerance reaches the dialog. Example: reference 50.00, order
        // 55.00 and tolerance 5 give a 10% difference, so the user is asked.
        if (!verifyPrice(marketPrice, price, percentPrice, tradeType, isDepthTrading))
        {
            returnValue = confirmPrice(parentComponent, symbol, tradeType, marketPrice, price, percentPrice, showLater, options, initialValue);
        }
        return returnValue;
    }

    /**
     * * returns true if no need to verify or verified with user.
     */
    public static boolean verifyTick(java.awt.Component parentComponent, int tradeType, SymbolData symbol, double price, OrderEntryDefaults defaults)
    {
        // Immediate tick check using the normal key rather than the depth-trading one.
        return verifyTick(parentComponent, tradeType, symbol, price, defaults, false, false);
    }

    /**
     * * returns true if no need to verify or verified with user.
     */
    public static boolean verifyTickDepthTrading(java.awt.Component parentComponent, int tradeType, SymbolData symbol, double price, OrderEntryDefaults defaults)
    {
        // Depth-trading tick check; the general tick-count key gets the override suffix.
        return verifyTick(parentComponent, tradeType, symbol, price, defaults, false, true);
    }

    private static boolean verifyTick(java.awt.Component parentComponent, int tradeType, SymbolData symbol, double price, OrderEntryDefaults defaults, boolean showLater, boolean isDepthTrading)
    {
        // Mirrors the price check, except that the tolerance is a whole number of ticks rather
        // than a percentage.
        boolean returnValue = true;
        double bid = 0.0;
        double ask = 0.0;
        double trade = 0.0;
        double lastPlus = 0.0;
        int percentPrice;

        if (symbol != null)
        {
            PriceAD priceAD = (PriceAD) symbol.getAttribute(202);
            if (priceAD != null)
            {
                lastPlus = priceAD.getDoubleValue();
            }

            priceAD = (PriceAD) symbol.getAttribute(116);
            if (priceAD != null)
            {
                trade = priceAD.getDoubleValue();
            }

            priceAD = (PriceAD) symbol.getAttribute(35);
            if (priceAD != null)
            {
                bid = priceAD.getDoubleValue();
            }

            priceAD = (PriceAD) symbol.getAttribute(34);
            if (priceAD != null)
            {
                ask = priceAD.getDoubleValue();
            }
        }

        // The tick tolerance is chosen like the percent tolerance: a server-forced count, then the
        // custom property, then the general default of 1. A null defaults with nothing forced, or
        // an unparsable custom value, leaves it at 0. At 0 the allowed distance is zero and any
        // difference prompts.
        percentPrice = 0;
        OEConnected connMsg = OEServerConnection.getConnectedMessage();
        if (connMsg != null && connMsg.isForce2PriceTickIncrement())
        {
            percentPrice = connMsg.getValuePriceTickIncrement();
        }
        else if (defaults != null)
        {
            String customPercentPrice = new CustomDefaultsUtil().getCustomProperty(symbol, defaults, "oe.key.priceVerificationTick");
            if (customPercentPrice.equals("[general]"))
            {

                String key = "oe.key.priceVerificationTick";
                if (isDepthTrading)
                    key += ".depthTradingOverride";
                percentPrice = defaults.getIntProperty(null, key, 1);
            }
            else
            {
                try
                {
                    percentPrice = USNumberFormatUtil.parseInt(customPercentPrice);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Same reference selection as the price check, except that trade type 99 also compares
        // against the ask here.
        double marketPrice = 0.0;
        if (symbol.isMarketOpen())
        {
            switch (tradeType)
            {
                case 1:
                case 4:
                case 99:
                    marketPrice = ask;
                    break;
                case 2:
                case 3:
                case 5:
                case 6:
                    marketPrice = bid;
                    break;
            }
        }
        else
        {
            marketPrice = lastPlus;
        }

        if (marketPrice == 0.0)
            marketPrice = trade;

        // Example: with an increment of 0.01 and a tolerance of 3 ticks, a 10.05 order against a
        // 10.00 ask differs by 0.05, which reaches the 0.03 allowance and prompts.
        if (!verifyTick(symbol, marketPrice, price, percentPrice, tradeType, isDepthTrading))
        {
            returnValue = confirmTick(parentComponent, symbol, tradeType, marketPrice, price, percentPrice, showLater);
        }
        return returnValue;
    }

    /**
     * Short form with no symbol. The price bases fall back to 22 and the symbol label in the plain
     * text is empty.
     */
    public static boolean confirmPrice(java.awt.Component parentComponent, int tradeType, double marketPrice, double price, double percentPrice)
    {
        return confirmPrice(parentComponent, null, tradeType, marketPrice, price, percentPrice, false);
    }

    public static boolean confirmPrice(java.awt.Component parentComponent, SymbolData symbolData, int tradeType, double marketPrice, double price, double percentPrice, boolean showLater)
    {
        return confirmPrice(parentComponent, symbolData, tradeType, marketPrice, price, percentPrice, showLater, null, null);
    }

    /**
     * Builds one of three messages. Inside the Trade Manager confirm actions it is the plain text,
     * and the order price as a string becomes the comparable key handed to the reporter. With
     * market data disabled it is a generic far-from-market question. Otherwise an HTML table comes
     * from OrderConfirmAbility. The answer counts as confirmation when it equals OK_OPTION.
     */
    public static boolean confirmPrice(java.awt.Component parentComponent, SymbolData symbolData, int tradeType, double marketPrice, double price, double percentPrice, boolean showLater,
                                       Object[] options, Object initialValue)
    {
        String comparableKey = null;
        String message;
        String plainText;

        // Percent difference relative to the reference price, used only in the plain text. A
        // reference of 50 and an order of 52 give 4, shown with two decimals.
        double delta = Math.abs(marketPrice - price) / marketPrice * 100;

        // The symbol text comes from the symbology info, not from the display string used by the
        // size prompt.
        String symbol = (symbolData == null ? EMPTY_STRING : symbolData.getSymbologyInfo().getSymbologySymbolString());

        final int serverPriceBase = (symbolData == null ? 22 : symbolData.getServerPriceBase());
        final int displayPriceBase = (symbolData == null ? 22 : symbolData.getDisplayPriceBase());
        plainText = symbol + ": Confirm Price-Market Price=" + NumberFormatUtil.roundDoubleToDollarDisplay(marketPrice, serverPriceBase, displayPriceBase) + ", " +
                    getSideText(tradeType) + "=" + NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase) +
                    ", Diff=" + OEViewLogUtil.formatDouble(delta, 2, 0) + "%";

        if (isTradeManager())
        {
            message = plainText;
            comparableKey = String.valueOf(price);
        }
        else if (UserData.getMasterUser().isMarketDataDisabled())
        {
            // With market data disabled the reference price is not shown. The plain text is
            // replaced too, so the log records the same generic sentence.
            message = "Order Price ( " + (TWO_DECIMAL_FORMAT.format(price)) + " ) is far from the current Market Price. Continue?";
            plainText = message;
        }
        else
        {
            StringBuffer buffer = new StringBuffer();
            OrderConfirmAbility.appendConfirmPriceHeader(buffer);
            OrderConfirmAbility.appendConfirmPriceRow(buffer, serverPriceBase, displayPriceBase, tradeType, marketPrice, price);
            OrderConfirmAbility.appendConfirmPriceFooter(buffer);
            message = buffer.toString();
        }

        return optionWithMessage(parentComponent, message, plainText, showLater, comparableKey, options, initialValue, JOptionPane.OK_OPTION);
    }

    /**
     * Counts how many ticks separate the order from the reference. Both prices and their
     * difference are rounded on the server price base first. The absolute difference is then
     * divided by the tick increment and truncated: 10.00 against 10.05 with an increment of 0.01
     * gives 5 ticks. A zero increment, as with a null symbol, reports 1 tick instead of dividing
     * by zero.
     */
    public static boolean confirmTick(java.awt.Component parentComponent, SymbolData symbolData, int tradeType, double marketPrice, double price, double percentPrice, boolean showLater)
    {
        String comparableKey = null;
        final int serverPriceBase = (symbolData == null ? 22 : symbolData.getServerPriceBase());
        final int displayPriceBase = (symbolData == null ? 22 : symbolData.getDisplayPriceBase());
        double marketRound = NumberFormatUtil.roundToDollarDisplay(marketPrice, serverPriceBase);
        double priceRound = NumberFormatUtil.roundToDollarDisplay(price, serverPriceBase);
        double ticksRound = NumberFormatUtil.roundToDollarDisplay(priceRound - marketRound, serverPriceBase);
        double incrDouble = getTickIncrement(symbolData, price);
        int ticks;
        if (incrDouble != 0)
            ticks = (int) (Math.abs(ticksRound) / incrDouble);
        else
            ticks = 1;

        String message;
        String plainText = "Confirm Price(Outside of Tick Range)-Market Price:" +
                           NumberFormatUtil.roundDoubleToDollarDisplay(marketPrice, serverPriceBase, displayPriceBase) +
                           ", " + getSideText(tradeType) + ":" +
                           NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase) +
                           ", Ticks Away:" + ticks;

        // The Trade Manager and market-data-disabled cases mirror confirmPrice; in the HTML case
        // the row also carries the tick count.
        if (isTradeManager())
        {
            message = plainText;
            comparableKey = String.valueOf(price);
        }
        else if (UserData.getMasterUser().isMarketDataDisabled())
        {
            message = "Order Price ( " + (TWO_DECIMAL_FORMAT.format(price)) + " ) is far from the current Market Price. Continue?";
            plainText = message;
        }
        else
        {
            StringBuffer buffer = new StringBuffer();
            OrderConfirmAbility.appendConfirmTickHeader(buffer);
            OrderConfirmAbility.appendConfirmTickRow(buffer, serverPriceBase, displayPriceBase, tradeType, marketPrice, price, ticks);
            OrderConfirmAbility.appendConfirmPriceFooter(buffer);
            message = buffer.toString();
        }

        // Unlike confirmPrice, this shows an OK/Cancel confirm rather than an option dialog, so
        // custom buttons do not apply here.
        return confirmWithMessage(parentComponent, message, plainText, showLater, comparableKey);
    }

    private static String getSideText(int tradeType)
    {
        // Maps trade type codes to the side label used in plain text: 1 BUY_STRING, 2 SELL_STRING,
        // 3 SSHORT_STRING, 4 BUYMINUS_STRING, 5 SELLPLUS_STRING, 6 SSX_STRING and 99
        // BCOVER_STRING. Any other code gets a fixed placeholder.
        switch (tradeType)
        {
            case 1:
                return OrderEntryStrings.BUY_STRING;
            case 2:
                return OrderEntryStrings.SELL_STRING;
            case 3:
                return OrderEntryStrings.SSHORT_STRING;
            case 4:
                return OrderEntryStrings.BUYMINUS_STRING;
            case 5:
                return OrderEntryStrings.SELLPLUS_STRING;
            case 6:
                return OrderEntryStrings.SSX_STRING;
            case 99:
                return OrderEntryStrings.BCOVER_STRING;
            default:
                return "Unknown Trade Type";
        }
    }

    public static boolean confirmSize(java.awt.Component parentComponent, double size, double maxSize)
    {
        // Size prompt without a symbol, shown immediately.
        return confirmSize(parentComponent, size, maxSize, false);
    }

    public static boolean confirmSize(java.awt.Component parentComponent, double size, double maxSize, boolean showLater)
    {

        // Size prompt without a symbol: a two-row HTML table of the order size and the limit, plus
        // a single-line plain copy for the log.
        String message = HTML_TABLE_OPEN + CAPTION_OPEN_TAG + CONFIRM_SIZE_STR + "</b></CAPTION>" + "<TR><TH align=left>" + SIZE_STR + "</TH><TD>" + INTEGER_FORMAT.format(size) +
                         "</TD></TR><TR><TH align=left>" + MAX_SIZE_STR + "</TH><TD>" + INTEGER_FORMAT.format(maxSize) + "</TD></TR></TABLE></HTML>";
        StringBuilder sb = new StringBuilder();
        sb.append(CONFIRM_SIZE_STR).append(": ");
        sb.append(SIZE_STR).append(':').append(INTEGER_FORMAT.format(size)).append(", ");
        sb.append(MAX_SIZE_STR).append(':').append(INTEGER_FORMAT.format(maxSize));
        String plainText = sb.toString();

        return confirmWithMessage(parentComponent, message, plainText, showLater);
    }

    public static boolean confirmSize(java.awt.Component parentComponent, double size, double maxSize, boolean showLater, String symbol)
    {

        // Symbol-aware size prompt. A TMOrderConfirmDialog parent gets the single-line HTML from
        // htmlMessageLine; any other parent gets a table with the symbol in its own row. Both
        // cases share the same plain text and pass no comparable key.
        if (parentComponent instanceof TMOrderConfirmDialog)
        {

            // get string formatting for the misc order confirm dialog
            String message = htmlMessageLine(size, maxSize, symbol);
            String plainText = createPlainText(size, maxSize, symbol);

            return confirmWithMessage(parentComponent, message, plainText, showLater, null);

        }

        String message = "<html><TABLE border=\"0\"" + CAPTION_OPEN_TAG + "<br>" + CONFIRM_SIZE_STR + "<br></b></CAPTION>" + "<TR align=center><b>" + symbol + "</b><br></TR>" +
                         "<TR><TH align=left>" + SIZE_STR + "<br></TH><TD>" + INTEGER_FORMAT.format(size) + " </TD></TR>" +
                         "<TR><TH align=left>" + MAX_SIZE_STR + "<br></TH><TD>" + INTEGER_FORMAT.format(maxSize) + " </TD></TR></TABLE></html>";

        StringBuilder sb = new StringBuilder();
        sb.append(CONFIRM_SIZE_STR).append(' ').append(symbol).append(": ");
        sb.append(SIZE_STR).append(':').append(INTEGER_FORMAT.format(size)).append(", ");
        sb.append(MAX_SIZE_STR).append(':').append(INTEGER_FORMAT.format(maxSize));
        String plainText = sb.toString();
        return confirmWithMessage(parentComponent, message, plainText, showLater, null);
    }

    public static boolean confirmOddLot(java.awt.Component parentComponent, int size, int roundLotSize, boolean showLater, String symbol)
    {
        // Odd-lot prompt: a table with the symbol, the order size and the round-lot size. The
        // plain copy appends the raw integers rather than INTEGER_FORMAT output, so 1500 is logged
        // without grouping.
        String message = "<html><TABLE border=\"0\"" + CAPTION_OPEN_TAG + "<br>" + ODD_LOT_STR + "<br></b></CAPTION>" + "<TR align=center><b>" + symbol + " </b><br></TR>" + "<TR><TH align=left>" +
                         ODD_ORDER_QTY_STR + "&nbsp<br></TH><TD>" + INTEGER_FORMAT.format(size) + "&nbsp </TD></TR>" + "<TR><TH align=left>" + ROUND_LOT_SIZE_STR + "&nbsp<br></TH><TD>" +
                         INTEGER_FORMAT.format(roundLotSize) + "&nbsp </TD></TR></TABLE></html>";

        StringBuilder sb = new StringBuilder();
        sb.append(ODD_LOT_STR).append(symbol).append(": ");
        sb.append(OEConfirmPane.ODD_ORDER_QTY_STR).append(':').append(size).append(", ");
        sb.append(ROUND_LOT_SIZE_STR).append(':').append(roundLotSize);
        String plainText = sb.toString();
        return confirmWithMessage(parentComponent, message, plainText, showLater, null);
    }

    private static String htmlMessageLine(double size, double maxSize, String symbol)
    {
        // for the order confirm dialog we will put together the html string formatted as a line of characters instead of a table
        return "<html><b><br>" + CONFIRM_SIZE_STR + "</b><br><b>" + symbol + "</b><br>" + SIZE_STR + " " + INTEGER_FORMAT.format(size) + " " +
               MAX_SIZE_STR + " " + INTEGER_FORMAT.format(maxSize) + " </html>";
    }

    private static String htmlMessageTable(double size, double maxSize, String symbol)
    {
        // Produces the same table that the symbol-aware confirmSize builds inline.
        return "<html><TABLE border=\"0\"" + CAPTION_OPEN_TAG + "<br>" + CONFIRM_SIZE_STR + "<br></b></CAPTION>" + "<TR align=center><b>" + symbol + "</b><br></TR>" +
               "<TR><TH align=left>" + SIZE_STR + "<br></TH><TD>" + INTEGER_FORMAT.format(size) + " </TD></TR>" + "<TR><TH align=left>" + MAX_SIZE_STR + "<br></TH><TD>" +
               INTEGER_FORMAT.format(maxSize) + " </TD></TR></TABLE></html>";
    }

    private static String createPlainText(double size, double maxSize, String symbol)
    {
        // Plain log copy for the symbol-aware size prompt: the confirm label, the symbol, the
        // formatted size and the formatted limit on one line.
        StringBuilder sb = new StringBuilder();
        sb.append(CONFIRM_SIZE_STR).append(' ').append(symbol).append(": ");
        sb.append(SIZE_STR).append(':').append(INTEGER_FORMAT.format(size)).append(", ");
        sb.append(MAX_SIZE_STR).append(':').append(INTEGER_FORMAT.format(maxSize));
        return sb.toString();
    }

    public static String getConfirmTradeCostNotDeterminedWarning(SymbolData symbol, OEMessage orderMessage, boolean isClosePosition, StringBuilder htmlBuilder, StringBuilder plainBuilder)
    {
        // Writes the warning shown when a trade cost cannot be priced. The price type from OEUtil
        // adds an [Ask] or [Bid] tag for the two recognised codes and nothing otherwise.
        // Close-position orders get an extra note that cancelling skips only this order. Both
        // forms are appended to whichever builders are non-null, and the HTML form is also
        // returned.
        String symbolDisplay = symbol.getDisplaySymbolString(false);

        String priceTypeStr = EMPTY_STRING;

        int priceType = OEUtil.getComputeTradeCostPriceType(orderMessage, symbol);
        if (priceType == 65287)
        {
            priceTypeStr = "[Ask] ";
        }
        else if (priceType == 65286)
        {
            priceTypeStr = "[Bid] ";
        }

        String htmlConfirmMessage;
        String plainConfirmMessage;

        String prefixMessage = "Trade price " + priceTypeStr + "cannot be determined for [" + symbolDisplay + "].";

        if (isClosePosition)
        {
            htmlConfirmMessage = "<html>" + prefixMessage + "<br> Do you want to continue with this close position order?<br><br>Note: Canceling will skip this order only. Other close position orders will not be affected.";
            plainConfirmMessage = prefixMessage + "\n Do you want to continue with this close position order?\n\n Note: Canceling will skip this order only. Other close position orders will not be affected.";
        }
        else
        {
            htmlConfirmMessage = "<html>" + prefixMessage + "<br> Do you want to continue with this order?";
            plainConfirmMessage = prefixMessage + "\n Do you want to continue with this order?";
        }

        if (htmlBuilder != null)
            htmlBuilder.append(htmlConfirmMessage);

        if (plainBuilder != null)
            plainBuilder.append(plainConfirmMessage);

        return htmlConfirmMessage;
    }

    public static boolean confirmCurrencyLimit(java.awt.Component parentComponent, double size, double maxSize, String currencyName)
    {
        // Order-value prompt with no comparable key.
        return confirmCurrencyLimit(parentComponent, size, maxSize, currencyName, null);
    }

    public static boolean confirmCurrencyLimit(java.awt.Component parentComponent, double size, double maxSize, String currencyName, String compareKey)
    {
        // Order-value prompt in the given currency. The Trade Manager path uses one plain line for
        // both display and log; the desktop path uses a two-row table and a matching plain line.
        // compareKey is passed to the reporter unchanged.
        String message;
        String plainText;

        if (isTradeManager())
        {
            message = "Confirm Order-Order Value:" + TWO_DECIMAL_FORMAT.format(size) + " " + currencyName +
                      ", Warning Value:" + TWO_DECIMAL_FORMAT.format(maxSize) + " " + currencyName;
            plainText = message;

        }
        else
        {
            String confirmSizeStr = "Confirm Order";
            String sizeStr = "Order Value";
            String maxSizeStr = "Warning Value";
            message = HTML_TABLE_OPEN + CAPTION_OPEN_TAG + confirmSizeStr + "</b></CAPTION>" + "<TR><TH align=left>" + sizeStr + "<TD>" + TWO_DECIMAL_FORMAT.format(size) + " " + currencyName +
                      "<TR><TH align=left>" + maxSizeStr + "<TD>" + TWO_DECIMAL_FORMAT.format(maxSize) + " " + currencyName + "</TABLE></HTML>";

            StringBuilder sb = new StringBuilder();
            sb.append(confirmSizeStr).append(": ");
            sb.append(sizeStr).append(':').append(TWO_DECIMAL_FORMAT.format(size)).append(' ').append(currencyName).append(", ");
            sb.append(maxSizeStr).append(':').append(TWO_DECIMAL_FORMAT.format(maxSize)).append(' ').append(currencyName);
            plainText = sb.toString();
        }

        return confirmWithMessage(parentComponent, message, plainText, false, compareKey);
    }

    /**
     * Notional confirm hard stop check, applied to a copy of the order with the changed spinner fields.
     */
    public static boolean confirmNotionalLimit(java.awt.Component parentComponent, OEMessage origOrderMessage, OEField spinnerSizeChangedField, OEField spinnerPriceChangedField,
                                               SymbolData symbolData, OrderEntryDefaults defaults)
    {
        // Applies the spinner fields to the result of copy() rather than to the caller's message;
        // either changed field may be null and is then skipped. If copying or the check throws,
        // the user gets the undetermined OK/Cancel warning, and only OK lets the order proceed.
        boolean retval = true;
        try
        {
            //
            // clone so as not to change passed in orderMessage -- apply the fields changed in the spinners to the
            // order Message
            //
            OEMessage tmpMessage = origOrderMessage.copy();
            if (spinnerSizeChangedField != null)
            {
                tmpMessage.replaceField(spinnerSizeChangedField);
            }
            if (spinnerPriceChangedField != null)
            {
                tmpMessage.replaceField(spinnerPriceChangedField);
            }

            retval = confirmNotionalLimit(parentComponent, tmpMessage, symbolData, defaults);
        }
        catch (Exception ex)
        {
            StringOut.printException(ex);
            // Both values are -1 here, so the dialog shows them as undefined.
            int userResponse = confirmNotionalLimitWithMessage(parentComponent, -1, -1, JOptionPane.OK_CANCEL_OPTION);
            StringOut.println(OEConfirmPane.USER_VERIFICATION_RESPONSE + (userResponse == JOptionPane.YES_OPTION ? OEConfirmPane.YES_STR : OEConfirmPane.NO_STR));
            retval = userResponse == JOptionPane.YES_OPTION;
        }

        return retval;
    }

    public static boolean confirmNotionalLimit(java.awt.Component parentComponent, OEMessage orderMessage, SymbolData symbolData, OrderEntryDefaults defaults)
    {
        // Returns true without any dialog for spread or multi-leg symbols, pairs orders and MLS
        // orders, and whenever the front-end hard stop is not required.
        boolean retval = true;
        try
        {
            //
            // bypass confirm notional check for spread, multi-leg, pairs and MLS orders
            //
            if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData) || orderMessage.isPairsOrder() || orderMessage.isMLS())
            {
                return true;
            }
            if (defaults == null)
            {
                defaults = OESettingsData.getDefaults();
            }
            if (OESettingsData.isRequireFrontEndHardStop(defaults))
            {
                boolean hardStop = false;
                long notionalUSDValue = -1;
                //
                // Dialog option type. -2 means no popup.
                //
                int buttonOptions = -2;
                // A negative limit, or a notional that cannot be computed, gives an OK/Cancel
                // warning where OK proceeds. A notional above the limit gives a one-button error
                // and blocks the order whatever is pressed. A notional at or under the limit shows
                // nothing. Example: with a limit of 1,000,000, a notional of 1,200,000 is blocked
                // and 900,000 passes silently.
                long hardStopLimit = OESettingsData.getValueFrontEndHardStop(defaults);
                //
                // A negative limit or a failed calculation gives an OK/Cancel warning.
                //
                if (hardStopLimit >= 0)
                {
                    notionalUSDValue = NewOrderVerifier.getNotionalUSDValue(orderMessage, symbolData, parentComponent);
                    if (notionalUSDValue >= 0)
                    {
                        //
                        // over the limit: single-button dialog and a hard stop
                        //
                        if (notionalUSDValue > hardStopLimit)
                        {
                            buttonOptions = JOptionPane.DEFAULT_OPTION;
                            hardStop = true;
                        }
                        retval = true;
                    }
                    else
                    {
                        buttonOptions = JOptionPane.OK_CANCEL_OPTION;
                    }
                }
                else
                {
                    buttonOptions = JOptionPane.OK_CANCEL_OPTION;
                }
                // buttonOptions still at -2 means the notional was within the limit, so retval
                // keeps its true value.
                if (buttonOptions != -2)
                {
                    int userResponse = confirmNotionalLimitWithMessage(parentComponent, notionalUSDValue, hardStopLimit, buttonOptions);
                    StringOut.println(OEConfirmPane.USER_VERIFICATION_RESPONSE + (userResponse == JOptionPane.YES_OPTION ? OEConfirmPane.YES_STR : OEConfirmPane.NO_STR));
                    //
                    // a hard stop never proceeds; otherwise only the first button proceeds
                    //
                    retval = ((!hardStop) && userResponse == JOptionPane.YES_OPTION);
                }
            }
        }
        catch (Exception ex)
        {
            //
            // log the error and let the user decide
            //
            StringOut.printException(ex);
            int userResponse = confirmNotionalLimitWithMessage(parentComponent, -1, -1, JOptionPane.OK_CANCEL_OPTION);
            StringOut.println(OEConfirmPane.USER_VERIFICATION_RESPONSE + (userResponse == JOptionPane.YES_OPTION ? OEConfirmPane.YES_STR : OEConfirmPane.NO_STR));
            retval = userResponse == JOptionPane.YES_OPTION;
        }
        return retval;
    }

    /**
     * Pop up notional warning dialog.
     *
     * @param parentComponent parent
     * @param notionalValue notional value, negative if it could not be determined
     * @param notionalMax hard stop value, negative if not defined
     * @param buttonOptions JOptionPane option type; OK_CANCEL_OPTION for the undetermined case
     * @return ID of button pressed
     */
    private static int confirmNotionalLimitWithMessage(java.awt.Component parentComponent, long notionalValue, long notionalMax, int buttonOptions)
    {
        // Formats each number with grouping, or as "undefined" when negative, then builds one of
        // three texts: Trade Manager plain text, a blocking message when the option type is not
        // OK/Cancel, or the undetermined warning. Example: value 1,200,000 against max 1,000,000
        // reads "[1,200,000] exceeds the Hard Stop (USD) notional value of [1,000,000]."
        String plainText;
        final String notionalMaxStr = ((notionalMax >= 0 ? EMPTY_STRING + INTEGER_FORMAT.format(notionalMax) : "undefined"));
        final String notionalValueStr = ((notionalValue >= 0 ? EMPTY_STRING + INTEGER_FORMAT.format(notionalValue) : "undefined"));
        // exceedsMsg and hardStopMsg are worded to read as one sentence after "The notional
        // value". A negative value switches to a calculation-error wording that already includes
        // the max.
        final String exceedsMsg = (notionalValue < 0 ? "calculation error. notional max=" + notionalMaxStr : "[" + notionalValueStr + "] exceeds the ");
        final String hardStopMsg = (notionalMax < 0 ? "\"Hard Stop (USD)\" notional value is " + notionalMaxStr + "." : "\"Hard Stop (USD)\" notional value of [" + notionalMaxStr +
                                                                                                                      "]. ");

        String message = "";
        plainText = "";

        if (isTradeManager())
        {
            if (buttonOptions != JOptionPane.OK_CANCEL_OPTION)
            {
                // limit violated
                message = "Confirm Order-Notional Limit: " + exceedsMsg + hardStopMsg + " Unable to continue.";
            }
            else
            {
                message = "Confirm Order-Notional Limit: The notional value cannot be determined due to missing parameters.";
            }
            plainText = message;
        }
        else if (buttonOptions != JOptionPane.OK_CANCEL_OPTION)
        {
            final String confirmStr = "Confirm Order";
            final String line1 = "The notional value ";
            final String line3 = "Order cannot be placed.";
            message = HTML_TABLE_OPEN + CAPTION_OPEN_TAG + confirmStr + "</b></CAPTION><br>" + line1 + " " + exceedsMsg + "<br>" + hardStopMsg + "<br>" + line3 + " </TABLE></HTML>";
            plainText = confirmStr + ": " + line1 + exceedsMsg + line3;
        }
        else
        {
            // error case -- we can't determine the notional value or max
            final String confirmStr = "Confirm Order";
            final String line1 = "The notional value cannot be determined. ";
            final String line2 = "Please ensure the notional value is correct ";
            final String line3 = "The notional max = ";
            message = HTML_TABLE_OPEN + CAPTION_OPEN_TAG + confirmStr + "</b></CAPTION><br>" + line1 + "<br>" + line2 + " [" + notionalValueStr + "] <br>" + line3 + " [" + notionalMaxStr +
                      "] </TABLE></HTML>";
            // The plain copy uses the raw numbers, so an undetermined value is logged as -1 rather
            // than as "undefined".
            plainText = confirmStr + ": " + line1 + line2 + notionalValue + " " + line3 + notionalMax;
        }

        return confirmWithMessageWithOptions(parentComponent, message, plainText, false, buttonOptions);
    }

    private static int confirmWithMessageWithOptions(java.awt.Component parentComponent, String htmlText, String plainText, boolean showLater, int options)
    {
        // Shows the HTML in a panel with the caller's option type: OK/Cancel gets the warning
        // icon, and any other option type gets the error icon. Unlike confirmWithMessage, it logs
        // for Trade Manager callers too. It returns the raw answer so the caller decides which
        // button proceeds.
        HTMLMessagePane htmlMessagePane = new HTMLMessagePane();
        htmlMessagePane.setText(htmlText);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(htmlMessagePane, BorderLayout.CENTER);
        int type = (options == JOptionPane.OK_CANCEL_OPTION ? JOptionPane.WARNING_MESSAGE : JOptionPane.ERROR_MESSAGE);
        int answer = showConfirm(parentComponent, panel, CONFIRMATION_TITLE, options, type, showLater, null);
        StringOut.println(USER_VERIFICATION_PROMPT + plainText);
        StringOut.println(USER_VERIFICATION_RESPONSE + ((answer == JOptionPane.OK_OPTION) ? OK_STR : CANCEL_STR));
        return answer;
    }

    /**
     * Variant that shows the given symbol text in the caption.
     */
    public static boolean confirmCurrencyLimit(java.awt.Component parentComponent, double size, double maxSize, String currencyName, String compareKey, String symbol)
    {
        // Same as the five-argument currency prompt, but the desktop caption reads "Confirm Order
        // for" and the table gets an extra row with the symbol. The Trade Manager text does not
        // include the symbol.
        String message;
        String plainText;

        if (isTradeManager())
        {
            message = "Confirm Order-Order Value:" + TWO_DECIMAL_FORMAT.format(size) + " " + currencyName +
                      ", Warning Value:" + TWO_DECIMAL_FORMAT.format(maxSize) + " " + currencyName;
            plainText = message;
        }
        else
        {
            String confirmSizeStr = "Confirm Order for";
            String sizeStr = "Order Value";
            String maxSizeStr = "Warning Value";
            message = HTML_TABLE_OPEN + CAPTION_OPEN_TAG + confirmSizeStr + "</b></CAPTION>" + "<TR><TH align=center>" + symbol + "</TR>" + "<TR><TH align=left>" + sizeStr + "<TD>" +
                      TWO_DECIMAL_FORMAT.format(size) + " " + currencyName + "<TR><TH align=left>" + maxSizeStr + "<TD>" + TWO_DECIMAL_FORMAT.format(maxSize) + " " + currencyName + "</TABLE></HTML>";
            StringBuilder sb = new StringBuilder();
            sb.append(confirmSizeStr).append(' ').append(symbol).append(": ");
            sb.append(sizeStr).append(':').append(TWO_DECIMAL_FORMAT.format(size)).append(' ').append(currencyName).append(", ");
            sb.append(maxSizeStr).append(':').append(TWO_DECIMAL_FORMAT.format(maxSize)).append(' ').append(currencyName);
            plainText = sb.toString();

        }
        return confirmWithMessage(parentComponent, message, plainText, false, compareKey);
    }

    public static boolean confirmWithMessage(java.awt.Component parentComponent, String htmlText, String plainText)
    {
        // Immediate confirm with no comparable key.
        return confirmWithMessage(parentComponent, htmlText, plainText, false, null);
    }

    public static boolean confirmWithMessage(java.awt.Component parentComponent, String htmlText, String plainText, boolean showLater)
    {
        // Confirm with no comparable key; showLater selects the event-queue path.
        return confirmWithMessage(parentComponent, htmlText, plainText, showLater, null);
    }

    public static boolean confirmWithRefID(java.awt.Component parentComponent, String htmlText, String plainText, boolean showLater, String comparableKey, OEMessage orderMessage, OEMessage newMessage)
    {
        // Confirm dialog that can also edit field 104 of the order through a RefIDComboBox. The
        // combo is added only when that field is a string field and the edit setting reads as
        // true. After the dialog, a non-empty trimmed combo value replaces field 104 in
        // newMessage, not in orderMessage, whatever button was pressed.
        HTMLMessagePane htmlMessagePane = new HTMLMessagePane();
        htmlMessagePane.setText(htmlText);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(htmlMessagePane, BorderLayout.CENTER);
        RefIDComboBox refIDCombo = null;
        String refID;

        // Boolean.valueOf yields false for a missing setting or for any text other than true
        // (ignoring case), so editing is off unless the setting is explicitly true.
        Boolean bAllowEditRefID = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.key.refrence.id.allow.edit"));
        OEField refIDF = orderMessage.findField(104);
        if (refIDF instanceof OEFieldString && bAllowEditRefID)
        {
            {
                // Uses the look-and-feel confirm font when one is set, otherwise the default font
                // at a scaled size of 14, and applies it to the label and combo panel.
                Font font = LAFSettings.getConfirmFont();
                if (font == null)
                {
                    font = FontList.getDefaultFont().deriveFont((float)ScaleUtil.deriveSize(14));
                }
                refIDCombo = new RefIDComboBox();
                refIDCombo.setSelectedItem(refIDF == null ? "" : (((OEFieldString) refIDF).getString()));
                JLabel jlRefID = new JLabel(OrderEntryStrings.LABEL_REF_ID);
                // Columns are a growing gap, a right-aligned label, a 10px gap, the combo at
                // preferred width and a growing gap. The label and combo sit in row 2, below a
                // 10px top row.
                JPanel extraPanel = new JPanel(new FormLayout("5px:grow, right:default, 10px, left:pref, 5px:grow", "10px, default"));
                extraPanel.add(jlRefID, "2, 2"); //$NON-NLS-1$
                extraPanel.add(refIDCombo, "4, 2"); //$NON-NLS-1$

                View.changeFontStatic(extraPanel, font);

                panel.add(extraPanel, BorderLayout.SOUTH);

            }
        }

        int answer = showConfirm(parentComponent, panel, CONFIRMATION_TITLE, JOptionPane.OK_CANCEL_OPTION, showLater, comparableKey);
        if (!isTradeManager())
        {
            StringOut.println(USER_VERIFICATION_PROMPT + plainText);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((answer == JOptionPane.OK_OPTION) ? OK_STR : CANCEL_STR));
        }

        if (refIDCombo != null)
        {
            // Got a manually edited refID, so update message
            refID = ((String) refIDCombo.getSelectedItem()).trim();
            if (refID != null && refID.length() > 0)
                newMessage.replaceField(new OEFieldString(104, refID));
        }

        return answer == JOptionPane.OK_OPTION;
    }

    public static boolean confirmWithMessage(java.awt.Component parentComponent, String htmlText, String plainText, boolean showLater, String comparableKey)
    {
        // Core OK/Cancel confirm. It wraps the HTML in a message pane inside a panel, shows it
        // under the confirmation title, and logs prompt and answer unless called from the Trade
        // Manager confirm actions. Returns true only for OK.
        HTMLMessagePane htmlMessagePane = new HTMLMessagePane();
        htmlMessagePane.setText(htmlText);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(htmlMessagePane, BorderLayout.CENTER);
        int answer = showConfirm(parentComponent, panel, CONFIRMATION_TITLE, JOptionPane.OK_CANCEL_OPTION, showLater, comparableKey);
        if (!isTradeManager())
        {
            StringOut.println(USER_VERIFICATION_PROMPT + plainText);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((answer == JOptionPane.OK_OPTION) ? OK_STR : CANCEL_STR));
        }

        return answer == JOptionPane.OK_OPTION;
    }

    /**
     * Determines from the call stack whether we are in the Trade Manager confirm actions or the desktop.
     *
     * @return boolean
     */
    private static boolean isTradeManager()
    {
        // Builds a Throwable and renders its stack trace to text on every call, then searches that
        // text for the consolidator confirm actions package. Any frame from that package anywhere
        // on the current stack makes the answer true. Callers use this to switch to one-line plain
        // messages and to skip logging.
        String stackTrace = Util.makeStringOfThrowable(new Throwable());
        return stackTrace.contains(".consolidator.confirm.actions");
    }

    public static boolean verifyPrice(double marketPrice, double price, double percentPrice, int tradeType)
    {
        // Public price check using the normal alert setting rather than the depth-trading one;
        // true means the price is within tolerance.
        return verifyPrice(marketPrice, price, percentPrice, tradeType, false);
    }

    private static boolean verifyPrice(double marketPrice, double price, double percentPrice, int tradeType, boolean isDepthTrading)
    {
        boolean returnValue = true;
        // Types 2, 5, 3 and 6 are sells; every other type counts as a buy.
        boolean isBuy = true;

        switch (tradeType)
        {
            case 2:
            case 5:
            case 3:
            case 6:
                isBuy = false;
                break;
        }

        // The check runs when out-of-money alerts are on, or when the order is a buy above the
        // reference or a sell below it. With alerts off, a buy below or a sell above the reference
        // passes untouched. A reference of almost zero fails at once, so a missing quote forces
        // confirmation.
        boolean doNotAlert = OESettingsData.doNotAlertOutOfMoney();
        if (isDepthTrading)
            doNotAlert = DepthTradeOverideHelper.doNotAlertOutOfMoney();

        if ((!doNotAlert) || (doNotAlert && (isBuy && price > marketPrice) || (!isBuy && price < marketPrice)))
        {
            if (Math.abs(marketPrice) < 0.0000001)
                return false;
            // Difference as a percent of the reference. A reference of 20.00, an order of 21.50
            // and a tolerance of 5 give 7.5, which fails.
            double deltaPercent = Math.abs((marketPrice - price)) / marketPrice * 100;

            if (Math.abs(deltaPercent) > percentPrice)
                returnValue = false;
        }

        return returnValue;
    }

    private static boolean verifyTick(SymbolData symbolData, double marketPrice, double price, int tickIncrementVerification, int tradeType, boolean isDepthTrade)
    {
        // Tick-distance check where true means within range. The same buy/sell split and alert
        // rule as the price check apply, using the tick alert settings.
        boolean returnValue = true;
        boolean isBuy = true;

        switch (tradeType)
        {
            case 2:
            case 5:
            case 3:
            case 6:
                isBuy = false;
                break;
        }

        boolean doNotAlert = OESettingsData.doNotAlertOutOfMoneyTick();
        if (isDepthTrade)
            doNotAlert = DepthTradeOverideHelper.doNotAlertOutOfMoneyTick();
        if ((!doNotAlert) || (doNotAlert && (isBuy && price > marketPrice) || (!isBuy && price < marketPrice)))
        {
            double tickIncrement = getTickIncrement(symbolData, price);

            // Both sides are rounded to the fraction digits of the display price base before
            // comparing, so floating-point noise does not decide the outcome. Reaching the allowed
            // distance already fails, for example a 0.03 move against 3 ticks of 0.01.
            int precision = NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase());
            double priceRound = Util.strictRound(Math.abs(price - marketPrice), precision);
            double tickRound = Util.strictRound(tickIncrement * tickIncrementVerification, precision);

            if (priceRound >= tickRound)
                returnValue = false;
        }

        return returnValue;
    }

    private static double getTickIncrement(SymbolData symbol, double price)
    {
        // Finds the tick size at the given price. Symbols with tick rules ask those rules. Others
        // look up a tick table id from attribute 1793 or 1794 in ExchangeIncrements; both paths
        // are scaled by a display exponent from attribute 2362 or 2354, or 0. With neither rules
        // nor table, a generic increment from attribute 1585 or 1586 is used. If all give 0,
        // oe.default.decimal.adjust applies, defaulting to 0.01. A null symbol returns 0.
        double tickIncrementDouble = 0.0;

        if (symbol != null)
        {
            boolean hasTickRules = symbol.hasTickRules();
            NumberAD tickTableAD = null;

            if (!hasTickRules)
            {
                tickTableAD = (NumberAD) symbol.getAttribute(1793);

                if (tickTableAD == null)
                {
                    tickTableAD = (NumberAD) symbol.getAttribute(1794);
                }
            }

            if ((tickTableAD == null) && !hasTickRules)
            {
                // try to get generic tick increment
                NumberAD tickIncrement = (NumberAD) symbol.getAttribute(1585);
                if (tickIncrement == null)
                {
                    tickIncrement = (NumberAD) symbol.getAttribute(1586);
                }
                
                if (tickIncrement != null)
                {
                    tickIncrementDouble = tickIncrement.getDoubleValue();
                }
            }
            else
            {
                int displayExponent = 0;
                IntegerAD displayExponentAD = (IntegerAD) symbol.getAttribute(2362);
                if (displayExponentAD == null)
                {
                    displayExponentAD = (IntegerAD) symbol.getAttribute(2354);
                }

                if (displayExponentAD != null)
                {
                    displayExponent = displayExponentAD.getIntValue();
                }

                if (hasTickRules)
                {
                    double newIncrement = symbol.getTickRules().getIncrement(price, displayExponent);
                    tickIncrementDouble = newIncrement;
                }
                else
                {
                    int exchange = symbol.getExchangeInt();
                    // The table id arrives as a number and is truncated to a long before it
                    // becomes the lookup key string. A lookup result of -1 means no increment was
                    // found and leaves 0.
                    long tickTableID = (long) tickTableAD.getDoubleValue();
                    double newIncrement = ExchangeIncrements.getIncrement(exchange, Long.toString(tickTableID), price, displayExponent);

                    if (newIncrement != -1.0d)
                    {
                        tickIncrementDouble = newIncrement;
                    }
                }
            }

            // A zero increment from any source, including a generic attribute that holds 0, falls
            // through to the configured default.
            if (tickIncrementDouble == 0.0)
            {
                OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
                String setId = OrderEntryDefaults.getSecurityAndExchangeSetID(symbol.getExchangeInt());
                tickIncrementDouble = CustomDefaultsUtil.getDoubleProperty(symbol, oeDefaults, setId, "oe.default.decimal.adjust", 0.01);
            }
        }
        return tickIncrementDouble;
    }

    public static boolean confirmCancel(java.awt.Component parentComponent, String messageText)
    {
        // Plain-text cancel confirm with immediate display.
        return confirmCancel(parentComponent, messageText, false);
    }

    public static boolean confirmCancel(java.awt.Component parentComponent, String messageText, boolean showLater)
    {
        // Yes/No cancel confirm on plain text. The text is passed straight to the dialog and also
        // logged as the prompt; only Yes confirms.
        int retValue = showConfirm(parentComponent, messageText, CONFIRMATION_CANCEL_TITLE, JOptionPane.YES_NO_OPTION, showLater, null);
        if (!isTradeManager())
        {
            StringOut.println(OEConfirmPane.USER_VERIFICATION_PROMPT + messageText);
            StringOut.println(OEConfirmPane.USER_VERIFICATION_RESPONSE + ((retValue == JOptionPane.YES_OPTION) ? OEConfirmPane.YES_STR : OEConfirmPane.NO_STR));
        }

        return retValue == JOptionPane.YES_OPTION;
    }

    public static boolean confirmCancel(java.awt.Component parentComponent, OEMessage order, int leaves)
    {
        // Single-order cancel confirm built from getConfirmText. A negative leaves value drops the
        // leaves-quantity part of the text.
        return confirmCancel(parentComponent, order, false, leaves);
    }

    public static boolean confirmCancel(java.awt.Component parentComponent, Collection<OEMessage> orderList)
    {
        // Builds one cancel prompt for several orders. More than ten orders collapse into one
        // sentence with the leg count. Otherwise each order's HTML from getConfirmText is joined
        // with blank lines, and the plain texts are concatenated.
        String html = "<html>";
        String plainText = "";

        boolean first = true;

        if (orderList.size() > 10)
        {
            String msg = "This is a multi-leg order with " + orderList.size() + " legs.<br/><br/> Cancel entire order?";

            html += msg;
            // The plain copy drops the br tags but keeps the rest of the sentence.
            plainText += msg.replace("<br/>", "");
        }
        else
        {

            for (OEMessage order : orderList)
            {

                // Leaves start from field 22 and are replaced by field 37 when present. Field 22
                // is cast unchecked, so every order in the list must carry it.
                int leaves = ((OEFieldLong) order.findField(22)).getInteger();

                OEFieldLong leavesField = (OEFieldLong) order.findField(37);
                if (leavesField != null)
                {
                    leaves = leavesField.getInteger();
                }

                String[] text = getConfirmText(order, leaves);
                if (first)
                {
                    first = false;
                }
                else
                {
                    html += "<br/><br/>";
                }

                html += text[0];
                plainText += text[1];

            }
        }

        html += "</html>";
        // The private overload returns the raw answer; only Yes counts as confirmed.
        int retValue = confirmCancel(parentComponent, html, plainText, false);
        return retValue == JOptionPane.YES_OPTION;
    }

    public static boolean confirmCancel(java.awt.Component parentComponent, OEMessage order, boolean showLater, int leaves)
    {

        // Shows the HTML text from getConfirmText and logs its plain text.
        String[] confirmText = getConfirmText(order, leaves);

        int retValue = confirmCancel(parentComponent, confirmText[0], confirmText[1], showLater);
        return retValue == JOptionPane.YES_OPTION;
    }

    private static int confirmCancel(java.awt.Component parentComponent, String htmlText, String plainText, boolean showLater)
    {
        HTMLMessagePane htmlMessagePane = new HTMLMessagePane();
        // Wraps the text in html tags unless it already starts with them in lower or upper case.
        // It then logs unless called from the Trade Manager confirm actions and returns the raw
        // dialog answer.
        if (!htmlText.startsWith("<html>") && !htmlText.startsWith("<HTML>"))
        {
            htmlMessagePane.setText("<html>" + htmlText + "</html>");
        }
        else
        {
            htmlMessagePane.setText(htmlText);
        }

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(htmlMessagePane, BorderLayout.CENTER);

        int retValue = showConfirm(parentComponent, panel, CONFIRMATION_CANCEL_TITLE, JOptionPane.YES_NO_OPTION, showLater, null);
        if (!isTradeManager())
        {
            StringOut.println(OEConfirmPane.USER_VERIFICATION_PROMPT + plainText);
            StringOut.println(OEConfirmPane.USER_VERIFICATION_RESPONSE + ((retValue == JOptionPane.YES_OPTION) ? OEConfirmPane.YES_STR : OEConfirmPane.NO_STR));
        }

        return retValue;
    }

    /**
     * confirm the Hold/Release Order operation
     */
    public static boolean confirmReleaseHeldOrder(java.awt.Component parentComponent, String messageText)
    {
        // Always uses the event-queue path, regardless of caller, and a dedicated title; only Yes
        // confirms.
        boolean showLater = true;
        int retValue = showConfirm(parentComponent, messageText, OrderEntryStrings.resourceHandler.getString("message.title.confirmation.release.held.order"), JOptionPane.YES_NO_OPTION, showLater,
                                   null);
        if (!isTradeManager())
        {
            StringOut.println(OEConfirmPane.USER_VERIFICATION_PROMPT + messageText);
            StringOut.println(OEConfirmPane.USER_VERIFICATION_RESPONSE + ((retValue == JOptionPane.YES_OPTION) ? OEConfirmPane.YES_STR : OEConfirmPane.NO_STR));
        }

        return retValue == JOptionPane.YES_OPTION;
    }

    public static String[] getConfirmText(OEMessage order, int leaves)
    {
        // Cancel wording for one order. The array holds the HTML text first and the plain text
        // second.
        return getConfirmText(order, leaves, "Cancel");
    }

    public static String[] getConfirmText(OEMessage order, int leaves, String actionTxt)
    {
        // Collects the display pieces of an order (symbol, size from field 22, price, account and
        // trade type) and formats them with the given action word. Price is MKT unless field 61
        // holds an OEFieldPrice. With a price base in field 350, the server base of the order's
        // symbol data is used when found.
        final String symbol = NewOrderVerifier.getOrderSymbolDisplayString(order);
        final OEFieldLong sizeField = (OEFieldLong) order.findField(22);
        int size = 0;
        if (sizeField != null)
            size = sizeField.getInteger();

        OEFieldDouble.getCurrentPattern();
        final OEFieldDouble priceField = (OEFieldDouble) order.findField(61);
        final OEFieldLong priceBase = order.getLong(350);
        String price = "MKT";
        if (priceField instanceof OEFieldPrice)
        {
            final double priceDouble = ((OEFieldPrice) priceField).getDouble();

            price = NumberFormatUtil.roundDoubleToDollarDisplay(priceDouble);

            if (priceBase != null)
            {
                SymbolData sd = OEUtil.getSymbolDataFromMessage(order);
                price = NumberFormatUtil.roundDoubleToDollarDisplay(priceDouble, sd != null ? sd.getServerPriceBase() : priceBase.getInteger(), priceBase.getInteger());

            }
        }

        boolean isOptionStrategy = order.isOptionStrategy();
        // Option strategies show the price negated as a plain Double string, replacing the
        // formatted text: 1.25 becomes -1.25.
        if (!price.equals("MKT") && isOptionStrategy)
        {
            // option strategy prices are shown negated
            final double priceValue = priceField.getDouble();
            price = Double.valueOf(priceValue * -1.0).toString();
        }

        OEFieldString accountField = (OEFieldString) order.findField(24);
        String account = "account unknown";
        if (accountField != null)
        {
            account = accountField.getString();
        }

        // The display name is looked up by the account number in field 60. Display name Main with
        // account string ACC1 gives "Main (ACC1)". Names equal ignoring case show just the account
        // string, and no account object yields " (ACC1)".
        int accountNumber = 0;
        OEFieldLong accountNumberField = (OEFieldLong) order.findField(60);
        OEMessageAccount acc = null;
        if (accountNumberField != null)
        {
            accountNumber = accountNumberField.getInteger();
            acc = OEServerConnection.getAccountCollection().getAccount(accountNumber);
        }

        String accountName = EMPTY_STRING;
        if (acc != null)
        {
            accountName = acc.getDisplayName();
        }

        if (accountName.equalsIgnoreCase(account))
        {
            accountName = account;
        }
        else
        {
            accountName += " (" + account + ")";
        }

        String ttStr = NewOrderVerifier.getTradeTypeHtmlString(order);
        String ttPlainStr = NewOrderVerifier.getTradeTypeString(order);

        String message = "";
        String plainText = "";

        boolean useContracts = true;
        boolean includePrice = true;

        // Options, futures and futures options are counted in contracts. Message type 8192 uses
        // the spread cancel HTML from getCancelSpreadOrderString, while the plain text stays
        // generic. Message type 131072 leaves the price out of both texts. Everything else is
        // counted in shares and always shows the price.
        if (order.isOption() || order.isFuture() || order.isFutureOption())
        {

            if (order.isMessageType(8192))
            {
                // spread order cancel
                message = getCancelSpreadOrderString(order, price);
                plainText = getTextMessage(actionTxt, ttPlainStr, size, useContracts, leaves, symbol, includePrice, price, accountName);
            }
            else
            {
                if (order.isMessageType(131072))
                    includePrice = false;

                message = getHtmlMessage(actionTxt, ttStr, size, useContracts, leaves, symbol, includePrice, price, accountName);
                plainText = getTextMessage(actionTxt, ttPlainStr, size, useContracts, leaves, symbol, includePrice, price, accountName);
            }
        }
        else
        {
            useContracts = false;
            message = getHtmlMessage(actionTxt, ttStr, size, useContracts, leaves, symbol, includePrice, price, accountName);
            plainText = getTextMessage(actionTxt, ttPlainStr, size, useContracts, leaves, symbol, includePrice, price, accountName);
        }

        return new String[]{message, plainText};
    }

    private static String getHtmlMessage(String actionTxt, String ttStr, int size, boolean useContracts, int leaves, String symbol, boolean includePrice, String price, String acctName)
    {
        // HTML form over three lines: action and trade type in bold, the size in contracts or
        // shares, the leaves only when zero or more, the symbol, an optional per-unit price and
        // the account. Example: "Cancel Buy of 100 shares (LvsQty: 40)".
        StringBuilder sb = new StringBuilder("<center><b>");
        sb.append(actionTxt).append(" ");
        sb.append(ttStr).append("</b> of ");
        sb.append(size).append(useContracts ? " contracts" : " shares");
        sb.append(leaves >= 0 ? " (LvsQty: " + String.valueOf(leaves) + ")" : "");
        sb.append(" <br>of <b>").append(symbol).append("</b>");
        if (includePrice)
        {
            sb.append(" at <b>").append(price).append("</b> per ").append(useContracts ? "contract" : "share");
        }
        sb.append("<br>on account : ").append(acctName);

        return sb.toString();
    }

    private static String getTextMessage(String actionTxt, String ttPlainStr, int size, boolean useContracts, int leaves, String symbol, boolean includePrice, String price, String accountName)
    {
        // Same content as getHtmlMessage on one line without tags, for the log.
        StringBuilder sb = new StringBuilder(actionTxt);
        sb.append(" ");
        sb.append(ttPlainStr).append(" ");
        sb.append(size).append(useContracts ? " contracts" : " shares");
        sb.append(leaves >= 0 ? " (LvsQty: " + String.valueOf(leaves) + ")" : "");
        sb.append(" of ").append(symbol);

        if (includePrice)
        {
            sb.append(" at ").append(price).append(" per ").append(useContracts ? "contract" : "share");
        }
        sb.append(" on account : ").append(accountName);
        return sb.toString();
    }

    public static String getCancelSpreadOrderString(OEMessage order, String price)
    {
        // Spells out each leg of a spread order for the cancel prompt. The spread symbol comes
        // from field 787, or field 19 when that is absent, and is resolved against the master
        // user's portfolio. When the symbol is found, its leg attribute decides which of three leg
        // formats is read; otherwise only the price, account and question are shown. The buy and
        // sell labels are made once with account type 1 and reused for every leg.
        String BUY = NewOrderVerifier.getTradeTypeHtmlString(1, 1);
        String SELL = NewOrderVerifier.getTradeTypeHtmlString(2, 1);

        OEFieldLong sharesField = (OEFieldLong) order.findField(22);

        OEFieldLong sideField = (OEFieldLong) order.findField(26);

        int shares = sharesField == null ? 0 : sharesField.getInteger();
        OEFieldString symbolField = (OEFieldString) order.findField(19);
        OEFieldString accountField = (OEFieldString) order.findField(24);
        String account = accountField == null ? EMPTY_STRING : accountField.getString();
        OEFieldString subscribeSymbolField = (OEFieldString) order.findField(787);
        if (subscribeSymbolField == null)
        {
            // no subscribe symbol; fall back to the symbol field
            subscribeSymbolField = symbolField;
        }

        StringBuilder stringBuffer = new StringBuilder("<html>Cancel Order<br><br>");

        SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbolField.getDisplayString());

        SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbologyInfo);

        if (symbolData == null)
        {

            // If the lookup fails and the symbol carries no exchange code, it is retried with the
            // exchange from field 29.
            if (symbologyInfo.getExchangeCode().isEmpty())
            {

                OEFieldLong exchange = (OEFieldLong) order.findField(29);
                if (exchange != null)
                {
                    symbologyInfo.setExchangeCode(exchange.getInteger());
                    symbologyInfo.updateSubscribedString();
                    symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbologyInfo);
                }
            }
        }

        if (symbolData != null)
        {
            // For this shape and the ratio shape, an order side of 2 shows each sell leg as a buy
            // and each buy leg as a sell. Any other side keeps each leg's own direction.
            SymbolAttributeData sadLegInfo = FuturesSpreadUtil.getFutureSpreadLegsAttribute(symbolData);
            if (sadLegInfo instanceof FutureSpreadInfoAD)
            {
                FutureSpreadInfoAD futureSpreadInfoAD = (FutureSpreadInfoAD) sadLegInfo;
                for (int index = 0; index < futureSpreadInfoAD.getLegCount(); index++)
                {
                    String symbolString = futureSpreadInfoAD.getLeg(index);
                    boolean isSell = futureSpreadInfoAD.isSell(symbolString);

                    SymbolData legSymbolData = null;
                    SymbologyInfo legSymbologyInfo = new SymbologyInfo(symbolString);
                    // Each leg inherits the spread's exchange code so it resolves on the same
                    // market. The leg's preferred symbol string is shown when the portfolio knows
                    // the leg, otherwise the raw leg text.
                    legSymbologyInfo.setExchangeCode(symbologyInfo.getExchangeCode());
                    legSymbologyInfo.updateSubscribedString();

                    legSymbolData = UserData.getMasterUser().getPortfolio().getSymbol(legSymbologyInfo);

                    if (legSymbolData != null)
                    {
                        symbolString = legSymbolData.getPreferredSymbolString();
                        if (symbolString == null)
                        {
                            symbolString = futureSpreadInfoAD.getLeg(index);
                        }
                    }
                    // This shape carries no ratio, so each leg shows the full order quantity.
                    double legRatioQty = 1.0d;

                    if (sideField.getInteger() == 2)
                    {
                        stringBuffer.append(isSell ? BUY : SELL);
                    }
                    else
                    {
                        stringBuffer.append(isSell ? SELL : BUY);
                    }

                    int leg1Ratio = (int) (shares * legRatioQty);
                    stringBuffer.append(" <b>").append(leg1Ratio).append("</b> contracts of <b>");
                    stringBuffer.append(symbolString);
                    stringBuffer.append("</b><br>");

                }
            }
            else if (sadLegInfo instanceof FutureSpreadRatioAD)
            {
                FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) sadLegInfo;
                for (int index = 0; index < futureSpreadRatioAD.getLegCount(); index++)
                {
                    FutureSpreadRatioInfo futureSpreadRatioInfo = futureSpreadRatioAD.getValue(index);
                    if (futureSpreadRatioInfo != null)
                    {
                        String symbolString = futureSpreadRatioInfo.getSymbol();
                        boolean isSell = futureSpreadRatioInfo.isSell();

                        SymbolData legSymbolData = null;
                        SymbologyInfo legSymbologyInfo = new SymbologyInfo(symbolString);
                        legSymbologyInfo.setExchangeCode(symbologyInfo.getExchangeCode());
                        legSymbologyInfo.updateSubscribedString();

                        legSymbolData = UserData.getMasterUser().getPortfolio().getSymbol(legSymbologyInfo);

                        if (legSymbolData != null)
                        {
                            symbolString = legSymbolData.getPreferredSymbolString();
                            if (symbolString == null)
                            {
                                symbolString = futureSpreadRatioInfo.getSymbol();
                            }
                        }
                        double legRatioQty = futureSpreadRatioInfo.getQuantityRatio();

                        if (sideField.getInteger() == 2)
                        {
                            //order side is to sell
                            stringBuffer.append(isSell ? BUY : SELL);
                        }
                        else
                        {
                            // order side is to buy
                            stringBuffer.append(isSell ? SELL : BUY);
                        }

                        // Quantities are truncated to int: 10 with a ratio of 1.5 shows 15, and
                        // with 0.33 shows 3.
                        int leg1Ratio = (int) (shares * legRatioQty);
                        stringBuffer.append(" <b>").append(leg1Ratio).append("</b> contracts of <b>");
                        stringBuffer.append(symbolString);
                        stringBuffer.append("</b><br>");
                    }
                }
            }
            else if (sadLegInfo instanceof FutureSpreadLegsAD)
            {
                FutureSpreadLegsAD futureSpreadInfoAD = (FutureSpreadLegsAD) sadLegInfo;
                for (int index = 0; index < futureSpreadInfoAD.getLegCount(); index++)
                {
                    FutureSpreadLegsAD.SpreadLeg leg = futureSpreadInfoAD.getLeg(index);

                    String symbol = leg.getSymbol();
                    boolean isSell = leg.isSell();
                    String side = null;

                    SymbolData legSymbolData = leg.getSymbolData();
                    if (legSymbolData != null)
                    {
                        symbol = legSymbolData.getPreferredSymbolString();
                        if (symbol == null)
                        {
                            symbol = leg.getSymbol();
                        }
                    }
                    double qtyRatio = leg.getQuantityRatio();

                    // leg side follows the order side; sell legs are reversed
                    if (sideField.getInteger() == 1)
                    {
                        // Here the test is on side 1: side 1 keeps each leg's direction and any
                        // other side reverses it. For sides 1 and 2 this matches the rule of the
                        // other two shapes.
                        side = isSell ? SELL : BUY;
                    }
                    else
                    {
                        side = isSell ? BUY : SELL;
                    }

                    int legQty = (int) (shares * qtyRatio);
                    stringBuffer.append(side);
                    stringBuffer.append(" <b>").append(legQty).append("</b> ");
                    stringBuffer.append("contracts of");
                    stringBuffer.append(" <b>").append(symbol).append("</b>");
                    stringBuffer.append("<br>");
                }
            }
        }

        // Footer shared by every shape, including an unresolved symbol: the price, the account
        // from field 24 (empty when absent) and the closing question.
        stringBuffer.append("</b><br>").append("At a spread price of <b>$").append(price).append("</b><br>");
        stringBuffer.append("On account <b>").append(account).append("</b>.<br>");
        stringBuffer.append("Cancel this spread order?<br>");
        stringBuffer.append("</html>");

        return stringBuffer.toString();
    }

    protected static int showConfirm(java.awt.Component parentComponent, Object message, String title, int optionType, boolean showLater, String comparableKey)
    {
        // Marks the parent's window as the top window while the dialog runs and clears it
        // afterwards. With showLater the dialog runs through InvokeInEventQueueRunnable and
        // comparableKey is not used; otherwise the global reporter shows it and receives the key.
        TopWindowManager.registerTopWindowFromComponent(parentComponent);
        int returnVal;
        if (showLater)
        {
            returnVal = showConfirmLater(parentComponent, message, title, optionType);
        }
        else
        {
            GlobalMessageReporter reporter = GlobalMessageReporter.getInstance();
            returnVal = reporter.showConfirm(parentComponent, message, title, optionType, comparableKey);
        }
        TopWindowManager.clearTopWindow();
        return returnVal;
    }

    /**
     * Shows a confirm dialog, either on the event thread (showLater) or through the global message reporter.
     *
     * @param parentComponent
     * @param message
     * @param title
     * @param optionType
     * @param type
     * @param showLater
     * @param comparableKey
     * @return
     */
    protected static int showConfirm(java.awt.Component parentComponent, Object message, String title, int optionType, int type, boolean showLater, String comparableKey)
    {
        // Same as the six-argument form, but passes a message type to the reporter. The
        // event-queue path takes no message type, so the icon choice only reaches the reporter
        // path.
        TopWindowManager.registerTopWindowFromComponent(parentComponent);
        int returnVal;

        if (showLater)
        {
            returnVal = showConfirmLater(parentComponent, message, title, optionType);

        }
        else
        {
            GlobalMessageReporter reporter = GlobalMessageReporter.getInstance();
            returnVal = reporter.showConfirm(parentComponent, message, title, optionType, type, comparableKey);
        }
        TopWindowManager.clearTopWindow();
        return returnVal;
    }

    protected static int showOption(java.awt.Component parentComponent, Object message, String title, int optionType, int type, boolean showLater, String comparableKey, Object[] options, Object initialValue, int successOption)
    {
        // Option-dialog counterpart of showConfirm. The reporter path gets the custom options, the
        // initial value and the success option; the event-queue path goes through showOptionLater.
        TopWindowManager.registerTopWindowFromComponent(parentComponent);
        int returnVal;

        if (showLater)
        {
            returnVal = showOptionLater(parentComponent, message, title, optionType, type, options, initialValue, successOption);

        }
        else
        {
            GlobalMessageReporter reporter = GlobalMessageReporter.getInstance();
            returnVal = reporter.showOption(parentComponent, message, title, optionType, type, comparableKey, options, initialValue, successOption);
        }
        TopWindowManager.clearTopWindow();
        return returnVal;
    }

    protected static int showConfirmLater(java.awt.Component parentComponent, Object message, String title, int optionType)
    {
        // Runs the dialog synchronously on the event dispatch thread and returns the chosen
        // option. When already on that thread it runs directly, because EventQueue.invokeAndWait
        // throws an Error if called from the dispatch thread. Any failure is logged and the dialog
        // is shown again through the reporter path.
        InvokeInEventQueueRunnable runnable = new InvokeInEventQueueRunnable(parentComponent, message, title, optionType);
        try
        {
            if (EventQueue.isDispatchThread())
            {
                runnable.run();
            }
            else
            {
                EventQueue.invokeAndWait(runnable);
            }
            return runnable.getOption();
        }

        catch (InterruptedException e1)
        {
            StringOut.print(SHOW_CONFIRM_LATER_EXCEPTION + e1.getMessage());
            // Restores the interrupt flag that was cleared when InterruptedException was thrown,
            // so callers further up can still see it.
            Thread.currentThread().interrupt();
        }

        catch (InvocationTargetException e1)
        {
            StringOut.print(SHOW_CONFIRM_LATER_EXCEPTION + e1.getMessage());
        }

        catch (Exception ex)
        {
            StringOut.print(SHOW_CONFIRM_LATER_EXCEPTION + ex.getMessage());
        }

        catch (Error ex)
        {
            StringOut.print(SHOW_CONFIRM_LATER_EXCEPTION + ex.getMessage());
        }

        // Reached only after a failure. showLater is false here, so this fallback does not come
        // back into this method.
        return showConfirm(parentComponent, message, title, optionType, false, null);
    }

    protected static int showOptionLater(java.awt.Component parentComponent, Object message, String title, int optionType, int type, Object[] options, Object initialValue, int successOption)
    {
        // Event-queue path for option dialogs, built on the same runnable as plain confirms. On
        // any exception it logs and retries through showOption with showLater false.
        InvokeInEventQueueRunnable runnable = new InvokeInEventQueueRunnable(parentComponent, message, title, optionType);
        try
        {
            if (EventQueue.isDispatchThread())
            {
                runnable.run();
            }
            else
            {
                EventQueue.invokeAndWait(runnable);
            }
            return runnable.getOption();
        }
        catch (Exception exc)
        {
            StringOut.print("Exception in OEConfirmPane.showOptionLater, " + exc.getMessage());

        }

        return showOption(parentComponent, message, title, optionType, type, false, null, options, initialValue, successOption);
    }


    public static boolean shortRequirementsHandled(Container parentComponent, OEMessage shortMessage, OrderAttributes attributes, String symbolString, int size, int tradeType, boolean multipleOrders)
    {
        // Only short-sale types 3 and 6 are checked, and only while the force-short-verify setting
        // is on; every other order returns true at once. The user sees a Yes/No question about a
        // single order, or a generic one when multipleOrders is true.
        boolean handled = true;
        if ((tradeType == 3) || (tradeType == 6))
        {
            boolean forceVerify = OESettingsData.forceShortVerify();

            if (forceVerify)
            {
                String message = "<html><center>" +
                                 "Please confirm that you wish to Short <br>" +
                                 size +
                                 " shares of " +
                                 symbolString + "</center></html>";
                String plainText = "Please confirm that you wish to Short " + size + " shares of " + symbolString;

                if (multipleOrders)
                {
                    message = "<html><center>Please confirm that " +
                              "you would like to<br>send one or more SHORT SALE orders.</center></html>";
                    plainText = "Please confirm that you would like to send one or more SHORT SALE orders.";
                }

                HTMLMessagePane htmlMessagePane = new HTMLMessagePane();
                htmlMessagePane.setText(message);

                GlobalMessageReporter reporter = GlobalMessageReporter.getInstance();
                int retValue = reporter.showConfirm(parentComponent, htmlMessagePane, CONFIRMATION_TITLE, JOptionPane.YES_NO_OPTION, null);
                StringOut.println(USER_VERIFICATION_PROMPT + plainText);
                StringOut.println(USER_VERIFICATION_RESPONSE + ((retValue == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

                // if the user cancels the order has not been reset yet;
                // it is up to the user to make the change described in dialog
                if (retValue != JOptionPane.YES_OPTION && reporter.getObserver() instanceof PopupOEMessageObserver)
                {
                    handled = false;
                }
                else if (shortMessage != null)
                {
                    // On Yes, or when the observer is not a popup observer, an empty field 384 is
                    // removed from the short message. With no message, an empty attribute 384 is
                    // removed from attributes instead. A non-empty field 384 is kept. Without a
                    // popup observer a No answer still returns true.
                    final OEFieldString overrideField = (OEFieldString) shortMessage.findField(384);
                    if (overrideField != null && overrideField.getString().length() <= 0)
                        shortMessage.deleteField(384);
                }
                else if (attributes != null)
                {
                    final StringAttribute overrideAttribute = new StringAttribute(384, EMPTY_STRING);
                    if (overrideAttribute != null && overrideAttribute.getString().length() <= 0)
                        attributes.remove(overrideAttribute);
                }
            }
        }
        return handled;
    }

    /**
     * Finds the position attribute for the order's company.
     */
    public static LongAD findPositionAD(SymbolData symbol, OrderMessage orderMessage)
    {
        // Resolves the company name from the order and delegates.
        return findPositionAD(symbol, OEUtil.getCompanyName(orderMessage));
    }

    public static LongAD findPositionAD(SymbolData symbol, CustomerFieldCompanyID companyName)
    {

        // Finds the position used by the sell checks, or null. With company position field 30050
        // configured and a non-zero ID, the symbol's own lookup is used; when position-aware
        // exchanges are on, only for enforced exchanges. Otherwise, if CompanyBrand.isSAC() is
        // false and feature 49 is on, the open quantity for the company's aggregation group is
        // fetched synchronously. A SAC brand without the sellOnDownCFieldServer property gets a
        // synthetic -1 marked as not returned. A null symbol returns null.
        LongAD positionAD = null;
        if (symbol != null)
        {
            CustomerFieldID companyPositionField = (CustomerFieldID) FieldIDList.get(30050, 4);
            if (companyPositionField != null)
            {
                if (PositionAwareExchanges.isEnabled())
                {
                    if (PositionAwareExchanges.enforcePositionOnExchange(symbol))
                    {
                        int positionID = companyPositionField.getID();
                        if (positionID != 0)
                        {
                            positionAD = symbol.findPositionAD(companyName, true);
                        }
                    }
                }
                else
                {
                    int positionID = companyPositionField.getID();
                    if (positionID != 0)
                    {
                        positionAD = symbol.findPositionAD(companyName, true);
                    }
                }
            }
            else if (!CompanyBrand.isSAC())
            {
                if (companyName != null && UserData.getMasterUser().isFeatureEnabled(49))
                {
                    int aggregationGroupID = companyName.getAggregationGroupID();
                    OELogViewItem openQuantityField = (OELogViewItem) OEColumnFields.openQty.cloneWithGroupID(aggregationGroupID);
                    // Waits up to SERVER_TIMEOUT for the attribute. A result that is not a LongAD
                    // leaves the position null.
                    SymbolAttributeData sad = symbol.getAttributeSynchronous(openQuantityField.getSymbolAttributeID(), SERVER_TIMEOUT);

                    if (sad instanceof LongAD)
                    {
                        positionAD = (LongAD) sad;

                        StringOut.println(sad.getName() + ", has returned=" + sad.getHasValueReturned() + ", errorCode=" + sad.getError());
                        StringOut.println(openQuantityField.getMessageInfoID() + ", " + sad.getName() + " " + sad.getValue() + " " + sad.hashCode());
                    }
                }
            }
            else if (!Boolean.getBoolean("sellOnDownCFieldServer"))
            {
                // position unknown: report it as not returned
                positionAD = new LongAD();
                positionAD.setError(CustomerFieldID.INFORMATION_NOT_RETURNED);
                positionAD.setHasValueReturned(true);
                positionAD.setValue(-1);
            }
        }

        return positionAD;
    }

    private static boolean needToCheckSellRequirements(SymbolData symbol, LongAD positionAD)
    {
        // Decides whether the sell rules apply. A returned value with no error that is not -1
        // means yes. Otherwise, for an enforced position-aware exchange, or for a SAC brand
        // without sellOnDownCFieldServer, the answer is yes and the attribute is overwritten to -1
        // with INFORMATION_NOT_RETURNED, which callers then read. With position-aware exchanges on
        // but this exchange not enforced, the has-value flag is returned as is; all other cases
        // return false.
        boolean checkSellRequirements = positionAD.getHasValueReturned();
        if (!checkSellRequirements || positionAD.getError() != 0 || positionAD.getIntValue() == -1)
        {
            if (PositionAwareExchanges.isEnabled())
            {
                if (PositionAwareExchanges.enforcePositionOnExchange(symbol))
                {
                    checkSellRequirements = true;
                    positionAD.setValue(-1);
                    positionAD.setError(CustomerFieldID.INFORMATION_NOT_RETURNED);
                }
            }
            else if (!Boolean.getBoolean("sellOnDownCFieldServer") && CompanyBrand.isSAC())
            {
                // without the customer field server, protect against shorting by treating the position as unknown
                checkSellRequirements = true;
                positionAD.setValue(-1);
                positionAD.setError(CustomerFieldID.INFORMATION_NOT_RETURNED);
            }
            else
            {
                checkSellRequirements = false;
            }
        }
        return checkSellRequirements;
    }

    protected static boolean isSSExclude(SymbolData symbol)
    {
        // True only when the SSExcludeList customer field exists with a non-zero ID and the
        // symbol's attribute under that ID reports true. Excluded symbols skip the
        // short-destination rule in the sell checks.
        boolean ssExclude = false;
        if (symbol != null)
        {
            CustomerFieldID ssExcludeField = (CustomerFieldID) FieldIDList.get("SSExcludeList", 4);
            if (ssExcludeField != null)
            {
                int ssExcludeID = ssExcludeField.getID();
                if (ssExcludeID != 0)
                {
                    AutoByFieldAD excludeAD = (AutoByFieldAD) symbol.getAttribute(ssExcludeID);
                    if (excludeAD != null)
                    {
                        ssExclude = excludeAD.getBooleanValue();
                    }
                }
            }
        }
        return ssExclude;
    }

    public static boolean buyRequirementsHandled(Container parentComponent, OEMessage oeMessage, SymbolData symbolData, int size, int tradeType, String destName)
    {
        // Defaults: cover is offered and no overrides apply.
        return buyRequirementsHandled(parentComponent, oeMessage, symbolData, size, tradeType, destName, true, new NewOrderVerifierOverrides());
    }

    public static boolean buyRequirementsHandled(Container parentComponent, OEMessage oeMessage, SymbolData symbolData, int size, int tradeType, String destName, boolean doCover)
    {
        // Defaults: no overrides apply.
        return buyRequirementsHandled(parentComponent, oeMessage, symbolData, size, tradeType, destName, doCover, new NewOrderVerifierOverrides());
    }

    /**
     * * @param parentComponent parent * @param oeMessage actual oe message * @param symbolData security * @param size * @param tradeType * @param destName * @param doCover should cover support * @param overrides value object for the defaults normally configured for this view * @return whether a new buy should proceed
     */
    public static boolean buyRequirementsHandled(Container parentComponent, OEMessage oeMessage, SymbolData symbolData, int size, int tradeType, String destName, boolean doCover, NewOrderVerifierOverrides overrides)
    {
        // Checks a plain buy against the aggregation-group position and may ask the user to switch
        // to buy cover or buy. It runs only when CompanyBrand.isSAC() is false, feature 49 is on,
        // isBuy accepts the message and OEUtil allows a position check. It returns false only when
        // the user answers No. The message's trade and account types may be rewritten in place.
        boolean handled = true;
        if (!CompanyBrand.isSAC())
        {
            boolean agPlugin = UserData.getMasterUser().isFeatureEnabled(49);
            boolean agBuyCover = UserData.getMasterUser().isFeatureEnabled(59);
            boolean agReverseFlat = UserData.getMasterUser().isFeatureEnabled(76);
            boolean isPositionCheck = OEUtil.isPositionCheckAllowed(oeMessage);

            if (agPlugin && isBuy(oeMessage) && isPositionCheck)
            {
                LongAD positionAD = null;
                CustomerFieldCompanyID companyName = OEUtil.getCompanyName(oeMessage);
                int aggregationGroupID = companyName.getAggregationGroupID();
                OELogViewItem openQuantityField = (OELogViewItem) OEColumnFields.openQty.cloneWithGroupID(aggregationGroupID);
                // Fetches the open quantity for the company's aggregation group. If the result is
                // not a LongAD there is no position and nothing is asked.
                SymbolAttributeData sad = symbolData.getAttributeSynchronous(openQuantityField.getSymbolAttributeID());

                if (sad instanceof LongAD)
                {
                    positionAD = (LongAD) sad;
                }
                if (positionAD != null)
                {
                    // Cover is offered only when the symbol is not short-restricted for this
                    // destination and company and the caller allows it.
                    boolean canCover = !symbolData.isShortRestricted(oeMessage.getDestination(), OEUtil.getCompanyName(oeMessage), -1);
                    if (!doCover)
                    {
                        canCover = false;
                    }
                    long position = positionAD.getLongValue();
                    // With pending tracking on, the pending quantity for the account is subtracted
                    // first (the account is -1 without field 60). A position of 1,000 with 200
                    // pending is judged as 800.
                    if (AGPositionPendingQuantityHelper.isFeatureEnabled())
                    {
                        final int accountNumber;
                        OEFieldLong accNumberField = (OEFieldLong) oeMessage.findField(60);
                        if (accNumberField != null)
                        {
                            accountNumber = accNumberField.getInteger();
                        }
                        else
                        {
                            accountNumber = -1;
                        }
                        long pending = AGPositionPendingQuantityHelper.getPending(symbolData, accountNumber);
                        position = position - pending;
                    }

                    // Without feature 59 (the last branch), only a buy no larger than an existing
                    // short is questioned: short 200 buying 100 asks, while buying 300 does not.
                    boolean verifyOrder = false;

                    // With features 59 and 76, a plain buy is questioned whenever the position is
                    // flat or short. A cover is questioned when it at least flattens the short
                    // (short 100 covering 100 or 150) or faces a long larger than the size. Field
                    // 87 is cast unchecked on this path, so the message must carry it.
                    if (agBuyCover && agReverseFlat)
                    {
                        int accountType = ((OEFieldLong) oeMessage.findField(87)).getInteger();
                        if ((tradeType == 1 || tradeType == 99) && accountType == 4)
                        {
                            // verify covering SHORT only
                            if (position <= 0)
                            {
                                if (Math.abs(position) - size > 0)
                                {
                                    // partially covering
                                    verifyOrder = false;
                                }
                                else
                                {
                                    verifyOrder = true;
                                }
                            }
                            else
                            {
                                verifyOrder = position > size;
                            }
                        }
                        else
                        {
                            if (tradeType == 1)
                            {
                                verifyOrder = position <= 0;
                            }
                        }

                    }
                    else if (agBuyCover)
                    {
                        // Feature 59 without 76: a cover is questioned when it more than flattens
                        // the short (short 100 covering 150) or when the long is at least the
                        // size. A plain buy larger than the short it faces passes (short 50 buying
                        // 100), while a buy no larger than the short is questioned (short 500
                        // buying 100).
                        int accountType = -1;
                        final OEField field = oeMessage.findField(87);
                        if (field instanceof OEFieldAccountType)
                        {
                            final OEFieldAccountType accountTypeField = (OEFieldAccountType) field;
                            accountType = accountTypeField.getInteger();
                        }

                        if ((tradeType == 1 || tradeType == 99) && accountType == 4)
                        {
                            // verify covering SHORT only
                            if (position <= 0)
                            {
                                if (Math.abs(position) - size >= 0)
                                {
                                    verifyOrder = false;
                                }
                                else
                                {
                                    verifyOrder = true;
                                }
                            }
                            else
                            {
                                verifyOrder = position >= size;
                            }
                        }
                        else
                        {
                            if (tradeType == 1)
                            {
                                if (!agReverseFlat && (size - Math.abs(position)) > 0)
                                {
                                    verifyOrder = false;
                                }
                                else
                                {
                                    verifyOrder = position < 0;
                                }
                            }
                        }
                    }
                    else
                    {
                        // Buy Cover feature not enabled
                        verifyOrder = position < 0 && (size <= Math.abs(position));
                    }

                    // verifyOrder returns a selection code, shown by the log lines below: 0
                    // declines, 3 switches to buy cover, 4 continues unchanged and 5 switches to
                    // buy.
                    if (verifyOrder)
                    {
                        boolean isGroupByCover = UserData.getMasterUser().isFeatureEnabled(59);
                        // Flipping needs feature 59 and no flipping override. Without it the
                        // user's side choice is logged but the message is left as it was.
                        boolean canFlip = isGroupByCover && (overrides == null || !overrides.isOverrideFlippingSide());
                        int userSelection = verifyOrder(parentComponent, oeMessage, false, position, size, true, canCover, canFlip, symbolData);
                        switch (userSelection)
                        {
                            case 0:
                                StringOut.println("buyRequirementsHandled user selected No to continue.");
                                handled = false;
                                break;
                            case 3:
                                StringOut.println("buyRequirementsHandled user selected cover.");
                                if (canFlip)
                                    changeMessageToBuyCover(oeMessage);
                                break;
                            case 4:
                                StringOut.println("buyRequirementsHandled user selected Continue.");
                                break;
                            case 5:
                                StringOut.println("buyRequirementsHandled user selected buy.");
                                if (canFlip)
                                    changeMessageToBuy(oeMessage);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return handled;
    }

    /**
     * * @param parentComponent parent * @param oeMessage actual oe message * @param symbolData security * @param size * @param tradeType * @param destName * @param doCover should cover support * @param overrides value object for the defaults normally configured for this view * @return whether a new buy should proceed
     */
    public static boolean buyCoverRequirementsHandled(Container parentComponent, OEMessage oeMessage, SymbolData symbolData, int size, int tradeType, String destName, boolean doCover, NewOrderVerifierOverrides overrides)
    {
        // Counterpart for orders that are already buy covers, as judged by isBuyCover. It runs
        // when CompanyBrand.isSAC() is false and features 49 and 59 are on, with no OEUtil
        // position-check gate. The position lookup, pending adjustment and user choices match
        // buyRequirementsHandled. Unlike there, a cover against any long is always questioned, and
        // a cover that exactly flattens a short passes.
        boolean handled = true;
        if (!CompanyBrand.isSAC())
        {
            boolean agPlugin = UserData.getMasterUser().isFeatureEnabled(49);
            boolean agBuyCover = UserData.getMasterUser().isFeatureEnabled(59);
            boolean agReverseFlat = UserData.getMasterUser().isFeatureEnabled(76);
            if (agPlugin && agBuyCover && isBuyCover(oeMessage))
            {
                LongAD positionAD = null;
                CustomerFieldCompanyID companyName = OEUtil.getCompanyName(oeMessage);
                int aggregationGroupID = companyName.getAggregationGroupID();
                OELogViewItem openQuantityField = (OELogViewItem) OEColumnFields.openQty.cloneWithGroupID(aggregationGroupID);
                SymbolAttributeData sad = symbolData.getAttributeSynchronous(openQuantityField.getSymbolAttributeID());

                if (sad instanceof LongAD)
                {
                    positionAD = (LongAD) sad;
                }
                if (positionAD != null)
                {
                    boolean canCover = !symbolData.isShortRestricted(oeMessage.getDestination(), OEUtil.getCompanyName(oeMessage), -1);
                    if (!doCover)
                    {
                        canCover = false;
                    }
                    long position = positionAD.getLongValue();
                    if (AGPositionPendingQuantityHelper.isFeatureEnabled())
                    {
                        final int accountNumber;
                        OEFieldLong accNumberField = (OEFieldLong) oeMessage.findField(60);
                        if (accNumberField != null)
                        {
                            accountNumber = accNumberField.getInteger();
                        }
                        else
                        {
                            accountNumber = -1;
                        }
                        long pending = AGPositionPendingQuantityHelper.getPending(symbolData, accountNumber);
                        position = position - pending;
                    }

                    boolean verifyOrder = false;

                    if (agBuyCover && agReverseFlat)
                    {
                        int accountType = ((OEFieldLong) oeMessage.findField(87)).getInteger();
                        if ((tradeType == 1 || tradeType == 99) && accountType == 4)
                        {
                            // verify covering SHORT only
                            if (position <= 0)
                            {
                                if (Math.abs(position) - size >= 0)
                                {
                                    verifyOrder = false;
                                }
                                else
                                {
                                    verifyOrder = true;
                                }
                            }
                            else
                            {
                                verifyOrder = true;
                            }
                        }
                        else if (tradeType == 1)
                        {
                            verifyOrder = position <= 0;
                        }
                    }
                    else if (agBuyCover)
                    {
                        // Field 87 is cast unchecked in both feature branches of this method, so
                        // the message must carry it.
                        int accountType = ((OEFieldLong) oeMessage.findField(87)).getInteger();
                        if ((tradeType == 1 || tradeType == 99) && accountType == 4)
                        {
                            // verify covering SHORT only
                            if (position <= 0)
                            {
                                if (Math.abs(position) - size >= 0)
                                {
                                    verifyOrder = false;
                                }
                                else
                                {
                                    verifyOrder = true;
                                }
                            }
                            else
                            {
                                verifyOrder = true;
                            }
                        }
                        else if (tradeType == 1)
                        {
                            if (!agReverseFlat && (size - Math.abs(position)) > 0)
                            {
                                verifyOrder = false;
                            }
                            else
                            {
                                verifyOrder = position < 0;
                            }
                        }
                    }
                    else
                    {
                        // Buy Cover feature not enabled
                        verifyOrder = position < 0 && (size <= Math.abs(position));
                    }

                    if (verifyOrder)
                    {
                        boolean isGroupByCover = UserData.getMasterUser().isFeatureEnabled(59);
                        boolean canFlip = isGroupByCover && (overrides == null || !overrides.isOverrideFlippingSide());
                        int userSelection = verifyOrder(parentComponent, oeMessage, false, position, size, true, canCover, canFlip, symbolData);
                        switch (userSelection)
                        {
                            case 0:
                                StringOut.println("buyRequirementsHandled user selected No to continue.");
                                handled = false;
                                break;
                            case 3:
                                StringOut.println("buyRequirementsHandled user selected cover.");
                                if (canFlip)
                                    changeMessageToBuyCover(oeMessage);
                                break;
                            case 4:
                                StringOut.println("buyRequirementsHandled user selected Continue.");
                                break;
                            case 5:
                                StringOut.println("buyRequirementsHandled user selected buy.");
                                if (canFlip)
                                    changeMessageToBuy(oeMessage);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return handled;
    }

    public static boolean longQtyThresholdSizeChangeHandled(Container parentComponent, OEMessage oeMessage, SymbolData symbolData, int oldSize, int newSize, int tradeType)
    {
        // Handles a size increase on an existing buy or cover (types 1 and 99) against the day
        // maximum long quantity. It does nothing inside the Trade Manager confirm actions or when
        // the feature is off, and a decrease or any other trade type returns true. Only the
        // increase is tested: going from 100 to 300, the helper is asked about 200.
        boolean handled = true;

        if (!isTradeManager() &&
            AGLongQuantityHelper.isFeatureEnabled())
        {
            final boolean isBuyType = tradeType == 1 ||
                                      tradeType == 99;

            // From here on, only a size increase on a buy type order
            if (!isBuyType)
            {
                return handled;
            }
            final int sizeChange = newSize - oldSize;
            if (newSize < oldSize)
            {
                return handled;
            }

            // The account number in field 60 is cast unchecked. A missing account object only
            // leaves the account name empty in the text.
            final int accountNumber = ((OEFieldLong) oeMessage.findField(60)).getInteger();
            final OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(accountNumber);

            final AGLongQuantityData data = new AGLongQuantityData(account, symbolData);

            data.setOrderLongQuantity(sizeChange);

            if (AGLongQuantityHelper.isOverThreshold(data))
            {
                handled = false;
                String message;
                String plainText;
                final String symbol = ((OEFieldString) oeMessage.findField(19)).getString();
                String accountName = "";

                if (account != null)
                {
                    accountName = account.getDisplayName();
                }

                String price = null;
                // The price comes from field 61, is rebased when field 350 holds a price base, and
                // is replaced by MKT for order types that display as market.
                final double priceDouble = ((OEFieldDouble) oeMessage.findField(61)).getDouble();
                price = NumberFormatUtil.roundDoubleToDollarDisplay(priceDouble);

                final OEFieldLong priceBaseField = oeMessage.getLong(350);
                if (priceBaseField != null)
                {
                    int serverPriceBase = symbolData != null ? symbolData.getServerPriceBase() : priceBaseField.getInteger();
                    price = NumberFormatUtil.roundDoubleToDollarDisplay(priceDouble, serverPriceBase, priceBaseField.getInteger());
                }

                OEField orderTypeField = oeMessage.findField(27);
                if (orderTypeField instanceof OEFieldOrderType)
                {
                    final int orderType = ((OEFieldOrderType) orderTypeField).getInteger();
                    if (OEFieldOrderType.isDisplayAsMKT(orderType))
                    {
                        price = "MKT";
                    }
                }

                // Account type defaults to 1 when field 87 is absent; it is used only for the
                // trade-type label.
                int accountType = 1;
                OEFieldLong accountTypeField = ((OEFieldLong) oeMessage.findField(87));
                if (accountTypeField != null)
                {
                    accountType = accountTypeField.getInteger();
                }
                String ttStr = NewOrderVerifier.getTradeTypeHtmlString(tradeType, accountType);

                StringBuilder sb = new StringBuilder();
                sb.append("<html><left>");
                sb.append("You are attempting to: <br><br>");
                sb.append("Increase the order size by <b>").append(INTEGER_FORMAT.format(sizeChange)).append("</b>&nbsp;&nbsp;( from <b>").append(INTEGER_FORMAT.format(oldSize)).append("</b> to <b>").append(INTEGER_FORMAT.format(newSize)).append("</b> ) <br>");
                sb.append("for ").append(ttStr).append(" <b>").append(symbol).append("</b>");
                if (price != null)
                {
                    sb.append(" at <b>").append(price).append("</b>");
                }
                sb.append(" on account: <b>").append(accountName).append("</b>");
                sb.append("<br><br>").append("This will exceed the Day Maximum Long Quantity of ").append(INTEGER_FORMAT.format(data.getStartingLongQuantity()));
                sb.append("<br>The remaining long quantity available is ").append(INTEGER_FORMAT.format(data.getRemainingLongQuantity()));
                sb.append("<br<br>Do you want to continue?");
                sb.append("</html>");
                message = sb.toString();
                String tt = NewOrderVerifier.getTradeTypeString(tradeType, accountType);

                StringBuilder pmessage = new StringBuilder();
                pmessage.append("Change order ");
                pmessage.append(tt).append(" ").append(INTEGER_FORMAT.format(newSize)).append(" ").append(symbol);
                if (price != null)
                {
                    pmessage.append(" at ").append(price);
                }
                pmessage.append(" - new size will exceed Day Max Long Qty: ").append(INTEGER_FORMAT.format(data.getStartingLongQuantity()));
                pmessage.append(" (").append("remaining ").append(INTEGER_FORMAT.format(data.getRemainingLongQuantity())).append(")");

                if (isTradeManager())
                {
                    message = pmessage.toString();
                }

                plainText = pmessage.toString();
                // Continue is option 0: it is preselected and is the success value, so only
                // Continue returns true.
                Object[] options = new Object[]{"Continue", "Cancel"};
                int continueOption = 0;

                boolean isContinue = optionWithMessage(parentComponent, message, plainText, false, null, options, options[continueOption], continueOption);
                if (isContinue)
                {
                    handled = true;
                    StringOut.println("Long Qty Threshold Exceeded: user selected to Continue with order.");
                }
                else
                {
                    StringOut.println("Long Qty Threshold Exceeded: user selected to Cancel sending order.");
                    handled = false;
                }
            }
            return handled;
        }
        return handled;
    }

    public static boolean longQtyThresholdHandled(Container parentComponent, OEMessage oeMessage, SymbolData symbolData, int size, int tradeType)
    {
        // New-order version of the day maximum long check. The whole size is tested, with the same
        // Trade Manager, feature and trade-type gates as the size-change version.
        boolean handled = true;

        if (!isTradeManager() &&
            AGLongQuantityHelper.isFeatureEnabled())
        {
            boolean isBuyType = tradeType == 1 ||
                                tradeType == 99;

            // For now we only handle buy types
            if (!isBuyType)
            {
                return handled;
            }

            int accountNumber = ((OEFieldLong) oeMessage.findField(60)).getInteger();
            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(accountNumber);

            AGLongQuantityData data = new AGLongQuantityData(account, symbolData);

            data.setOrderLongQuantity(size);

            if (AGLongQuantityHelper.isOverThreshold(data))
            {
                handled = false;
                String message;
                String plainText;
                String symbol = ((OEFieldString) oeMessage.findField(19)).getString();
                String accountName = EMPTY_STRING;

                if (account != null)
                {
                    accountName = account.getDisplayName();
                }

                String price = null;

                final double priceDouble = ((OEFieldDouble) oeMessage.findField(61)).getDouble();

                price = NumberFormatUtil.roundDoubleToDollarDisplay(priceDouble);

                final OEFieldLong priceBaseField = oeMessage.getLong(350);
                if (priceBaseField != null)
                {
                    int serverPriceBase = symbolData != null ? symbolData.getServerPriceBase() : priceBaseField.getInteger();
                    price = NumberFormatUtil.roundDoubleToDollarDisplay(priceDouble, serverPriceBase, priceBaseField.getInteger());
                }

                OEField orderTypeField = oeMessage.findField(27);
                if (orderTypeField instanceof OEFieldOrderType)
                {
                    final int orderType = ((OEFieldOrderType) orderTypeField).getInteger();
                    if (OEFieldOrderType.isDisplayAsMKT(orderType))
                    {
                        price = "MKT";
                    }
                }

                int accountType = 1;

                OEFieldLong accountTypeField = ((OEFieldLong) oeMessage.findField(87));

                if (accountTypeField != null)
                {
                    accountType = accountTypeField.getInteger();
                }

                String ttStr = NewOrderVerifier.getTradeTypeHtmlString(tradeType, accountType);

                // Quantity beyond what remains: a size of 500 with 300 remaining shows 200 over.
                long overQty = size - data.getRemainingLongQuantity();

                StringBuilder sb = new StringBuilder();
                sb.append("<html><left>");
                sb.append(ATTEMPTING_TO).append("<br><br><b>").append(ttStr);

                sb.append(" ").append(INTEGER_FORMAT.format(size)).append("</b> shares/contracts of <b>").append(symbol).append("</b>");
                if (price != null)
                {
                    sb.append(" at <b>").append(price).append("</b>");
                }

                sb.append("<br>on account: <b>").append(accountName).append("</b>");
                sb.append("<br><br>").append("This will exceed the Day Maximum Long Quantity of ").append(INTEGER_FORMAT.format(data.getStartingLongQuantity()));
                sb.append("<br>The remaining long quantity available is ").append(INTEGER_FORMAT.format(data.getRemainingLongQuantity()));
                sb.append("<br>The order quantity is over by ").append(INTEGER_FORMAT.format(overQty));
                sb.append("<br<br>Do you want to continue?");
                sb.append("</html>");
                message = sb.toString();
                String tt = NewOrderVerifier.getTradeTypeString(tradeType, accountType);

                StringBuilder pmessage = new StringBuilder();
                pmessage.append(tt).append(" ").append(INTEGER_FORMAT.format(size)).append(" ").append(symbol);
                if (price != null)
                {
                    pmessage.append(" at ").append(price);
                }
                pmessage.append(" - this will exceed Day Max Long Qty: ").append(INTEGER_FORMAT.format(data.getStartingLongQuantity()));
                pmessage.append(" (").append("remaining ").append(INTEGER_FORMAT.format(data.getRemainingLongQuantity())).append(")");

                if (isTradeManager())
                {
                    message = pmessage.toString();
                }

                plainText = pmessage.toString();
                Object[] options = new Object[]{"Continue", "Cancel"};
                int continueOption = 0;
                boolean isContinue = optionWithMessage(parentComponent, message, plainText, false, null, options, options[continueOption], continueOption);
                if (isContinue)
                {
                    handled = true;
                    StringOut.println("Long Qty Threshold Exceeded: user selected to Continue with order.");

                }
                else
                {
                    StringOut.println("Long Qty Threshold Exceeded: user selected to Cancel sending order.");
                    handled = false;
                }
            }
            return handled;
        }
        return handled;
    }

    private static boolean isBuy(OEMessage oeMessage)
    {
        // True for a plain buy: trade type 1 with an account type other than 4, where account type
        // defaults to 1 when absent. Type 99 and every other type give false, and a message with
        // no trade type field gives true.
        boolean isBuyCover = true;
        long tradeType = 0;
        long accountType = 1;
        OEFieldLong tradeTypeField = (OEFieldLong) oeMessage.findField(26);
        if (tradeTypeField != null)
        {
            tradeType = tradeTypeField.getLongInteger();

            OEFieldLong accountTypeField = (OEFieldLong) oeMessage.findField(87);
            if (accountTypeField != null)
            {
                accountType = accountTypeField.getLongInteger();
            }

            if ((tradeType == 99))
            {
                isBuyCover = false;
            }
            else if ((tradeType == 1))
            {
                if ((accountType == 4))
                {
                    isBuyCover = false;
                }
            }
            else
            {
                isBuyCover = false;
            }
        }
        return isBuyCover;
    }

    /**
     * @param oeMessage OEMessage
     * @return boolean
     */
    private static boolean isBuyCover(OEMessage oeMessage)
    {
        // True when trade type is 1 or 99 with account type 4; false without a trade type field.
        boolean isBuyCover = false;
        long tradeType = 0;
        long accountType = 1;
        OEFieldLong tradeTypeField = (OEFieldLong) oeMessage.findField(26);
        if (tradeTypeField != null)
        {
            tradeType = tradeTypeField.getLongInteger();

            OEFieldLong accountTypeField = (OEFieldLong) oeMessage.findField(87);
            if (accountTypeField != null)
            {
                accountType = accountTypeField.getLongInteger();
            }

            if (((tradeType == 1)
                 || (tradeType == 99))
                && (accountType == 4))
            {
                isBuyCover = true;
            }
        }

        return isBuyCover;
    }

    private static void changeMessageToBuyCover(OEMessage oeMessage)
    {
        // Buy cover is written as trade type 99 with account type 4, the pair that isBuyCover
        // recognises.
        oeMessage.replaceField(new OEFieldTradeType(99));
        oeMessage.replaceField(new OEFieldAccountType(4));
    }

    private static void changeMessageToBuy(OEMessage oeMessage)
    {
        // A plain buy is written as trade type 1 with account type 1, which isBuy accepts.
        oeMessage.replaceField(new OEFieldTradeType(1));
        oeMessage.replaceField(new OEFieldAccountType(1));
    }

    public static boolean sellRequirementsHandled(Container parentComponent, OEMessage oeMessage, SymbolData symbolData, int size, int tradeType, String destName)
    {
        // True only for result 4. A decline, split, change or cancel result becomes false, while a
        // switch to short or sell also yields 4 and so true.
        return sellRequirementsHandled(parentComponent, oeMessage, symbolData, size, tradeType, destName, true, new NewOrderVerifierOverrides()) == 4;
    }

    public static boolean sellRequirementsHandled(Container parentComponent, OEMessage oeMessage, SymbolData symbolData, int size, int tradeType, String destName, boolean doShort)
    {
        return sellRequirementsHandled(parentComponent, oeMessage, symbolData, size, tradeType, destName, doShort, new NewOrderVerifierOverrides()) == 4;
    }

    public static int sellRequirementsHandled(Container parentComponent, OEMessage oeMessage, SymbolData symbolData, int size, int tradeType, String destName, boolean doShort, NewOrderVerifierOverrides overrides)
    {
        // Returns a code: 4 to proceed (also after a switch to short or sell), 0 when the user
        // declines, and 7, 8 or 9 when the user picks split, change or cancel. Orders that
        // sellRequirementsAcceptable passes return 4 with no dialog. So do orders to an
        // unrestricted short destination when feature 49 is off.
        int handled = 4;
        if (!sellRequirementsAcceptable(oeMessage, symbolData, size, tradeType))
        {
            final boolean agPlugin = UserData.getMasterUser().isFeatureEnabled(49);

            if ((destName != null)
                && OEDestinations.isUnrestrictedShortDestination(destName)
                && !agPlugin)
            {
                return handled;
            }

            // A replace is recognised by a long field 65036, or by action field 25 equal to 9 or
            // 65114. For a SAC brand without the positionCheckSellLongReplaces property, sell and
            // sell-plus replaces skip the check.
            boolean isReplace = false;
            OEField oeField = oeMessage.findField(65036);
            if (oeField instanceof OEFieldLong)
            {
                isReplace = true;
            }
            else
            {
                oeField = oeMessage.findField(25);
                if (oeField != null)
                {
                    if (oeField.getDataAsInt() == 9 ||
                        oeField.getDataAsInt() == 65114)
                    {
                        isReplace = true;
                    }
                }
            }

            boolean isIgnoreSellLongReplaces =
                    CompanyBrand.isSAC() &&
                    !Boolean.getBoolean("positionCheckSellLongReplaces") &&
                    isReplace &&
                    (oeMessage.getTradeType() == 5 ||
                     oeMessage.getTradeType() == 2);

            // Ignore sell (long) replaces for SAC company regardless of short check setting.
            if (isIgnoreSellLongReplaces)
            {
                return handled;
            }

            final LongAD positionAD = findPositionAD(symbolData, OEUtil.getCompanyName(oeMessage));
            if (positionAD != null)
            {
                // When the position cannot be trusted and needToCheckSellRequirements says no, a
                // brand other than SAC gets the unknown-position dialog and a SAC brand proceeds
                // without one.
                boolean checkSellRequirements = needToCheckSellRequirements(symbolData, positionAD);

                 if (checkSellRequirements)
                {
                    long position = positionAD.getLongValue();
                    boolean displayPosition = positionAD.isDisplayValue();

                    // Short is offered only for symbols that are not futures-related and are
                    // either not short-restricted or restricted with an override, and only when
                    // doShort allows it. Flipping is allowed unless overrides disables it; a null
                    // overrides allows it.
                    boolean canShort = canShort(oeMessage, symbolData);
                    final boolean canFlip = overrides != null ? !overrides.isOverrideFlippingSide() : true;

                    if (!doShort)
                    {
                        canShort = false;
                    }
                    // The pending quantity is subtracted, as in the buy checks, before the
                    // position is shown and judged.
                    if (AGPositionPendingQuantityHelper.isFeatureEnabled())
                    {
                        final int accountNumber;
                        OEFieldLong accNumberField = (OEFieldLong) oeMessage.findField(60);
                        if (accNumberField != null)
                        {
                            accountNumber = accNumberField.getInteger();
                        }
                        else
                        {
                            accountNumber = -1;
                        }
                        long pending = AGPositionPendingQuantityHelper.getPending(symbolData, accountNumber);
                        position = position - pending;
                    }

                    int userSelection = verifyOrder(parentComponent, oeMessage, false, position, size, displayPosition, canShort, canFlip, symbolData);
                    switch (userSelection)
                    {
                        case 0:
                            StringOut.println("sellRequirementsHandled user selected No to continue.");
                            handled = 0;
                            break;
                        case 2:
                            StringOut.println("sellRequirementsHandled user selected Short.");
                            if (canFlip)
                                changeMessageToShort(oeMessage);
                            break;
                        case 4:
                            StringOut.println("sellRequirementsHandled user selected Continue.");
                            break;
                        case 6:
                            StringOut.println("sellRequirementsHandled user selected Sell.");
                            if (canFlip)
                                changeMessageToSell(oeMessage);
                            break;
                        case 7:
                            handled = 7;
                            StringOut.println("sellRequirementsHandled user selected Split.");
                            break;
                        case 8:
                            handled = 8;
                            StringOut.println("sellRequirementsHandled user selected Change.");
                            break;
                        case 9:
                            handled = 9;
                            StringOut.println("sellRequirementsHandled user selected Cancel.");
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    if (!CompanyBrand.isSAC())
                    {
                        // In the unknown-position dialog the position is passed as 0 and not
                        // displayed, and doShort does not limit the short offer on this path.
                        boolean canShort = canShort(oeMessage, symbolData);
                        final boolean canFlip = overrides != null ? !overrides.isOverrideFlippingSide() : true;
                        int userSelection = verifyUnconfirmedShortOrder(parentComponent, oeMessage, false, 0, size, false, canShort);
                        switch (userSelection)
                        {
                            case 0:
                                StringOut.println("sellRequirementsHandled no position data available. User selected No to continue");
                                handled = 0;
                                break;
                            case 2:
                                if (canFlip)
                                    changeMessageToShort(oeMessage);
                                StringOut.println("sellRequirementsHandled no position data available. User selected Short");
                                break;
                            case 4:
                                StringOut.println("sellRequirementsHandled no position data available. User selected Continue");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return handled;
    }

    public static boolean sellShortRequirementsHandled(Container parentComponent, OEMessage oeMessage, SymbolData symbolData, int size, int tradeType, String destName, boolean doShort, NewOrderVerifierOverrides overrides)
    {
        // Boolean counterpart for short sales, driven by sellShortRequirementsAcceptable; it
        // returns false only when the user declines. Split, change and cancel codes are not
        // distinguished here. In the unknown-position dialog, choosing Short leaves the message
        // unchanged.
        boolean handled = true;
        if (!sellShortRequirementsAcceptable(oeMessage, symbolData, size, tradeType))
        {
            boolean agPlugin = UserData.getMasterUser().isFeatureEnabled(49);

            if ((destName != null)
                && OEDestinations.isUnrestrictedShortDestination(destName)
                && !agPlugin)
            {
                return handled;
            }

            final LongAD positionAD = findPositionAD(symbolData, OEUtil.getCompanyName(oeMessage));
            if (positionAD != null)
            {
                boolean checkSellRequirements = needToCheckSellRequirements(symbolData, positionAD);
                 if (checkSellRequirements)
                {
                    long position = positionAD.getLongValue();
                    boolean displayPosition = positionAD.isDisplayValue();

                    boolean canShort = canShort(oeMessage, symbolData);
                    final boolean canFlip = overrides != null ? !overrides.isOverrideFlippingSide() : true;

                    if (!doShort)
                    {
                        canShort = false;
                    }
                    if (AGPositionPendingQuantityHelper.isFeatureEnabled())
                    {
                        final int accountNumber;
                        OEFieldLong accNumberField = (OEFieldLong) oeMessage.findField(60);
                        if (accNumberField != null)
                        {
                            accountNumber = accNumberField.getInteger();
                        }
                        else
                        {
                            accountNumber = -1;
                        }
                        long pending = AGPositionPendingQuantityHelper.getPending(symbolData, accountNumber);
                        position = position - pending;
                    }

                    int userSelection = verifyOrder(parentComponent, oeMessage, false, position, size, displayPosition, canShort, canFlip, symbolData);
                    switch (userSelection)
                    {
                        case 0:
                            StringOut.println("sellRequirementsHandled user selected No to continue.");
                            handled = false;
                            break;
                        case 2:
                            StringOut.println("sellRequirementsHandled user selected Short.");
                            if (canFlip)
                                changeMessageToShort(oeMessage);
                            break;
                        case 4:
                            StringOut.println("sellRequirementsHandled user selected Continue.");
                            break;
                        case 6:
                            StringOut.println("sellRequirementsHandled user selected Sell.");
                            if (canFlip)
                                changeMessageToSell(oeMessage);
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    if (!CompanyBrand.isSAC())
                    {
                        boolean canShort = canShort(oeMessage, symbolData);
                        int userSelection = verifyUnconfirmedShortOrder(parentComponent, oeMessage, false, 0, size, false, canShort);
                        switch (userSelection)
                        {
                            case 0:
                                StringOut.println("sellRequirementsHandled no position data available. User selected No to continue");
                                handled = false;
                                break;
                            case 2:
                                StringOut.println("sellRequirementsHandled no position data available. User selected Short");
                                break;
                            case 4:
                                StringOut.println("sellRequirementsHandled no position data available. User selected Continue");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return handled;
    }

    private static boolean canShort(OEMessage oeMessage, SymbolData symbolData)
    {
        // Futures-related symbols can never be shorted here. Others can when they are not
        // short-restricted for this destination and company, or when restricted but with an
        // override.
        if (SymbolDataUtil.isFuturesRelated(symbolData))
        {
            return false;
        }
        final boolean shortRestricted = symbolData.isShortRestricted(oeMessage.getDestination(), OEUtil.getCompanyName(oeMessage), -1);
        if(!shortRestricted)
        {
            return true;
        }
        return symbolData.isRestrictedOverride(oeMessage.getDestination(), OEUtil.getCompanyName(oeMessage), -1);
    }

    public static boolean sellRequirementsAcceptable(OEMessage oeMessage, SymbolData symbolData, int tradeType)
    {
        // Takes the sell amount from field 22, cast unchecked.
        final int totalAmount = ((OEFieldLong) oeMessage.findField(22)).getInteger();
        return sellRequirementsAcceptable(oeMessage, symbolData, totalAmount, tradeType);
    }

    public static boolean sellRequirementsAcceptable(OEMessage oeMessage, SymbolData symbolData, int totalSellAmount, int tradeType)
    {
        // Decides whether a sell, sell plus or short (types 2, 5 and 3) can go out without asking.
        // Options pass, and so does any other trade type or a missing position. companyPosition
        // marks the case the rules object to. When it is set, the symbol is not excluded and the
        // position is trusted, the order passes only if its destination in field 42 is an
        // unrestricted short destination.
        if (symbolData.isOption())
        {
            return true;
        }

        boolean agPlugin = UserData.getMasterUser().isFeatureEnabled(49);
        boolean agReverseFlat = UserData.getMasterUser().isFeatureEnabled(76);

        if ((tradeType == 2) ||
            (tradeType == 5) ||
            (tradeType == 3))
        {
            final LongAD positionAD = findPositionAD(symbolData, OEUtil.getCompanyName(oeMessage));
            boolean ssExclude = isSSExclude(symbolData);

            if (positionAD != null)
            {
                final boolean checkSellRequirements = needToCheckSellRequirements(symbolData, positionAD);
                long position = positionAD.getLongValue();
                int positionError = positionAD.getError();
                // A -1 position without an error code is treated as an error, so it does not count
                // as a trusted position on its own.
                if (position == -1 && positionError == 0)
                {
                    positionError = -1;
                }
                long endingCompanyPosition = position - totalSellAmount;

                // With no returned position, the ending position is the position itself rather
                // than the position minus the order.
                if (positionError == CustomerFieldID.INFORMATION_NOT_RETURNED)
                {
                    endingCompanyPosition = position;
                }
                boolean companyPosition = false;
                // For a short with features 49 and 76, a flat or long position is objected to and
                // a short one is not. With feature 49 alone, only a long that the order leaves at
                // zero or above is objected to, for example long 500 shorting 200. Without feature
                // 49 a short is not objected to here.
                if (agPlugin && agReverseFlat && (tradeType == 3))
                {
                    if (position == 0)
                    {
                        companyPosition = true;
                    }
                    else if (position < 0)
                    {
                        companyPosition = false;
                    }
                    else
                    {
                        // position > 0
                        companyPosition = true;
                    }
                }
                else if (agPlugin && (tradeType == 3))
                {
                    if (position == 0)
                    {
                        companyPosition = false;
                    }
                    else if (position < 0)
                    {
                        companyPosition = false;
                    }
                    else
                    {
                        // position > 0
                        companyPosition = endingCompanyPosition >= 0;
                    }
                }
                else if (tradeType == 2 ||
                         tradeType == 5)
                {
                    // For a SAC brand inside the Trade Manager confirm actions, sells pass at
                    // once.
                    if (CompanyBrand.isSAC() && isTradeManager())
                    {
                        return true;
                    }

                    // The pending quantity also lowers the ending position. Long 100 selling 80
                    // with 30 pending leaves -10, so the sell would cross into a short; with
                    // feature 49 that fails at once.
                    if (AGPositionPendingQuantityHelper.isFeatureEnabled())
                    {
                        final int accountNumber;
                        OEFieldLong accNumberField = (OEFieldLong) oeMessage.findField(60);
                        if (accNumberField != null)
                        {
                            accountNumber = accNumberField.getInteger();
                        }
                        else
                        {
                            accountNumber = -1;
                        }
                        long pending = AGPositionPendingQuantityHelper.getPending(symbolData, accountNumber);
                        endingCompanyPosition = endingCompanyPosition - pending;
                    }
                    companyPosition = endingCompanyPosition < 0;

                    if (agPlugin && companyPosition)
                    {
                        return false;
                    }
                }

                // sell short dest ok
                if ((positionError == 0 || checkSellRequirements) && companyPosition && !ssExclude)
                {
                    // Without a destination field the order cannot be shown to go to an
                    // unrestricted short destination, so it fails.
                    OEFieldString destField = (OEFieldString) oeMessage.findField(42);
                    if (destField == null)
                    {
                        return false;
                    }

                    final boolean isSwapRoute = OEDestinations.isUnrestrictedShortDestination(destField.getString());
                    if (!isSwapRoute)
                    {
                        return false;

                    }
                }
            }
        }
        return true;
    }

    public static boolean sellShortRequirementsAcceptable(OEMessage oeMessage, SymbolData symbolData, int totalSellAmount, int tradeType)
    {
        // Short-sale check for types 3 and 6 that only applies with feature 49; options and every
        // other case pass. Any case that sets companyPosition fails at once. With feature 76 that
        // means a flat position or a long that covers the order; without it, a long that the order
        // leaves at zero or above. Long 500 shorting 200 fails, and short 100 shorting 200 passes.
        if (symbolData.isOption())
        {
            return true;
        }

        boolean agPlugin = UserData.getMasterUser().isFeatureEnabled(49);
        boolean agReverseFlat = UserData.getMasterUser().isFeatureEnabled(76);

        if (agPlugin && ((tradeType == 3) || (tradeType == 6)))
        {
            final LongAD positionAD = findPositionAD(symbolData, OEUtil.getCompanyName(oeMessage));
            boolean ssExclude = isSSExclude(symbolData);

            if (positionAD != null)
            {
                final boolean checkSellRequirements = needToCheckSellRequirements(symbolData, positionAD);
                long position = positionAD.getLongValue();
                int positionError = positionAD.getError();
                if (position == -1 && positionError == 0)
                {
                    positionError = -1;
                }
                long endingCompanyPosition = position - totalSellAmount;

                if (positionError == CustomerFieldID.INFORMATION_NOT_RETURNED)
                {
                    endingCompanyPosition = position;
                }
                boolean companyPosition = false;
                if (agPlugin && agReverseFlat)
                {
                    if (position == 0)
                    {
                        companyPosition = true;
                    }
                    else if (position < 0)
                    {
                        companyPosition = false;
                    }
                    else if (position - totalSellAmount >= 0)
                    {
                        companyPosition = true;
                    }
                    else
                    {
                        // position - totalSellAmount < 0
                        companyPosition = false;
                    }
                }
                else if (agPlugin)
                {
                    if (position == 0)
                    {
                        companyPosition = false;
                    }
                    else if (position < 0)
                    {
                        companyPosition = false;
                    }
                    else
                    {
                        // position > 0
                        companyPosition = endingCompanyPosition >= 0;
                    }
                }

                if (agPlugin && (companyPosition))
                {
                    return false;
                }

                // sell short dest ok
                if ((positionError == 0 || checkSellRequirements) && companyPosition && !ssExclude)
                {
                    OEFieldString destField = (OEFieldString) oeMessage.findField(42);
                    if (destField == null)
                    {
                        return false;
                    }

                    final boolean isSwapRoute = OEDestinations.isUnrestrictedShortDestination(destField.getString());
                    if (!isSwapRoute)
                    {
                        return false;

                    }
                }
            }
        }
        return true;
    }

    protected static void changeMessageToShort(OEMessage orderMessage)
    {
        // A short is written as account type 4 with trade type 3.
        orderMessage.replaceField(new OEFieldAccountType(4));
        orderMessage.replaceField(new OEFieldTradeType(3));
    }

    protected static void changeMessageToSell(OEMessage orderMessage)
    {
        // A sell is written as account type 1 with trade type 2.
        orderMessage.replaceField(new OEFieldAccountType(1));
        orderMessage.replaceField(new OEFieldTradeType(2));
    }

    public static int verifyOrder(Container parent, OEMessage oeMessage, NeoAction confirmingAction, boolean secondTime, long companyPosition, boolean displayPosition, int totalSellAmount, boolean canShort)
    {
        // Variant driven by the confirming action's attributes instead of the order's fields:
        // symbol 19, account 60, price 61, price base 350, trade type 26 and account type 87, all
        // cast unchecked except the price base. Symbol data under 65335 supplies the server price
        // base when present. No alternative button text is passed. Its parameters run position,
        // display flag, then amount.
        OrderAttributes actionAttributes = (OrderAttributes) confirmingAction.getAttributes();

        String symbol = ((StringAttribute) actionAttributes.getAttribute(19)).getString();
        int accountNumber = ((IntegerAttribute) actionAttributes.getAttribute(60)).getInteger();

        double pricedouble = ((DoubleAttribute) actionAttributes.getAttribute(61)).getDouble();

        final IntegerAttribute priceBase = (IntegerAttribute) actionAttributes.getAttribute(350);

        String price = NumberFormatUtil.roundDoubleToDollarDisplay(pricedouble);

        if (priceBase != null)
        {
            Object sdObject = actionAttributes.get(65335);
            SymbolData sd = sdObject instanceof SymbolData ? (SymbolData) sdObject : null;
            int serverPriceBase = sd != null ? sd.getServerPriceBase() : priceBase.getInteger();
            price = NumberFormatUtil.roundDoubleToDollarDisplay(pricedouble, serverPriceBase, priceBase.getInteger());
        }

        OEMessageAccount acc = OEServerConnection.getAccountCollection().getAccount(accountNumber);
        String accountName = "";
        if (acc != null)
        {
            accountName = acc.getDisplayName();
        }
        int tradeType = ((IntegerAttribute) actionAttributes.getAttribute(26)).getInteger();
        int accountType = ((IntegerAttribute) actionAttributes.getAttribute(87)).getInteger();

        return verifyOrder(parent, oeMessage, secondTime, companyPosition, displayPosition, totalSellAmount, tradeType, accountType, symbol, price, accountName, canShort, null);
    }

    public static int verifyOrder(Container parent, OEMessage oeMessage, boolean secondTime, long companyPosition, int totalSellAmount, boolean displayPosition, boolean canShort, boolean canFlipSide, SymbolData symbolData)
    {
        // Prepares the display strings and an alternative button, then either shows the position
        // dialog or, with feature 106, picks an answer without asking. In dialog mode the preset
        // returnValue is replaced by the user's choice, so the presets below only matter in
        // automatic mode.
        String symbol = symbolData == null ? ((OEFieldString) oeMessage.findField(19)).getString() : symbolData.getDisplaySymbolString();
        int accountNumber = ((OEFieldLong) oeMessage.findField(60)).getInteger();

        OEFieldDouble pricedoubleField   = ((OEFieldDouble) oeMessage.findField(61));
        OEFieldLong priceBase            = oeMessage.getLong(350);

        String price = null;
        // Price stays null without field 61, which leaves out the price and account line in the
        // dialog. Order types that display as market show MKT.
        if (pricedoubleField != null)
        {
            price = NumberFormatUtil.roundDoubleToDollarDisplay(pricedoubleField.getDouble());
            if (priceBase != null)
            {
                SymbolData sd = OEUtil.getSymbolDataFromMessage(oeMessage);
                price = NumberFormatUtil.roundDoubleToDollarDisplay(pricedoubleField.getDouble(), sd != null ? sd.getServerPriceBase(): priceBase.getInteger(), priceBase.getInteger());
            }
        }

        OEField orderTypeField = oeMessage.findField(27);
        if (orderTypeField instanceof OEFieldOrderType)
        {
            final int orderType = ((OEFieldOrderType) orderTypeField).getInteger();
            if (OEFieldOrderType.isDisplayAsMKT(orderType))
            {
                price = "MKT";
            }
        }

        OEMessageAccount acc = OEServerConnection.getAccountCollection().getAccount(accountNumber);
        String accountName = "";
        if (acc != null)
        {
            accountName = acc.getDisplayName();
        }

        int tradeType = ((OEFieldLong) oeMessage.findField(26)).getInteger();
        final int accountType = ((OEFieldLong) oeMessage.findField(87)).getInteger();

        boolean agPlugin = UserData.getMasterUser().isFeatureEnabled(49);
        boolean agBuyCover = UserData.getMasterUser().isFeatureEnabled(59);
        boolean agReverseFlat = UserData.getMasterUser().isFeatureEnabled(76);

        String buttonText = null;
        int returnValue = 4;
        // A buy already marked with account type 4 is a cover, so the alternative is plain Buy
        // (5).
        if ((tradeType == 1 ||
             tradeType == 99)
            && accountType == 4)
        {
            // regular cover
            buttonText = "Buy";
            returnValue = 5;
        }
        else if (tradeType == 1)
        {
            // For a plain buy, Buy Cover (3) is offered with features 59 and 76 when the short
            // covers the whole amount (short 300 buying 200). With 59 alone it is offered whenever
            // the position is flat or short.
            if (agBuyCover && agReverseFlat)
            {
                if ((companyPosition <= 0 && Math.abs(companyPosition) - totalSellAmount >= 0))
                {
                    // buy cover above
                    buttonText = "Buy Cover";
                    returnValue = 3;
                }
            }
            else if (agBuyCover && (companyPosition <= 0))
            {
                buttonText = "Buy Cover";
                returnValue = 3;
            }
        }
        else if (tradeType == 2)
        {
            // For a sell with features 49 and 76 and a brand other than SAC: Short (2) is offered
            // when the short exceeds the amount, the position is flat, or a long is smaller than
            // the amount. A long of at least the amount, or a short no larger than it, gets no
            // button. In the short case, pending tracking also turns the order into a short sale
            // in place when flipping is allowed. Every other sell case offers Short.
            if (agPlugin && agReverseFlat && !CompanyBrand.isSAC())
            {
                if (companyPosition <= 0)
                {
                    if (Math.abs(companyPosition) - totalSellAmount > 0 )
                    {
                        buttonText = "Short";
                        returnValue = 2;
                    }
                    else if (agReverseFlat && companyPosition == 0)
                    {
                        buttonText = "Short";
                        returnValue = 2;
                    }
                    else
                    {
                        // with pending quantities the order is sent as a short sale
                        if (AGPositionPendingQuantityHelper.isFeatureEnabled())
                        {
                            tradeType = 3;
                            if (canFlipSide)
                                oeMessage.replaceField(new OEFieldTradeType(tradeType));
                        }
                        returnValue = 4;

                    }
                }
                else if (companyPosition < totalSellAmount)
                {
                    buttonText = "Short";
                    returnValue = 2;
                }
            }
            else if (agPlugin)
            {
                buttonText = "Short";
                returnValue = 2;
            }
            else
            {
                buttonText = "Short";
                returnValue = 2;
            }
        }
        else if ((tradeType == 3) || (tradeType == 6))
        {
            // For shorts (types 3 and 6) with feature 49, Sell (6) is offered when a long covers
            // the whole amount.
            if (agPlugin && agReverseFlat)
            {
                if (companyPosition > 0 && companyPosition >= totalSellAmount)
                {
                    buttonText = "Sell";
                    returnValue = 6;
                }
            }
            else if (agPlugin && (companyPosition > 0 && companyPosition >= totalSellAmount))
            {
                buttonText = "Sell";
                returnValue = 6;
            }
        }

        // Automatic mode treats only types 2 and 3 as sells. Long 100 selling 150 auto-selects
        // Short, and short 100 buying 150 auto-selects Buy. A flat position selects Short for a
        // sell and Buy for a buy of any positive size. In all other cases the preset from above
        // stands.
        boolean autoChangeSide = UserData.getMasterUser().isFeatureEnabled(106);
        if (!autoChangeSide)
        {
            returnValue = verifyOrder(parent, oeMessage, secondTime, companyPosition, displayPosition, totalSellAmount, tradeType, accountType, symbol, price, accountName, canShort, buttonText);
        }
        else
        {
            // pick the side automatically instead of asking the user
            int sign = 1; //BUY
            if ((tradeType == 2) ||
                (tradeType == 3))
            {
                sign = -1; //SELL
            }

            if (companyPosition > 0)
            {
                if (sign < 0 && Math.abs(companyPosition) < totalSellAmount)
                {
                    StringOut.println("sellRequirementsHandled auto selected Short.");
                    returnValue = 2;
                }
            }
            else if (companyPosition < 0)
            {
                if (sign > 0 && Math.abs(companyPosition) < totalSellAmount)
                {
                    StringOut.println("sellRequirementsHandled auto selected Buy.");
                    returnValue = 5;
                }
            }
            else if (companyPosition == 0)
            {
                if (sign < 0)
                {
                    if (Math.abs(companyPosition) < totalSellAmount)
                    {
                        StringOut.println("sellRequirementsHandled auto selected Short.");
                        returnValue = 2;
                    }
                }
                else if (sign > 0)
                {
                    if (Math.abs(companyPosition) < totalSellAmount)
                    {
                        StringOut.println("sellRequirementsHandled auto selected Buy.");
                        returnValue = 5;
                    }
                }
            }
        }
        return returnValue;
    }

    public static int verifyUnconfirmedShortOrder(Container parent, OEMessage oeMessage, boolean secondTime, long companyPosition, int totalSellAmount, boolean displayPosition, boolean canShort)
    {
        // Reads the symbol, account, price and types from the order fields, all cast unchecked
        // except the price base, and delegates to the dialog builder.
        String symbol = ((OEFieldString) oeMessage.findField(19)).getString();
        int accountNumber = ((OEFieldLong) oeMessage.findField(60)).getInteger();

        double pricedouble = ((OEFieldDouble) oeMessage.findField(61)).getDouble();

        final OEFieldLong priceBase = oeMessage.getLong(350);

        String price = NumberFormatUtil.roundDoubleToDollarDisplay(pricedouble);

        if (priceBase != null)
        {
            SymbolData sd = OEUtil.getSymbolDataFromMessage(oeMessage);
            price = NumberFormatUtil.roundDoubleToDollarDisplay(pricedouble, sd != null ? sd.getServerPriceBase(): priceBase.getInteger(), priceBase.getInteger());
        }

        OEMessageAccount acc = OEServerConnection.getAccountCollection().getAccount(accountNumber);
        String accountName = "";
        if (acc != null)
        {
            accountName = acc.getDisplayName();
        }

        int tradeType = ((OEFieldLong) oeMessage.findField(26)).getInteger();
        final int accountType = ((OEFieldLong) oeMessage.findField(87)).getInteger();
        return verifyUnconfirmedShortOrder(parent, oeMessage, secondTime, companyPosition, totalSellAmount, displayPosition, tradeType, accountType, symbol, price, accountName, canShort);
    }
    
    public static int verifyOrder(final Container parent, final OEMessage oeMessage, final boolean secondTime, 
            final long companyPosition, final boolean displayPosition, final int totalSellAmount, final int tradeType, final int accountType, 
            final String symbol, final String price, final String accountName, boolean canShort, String buttonText)
    {
        // Builds the position verification dialog and returns the code of the button pressed in
        // VerifyCompanyPositionDialog. The position is labelled LONG, SHORT or FLAT on a coloured
        // background; -1 is labelled UNKNOWN and its size is never shown.
        String ttStr = NewOrderVerifier.getTradeTypeHtmlString(tradeType, accountType);

        final String beginFontGreen = "<font color=\"#000000\", bgcolor=\"#00C800\">";
        final String beginFontWhite = "<font color=\"#000000\", bgcolor=\"#ffffff\">";
        final String beginFontYellow = "<font color=\"#000000\", bgcolor=\"#FFFF00\">";
        final String endFont = "</font>";

        String positionString = "";

        if (companyPosition > 0)
        {
            positionString += beginFontGreen + "LONG" + endFont;
        }
        else if (companyPosition < 0)
        {
            if (companyPosition != -1)
            {
                positionString += beginFontYellow + "SHORT" + endFont;
            }
            else
            {
                positionString = "UNKNOWN";
            }
        }
        else
        {
            positionString += beginFontWhite + "FLAT" + endFont;
        }

        StringBuilder message = new StringBuilder();
        
        // Futures, options and futures options are described in contracts, everything else in
        // shares.
        boolean isContract = oeMessage.isFuture() || oeMessage.isOption() || oeMessage.isFutureOption();
        
        StringBuilder orderDescriptionStringBuilder = new StringBuilder();
        orderDescriptionStringBuilder.append(ttStr).append("</b> ").append(String.valueOf(totalSellAmount)).append(isContract ? " contracts of <b>" : " shares of <b>").append(symbol).
            append("</b>");
        
        if (price != null)
        {
            // A LiquiditySliced strategy in field 321 hides the per-unit price. The account line
            // is still added whenever a price exists.
            OEField strategyNameField = oeMessage.findField(321);
            if (strategyNameField == null || !("LiquiditySliced".equals(strategyNameField.getDataAsString())))
            {
                orderDescriptionStringBuilder.append(" at <b>").append(price).
                    append(isContract ? "</b> per contract " : "</b> per share ");
            }       
            orderDescriptionStringBuilder.append("<br>on account : ").append(accountName);
        }
            
        message.append("<html>").append("<center>").append(ATTEMPTING_TO).append("<br><br><b>").append(orderDescriptionStringBuilder.toString());
     
        boolean agReverseFlat = UserData.getMasterUser().isFeatureEnabled(76);

        // For a long position, the size is shown when displayPosition is set. The reverse-position
        // note is added when a non-buy order exceeds the long, for example long 100 selling 150.
        if (companyPosition > 0)
        {
            message.append("<br><br>").append("The position is ").append(positionString);
            if (displayPosition)
            {
                if (companyPosition != -1)
                    message.append(" ").append(Math.abs(companyPosition)).append(" shares.<br>");
            }
            if (agReverseFlat && totalSellAmount > companyPosition && tradeType != 1)
            {
                message.append(REVERSE_YOUR_POSITION_STR).append("<br>");
            }
        }
        else if (agReverseFlat && !CompanyBrand.isSAC())
        {
            // With feature 76 and a brand other than SAC, a flat position says the security is not
            // in the portfolio. Otherwise the position is described; for buys and covers, the
            // reverse note is added when the order exceeds a known short, for example short 100
            // buying 150.
            if (companyPosition == 0)
            {
                message.append("<br><br>").append(SECURITY_NOT_IN_PORTFOLIO_STR).append("<br>");
            }
            else if (totalSellAmount >= companyPosition)
            {
                message.append("<br><br>").append("The position is ").append(positionString);
                if (displayPosition)
                {
                    // Do not show postion for unknown
                    if (companyPosition != -1)
                        message.append(" ").append(Math.abs(companyPosition)).append(" shares.<br>");
                }
                if (!(tradeType == 2) && (tradeType == 1 || tradeType == 99))
                {
                    // Only add reverse message if not unknown
                    if ((Math.abs(companyPosition) - totalSellAmount) < 0 && companyPosition != -1)
                    {
                        message.append(REVERSE_YOUR_POSITION_STR).append("<br>");
                    }
                }
            }
        }
        else
        {
            // In all other cases the position is described without the reverse note.
            message.append("<br><br>").append("The position is ").append(positionString);
            if (displayPosition)
            {
                // Do not show postion for unknown
                if (companyPosition != -1)
                    message.append(" ").append(Math.abs(companyPosition)).append(" shares.<br>");
            }
        }

        // secondTime adds a line saying the order is against the position.
        if (secondTime)
        {
            message.append("<br><b>This is against the Position.</b><br>");
        }

        message.append("<br>Do you want to continue?");
        message.append("</html>");

        boolean isPaused = false;
        boolean canSplit = false;
        // SAC brands read action field 25. Action 65114 replaces the whole message with the
        // paused-order summary, removes split and short, marks the dialog paused and labels the
        // button Close. Action 1 enables split.
        if (CompanyBrand.isSAC())
        {
            OEFieldAction actionField = (OEFieldAction) oeMessage.findField(25);
            if (actionField != null)
            {
                final long action = actionField.getLongInteger();
                if (action == 65114)
                {
                    canSplit = false;
                    canShort = false;
                    isPaused = true;
                    buttonText = "Close";
                    message = createReleaseSACOrderMessage(oeMessage, symbol, companyPosition, positionString, displayPosition);
                }
                else if (action == 1)
                {
                    // allow split if new order and side will be changed
                    canSplit = true;
                }
            }
        }

        HTMLMessagePane htmlMessagePane = new HTMLMessagePane();
        htmlMessagePane.setText(message.toString());

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(htmlMessagePane, BorderLayout.CENTER);

        // Show verification dialog with new buttons
        VerifyCompanyPositionDialog dialog = new VerifyCompanyPositionDialog(parent, panel, canShort, tradeType, isPaused, canSplit, buttonText);

        // Return user selection
        return dialog.getUserSelection();
    }

    private static StringBuilder createReleaseSACOrderMessage(OEMessage oeMessage, String symbol, long companyPosition, String positionString, boolean displayPosition)
    {
        // Paused-order summary in which each field is shown through its display string, or empty
        // when absent. The destination comes from field 885, falling back to field 42 when that is
        // empty. Non-market orders show the price after the order type text.
        String userName = getOrderString(oeMessage, 9);
        String qty = getOrderString(oeMessage, 22);
        String dest = getOrderString(oeMessage, 885);
        if (dest.length() == 0)
        {
            dest = getOrderString(oeMessage, 42);
        }
        String orderType = getOrderString(oeMessage, 27);
        String side = getOrderString(oeMessage, 26);
        String price = getOrderString(oeMessage, 61);
        String account = getOrderString(oeMessage, 145);

        if (OEUtil.isMarketOrder(oeMessage.getOrderType()) == false)
        {
            // Add the price to order type for non-market orders
            orderType += " " + price;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<html>").append("<center>");
        stringBuilder.append("The paused order violates the firm position: ").append(positionString);
        if (displayPosition)
        {
            // Do not show postion for unknown
            if (companyPosition != -1)
                stringBuilder.append(" ").append(Math.abs(companyPosition));
        }
        stringBuilder.append("<br><br>Please update the paused order's size or cancel and submit a new order.<br><br>");
        stringBuilder.append("<b>Paused Order Details</b><br>");
        stringBuilder.append("<table style=\"border: 1px solid;\" cellpadding=\"2\" cellspacing=\"2\">");
        stringBuilder.append("<tr><td>").append("Symbol:").append("</td><td>").append(symbol);
        stringBuilder.append("</td></tr><tr><td>").append("Side: ").append("</td><td>").append(side);
        stringBuilder.append("</td></tr><tr><td>").append("Qty: ").append("</td><td>").append(qty);
        stringBuilder.append("</td></tr><tr><td>").append("Dest: ").append("</td><td>").append(dest);
        stringBuilder.append("</td></tr><tr><td>").append("Order Type/Price: ").append("</td><td>").append(orderType);
        stringBuilder.append("</td></tr><tr><td>").append("Account: ").append("</td><td>").append(account);
        stringBuilder.append("</td></tr><tr><td>").append("User: ").append("</td><td>").append(userName);
        stringBuilder.append("</td></tr>");
        stringBuilder.append("</table>");
        stringBuilder.append("<br><br></center></html>");
        return stringBuilder;
    }

    private static String getOrderString(OEMessage oeMessage, int fieldID)
    {
        // A missing field gives empty text, so the summary table keeps all its rows.
        String returnString = "";
        OEField field = oeMessage.findField(fieldID);
        if (field != null)
        {
            returnString = field.getDisplayString();
        }
        return returnString;
    }

    public static int verifyUnconfirmedShortOrder(Container parent, OEMessage oeMessage, boolean secondTime, long companyPosition, int totalSellAmount, boolean displayPosition, int tradeType, int accountType,
                                                  String symbol, String price, String accountName, boolean canShort)
    {

        // Dialog for a sell whose position is unknown. The position always reads UNKNOWN and the
        // amount is given in shares. The alternative button is Short, split is offered only for a
        // SAC brand, and the dialog is never in paused mode.
        String ttStr = NewOrderVerifier.getTradeTypeHtmlString(tradeType, accountType);

        String positionString = "UNKNOWN";

        StringBuilder message = new StringBuilder();
        message.append("<html>").append("<center>").append("<body>").append(ATTEMPTING_TO).append("<br><br><b>").append(ttStr).append("</b> ").append(String.valueOf(totalSellAmount)).append(
                " shares of <b>").append(symbol).append("</b>");
        OEField strategyNameField = oeMessage.findField(321);
        if (strategyNameField == null || !("LiquiditySliced".equals(strategyNameField.getDataAsString())))
        {
            message.append(" at <b>").append(price).append("</b> per share");
        }
        message.append("<br>on account : ").append(accountName).append("<br><br>").append("The position is ").append(
                positionString).append("<br>");

        message.append("<br>Do you want to continue?</html>");
        message.append("</body></html>");

        HTMLMessagePane htmlMessagePane = new HTMLMessagePane();
        htmlMessagePane.setText(message.toString());

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(htmlMessagePane, BorderLayout.CENTER);

        // Show verification dialog with new buttons
        VerifyCompanyPositionDialog dialog = new VerifyCompanyPositionDialog(parent, panel, canShort, tradeType, false, CompanyBrand.isSAC(), "Short");
        // Return user selection
        return dialog.getUserSelection();
    }

    /**
     * Warns when the order price is beyond the target price.
     *
     * @param parentComponent parent
     * @param tradeType
     * @param orderType
     * @param targetOrderType
     * @param targetPrice
     * @param orderPrice
     * @param serverPriceBase
     * @param displayPriceBase
     * @return whether order can proceed
     */
    public static boolean confirmOrderPriceLimit(Container parentComponent, int tradeType, int orderType, int targetOrderType, double targetPrice, double orderPrice, int serverPriceBase, int displayPriceBase)
    {
        // Warns when an order price is beyond a target price; returns true only for Yes. Prices
        // use two decimals unless the server base differs from 22, in which case they are rebased.
        // Order type 0 shows MKT. Order type 1 computes a whole-number percent by side: a buy at
        // 105 against 100 gives 5%, and a sell at 95 against 100 truncates 5.26 to 5%. Other trade
        // types show 0%.
        String orderPriceString = TWO_DECIMAL_FORMAT.format(orderPrice);
        String differenceString = "N/A";
        String targetPriceString = TWO_DECIMAL_FORMAT.format(targetPrice);
        String message;
        String plainText;

        if (serverPriceBase != 22)
        {
            orderPriceString = NumberFormatUtil.roundDoubleToDollarDisplay(orderPrice, serverPriceBase, displayPriceBase);
            targetPriceString = NumberFormatUtil.roundDoubleToDollarDisplay(targetPrice, serverPriceBase, displayPriceBase);

        }

        switch (orderType)
        {
            case 0:
                orderPriceString = "MKT";
                break;

            case 1:
                int percentDifference = 0;
                switch (tradeType)
                {
                    case 1:
                    case 99:
                        percentDifference = (int) (((orderPrice / targetPrice) * 100) - 100);
                        break;

                    case 2:
                    case 3:
                        percentDifference = (int) (((targetPrice / orderPrice) * 100) - 100);
                        break;
                }
                differenceString = String.valueOf(Math.abs(percentDifference)) + "%";
                break;
        }

        // A market target (type 0) shows MKT and a difference of N/A.
        if (targetOrderType == 0)
        {
            targetPriceString = "MKT";
            differenceString = "N/A";
        }

        // The Trade Manager wording says undercuts when the target is above the order price and
        // exceeds otherwise.
        if (isTradeManager())
        {
            String relation;
            if (targetPrice > orderPrice)
            {
                relation = "undercuts";
            }
            else
            {
                relation = "exceeds";
            }
            message = "Order Price (" + orderPriceString + ") " + relation + " Target Price (" + targetPriceString + ") by " + differenceString;
            plainText = message;
        }
        else
        {
            // "&lt" and "&gt" show as < and > in the HTML caption.
            String warningCaption = "WARNING: Order Price is " + (targetPrice > orderPrice ? "&lt" : "&gt") + " Target Price";
            String tradeTypeString = new OEFieldTradeType(tradeType).getDisplayString();
            Color tradeColor = Color.WHITE;

            // Types 99, 1, 2 and 3 colour the side cell with the executed-status colour for that
            // side; other types stay white.
            switch (tradeType)
            {
                case 99:
                    tradeColor = OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.BUYCOVER);
                    break;

                case 1:
                    tradeColor = OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.BUY);
                    break;

                case 2:
                    tradeColor = OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.SELL);
                    break;

                case 3:
                    tradeColor = OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.SELLSHORT);
                    break;
            }
            // Hex colour without alpha. An opaque colour such as 0xFF00C800 gives ff00c800 from
            // toHexString, and dropping the first two characters leaves #00c800. This depends on
            // the alpha being FF so that the hex string has eight digits.
            String tradeColorString = "#" + Integer.toHexString(tradeColor.getRGB()).substring(2);

            message = "<HTML><TABLE Border=\"1\"><CAPTION style='color:red' align=left <b>" + warningCaption + "</b></CAPTION>" + "<TR><TH></TH><TH>Target Price</TH><TH>Order Price</TH><TH>Difference</TH></TR>" + "<TR Align=\"Center\"><TD BGColor=\"" + tradeColorString + "\">" + tradeTypeString + "</TD><TD>" + targetPriceString + "</TD><TD style='color:red'><b>" +
                      orderPriceString + "</b></TD><TD style='color:red'><b>" + differenceString + "</b></TD></TR>" + "</TABLE>" + "<br>Do you want to proceed with the order?</HTML>";

            StringBuilder sb = new StringBuilder();
            sb.append(warningCaption).append(": ");
            sb.append(tradeTypeString).append(" ");
            sb.append("Target Price").append(':').append(targetPriceString).append(", ");
            sb.append("Order Price").append(':').append(orderPriceString).append(", ");
            sb.append("Difference").append(':').append(differenceString);
            plainText = sb.toString();
        }

        // Uses the Yes/No option dialog with No preselected.
        return optionWithMessage(parentComponent, message, plainText, false, null);
    }

    public static boolean optionWithMessage(Component parentComponent, String htmlText, String plainText, boolean showLater, String comparableKey)
    {
        // Yes/No warning dialog with custom button labels. No is the initial selection, and only
        // Yes at index 0 returns true.
        HTMLMessagePane htmlMessagePane = new HTMLMessagePane();
        htmlMessagePane.setText(htmlText);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(htmlMessagePane, BorderLayout.CENTER);

        Object[] options = new Object[]{"Yes", "No"};
        int yesOption = 0;
        int answer = OEConfirmPane.showOption(parentComponent, panel, OrderEntryStrings.resourceHandler.getString("message.title.warning"), JOptionPane.DEFAULT_OPTION, 
                JOptionPane.WARNING_MESSAGE, showLater, comparableKey, options, options[1], yesOption);
        
        return answer == yesOption;
    }

    public static boolean optionWithMessage(Component parentComponent, String htmlText, String plainText, boolean showLater, String comparableKey, Object[] options, Object initValue, int successOption)
    {
        // Uses caller-supplied buttons and initial value, and returns true when the answer equals
        // successOption, for example index 0 for the Continue button in the long-quantity prompts.
        HTMLMessagePane htmlMessagePane = new HTMLMessagePane();
        htmlMessagePane.setText(htmlText);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(htmlMessagePane, BorderLayout.CENTER);

        int answer = OEConfirmPane.showOption(parentComponent, panel, OrderEntryStrings.resourceHandler.getString("message.title.warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, showLater, comparableKey, options, initValue, successOption);
        
        return answer == successOption;
    }
}
