package com.rentazo.fa.data.chart.barcollection;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.LastBarChangeListener;
import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.PCDate;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.RsiDate;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarCollectionUtil;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.chartfx.HighLow;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyCollectionData;
import com.rentazo.fa.data.chart.bardata.BarDataFactory;
import com.rentazo.fa.event.SymbolListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.MarketHours;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

class BarCollectionImpl implements BarCollection {

    private String symbol;
    private final HistoryRequestOptions historyRequestOptions;
    private StudyCollectionData studyCollection = new StudyCollectionData();
    private int subscribeCount = 0;
    private boolean bListening = false;
    private SymbolData masterSymbolData;
    private NewTradeListener tradeListener;
    private NewOpenHighLowListener ohlListener;
    private int tradeBidAskTickType;
    private int totalEQVolWidths;
    private RsiDate startTime = new RsiDate();
    private RsiDate stopTime;
    private boolean listensForTrades = true;
    private boolean canAddTodaysData = true;
    private DataSource userData;
    // if completed is false it is ok too add more bars
    private boolean completed = false;// ie False means that the server is not done blasting the last
    // bar.. so the bar is incomplete.
    private int errorCode = 0;

    private List<BarData> list = Collections.synchronizedList(new ArrayList<>());
    private List<LastBarChangeListener> lastBarChangedListeners = new CopyOnWriteArrayList<>();

    private MinSinceOpenAD minSinceOpen = null;

    BarCollectionImpl() {
        historyRequestOptions = new HistoryRequestOptions();
    }

    BarCollectionImpl(DataSource userData, SymbolData symbolData, HistoryRequestOptions historyRequestOptions) {
        this.userData = userData;
        this.masterSymbolData = symbolData;
        if (symbolData != null) {
            symbol = symbolData.getSubscribedSymbolString();
            // minSinceOpen stays null without symbol data, and the intraday paths of
            // getNextBarTime and calculateNextTime call methods on it.
            minSinceOpen = (MinSinceOpenAD) symbolData.getAttribute(3855);
        } else {
            symbol = "";
        }
        this.historyRequestOptions = Objects.requireNonNull(historyRequestOptions);
        tradeListener = new NewTradeListener(this);
        ohlListener = new NewOpenHighLowListener(this);
    }

    @Override
    public RsiDate getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(RsiDate startTime) {
        this.startTime = startTime;
    }

    @Override
    public RsiDate getStopTime() {
        return stopTime;
    }

    @Override
    public void setStopTime(RsiDate stopTime) {
        this.stopTime = stopTime;
    }

    @Override
    public void setListensForTrades(boolean listensForTrades) {
        this.listensForTrades = listensForTrades;
    }

    @Override
    public boolean getListensForTrades() {
        return listensForTrades;
    }

    @Override
    public void setCanAddTodaysData(boolean canAddTodaysData) {
        this.canAddTodaysData = canAddTodaysData;
    }

    @Override
    public boolean getCanAddTodaysData() {
        return canAddTodaysData;
    }

    @Override
    public void listenForTrades() {
        // Nothing happens for a null or empty symbol or when trade listening is turned off.
        if (listensForTrades && symbol != null && symbol.length() > 0) {
            // subscribe() must come first; with a count of zero nothing is registered and
            // listening is not retried later.
            if (getSubscribeCount() > 0) {
                if (!bListening) {
                    // The three bits are ORed into the listener's existing mask, and bListening
                    // keeps the listeners from being registered twice.
                    int currentMask = tradeListener.getChangeTypeMask();
                    int newMask = currentMask | 4 | 8 | 0x10;
                    tradeListener.setChangeTypeMask(newMask);
                    UserData.getMasterUser().getPortfolio()
                            .addSymbolChangedListener(new SymbologyInfo(symbol), tradeListener);
                    EventRegistry.addListener("OpenHighLow" + symbol, ohlListener);
                }
                bListening = true;
            } else {
                StringOut.println("too late to listen for trades");
            }
        }

    }

    class NewOpenHighLowListener extends EREventListener {
        protected BarCollection barList;

        public NewOpenHighLowListener(BarCollection barList) {
            super(barList);
            this.barList = barList;
        }

        @Override
        public void doEvent(EventObject e) {

            // update the last bar from the open, high and low of the symbol
            if (!BarCollectionImpl.this.historyRequestOptions.isIntraDay()
                    && !BarCollectionImpl.this.historyRequestOptions.isTick()) {
                BarData lastBar = BarCollectionImpl.this.getLastBar();
                if (BarCollectionImpl.this.historyRequestOptions.isDaily()) {
                    // only daily bars take the open
                    long openPrice = BarCollectionImpl.this.masterSymbolData.getOpen();
                    lastBar.setOpen(openPrice);
                }
                // Daily bars take the symbol's day high, low and volume; longer bars only widen
                // their high and low, keeping the earlier days of the period.
                long highPrice = BarCollectionImpl.this.masterSymbolData.getHigh();
                long lowPrice = BarCollectionImpl.this.masterSymbolData.getLow();
                if (BarCollectionImpl.this.historyRequestOptions.isDaily()) {
                    lastBar.setHigh(highPrice);
                    lastBar.setLow(lowPrice);
                    long volume = BarCollectionImpl.this.masterSymbolData.getVolume();
                    lastBar.setVolume(volume);
                } else {
                    lastBar.isNewHigh(highPrice);
                    lastBar.isNewLow(lowPrice);
                }
                BarCollectionImpl.this.notifyLastBarChanged(barList, true);
            }
        }
    }

