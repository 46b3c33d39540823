/*
 * Works out what an order is worth, first in the currency it trades in and then in a requested
 * currency, and reports the amount to a RequestCompleteListener. calculateValue stores the request
 * in fields, finds the underlier for options (perhaps through a portfolio symbol callback), and
 * then calculateValueInternal resolves both currencies and picks a futures, options or stock
 * formula. Each formula either completes at once when the currencies match or hands off to
 * Currencies.convertCurrency, whose callback completes it. Failures go through notifyError, which
 * passes null and -1. The blocking methods wait for the listener and then read the result field,
 * and a text trace of each step is kept for getQATestStringValue.
 */
package com.rentazo.util;

import com.google.common.base.Strings;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * a class to determine the value of an order in USD or another currency
 *
 */
public class SecurityPrefsVerifyUSDValue
{
    /**
     * Source-currency state, filled by initCurrencies from the order's or symbol's trading
     * currency; fromCurrencyValue holds the value before conversion.
     */
    private String fromCurrencyName = null;
    private Currency fromCurrency = null;
    private String fromCurrencyCode = null;
    private Double fromCurrencyValue = null;

    /**
     * Target-currency state; name and code stay empty strings when no usable target currency was
     * given.
     */
    private String toCurrencyName = null;
    private Currency toCurrency = null;
    private String toCurrencyCode = null;
    private Double toCurrencyValue = null;

    /**
     * Set to 1.0 when source and target currency are equal, otherwise to the rate carried by the
     * conversion event.
     */
    private Double fxRate = null;

    /**
     * Shared by the asynchronous steps, so every call to calculateValue overwrites the state that
     * callbacks of an earlier pending call would read.
     */
    private SymbolData orderSymbolData = null;
    private SymbolData underlierSymbolData = null;
    private OrderMessage order = null;
    private RequestCompleteListener<Double> requestCompleteListener = null;

    /**
     * Makes dispose run its clearing only once and lets late conversion and symbol callbacks stop
     * before they touch cleared fields.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * Collects the inputs, formula and results of the last calculation as readable text.
     */
    private StringBuilder qaTestHook = new StringBuilder();

    /**
     * compareAndSet lets only the first call clear the fields; later calls do nothing.
     */
    public void dispose()
    {
        if (disposed.compareAndSet(false, true))
        {
            qaTestHook.setLength(0);
            qaTestHook = null;

            toCurrencyName = null;
            toCurrency = null;
            toCurrencyCode = null;
            toCurrencyValue = null;

            fromCurrencyName = null;
            fromCurrency = null;
            fromCurrencyCode = null;
            fromCurrencyValue = null;

            fxRate = null;

            orderSymbolData = null;
            underlierSymbolData = null;
            order = null;
            requestCompleteListener = null;
        }
    }

    /**
     * The trace is emptied at the start of every calculation, so the fixed message is returned
     * until the first step appends text.
     */
    public String getQATestStringValue()
    {
        if (qaTestHook.length() > 0)
        {
            return qaTestHook.toString();
        }
        return "unable to determine value";
    }

    /**
     * Looks up the target currency by its ID and delegates to calculateValueBlocking.
     */
    public long calculateValueUSDBlocking(SymbolData symbolData, OrderMessage order)
    {
        return calculateValueBlocking(symbolData, order, Currencies.getCurrencyByID("usd_key"));
    }

    /**
     * The listener's argument is ignored; the result is read from toCurrencyValue, which stays
     * null after an error, rounded with Util.strictRound to zero decimals and cast to long.
     */
    public long calculateValueBlocking(SymbolData symbolData, OrderMessage order, Currency valueInCurrency)
    {
        blockUntilDone(symbolData, order, valueInCurrency);
        // -1 is returned when no value was produced, either after an error or when the wait ran
        // out or was interrupted before the listener fired.
        long value = -1;
        if (toCurrencyValue != null)
        {
            value = (long) Util.strictRound(toCurrencyValue, 0);
            qaTestHook.append("\nActual rounded value returned:  ").append(value);
        }
        else
        {
            qaTestHook.append("\nActual value returned:  ").append(value);
        }

        return value;
    }

