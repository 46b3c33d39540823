package com.rentazo.fa.data.chart.historycollection;

import com.rentazo.fa.data.RsiDate;
import com.rentazo.fa.data.chart.HistoryRequest;
import com.rentazo.fa.data.chart.HistoryRequestOptions;

import java.time.temporal.ChronoUnit;

/**
 * A request for the history of a symbol: the request options (interval, bar size, number of bars
 * or days), the kind of ticks wanted (trade, bid, ask bits), an optional time range, and whether
 * the bars are to follow the symbol's trades and get today's bar added. Built with {@link Builder}.
 */
public final class NHistoryRequest
{
    private final HistoryRequestOptions historyRequestOptions;
    private final int tradeBidAskTickType;
    private final RsiDate startTime;
    private final RsiDate stopTime;
    private final boolean addTodaysData;
    private final boolean listenForTrades;

    private NHistoryRequest(Builder builder)
    {
        historyRequestOptions = (HistoryRequestOptions) builder.options.clone();
        tradeBidAskTickType = builder.tradeBidAskTickType;
        startTime = builder.startTime;
        stopTime = builder.stopTime;
        addTodaysData = builder.addTodaysData;
        listenForTrades = builder.listenForTrades;
    }

    public HistoryRequestOptions getHistoryRequestOptions()
    {
        return historyRequestOptions;
    }

    public int getTradeBidAskTickType()
    {
        return tradeBidAskTickType;
    }

    /**
     * @return the start of the time range, null for none
     */
    public RsiDate getStartTime()
    {
        return startTime;
    }

    /**
     * @return the end of the time range, null for now
     */
    public RsiDate getStopTime()
    {
        return stopTime;
    }

    public boolean isAddTodaysData()
    {
        return addTodaysData;
    }

    public boolean isListenForTrades()
    {
        return listenForTrades;
    }

    /**
     * Builds a history request.
     */
    public static final class Builder
    {
        private final HistoryRequestOptions options;
        private int tradeBidAskTickType = 1;
        private RsiDate startTime;
        private RsiDate stopTime;
        private boolean addTodaysData = false;
        private boolean listenForTrades = false;

        /**
         * @param timeInterval one of the intervals of {@link HistoryRequest}
         */
        public Builder(int timeInterval)
        {
            options = new HistoryRequestOptions();
            options.setTimeInterval(timeInterval);
        }

        /**
         * Starts from a copy of the given options.
         */
        public Builder(HistoryRequestOptions historyRequestOptions)
        {
            options = (HistoryRequestOptions) historyRequestOptions.clone();
        }

        /**
         * @param unit the length of a bar: seconds and shorter give ticks, minutes and hours
         *            intraday bars, days, weeks and months daily, weekly and monthly bars
         * @param barSize the number of units per bar
         */
        public Builder(ChronoUnit unit, int barSize)
        {
            options = new HistoryRequestOptions();
            if (unit.compareTo(ChronoUnit.MINUTES) < 0)
            {
                options.setTimeInterval(HistoryRequest.TICK);
            }
            else if (unit == ChronoUnit.MINUTES || unit == ChronoUnit.HOURS || unit == ChronoUnit.HALF_DAYS)
            {
                options.setTimeInterval(HistoryRequest.INTRADAY);
                options.setBarSize((int) (barSize * (unit.getDuration().getSeconds() / 60)));
            }
            else if (unit == ChronoUnit.DAYS)
            {
                options.setTimeInterval(HistoryRequest.DAILY);
            }
            else if (unit == ChronoUnit.WEEKS)
            {
                options.setTimeInterval(HistoryRequest.WEEKLY);
            }
            else
            {
                options.setTimeInterval(HistoryRequest.MONTHLY);
            }
        }

        /**
         * Asks for a number of bars (ticks for a tick request).
         */
        public Builder numOfBars(int numOfBars)
        {
            options.setNumOfBars(numOfBars);
            options.setDaysRequest(false);
            return this;
        }

        /**
         * Asks for the bars of a number of days, when it is above 0.
         */
        public Builder numOfDays(int numOfDays)
        {
            if (options.isTick())
            {
                options.setTickNumOfDays(numOfDays);
            }
            else if (options.isIntraDay())
            {
                options.setIntradayNumOfDays(numOfDays);
            }
            else
            {
                options.setDailyNumOfDays(numOfDays);
            }
            if (numOfDays > 0)
            {
                options.setDaysRequest(true);
            }
            return this;
        }

        /**
         * @param barSize minutes per intraday bar
         */
        public Builder barSize(int barSize)
        {
            options.setBarSize(barSize);
            return this;
        }

        /**
         * @param tradeBidAskTickType the kinds of ticks wanted: 1 trades, 8 bids, 16 asks...
         */
        public Builder tradeBidAskTickType(int tradeBidAskTickType)
        {
            this.tradeBidAskTickType = tradeBidAskTickType;
            return this;
        }

        public Builder startTime(RsiDate startTime)
        {
            this.startTime = startTime;
            return this;
        }

        public Builder stopTime(RsiDate stopTime)
        {
            this.stopTime = stopTime;
            return this;
        }

        /**
         * @param clipBars true to keep no more bars than asked for
         */
        public Builder clipBars(boolean clipBars)
        {
            options.setClipBars(clipBars);
            return this;
        }

        public Builder addTodaysData(boolean addTodaysData)
        {
            this.addTodaysData = addTodaysData;
            return this;
        }

        public Builder listenForTrades(boolean listenForTrades)
        {
            this.listenForTrades = listenForTrades;
            return this;
        }

        public NHistoryRequest build()
        {
            return new NHistoryRequest(this);
        }
    }
}