    /**
     * Returns true if the last bar's time in the List is after 0:30 of the current date.
     */
    @Override
    public boolean isLastBarFromTodayOrAfter() {

        boolean bLastBarIsToday = false;
        BarData lastBar = this.getLastBar();
        if (lastBar != null) {
            GregorianCalendar begOfDay = new NCalendar();
            begOfDay.set(GregorianCalendar.HOUR_OF_DAY, 0);
            begOfDay.set(GregorianCalendar.MINUTE, 30);
            begOfDay.set(GregorianCalendar.SECOND, 0);
            begOfDay.set(GregorianCalendar.MILLISECOND, 0);

            GregorianCalendar lastBarTime = lastBar.getTime();
            if (lastBarTime != null) {
                // Strictly after: a bar stamped exactly 00:30 does not count, and a bar with no
                // time gives false.
                if (lastBarTime.after(begOfDay)) {
                    bLastBarIsToday = true;
                }
            }
        }
        return bLastBarIsToday;
    }

    protected boolean needNewBar(GregorianCalendar tradeDate, BarData lastBar, boolean createIfNeeded,
                                 long newPrice, TradeBidAskInfo tradeInfo) {

        boolean bNewBar = true;
        // A synchronized list locks on itself, so holding it makes the check and the append one
        // step against other threads adding or clipping bars.
        synchronized (this.list) {
            GregorianCalendar nextBarTime = null;
            if (!this.historyRequestOptions.isTick()) {
                // a trade before the next bar time still belongs to the last bar
                nextBarTime = getNextBarTime(lastBar, null);
                if (tradeDate.before(nextBarTime)) {
                    bNewBar = false;
                }
            }
            boolean bSetLastBarInfo = false;
            GregorianCalendar keepTime = null;
            if (createIfNeeded) {
                if (bNewBar) {
                    lastBar = BarDataFactory.getInstance(this);
                    if (nextBarTime != null) {
                        lastBar.setTime(nextBarTime);
                    }
                    // addBar also clips the oldest bars, so indices taken before this call may
                    // shift.
                    addBar(lastBar);
                    bSetLastBarInfo = true;
                }
                // A filler bar from extendBarTo has no trades of its own; the first trade that
                // reaches it sets its prices from that trade and clears the flag, so this happens
                // once per filler bar.
                if (lastBar.isDuplicateBar()) {
                    bSetLastBarInfo = true;
                    lastBar.setDuplicateBar(false);
                    tradeDate = lastBar.getTime();
                    keepTime = tradeDate;
                }
            }
            if (bSetLastBarInfo) {
                setNewBarInfo(lastBar, tradeDate, newPrice, tradeInfo);
                if (keepTime != null) {
                    lastBar.setTime(keepTime);
                }
            }
        }
        return bNewBar;
    }

    /**
     * Sets info about a new bar.
     * 
     * @param lastBar
     * @param tradeDate
     * @param newPrice
     * @param tradeInfo
     */
    protected void setNewBarInfo(BarData lastBar, GregorianCalendar tradeDate, long newPrice,
                                 TradeBidAskInfo tradeInfo) {
        // The time is recomputed from the trade: intraday rounds up to the end of the bar that
        // holds the trade, tick mode uses the trade's time.
        GregorianCalendar nextBarTime = getNextBarTime(lastBar, tradeDate);
        lastBar.setTime(nextBarTime);
        lastBar.setOpen(newPrice);
        lastBar.setLow(newPrice);
        lastBar.setHigh(newPrice);
        lastBar.updateVolumes(tradeInfo.getSize());
        lastBar.setClose(newPrice);
        lastBar.setCenter(tradeInfo.getCenter());
    }

    /**
     * Define a new TradeListener that will listen for trades and set them into our BarList
     */
    private class NewTradeListener extends SymbolListener {
        protected BarCollection barList;

        public NewTradeListener(BarCollection barList) {
            this.barList = barList;
        }

        @Override
        public int getTradeBidAskFlag() {
            int tickFlag = 1;
            if (BarCollectionImpl.this.historyRequestOptions.isTick()) {
                tickFlag = BarCollectionImpl.this.historyRequestOptions.getFid();
                if (tickFlag == 0) {// no fid chosen yet
                    // just set back to trades
                    tickFlag = 1;
                }
            } else {
                tickFlag = super.getTradeBidAskFlag();
            }
            return tickFlag;
        }