    /**
     * The listener only raises a flag. When the calculation completes on the calling thread, the
     * flag is already set and the wait loop never sleeps.
     */
    private void blockUntilDone(SymbolData symbolData, OrderMessage order, Currency valueInCurrency)
    {
        final AtomicBoolean ready = new AtomicBoolean(false);
        calculateValue(symbolData, order, valueInCurrency, new RequestCompleteListener<Double>()
        {
            public void handleRequestComplete(Double object, int ccode)
            {
                ready.set(true);
            }
        });

        // The wait is counted in 100 ms sleeps, so the cap of 3100 iterations allows about 310
        // seconds. An interrupt keeps the thread's interrupt status and ends the wait.
        int elapsed = 0;
        while (!ready.get() && elapsed < 3100)
        {
            try
            {
                Thread.sleep(100);
                elapsed++;
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }


    /**
     * Same as calculateValue with the target currency looked up by its ID.
     */
    public void calculateValueUSD(SymbolData symbolData, OrderMessage order, RequestCompleteListener<Double> requestCompleteListener)
    {
        calculateValue(symbolData, order, Currencies.getCurrencyByID("usd_key"), requestCompleteListener);
    }

    /**
     * The listener may be called before this method returns, when no conversion or symbol lookup
     * is needed, or later from a conversion or symbol callback.
     */
    public void calculateValue(SymbolData symbolData, OrderMessage orderMessage, Currency toCurrency,
                               RequestCompleteListener<Double> requestCompleteListener)
    {
        // Clears the last result first, so a blocking caller cannot read a value left over from an
        // earlier request.
        toCurrencyValue = null;
        fxRate = null;

        this.toCurrency = toCurrency;
        orderSymbolData = symbolData;
        this.order = orderMessage;
        this.requestCompleteListener = requestCompleteListener;

        qaTestHook.setLength(0);

        // A missing symbol reports through the listener at once instead of throwing.
        if (orderSymbolData == null)
        {
            notifyError("order symbol data was not available");
            return;
        }

        // Options need the underlier's symbol data before any value can be computed; every other
        // instrument goes straight on.
        if (orderSymbolData.isAnyOption())
        {
            getUnderlierSD(orderSymbolData, order);
        }
        else
        {
            calculateValueInternal();
        }
    }

    /**
     * Continuation once the underlier lookup has finished, possibly inside a portfolio callback
     * that arrives after dispose.
     */
    private void finishOptionsValueCalculation(SymbolData underlierSymbolData)
    {
        if (disposed.get())
        {
            return;
        }

        this.underlierSymbolData = underlierSymbolData;

        // A null underlier means neither the option data nor the symbol subscription produced one.
        if (this.underlierSymbolData == null)
        {
            notifyError("unable to get Underlier symbol data information");
            return;
        }

        calculateValueInternal();
    }

    /**
     * The futures test is made first, so an instrument that is both futures-related and an option
     * takes the futures formula.
     */
    private void calculateValueInternal()
    {
        boolean isFutureInstrumentType = SymbolDataUtil.isFuturesRelated(orderSymbolData);
        boolean isOptionsInstrumentType = orderSymbolData.isAnyOption();

        // For options the trading currency is taken from the underlier, because the value is based
        // on the underlier price.
        SymbolData fromSymbolData = isOptionsInstrumentType ? underlierSymbolData : orderSymbolData;

        // initCurrencies reports its own error, so a false result only needs the method to stop.
        if (!initCurrencies(fromSymbolData, order, toCurrency))
        {
            return;
        }

        if (isFutureInstrumentType)
        {
            calculateFuturesValue(orderSymbolData);
        }
        else if (isOptionsInstrumentType)
        {
            calculateOptionsValue(orderSymbolData, underlierSymbolData);
        }
        else
        {
            calculateStockValue(orderSymbolData);
        }
    }

    /**
     * Value is price times size; for example a price of 25.5 and a size of 200 give 5100 in the
     * symbol's currency.
     */
    private void calculateStockValue(SymbolData symbolData)
    {
        final Double price = getPrice(order, symbolData, false);
        final double size = OEUtil.getOrderSize(order);

        // A null or near-zero price ends the request with an error instead of producing a zero
        // value.
        if (price == null || isZero(price))
        {
            notifyError("unable to determine Price");
            return;
        }

        fromCurrencyValue = price * size;

        qaTestHook.append("Order price: ").append(price).append("\n");
        qaTestHook.append("Order size:  ").append(size).append("\n\n");
        qaTestHook.append("value = price * size\n");
        qaTestHook.append("Value in symbol currency ").append(fromCurrencyCode).append(":  ");
        qaTestHook.append(NumberFormatUtil.roundDoubleTo(fromCurrencyValue.doubleValue(), 8)).append("\n\n");

        // Matching currencies finish synchronously with a rate of 1 and no conversion request.
        if (fromCurrency.compareTo(toCurrency) == 0)
        {
            toCurrencyValue = fromCurrencyValue;
            fxRate = 1.0;
            qaTestHook.append("FxRate = 1 (same currency)\n");
            qaTestHook.append("Value in currency ").append(toCurrencyCode).append(":  ");
            qaTestHook.append(NumberFormatUtil.roundDoubleTo(toCurrencyValue.doubleValue(), 8)).append("\n");

            requestCompleteListener.handleRequestComplete(toCurrencyValue, 0);

            return;
        }

        // Copied into a final local so the anonymous listener can compare it with the converted
        // price.
        final double finalPrice = price.doubleValue();

        try
        {
            // Only the unit price is converted; the listener multiplies the converted price by the
            // size to get the target value.
            Currencies.convertCurrency(price.doubleValue(), symbolData.getSubscribedSymbolString(), fromCurrencyName, toCurrencyName, true, new Currencies.FxRateListener()
            {
                public void handleFxRateEvent(Currencies.FxRateEvent event)
                {
                    // Returns without calling the listener when the calculation was disposed while
                    // the conversion was pending.
                    if (disposed.get())
                    {
                        return;
                    }

                    boolean fxRateSupported = false;
                    double value = 0.0;
                    if (event.getError() == 0)
                    {
                        fxRate = event.getConversionRate();

                        double newPrice = event.getConvertedPrice();
                        // Since the currencies differ, a converted price equal to the input price
                        // within the isZero tolerance is treated as a failed conversion.
                        if ((isSame(newPrice, finalPrice) == false) || isZero(finalPrice))
                        {
                            fxRateSupported = true;
                            value = newPrice * size;
                        }
                    }

                    if (fxRateSupported == false)
                    {
                        notifyError("unable to determine FxRate");
                        return;
                    }

                    toCurrencyValue = value;
                    // The reverse rate is only written to the trace and stays 0 when the rate is
                    // zero, avoiding a division by zero; a rate of 0.8 gives 1.25.
                    double inverted = 0.0;
                    if (isZero(fxRate) == false)
                    {
                        inverted = 1.0 / fxRate;
                    }

                    qaTestHook.append(fromCurrencyCode).append(toCurrencyCode).append(" FxRate = ");
                    qaTestHook.append(NumberFormatUtil.roundDoubleTo(fxRate.doubleValue(), 8)).append("\n");

                    qaTestHook.append(toCurrencyCode).append(fromCurrencyCode).append(" FxRate = ");
                    qaTestHook.append(NumberFormatUtil.roundDoubleTo(inverted, 8)).append("\n\n");

                    qaTestHook.append("value = price * size * FxRate\n");

                    qaTestHook.append("Value in currency ").append(toCurrencyCode).append(":  ");
                    // Target values are traced to 2 decimals here, while the same-currency path
                    // traces 8.
                    qaTestHook.append(NumberFormatUtil.roundDoubleTo(toCurrencyValue.doubleValue(), 2)).append("\n");

                    requestCompleteListener.handleRequestComplete(toCurrencyValue, 0);
                }

            });
        }
        catch (Exception e)
        {
            StringOut.printException(e);
            notifyError("exception calculating value");
        }
    }

    /**
     * Value is the number of ticks in the price times the tick value times the size; price
     * 4500.25, tick increment 0.25, tick value 12.5 and size 2 give 18001 ticks, 225012.5 per
     * contract and 450025 in total.
     */
    private void calculateFuturesValue(SymbolData symbolData)
    {
        final Double price = getPrice(order, symbolData, false);
        final double size = OEUtil.getOrderSize(order);

        final double tickValue = OEUtil.getTickValue(symbolData);
        final double tickIncrement = symbolData.getTickIncrement(price);

        if (price == null || isZero(price))
        {
            notifyError("unable to determine Price");
            return;
        }

        // Both tick figures must be non-zero, because the increment is a divisor and a zero tick
        // value would give a zero result.
        if (isZero(tickIncrement) || isZero(tickValue))
        {
            notifyError("unable to determine Futures tickValue or tickIncrement");
            return;
        }

        fromCurrencyValue = (price / tickIncrement * tickValue) * size;

        qaTestHook.append("Futures order price:    ").append(price).append("\n");
        qaTestHook.append("Futures order size:     ").append(size).append("\n");
        qaTestHook.append("Futures tick increment: ").append(tickIncrement).append("\n");
        qaTestHook.append("Futures tick value:     ").append(tickValue).append("\n\n");
        qaTestHook.append("value = ((price / tick increment) * tick value) * size\n");
        qaTestHook.append("Value in symbol currency ").append(fromCurrencyCode).append(":  ");
        qaTestHook.append(NumberFormatUtil.roundDoubleTo(fromCurrencyValue.doubleValue(), 8)).append("\n\n");

        if (fromCurrency.compareTo(toCurrency) == 0)
        {
            toCurrencyValue = fromCurrencyValue;
            fxRate = 1.0;
            qaTestHook.append("FxRate = 1 (same currency)\n");
            qaTestHook.append("Value in currency ").append(toCurrencyCode).append(":  ");
            qaTestHook.append(NumberFormatUtil.roundDoubleTo(toCurrencyValue.doubleValue(), 8)).append("\n");

            requestCompleteListener.handleRequestComplete(toCurrencyValue, 0);

            return;
        }

        // Captured for the listener's check that the conversion changed the price.
        final double finalPrice = price.doubleValue();

        try
        {
            // The price is converted alone; the listener reapplies the symbol's tick increment and
            // tick value to the converted price unchanged.
            Currencies.convertCurrency(price.doubleValue(), symbolData.getSubscribedSymbolString(), fromCurrencyName, toCurrencyName, true, new Currencies.FxRateListener()
            {
                public void handleFxRateEvent(Currencies.FxRateEvent event)
                {
                    if (disposed.get())
                    {
                        return;
                    }

                    boolean fxRateSupported = false;
                    double value = 0.0;
                    if (event.getError() == 0)
                    {
                        fxRate = event.getConversionRate();

                        double newPrice = event.getConvertedPrice();
                        // An unchanged converted price is taken as a failed conversion and
                        // reported as an FX error.
                        if ((isSame(newPrice, finalPrice) == false) || isZero(finalPrice))
                        {
                            fxRateSupported = true;
                            value = (newPrice / tickIncrement * tickValue) * size;
                        }
                    }

                    if (fxRateSupported == false)
                    {
                        notifyError("unable to determine FxRate");
                        return;
                    }

                    toCurrencyValue = value;
                    // Reverse rate for the trace only, left at 0 for a zero rate.
                    double inverted = 0.0;
                    if (isZero(fxRate) == false)
                    {
                        inverted = 1.0 / fxRate;
                    }

                    qaTestHook.append(fromCurrencyCode).append(toCurrencyCode).append(" FxRate = ");
                    qaTestHook.append(NumberFormatUtil.roundDoubleTo(fxRate.doubleValue(), 8)).append("\n");

                    qaTestHook.append(toCurrencyCode).append(fromCurrencyCode).append(" FxRate = ");
                    qaTestHook.append(NumberFormatUtil.roundDoubleTo(inverted, 8)).append("\n\n");

                    qaTestHook.append("value = ((price / tick increment) * tick value) * size * FxRate\n");

                    qaTestHook.append("Value in currency ").append(toCurrencyCode).append(":  ");
                    qaTestHook.append(NumberFormatUtil.roundDoubleTo(toCurrencyValue.doubleValue(), 2)).append("\n");

                    requestCompleteListener.handleRequestComplete(toCurrencyValue, 0);
                }

            });
        }
        catch (Exception e)
        {
            StringOut.printException(e);
            notifyError("exception calculating value");
        }
    }

    /**
     * Value is based on the underlier price, not the option premium; the option's own order price
     * is only written to the trace. For example an underlier at 150 with 3 contracts of size 100
     * gives 45000.
     */
    private void calculateOptionsValue(SymbolData optionsSymbolData, SymbolData underlierSymbolData)
    {
        final Double orderPrice = getPrice(order, optionsSymbolData, false);
        // Forces the underlier's last market price, because the order's price field belongs to the
        // option, not the underlier.
        final Double underlierPrice = getPrice(order, underlierSymbolData, true);
        final int contracts = OEUtil.getOrderSize(order);
        final int contractSize = OEUtil.getContractSize(optionsSymbolData);

        if (underlierPrice == null || isZero(underlierPrice))
        {
            notifyError("unable to determine options underlier price");
            return;
        }

        // A contract size of zero would give a zero value, so it is reported as an error.
        if (contractSize == 0)
        {
            notifyError("unable to determine options contract size");
            return;
        }

        fromCurrencyValue = underlierPrice * contracts * contractSize;

        qaTestHook.append("Option order price:     ").append(orderPrice).append("\n");
        qaTestHook.append("Option underlier price: ").append(underlierPrice).append("\n");
        qaTestHook.append("Option order size:       ").append(contracts).append(" contracts\n");
        qaTestHook.append("Option contract size:   ").append(contractSize).append("\n\n");
        qaTestHook.append("value = underlier price * contracts * contract size\n");
        qaTestHook.append("Value in symbol currency ").append(fromCurrencyCode).append(":  ");
        qaTestHook.append(NumberFormatUtil.roundDoubleTo(fromCurrencyValue.doubleValue(), 8)).append("\n\n");

        // Same currency finishes synchronously with a rate of 1.
        if (fromCurrency.compareTo(toCurrency) == 0)
        {
            toCurrencyValue = fromCurrencyValue;
            fxRate = 1.0;
            qaTestHook.append("FxRate = 1 (same currency)\n");
            qaTestHook.append("Value in currency ").append(toCurrencyCode).append(":  ");
            qaTestHook.append(NumberFormatUtil.roundDoubleTo(toCurrencyValue.doubleValue(), 8)).append("\n");

            requestCompleteListener.handleRequestComplete(toCurrencyValue, 0);

            return;
        }

        final double finalUnderlierPrice = underlierPrice.doubleValue();

        try
        {
            // Converts the underlier price with the underlier's subscribed symbol, since the
            // source currency came from the underlier.
            Currencies.convertCurrency(underlierPrice.doubleValue(), underlierSymbolData.getSubscribedSymbolString(), fromCurrencyName, toCurrencyName, true, new Currencies.FxRateListener()
            {
                public void handleFxRateEvent(Currencies.FxRateEvent event)
                {
                    if (disposed.get())
                    {
                        return;
                    }

                    boolean fxRateSupported = false;
                    double value = 0.0;
                    if (event.getError() == 0)
                    {
                        fxRate = event.getConversionRate();

                        double newPrice = event.getConvertedPrice();
                        // An unchanged converted underlier price is treated as a failed
                        // conversion.
                        if ((isSame(newPrice, finalUnderlierPrice) == false) || isZero(finalUnderlierPrice))
                        {
                            fxRateSupported = true;
                            value = newPrice * contracts * contractSize;
                        }
                    }

                    if (fxRateSupported == false)
                    {
                        notifyError("unable to determine FxRate");
                        return;
                    }

                    toCurrencyValue = value;
                    // Reverse rate for the trace only, 0 when the rate is zero.
                    double inverted = 0.0;
                    if (isZero(fxRate) == false)
                    {
                        inverted = 1.0 / fxRate;
                    }

                    qaTestHook.append(fromCurrencyCode).append(toCurrencyCode).append(" FxRate = ");
                    qaTestHook.append(NumberFormatUtil.roundDoubleTo(fxRate.doubleValue(), 8)).append("\n");

                    qaTestHook.append(toCurrencyCode).append(fromCurrencyCode).append(" FxRate = ");
                    qaTestHook.append(NumberFormatUtil.roundDoubleTo(inverted, 8)).append("\n\n");

                    qaTestHook.append("value = (underlier price * contracts * contract size) * FxRate\n");

                    qaTestHook.append("Value in currency ").append(toCurrencyCode).append(":  ");
                    qaTestHook.append(NumberFormatUtil.roundDoubleTo(toCurrencyValue.doubleValue(), 2)).append("\n");

                    requestCompleteListener.handleRequestComplete(toCurrencyValue, 0);
                }

            });
        }
        catch (Exception e)
        {
            StringOut.printException(e);
            notifyError("exception calculating value");
        }
    }

    /**
     * Prints the message even after dispose, then records it and calls the listener with a null
     * value and code -1, which makes a blocking caller return -1.
     */
    private void notifyError(String errorMsg)
    {
        String msg = "The order value could not be determined - " + errorMsg;
        StringOut.println(msg);

        if (disposed.get())
        {
            return;
        }

        qaTestHook.append(msg).append("\n");

        requestCompleteListener.handleRequestComplete(null, -1);
    }

    /**
     * Resets both values, then resolves the target from the argument and the source from the order
     * or symbol; a null currency or one whose ID is "none_key" fails the request through
     * notifyError.
     */
    private boolean initCurrencies(SymbolData symbolData, OrderMessage order, Currency inToCurrency)
    {
        toCurrencyValue = null;
        fromCurrencyValue = null;
        toCurrency = inToCurrency;
        toCurrencyName = "";
        toCurrencyCode = "";
        // Name and code are read only from a usable currency; otherwise they stay empty strings,
        // which the trace then shows.
        if ((toCurrency != null) && ("none_key".equals(toCurrency.getID()) == false))
        {
            toCurrencyName = toCurrency.getFullName();
            toCurrencyCode = toCurrency.getName();
        }

        // The source currency name is looked up by name, so its spelling must match what
        // Currencies.getCurrencyByName expects.
        fromCurrencyName = getTradingCurrency(order, symbolData);
        fromCurrency = Currencies.getCurrencyByName(fromCurrencyName);
        if ((fromCurrency != null) && ("none_key".equals(fromCurrency.getID()) == false))
        {
            fromCurrencyCode = fromCurrency.getName();
        }

        if ((toCurrency == null) || (fromCurrency == null) ||
            ("none_key".equals(toCurrency.getID()) == true) ||
            ("none_key".equals(fromCurrency.getID()) == true))
        {
            notifyError("unable to get currency information");
            return false;
        }

        qaTestHook.append("From currency ").append(fromCurrencyCode);
        qaTestHook.append(" to currency ").append(toCurrencyCode).append("\n\n");

        return true;
    }

    /**
     * A currency string on the order's field 348 takes precedence; a null order or a missing field
     * falls back to the symbol's attribute.
     */
    private String getTradingCurrency(OrderMessage order, SymbolData symbolData)
    {
        String currency = null;

        if (order != null)
        {
            currency = order.getString(348);
        }

        if (currency == null)
        {
            currency = getSymbolCurrencyName(symbolData);
        }

        return currency;
    }

    /**
     * Returns null when the symbol, its attribute 258 or the attribute's formatted text is
     * missing; otherwise returns the text upper-cased.
     */
    private String getSymbolCurrencyName(SymbolData symbolData)
    {
        String currency = null;
        if (symbolData == null)
        {
            return currency;
        }

        SymbolAttributeData sad = symbolData.getAttribute(258);
        if (sad != null)
        {
            String formattedString = sad.getFormattedString();
            if (formattedString != null)
            {
                currency = formattedString.toUpperCase();
            }
        }

        return currency;
    }

    /**
     * The order must be non-null because its price field and order type are read directly. With
     * forceUseLastPrice the last market price is returned alone and may be null. Otherwise an
     * order shown as market uses a non-zero last price, and every other case falls back to the
     * order's field 61 price, which may itself be null.
     */
    private Double getPrice(OrderMessage order, SymbolData symbolData, boolean forceUseLastPrice)
    {
        Double lastPrice = null;

        Double orderPrice = null;
        OEFieldDouble priceField = order.getDouble(61);
        if (priceField != null)
        {
            orderPrice = priceField.getDouble();
        }

        if (symbolData != null)
        {
            lastPrice = getMarketPrice(65285, symbolData);
        }

        Double price = null;
        if (forceUseLastPrice)
        {
            price = lastPrice;
        }
        else
        {
            boolean hasLastPrice = (lastPrice != null && (isZero(lastPrice) == false));
            boolean isMkt = OEFieldOrderType.isDisplayAsMKT(order.getOrderType());

            if (isMkt && hasLastPrice)
            {
                price = lastPrice;
            }

            // Also covers market orders with no last price, which then take the order price; for
            // example a market order with a last price of 0 and an order price of 10 returns 10.
            if (price == null || isZero(price))
            {
                price = orderPrice;
            }
        }

        return price;
    }

    /**
     * Returns null for a null symbol or when the chosen attribute is absent; the attribute is cast
     * to PriceAD, so it must hold that type.
     */
    private Double getMarketPrice(int priceType, SymbolData symbolData)
    {
        Double price = null;
        if (symbolData != null)
        {
            // maps the price type to the symbol attribute that holds it
            int priceAttribute = 116;
            switch (priceType)
            {
                // Price codes not listed below fall back to attribute 116 through the initial
                // value.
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

                default:
                    break;

            }

            PriceAD valueAD = (PriceAD) symbolData.getAttribute(priceAttribute);
            if (valueAD != null)
            {
                price = valueAD.getDoubleValue();
            }
        }

        return price;
    }

    /**
     * First tries the underlier stored in the option's attribute 3868 and continues synchronously
     * when found. Otherwise it subscribes to the underlier named on the order with its exchange
     * and continues in the portfolio callback; a missing name or an exchange of 0 or less ends the
     * request with an error.
     */
    private void getUnderlierSD(SymbolData optionSymbolData, OrderMessage order)
    {
        SymbolData underlierSymbolData = null;

        OptionDataAD optionDataAD = (OptionDataAD) optionSymbolData.getAttribute(3868);
        if (optionDataAD != null)
        {
            OptionData optionData = (OptionData) optionDataAD.getValue();
            if (optionData != null)
            {
                underlierSymbolData = optionData.getUnderlierSymbolData();
            }
        }
        if (underlierSymbolData != null)
        {
            finishOptionsValueCalculation(underlierSymbolData);
            return;
        }

        String underlier = OEUtil.getUnderlyer(order);
        int exchange = OEUtil.getUnderlyerExchange(order);
        if (Strings.isNullOrEmpty(underlier) || exchange <= 0)
        {
            finishOptionsValueCalculation(null);
            return;
        }

        SymbologyInfo info = new SymbologyInfo(underlier);
        info.setExchangeCode(exchange);

        UserData.getMasterUser().getPortfolio().
            addSymbolChangedListener(info, new NSymbolChangedListener()
            {
                public int getChangeTypeMask()
                {
                    return 1;
                }

                public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
                {
                    SymbolData sd = event.getSymbolData();
                    if (sd != null)
                    {
                        // Removes the listener so later changes to the underlier do not restart
                        // the calculation; when no symbol data arrives it stays registered and the
                        // request ends with an error.
                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                    }

                    finishOptionsValueCalculation(sd);
                }
            });
        
    }

    /**
     * Exclusive tolerance of 5e-10 on either side of zero: 4e-10 counts as zero, 1e-9 does not.
     */
    boolean isZero(double value)
    {
        return (value > -5.0E-10) && (value < 5.0E-10);
    }

    /**
     * The tolerance is absolute, not relative, so for prices of normal size this amounts to
     * near-exact equality.
     */
    boolean isSame(double value1, double value2)
    {
        return isZero(value2 - value1);
    }

}
