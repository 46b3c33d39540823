/*
 * Computes and shows order-valuation figures for an order ticket: order value in the trading
 * currency and, when conversion succeeds, in the preferred currency, plus percent of average
 * volume, volume, percent change and size per one million of value. The ticket asks for components
 * by field key and calls initUsedFields first; only while at least one key is in use do
 * setSymbolData and setTradingCurrency subscribe, through the master user's portfolio, to the
 * order symbol and to an FX pair. Listener callbacks and setters only raise a changed flag, and a
 * repeating 1.5 second Swing timer redraws when it finds that flag set, while updateSummary
 * restarts the timer and redraws through an InvokeLater task. Price and size come from the
 * ticket's editors or, when so constructed, from setPriceAndSize; dispose ends all of it for good.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NetChangePercentAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.resources.oe.OrderTypeConstants;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.plaf.ColorUIResource;

/**
 * Helper class to manage the various order valuing fields displayed and used in the order ticket form(s).
 */
public class OrderMktValueFields implements ActionListener, OrderTypeConstants
{
    /**
     * Label texts for the six figures. resetLabels restores them, and each value label gets a
     * currency suffix through MyLabel.setCurrency.
     */
    public static final String MKT_VALUE_LABEL = "Value";
    /**
     * Suffixes for the two value labels until an update sets a real currency unit. doUpdateNow
     * blanks the suffix before each recalculation.
     */
    public static final String MKT_VALUE_PREF_LABEL = "(pref)";
    public static final String MKT_VALUE_TRADE_LABEL = "(trade)";
    public static final String MKT_ADV_LABEL = "%ADV";
    public static final String MKT_VOLUME_LABEL = "Volume";
    public static final String MKT_CHANGE_LABEL = "Chg%";
    public static final String MKT_SHARES1M_LABEL = "Size/$1M";

    /**
     * Display name of the US dollar currency. It is compared against currency names, not IDs, to
     * decide whether the size-per-million figure can be shown.
     */
    private final String USD_STR = CurrencyBundle.getCurrencyName("usd_key");
    private static final String EMPTY = "";
    private static final String SPACE = " ";
    private static final String PERCENT = "%";
    /**
     * Shown in both value fields when updateMarketValue cannot calculate, with the reason placed
     * in the tooltip.
     */
    private static final String UNAVAILABLE = "N/A";
    /**
     * Ticket that supplies the price, size, limit-price and order-type editors. It is null after a
     * full dispose, which makes the editor readers fall back to zero or null.
     */
    private OEView parentTicketView = null;

    // UI labels & fields
    private MyLabel valuePrefCurrencyLabel = new MyLabel(MKT_VALUE_LABEL);
    /**
     * Each MyField takes a minimum width in text columns. The value fields widen to 16 columns
     * when buy and sell values are shown together and go back to 7 for a single value.
     */
    private MyField valuePrefCurrencyField = new MyField(7);
    private MyLabel valueTradeCurrencyLabel = new MyLabel(MKT_VALUE_LABEL);
    private MyField valueTradeCurrencyField = new MyField(7);
    private JLabel volLabel = new JLabel(MKT_VOLUME_LABEL);
    private MyField volField = new MyField(6);
    private JLabel s1MLabel = new JLabel(MKT_SHARES1M_LABEL);
    private MyField s1MField = new MyField(5);
    private JLabel advLabel = new JLabel(MKT_ADV_LABEL);
    private MyField advField = new MyField(4);// smallest
    private JLabel chgLabel = new JLabel(MKT_CHANGE_LABEL);

    private MyField chgField = new MyField(4); // smallest

    // field keys used in the ticket layout
    private HashSet<String> usedFieldKeys = new HashSet<String>();
    /**
     * Currency the order trades in. Null, or the none_key ID, suppresses conversion and leaves the
     * trade label's currency unit empty.
     */
    private Currency tradingCurrency = null;
    /**
     * Data for the order symbol, returned by the portfolio subscription and replaced by later
     * change events. While it is null, doUpdateNow only blanks the fields.
     */
    private SymbolData currentSymbolData = null;
    /**
     * Data for the FX pair between the trading currency and the US dollar, held so its listener
     * can be removed again.
     */
    private SymbolData fxSymbolData = null;
    /**
     * The listener instances are kept so the same object can be passed to
     * removeSymbolChangedListener on resubscribe or dispose.
     */
    private transient NSymbolChangedListener currentSymListener = new CurrentSymInfoListener();
    private transient NSymbolChangedListener fxSymListener = new FXSymInfoListener();
    /**
     * Fires every 1.5 seconds while running. Each tick redraws only if refreshDataChanged was set
     * since the last tick.
     */
    private Timer refreshTimer = null;
    /**
     * Set by listeners and setters and cleared by the timer tick that consumes it, so a burst of
     * changes collapses into one redraw per tick.
     */
    private AtomicBoolean refreshDataChanged = new AtomicBoolean(false);
    /**
     * Once true it never resets. Public entry points that touch UI state check it first, because a
     * full dispose nulls the components.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * True only while initUsedFields has recorded at least one key. It gates subscriptions,
     * updateSummary and timer starts.
     */
    private boolean enabled = false;

    /**
     * Chosen at construction. True reads price and size from setPrice and setSize; false reads
     * them from the ticket's editors.
     */
    private final Boolean useSetPriceSize;
    /**
     * Fixed price and size supplied by setPriceAndSize, read only when useSetPriceSize is true.
     */
    private double setPrice = 0.0;
    private int setSize = 0;
    /**
     * syncObject guards setPrice and setSize between setPriceAndSize and
     * initCurrentPriceAndSizeForCalc. currentValuesLock guards the current pair while doUpdateNow
     * fills it and copies it.
     */
    private final Object syncObject = new Object();
    private final Object currentValuesLock = new Object();

    /**
     * Price and size snapshot for one recalculation, written only by
     * initCurrentPriceAndSizeForCalc.
     */
    private double currentPrice = 0.0;
    private int currentSize = 0;

    /**
     * Main constructor
     * 
     * @param parent
     */
    public OrderMktValueFields(OEView parent)
    {
        // Delegates with useSetPriceSize false, so price and size are always read from the
        // ticket's editors.
        this(parent, false);
    }

    /**
     * Constructor to use set Price & Size values instead of values coming from limit-price/size fields
     * 
     * @param parent
     * @param useSetPriceSizeValues
     */
    public OrderMktValueFields(OEView parent, boolean useSetPriceSizeValues)
    {
        parentTicketView = parent;
        useSetPriceSize = useSetPriceSizeValues;

        // Set currency labels to special/untranslatable values
        valuePrefCurrencyLabel.setCurrency(MKT_VALUE_PREF_LABEL);
        valueTradeCurrencyLabel.setCurrency(MKT_VALUE_TRADE_LABEL);

        // Set timer to delay refreshing too early/quickly
        refreshTimer = new Timer(1500, this);
        refreshTimer.setRepeats(true);
        refreshTimer.setCoalesce(true);

        // No symbol is set yet, so this first pass just blanks every field and clears both
        // currency suffixes.
        doUpdateNow();
    }

    /**
     * Set the Limit/Price & Order size used in calculations
     * 
     * @param price
     * @param size
     */
    public void setPriceAndSize(double price, int size)
    {
        // Both values are written under one lock so a calculation never pairs a new price with an
        // old size.
        synchronized (syncObject)
        {
            setPrice = price;
            setSize = size;
        }

        // Redraws immediately instead of waiting for the timer. The new values are used only when
        // the instance was built with useSetPriceSize true.
        doUpdateNow();
    }

    /**
     * Clear all labels, except currency, to default
     */
    public void resetLabels()
    {
        // Does nothing after dispose, because the label references are null by then. Each value
        // label keeps its currency suffix, since MyLabel.setText stores only the base text.
        if (disposed.get()) { return; }
        valuePrefCurrencyLabel.setText(MKT_VALUE_LABEL);
        valueTradeCurrencyLabel.setText(MKT_VALUE_LABEL);

        volLabel.setText(MKT_VOLUME_LABEL);
        s1MLabel.setText(MKT_SHARES1M_LABEL);
        advLabel.setText(MKT_ADV_LABEL);
        chgLabel.setText(MKT_CHANGE_LABEL);
    }

