/*
 * Shows buy, cover, sell, short and net totals, in value and shares, for the rows selected in a
 * basket table, and keeps them current. calculateValues runs on the Swing thread and turns each
 * selected equity row into a ValueInfo priced at the ask for buys and covers or the bid for sells
 * and shorts. It hands that list to a fresh ValueCalculatorThread and cancels any previous one.
 * The thread converts each price into the default currency, polls until all conversions finish,
 * one fails, or half of SLEEP_TIME passes, then posts updateTotals back to the Swing thread. A
 * repeating timer and table selection events both trigger a recalculation, and the shared warning
 * label explains which rows were left out.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.NBasketEntryUtil;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;

public class NBasketSummaryPanel extends JPanel implements NBasketTableSelectionChangedListener
{
    /**
     * Localised row captions come from this bundle; the two column headers below are literal
     * strings instead.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                                       IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String ZERO_STRING = "0";
    private static final String BUY_LABEL = theStringBundle.getString("SISP_BuyRow");
    private static final String COVER_LABEL = theStringBundle.getString("SISP_CoverRow");
    private static final String SELL_LABEL = theStringBundle.getString("SISP_SellRow");
    private static final String SHORT_LABEL = theStringBundle.getString("SISP_ShortRow");
    private static final String NET_LABEL = theStringBundle.getString("SISP_NetRow");
    private static final String VALUE_LABEL = "Value";
    private static final String SHARES_LABEL = "Shares";

    private JLabel valueLbl = new JLabel(VALUE_LABEL);
    private JLabel sharesLbl = new JLabel(SHARES_LABEL);
    private JLabel buyLbl = new JLabel(BUY_LABEL);
    private JLabel coverLbl = new JLabel(COVER_LABEL);
    private JLabel sellLbl = new JLabel(SELL_LABEL);
    private JLabel shortLbl = new JLabel(SHORT_LABEL);
    private JLabel netLbl = new JLabel(NET_LABEL);

    /**
     * The value and shares cells start at "0" until the first calculation finishes; value cells
     * show "--" when totals cannot be trusted.
     */
    private JLabel buyDollarValue = new JLabel(ZERO_STRING);
    private JLabel coverDollarValue = new JLabel(ZERO_STRING);
    private JLabel sellDollarValue = new JLabel(ZERO_STRING);
    private JLabel shortDollarValue = new JLabel(ZERO_STRING);
    private JLabel netDollarValue = new JLabel(ZERO_STRING);

    private JLabel buySharesValue = new JLabel(ZERO_STRING);
    private JLabel coverSharesValue = new JLabel(ZERO_STRING);
    private JLabel sellSharesValue = new JLabel(ZERO_STRING);
    private JLabel shortSharesValue = new JLabel(ZERO_STRING);
    private JLabel netSharesValue = new JLabel(ZERO_STRING);

    private NBasketTable table;
    /**
     * Repeating timer that recalculates every SLEEP_TIME ms while the tab is shown.
     */
    private Timer recalcTimer;
    /**
     * Label owned by the caller; this panel only ever sets its text.
     */
    private JLabel warningLabel;
    /**
     * Set in addComponents before any calculation, and read by the calculator thread as the target
     * currency of every conversion.
     */
    private Currency defaultCurrency = null;
    /**
     * Most recently started calculator; only its result is applied, because each new one cancels
     * the one before.
     */
    private ValueCalculatorThread calculatorThread;


    /**
     * Used both as the timer period (5000 ms) and, halved, as the 2500 ms limit a calculator waits
     * for FX conversions.
     */
    protected static final int SLEEP_TIME = 5000;

    /**
     * Order matters: init sets the default currency that calculateValues' worker reads, and the
     * timer is created last, after the first calculation has started.
     */
    public NBasketSummaryPanel(NBasketTable table, JLabel warning)
    {
        this.table = table;
        this.warningLabel = warning;
        init();
        setupSelectionListeners();
        calculateValues();
        initRecalc();
    }

    private void init()
    {
        setBorder(ViewDefaults.getTitleBorder("Summary Selected Items", 0, 0));
        addComponents();
    }

    private void addComponents()
    {
        int width = ScaleUtil.deriveSize(60);

        CellConstraints cell = new CellConstraints();
        // Column 2 holds the row captions, and columns 4 and 6 the value and shares cells, each at
        // least the scaled 60 px. Even rows 2 to 12 carry the header row and then the buy, cover,
        // sell, short and net rows, with thin gap rows between them.
        FormLayout layout = new FormLayout("3dlu, default, 15dlu, fill:[" + width + "px,default], 15dlu, fill:[" + width + "px,default], 3dlu", "2dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 2dlu");
        this.setLayout(layout);

        add(valueLbl, cell.xy(4, 2, "L,C"));
        add(sharesLbl, cell.xy(6, 2, "L,C"));

        add(buyLbl, cell.xy(2, 4, "L,C"));
        add(coverLbl, cell.xy(2, 6, "L,C"));
        add(sellLbl, cell.xy(2, 8, "L,C"));
        add(shortLbl, cell.xy(2, 10, "L,C"));
        add(netLbl, cell.xy(2, 12, "L,C"));

        add(buyDollarValue, cell.xy(4, 4, "L,C"));
        add(coverDollarValue, cell.xy(4, 6, "L,C"));
        add(sellDollarValue, cell.xy(4, 8, "L,C"));
        add(shortDollarValue, cell.xy(4, 10, "L,C"));
        add(netDollarValue, cell.xy(4, 12, "L,C"));

        add(buySharesValue, cell.xy(6, 4, "L,C"));
        add(coverSharesValue, cell.xy(6, 6, "L,C"));
        add(sellSharesValue, cell.xy(6, 8, "L,C"));
        add(shortSharesValue, cell.xy(6, 10, "L,C"));
        add(netSharesValue, cell.xy(6, 12, "L,C"));

        // Sets defaultCurrency and the "Value (name)" header, then clears the warning: these flags
        // reach the final branch, so the null symbol list is never read.
        setDefaultCurrency();
        setWarningVisible(false, true, false, false, null);
    }


    /**
     * Checks are ranked: an FX error wins over a timeout, which wins over the non-equity and
     * zero-price notes. The FX branch needs a non-empty fxErredSymbols; updateTotals adds one
     * symbol for each erred row, so that holds there. With symbols A and B the text ends ": A, B,
     * ", and deleting the comma of the last ", " leaves ": A, B ".
     */
    private void setWarningVisible(boolean isNotStockEquity, boolean allDone, boolean hasFXConversionError, boolean hasZeroRow, List<String> fxErredSymbols)
    {
        if (hasFXConversionError)
        {
            StringBuilder symbolValues = new StringBuilder("<< FX rate conversion had errors, no summary values were calculated: ");

            for (String symbolValue : fxErredSymbols)
            {
                symbolValues.append(symbolValue).append(", ");
            }

            symbolValues.deleteCharAt(symbolValues.lastIndexOf(", "));
            warningLabel.setText(symbolValues.toString());
        }
        else if (!allDone)
        {
            warningLabel.setText("<< Time out getting FX rate conversion, no summary values were calculated.");
        }
        else if (isNotStockEquity && hasZeroRow)
        {
            warningLabel.setText("<<  Summary values and shares only include equity products and symbols with valid bid/ask price.");
        }
        else if (isNotStockEquity)
        {
            warningLabel.setText("<< Summary values and shares only include equity products.");
        }
        else if (hasZeroRow)
        {
            warningLabel.setText("<< Summary values and shares only include symbols with valid bid/ask price.");
        }
        else
        {
            // A single space rather than an empty string, which keeps the label's text non-empty
            // when there is nothing to warn about.
            warningLabel.setText(" ");
        }
    }

    private void setValueLabel()
    {
        valueLbl.setText(VALUE_LABEL + " (" + defaultCurrency.getName() + ")");
    }

    private void setupSelectionListeners()
    {
        if (table != null)
            table.addSelectionChangedListener(this);
    }

    /**
     * Ignores intermediate drag events and recalculates once the selection settles. Restarting the
     * timer pushes the next automatic refresh a full SLEEP_TIME after this manual one.
     */
    public void selectionChanged(ListSelectionEvent e)
    {
        if (!e.getValueIsAdjusting())
        {
            recalcTimer.restart();
            calculateValues();
        }
    }

    /**
     * The timer runs only while the tab is visible; restart also resets its delay.
     */
    public void tabSelected(boolean isSelected)
    {
        if (isSelected)
        {
            recalcTimer.restart();
        }
        else
        {
            recalcTimer.stop();
        }
    }


    /**
     * Called from the constructor, the timer and selection events, all on the Swing thread.
     * Non-stock symbols are left out but raise the non-equity warning flag. Entries with no symbol
     * data, no order side or an unlisted side code are skipped silently. When table is null no
     * worker starts and the labels keep their last values.
     */
    private void calculateValues()
    {
        List<ValueInfo> valuesList = new ArrayList<ValueInfo>();

        boolean setWarningVisible = false;
        if (table != null)
        {
            int[] rows = table.getSelectedRows();

            int index = 0;
            for (int i = 0; i < rows.length; i++)
            {
                index = rows[i];
                BasketEntry basketEntry = table.getEntryAt(index);

                if (basketEntry != null)
                {
                    SymbolData symbolData = basketEntry.getSymbolDataBlocking();
                    if (symbolData != null)
                    {
                        if (!symbolData.isStock())
                        {
                            setWarningVisible = true;
                        }
                        else
                        {
                            OrderSideOEBAD orderSideAD = (OrderSideOEBAD) basketEntry.getAttribute(BasketConstants.ORDER_SIDE);

                            if (orderSideAD != null)
                            {
                                double orderSize = NBasketEntryUtil.getTotalOrderSize(basketEntry);
                                double bidPrice = NBasketEntryUtil.getPriceQuote("BID", symbolData);
                                double askPrice = NBasketEntryUtil.getPriceQuote("ASK", symbolData);

                                // Codes 1 and 16 count as BUY, 2 as COVER, 4 and 32 as SELL, and 8
                                // and 64 as SHORT.
                                int orderSide = orderSideAD.getIntValue();
                                switch (orderSide)
                                {
                                    case 1:
                                    case 16:
                                        valuesList.add(new ValueInfo(symbolData, "BUY", orderSize, askPrice));
                                        break;
                                    case 2:
                                        valuesList.add(new ValueInfo(symbolData, "COVER", orderSize, askPrice));
                                        break;
                                    case 4:
                                    case 32:
                                        valuesList.add(new ValueInfo(symbolData, "SELL", orderSize, bidPrice));
                                        break;
                                    case 8:
                                    case 64:
                                        valuesList.add(new ValueInfo(symbolData, "SHORT", orderSize, bidPrice));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }

            // Cancelling before replacing means a slower older worker cannot overwrite newer
            // totals; its invokeLater checks the flag again before applying.
            final ValueCalculatorThread previousCalcuatorThread = calculatorThread;
            if (previousCalcuatorThread != null)
            {
                previousCalcuatorThread.cancelCalculation();
            }
            calculatorThread = new ValueCalculatorThread(valuesList, setWarningVisible);
            calculatorThread.start();
        }
    }

    /**
     * Runs on the Swing thread once a worker finishes. Each value uses the converted price times
     * size. Rows whose product is zero or negative are excluded from every total but still count
     * toward the done and error checks. Sells and shorts are subtracted from net. Example: buy 100
     * at 10 adds 1000, and sell 40 at 12.5 subtracts 500, giving net value 500 and net shares 60.
     */
    private void updateTotals(boolean setWarningVisible, List<ValueInfo> values)
    {
        double buyValue = 0.0;
        double coverValue = 0.0;
        double sellValue = 0.0;
        double shortValue = 0.0;
        double netValue = 0.0;

        double buyShares = 0.0;
        double coverShares = 0.0;
        double sellShares = 0.0;
        double shortShares = 0.0;
        double netShares = 0.0;

        boolean allDone = true;
        boolean hasFXConversionError = false;
        boolean hasZeorPrice = false;
        List<String> fxErredSymbols = new ArrayList<String>();

        for (ValueInfo value : values)
        {
            double orderSize = value.getOrderSize();
            double orderPrice = value.getConvertedPrice() * orderSize;


            // A row still unconverted after the worker's wait shows up here as a timeout; its
            // convertedPrice is still 0.0, so it also lands in the zero-price branch.
            if (!value.isConversionDone())
            {
                allDone = false;
            }
            if (value.getHasFXConversionError())
            {
                hasFXConversionError = true;
                fxErredSymbols.add(value.getSymbolData().getDisplaySymbolString());
            }

            if (orderPrice <= 0.0)
            {
                hasZeorPrice = true;
                continue;
            }

            //it has a real order price, we can add it.
            switch (value.getOrderType())
            {
                case "BUY":
                    buyValue += orderPrice;
                    buyShares += orderSize;
                    break;
                case "COVER":
                    coverValue += orderPrice;
                    coverShares += orderSize;
                    break;
                case "SELL":
                    sellValue += orderPrice;
                    sellShares += orderSize;
                    // Sells and shorts appear as positive amounts on their own rows, but the sign
                    // flip makes them reduce the net totals.
                    orderPrice *= -1;
                    orderSize *= -1;
                    break;
                case "SHORT":
                    shortValue += orderPrice;
                    shortShares += orderSize;
                    orderPrice *= -1;
                    orderSize *= -1;
                    break;
            }

            //calculate the net values here
            netValue += orderPrice;
            netShares += orderSize;
        }

        //if everything was done and there is no error (or nothing is selected), then we can calculate the dollar values
        if (allDone && !hasFXConversionError || values.isEmpty() || values.size() == 0)
        {
            setDollarValues(buyValue, coverValue, sellValue, shortValue, netValue);
        }
        else
        {
            setDollarValueDash();
        }

        //the shares values are always calculated, no matter if the FX rate error exists or not.
        setShareValues(buyShares, coverShares, sellShares, shortShares, netShares);
        setWarningVisible(setWarningVisible, allDone, hasFXConversionError, hasZeorPrice, fxErredSymbols);
        repaint();
    }

    /**
     * The int cast truncates toward zero, so 150.7 shows as "150" and a net of -20.9 as "-20".
     */
    private void setShareValues(double buyShares, double coverShares, double sellShares, double shortShares, double netShares)
    {
        buySharesValue.setText(Integer.toString((int) buyShares));
        coverSharesValue.setText(Integer.toString((int) coverShares));
        sellSharesValue.setText(Integer.toString((int) sellShares));
        shortSharesValue.setText(Integer.toString((int) shortShares));
        netSharesValue.setText(Integer.toString((int) netShares));
    }

    /**
     * Each total is formatted by NumberFormatUtil.roundDoubleTo with 2 and 2 as its digit
     * arguments.
     */
    private void setDollarValues(double buyValue, double coverValue, double sellValue, double shortValue, double netValue)
    {
        //we calculate shares no matter if FX rate conversion has error or not, but we calculate dollar value only if conversion is done without error and all valid data exists
        //set total values
        buyDollarValue.setText(NumberFormatUtil.roundDoubleTo(buyValue, 2, 2));
        coverDollarValue.setText(NumberFormatUtil.roundDoubleTo(coverValue, 2, 2));
        sellDollarValue.setText(NumberFormatUtil.roundDoubleTo(sellValue, 2, 2));
        shortDollarValue.setText(NumberFormatUtil.roundDoubleTo(shortValue, 2, 2));
        netDollarValue.setText(NumberFormatUtil.roundDoubleTo(netValue, 2, 2));
    }

    private void setDollarValueDash()
    {
        buyDollarValue.setText("--");
        coverDollarValue.setText("--");
        sellDollarValue.setText("--");
        shortDollarValue.setText("--");
        netDollarValue.setText("--");
    }

    /**
     * Only the timer is stopped; a worker already running still posts its result once it finishes.
     */
    public void cleanup()
    {
        recalcTimer.stop();
    }

    protected void initRecalc()
    {
        // The timer fires on the Swing thread, so calculateValues may read the table directly;
        // coalescing merges queued ticks into a single recalculation.
        recalcTimer = new Timer(SLEEP_TIME, e -> calculateValues());
        recalcTimer.setCoalesce(true);
        recalcTimer.start();
    }

    /**
     * Public so the header and later conversions can follow a change of the order-entry currency;
     * the next calculation uses the new value.
     */
    public void setDefaultCurrency()
    {
        defaultCurrency = NBasketSummaryUtil.getDefaultCurrency();
        setValueLabel();
    }

    /**
     * Works on its own list of ValueInfo, so it shares only that list and the panel's
     * defaultCurrency with the Swing thread. The cancel flag is atomic because the Swing thread
     * sets it while this thread polls it.
     */
    private class ValueCalculatorThread extends Thread
    {
        List<ValueInfo> values;
        boolean setWarningVisible;
        AtomicBoolean isCancelled = new AtomicBoolean(false);

        ValueCalculatorThread(List<ValueInfo> values, boolean setWarningVisible)
        {
            this.values = values;
            this.setWarningVisible = setWarningVisible;
        }

        public void cancelCalculation()
        {
            isCancelled.set(true);
        }

        /**
         * Polls every 100 ms. The loop ends on cancellation, on the first conversion error, once
         * every row is converted, or after 2500 ms. Example: if no FX reply arrives, about 25
         * polls pass and updateTotals then reports the timeout. An interrupt is only logged, and
         * the loop keeps going.
         */
        public void run()
        {
            doFxSubscriptions();

            boolean done = false;
            long startTime = System.currentTimeMillis();
            long elapsedTime = 0L;
            boolean hasErrors = false;
            while (!isCancelled.get())
            {
                hasErrors = hasErrors();
                if (hasErrors)    break;

                done = checkAllDone();

                if (!done)
                {
                    try
                    {
                        sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        StringOut.printException(e);
                    }
                }

                elapsedTime = System.currentTimeMillis() - startTime;

                if (done || elapsedTime >= SLEEP_TIME / 2)
                    break;
            }

            // Totals are applied on the Swing thread, and only if no newer calculation cancelled
            // this one in the meantime.
            SwingUtilities.invokeLater(() ->
            {
                if (!isCancelled.get())
                    NBasketSummaryPanel.this.updateTotals(setWarningVisible, values);
            });
        }

        private boolean hasErrors()
        {
            boolean hasErrors = false;
            for (ValueInfo value : values)
            {
                if (value.hasFXConversionError)
                {
                    hasErrors = true;
                    break;
                }
            }
            return hasErrors;
        }

        private boolean checkAllDone()
        {
            boolean allDone = true;
            for (ValueInfo value : values)
            {
                if (!value.isConversionDone())
                {
                    allDone = false;
                    break;
                }
            }
            return allDone;
        }

        /**
         * Lines whose trading currency matches the default, or whose price is not above zero, keep
         * the price unchanged and are marked done without error. Others register a listener that
         * marks them when the rate arrives. If a currency cannot be resolved, that line is marked
         * as erred and the loop ends, so later lines stay unconverted; run() still stops at once
         * on that error.
         */
        private void doFxSubscriptions()
        {
            //iterate through all the values, if it is already in the default currency, take the price as is, if not, subscribe to get the correct rate.
            final String prefCurrencyName = NBasketSummaryPanel.this.defaultCurrency.getName();

            for (final ValueInfo line : values)
            {
                if (isCancelled.get())
                {
                    break;
                }

                final SymbolData symbolData = line.getSymbolData();
                final double price = line.getOrderPrice();
                final double size = line.getOrderSize();


                final String tradingCurrencyName = NBasketSummaryUtil.getSymbolCurrencyName(symbolData);
                final Currency tradingCurrency = Currencies.getCurrencyByName(tradingCurrencyName);

                //if no currency defined, mark the line as failed and stop
                if (NBasketSummaryPanel.this.defaultCurrency == null || tradingCurrency == null ||
                        "none_key".equals(tradingCurrency.getID()))
                {
                    line.setConversionDone(price, true);
                    break;
                }

                // Only lines in another currency with a positive price are converted. A zero price
                // is kept as is, so updateTotals counts that row as zero-price.
                boolean convertCurrency = (tradingCurrency.compareTo(NBasketSummaryPanel.this.defaultCurrency) != 0 && price > 0);
                final boolean convert = convertCurrency;
                if (convertCurrency)
                {
                    try
                    {
                        Currencies.convertCurrency(price, symbolData.getSubscribedSymbolString(), tradingCurrencyName, prefCurrencyName, true,
                                                   new Currencies.FxRateListener()
                                                   {
                                                       // A reply counts as converted only when its error
                                                       // code is 0 and the price actually changed: 10.0
                                                       // turning into 13.5 stores 13.5 with no error. A
                                                       // reply equal to the input, or any reply with an
                                                       // error code, stores the original price and marks
                                                       // the line as erred.
                                                       public void handleFxRateEvent(Currencies.FxRateEvent event)
                                                       {
                                                           boolean fxRateSupported = false;

                                                           double adjPrice = price;

                                                           if (event.getError() == 0)
                                                           {
                                                               adjPrice = event.getConvertedPrice();


                                                               if (adjPrice == price && price != 0.0)
                                                                   line.setConversionDone(price, true);
                                                               else
                                                                   fxRateSupported = true;
                                                           }

                                                           double prefValue = 0.0;
                                                           if (adjPrice == price)
                                                           {
                                                               fxRateSupported = false;
                                                               prefValue = price;
                                                           }
                                                           else
                                                           {
                                                               fxRateSupported = true;
                                                               prefValue = adjPrice;
                                                           }


                                                           if (convert && fxRateSupported)
                                                               line.setConversionDone(prefValue, false);
                                                           else
                                                           {
                                                               line.setConversionDone(price, true);
                                                           }

                                                       }
                                                   }
                                                  );
                    }
                    catch (Exception e)
                    {

                        // A failure to start the conversion is only logged; the line is never
                        // marked done, so it ends up in the timeout path.
                        StringOut.printException(e);
                    }
                }
                else
                {
                    line.setConversionDone(price, false);
                }
            }
        }
    }

    /**
     * orderPrice is the bid or ask in the symbol's trading currency. convertedPrice and the two
     * flags are filled in later by setConversionDone, from the worker or from an FX callback, and
     * read by run()'s polling and by updateTotals.
     */
    private class ValueInfo
    {
        private String orderType;
        private double orderSize = 0.0;
        private double orderPrice = 0.0;
        private SymbolData symbolData;
        private double convertedPrice = 0.0;
        private boolean coversionDone = false;
        private boolean hasFXConversionError = false;

        public ValueInfo(final SymbolData symbolData, String orderType, double orderSize, double orderPrice)
        {
            setOrderType(orderType);
            setOrderSize(orderSize);
            setSymbolData(symbolData);
            setOrderPrice(orderPrice);
        }

        public boolean getHasFXConversionError()
        {
            return this.hasFXConversionError;
        }

        /**
         * Stores the price and error flag before setting the done flag, and each line is treated
         * as final once done is true.
         */
        public void setConversionDone(double price, boolean hasFXConversionError)
        {
            setConvertedPrice(price);
            this.hasFXConversionError = hasFXConversionError;
            this.coversionDone = true;
        }

        public void setConvertedPrice(double price)
        {
            this.convertedPrice = price;
        }

        public double getConvertedPrice()
        {
            return this.convertedPrice;
        }

        public boolean isConversionDone()
        {
            return this.coversionDone;
        }

        public double getOrderPrice()
        {
            return this.orderPrice;
        }

        public SymbolData getSymbolData()
        {
            return this.symbolData;
        }

        public double getOrderSize()
        {
            return this.orderSize;
        }

        public String getOrderType()
        {
            return this.orderType;
        }

        private void setOrderType(String orderType)
        {
            this.orderType = orderType;
        }

        private void setOrderPrice(double orderPrice)
        {
            this.orderPrice = orderPrice;
        }

        private void setSymbolData(SymbolData sd)
        {
            this.symbolData = sd;
        }

        private void setOrderSize(double orderSize)
        {
            this.orderSize = orderSize;
        }
    }
}
