package com.rentazo.fa.data.syntheticSymbol.multileg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.common.base.Optional;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.util.StringOut;

/**
 * Fetches, once, the rate that converts an amount in one currency into another and hands it to a
 * listener. The rate is read from a field of the currency pair's quote (121 previous close, 202
 * last); it is inverted when the pair is quoted the other way round. A currency converted into
 * itself gets 1 at once. When the quote fails, or gives no rate within the time limit, the listener
 * gets an absent rate.
 */
public class FxRateSubscriber implements NSymbolChangedListener
{
    /** Told of the rate of a leg. */
    public interface Listener
    {
        /**
         * @param legIndex the leg the rate was asked for (-1 when none)
         * @param rate the rate converting the leg's currency into the base currency, absent when
         *            it is not available
         */
        void handleRate(int legIndex, Optional<BigDecimal> rate);
    }

    private static final long TIMEOUT_MILLIS = 30000L;
    private static final int RATE_SCALE = 5;
    private static final Timer TIMER = new Timer("FxRateSubscriber-timeout", true);

    private final int fieldId;
    private final int legIndex;
    private final String ccy;
    private final String baseCcy;
    private final Listener listener;
    private final AtomicBoolean done = new AtomicBoolean(false);
    private String subscription;
    private SymbolData symbolData;
    private TimerTask timeout;

    /**
     * Starts fetching the rate.
     *
     * @param fieldId the quote field holding the rate (121 previous close, 202 last)
     * @param legIndex handed back to the listener with the rate
     * @param ccy the currency converted
     * @param baseCcy the currency converted into
     */
    public FxRateSubscriber(int fieldId, int legIndex, String ccy, String baseCcy, Listener listener)
    {
        this.fieldId = fieldId;
        this.legIndex = legIndex;
        this.ccy = ccy;
        this.baseCcy = baseCcy;
        this.listener = listener;
        start();
    }

    private void start()
    {
        if (ccy == null || ccy.isEmpty() || baseCcy == null || baseCcy.isEmpty())
        {
            finish(null, "no currency given");
            return;
        }
        if (ccy.equalsIgnoreCase(baseCcy))
        {
            finish(BigDecimal.ONE.setScale(RATE_SCALE), null);
            return;
        }
        DataSource user = UserData.getMasterUser();
        if (user == null || user.getPortfolio() == null)
        {
            finish(null, "no market data");
            return;
        }
        subscription = Ccy.buildSubscription(ccy.toUpperCase(), baseCcy.toUpperCase());
        timeout = new TimerTask()
        {
            @Override
            public void run()
            {
                finish(null, "no rate within " + TIMEOUT_MILLIS / 1000 + " s");
            }
        };
        TIMER.schedule(timeout, TIMEOUT_MILLIS);
        symbolData = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo(subscription), this);
    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
    {
        if (done.get() || event == null)
        {
            return;
        }
        SymbolData data = event.getSymbolData();
        if (data != null)
        {
            symbolData = data;
        }
        if (event.getError() != 0)
        {
            finish(null, "quote error " + event.getError());
            return;
        }
        if (data == null || !(data.getAttribute(fieldId) instanceof PriceAD))
        {
            return;
        }
        BigDecimal quoted = MultiLegEntity.getFxRateBigDecimal(data, fieldId);
        if (quoted == null || quoted.signum() <= 0)
        {
            return;
        }
        BigDecimal rate = Ccy.invertRate(ccy.toUpperCase(), subscription)
                ? BigDecimal.ONE.divide(quoted, RATE_SCALE, RoundingMode.HALF_UP)
                : quoted;
        finish(rate, null);
    }

    @Override
    public int getChangeTypeMask()
    {
        return 25;
    }

    /** Reports the rate (or its absence) once, and ends the subscription. */
    private void finish(BigDecimal rate, String failure)
    {
        if (!done.compareAndSet(false, true))
        {
            return;
        }
        if (timeout != null)
        {
            timeout.cancel();
        }
        if (symbolData != null)
        {
            DataSource user = UserData.getMasterUser();
            if (user != null && user.getPortfolio() != null)
            {
                user.getPortfolio().removeSymbolChangedListener(symbolData, this);
            }
        }
        if (failure != null)
        {
            StringOut.println("FX rate " + ccy + "->" + baseCcy + " for leg " + legIndex + " not available: " + failure);
        }
        if (listener != null)
        {
            listener.handleRate(legIndex, rate == null ? Optional.<BigDecimal>absent() : Optional.of(rate));
        }
    }

    @Override
    public String toString()
    {
        return "FxRateSubscriber[" + ccy + "->" + baseCcy + ", field " + fieldId + ", leg " + legIndex + "]";
    }
}