    /**
     * Fetch the displayed field for a given field key
     * 
     * @param fieldKey
     * @return
     */
    public Component getField(final String fieldKey)
    {
        // Maps a layout key to its value component. An unknown key returns null, and after a full
        // dispose every key returns null because the fields have been nulled.
        Component comp = null;
        if ("market.field.value.preferred.currency".equals(fieldKey))
        {
            comp = valuePrefCurrencyField;
        }
        else if ("market.field.value.symbol.currency".equals(fieldKey))
        {
            comp = valueTradeCurrencyField;
        }
        else if ("market.field.%adv".equals(fieldKey))
        {
            comp = advField;
        }
        else if ("market.field.change%".equals(fieldKey))
        {
            comp = chgField;
        }
        else if ("market.field.$1m-shares".equals(fieldKey))
        {
            comp = s1MField;
        }
        else if ("market.field.volume".equals(fieldKey))
        {
            comp = volField;
        }

        return comp;
    }

    /**
     * Fetch the label for a given field key
     * 
     * @param fieldKey
     * @return
     */
    public Component getFieldLabel(final String fieldKey)
    {
        // Same key mapping as getField, but returns the matching label.
        Component comp = null;
        if ("market.field.value.preferred.currency".equals(fieldKey))
        {
            comp = valuePrefCurrencyLabel;
        }
        else if ("market.field.value.symbol.currency".equals(fieldKey))
        {
            comp = valueTradeCurrencyLabel;
        }
        else if ("market.field.%adv".equals(fieldKey))
        {
            comp = advLabel;
        }
        else if ("market.field.change%".equals(fieldKey))
        {
            comp = chgLabel;
        }
        else if ("market.field.$1m-shares".equals(fieldKey))
        {
            comp = s1MLabel;
        }
        else if ("market.field.volume".equals(fieldKey))
        {
            comp = volLabel;
        }

        return comp;
    }

    /**
     * Clear out fields
     */
    public void clear()
    {
        // Unsubscribes and stops the timer through dispose(false), but keeps the components and
        // the enabled flag. A later setSymbolData or setTradingCurrency can therefore subscribe
        // again.
        if (disposed.get()) { return; }
        dispose(false);
        // The fields and suffixes are blanked by hand because no redraw runs here.
        valuePrefCurrencyField.setText(" ");
        valuePrefCurrencyLabel.setCurrency(null);
        valueTradeCurrencyField.setText(" ");
        valueTradeCurrencyLabel.setCurrency(null);
        advField.setText(" ");
        volField.setText(" ");
        s1MField.setText(" ");
        chgField.setText(" ");
        // TODO: should we set currency label's back to defaults? ("Value (pref)", "Value (trade)")
    }

    /**
     * Cleanup before shutdown.
     */
    public void dispose()
    {
        // Mark disposed only once, then release everything
        if (disposed.compareAndSet(false, true))
        {
            // Clearing enabled stops setSymbolData, setTradingCurrency and updateSummary from
            // acting afterwards.
            enabled = false;
            dispose(true);
        }
    }

    /**
     * Releases in this order: stop the timer so no tick runs during teardown, remove both
     * portfolio subscriptions, and, only for a complete shutdown, detach from the timer and drop
     * every reference.
     */
    private void dispose(boolean completeShutdown)
    {
        if (refreshTimer != null)
        {
            // Stop timer upfront to avoid any callbacks
            refreshTimer.stop();
        }

        // Remove any subscriptions
        PortfolioData portfolioData = UserData.getMasterUser().getPortfolio();
        // Listeners are removed using the SymbolData objects the portfolio returned on subscribe.
        // Those references are then nulled, so a second call skips them.
        if (portfolioData != null)
        {
            if (currentSymbolData != null)
            {
                portfolioData.removeSymbolChangedListener(currentSymbolData, currentSymListener);
                currentSymbolData = null;
            }
            if (fxSymbolData != null)
            {
                portfolioData.removeSymbolChangedListener(fxSymbolData, fxSymListener);
                fxSymbolData = null;
            }
        }

        // After this block most fields are null, which is why later entry points test disposed
        // first.
        if (completeShutdown)
        {
            if (refreshTimer != null)
            {
                refreshTimer.removeActionListener(this);
            }
            parentTicketView = null;
            valuePrefCurrencyLabel = null;
            valuePrefCurrencyField = null;
            valueTradeCurrencyLabel = null;
            valueTradeCurrencyField = null;
            volLabel = null;
            volField = null;
            s1MLabel = null;
            s1MField = null;
            advLabel = null;
            advField = null;
            chgLabel = null;
            chgField = null;
            if (usedFieldKeys != null)
            {
                usedFieldKeys.clear();
                usedFieldKeys = null;
            }
            tradingCurrency = null;
            currentSymListener = null;
            fxSymListener = null;
            refreshTimer = null;
            refreshDataChanged = null;
        }
    }

    /**
     * Set the fields used
     * 
     * @param fieldKeysUsed
     */
    public void initUsedFields(HashSet<String> fieldKeysUsed)
    {
        // Replaces the key set rather than merging into it. Passing null or an empty set disables
        // the instance and drops any subscriptions along with the running timer.
        if (disposed.get()) { return; }
        usedFieldKeys.clear();
        if (fieldKeysUsed != null)
        {
            usedFieldKeys.addAll(fieldKeysUsed);
        }
        enabled = !usedFieldKeys.isEmpty();
        if (!enabled)
        {
            dispose(false);
        }
    }

    /**
     * Checks if the used field keys list is empty
     */
    public boolean isUsedFiledKeysEmpty()
    {
        // Reports on the current key set, which initUsedFields replaces on each call.
        return usedFieldKeys.isEmpty();
    }

    /**
     * Update the current summary values for active symbol, as needed.
     */
    public void updateSummary()
    {
        // Ignored while disabled. The task re-checks disposed because dispose may run between
        // scheduling and execution. Restarting the timer clears the pending flag, so the next tick
        // falls a full 1.5 seconds after this redraw.
        if (enabled)
        {
            new InvokeLater()
            {
                public void run()
                {
                    if (disposed.get()) { return; }
                    restartTimer();
                    doUpdateNow();
                }
            }.invoke();
        }
    }

    /**
     * Set the symbol being monitored
     * 
     * @param symbolData
     */
    public void setSymbolData(SymbolData symbolData)
    {
        // TODO: have this NOT be needed so accessor can be removed
        if (enabled)
        {
            // Only the subscribed symbol string is used, so a fresh subscription is made even for
            // the same symbol. Null data clears the current subscription.
            String subscribedSymbolString = null;
            if (symbolData != null)
            {
                subscribedSymbolString = symbolData.getSubscribedSymbolString();
            }
            setSymbolData(subscribedSymbolString);
        }
    }

    /**
     * Set the symbol being monitored
     * 
     * @param subscribedSymbolString
     */
    public void setSymbolData(String subscribedSymbolString)
    {
        if (enabled)
        {
            // Any old subscription is removed first. A null or empty string therefore leaves no
            // symbol, and the next redraw blanks the fields.
            PortfolioData portfolioData = UserData.getMasterUser().getPortfolio();

            if (currentSymbolData != null)
            {
                portfolioData.removeSymbolChangedListener(currentSymbolData, currentSymListener);
                currentSymbolData = null;
            }

            if (subscribedSymbolString != null && subscribedSymbolString.length() > 0)
            {
                // Extra fields requested with the subscription. These IDs are the ones read by
                // getPercentChangeString and getPercentADVString, and an ID that FieldIDList
                // cannot resolve is left out.
                List<FieldID> additionalFields = new ArrayList<FieldID>();
                FieldID field;

                field = FieldIDList.get(3847);
                if (field != null)
                {
                    additionalFields.add(field);
                }

                field = FieldIDList.get(12040);
                if (field != null)
                {
                    additionalFields.add(field);
                }

                // The returned SymbolData is kept both for reading attributes and for removing the
                // listener later.
                currentSymbolData = portfolioData.addSymbolChangedListener(new SymbologyInfo(subscribedSymbolString),
                        additionalFields, currentSymListener);
            }
        }
    }