        @Override
        public void doSymbolTradeBidAsk(TradeBidAskInfo tradeInfo) {
            try {
                PriceAD priceAD = tradeInfo.getPrice();
                int timeStamp = tradeInfo.getTimeStamp();
                BarData lastBar = getLastFilledBar();
                long newPrice = priceAD.getLongValue();
                // Outside tick mode a volume-only trade takes the last bar's close as its price,
                // so its volume is added at the existing close. In tick mode it keeps its own
                // price.
                if (tradeInfo.isForVolumeOnly()) {
                    // a volume-only trade keeps the last close as its price
                    if (!BarCollectionImpl.this.historyRequestOptions.isTick()) {
                        if (lastBar != null) {
                            newPrice = lastBar.getClose();
                        }
                    }
                }
                // A zero price is dropped entirely, including a volume-only trade that arrives
                // before any bar exists.
                if (newPrice != 0) {
                    // create a GregCal from the trade's timestamp
                    PCDate tradeDate = new PCDate(timeStamp);
                    boolean isNewBar = true;
                    if (tradeInfo.getIsNewInfo()) {
                        // Daily bars are never created from trades here; needNewBar only reports
                        // whether the trade lies past the last bar's next day, and the bar is then
                        // built or refreshed from the symbol's day snapshot.
                        boolean createNewBarIfNeeded = !BarCollectionImpl.this.historyRequestOptions.isDaily();
                        boolean filledByNeedNewBar = createNewBarIfNeeded && lastBar != null
                                && lastBar.isDuplicateBar();
                        isNewBar = needNewBar(tradeDate, lastBar, createNewBarIfNeeded, newPrice, tradeInfo);

                        // DONE HANDLE DUPS, ie more than one trade on the trade boundary.. ie 7:00pm to 7:01p...
                        // getLastBar should have the bar so add the difference to it.
                        if (BarCollectionImpl.this.historyRequestOptions.isDaily()) {

                            if (isNewBar) {
                                addTodaysData(null);
                            } else {
                                addTodaysData(lastBar);
                            }
                        } else {
                            // Here the trade falls inside the last bar, which is updated in place;
                            // a new bar or a filler bar was already filled by needNewBar.
                            if (!isNewBar && !filledByNeedNewBar) {
                                // now we have a new entry of information in
                                // tick data.. use the new info for the last
                                // bar.
                                if (!lastBar.hasOpenBeenSet()) {
                                    lastBar.setOpen(newPrice);
                                }
                                lastBar.isNewHigh(newPrice);
                                lastBar.isNewLow(newPrice);

                                lastBar.updateVolumes(tradeInfo.getSize());
                                lastBar.setClose(newPrice);
                            }
                        }
                        // TODO: change to 3 parms: chart collection, true if new
                        // bar, last bar modified
                        notifyLastBarChanged(barList, isNewBar);
                    } else {
                        // Set when addTodaysData found a zero open, high, low or close; an update
                        // that is not new info then retries the snapshot.
                        if (BarCollectionImpl.this.needsTodaysData) {// waiting for
                            // snapshot w/ open, high, low, and close on the
                            // symbol data.
                            addTodaysData(null);
                            notifyLastBarChanged(barList, isNewBar);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    protected long calcNewPrice(long newPrice, int priceBase) {
        return newPrice;
    }

    private boolean needsTodaysData = false;

    protected final static String DATA_RECEIVED_STRING = "DataReceivedEvent";

    protected int lastFilledBarIndex;

    @Override
    public void addTodaysData(BarData lastBar) {// this only works for data that has already been set into
        // symbol data
        if (MarketHours.isTodayATradingDay()) {
            if (masterSymbolData == null) {
                masterSymbolData = UserData.getMasterUser().getPortfolio().getSymbol(this.symbol);
            }
            if (masterSymbolData != null) {
                if (this.canAddTodaysData)
                {
                    int priceBase = masterSymbolData.getServerPriceBase();
                    long closePrice = masterSymbolData.getClose();
                    // calcNewPrice returns the price unchanged in this class and ignores the price
                    // base.
                    closePrice = calcNewPrice(closePrice, priceBase);
                    long openPrice = masterSymbolData.getOpen();
                    openPrice = calcNewPrice(openPrice, priceBase);
                    long lowPrice = masterSymbolData.getLow();
                    lowPrice = calcNewPrice(lowPrice, priceBase);
                    long highPrice = masterSymbolData.getHigh();
                    highPrice = calcNewPrice(highPrice, priceBase);
                    // Any zero price means the day snapshot is not complete yet; nothing is
                    // written and needsTodaysData makes the next update that is not new info
                    // retry.
                    if (closePrice == 0 || openPrice == 0 || lowPrice == 0 || highPrice == 0) {
                        this.needsTodaysData = true;
                    } else {
                        // With no bar given, a new bar stamped with today's bar time is appended;
                        // otherwise the given bar is overwritten. Volume and tick volume replace
                        // the bar's values rather than add to them.
                        if (lastBar == null) {
                            lastBar = BarDataFactory.getInstance(this);
                            addBar(lastBar);
                            GregorianCalendar today = BarCollectionUtil.calcTodaysBarTime();
                            lastBar.setTime(today);
                        }
                        lastBar.setOpen(openPrice);
                        lastBar.setLow(lowPrice);
                        lastBar.setHigh(highPrice);
                        lastBar.setClose(closePrice);
                        this.needsTodaysData = false;

                        lastBar.setVolume(masterSymbolData.getVolume());
                        lastBar.setTickVolume(masterSymbolData.getTickVolume());
                    }
                }
            }
        }
    }

    @Override
    public void updateWeeklyOrMonthlyBarWithTodaysData() {
        if (masterSymbolData == null) {
            masterSymbolData = UserData.getMasterUser().getPortfolio().getSymbol(this.symbol);
        }
        if (masterSymbolData != null) {

            // just the last bar.. add vol and set the close price
            BarData currentLastBar = this.getLastBar();
            if (currentLastBar != null) {
                // Low and high go through isNewLow and isNewHigh instead of being set, while the
                // close is overwritten.
                currentLastBar.isNewLow(this.masterSymbolData.getLow());
                currentLastBar.isNewHigh(this.masterSymbolData.getHigh());
                currentLastBar.setClose(this.masterSymbolData.getClose());
                // add volume
                long currentVolume = currentLastBar.getVolume();
                long todaysVolume = this.masterSymbolData.getVolume();
                // add in todays volume
                currentVolume += todaysVolume;
                currentLastBar.setVolume(currentVolume);

                // add tick in todays volume
                long currentTickVolume = currentLastBar.getTickVolume();
                long todaysTickVolume = this.masterSymbolData.getTickVolume();
                // add in todays tickVolume
                currentTickVolume += todaysTickVolume;
                currentLastBar.setTickVolume(currentTickVolume);

            }
        }
    }

    @Override
    public void addTodaysDataForNextBar() {

        if (masterSymbolData == null) {
            masterSymbolData = this.userData.getPortfolio().getSymbol(this.symbol);
        }
        if (masterSymbolData != null) {
            // then make a new bar
            BarData lastBar = BarDataFactory.getInstance(this);
            BarData currentLastBar = getLastBar();

            // The new bar is appended only when a last bar with a time exists; on an empty
            // collection it is filled but never added.
            if (currentLastBar != null) {
                GregorianCalendar currentLastBarTime = currentLastBar.getTime();
                if (currentLastBarTime != null) {
                    GregorianCalendar nextBarTime = getNextBarTime(currentLastBarTime, null);
                    lastBar.setTime(nextBarTime);
                    addBar(lastBar);
                }
            }
            // now add the data
            int priceBase = masterSymbolData.getServerPriceBase();
            long openPrice = masterSymbolData.getOpen();
            openPrice = calcNewPrice(openPrice, priceBase);
            lastBar.setOpen(openPrice);

            long lowPrice = masterSymbolData.getLow();
            lowPrice = calcNewPrice(lowPrice, priceBase);
            lastBar.setLow(lowPrice);

            long highPrice = masterSymbolData.getHigh();
            highPrice = calcNewPrice(highPrice, priceBase);
            lastBar.setHigh(highPrice);

            // The close here comes from the last trade, not from getClose as in addTodaysData.
            long closePrice = masterSymbolData.getLastTrade();
            closePrice = calcNewPrice(closePrice, priceBase);
            lastBar.setClose(closePrice);

            lastBar.setVolume(masterSymbolData.getVolume());
            lastBar.setTickVolume(masterSymbolData.getTickVolume());
        }
    }

    @Override
    public SymbolData getSymbolData() {

        return masterSymbolData;
    }

    /**
     * Finds the next bars time based on its input bar
     * 
     * @param inBar
     *            the bar to use to generate information from
     * @param tradeDate
     * @return the next bars time
     */
    @Override
    public GregorianCalendar getNextBarTime(BarData inBar, GregorianCalendar tradeDate) {
        GregorianCalendar nextTime = null;
        GregorianCalendar cal1970 = new NCalendar(1970, Calendar.JANUARY, 0);

        // The base is a copy, so advancing it never moves the bar's stored time.
        if (inBar != null) {
            GregorianCalendar barTime = inBar.getTime();
            if (barTime != null) {
                nextTime = (GregorianCalendar) barTime.clone();
            }// else return null
        } else {
            nextTime = cal1970;
        }

        switch (historyRequestOptions.getTimeInterval()) {
        case 1000: {
            // tick: if we have the tradeDate as input then set the
            // time dont increment the time.

            if (tradeDate != null) {
                // Tick mode returns the trade's own calendar, not a copy, and never advances the
                // base.
                nextTime = tradeDate;
            }

            break;
        }
        case 1001: {
            nextTime.add(Calendar.DATE, 1);
            break;
        }
        case 1002: {
            nextTime.add(Calendar.DATE, 7);
            break;
        }
        case 1003: {
            nextTime.add(Calendar.MONTH, 1);
            break;
        }
        case 1005: {
            // intraday: compute based on tradeDate, round to the bar size.
            if (tradeDate != null) {

                if (nextTime != null) {
                    // A base not after the 1970 calendar means there was no previous bar, so
                    // counting starts from the market start for the current time instead of from
                    // 1970.
                    if (!nextTime.after(cal1970)) {
                        // this is the start of the bars
                        long currentTheoBarTime = System.currentTimeMillis();
                        nextTime = minSinceOpen.getStartOfMarket(currentTheoBarTime);
                    }

                    // Bar times mark the end of their interval: seconds are dropped and whole bar
                    // sizes added until the time is no longer before the trade. For example, base
                    // 10:00, bar size 5 and a trade at 10:12 give 10:05, 10:10, then 10:15, and a
                    // trade at exactly 10:15 also lands on 10:15. The loop runs at least once, so
                    // the result is always at least one bar after the base.
                    do {
                        nextTime.set(Calendar.SECOND, 0);
                        nextTime.set(Calendar.MILLISECOND, 0);
                        nextTime.add(Calendar.MINUTE, historyRequestOptions.getBarSize());
                    } while (nextTime.before(tradeDate));

                }
            }

            break;
        }
        }
        return nextTime;
    }

    /**
     * Finds the next bars time based on the provided time
     * 
     * @param lastTime
     *            the bar to use to generate information from
     * @param tradeDate
     * @return the next bars time
     */
    @Override
    public GregorianCalendar getNextBarTime(GregorianCalendar lastTime, GregorianCalendar tradeDate) {
        // lastTime must not be null. Unlike the BarData overload, tick mode returns an unchanged
        // copy and ignores tradeDate, and intraday without a trade date returns the copy
        // unadvanced.
        GregorianCalendar nextTime = (GregorianCalendar) lastTime.clone();

        switch (historyRequestOptions.getTimeInterval()) {
        case 1000: {
            break;
        }
        case 1001: {
            nextTime.add(Calendar.DATE, 1);
            break;
        }
        case 1002: {
            nextTime.add(Calendar.DATE, 7);
            break;
        }
        case 1003: {
            nextTime.add(Calendar.MONTH, 1);
            break;
        }
        case 1005: {
            // intraday: compute based on tradeDate, round to the bar size.
            if (tradeDate != null) {
                do {
                    nextTime.set(Calendar.SECOND, 0);
                    nextTime.set(Calendar.MILLISECOND, 0);
                    nextTime.add(Calendar.MINUTE, historyRequestOptions.getBarSize());
                } while (nextTime.before(tradeDate));
            }

            break;
        }
        }
        return nextTime;
    }

    @Override
    public void addDataToBeginning(BarData inBar) {
        list.add(0, inBar);
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public void removeBarAt(int index) {
        // Out-of-range indices are ignored.
        if ((index >= 0) && (index < list.size())) {
            list.remove(index);
        }
    }

    @Override
    public void addBarAt(BarData bar, int index) {
        list.add(index, bar);
        int lastIndex = getLastFilledBarIndex();
        lastIndex++;
        setLastFilledBarIndex(lastIndex);
    }

    @Override
    public void addBar(BarData bar) {
        synchronized (list) {
            list.add(bar);
            clipUnrequestedBars();
        }
    }

    @Override
    public void clipUnrequestedBars() {
        if (historyRequestOptions != null) {
            if (!historyRequestOptions.isDaysRequest() && historyRequestOptions.isClippingBars()) {

                // NOT very efficient.. but we need back up the list..
                int numRequestedBars = historyRequestOptions.getNumOfBars();
                while (numRequestedBars < getFilledBarListSize() && numRequestedBars != 0) {
                    removeBarAt(0);
                }
            } else {
                if (historyRequestOptions != null && !historyRequestOptions.isClippingBars()) {
                    // not clipping: the request grows with every added bar
                    historyRequestOptions.setNumOfBars(historyRequestOptions.getNumOfBars() + 1);
                }
            }
        }
    }

    @Override
    public boolean isEmpty() {
        boolean rValue = false;
        // Only the symbol decides emptiness; a collection with a symbol and no bars is not empty.
        if (symbol.length() == 0) {
            rValue = true;
        }

        return rValue;
    }

    /*
     * Returns the BarData at the index. A negative index returns null; an index past the end returns
     * a new bar with the projected time, without adding it to the list.
     * 
     * @param index the index into the vector
     */
    @Override
    public BarData getBarAt(int index) {
        if (index < 0) {
            return null;
        }

        if (index >= list.size()) {
            GregorianCalendar lastBarTime = null;
            BarData lastBar = getLastBar();
            if (lastBar != null) {
                lastBarTime = lastBar.getTime();
                if (lastBarTime != null) {
                    // The copy keeps the stepping from moving the last bar's stored time.
                    lastBarTime = (GregorianCalendar) lastBarTime.clone();
                    if (lastBarTime != null) {
                        // FIXME: next time needs to be advanced to the proper daily time
                        // FIXME: proper time needs to use minSinceOpen to round to next nearest x-minute time
                        for (int i = list.size() - 1; i < index; i++) {
                            lastBarTime = calculateNextTime(lastBarTime);
                        }
                    }
                }
            }
            BarData barData = BarDataFactory.getInstance();
            barData.setTime(lastBarTime);// dont update the list !
            // return the next time in the series
            return barData;
        }
        return list.get(index);
    }

    @Override
    public long getTimeInMillisAt(int index) {
        long returnTime = 0;
        if (index >= 0) {
            BarData theBar = getBarAt(index);
            if (theBar != null) {
                returnTime = theBar.getTimeSeconds();
                // convert to millis
                returnTime *= 1000;
            }
        }
        return returnTime;
    }

    /**
     * Returns a GregorianCalendar of the time of the bar at the provided index
     * 
     * @param index
     *            the index into the vector
     * @return GregorianCalendar returns null if there is no bar at that index, or if the rquestest
     *         barIndex is in the future
     */
    @Override
    public GregorianCalendar getTimeAt(int index) {
        GregorianCalendar returnCal = null;
        if (index >= 0) {
            BarData theBar = getBarAt(index);
            if (theBar != null) {
                returnCal = theBar.getTime();
                if (returnCal != null) {
                    // A copy, so callers cannot move the bar's stored time.
                    returnCal = (GregorianCalendar) returnCal.clone();
                }
            }
        }
        return returnCal;
    }

    /**
     * Calculates the time stamp for the next bar without adding a bar to the series.
     * 
     * @param lastTime
     *            The time of the last bar in the series.
     * 
     * @return GregorianCalendar
     */
    protected GregorianCalendar calculateNextTime(GregorianCalendar lastTime) {
        // calulate the time and use the MarkeHours class to adjust it
        GregorianCalendar returnCalendar = (GregorianCalendar) lastTime.clone();
        int interval = historyRequestOptions.getTimeInterval();
        int calendarType = Calendar.DATE;
        int calendarIncrement = 1;
        switch (interval) {
        case 1001: {
            // advance to next day
            calendarType = Calendar.DATE;
            calendarIncrement = 1;
            break;
        }
        case 1002: {
            // advance to next week
            calendarType = Calendar.DATE;
            calendarIncrement = 7;
            break;
        }
        case 1003: {
            // advance to next month
            calendarType = Calendar.MONTH;
            calendarIncrement = 1;
            break;
        }
        case 1005: {
            // set the minutes
            calendarType = Calendar.MINUTE;
            calendarIncrement = historyRequestOptions.getBarSize();
            break;
        }
        case 1000: {
            // ticks are not advanced
            calendarType = Calendar.MINUTE;
            calendarIncrement = 0;
            break;
        }
        }
        if (calendarIncrement > 0) {
            returnCalendar.add(calendarType, calendarIncrement);
        }
        // Daily, weekly and monthly projections move forward a day at a time until MarketHours
        // reports a trading day, so a daily step onto a weekend keeps going.
        if ((interval != 1005) && (interval != 1000)) {
            // bump the date up until it's a legitimate trading day.
            while (!MarketHours.isATradingDay(returnCalendar)) {
                returnCalendar.add(Calendar.DATE, 1);
            }
        } else {
            // An intraday step that leaves market hours restarts at the market start plus one bar,
            // then always moves at least one day forward to a trading day. Ticks are never
            // advanced.
            if (interval == 1005) {
                // for intraday we need to be sure we're in the market hours
                boolean marketHours = minSinceOpen.isTimeInMarket(returnCalendar);
                if (!marketHours) {
                    // get the open time in millis and add to make next bar
                    long returnTime = minSinceOpen.getStartOfMarket(returnCalendar);
                    Date returnDate = returnCalendar.getTime();
                    returnDate.setTime(returnTime);
                    returnCalendar.setTime(returnDate);
                    returnCalendar.add(calendarType, calendarIncrement);

                    do {
                        returnCalendar.add(Calendar.DATE, 1);
                    } while (!MarketHours.isATradingDay(returnCalendar));
                }
            }
        }
        return returnCalendar;
    }

    @Override
    public BarData getLastBar() {
        // this gets the last bar that we've set so far, NOT the last bar based on market hours filters
        // (good for when we are asking for many bars forward and for setting them when the next one comes along from
        // the
        // trade listener)
        int lastIndex = list.size() - 1;
        BarData theBar = null;
        if (lastIndex >= 0) {
            theBar = list.get(lastIndex);
        }
        return theBar;
    }

    /**
     * Returns the tickTradeAsk flag value from TradeBidAskInfo
     * 
     * @return int the tickTradeAsk flag value
     */
    @Override
    public int getTradeBidAskTickType() {
        return tradeBidAskTickType;
    }

    /**
     * Sets the tickTradeAsk flag value for this bar list The flag is from TradeBidAskInfo
     * 
     * @param tradeBidAskTickType
     *            the tickTradeAsk flag value
     */
    @Override
    public void setTradeBidAskTickType(int tradeBidAskTickType) {
        this.tradeBidAskTickType = tradeBidAskTickType;
    }

    @Override
    public int getTotalEQVolWidths() {
        return totalEQVolWidths;
    }

    @Override
    public void setTotalEQVolWidths(int totalEQVolWidths) {
        this.totalEQVolWidths = totalEQVolWidths;
    }

    /**
     * Does nothing; no current bar is cached here.
     */
    @Override
    public void addCurrentBar() {
        // don't need to do anything
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public GregorianCalendar getStartDate() {
        // get last bar in the list.. as this is where our historical data is coming in...
        int lastIndex = list.size() - 1;
        // Reads the bar at the end of the list and needs a nonempty list, since getBarAt returns
        // null for index -1.
        BarData barData = getBarAt(lastIndex);
        return barData.getTime();
    }

    @Override
    public GregorianCalendar getEndDate() {
        BarData barData = getBarAt(0);
        return barData.getTime();
    }

    @Override
    public int getClosestIndex(long inCal, int startIndex) {
        long currentBarTime = 0;
        int foundIndex = -10;
        long prevTime = 0;
        // Scans backwards for the newest bar strictly before inCal; if the bar just after it is
        // exactly at inCal, that one is returned instead. Bars at 10:00, 10:05 and 10:10 searched
        // from index 2 give 1 for both 10:05 and 10:07. -10 means no earlier bar.
        for (int i = startIndex; foundIndex == -10 && i >= 0; i--) {
            BarData barData = getBarAt(i);
            currentBarTime = barData.getTimeSeconds();
            currentBarTime *= 1000;
            if (currentBarTime < inCal) {
                if (prevTime == inCal) {
                    foundIndex = i + 1;
                } else {
                    foundIndex = i;
                }
            }

            prevTime = currentBarTime;
        }
        return foundIndex;
    }

    @Override
    public int getClosestIndexAfter(long inCal, int startIndex) {
        long currentBarTime = 0;
        int foundIndex = -10;
        long prevTime = 0;
        // Returns the index after the newest bar strictly before inCal, which is the first bar at
        // or after it; this is startIndex + 1 when the start bar is already earlier. -10 means no
        // earlier bar.
        for (int i = startIndex; foundIndex == -10 && i >= 0; i--) {// the time AFTER the bar passed in is returned
            BarData barData = getBarAt(i);
            currentBarTime = barData.getTimeSeconds();
            currentBarTime *= 1000;

            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(currentBarTime);

            GregorianCalendar prevCal = new GregorianCalendar();
            prevCal.setTimeInMillis(prevTime);

            if (currentBarTime < inCal) {
                foundIndex = i + 1;
            }

            prevTime = currentBarTime;
        }
        return foundIndex;
    }

    @Override
    public int getClosestDate(GregorianCalendar inCal, int calendarType, int calendarTypeIncrement) {
        return getClosestDate(inCal, calendarType, calendarTypeIncrement, list.size() - 1);
    }

    /**
     * @param inCal
     *            date to look for. will be adjusted to the beginning of the period by calendarType
     * @param calendarType
     * @return int index of the first bar not before the date. -10 is returned if no bar is found
     */
    @Override
    public int getClosestDate(GregorianCalendar inCal, int calendarType, int calendarTypeIncrement, int startIndex) {
        GregorianCalendar tempCal = null;
        // inCal is first moved back to the start of its period: a year divisible by the increment,
        // a month whose zero-based number is divisible by it, or the Monday on or before it. With
        // increment 3, May 17 becomes April 1. For years and months the increment must not be
        // zero, as the modulo would throw.
        if (calendarType != Calendar.MINUTE) {
            tempCal = MarketHours.getStartOfCalendarDay(inCal);
            switch (calendarType) {
            case Calendar.YEAR: {
                tempCal.set(Calendar.DATE, 1);
                tempCal.set(Calendar.MONTH, 0);
                int year = tempCal.get(Calendar.YEAR);
                while (year % calendarTypeIncrement != 0) {
                    tempCal.add(Calendar.YEAR, -1);
                    year = tempCal.get(Calendar.YEAR);
                }
                break;
            }
            case Calendar.MONTH: {
                tempCal.set(Calendar.DATE, 1);
                int month = tempCal.get(Calendar.MONTH);
                while (month % calendarTypeIncrement != 0) {
                    tempCal.add(Calendar.MONTH, -1);
                    month = tempCal.get(Calendar.MONTH);
                }
                break;
            }
            case Calendar.WEEK_OF_YEAR: {
                // TODO: change this
                int dow = tempCal.get(Calendar.DAY_OF_WEEK);
                while (dow != Calendar.MONDAY) {
                    tempCal.add(Calendar.DAY_OF_MONTH, -1);
                    dow = tempCal.get(Calendar.DAY_OF_WEEK);
                }
                break;
            }
            }
        }

        GregorianCalendar currentBarTime = null;
        int foundIndex = -10;
        // The result is the first bar in the period, the one after the newest bar before its
        // start; -10 if no bar is earlier.
        for (int i = startIndex; foundIndex == -10 && i >= 0; i--) {// the time AFTER the bar passed in is returned
            BarData barData = getBarAt(i);
            currentBarTime = barData.getTime();
            if (currentBarTime != null && tempCal != null) {
                if (currentBarTime.before(tempCal)) {
                    foundIndex = i + 1;
                }
            }
        }
        return foundIndex;
    }

    private int binaryDateSearch(GregorianCalendar baseDate, int low, int high) {
        // computed this way so that low + high cannot overflow
        int mid = low + ((high - low) / 2);
        if (high <= low) {
            return mid;
        }

        BarData barData = getBarAt(mid);
        if (baseDate.equals(barData.getTime())) {
            return mid;
        }

        if (barData.getTime().after(baseDate)) {
            // Bars must be in ascending time order. Without an exact match the index where the
            // range closed is returned, never a not-found value, and it can equal size() when the
            // date is after every bar.
            return binaryDateSearch(baseDate, low, mid - 1);
        }

        if (barData.getTime().before(baseDate)) {
            return binaryDateSearch(baseDate, mid + 1, high);
        }

        // Reached when the instants are equal but equals fails, since Calendar.equals also
        // compares settings such as the time zone; the index is still a match.
        return mid;
    }

    @Override
    public int getIndex(GregorianCalendar inCal) {
        // use binary search to get the index, log(N)
        return binaryDateSearch(inCal, 0, list.size());
    }

    @Override
    public int countBars(GregorianCalendar startCal, GregorianCalendar endCal) {
        int i = getIndex(startCal);
        int j = getIndex(endCal);
        // Negative when endCal is earlier than startCal.
        return j - i;
    }

    @Override
    public GregorianCalendar addBars(GregorianCalendar inCal, int numOfBars) {// numOfBars can be positive or negtive
        GregorianCalendar returnDate = null;
        int index = getIndex(inCal);
        index += numOfBars;
        // Returns null when the shifted index falls outside the stored bars; projected bars are
        // not used. The result is a copy.
        if (index >= 0 && index < size()) {
            BarData barData = getBarAt(index);
            GregorianCalendar tempDate = barData.getTime();
            returnDate = (GregorianCalendar) tempDate.clone();
        }
        return returnDate;
    }

    @Override
    public HighLow getHighLow(int startIndex, int endIndex, HighLow highLow) {
        for (int i = startIndex; i <= endIndex; i++) {
            // make sure index is valid
            if (i >= 0 && i < list.size()) {
                BarData barData = list.get(i);
                if (barData != null) {
                    long bdHigh = barData.getHigh();
                    highLow.checkAndSetHigh(bdHigh);
                    long bdLow = barData.getLow();
                    // A low of 0 is treated as unset and skipped; highs are taken as they are.
                    if (bdLow != 0) {
                        highLow.checkAndSetLow(bdLow);
                    }
                }
            }
        }
        return highLow;
    }

    @Override
    public long getHighestHigh(int startIndex, int endIndex) {
        // Long.MIN_VALUE comes back when no index in the range holds a bar.
        long currentHigh = Long.MIN_VALUE;
        for (int i = startIndex; i <= endIndex; i++) {
            // make sure index is valid
            if (i >= 0 && i < list.size()) {
                BarData barData = list.get(i);
                if (barData != null) {
                    long bdHigh = barData.getHigh();
                    currentHigh = Math.max(bdHigh, currentHigh);
                }
            }
        }
        return currentHigh;
    }

    @Override
    public long getLowestLow(int startIndex, int endIndex) {
        // Long.MAX_VALUE comes back when no bar in the range has a nonzero low.
        long currentLow = Long.MAX_VALUE;
        for (int i = startIndex; i <= endIndex; i++) {
            // The bounds check and get are separate calls on the synchronized list, so it can
            // shrink in between; that case is printed and the index skipped.
            try {
                // make sure index is valid
                if (i >= 0 && i < list.size()) {
                    BarData barData = list.get(i);
                    if (barData != null) {
                        long bdLow = barData.getLow();
                        if (bdLow != 0) {
                            currentLow = Math.min(bdLow, currentLow);
                        }
                    }
                }
            } catch (IndexOutOfBoundsException ioe) {
                ioe.printStackTrace();
            }
        }
        return currentLow;
    }

    @Override
    public BarData getCurrentBar() {
        // Throws on an empty list, unlike getLastBar, which returns null.
        return list.get(list.size() - 1);
    }

    // ======================================================================
    // various implementations
    // ======================================================================
    @Override
    public StudyCollectionData getStudyCollection() {
        return studyCollection;
    }

    @Override
    public int getSubscribeCount() {
        return subscribeCount;
    }

    @Override
    public void subscribe() {
        subscribeCount++;
    }

    @Override
    public int unsubscribe() {
        subscribeCount--;
        return subscribeCount;
    }

    /**
     * Tells the collection that we no longer want trades.
     */
    @Override
    public void stopListening() {
        if (bListening) {
            if (tradeListener != null) {
                if (masterSymbolData != null) {
                    UserData.getMasterUser().getPortfolio()
                            .removeSymbolChangedListener(masterSymbolData, tradeListener);
                }
            }
            EventRegistry.removeListener("OpenHighLow" + symbol, ohlListener);
        }
    }

    @Override
    public void cleanup() {
        stopListening();
    }

    @Override
    public String calcDataReceivedEventString() {
        String symbolString = getSymbol();
        int interval = historyRequestOptions.getTimeInterval();
        int barSize = historyRequestOptions.getBarSize();
        int tradeBidAskTickType = getTradeBidAskTickType();
        int numOfDataPoints = historyRequestOptions.getNumOfBars();
        int numDays = historyRequestOptions.getNumOfDays();
        return BarCollectionUtil.calcDataReceivedEventString(symbolString, interval, barSize, numOfDataPoints, numDays,
                tradeBidAskTickType);
    }

    @Override
    public String calcHashKey() {
        int tradeBidAskTickType = getTradeBidAskTickType();
        // The tick type is part of the key, so collections that differ only in tick type get
        // separate keys.
        return BarCollectionUtil.calcHashKey(historyRequestOptions, tradeBidAskTickType);
    }

    @Override
    public void removeBufferBar() {
        // The last filled index is always size() - 1, so this removes the last bar whenever the
        // list is nonempty; an empty list is left as is.
        int lastFilledIndex = this.getLastFilledBarIndex();
        int size = size();
        if (size > lastFilledIndex) {
            removeBarAt(size - 1);
        }
    }

    @Override
    public BarData extendPreviousBar(int index, long inNewTime) {
        BarData barBefore = getPreviousBar(index);
        BarData returnBar = this.extendBarTo(barBefore, inNewTime);
        addBarAt(returnBar, index);
        return returnBar;
    }

    @Override
    public BarData extendPreviousBarToEnd(int index, long inNewTime) {
        BarData returnBar = null;
        // Holding the list lock makes the previous-bar lookup and the append one step.
        synchronized (list) {
            BarData barBefore = getPreviousBar(index);
            returnBar = this.extendBarTo(barBefore, inNewTime);
            addBar(returnBar);
        }
        return returnBar;
    }

    @Override
    public BarData getPreviousBar(int index) {
        BarData barBefore = null;
        // Index 0 falls back to bar 0 itself, an index past the end to the last bar, and an empty
        // list to a fresh bar, so the result is never null.
        if (index > 0 && index <= list.size()) {
            barBefore = list.get(index - 1);
        } else if (index == 0 && list.size() > 0) {
            barBefore = list.get(index);
        } else if (index > list.size() && list.size() > 0) {
            barBefore = list.get(list.size() - 1);
        } else {
            barBefore = BarDataFactory.getInstance(this);
        }
        return barBefore;
    }

    @Override
    public BarData extendBarTo(BarData inBar, long inNewTime) {
        BarData returnBar = BarDataFactory.getInstance(this);
        long closePrice = inBar.getClose();
        returnBar.setOpen(closePrice);
        returnBar.setHigh(closePrice);
        returnBar.setClose(inBar.getClose());
        returnBar.setLow(closePrice);
        returnBar.setVolume(0);
        returnBar.setTimeSeconds(inNewTime);
        // The filler bar is flat at the previous close with zero volume and is flagged duplicate,
        // so needNewBar resets it from the first trade that reaches it.
        returnBar.setDuplicateBar(true);
        return returnBar;
    }

    @Override
    public HistoryRequestOptions getHistoryRequestOptions() {
        return historyRequestOptions;
    }

    @Override
    public int getLastFilledBarIndex() {
        return size() - 1;
    }

    @Override
    public int getFilledBarListSize() {
        // The last filled index is always size() - 1, so this returns size() for a nonempty list
        // and -1, not 0, for an empty one.
        int index = getLastFilledBarIndex();
        if (size() > 0) {
            index++;
        }
        return index;
    }

    @Override
    public void setLastFilledBarIndex(int lastFilledBarIndex) {
        this.lastFilledBarIndex = lastFilledBarIndex;
    }

    @Override
    public BarData getLastFilledBar() {
        return getBarAt(getLastFilledBarIndex());
    }

    @Override
    public void completeTimes() {
        for (int i = 0; i < list.size(); i++) {
            BarData barData = list.get(i);
            GregorianCalendar time = barData.getTime();
            if (time != null) {
                // reading a field makes the calendar compute its fields
                time.get(Calendar.HOUR_OF_DAY);
            }
        }
    }

    @Override
    public void printTimes() {
        StringOut.println(getSymbol());
        for (int i = 0; i < list.size(); i++) {
            BarData barData = list.get(i);
            GregorianCalendar time = barData.getTime();
            if (time != null) {
                StringOut.print("bar:" + i + " ");
                Util.printTimeDate(time);
            }
        }
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the server's price base
     * 
     * @return the price base
     */
    @Override
    public int getNumberFormatPriceBase() {
        int numberFormatPriceBase = 0;
        if (masterSymbolData != null) {
            numberFormatPriceBase = masterSymbolData.getServerPriceBase();
        }
        return numberFormatPriceBase;
    }

    /**
     * Returns the server's price base.
     * 
     * @return the price base
     */
    @Override
    public int getServerPriceBase() {
        int numberFormatPriceBase = 0;
        if (masterSymbolData != null) {
            numberFormatPriceBase = masterSymbolData.getServerPriceBase();
        }
        return numberFormatPriceBase;
    }

    /**
     * Returns the display price base.
     * 
     * @return the price base
     */
    @Override
    public int getDisplayPriceBase() {
        int numberFormatPriceBase = 0;
        if (masterSymbolData != null) {
            numberFormatPriceBase = masterSymbolData.getDisplayPriceBase();
        }
        return numberFormatPriceBase;
    }

    @Override
    public void addLastBarChangedListener(LastBarChangeListener listener) {
        lastBarChangedListeners.add(listener);
    }

    @Override
    public void removeLastBarChangedListener(LastBarChangeListener listener) {
        lastBarChangedListeners.remove(listener);
    }

    protected void notifyLastBarChanged(BarCollection barList, boolean isNewBar) {
        // TODO: might want to notify on a separate thread?
        for (LastBarChangeListener listener : lastBarChangedListeners) {
            if (listener != null) {
                // exceptions should be handled in the class implementing the
                // Listener interface
                listener.lastBarChanged(barList, isNewBar);
            }
        }
    }

    /**
     * Returns an iterator of all of the BarData objects stored in this BarCollection.
     * 
     * @return
     */
    @Override
    public Iterator<BarData> iterator() {
        // The iterator comes from the synchronized list, so callers must hold the list's lock
        // while iterating.
        return list.iterator();
    }

    @Override
    public List<BarData> getList() {
        // This is the live list; adding through it skips clipping and notification.
        return list;
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public int compareTimeInBounds(GregorianCalendar inCal) {
        int inBounds = 0;
        BarData firstBar = getBarAt(0);
        BarData lastBar = getLastFilledBar();

        GregorianCalendar startTime = firstBar.getTime();
        GregorianCalendar stopTime = lastBar.getTime();

        // -1 before the first bar, 1 after the last filled bar, and 0 inside or when a bound has
        // no time.
        if (startTime != null && inCal.compareTo(startTime) < 0) {// to early
            inBounds = -1;
        } else if (stopTime != null && inCal.compareTo(stopTime) > 0) {
            inBounds = 1;
        } // else is within the bounds of the bar collection

        return inBounds;
    }

}
