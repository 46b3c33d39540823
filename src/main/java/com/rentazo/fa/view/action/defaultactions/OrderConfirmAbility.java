/*
 * Runs the confirmation checks an order action must pass before it goes out: price against market
 * price within a percentage tolerance, total size, an owner password, and a refusal of spread
 * symbols. Order values are read from OrderAttributes by numeric id through getInteger and
 * getDouble, which return zero when a value is absent. A price check on a single action asks
 * OEConfirmPane directly. The multi-action check collects only the out-of-range legs and shows
 * them together in one HTML table, built by the static header, row and footer helpers, with a
 * plain-text copy alongside. Subclasses decide in performAbility which checks to run and in what
 * order.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.plugin.action.oe.OrderEntryAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Abstract base for order confirmations; it holds no instance fields, so each check depends only
 * on its arguments and on global order-entry settings.
 */
public abstract class OrderConfirmAbility implements ConfirmAbility
{
    // Localized strings used by this class.
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );

    /**
     * Labels are fetched once, when the class loads, and are shared by the HTML table and the
     * plain-text message.
     */
    protected static final String CONFIRM_PRICE_STRING = theStringBundle.getString("OCA_ConfirmPrice");
    protected static final String CONFIRM_TICK_STRING = theStringBundle.getString("OCA_ConfirmTick");
    protected static final String MARKET_STRING = theStringBundle.getString("OCA_Market");
    protected static final String PRICE_STRING = theStringBundle.getString("OCA_Price");
    protected static final String DIFFERENCE_STRING = theStringBundle.getString("OCA_Difference");
    protected static final String TICKS_STRING = theStringBundle.getString("OCA_Ticks");

    protected static Boolean dialogSemaphore = Boolean.FALSE;

    /**
     * Subclasses put the actual confirmation flow here, combining the check methods below.
     */
    @Override
    public abstract boolean performAbility(NeoPlugin plugin);

    @Override
    public Object clone()
    {
        Object returnObject = null;
        try
        {
            returnObject = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
        }
        return returnObject;
    }

    /**
     * Instance method rather than a direct static call, so subclasses can supply other defaults to
     * both the percent lookup and the size check.
     */
    public OrderEntryDefaults getOEDefaults()
    {
        return OESettingsData.getDefaults();
    }

    /**
     * Returns 0 when the attributes are not OrderAttributes, or when the id is missing or not an
     * IntegerAttribute, so callers cannot tell "absent" from a real 0; confirmPrice relies on this
     * when it treats a price base of 0 as unset.
     */
    public int getInteger(PluginAttributes attributes,int id)
    {
        int value = 0;

        if (attributes instanceof OrderAttributes)
        {
            OrderAttributes oAttributes = (OrderAttributes) attributes;

            Object attribute = oAttributes.get(id);

            if (attribute instanceof IntegerAttribute)
            {
                value = ((IntegerAttribute) attribute).getInteger();
            }
        }

        return value;
    }

    /**
     * Same lookup as getInteger but for DoubleAttribute, with 0.0 as the fallback for every
     * failure case.
     */
    public double getDouble(PluginAttributes attributes,int id)
    {
        double value = 0.0;

        if (attributes instanceof OrderAttributes)
        {
            OrderAttributes oAttributes = (OrderAttributes) attributes;

            Object attribute = oAttributes.get(id);

            if (attribute instanceof DoubleAttribute)
            {
                value = ((DoubleAttribute) attribute).getDouble();
            }
        }

        return value;
    }

    /**
     * Returns true without a prompt when verification is not required for this symbol or the price
     * is inside the tolerance; otherwise the user's answer in the price dialog becomes the result.
     */
    public boolean confirmPrice(Component parent, OrderEntryAction action)
    {
        boolean retVal = true;

        if (OESettingsData.requirePriceVerify(getSymbolDataFromAction(action)))
        {
            // Each action gets its own tolerance, because getPercentPrice may take a per-symbol
            // override.
            double percentPrice = getPercentPrice(action);

            // attribute ids: 65347 market price, 61 price, 26 trade type
            double marketPrice = getDouble(action.getAttributes(), 65347);
            double price = getDouble(action.getAttributes(), 61);
            int tradeType = getInteger(action.getAttributes(), 26);

            // The in-range test is delegated together with the trade type, so the direction of the
            // price difference can matter there.
            if (!OEConfirmPane.verifyPrice(marketPrice, price, percentPrice, tradeType))
            {
                // not within range confirm from user
                retVal = OEConfirmPane.confirmPrice(parent, getSymbolDataFromAction(action), tradeType, marketPrice, price, percentPrice, false);
            }
        }

        return retVal;
    }

    /**
     * Looks up the symbol stored under attribute 65335; when it is missing it logs a stack trace
     * and returns null rather than throwing, so callers must accept a null symbol.
     */
    private SymbolData getSymbolDataFromAction(OrderEntryAction action)
    {
        SymbolData symbolData = null;
        PluginAttributes actionAttributes = action.getAttributes();
        if (actionAttributes instanceof OrderAttributes)
        {
            OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
            Object temp = orderAttributes.get(65335);
            if (temp instanceof SymbolData)
            {
                symbolData = (SymbolData) temp;
            }
            else
            {
                StringOut.stackTrace("Missing symbol data for action can't confirm size!");
            }
        }
        else
        {
            StringOut.stackTrace("Missing action attributes for action can't confirm size!");
        }
        return symbolData;
    }

    /**
     * The tolerance is chosen in order of precedence: a value forced by the server connection,
     * else a per-symbol custom value, else the general setting (100.0 when unset). For example,
     * with a general value of 5.0 and a symbol value of "2.5" the result is 2.5; with "[general]"
     * it stays 5.0.
     */
    private double getPercentPrice(OrderEntryAction action)
    {
        OEConnected connMsg = OEServerConnection.getConnectedMessage();
        // When the server forces a percent, settings and symbol overrides are ignored completely.
        if(connMsg != null && connMsg.isForce2OutboundPricePercent() )
        {
            return connMsg.getValueOutboundPricePercent();
        }
        OrderEntryDefaults defaults = getOEDefaults();
        double percentPrice = defaults.getDoubleProperty(
            null, "oe.key.priceVerificationPercent", 100.0);
        SymbolData symbolData = getSymbolDataFromAction(action);
        if (symbolData != null)
        {
            String customPercentPrice = new CustomDefaultsUtil().getCustomProperty(symbolData, defaults, "oe.key.priceVerificationPercent");
            // "[general]" is the marker meaning the symbol has no override, so the general value
            // is kept.
            if (!customPercentPrice.equals("[general]"))
            {
                try
                {
                    percentPrice = USNumberFormatUtil.parseDouble(customPercentPrice);
                }
                catch (Exception e)
                {
                    // If the text does not parse, the error is printed and the general value is
                    // used rather than failing the confirmation.
                    e.printStackTrace();
                }
            }
        }
        return percentPrice;
    }

     /**
      * The verify requirement is checked once, with a null symbol (the global setting), yet each
      * leg's tolerance is still resolved from that leg's own symbol.
      */
     public boolean confirmPrice(Component parentComponent, MultiAction action)
    {
        boolean retBool = true;

        if (OESettingsData.requirePriceVerify(null))
        {
            List<OrderEntryAction> orders = new ArrayList<OrderEntryAction>();
            Iterator<NeoAction> iterator = action.actionIterator();

            while (iterator.hasNext())
            {
                Object obj = iterator.next();

                // Legs that are not OrderEntryAction are skipped and never block the order.
                if (obj instanceof OrderEntryAction)
                {
                    OrderEntryAction soAction = (OrderEntryAction) obj;

                    double percentPrice = getPercentPrice(soAction);

                    double marketPrice = getDouble(soAction.getAttributes(), 65347);
                    double price = getDouble(soAction.getAttributes(), 61);
                    int tradeType = getInteger(soAction.getAttributes(), 26);

                    if (!OEConfirmPane.verifyPrice(marketPrice, price, percentPrice, tradeType))
                    {
                        // not within range confirm from user
                        orders.add(soAction);
                    }
                }
            }

            // All failing legs share a single dialog; when none fail, the list is empty and the
            // result is true with no prompt.
            retBool = confirmPrice(parentComponent, orders);
        }

        return retBool;
    }

    /**
     * Opens the HTML document and table and writes the caption and header row; the first header
     * cell stays blank for the trade-type column. It must be followed by rows and then
     * appendConfirmPriceFooter, or the markup stays open.
     */
    public static void appendConfirmPriceHeader(StringBuffer message)
    {
        Font defaultFont = FontList.getDefaultFont();
        String fontFamily = "'" + defaultFont.getFamily() + "', sans-serif";
        // The 10px font size is scaled for the display, so the table matches the rest of the UI at
        // high DPI.
        int ten = ScaleUtil.deriveSize( 10 );
        message.append("<HTML><TABLE border=\"1\" style=\"font-family:").append(fontFamily).append("; font-size:" + ten +"px;\">");
        message.append("<CAPTION align=left><b>");
        message.append(CONFIRM_PRICE_STRING);
        message.append("</b></CAPTION>");
        message.append("<TR><TH><TH>");
        message.append(MARKET_STRING);
        message.append("<TH>");
        message.append(PRICE_STRING);
        message.append("<TH>");
        message.append(DIFFERENCE_STRING);
    }

    /**
     * Same layout as the price header, except the last column is ticks instead of percent
     * difference; it is closed by the same footer.
     */
    public static void appendConfirmTickHeader(StringBuffer message)
    {
        Font defaultFont = FontList.getDefaultFont();
        String fontFamily = "'" + defaultFont.getFamily() + "', sans-serif";
        int ten = ScaleUtil.deriveSize( 10 );
        message.append("<HTML><TABLE border=\"1\" style=\"font-family:").append(fontFamily).append("; font-size:" + ten +"px;\">");
        message.append("<CAPTION align=left><b>");
        message.append(CONFIRM_TICK_STRING);
        message.append("</b></CAPTION>");
        message.append("<TR><TH><TH>");
        message.append(MARKET_STRING);
        message.append("<TH>");
        message.append(PRICE_STRING);
        message.append("<TH>");
        message.append(TICKS_STRING);
    }

    /**
     * Writes one table row of trade type, market price, price and percent difference. Buy-side
     * types take the executed-buy color, sell-side types take the executed-sell color, and
     * short-sale types get a white background.
     */
    public static void appendConfirmPriceRow(
        StringBuffer message, int serverPriceBase, int displayPriceBase, int tradeType, double marketPrice,
        double price)
    {
        Color green = OEColorDefaults.getColor(
            OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.BUY_STRING);

        Color red = OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.SELL_STRING);

        // get a pretty color box to display behind trade type on bid / asks / new trades
        String ttStr = "";

        // getRGB packs alpha into the top byte, so dropping the first two hex digits leaves
        // RRGGBB; an opaque pure red gives "ffff0000", which becomes "ff0000".
        String beginFontRed = "<font color=\"#000000\", bgcolor=\"#" + Integer.toHexString(red.getRGB()).substring(2)
            + "\"> &nbsp &nbsp ";
        String beginFontGreen = "<font color=\"#000000\", bgcolor=\"#" + Integer.toHexString(green.getRGB()).substring(
            2) + "\"> &nbsp &nbsp ";
        String beginFontWhite = "<font color=\"#000000\", bgcolor=\"#ffffff\"> &nbsp &nbsp ";
        String endFont = " &nbsp </font>";

        // Codes 1 to 6 and 99 have labels; any other code leaves the first cell empty while the
        // row is still written.
        switch (tradeType)
        {
            case 1:
            {
                ttStr = beginFontGreen + OrderEntryStrings.BUY_STRING + endFont;
                break;
            }
            case 2:
            {
                ttStr = beginFontRed + OrderEntryStrings.SELL_STRING + endFont;
                break;
            }
            case 3:
            {
                ttStr = beginFontWhite + OrderEntryStrings.SSHORT_STRING + endFont;
                break;
            }
            case 4:
            {
                ttStr = beginFontGreen + OrderEntryStrings.BUYMINUS_STRING + endFont;
                break;
            }
            case 5:
            {
                ttStr = beginFontRed + OrderEntryStrings.SELLPLUS_STRING + endFont;
                break;
            }
            case 6:
            {
                ttStr = beginFontWhite + OrderEntryStrings.SSX_STRING + endFont;
                break;
            }
            case 99:
            {
                ttStr = beginFontGreen + OrderEntryStrings.BCOVER_STRING + endFont;
                break;
            }
            default:
            {
                break;
            }
        }

        double delta;

        // The difference is a percentage of the market price: market 50, price 51 gives 1 / 50 *
        // 100 = 2.0. A market price of 0 yields infinity or NaN from the double division rather
        // than an exception.
        delta = Math.abs(marketPrice - price) / marketPrice * 100;

        message.append("<TR><TD>");
        message.append(ttStr);

        message.append("</TD><TD>");
        // Both prices are converted using the server and display price bases, so the shown values
        // match the instrument's price format.
        message.append(
                NumberFormatUtil.roundDoubleToDollarDisplay(marketPrice, serverPriceBase, displayPriceBase));

        message.append("</TD><TD>");
        message.append(NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase));

        message.append("</TD><TD>");
        message.append(OEViewLogUtil.formatDouble(delta, 2, 0)).append("%</TR>");
    }

    /**
     * Same row layout and trade-type coloring as the price row, but the last cell shows the
     * caller-supplied tick count, rounded with no decimals, instead of a computed percent.
     */
    public static void appendConfirmTickRow(
        StringBuffer message, int serverPriceBase, int displayPriceBase, int tradeType, double marketPrice,
        double price, double ticks)
    {
        Color green = OEColorDefaults.getColor(
            OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.BUY_STRING);

        Color red = OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.SELL_STRING);

        // get a pretty color box to display behind trade type on bid / asks / new trades
        String ttStr = "";

        String beginFontRed = "<font color=\"#000000\", bgcolor=\"#" + Integer.toHexString(red.getRGB()).substring(2)
            + "\"> &nbsp &nbsp ";
        String beginFontGreen = "<font color=\"#000000\", bgcolor=\"#" + Integer.toHexString(green.getRGB()).substring(
            2) + "\"> &nbsp &nbsp ";
        String beginFontWhite = "<font color=\"#000000\", bgcolor=\"#ffffff\"> &nbsp &nbsp ";
        String endFont = " &nbsp </font>";

        switch (tradeType)
        {
            case 1:
            {
                ttStr = beginFontGreen + OrderEntryStrings.BUY_STRING + endFont;
                break;
            }
            case 2:
            {
                ttStr = beginFontRed + OrderEntryStrings.SELL_STRING + endFont;
                break;
            }
            case 3:
            {
                ttStr = beginFontWhite + OrderEntryStrings.SSHORT_STRING + endFont;
                break;
            }
            case 4:
            {
                ttStr = beginFontGreen + OrderEntryStrings.BUYMINUS_STRING + endFont;
                break;
            }
            case 5:
            {
                ttStr = beginFontRed + OrderEntryStrings.SELLPLUS_STRING + endFont;
                break;
            }
            case 6:
            {
                ttStr = beginFontWhite + OrderEntryStrings.SSX_STRING + endFont;
                break;
            }
            case 99:
            {
                ttStr = beginFontGreen + OrderEntryStrings.BCOVER_STRING + endFont;
                break;
            }
            default:
            {
                break;
            }
        }

        message.append("<TR><TD>");
        message.append(ttStr);

        message.append("</TD><TD>");
        message.append(
                NumberFormatUtil.roundDoubleToDollarDisplay(marketPrice, serverPriceBase, displayPriceBase));

        message.append("</TD><TD>");
        message.append(NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase));

        message.append("</TD><TD>");
        message.append(NumberFormatUtil.roundDoubleTo(ticks, 0, 0)).append("</TR>");
    }

    /**
     * A single footer closes both table variants, since the price and tick headers open the same
     * structure.
     */
    public static void appendConfirmPriceFooter(StringBuffer message)
    {
        message.append("</TABLE></HTML>");
    }

    /**
     * Builds the HTML table and a plain-text version in parallel from the same values, then makes
     * one confirmWithMessage call whose answer is the result. An empty list returns true with no
     * dialog.
     */
    private boolean confirmPrice(Component parentComponent, List<OrderEntryAction> singleOrderActions)
    {
        boolean retVal = true;

        if (singleOrderActions.size() > 0)
        {
            StringBuffer message = new StringBuffer();
            StringBuffer plainText = new StringBuffer();

            appendConfirmPriceHeader(message);

            plainText.append(CONFIRM_PRICE_STRING).append(":");

            for (int i = 0; i < singleOrderActions.size(); i++)
            {
                Object obj = singleOrderActions.get(i);

                if (obj instanceof OrderEntryAction)
                {
                    OrderEntryAction soAction = (OrderEntryAction) obj;

                    double marketPrice = getDouble(soAction.getAttributes(), 65347);
                    double price = getDouble(soAction.getAttributes(), 61);
                    int tradeType = getInteger(soAction.getAttributes(), 26);

                    // attribute id 350 holds the server price base
                    int serverPriceBase = getInteger(soAction.getAttributes(), 350);
                    if (serverPriceBase == 0)
                    {
                        serverPriceBase = 22; // default price base
                    }

                    // The same base is passed for both server and display, so no conversion
                    // between price formats happens in this dialog.
                    appendConfirmPriceRow(
                        message, serverPriceBase, serverPriceBase, tradeType, marketPrice, price);
                    // The plain text shows the numeric trade-type code rather than the colored
                    // label used in the HTML.
                    plainText.append("\n").append(tradeType).append(" ");
                    plainText.append(MARKET_STRING).append(':').
                        append(OEViewLogUtil.formatDouble(marketPrice, 4, 2)).append(", ");
                    plainText.append(PRICE_STRING).append(':').
                        append(OEViewLogUtil.formatDouble(price, 4, 2)).append(", ");

                    double delta;
                    // Recomputed with the same formula as appendConfirmPriceRow, so the two
                    // messages agree.
                    delta = Math.abs(marketPrice - price) / marketPrice * 100;

                    plainText.append(DIFFERENCE_STRING).append(':').
                        append(OEViewLogUtil.formatDouble(delta, 2, 0));
                }
            }

            appendConfirmPriceFooter(message);

            retVal = OEConfirmPane.confirmWithMessage(parentComponent, message.toString(), plainText.toString());
        }

        return retVal;
    }

    /**
     * Confirm the size of the action.
     *
     * @param action the action for which to confirm the size
     *
     * @return true    if the size is acceptable, if user approved, else false
     */
    public boolean confirmSize(Component parentComponent, OrderAction action)
    {
        // Unlike the price path, a missing symbol or missing attributes make the size check fail
        // (false) without any dialog.
        boolean success = true; // assume success

        int orderSize = 0;
        SymbolData symbolData = null;
        PluginAttributes actionAttributes = action.getAttributes();
        if (actionAttributes instanceof OrderAttributes)
        {
            OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
            Object temp = orderAttributes.get(65335);
            if (temp instanceof SymbolData)
            {
                symbolData = (SymbolData) temp;
            }
            else
            {
                success = false;
                StringOut.stackTrace("Missing symbol data for action can't confirm size!");
            }
        }
        else
        {
            success = false;
            StringOut.stackTrace("Missing action attributes for action can't confirm size!");
        }

        // Size is verified only when settings require it for this symbol; otherwise the result
        // stays true.
        if (success && OESettingsData.requireSizeVerify(symbolData))
        {
            if (action instanceof MultiOrderAction)
            {
                // For a multi-order action, the sizes of its SingleOrderAction legs are summed and
                // checked as one total, while the symbol comes from the parent action; legs of 100
                // and 250 are verified as 350. Other leg types add nothing.
                Iterator<NeoAction> iterator = ((MultiOrderAction) action).actionIterator();

                while (iterator.hasNext())
                {
                    NeoAction obj = iterator.next();

                    if (obj instanceof SingleOrderAction)
                    {
                        SingleOrderAction singleOrderAction = (SingleOrderAction) obj;

                        // attribute id 22 holds the order size
                        int singleOrderSize = getInteger(
                            singleOrderAction.getAttributes(), 22);

                        orderSize += singleOrderSize;
                    }
                }
            }
            else
            {
                orderSize = getInteger(action.getAttributes(), 22);
            }

            // verifySize receives the parent component and defaults, so it can prompt the user
            // itself; its result replaces the assumed success.
            success = OEConfirmPane.verifySize(parentComponent, symbolData, orderSize, getOEDefaults());
        }

        return success;
    }

    /**
     * Odd lot orders are always accepted.
     *
     * @param action the action for which to confirm the behavior
     *
     * @return true
     */
    public boolean confirmOddLotOrder(Component parentComponent, OrderAction action)
    {
        return true; // assume success
    }

    /**
     * When a password is required, the result stays false unless verifyOwner returns a value other
     * than -1 or 0; -1 also shows a not-authorized error, while 0 fails silently.
     */
    public boolean confirmOwner(Component parentComponent, OrderAction action)
    {
        boolean success = true; // assume success

        if (OESettingsData.requirePass())
        {
            success = false;

            Container containingFrame = null;

            // The dialog owner is chosen in order: the parent if it is a JFrame, else the frame
            // stored on the action, else a NiDialog's parent frame; if none apply, null is passed.
            if (parentComponent instanceof JFrame)
            {
                containingFrame = (JFrame) parentComponent;
            }
            else if (getParentFrame(action) instanceof JFrame)
            {
                containingFrame = getParentFrame(action);
            }
            else if (parentComponent instanceof NiDialog)
            {
                containingFrame = ((NiDialog) parentComponent).getParentFrame();
            }

            switch (OEViewLogUtil.verifyOwner(containingFrame, "username.password.order.entry.dialog.title"))
            {
                case -1:
                    OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                    break;
                case 0:
                    break;
                default:
                    success = true;
                    break;
            }
        }

        return success;
    }

    /**
     * Requires the action's attributes to be OrderAttributes, because the unchecked cast throws
     * ClassCastException otherwise; it returns null when attribute 65334 is not a Frame.
     */
    public Frame getParentFrame(OrderAction action)
    {
        OrderAttributes orderAttributes = (OrderAttributes)action.getAttributes();
        Object temp = orderAttributes.get(65334);
        Frame parentFrame= null;

        if (temp instanceof Frame)
        {
            parentFrame = (Frame ) temp;
        }

        return parentFrame;
    }


    /**
     * Get the value of the auto close on error property from the user preferences.
     * Always false unless the company brand is SAC.
     */
    protected static boolean isCloseOnError()
    {
        // Boolean.valueOf(String) is true only for "true", ignoring case, so a missing or
        // unrecognized property reads as false.
        boolean closeOnError = Boolean.valueOf(
            OESettingsData.getDefaults().getProperty(null, "oe.key.closeonerror")).
            booleanValue();

        // The brand check overrides the user setting, so outside that brand this method always
        // returns false.
        if (!CompanyBrand.isSAC())
        {
            closeOnError = false;
        }

        return closeOnError;
    }

    /**
     * Rejects spread symbols with an error dialog and returns false. Futures spread or multi-leg
     * is tested first, then inter-commodity, then option spread, so each symbol shows only one
     * message. A null symbol or missing symbol info passes as true.
     */
    protected boolean confirmNoFutureSpreadsFromActions(Component parent, SymbolData symbolData) {
        if (symbolData != null && symbolData.getTSymInfo() != null)
        {
            if (symbolData.isFutureSpread() ||  symbolData.isFutureMultiLeg()) {
                NOptionPane.showMessageDialog(parent,
                                              OrderEntryStrings.resourceHandler.getString("message.error.noFuturesSpreadFromActions"),
                                              OrderEntryStrings.resourceHandler.getString("message.title.informational"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (symbolData.isInterCommoditySpread()) {
                NOptionPane.showMessageDialog(parent,
                                              OrderEntryStrings.resourceHandler.getString("message.error.noInterCommoditySpreadFromActions"),
                                              OrderEntryStrings.resourceHandler.getString("message.title.informational"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (symbolData.isFutureOptionSpread()) {
                NOptionPane.showMessageDialog(parent,
                                              OrderEntryStrings.resourceHandler.getString("message.error.noOptionSpreadFromActions"),
                                              OrderEntryStrings.resourceHandler.getString("message.title.informational"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

}