    /**
     * Set the trading currency
     * 
     * @param tradingCurrency
     */
    public void setTradingCurrency(Currency tradingCurrency)
    {
        if (enabled)
        {
            // Stores the currency, resubscribes the FX pair for it, and schedules a timer redraw
            // rather than redrawing now.
            this.tradingCurrency = tradingCurrency;
            subscribeFXSymbol();
            setDataChanged();
        }
    }

    /**
     * Set the trading currency using a symbol
     * 
     * @param symbolData
     */
    public void setTradingCurrency(SymbolData symbolData)
    {
        if (enabled)
        {
            // TODO: have currency provided as a Currency object API (done above)
            tradingCurrency = Currencies.getCurrencyByName(getCurrency(symbolData));
            subscribeFXSymbol();
            setDataChanged();
        }
    }

    /**
     * Reads the symbol's currency attribute and upper-cases its formatted text, so 'usd' becomes
     * 'USD'. Null data, a missing attribute or null text yields null.
     */
    private String getCurrency(final SymbolData symbolData)
    {
        String symbolCurrency = null;
        if (symbolData != null)
        {
            SymbolAttributeData sad = symbolData.getAttribute(258);
            if (sad != null)
            {
                String formattedString = sad.getFormattedString();
                if (formattedString != null)
                {
                    symbolCurrency = formattedString.toUpperCase();
                }
            }
        }
        return symbolCurrency;
    }

    /**
     * Clears the flag before restarting, so a change that was already drawn does not cause a
     * second redraw on the first tick.
     */
    private void restartTimer()
    {
        refreshDataChanged.set(false);
        refreshTimer.stop();
        refreshTimer.start();
    }

    /**
     * Returns the price of the first ticket limit-price editor flagged as the buy side. It returns
     * null when there is no ticket, no editor list or no such editor, and a null here sends
     * updateMarketValue to the single-value path.
     */
    private Double getBuyLimitPrice()
    {
        Double price = null;
        if (parentTicketView != null)
        {
            List<PriceIncrementEditor> list = parentTicketView.getLimitPriceFields();
            if (list != null && list.size() > 0)
            {
                PriceIncrementEditor priceSpinner;
                for (Iterator i = list.iterator(); i.hasNext();)
                {
                    priceSpinner = (PriceIncrementEditor) i.next();
                    if (priceSpinner.isBuyLimitPriceField())
                    {
                        price = getPrice(priceSpinner);
                        break;
                    }
                }
            }
        }
        return price;
    }

    /**
     * Mirror of getBuyLimitPrice for the sell-side editor. Both must be non-null for buy and sell
     * values to be shown together.
     */
    private Double getSellLimitPrice()
    {
        Double price = null;
        if (parentTicketView != null)
        {
            List<PriceIncrementEditor> list = parentTicketView.getLimitPriceFields();
            if (list != null && list.size() > 0)
            {
                PriceIncrementEditor priceSpinner;
                for (Iterator i = list.iterator(); i.hasNext();)
                {
                    priceSpinner = (PriceIncrementEditor) i.next();
                    if (priceSpinner.isSellLimitPriceField())
                    {
                        price = getPrice(priceSpinner);
                        break;
                    }
                }
            }
        }
        return price;
    }

    /**
     * The order type is the selected combo item's toString, or null when nothing is selected. A
     * null order type skips option premium valuation.
     */
    private String getOrderType()
    {
        String orderType = null;
        if (parentTicketView != null)
        {
            OrderTypeComboBox orderTypeCB = parentTicketView.getOrderTypeCB();
            if (orderTypeCB != null && orderTypeCB.getSelectedItem() != null)
            {
                orderType = orderTypeCB.getSelectedItem().toString();
            }
        }
        return orderType;
    }

    /**
     * Zero when the ticket's price component is absent or is not a PriceIncrementEditor, which
     * later makes updateMarketValue show N/A.
     */
    private double getNormalOrderPrice()
    {
        double price = 0.0;
        if (parentTicketView != null)
        {
            JComponent clp = parentTicketView.getOrderPriceComponent();
            if (clp instanceof PriceIncrementEditor)
            {
                PriceIncrementEditor priceSpinner = (PriceIncrementEditor) clp;
                price = getPrice(priceSpinner);
            }
        }
        return price;
    }

    /**
     * Any failure, such as empty or unparsable editor text, yields 0.0 instead of an exception.
     */
    private double getPrice(PriceIncrementEditor priceSpinner)
    {
        double price = 0.0;
        try
        {
            String priceStr = priceSpinner.getCurrentEditValue();
            // The literal MKT text is valued at a market price from the symbol's data rather than
            // parsed.
            if ("MKT".equals(priceStr))
            {
                price = getMarketPrice(65285);
            }
            else
            {
                // A new formatter is built on each call and set to the symbol's server and display
                // price bases, so parsing follows that symbol. Without a symbol, the formatter's
                // defaults apply.
                UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
                if (currentSymbolData != null)
                {
                    format.setPriceBases(currentSymbolData.getServerPriceBase(), currentSymbolData.getDisplayPriceBase());
                }

                Number priceObj = (Number) format.parseObject(priceStr);
                price = priceObj.doubleValue();
            }
        }
        catch (Exception e)
        {
        }
        return price;
    }

    /**
     * Grouping commas are stripped before parsing, so '1,500' becomes 1500. Empty text, decimals
     * or values outside the int range fail to parse and leave 0.
     */
    private int getOrderSize()
    {
        int size = 0;

        if (parentTicketView != null)
        {
            JComponent clp = parentTicketView.getOrderSizeComponent();
            if (clp instanceof SizeIncrementEditor)
            {
                SizeIncrementEditor sizeSpinner = (SizeIncrementEditor) clp;
                try
                {
                    String sizeStr = sizeSpinner.getCurrentEditValue();
                    sizeStr = sizeStr.replaceAll(",", "");

                    size = Integer.parseInt(sizeStr);
                }
                catch (Exception e)
                {
                }
            }
        }
        return size;
    }

    /**
     * Marks the data as stale and starts the timer if it is idle, so the redraw comes on the next
     * tick, at most about 1.5 seconds later. While disabled, only the flag is set.
     */
    private void setDataChanged()
    {
        if (disposed.get()) { return; }
        refreshDataChanged.set(true);
        if (enabled && !refreshTimer.isRunning())
        {
            refreshTimer.start();
        }
    }

    // Handle timeout event
    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // The isRunning test drops a tick delivered after the timer was stopped. getAndSet reads
        // and clears the flag in one step, so a change that arrives during the redraw is kept for
        // the next tick.
        if (disposed.get()) { return; }
        if (refreshTimer.isRunning() && refreshDataChanged.getAndSet(false))
        {
            doUpdateNow();
        }
    }

    // Do the updates
    private void doUpdateNow()
    {
        // Every field and both currency suffixes are blanked first. A figure that can't be
        // computed, or any figure while no symbol is set, then shows blank rather than a stale
        // value.
        if (disposed.get()) { return; }
        int orderSize;
        double orderPrice;

        valuePrefCurrencyField.setText(SPACE);
        valueTradeCurrencyField.setText(SPACE);
        advField.setText(SPACE);
        volField.setText(SPACE);
        s1MField.setText(SPACE);
        chgField.setText(SPACE);
        valueTradeCurrencyLabel.setCurrency(null);
        valuePrefCurrencyLabel.setCurrency(null);

        if (currentSymbolData != null)
        {
            orderSize = 0;
            orderPrice = 0.0;

            // Refreshes the price and size snapshot under the lock and copies it to locals, so the
            // rest of the pass uses one consistent pair.
            synchronized (currentValuesLock)
            {
                initCurrentPriceAndSizeForCalc(); // sets currentSize and currentPrice
                orderSize = currentSize;
                orderPrice = currentPrice;
            }

            // Either value key triggers updateMarketValue, which fills both value fields together.
            if (usedFieldKeys.contains("market.field.value.preferred.currency") ||
                    usedFieldKeys.contains("market.field.value.symbol.currency"))
            {
                updateMarketValue(orderPrice, orderSize);
            }

            if (usedFieldKeys.contains("market.field.%adv"))
            {
                // %ADV uses the snapshot size, while volume and change% depend only on the symbol.
                advField.setText(fixString(getPercentADVString(orderSize), SPACE));
            }

            if (usedFieldKeys.contains("market.field.volume"))
            {
                volField.setText(fixString(getVolumeString(), SPACE));
            }

            if (usedFieldKeys.contains("market.field.$1m-shares"))
            {
                // The size-per-million text is set only when non-empty. Otherwise the field keeps
                // the blank written above.
                String shares1M = getSharesFor1MillionString(orderPrice);
                if (Util.isNotEmpty(shares1M))
                {
                    s1MField.setText(fixString(shares1M, SPACE));
                }
            }

            if (usedFieldKeys.contains("market.field.change%"))
            {
                chgField.setText(fixString(getPercentChangeString(), SPACE));
            }
        }
    }

    /**
     * Trims the text and substitutes the fallback when nothing remains. For example, '  ' with
     * fallback ' ' gives ' ', and a null fallback gives '?'.
     */
    private String fixString(final String txt, final String emptyTxt)
    {
        String txtV = txt;
        if (txtV != null)
        {
            txtV = txtV.trim();
        }
        if (Util.isEmpty(txtV))
        {
            txtV = (emptyTxt != null) ? emptyTxt : "?";
        }

        return txtV;
    }

    // calculations of values

    private String getVolumeString()
    {
        // Volume comes straight from the symbol attribute's string form. It is null when there is
        // no symbol or no such attribute, which fixString turns into a blank.
        String str = null;
        if (currentSymbolData != null)
        {
            LongAD valueAD = (LongAD) currentSymbolData.getAttribute(118);
            if (valueAD != null)
            {
                str = valueAD.toString();
            }
        }
        return str;
    }

    /**
     * Reads the change-percent attribute requested at subscription time and uses its own string
     * form.
     */
    private String getPercentChangeString()
    {
        String str = null;
        if (currentSymbolData != null)
        {
            NetChangePercentAD valueAD = (NetChangePercentAD) currentSymbolData
                    .getAttribute(3847);
            if (valueAD != null)
            {
                str = valueAD.toString();
            }
        }
        return str;
    }

    /**
     * Divides the order size by the average-volume attribute, which is read only when it is a
     * LongAD. For example, size 5,000 against 200,000 gives 2.5 before formatting with no decimal
     * places, then a percent sign is appended. A missing or zero average returns null, so no
     * division by zero happens.
     */
    private String getPercentADVString(int inSize)
    {
        String str = null;

        if (currentSymbolData != null)
        {
            Integer volAve60 = null;
            SymbolAttributeData attributeData = currentSymbolData.getAttribute(12040);
            if (attributeData instanceof LongAD)
            {
                volAve60 = ((LongAD) attributeData).getIntValue();
            }
            if (volAve60 != null && volAve60.intValue() != 0)
            {
                Integer size = null;
                try
                {
                    size = inSize;
                }
                catch (Exception e)
                {
                    size = null;
                }

                if (size != null)
                {
                    double adv = (size.intValue() * 100.0) / (double) (volAve60.intValue());
                    str = NumberFormatUtil.roundDoubleToIgnoreParenthesis(adv, 0, 0) + PERCENT;
                }
            }
        }

        return str;
    }

    /**
     * Returns how many units one million of value buys at the order price. It returns null when
     * this cannot be worked out, which leaves the field blank.
     */
    private String getSharesFor1MillionString(double inPrice)
    {
        String str = null;

        if (currentSymbolData != null)
        {
            double price = inPrice;// our order price
            String prefCurrencyName = OEFieldPrice.getSystemCurrency();

            Currency prefCurrency = Currencies.getCurrencyByName(prefCurrencyName);

            // The converted path needs conversion switched on, a preferred currency that resolves
            // and whose name equals the US dollar name, and a trading currency other than
            // none_key.
            final boolean showShares = OEFieldPrice.doConvertCurrency() && prefCurrency != null
                && prefCurrencyName != null && USD_STR.equals(prefCurrencyName) &&
                tradingCurrency != null && !"none_key".equals(tradingCurrency.getID());
            if (showShares)
            {
                try
                {
                    boolean forexSupported = true;
                    double adjPrice = price;
                    // A zero price skips conversion, then fails the adjPrice test below and gives
                    // null.
                    if (price != 0.0)
                    {
                        // convert currency if different...
                        if (prefCurrency.compareTo(tradingCurrency) != 0)
                        {
                            try
                            {
                                adjPrice = Currencies.convertCurrency(price,
                                        currentSymbolData.getSubscribedSymbolString(), tradingCurrency.getName(),
                                        prefCurrencyName);
                            }
                            catch (CurrencySubscriptionException ex)
                            {
                                // conversion unavailable, price stays unconverted
                            }

                            // Conversion counts as unavailable when the returned price equals the
                            // input. That includes the case where the exception left the original
                            // value in place.
                            if (adjPrice == price) // same returned means No conversion
                            {
                                forexSupported = false;
                            }
                            else
                            {
                                forexSupported = true;
                            }
                        }
                    }

                    if (forexSupported && adjPrice != 0.0)
                    {
                        // getAdjusted1MillionValue receives the unconverted price, while the
                        // division uses the converted one. For example, 1,000,000 over an adjusted
                        // price of 50 gives 20,000.
                        double value = getAdjusted1MillionValue(price);
                        double shares = (value / adjPrice);
                        str = NumberFormatUtil.roundDoubleToIgnoreParenthesis(shares, 0 /* max digits */, 0 /* min digits */);
                    }
                }
                catch (Exception e) // ignore error, no display here
                {
                }
            }
            else if (tradingCurrency != null && USD_STR.equals(tradingCurrency.getName()))
            {
                // Without the converted path, the figure is shown only when the trading currency
                // itself is the US dollar. For example, a price of 50 gives 1,000,000 / 50 =
                // 20,000.
                if (price != 0.0)
                {
                    double value = getAdjusted1MillionValue(price);
                    double shares = (value / price);
                    str = NumberFormatUtil.roundDoubleToIgnoreParenthesis(shares, 0 /* max digits */, 0 /* min digits */);
                }
            }
        }
        return str;
    }
    
    /**
     * Get the value to size against.
     * By default this is 1M but for futures it is scaled by the tick increment and tick value.
     * @param price the price of the instrument.
     * @return the adjusted value.
     */
    private double getAdjusted1MillionValue(final double price)
    {
        final double value = 1000000;
        double adjustedValue = value;
        //if this is a future
        final boolean isFutureInstrumentType = SymbolDataUtil.isFuturesRelated(currentSymbolData);
        if (isFutureInstrumentType)
        {
           final double tickValue = OEUtil.getTickValue(currentSymbolData);
           final double tickIncrement = currentSymbolData.getTickIncrement(price);
           // For example, a tick increment of 0.25 and a tick value of 12.5 give 1,000,000 × 0.25
           // / 12.5 = 20,000. A zero for either keeps the plain million.
           if (isFutureInstrumentType && tickIncrement != 0.0 && tickValue != 0.0)
           {
               adjustedValue = (value * tickIncrement) / tickValue;
           }
        }
        return adjustedValue;
    }

    /**
     * Fills both value fields and their labels. With both buy and sell limit prices present, it
     * shows a coloured B and S value pair; otherwise it values the single order price. The
     * preferred-currency field repeats the trade-currency value unless a conversion succeeded.
     */
    private void updateMarketValue(double inPrice, int inSize)
    {
        // The pattern '#,##0.00' groups thousands and keeps two decimals, so 400000 becomes
        // '400,000.00'.
        final DecimalFormat valueFormat = new DecimalFormat("#,##0.00");
        boolean forexSupported = false;

        String prefCurrencyName = OEFieldPrice.getSystemCurrency();
        Currency prefCurrency = Currencies.getCurrencyByName(prefCurrencyName);

        String prefCurrencyUnit = EMPTY;
        String tradingCurrencyUnit = EMPTY;

        if (prefCurrency != null && !"none_key".equals(prefCurrency.getID()))
        {
            prefCurrencyUnit = prefCurrency.getName();
        }

        if (tradingCurrency != null && !"none_key".equals(tradingCurrency.getID()))
        {
            tradingCurrencyUnit = tradingCurrency.getName();
        }

        valueTradeCurrencyField.setToolTipText(null);
        valuePrefCurrencyField.setToolTipText(null);

        // Conversion is attempted only when it is enabled globally, both currencies resolve, the
        // two differ, and the trading currency is not none_key.
        final boolean convertCurrency = (OEFieldPrice.doConvertCurrency() &&
                prefCurrency != null && tradingCurrency != null &&
                tradingCurrency.compareTo(prefCurrency) != 0 && !"none_key".equals(tradingCurrency.getID()));
        double size = inSize;
        double orderPrice = inPrice;
        // Limit prices are read from the ticket even when the instance uses set price and size, so
        // the two-sided display depends on the ticket's editors in both modes.
        Double buyPrice = getBuyLimitPrice();
        Double sellPrice = getSellLimitPrice();
        boolean isFutureInstrumentType = false;
        boolean isOptionInstrumentType = false;

        double tickIncrement = 0.0;
        double tickIncrementBuy = 0.0;
        double tickIncrementSell = 0.0;
        double tickValue = 0.0;

        // A zero or negative single order price blocks the whole calculation, even when both limit
        // prices are filled.
        boolean shouldCalculate = inPrice > 0.0;

        String toolTipReason = shouldCalculate ? EMPTY : "Can't Calculate - Price is missing or not positive";
        String orderType = getOrderType();

        if (currentSymbolData != null)
        {
            isOptionInstrumentType = currentSymbolData.isOption();
            isFutureInstrumentType = SymbolDataUtil.isFuturesRelated(currentSymbolData);

            if (isFutureInstrumentType)
            {
                tickValue = OEUtil.getTickValue(currentSymbolData);
                tickIncrement = currentSymbolData.getTickIncrement(orderPrice);
                // For example, a zero price on a futures symbol with no tick value produces 'Can't
                // Calculate - Price is missing or not positive; Tick Value or Tick Increment is
                // missing'.
                if (tickValue <= 0.0 || tickIncrement <= 0.0)
                    // At least one of these invalid, clear it
                {
                    shouldCalculate = false;
                    toolTipReason = EMPTY.equals(toolTipReason) ? "Can't Calculate - Tick Value or Tick Increment is missing"
                            : toolTipReason + "; Tick Value or Tick Increment is missing";
                }

                // Tick increments are looked up per price, so each limit price gets its own
                // increment.
                if (buyPrice != null)
                {
                    tickIncrementBuy = currentSymbolData.getTickIncrement(buyPrice);
                }
                if (sellPrice != null)
                {
                    tickIncrementSell = currentSymbolData.getTickIncrement(sellPrice);
                }
            }
        }

        if (shouldCalculate)
        {
            try
            {
                if (buyPrice != null && sellPrice != null)
                {
                    // The plain value is price times size; the futures and option branches below
                    // overwrite it.
                    double tradingCurrencyValueBuy = buyPrice * size;
                    double tradingCurrencyValueSell = sellPrice * size;

                    if (isFutureInstrumentType && tickValue != 0.0)
                    {
                        if (tickIncrementBuy != 0.0)
                        {
                            // The futures value counts the ticks in the price and multiplies by
                            // tick value and size. For example, price 4,000, increment 0.25, tick
                            // value 12.5 and size 2 give (4000 / 0.25) × 12.5 × 2 = 400,000.
                            tradingCurrencyValueBuy = (buyPrice / tickIncrementBuy) * tickValue * size;
                        }
                        if (tickIncrementSell != 0.0)
                        {
                            tradingCurrencyValueSell = (sellPrice / tickIncrementSell) * tickValue * size;
                        }
                    }
                    else if (isOptionInstrumentType && orderType != null)
                    {
                        // Options are valued by premium, with side 1 for buy and 2 for sell passed
                        // into the order message.
                        tradingCurrencyValueBuy = getOptionPremiumValue(currentSymbolData, buyPrice.doubleValue(), size,
                                orderType, 1);
                        tradingCurrencyValueSell = getOptionPremiumValue(currentSymbolData, sellPrice.doubleValue(),
                                size, orderType, 2);
                    }

                    double prefCurrencyValueBuy = 0.0d;
                    double prefCurrencyValueSell = 0.0d;

                    // Each side converts its price first, then applies the same futures, option or
                    // plain valuation to the converted price.
                    if (convertCurrency)
                    {
                        double adjPriceBuy = buyPrice.doubleValue();
                        try
                        {
                            adjPriceBuy = Currencies.convertCurrency(buyPrice.doubleValue(),
                                    currentSymbolData.getSubscribedSymbolString(), tradingCurrency.getName(),
                                    prefCurrencyName);
                        }
                        catch (CurrencySubscriptionException ex)
                        {
                            // A missing FX subscription leaves the price unconverted and schedules
                            // another try on the next timer tick.
                            setDataChanged();
                        }

                        if (adjPriceBuy == buyPrice.doubleValue()) // same means no conversion...
                        {
                            forexSupported = false;
                        }
                        else
                        {
                            forexSupported = true;
                            if (isFutureInstrumentType && tickIncrementBuy != 0.0 && tickValue != 0.0)
                            {
                                prefCurrencyValueBuy = (adjPriceBuy / tickIncrementBuy) * tickValue * size;
                            }
                            else if (isOptionInstrumentType && orderType != null)
                            {
                                prefCurrencyValueBuy = getOptionPremiumValue(currentSymbolData, adjPriceBuy, size,
                                        orderType, 1);
                            }
                            else
                            {
                                prefCurrencyValueBuy = (adjPriceBuy * size);
                            }
                        }

                        double adjPriceSell = sellPrice.doubleValue();
                        try
                        {
                            adjPriceSell = Currencies.convertCurrency(sellPrice.doubleValue(),
                                    currentSymbolData.getSubscribedSymbolString(), tradingCurrency.getName(),
                                    prefCurrencyName);
                        }
                        catch (CurrencySubscriptionException ex)
                        {
                            setDataChanged();
                        }
                        // The sell-side result overwrites forexSupported, so the converted pair is
                        // displayed whenever the sell conversion succeeded.
                        if (adjPriceSell == sellPrice.doubleValue()) // same means no conversion...
                        {
                            forexSupported = false;
                        }
                        else
                        {
                            forexSupported = true;
                            if (isFutureInstrumentType && tickIncrementSell != 0.0 && tickValue != 0.0)
                            {
                                prefCurrencyValueSell = (adjPriceSell / tickIncrementSell) * tickValue * size;
                            }
                            else if (isOptionInstrumentType && orderType != null)
                            {
                                prefCurrencyValueSell = getOptionPremiumValue(currentSymbolData, adjPriceSell, size,
                                        orderType, 2);
                            }
                            else
                            {
                                prefCurrencyValueSell = adjPriceSell * size;
                            }
                        }
                    }

                    // Build HTML for value - trade (and possibly pref) currency
                    StringBuilder builder = new StringBuilder();
                    // The value text is HTML so each value can carry a coloured side badge. The
                    // trade text is written to both fields first, so the preferred field still has
                    // a value if conversion fails.
                    builder.append("<html>");
                    String valueStr = valueFormat.format(tradingCurrencyValueBuy);
                    builder.append(getSideHTMLString(true)).append(valueStr);
                    valueStr = valueFormat.format(tradingCurrencyValueSell);
                    builder.append("&nbsp;&nbsp;").append(getSideHTMLString(false)).append(valueStr);

                    // Sixteen columns make room for two values; the single-value branch sets
                    // seven.
                    valueTradeCurrencyField.setColumns(16);
                    valuePrefCurrencyField.setColumns(16);

                    String str = builder.toString();
                    valueTradeCurrencyField.setText(str);
                    valuePrefCurrencyField.setText(str);
                    valueTradeCurrencyField.setToolTipText(str);
                    valuePrefCurrencyField.setToolTipText(str);

                    // Build (convert) pref currency if convert field is set...
                    if (convertCurrency && forexSupported)
                    {
                        builder.setLength(0);
                        builder.append("<html>");
                        valueStr = valueFormat.format(prefCurrencyValueBuy);
                        builder.append(getSideHTMLString(true)).append(valueStr);
                        valueStr = valueFormat.format(prefCurrencyValueSell);
                        builder.append("&nbsp;").append(getSideHTMLString(false)).append(valueStr);
                        str = builder.toString();
                        valuePrefCurrencyField.setText(str);
                        valuePrefCurrencyField.setToolTipText(str);
                    }
                }
                else
                // Handle non-filled sides ...
                {
                    // The single-value path runs when either limit price is missing. It uses the
                    // order price and size, with side 0 for options.
                    double tradingCurrencyValue = orderPrice * size;
                    double prefCurrencyValue = 0.0;

                    if (isFutureInstrumentType && tickIncrement != 0.0 && tickValue != 0.0)
                    {
                        tradingCurrencyValue = (orderPrice / tickIncrement) * tickValue * size;
                    }
                    else if (isOptionInstrumentType && orderType != null)
                    {
                        tradingCurrencyValue = getOptionPremiumValue(currentSymbolData, orderPrice, size, orderType, 0);
                    }

                    // Same conversion test as the two-sided path, applied to the single order
                    // price.
                    if (convertCurrency)
                    {
                        double adjPrice = orderPrice;
                        try
                        {
                            adjPrice = Currencies.convertCurrency(orderPrice, currentSymbolData
                                    .getSubscribedSymbolString(), tradingCurrency.getName(), prefCurrencyName);
                        }
                        catch (CurrencySubscriptionException ex)
                        {
                            setDataChanged();
                        }
                        if (adjPrice == orderPrice) // same returned means No conversion
                        {
                            forexSupported = false;
                        }
                        else
                        {
                            forexSupported = true;
                            if (isFutureInstrumentType && tickIncrement != 0.0 && tickValue != 0.0)
                            {
                                prefCurrencyValue = (adjPrice / tickIncrement) * tickValue * size;
                            }
                            else if (isOptionInstrumentType && orderType != null)
                            {
                                prefCurrencyValue = getOptionPremiumValue(currentSymbolData, adjPrice, size, orderType,
                                        0);
                            }
                            else
                            {
                                prefCurrencyValue = adjPrice * size;
                            }
                        }
                    }

                    // normal display
                    valueTradeCurrencyField.setColumns(7);
                    valuePrefCurrencyField.setColumns(7);
                    String valueStr = valueFormat.format(tradingCurrencyValue);
                    valueTradeCurrencyField.setText(valueStr);
                    valuePrefCurrencyField.setText(valueStr);

                    if (convertCurrency && forexSupported)
                    {
                        valueStr = valueFormat.format(prefCurrencyValue);
                        valuePrefCurrencyField.setText(valueStr);
                    }
                }

                // Update trade currency label
                valueTradeCurrencyLabel.setCurrency(tradingCurrencyUnit);

                // Update pref currency label
                if (convertCurrency && forexSupported)
                {
                    // The preferred label names the preferred currency only when a converted value
                    // is actually displayed.
                    valuePrefCurrencyLabel.setCurrency(prefCurrencyUnit);
                }
                else
                {
                    // No pref currency because not needed,
                    // show the trading currency there since it IS the pref currency
                    valuePrefCurrencyLabel.setCurrency(tradingCurrencyUnit);
                }
            }
            catch (Exception e)
            {
                // On any failure both value fields are blanked. The labels keep the empty suffixes
                // set by doUpdateNow.
                e.printStackTrace();
                valuePrefCurrencyField.setText(" ");
                valueTradeCurrencyField.setText(" ");
            }
        }
        else
        {
            // Both fields show N/A, and the tooltip carries the reason built above.
            valuePrefCurrencyField.setText(UNAVAILABLE);
            valuePrefCurrencyField.setToolTipText(toolTipReason);
            valueTradeCurrencyField.setText(UNAVAILABLE);
            valueTradeCurrencyField.setToolTipText(toolTipReason);
        }
    }

    /**
     * Builds a small HTML font tag for the buy or sell badge, using the ticket's trade-button
     * colours.
     */
    private String getSideHTMLString(boolean isBuy)
    {

        String trade = null;
        String fgColorString = "000000";
        String bgColorString = "ffffff";
        final String ttFormatString = "<font color=\"#{0}\", bgcolor=\"#{1}\">&nbsp;{2}&nbsp;</font>";

        if (isBuy)
        {
            trade = "B";
            // getRGB packs alpha into the top byte, so an opaque red gives 'ffff0000' and
            // characters 2 to 8 keep 'ff0000'. The hex string must have eight characters, which
            // holds when alpha is at least 0x10.
            fgColorString = Integer.toHexString(OEColorDefaults
                    .getColor(
                            OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY,
                                    OEColorDefaults.COLOR_TYPE.FOREGROUND)).getRGB()).substring(2, 8);
            bgColorString = Integer.toHexString(OEColorDefaults
                    .getColor(
                            OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY,
                                    OEColorDefaults.COLOR_TYPE.BACKGROUND)).getRGB()).substring(2, 8);

        }
        else
        {
            trade = "S";
            fgColorString = Integer.toHexString(OEColorDefaults
                    .getColor(
                            OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL,
                                    OEColorDefaults.COLOR_TYPE.FOREGROUND)).getRGB()).substring(2, 8);
            bgColorString = Integer.toHexString(OEColorDefaults
                    .getColor(
                            OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL,
                                    OEColorDefaults.COLOR_TYPE.BACKGROUND)).getRGB()).substring(2, 8);
        }

        // Produces text like <font color="#ff0000" ...>&nbsp;B&nbsp;</font>.
        return MessageFormat.format(ttFormatString, fgColorString, bgColorString, trade);
    }

    /**
     * Maps a price-type code to a symbol attribute ID, falling back to the same attribute as MKT
     * for unknown codes. Returns 0.0 when there is no symbol or no such attribute.
     */
    private double getMarketPrice(int priceType)
    {
        double price = 0.0;
        if (currentSymbolData != null)
        {
            int priceAttribute = 116;

            switch (priceType)
            {
                case 45167:
                    priceAttribute = 111;
                break;
                case 45177:
                    priceAttribute = 121;
                break;
                case 65285:
                    priceAttribute = 116;
                break;
                case 65286:
                    priceAttribute = 35;
                break;
                case 65287:
                    priceAttribute = 34;
                break;
                case 65327:
                    priceAttribute = 3851;
                break;
            }

            PriceAD valueAD = (PriceAD) currentSymbolData.getAttribute(priceAttribute);
            if (valueAD != null)
            {
                price = valueAD.getDoubleValue();
            }
        }
        return price;
    }

    /**
     * Always drops the previous FX subscription first. A new one is made only for a non-empty,
     * active currency ID other than the US dollar, against that currency's pair with the US
     * dollar.
     */
    private void subscribeFXSymbol()
    {
        PortfolioData portfolioData = UserData.getMasterUser().getPortfolio();

        if (fxSymbolData != null)
        {
            portfolioData.removeSymbolChangedListener(fxSymbolData, fxSymListener);
            fxSymbolData = null;
        }

        if (tradingCurrency != null)
        {
            String currencyID = tradingCurrency.getID();

            if (currencyID != null && currencyID.length() > 0 && !"usd_key".equals(currencyID) &&
                    CurrencyBundle.isActive(currencyID))
            {
                fxSymbolData = portfolioData.addSymbolChangedListener(new SymbologyInfo(CurrencyBundle.getSymbolKey(
                        currencyID, "usd_key")), fxSymListener);
            }
        }
    }

    // Watches the FX symbol used for currency conversion
    private class FXSymInfoListener implements NSymbolChangedListener
    {
        /*
         * (non-Javadoc)
         * @see com.rentazo.fa.data.NSymbolChangedListener#getChangeTypeMask()
         */
        public int getChangeTypeMask()
        {
            // Mask of change types this listener receives. The handler tests bits 1 and 4 of each
            // event.
            return 5;
        }

        /*
         * (non-Javadoc)
         * @see com.rentazo.fa.data.NSymbolChangedListener#symbolChanged(com.rentazo.fa.event.SymbologyInfo,
         *      com.rentazo.fa.data.NSymbolChangedEvent)
         */
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
            int eventType = event.getType();

            // Bit 1 delivers new symbol data, which replaces the stored FX data. Both bits
            // schedule a redraw so values are recomputed.
            if ((eventType & 1) == 1)
            {
                fxSymbolData = event.getSymbolData();
                setDataChanged();
            }

            if ((eventType & 4) == 4)
            {
                setDataChanged();
            }
        }
    }

    // Logic for watching the current symbol changed events (and final value changes too)
    private class CurrentSymInfoListener implements NSymbolChangedListener
    {
        /*
         * (non-Javadoc)
         * @see com.rentazo.fa.data.NSymbolChangedListener#getChangeTypeMask()
         */
        public int getChangeTypeMask()
        {
            return 133;
        }

        /*
         * (non-Javadoc)
         * @see com.rentazo.fa.data.NSymbolChangedListener#symbolChanged(com.rentazo.fa.event.SymbologyInfo,
         *      com.rentazo.fa.data.NSymbolChangedEvent)
         */
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
            // Any delivered event schedules a redraw. Only bit 1 also replaces currentSymbolData
            // with the event's data, which later calculations read.
            int eventType = event.getType();

            if ((eventType & 1) == 1)
            {
                currentSymbolData = event.getSymbolData();
            }

            setDataChanged();
        }
    }

    /**
     * Shows base text followed by a space and a currency suffix, keeping the two parts apart so
     * either can change on its own.
     */
    private static class MyLabel extends JLabel
    {
        private String myLabel = null;
        private String myCurrency = null;

        MyLabel(String text)
        {
            setText(text);
        }

        public void setText(String text)
        {
            if (text != null)
            {
                text = text.trim();
            }
            myLabel = text;

            doSetText();
        }

        public void setCurrency(String currency)
        {
            if (currency != null)
            {
                currency = currency.trim();
            }
            myCurrency = currency;

            doSetText();
        }

        private void doSetText()
        {
            if (myLabel == null)
            {
                myLabel = EMPTY;
            }
            if (myCurrency == null)
            {
                myCurrency = EMPTY;
            }
            // Strips a suffix already present in the base text so it isn't shown twice. For
            // example, base 'Value (pref)' with suffix '(pref)' becomes 'Value' and is displayed
            // as 'Value (pref)'. With no currency, the display is the base plus a trailing space.
            if (myLabel.endsWith(SPACE + myCurrency)) // just remove the tail of it so as not to re-add...
            {
                int ic;
                ic = myLabel.lastIndexOf(SPACE + myCurrency);

                if (ic != -1)
                {
                    myLabel = myLabel.substring(0, ic);
                }
            }
            super.setText(myLabel + SPACE + myCurrency);
            // revalidate lets the layout resize for the new text width.
            revalidate();
        }
    }

    /**
     * Shows read-only text in an opaque, bordered inner label. A text field with a set column
     * count is used only to fix the minimum width and the height.
     */
    private static class MyField extends JLabel
    {
        // Members...
        JLabel label = new JLabel();
        /**
         * Never added to the component tree. It only supplies a preferred size for the given
         * columns, font and text.
         */
        JTextField dummyField = new JTextField();

        MyField(int minColumns)
        {
            // The sizing field starts at the constructor's column count; setColumns can change it
            // later.
            dummyField.setColumns(minColumns);

            label.setForeground(new Color(0, 64, 128));
            label.setBackground(LookAndFeelUtil.blendColor(LAFSettings.getTextBgColor(), new Color(224, 224, 240), 0.25, 0.75));
            label.setBorder(BorderFactory.createLineBorder(new Color(128, 128, 128)));
            label.setOpaque(true);
            label.setHorizontalAlignment(JLabel.CENTER);
            label.setVerticalAlignment(JLabel.CENTER);

            // Nimbus gets an empty border of 2 pixels top and bottom and 1 at each side; other
            // looks get none.
            if (LAFSettings.isNimbusLookAndFeel())
            {
                setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
            }
            else
            {
                setBorder(BorderFactory.createEmptyBorder());
            }

            setLayout(new BorderLayout());
            add(label);

            setOpaque(false);
            setBackground(new Color(0, 0, 0, 0));
        }

        /**
         * Changes the width floor used by getPreferredSize. The new width shows after a
         * revalidate, which setText performs.
         */
        public void setColumns(int columns)
        {
            dummyField.setColumns(columns);
        }

        /**
         * JLabel's construction installs look-and-feel colours as ColorUIResource values, so those
         * pass through. Any other colour given to the outer component is ignored, which leaves the
         * colouring to the inner label.
         */
        public void setForeground(Color fg)
        {
            if (fg instanceof ColorUIResource)
            {
                super.setForeground(fg);
            }
        }

        public void setBackground(Color bg)
        {
            if (bg instanceof ColorUIResource)
            {
                super.setBackground(bg);
            }
        }

        public void setText(String text)
        {
            // JLabel's constructor calls setText before this class's field initializers run, so
            // label and dummyField can still be null here.
            if (label != null)
            {
                label.setText(text);
                // The tooltip mirrors the text, including the HTML value pairs; empty text removes
                // the tooltip.
                if (Util.isEmpty(text))
                {
                    label.setToolTipText(null);
                }
                else
                {
                    label.setToolTipText(text);
                }
                if (dummyField != null)
                {
                    dummyField.setText(text);
                }
                label.invalidate();

                // Revalidating the parent lets the container lay out again when the width changes
                // with the text.
                if (getParent() != null)
                {
                    getParent().revalidate();
                }
                else
                {
                    revalidate();
                }
            }
        }

        public void setToolTipText(String text)
        {
            if (label != null)
            {
                if (Util.isEmpty(text))
                {
                    label.setToolTipText(null);
                }
                else
                {
                    label.setToolTipText(text);
                }
            }
        }

        public void setFont(Font font)
        {
            // The font is copied to the sizing field so the measured width matches the displayed
            // text. The null checks cover calls made while JLabel is still being constructed.
            if (dummyField != null)
            {
                dummyField.setFont(font);
            }
            if (label != null)
            {
                label.setFont(font);
            }
            super.setFont(font);
        }

        /**
         * Width is the label's own preferred width plus 6, but never narrower than the sizing
         * field; height always follows the sizing field. For example, a label 40 wide gives 46,
         * which a 60-wide field raises to 60.
         */
        public Dimension getPreferredSize()
        {
            Dimension pref = null;

            pref = super.getPreferredSize();

            Dimension textFieldPref = null;

            if (dummyField != null)
            {
                textFieldPref = dummyField.getPreferredSize();
            }
            else
            {
                textFieldPref = pref;
            }

            pref.height = textFieldPref.height;
            pref.width += 6; // -||- padding
            if (pref.width < textFieldPref.width)
            {
                pref.width = textFieldPref.width;
            }
            return pref;
        }

        public Dimension getMinimumSize()
        {
            // Minimum equals preferred, so layouts don't shrink the field below its column width.
            return getPreferredSize();
        }
    }

    /**
     * Handle updating instance field calculation values
     */
    private void initCurrentPriceAndSizeForCalc()
    {
        // Called only inside doUpdateNow's currentValuesLock block. It takes the fixed pair under
        // syncObject or reads the ticket editors, where unreadable input gives 0.
        int size = 0;
        double price = 0.0;

        if (useSetPriceSize)
        {
            synchronized (syncObject)
            {
                size = setSize;
                price = setPrice;
            }
        }
        else
        {
            size = getOrderSize();
            price = getNormalOrderPrice();
        }

        // Written without its own lock, because doUpdateNow holds currentValuesLock around this
        // call.
        currentSize = size;
        currentPrice = price;
    }

    /**
     * Returns the order premium as a number, or 0 when no premium rule applies. side is passed
     * into the order message unchanged; this class passes 1 for buy, 2 for sell and 0 for a single
     * value.
     */
    @SuppressWarnings("boxing")
    public static double getOptionPremiumValue(final SymbolData symbolData, final double price,
            final double numberOfContracts, final String orderType, final int side)
    {
        final OEMessage oeMessage = createOEMessage(price, orderType, side);
        String premiumString = "0";

        // The defaults matter: without option data isMultiDelivery stays true, so neither premium
        // branch runs and the result is 0.
        boolean isMultiDelivery = true;
        boolean haveContractSize = true;
        boolean isBinary = false;

        // protect against empty option data
        OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
        if (optionDataAD != null)
        {
            OptionData optionData = (OptionData) optionDataAD.getValue();
            if (optionData != null)
            {
                int optionType = optionData.getOptionType();
                // Types 3 and 4 count as multi-delivery, and type 3 also counts as binary; any
                // other type clears both flags.
                if (optionType == 3
                        || optionType == 4)
                {
                    isMultiDelivery = true;
                }
                else
                {
                    isMultiDelivery = false;
                }
                if (optionType == 3)
                {
                    isBinary = true;
                }
                else
                {
                    isBinary = false;
                }
            }
        }

        int contractSizeInt = 0;
        Double contractSizeDbl = null;
        int premiumMultiplier = 0;
        int strikeQuantity = 0;
        double strikeMultiplier = 0.0;
        // Binary options skip every contract-size and multiplier read, and neither premium rule
        // can apply to them.
        if (isBinary == false)
        {
            IntegerAD contractSizeAD = (IntegerAD) symbolData.getAttribute(1795);
            LongAD contractSizeAD64 = (LongAD) symbolData.getAttribute(1796);
            IntegerAD premiumMultiplierAD = (IntegerAD) symbolData.getAttribute(2345);
            IntegerAD strikeQuantityAD = (IntegerAD) symbolData.getAttribute(2344);
            IntegerAD strikeMultiplierAD = (IntegerAD) symbolData.getAttribute(2346);

            // A double contract size skips the integer checks and leaves haveContractSize true.
            // Otherwise the 32-bit attribute is preferred over the 64-bit one, and a size of zero
            // or below marks the contract size as missing.
            if (SymbolDataUtil.isContractSizeDouble(symbolData))
            {
                contractSizeDbl = SymbolDataUtil.getContractSizeDouble(symbolData);
            }
            else // process contract size as an integer
            {
                int contractSize = 0;
                if (contractSizeAD != null)
                {
                    contractSize = contractSizeAD.getIntValue();
                }
                else if (contractSizeAD64 != null)
                {
                    contractSize = (int) contractSizeAD64.getLongValue();
                }

                if (contractSize <= 0) // => contract size not valid
                {
                    contractSizeInt = 0;
                    haveContractSize = false;
                }
                else
                {
                    contractSizeInt = contractSize;
                }
            }

            // The multipliers and strike quantity are read only for single-delivery options, with
            // negative values clamped to 0.
            if (!isMultiDelivery)
            {
                if (premiumMultiplierAD != null)
                {
                    premiumMultiplier = premiumMultiplierAD.getIntValue();
                    if (premiumMultiplier < 0)
                    {
                        premiumMultiplier = 0;
                    }
                }
                if (strikeQuantityAD != null)
                {
                    strikeQuantity = strikeQuantityAD.getIntValue();
                    if (strikeQuantity < 0)
                    {
                        strikeQuantity = 0;
                    }
                }
                if (strikeMultiplierAD != null)
                {
                    // The strike multiplier comes from an integer attribute, so after clamping it
                    // is either 0 or at least 1. The strikeMultiplier < 1 test below therefore
                    // means exactly zero.
                    strikeMultiplier = strikeMultiplierAD.getIntValue();
                    if (strikeMultiplier < 0)
                    {
                        strikeMultiplier = 0.0;
                    }
                }
            }
        }
        // get currency
        String currency = null;
        // The currency text is upper-cased, then compared case-insensitively with the name of the
        // gbx_key currency.
        SymbolAttributeData sad = symbolData.getAttribute(258);
        if (sad != null)
        {
            String currencyString = sad.getFormattedString();
            if (currencyString != null)
            {
                currency = currencyString.toUpperCase();
            }
        }
        // ---------------------------------
        // PREMIUM CALCULATION RULES:
        // ---------------------------------
        // 1) must have a contract size to calculate it
        // 2) cannot be a multi delivery
        // 3) cannot be a binary option
        // 4) strike multiplier must be less than 1 for the contract size calculation
        // 5) if a multiplier exists, premium has to be calculated differently
        // 6) the data is not of Option Price Reporting Authority which has a special premium calculaton as well
        boolean doContractSizeCalc = ((contractSizeDbl != null) || haveContractSize) && !isMultiDelivery && !isBinary && strikeMultiplier < 1 && premiumMultiplier < 1 && symbolData.isOptionNonOPRA();
        // contractSizeDbl is non-null only on the double path, so on the integer path the size is
        // boxed here for the premium call.
        if(doContractSizeCalc)
        {
            if(contractSizeDbl == null)
            {
                contractSizeDbl = Double.valueOf(contractSizeInt);
            }
            Currency gbxUnit = Currencies.getCurrencyByID("gbx_key");
            String gbxString = gbxUnit.getName();
            // For that currency the premium call also receives gbxUnit's dependent fixed ratio.
            if (currency != null && currency.equalsIgnoreCase(gbxString))
            {
                currency = Currencies.getCurrencyByID("gbp_key").getName();
                double fixedRatio = gbxUnit.getDependentFixedRatio();
                // numberOfContracts is cast to int, so a fractional size such as 2.7 is passed as
                // 2.
                premiumString = NewOrderVerifier.getPremiumString(oeMessage, symbolData, (int) numberOfContracts, contractSizeDbl.doubleValue(), fixedRatio);
            }
            else
            {
                premiumString = NewOrderVerifier.getPremiumString(oeMessage, symbolData, (int) numberOfContracts, contractSizeDbl.doubleValue());
            }
        }
        else if (!isMultiDelivery && !isBinary && haveContractSize && !(strikeMultiplier < 1) && premiumMultiplier >= 1)
        {
            // The second rule applies when both the premium multiplier and the strike multiplier
            // are 1 or more. It passes the premium multiplier in place of the contract size.
            premiumString = NewOrderVerifier.getPremiumString(oeMessage, symbolData, (int) numberOfContracts, premiumMultiplier);
        }
        
        // A null premium counts as 0, and grouping commas are removed before parsing, so
        // '1,234.50' becomes 1234.5.
        premiumString = premiumString == null ? "0" : premiumString;
        premiumString = premiumString.replace(",", "");
        return Double.parseDouble(premiumString);
    }

    /**
     * Builds a new order message holding only three things: the order type resolved from its
     * display text, the price as a double field numbered 61, and the side.
     */
    private static OEMessage createOEMessage(double price, String orderType, int side)
    {
        OEMessage oeMessage = OEMessageFactory.createOEMessage();
        final int oType = OEFieldOrderType.getOrderType(orderType);
        oeMessage.setOrderType(oType);
        oeMessage.addField(new OEFieldDouble(61, price));
        oeMessage.addField(new OEFieldTradeType(side));
        return oeMessage;
    }    
}
