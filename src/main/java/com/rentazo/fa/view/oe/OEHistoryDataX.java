/*
 * Turns a stream of order-entry execution messages into trade history, running totals and rolled
 * position rows for listeners. writeMessage is the entry point. Message 55 empties all state and
 * starts a refresh. Admitted trade messages (16) are computed, counted and summed into a per-key
 * history table, and overnight positions (89) are marked as carried; both are parked in per-side
 * temp lists keyed by symbol, security type and currency. Message 47 runs doLists, which matches
 * new buys against earlier shorts and new sells against earlier buys, then posts one summed row
 * per key between a begin and an end message. cancelMessage reverses a busted trade in the lists,
 * totals and history.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldQuantity;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEFilter;
import com.rentazo.fa.data.oe.OEFilterVector;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.HistoryFields;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.HistoryEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.event.oe.SummaryEvent;
import com.rentazo.fa.event.oe.TradeEvent;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.oe.listeners.HistoryListener;
import com.rentazo.fa.view.oe.listeners.PositionListener;
import com.rentazo.fa.view.oe.listeners.SummaryListener;
import com.rentazo.fa.view.oe.listeners.TradeListener;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Every list below is keyed by getMessageKey, while historyHash uses getKey. The temp lists mark
 * what arrived since the last doLists. The closed, cover and short-to-sell tables keep running
 * sums across doLists calls until message 55 empties them.
 */
public class OEHistoryDataX implements PositionNotifier, SummaryNotifier, TradedNotifier, OEListOwner
{
    /**
     * Labels and the view name are read from the resource handler once, when the class loads;
     * getViewName returns HISTORY_VIEW_NAME.
     */
    public static String EDIT_DONE_AWAY_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.edit.done.away");
    public static String REMOVE_DONE_AWAY_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.remove.done.away");
    public static String HISTORY_VIEW_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.history");

    /**
     * Column ids shared by every instance; getAllColumnFields hands out this same array.
     */
    private static Object[] columnfieldIDs = HistoryFields.allColumnfieldIDs;

    /**
     * The trade counters move through incTradesExecuted, and the money and quantity totals through
     * sumTotals and subtractTotals. Message 55 zeroes all seven.
     */
    private int totalBuys = 0;
    private int totalSells = 0;
    private double totalCommission = 0.0;
    private double totalMiscFee = 0.0;
    private int totalPosition = 0;
    private int totalOptionsContracts = 0;
    private int totalEquitiesPosition = 0;

    /**
     * Set by message 55 and cleared after message 47 has run doLists. While it is set,
     * writeMessage skips its per-message history notice, cancelMessage skips its doLists call, and
     * the roll methods take keys from their own lists instead of getEffectedSymbols.
     */
    private boolean refresh = false;

    /**
     * Main lists: the buys, sells and shorts kept per key. doLists merges the temp lists into them
     * and removes trades that matching has fully used.
     */
    private HashVector buyList = new HashVector(); //collectiion of buy trades.
    private HashVector sellList = new HashVector(); //collectiion of sell trades.
    private HashVector shortList = new HashVector(); //collectiion of short trades.

    /**
     * Trades received since the last doLists. doLists merges them into the main lists, uses them
     * to choose which trades to match, and clears them at the end.
     */
    private HashVector buyListTemp = new HashVector(); //buyList after an update.
    private HashVector sellListTemp = new HashVector(); //sellList after an update.
    private HashVector shortListTemp = new HashVector(); //shortList after an update.

    /**
     * Closed pieces cut by coverSell during one doLists. They are rolled into closedHash and then
     * cleared, so each piece is summed once.
     */
    private HashVector closedList = new HashVector(); //list that should hold the currect closed positions.
    /**
     * Closed pieces from coverShort (buys covering earlier shorts) and from coverSellShort (shorts
     * against earlier buys); both are cleared after each roll.
     */
    private OEFilterVector buyCoverList = new OEFilterVector();
    private OEFilterVector shortToSellList = new OEFilterVector();

    /**
     * Symbol-keyed running sums of closed pieces. They keep their totals across doLists calls, so
     * each roll adds only the new pieces and then re-posts the whole table.
     */
    private Hashtable<String, OEMessage> closedHash = new Hashtable<String, OEMessage>();
    private Hashtable<String, OEMessage> shortToSellHash = new Hashtable<String, OEMessage>();
    private Hashtable<String, OEMessage> coverHash = new Hashtable<String, OEMessage>();
    /**
     * History rows keyed by getKey; each row is the sum of every counted trade for that key.
     */
    private Hashtable<String, OEMessage> historyHash = new Hashtable<String, OEMessage>();
    /**
     * Keys of historyHash, each held once in first-seen order; getTraded and the history event
     * read the rows through this list.
     */
    private Vector<String> historyHashKeys = new Vector<String>(); //Using this for tradeListener to get pos.

    /**
     * Keys whose stored trade was reduced by a bust. getEffectedSymbols adds them so the next
     * non-refresh roll re-sums those keys, and doLists clears them.
     */
    private Vector<String> changedKeys = new Vector<String>();

    /**
     * Last values seen in fields 180, 191 and 4417 of a counted message. sumTotals overwrites
     * these values rather than adding to them, and subtractTotals leaves them alone.
     */
    protected double currentBuyingPower = 0.0;
    protected double intraDayBuyingPower = 0.0;
    protected double companyBuyingPower = 0.0;
    /**
     * Set by message 75, but only when that message is an account message.
     */
    protected OEMessageAccount accountInfo = null;

    /**
     * overNightDataOnly makes allow reject every trade, so only overnight (89) messages reach the
     * lists. doneAwayDataOnly admits only done-away trades, drops overnight messages and keys
     * history by client id. When either flag is set, isFiltered accepts every message.
     */
    protected boolean overNightDataOnly = false;
    protected boolean doneAwayDataOnly = false;
    /**
     * keySymbolSideDest switches getKey to symbol, side, destination and type. treatSellAsShort
     * lets convertSellsToShort retype sells as shorts.
     */
    protected boolean keySymbolSideDest = false;
    protected boolean originalOrderID = false;
    protected boolean treatSellAsShort = true;

    /**
     * One listener list per kind; each notify method calls its listeners in registration order on
     * the caller's thread.
     */
    ArrayList<PositionListener> positionListeners = new ArrayList<PositionListener>();
    ArrayList<SummaryListener> summaryListeners = new ArrayList<SummaryListener>();
    ArrayList<TradeListener> tradeListeners = new ArrayList<TradeListener>();
    ArrayList<HistoryListener> executionHistoryListeners = new ArrayList<HistoryListener>();

    /**
     * With no filter, filteredMessage answers false, so unless an only-flag is set nothing counts
     * toward totals, trade counters or history. doLists also locks on this object.
     */
    OEFilter filterData;

    /**
     * Leaves the field defaults: both only-flags and keySymbolSideDest off, sells treated as
     * shorts, and no filter.
     */
    public OEHistoryDataX()
    {
    }

    public OEHistoryDataX(boolean showOverNightOnly, boolean showDoneAwayOnly, boolean keySymbolSideDest, boolean originalOrderID, boolean treatSellAsShort)
    {
        // setDefaults does not touch treatSellAsShort, so it is set on its own line.
        setDefaults(showOverNightOnly, showDoneAwayOnly, keySymbolSideDest, originalOrderID);
        setTreatSellAsShort(treatSellAsShort);
    }

    public void setDefaults(boolean showOverNightOnly, boolean showDoneAwayOnly, boolean keySymbolSideDest, boolean originalOrderID)
    {
        overNightDataOnly = showOverNightOnly;
        doneAwayDataOnly = showDoneAwayOnly;
        this.keySymbolSideDest = keySymbolSideDest;
        this.originalOrderID = originalOrderID;
    }

    public void setTreatSellAsShort(boolean treatSellAsShort)
    {
        this.treatSellAsShort = treatSellAsShort;
    }

    public void setFilter(OEFilter filterData)
    {
        this.filterData = filterData;
    }

    public OEFilter getFilter()
    {
        return filterData;
    }

    /**
     * True only when a filter is set and it matches the message; a null filter therefore counts
     * nothing.
     */
    protected boolean filteredMessage(OEMessage message)
    {
        boolean filtered = false;
        if (filterData != null)
        {
            filtered = filterData.isMatch(message);
        }
        return filtered;
    }

    public String getViewName()
    {
        return HISTORY_VIEW_NAME;
    }

    /**
     * Undoes sumTotals for a busted trade. The same summed fields are taken off, while the buying
     * power values, which sumTotals overwrites, are left alone.
     */
    private void subtractTotals(OEMessage message)
    {
        if (isFiltered(message))
        {
            OEField field = message.findField(65284);
            if (field instanceof OEFieldLong)
            {
                totalPosition -= ((OEFieldLong) field).getInteger();
            }

            field = message.findField(65309);
            if (field instanceof OEFieldDouble)
            {
                totalCommission -= ((OEFieldDouble) field).getDouble();
            }

            field = message.findField(131);
            if (field instanceof OEFieldDouble)
            {
                totalMiscFee -= ((OEFieldDouble) field).getDouble();
            }

            // Options and equities keep separate quantity totals, so a message changes exactly one
            // of them.
            if (message.isOption())
            {
                field = message.findField(65369);
                if (field instanceof OEFieldLong)
                {
                    totalOptionsContracts -= ((OEFieldLong) field).getInteger();
                }
            }
            else
            {
                field = message.findField(65376);
                if (field instanceof OEFieldLong)
                {
                    totalEquitiesPosition -= ((OEFieldLong) field).getInteger();
                }
            }
        }
    }

    /**
     * Adds a counted message's position, commission and misc fee to the totals and copies any
     * buying power fields it carries. Example: trades with positions 100 and 50 and commissions
     * 1.0 and 0.5 leave totalPosition at 150 and totalCommission at 1.5.
     */
    private void sumTotals(OEMessage message)
    {
        if (isFiltered(message))
        {
            OEField field = message.findField(65284);
            if (field instanceof OEFieldLong)
            {
                totalPosition += ((OEFieldLong) field).getInteger();
            }

            field = message.findField(65309);
            if (field instanceof OEFieldDouble)
            {
                totalCommission += ((OEFieldDouble) field).getDouble();
            }

            field = message.findField(131);
            if (field instanceof OEFieldDouble)
            {
                totalMiscFee += ((OEFieldDouble) field).getDouble();
            }

            // Buying power fields replace the stored value, so the last counted message wins.
            field = message.findField(180);
            if (field instanceof OEFieldDouble)
            {
                currentBuyingPower = ((OEFieldDouble) field).getDouble();
            }

            field = message.findField(191);
            if (field instanceof OEFieldDouble)
            {
                intraDayBuyingPower = ((OEFieldDouble) field).getDouble();
            }

            field = message.findField(4417);
            if (field instanceof OEFieldDouble)
            {
                companyBuyingPower = ((OEFieldDouble) field).getDouble();
            }

            if (message.isOption())
            {
                field = message.findField(65369);
                if (field instanceof OEFieldLong)
                {
                    totalOptionsContracts += ((OEFieldLong) field).getInteger();
                }
            }
            else
            {
                field = message.findField(65376);
                if (field instanceof OEFieldLong)
                {
                    totalEquitiesPosition += ((OEFieldLong) field).getInteger();
                }
            }
        }
    }

    /**
     * Adds the new cover pieces that pass the filter into coverHash, then posts every cover row,
     * converted to averages, to the position listeners. Nothing is posted when buyCoverList is
     * empty. The table keeps totals rather than averages, so later calls can keep summing into it.
     */
    private Hashtable<String, OEMessage> rollCoverPositions(Hashtable<String, OEMessage> coverHash, OEFilter filter)
    {
        int listCount = buyCoverList.size();
        if (listCount > 0)
        {
            Enumeration<?> enumeration = buyCoverList.elements(filter);
            while (enumeration.hasMoreElements())
            {
                Object obj = enumeration.nextElement();
                if (obj instanceof OEMessage)
                {
                    // addToHash changes the piece it is given, so it gets a copy; it turns entry
                    // and exit into totals and sums them by symbol.
                    addToHash(coverHash, ((OEMessage) obj).copy());
                }
            }

            Vector<OEMessage> messages = new Vector<OEMessage>();
            // Each row is copied, so only the copy becomes averages and coverHash keeps its sums.
            enumeration = coverHash.elements();
            while (enumeration.hasMoreElements())
            {
                OEMessage message = ((OEMessage) enumeration.nextElement()).copy();
                double aveEntry = ((OEFieldPrice) message.findField(65298)).getBasePrice(); //ave entry
                double aveExit = ((OEFieldDouble) message.findField(62)).getDouble(); //ave exit
                double profit = ((OEFieldDouble) message.findField(65299)).getDouble(); //profit
                int pos = ((OEFieldLong) message.findField(65284)).getInteger(); //position
                double cost = aveEntry; //total cost for ave entry
                // Return is figured from totals before the averages are taken. Example: entry
                // totals 1000 and 600 give a cost of 1600. A profit of 160 is then a 10 percent
                // return, and with position 150 the average entry is 1600 / 150, about 10.67.
                double percentReturn = (profit / cost) * 100.0;
                aveEntry = aveEntry / pos; //actual ave entry
                aveExit = aveExit / pos; //actual ave exit
                int overNightPos = 0;
                OEField field = message.findField(65319);
                if (field instanceof OEFieldLong)
                {
                    overNightPos = ((OEFieldLong) field).getInteger();
                }

                // Overnight contracts are the carried quantity over the contract multiplier, using
                // integer division: 500 carried at multiplier 100 gives 5.
                if (message.isOption())
                {
                    int multiplier = OEUtil.getOptionsContractMultiplier(message);
                    int options = overNightPos / multiplier;
                    message.replaceField(new OEFieldLong(65378, options));
                }

                // Field 65322 holds today's entry total. Dividing it by today's part (position
                // minus carry) gives today's average. Example: position 150, carry 100 and total
                // 600 give 600 / 50 = 12. With no part from today, the total is kept as the value.
                field = message.findField(65322); //ave entry day
                if (field instanceof OEFieldDouble)
                {
                    double dayEntry = ((OEFieldDouble) field).getDouble();
                    int todaysPos = pos - overNightPos;
                    if (todaysPos > 0)
                    {
                        dayEntry = dayEntry / todaysPos;
                    }
                    message.replaceField(new OEFieldPrice(65322, dayEntry, message)); //ave entry day total
                }

                message.replaceField(new OEFieldDouble(65297, cost)); //total cost for ave entry replace ave entry
                message.replaceField(new OEFieldDouble(65306, percentReturn)); //% return
                message.replaceField(new OEFieldPrice(65298, aveEntry, message)); //ave entry
                message.replaceField(new OEFieldPrice(62, aveExit, message)); //ave exit
                // Cover rows go out with trade type 99 and under the same 61696 type as closed
                // rows from postRolledClosedPositions, carrying the old type's data.
                message.replaceField(new OEFieldTradeType(99));
                message.setType(new OEFieldLong(61696, message.getType().getData()));
                messages.addElement(message);
            }
            UpdateReceivedEvent updateEvent = new UpdateReceivedEvent(this, messages);
            notifyPositionListeners(new PositionEvent(updateEvent));
        }
        return coverHash;
    }

    /**
     * Sum the short trades into one position per key and post them to the position listeners.
     */
    private Hashtable<String, OEMessage> rollShortPositions(OEFilter filter)
    {
        // A fresh table on each call: unlike closed and cover rows, short rows are re-summed from
        // shortList for every key in play.
        Hashtable<String, OEMessage> shortHash = new Hashtable<String, OEMessage>();

        Enumeration<?> keyEnum;
        // Outside a refresh, every key touched by new trades or busts is re-rolled; during a
        // refresh, only keys with new shorts are.
        if (!refresh)
        {
            keyEnum = getEffectedSymbols();
        }
        else
        {
            keyEnum = shortListTemp.keys(); //use symbols affected by shorts
        }

        while (keyEnum.hasMoreElements())
        {
            String key = (String) keyEnum.nextElement();
            // The lookup goes to shortList, which already holds the merged temp trades, so a row
            // sums every listed short for the key, not just the new ones.
            OEFilterVector tradeList = (OEFilterVector) shortList.get(key); //use symbols affected by shorts
            if (tradeList != null) //sanity check.
            {
                Enumeration<?> tradeEnum = tradeList.elements(filter);
                while (tradeEnum.hasMoreElements())
                {
                    OEMessage shortMessage = ((OEMessage) tradeEnum.nextElement()).copy();

                    double priceTrade = 0.0;
                    // The price may arrive as a price field or as a plain double; any other type
                    // leaves it at 0.
                    OEField priceField = shortMessage.findField(62);
                    if (priceField instanceof OEFieldPrice)
                    {
                        priceTrade = ((OEFieldPrice) priceField).getBasePrice();
                    }
                    else if (priceField instanceof OEFieldDouble)
                    {
                        priceTrade = ((OEFieldDouble) priceField).getDouble();
                    }
                    try
                    {
                        // Field 62 first holds the unit price, then setDouble turns it into the
                        // total: 200 at 5 gives 1000. Summed rows therefore hold total cost, which
                        // is divided back out below.
                        OEFieldPrice entryF = new OEFieldPrice(62, priceTrade, shortMessage); //ave exit = ave entry for the short trades.
                        // Copying the position field fails when the trade has none; the catch
                        // below then leaves that trade out.
                        OEFieldLong posF = new OEFieldLong(shortMessage.findField(65284)); //position
                        double cost = posF.getInteger() * entryF.getBasePrice(); //total cost for ave entry
                        entryF.setDouble(cost);

                        shortMessage.replaceField(entryF);
                        shortMessage.replaceField(posF);

                        // Option rows carry a contract count: 300 at multiplier 100 gives 3.
                        if (shortMessage.isOption())
                        {
                            int multiplier = OEUtil.getOptionsContractMultiplier(shortMessage);
                            int options = posF.getInteger() / multiplier;
                            shortMessage.replaceField(new OEFieldLong(65369, options));
                        }
                        // Overnight (89) messages get no day entry total, so the day average
                        // covers only trades from today.
                        if (shortMessage.getID() != 89)
                        {
                            shortMessage.replaceField(new OEFieldPrice(65322, cost, shortMessage)); //ave entry day total
                        }
                        // The first trade for a key is stored as a deep copy, so summing later
                        // trades into it leaves the listed trade unchanged.
                        if (shortHash.containsKey(key))
                        {
                            OEMessage existingMessage = shortHash.get(key);
                            addClosedPosFields(existingMessage, shortMessage);
                        }
                        else
                        {
                            shortHash.put(key, shortMessage.deepCopy());
                        }
                    }
                    catch (Exception ex)
                    {
                        // A trade that fails is left out of the row; the trace is printed only
                        // above debug level 1.
                        if (OEDebug.debug > 1)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        Enumeration<OEMessage> enumeration = shortHash.elements();
        if (enumeration.hasMoreElements())
        {
            Vector<OEMessage> messages = new Vector<OEMessage>();
            while (enumeration.hasMoreElements())
            {
                OEMessage message = enumeration.nextElement();
                // Divides the summed total back into an average. Example: shorts of 200 at 5 and
                // 100 at 6 give a total of 1600 over position 300, so the average entry is about
                // 5.33.
                double aveEntry = ((OEFieldPrice) message.findField(62)).getBasePrice();//ave Entry for a short is ave exit from the real order
                int pos = ((OEFieldLong) message.findField(65284)).getInteger(); //position
                double cost = aveEntry; //total cost for ave entry
                aveEntry = aveEntry / pos; //actual ave entry

                message.replaceField(new OEFieldDouble(65297, cost)); //total cost for ave entry
                message.replaceField(new OEFieldPrice(65298, aveEntry, message)); //ave entry
                int overNightPos = 0;
                OEField field = message.findField(65319);
                if (field instanceof OEFieldLong)
                {
                    overNightPos = ((OEFieldLong) field).getInteger();
                }
                if (message.isOption())
                {
                    int multiplier = OEUtil.getOptionsContractMultiplier(message);
                    int options = overNightPos / multiplier;
                    message.replaceField(new OEFieldLong(65378, options));
                }
                field = message.findField(65322); //ave entry day
                if (field instanceof OEFieldDouble)
                {
                    double dayEntry = ((OEFieldDouble) field).getDouble();
                    int todaysPos = pos - overNightPos;
                    if (todaysPos > 0)
                    {
                        dayEntry = dayEntry / todaysPos;
                    }
                    message.replaceField(new OEFieldPrice(65322, dayEntry, message)); //ave entry day total
                }
                // Short rows go out under type 61705, open rows under 61697 and closed rows under
                // 61696, so each kind of row has its own type.
                message.setType(new OEFieldLong(61705, message.getType().getData()));
                messages.addElement(message);
            }
            UpdateReceivedEvent updateEvent = new UpdateReceivedEvent(this, messages);
            notifyPositionListeners(new PositionEvent(updateEvent));
        }
        return shortHash;
    }

    /**
     * Appends each element not already present, tested with equals, and returns the same vector it
     * was given.
     */
    private Vector<Object> addUniqueToVector(Vector<Object> vect, Enumeration<?> enumeration)
    {
        while (enumeration.hasMoreElements())
        {
            Object obj = enumeration.nextElement();
            if (!vect.contains(obj))
            {
                vect.add(obj);
            }
        }
        return vect;
    }

    /**
     * The union of the keys of the three temp lists and changedKeys, each key once, in that order.
     */
    private Enumeration<?> getEffectedSymbols()
    {
        Vector<Object> symbolList = new Vector<Object>();
        addUniqueToVector(symbolList, buyListTemp.keys());
        addUniqueToVector(symbolList, sellListTemp.keys());
        addUniqueToVector(symbolList, shortListTemp.keys());
        addUniqueToVector(symbolList, changedKeys.elements());
        return symbolList.elements();
    }

    /**
     * Sum the buy trades into one open position per key and post them to the position listeners.
     */
    private Hashtable<String, OEMessage> rollOpenPositions(OEFilter filter) //calculate ave entry for the position
    {
        // Works in the same two passes as rollShortPositions, but over buyList. The first pass
        // sums each key's listed buys into one row that holds totals. The second turns those
        // totals into averages and posts the rows.
        Hashtable<String, OEMessage> openHash = new Hashtable<String, OEMessage>();

        Enumeration<?> keyEnum;
        if (!refresh)
        {
            keyEnum = getEffectedSymbols();
        }
        else
        {
            // During a refresh, only keys with new buys are rolled.
            keyEnum = buyListTemp.keys(); //use symbols affected by buys.
        }

        while (keyEnum.hasMoreElements())
        {
            String key = (String) keyEnum.nextElement();
            OEFilterVector tradeList = (OEFilterVector) buyList.get(key); //use symbols affected by buys.
            if (tradeList != null) //sanity check.
            {
                Enumeration<OEMessage> tradeEnum = tradeList.elements(filter);
                while (tradeEnum.hasMoreElements())
                {
                    OEMessage buyMessage = tradeEnum.nextElement().copy();
                    try
                    {
                        double priceTrade = 0.0;
                        OEField priceField = buyMessage.findField(62);
                        if (priceField instanceof OEFieldPrice)
                        {
                            priceTrade = ((OEFieldPrice) priceField).getBasePrice();
                        }
                        else if (priceField instanceof OEFieldDouble)
                        {
                            priceTrade = ((OEFieldDouble) priceField).getDouble();
                        }
                        OEFieldPrice entryF = new OEFieldPrice(62, priceTrade, buyMessage); //ave exit = ave entry for the buy trades.
                        OEFieldLong posF = new OEFieldLong(buyMessage.findField(65284)); //position
                        // Total cost of this trade: 100 at 10 gives 1000, which setDouble then
                        // stores in field 62.
                        double cost = posF.getInteger() * entryF.getBasePrice(); //total cost for ave entry
                        entryF.setDouble(cost);

                        buyMessage.replaceField(entryF);
                        buyMessage.replaceField(posF);
                        if (buyMessage.isOption())
                        {
                            int multiplier = OEUtil.getOptionsContractMultiplier(buyMessage);
                            int options = posF.getInteger() / multiplier;
                            buyMessage.replaceField(new OEFieldLong(65369, options));
                        }
                        if (buyMessage.getID() != 89) //no day entry price for overnight positions.
                        {
                            buyMessage.replaceField(new OEFieldPrice(65322, cost, buyMessage)); //ave entry day total
                        }
                        if (openHash.containsKey(key))
                        {
                            OEMessage existingMessage = openHash.get(key);
                            addClosedPosFields(existingMessage, buyMessage);
                        }
                        else
                        {
                            openHash.put(key, buyMessage.deepCopy());
                        }
                    }
                    catch (Exception ex)
                    {
                        if (OEDebug.debug > 1)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        Enumeration<?> enumeration = openHash.elements();
        if (enumeration.hasMoreElements())
        {
            Vector<OEMessage> messages = new Vector<OEMessage>();
            while (enumeration.hasMoreElements())
            {
                OEMessage message = (OEMessage) enumeration.nextElement();
                // Example: buys of 100 at 10 and 50 at 12 sum to 1600 over 150, so the average
                // entry is about 10.67 and the total cost stays 1600.
                double aveEntry = ((OEFieldPrice) message.findField(62)).getBasePrice();
                int pos = ((OEFieldLong) message.findField(65284)).getInteger(); //position
                double cost = aveEntry; //total cost for ave entry
                aveEntry = aveEntry / pos; //actual ave entry

                message.replaceField(new OEFieldDouble(65297, cost)); //total cost for ave entry
                message.replaceField(new OEFieldPrice(65298, aveEntry, message)); //ave entry
                // Carry comes only from overnight messages through addCarryPosition; a row without
                // it counts as bought today in full.
                int overNightPos = 0;
                OEField field = message.findField(65319);
                if (field instanceof OEFieldLong)
                {
                    overNightPos = ((OEFieldLong) field).getInteger();
                }
                if (message.isOption())
                {
                    int multiplier = OEUtil.getOptionsContractMultiplier(message);
                    int options = overNightPos / multiplier;
                    message.replaceField(new OEFieldLong(65378, options));
                }
                field = message.findField(65322); //ave entry day
                if (field instanceof OEFieldDouble)
                {
                    double dayEntry = ((OEFieldDouble) field).getDouble();
                    // Example: with 100 carried and 50 bought today at 12, the day total is 600,
                    // so the day average is 600 / 50 = 12.
                    int todaysPos = pos - overNightPos;
                    if (todaysPos > 0)
                    {
                        dayEntry = dayEntry / todaysPos;
                    }
                    message.replaceField(new OEFieldPrice(65322, dayEntry, message)); //ave entry day total
                }
                // Open rows get type 61697, carrying the old type's data.
                message.setType(new OEFieldLong(61697, message.getType().getData()));
                messages.addElement(message);
            }
            UpdateReceivedEvent updateEvent = new UpdateReceivedEvent(this, messages);
            notifyPositionListeners(new PositionEvent(updateEvent));
        }

        return openHash;
    }

    /**
     * Posts a type 2 message whose type value is messageId, with an optional extra field. In
     * doLists it opens the batch of rolled rows, with field 55 set to 1 during a refresh and 0
     * otherwise.
     */
    private void sendBeginMessage(int messageId, OEField field)
    {
        OEMessage message = OEMessageFactory.createOEMessage(2);
        message.setType(new OEFieldLong(2, messageId));
        if (field != null)
        {
            message.addField(field);
        }
        UpdateReceivedEvent updateEvent = new UpdateReceivedEvent(this, message);
        notifyPositionListeners(new PositionEvent(updateEvent));
    }

    /**
     * Posts a type 3 message that closes the batch opened by sendBeginMessage.
     */
    private void sendEndMessage(int messageId)
    {
        OEMessage message = OEMessageFactory.createOEMessage(3);
        message.setType(new OEFieldLong(3, messageId));
        UpdateReceivedEvent updateEvent = new UpdateReceivedEvent(this, message);
        notifyPositionListeners(new PositionEvent(updateEvent));
    }

    /**
     * Turns symbol-keyed closed sums into averages and a return, and posts them all in one event.
     * It works on copies, so the table keeps its totals. Example: 100 bought at 10 and sold at 12
     * give entry total 1000, exit total 1200, profit 200, a 20 percent return, and averages of 10
     * and 12.
     */
    private void postRolledClosedPositions(Hashtable<String, OEMessage> closedHash)
    {
        Enumeration<?> enumeration = closedHash.elements();
        if (enumeration.hasMoreElements())
        {
            Vector<OEMessage> messages = new Vector<OEMessage>();
            while (enumeration.hasMoreElements())
            {
                OEMessage message = ((OEMessage) enumeration.nextElement()).copy();
                double aveEntry = ((OEFieldPrice) message.findField(65298)).getBasePrice(); //ave entry
                double aveExit = ((OEFieldPrice) message.findField(62)).getBasePrice(); //ave exit
                double profit = ((OEFieldDouble) message.findField(65299)).getDouble(); //profit
                int pos = ((OEFieldLong) message.findField(65284)).getInteger(); //position
                double cost = aveEntry; //total cost for ave entry
                double percentReturn = (profit / cost) * 100.0;
                aveEntry = aveEntry / pos; //actual ave entry
                aveExit = aveExit / pos; //actual ave exit

                // Today's average entry divides the day total by the part of the position that was
                // not carried: a day total of 500 with position 150 and carry 100 gives 10.
                OEFieldDouble aveEntryDayF = (OEFieldDouble) message.findField(65322);
                if (aveEntryDayF != null)
                {
                    int carry = 0; //yesterdays pos
                    OEFieldLong carryPosition = (OEFieldLong) message.findField(65319);
                    if (carryPosition != null)
                    {
                        carry = carryPosition.getInteger();
                    }
                    double aveEntryDay = (aveEntryDayF.getDouble() / (pos - carry));
                    message.replaceField(new OEFieldPrice(65322, aveEntryDay, message)); //todays entry - subtract carry from pos
                }
                message.replaceField(new OEFieldDouble(65297, cost)); //total cost for ave entry
                message.replaceField(new OEFieldDouble(65306, percentReturn)); //% return
                message.replaceField(new OEFieldPrice(65298, aveEntry, message)); //ave entry
                message.replaceField(new OEFieldPrice(62, aveExit, message)); //ave exit
                // Closed rows carry type 61696, wrapping the old type's data.
                message.setType(new OEFieldLong(61696, message.getType().getData()));
                messages.addElement(message);
            }
            UpdateReceivedEvent updateEvent = new UpdateReceivedEvent(this, messages);
            notifyPositionListeners(new PositionEvent(updateEvent));
        }
    }

    /**
     * Adds this round's closed pieces that pass the filter into closedHash, and posts the table
     * only if at least one piece was added. closedList is cleared at the end of each doLists, so
     * every piece is summed once.
     */
    private Hashtable<String, OEMessage> rollClosedPositions(Hashtable<String, OEMessage> closedHash,
                                                             HashVector closedList, OEFilter filter)
    {
        Enumeration<?> keyEnum;
        if (!refresh)
        {
            keyEnum = getEffectedSymbols();
        }
        else
        {
            // During a refresh every key in closedList is taken; otherwise only the keys touched
            // by new trades or busts.
            keyEnum = closedList.keys(); //use symbols affected by sells.
        }
        boolean effectChange = false;
        while (keyEnum.hasMoreElements())
        {
            String key = (String) keyEnum.nextElement();
            OEFilterVector tradeList = (OEFilterVector) closedList.get(key); //use symbols affected by sells.
            if (tradeList != null) //sanity check.
            {
                Enumeration<?> tradeEnum = tradeList.elements(filter);
                while (tradeEnum.hasMoreElements())
                {
                    addToHash(closedHash, ((OEMessage) tradeEnum.nextElement()).copy());
                    effectChange = true;
                }
            }
        }
        if (effectChange)
        {
            postRolledClosedPositions(closedHash);
        }
        return closedHash;
    }

    /**
     * Overload for the short-to-sell pieces. It sums the filtered pieces by symbol and posts the
     * whole table whenever the list is non-empty, even if the filter let none through.
     */
    private Hashtable<String, OEMessage> rollClosedPositions(Hashtable<String, OEMessage> closedHash,
                                                             OEFilterVector closedList, OEFilter filter)
    {
        int listCount = closedList.size();
        if (listCount > 0)
        {
            Enumeration<?> enumeration = closedList.elements(filter);
            while (enumeration.hasMoreElements())
            {
                Object obj = enumeration.nextElement();
                if (obj instanceof OEMessage)
                {
                    addToHash(closedHash, ((OEMessage) obj).copy());
                }
            }

            postRolledClosedPositions(closedHash);
        }
        return closedHash;
    }

    /**
     * Folds one closed piece into a symbol-keyed table, changing the piece, so callers pass
     * copies. Entry and exit become totals (price times position), and the day entry total covers
     * only the part that was not carried. The piece is then stored as a deep copy or summed into
     * the existing row.
     */
    private void addToHash(Hashtable<String, OEMessage> closedHash, OEMessage messageIn)
    {
        // The table is keyed by symbol alone, so pieces with the same symbol but another security
        // type or currency share a row.
        OEField field = messageIn.findField(19);
        String symbol = ((OEFieldString) field).getString();
        try
        {
            OEFieldDouble entryDayF = null; //ave entry day total
            OEFieldPrice entryF = new OEFieldPrice(messageIn.findField(65298)); //ave entry
            OEFieldPrice exitF = new OEFieldPrice(messageIn.findField(62)); //ave exit
            OEFieldLong posF = new OEFieldLong(messageIn.findField(65284)); //position

            // Option pieces get a contract count: position divided by the multiplier.
            if (messageIn.isOption())
            {
                int multiplier = OEUtil.getOptionsContractMultiplier(messageIn);
                int options = posF.getInteger() / multiplier;
                messageIn.replaceField(new OEFieldLong(65369, options));
            }
            // Example: position 150, carry 100 and entry 10 give a day total of 10 * 50 = 500.
            // With the whole position carried, no day total is built. With no carry field, the
            // whole position counts.
            OEFieldLong carryF = (OEFieldLong) messageIn.findField(65319); //carry
            if (carryF != null)
            {
                int todaysPos = posF.getInteger() - carryF.getInteger();
                if (todaysPos > 0)
                {
                    entryDayF = new OEFieldPrice(65322, entryF.getBasePrice() * todaysPos, messageIn); //ave entry day total - adjust based on carry.
                }
            }
            else
            {
                entryDayF = new OEFieldPrice(65322, entryF.getBasePrice() * posF.getInteger(), messageIn); //ave entry day total
            }

            // These totals use the currency price of the fields, while the day total above uses
            // the base price.
            entryF.setDouble(posF.getInteger() * entryF.getCurrencyPrice());
            exitF.setDouble(posF.getInteger() * exitF.getCurrencyPrice());

            messageIn.replaceField(entryF);
            messageIn.replaceField(exitF);
            messageIn.replaceField(entryDayF);

            if (closedHash.containsKey(symbol))
            {
                OEMessage existingMessage = closedHash.get(symbol);
                addClosedPosFields(existingMessage, messageIn);
            }
            else
            {
                closedHash.put(symbol, messageIn.deepCopy());
            }
        }
        catch (Exception ex)
        {
            // A failure, such as a missing field, leaves the table unchanged; the trace shows only
            // above debug level 1.
            if (OEDebug.debug > 1)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the field only when it is a double field, and null otherwise.
     */
    private OEFieldDouble findDoubleField(int fieldID, OEMessage message)
    {
        OEField field = message.findField(fieldID);
        if (field instanceof OEFieldDouble)
        {
            return (OEFieldDouble) field;
        }
        return null;
    }

    private OEFieldLong findLongField(int fieldID, OEMessage message)
    {
        return findLongField(fieldID, message, false);
    }

    /**
     * With createIfNull set, a missing field yields a new zero field that is not added to the
     * message.
     */
    private OEFieldLong findLongField(int fieldID, OEMessage message, boolean createIfNull)
    {
        OEField field = message.findField(fieldID);
        if (field instanceof OEFieldLong)
        {
            return (OEFieldLong) field;
        }
        else if (createIfNull)
        {
            return new OEFieldLong(fieldID, 0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Gives messageA the later of the two date times.
     */
    private void addAfter(OEMessage messageA, OEMessage messageB)
    {
        if (messageA.isBefore(messageB))
        {
            messageA.replaceField(messageB.getDateTime());
        }
    }

    /**
     * Takes a bust's quantity and money fields off the stored trade that findTrade matched. Carry
     * and overnight contracts on the stored side are looked up with createIfNull, so a missing one
     * is passed as a zero field.
     */
    private void subtractFields(OEMessage messageA, OEMessage messageB)
    {
        addAfter(messageA, messageB);
        messageA.subtractField(findDoubleField(65321, messageA), findDoubleField(65321, messageB));
        messageA.subtractField(findDoubleField(65299, messageA), findDoubleField(65299, messageB));
        messageA.subtractField(findDoubleField(65322, messageA), findDoubleField(65322, messageB));
        messageA.subtractField(findDoubleField(65298, messageA), findDoubleField(65298, messageB));
        messageA.subtractField(findLongField(65319, messageA, true), findLongField(65319, messageB));
        messageA.subtractField(findLongField(65378, messageA, true), findLongField(65378, messageB));
        messageA.subtractField(findLongField(65284, messageA), findLongField(65284, messageB));
        messageA.subtractField(findLongField(65376, messageA), findLongField(65376, messageB));
        messageA.subtractField(findLongField(65369, messageA), findLongField(65369, messageB));
        messageA.subtractField(findDoubleField(65309, messageA), findDoubleField(65309, messageB));
        messageA.subtractField(findDoubleField(65297, messageA), findDoubleField(65297, messageB));
        messageA.subtractField(findDoubleField(131, messageA), findDoubleField(131, messageB));
    }

    /**
     * Same as subtractFields but for a history row. It also covers field 62 and fields 205 and
     * 206, which addClosedPosFields sums into history rows.
     */
    private void subtractHistoryFields(OEMessage messageA, OEMessage messageB)
    {
        addAfter(messageA, messageB);
        messageA.subtractField(findDoubleField(65321, messageA), findDoubleField(65321, messageB));
        messageA.subtractField(findDoubleField(65299, messageA), findDoubleField(65299, messageB));
        messageA.subtractField(findDoubleField(65322, messageA), findDoubleField(65322, messageB));
        messageA.subtractField(findDoubleField(65298, messageA), findDoubleField(65298, messageB));
        messageA.subtractField(findDoubleField(62, messageA), findDoubleField(62, messageB));
        messageA.subtractField(findLongField(65319, messageA, true), findLongField(65319, messageB));
        messageA.subtractField(findLongField(65378, messageA, true), findLongField(65378, messageB));
        messageA.subtractField(findLongField(65284, messageA), findLongField(65284, messageB));
        messageA.subtractField(findLongField(65376, messageA), findLongField(65376, messageB));
        messageA.subtractField(findLongField(65369, messageA), findLongField(65369, messageB));
        messageA.subtractField(findDoubleField(65309, messageA), findDoubleField(65309, messageB));
        messageA.subtractField(findDoubleField(65297, messageA), findDoubleField(65297, messageB));
        messageA.subtractField(findDoubleField(205, messageA), findDoubleField(205, messageB));
        messageA.subtractField(findDoubleField(206, messageA), findDoubleField(206, messageB));
        messageA.subtractField(findDoubleField(131, messageA), findDoubleField(131, messageB));
    }

    /**
     * Sums each listed field of B into A through OEUtil.sumField, keeps the later date time, and
     * copies B's field 25 so the row shows the latest action. History, open, short, closed and
     * cover rows are all summed with this method.
     */
    private void addClosedPosFields(OEMessage messageA, OEMessage messageB)
    {
        addAfter(messageA, messageB);
        //sum closed hash add todays pos to yesterdays etc
        OEUtil.sumField(messageA, 65321, messageB.findField(65321));
        OEUtil.sumField(messageA, 65299, messageB.findField(65299));
        OEUtil.sumField(messageA, 65322, messageB.findField(65322));
        OEUtil.sumField(messageA, 65298, messageB.findField(65298));
        OEUtil.sumField(messageA, 62, messageB.findField(62));
        OEUtil.sumField(messageA, 65319, messageB.findField(65319));
        OEUtil.sumField(messageA, 65378, messageB.findField(65378));
        OEUtil.sumField(messageA, 65284, messageB.findField(65284));
        OEUtil.sumField(messageA, 65369, messageB.findField(65369));
        OEUtil.sumField(messageA, 65376, messageB.findField(65376));
        OEUtil.sumField(messageA, 65309, messageB.findField(65309));
        OEUtil.sumField(messageA, 65297, messageB.findField(65297));
        OEUtil.sumField(messageA, 205, messageB.findField(205));
        OEUtil.sumField(messageA, 206, messageB.findField(206));
        OEUtil.sumField(messageA, 131, messageB.findField(131));
        messageA.replaceField(messageB.findField(25));
    }

    /**
     * For overnight messages, the whole position is marked as carried, and an option's contract
     * count is copied to the overnight contract field. Example: position 200 gives carry 200.
     */
    private OEMessage addCarryPosition(OEMessage message)
    {
        OEField posF = message.findField(65284);
        if (posF instanceof OEFieldLong)
        {
            int carry = ((OEFieldLong) posF).getInteger();
            message.replaceField(new OEFieldLong(65319, carry));
        }
        if (message.isOption())
        {
            OEField options = message.findField(65369);
            if (options instanceof OEFieldLong)
            {
                message.replaceField(new OEFieldLong(65378, ((OEFieldLong) options).getInteger()));
            }
        }
        return message;
    }

    /**
     * Fills computed fields on a trade message in place and returns the same object, so the
     * caller's message and the listed message are one object. Other message types come back
     * untouched.
     */
    private OEMessage addComputables(OEMessage message)
    {
        if (message instanceof OETradeMessage)
        {
            message.replaceField(((OETradeMessage) message).computeCommission());
            OEFieldLong position = ((OETradeMessage) message).
                    computePosition();
            if (message.isOption())
            {
                // An option whose contract count is not yet set gets the computed quantity as its
                // contract count, and its position is scaled by the multiplier: 3 contracts at 100
                // give 300. If the count was already set, the position is kept as computed.
                if (message.findField(65369) == null)
                {
                    message.replaceField(new OEFieldLong(65369, position.getInteger()));
                    int multiplier = OEUtil.getOptionsContractMultiplier(message);
                    position.setInteger(position.getInteger() * multiplier);
                }
            }
            else
            {
                // Equities record the same quantity as their equity position.
                message.addField(new OEFieldLong(65376, position.getInteger()));
            }
            message.replaceField(position);
            message.replaceField(((OETradeMessage) message).computeTotalPrice());
        }
        return message;
    }

    /**
     * Keeps the message as the account info if it is an account message.
     * @param message OEMessage
     */
    public void setAccountInfo(OEMessage message)
    {
        if (message instanceof OEMessageAccount)
        {
            accountInfo = (OEMessageAccount) message;
        }
    }

    /**
     * Returns trades plus -1, 0 or +1 according to the action field; only counted messages move
     * it. Actions 65315 and 65316 add one and 15 takes one off. Action 13 takes one off only when
     * fields 37 and 22 hold the same number. Any other action leaves the count as it is.
     */
    private int incTradesExecuted(int trades, OEField actionF, OEMessage message)
    {
        int increment = 0;
        if (actionF instanceof OEFieldAction && isFiltered(message))
        {
            OEFieldAction action = (OEFieldAction) actionF;
            switch (action.getInteger())
            {
                case 13:
                    OEFieldLong sharesLeavesField = message.getLong(37);
                    OEFieldLong sharesField = message.getLong(22);
                    if (sharesLeavesField != null && sharesField != null)
                    {
                        if (sharesLeavesField.getInteger() == sharesField.getInteger())
                        {
                            increment = -1;
                        }
                    }
                    break;
                case 15:
                    increment = -1;
                    break;
                case 65315:
                case 65316:
                    increment = 1;
                    break;
                default:
                    break;
            }
        }
        return trades + increment;
    }

    /**
     * Matches two messages by field 253, field 36 and trade price. A missing order id or size on
     * m1 throws, and the catch in removeMessage then ends the whole search.
     */
    private boolean isEqual(OEMessage m1, OEMessage m2)
            throws Exception
    {
        boolean retValue = false;
        OEFieldOrderID clientID_m1 = (OEFieldOrderID) m1.findField(253);
        OEFieldLong size_m1 = (OEFieldLong) m1.findField(36);
        double priceM1 = m1.findTradePrice();
        OEFieldOrderID clientID_m2 = (OEFieldOrderID) m2.findField(253);
        OEFieldLong size_m2 = (OEFieldLong) m2.findField(36);
        double priceM2 = m2.findTradePrice();
        retValue =
                (clientID_m1.equals(clientID_m2) &&
                        size_m1.equals(size_m2) &&
                        (priceM1 == priceM2));
        return retValue;
    }

    /**
     * Compares the bust's exec ref id with the trade's exec id when both are present, and
     * otherwise uses isEqual. If the trade has a position field, it must also be positive, so a
     * trade already reduced to zero is not matched again.
     */
    private boolean findTrade(OEMessage undoMessage, OEMessage tradeMessage)
            throws Exception
    {
        boolean retBool = false;
        String execRefID = undoMessage.getString(219); //execRefID
        String execID = tradeMessage.getString(218); //execID
        if (execRefID != null && execID != null) //keep null test else compare of 2 nulls is true.
        {
            retBool = execRefID.equals(execID);
        }
        else
        {
            retBool = isEqual(undoMessage, tradeMessage);
        }
        OEField positionField = tradeMessage.findField(65284);
        if (positionField instanceof OEFieldLong)
        {
            retBool = retBool && (((OEFieldLong) positionField).getInteger() > 0); // can only bust a trade with a quantity gt 0.
        }
        return retBool;
    }

    /**
     * Sets the today quantity field for the side: sides 2 and 5 set the sell field, 3 and 6 the
     * short field, 99 nothing, and any other side the buy field.
     */
    protected void addTodaysTrade(int side, OEMessage message, OEFieldLong posF)
    {
        switch (side)
        {
            case 2:
            case 5:
                message.replaceField(new OEFieldQuantity(65387, posF.getInteger(), false, message.isOption())); //today sell
                break;
            case 3:
            case 6:
                message.replaceField(new OEFieldQuantity(65386, posF.getInteger(), false, message.isOption())); //today short
                break;
            case 99:
                break;
            default:
                message.replaceField(new OEFieldQuantity(65385, posF.getInteger(), false, message.isOption())); //today buy
                break;
        }
    }

    /**
     * Adds to the same per-side field that addTodaysTrade sets, so several history rows of one
     * symbol sum together.
     */
    protected void sumTodaysTrade(int side, OEMessage message, OEFieldLong posF)
    {
        switch (side)
        {
            case 2:
            case 5:
                OEUtil.sumField(message, 65387, new OEFieldQuantity(65387, posF.getInteger(), false, message.isOption())); //today sell
                break;
            case 3:
            case 6:
                OEUtil.sumField(message, 65386, new OEFieldQuantity(65386, posF.getInteger(), false, message.isOption())); //today short
                break;
            case 99:
                break;
            default:
                OEUtil.sumField(message, 65385, new OEFieldQuantity(65385, posF.getInteger(), false, message.isOption())); //today buy
                break;
        }
    }

    /**
     * List key: the symbol, then the security type (3 when absent), then the currency (the
     * bundle's default when absent). Example: symbol ABC with type 3 gives ABC3 followed by the
     * currency. Trades of one symbol in another type or currency never offset each other.
     */
    private String getMessageKey(OEMessage message)
    {
        int securityType = 3;
        String currency = CurrencyBundle.getCurrencyName("usd_key");
        OEField field = message.findField(245);
        if (field != null)
        {
            securityType = ((OEFieldLong) field).getInteger();
        }
        field = message.findField(348);
        if (field != null)
        {
            currency = ((OEFieldString) field).getString();
        }
        String symbol = message.getSymbol();
        return symbol + String.valueOf(securityType) + currency;
    }

    /**
     * Finds the first trade under the bust's key that findTrade accepts and subtracts the bust
     * from it; the trade itself stays in the list. The key goes into changedKeys so the next roll
     * re-sums it. Returns the trade, or null if none matched or a comparison threw.
     */
    private Object removeMessage(HashVector hash, OEMessage undoMessage)
    {
        String key = getMessageKey(undoMessage);
        Object obj = null;
        try
        {
            Enumeration<?> enumeration = hash.elements(key);
            while (enumeration.hasMoreElements())
            {
                obj = enumeration.nextElement();
                if (findTrade(undoMessage, (OEMessage) obj))
                {
                    subtractFields((OEMessage) obj, undoMessage); //current positions.bust should find and remove.
                    if (!changedKeys.contains(key))
                    {
                        changedKeys.add(key);
                    }
                    return obj;
                }
                else
                {
                    obj = null;
                }
            }
        }
        catch (Exception ex)
        {
            StringOut.println("bust trade not found! " + undoMessage);
            ex.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * Tries the temp list before the main list, and answers true if either one held the trade.
     */
    private boolean removeMessage(HashVector first, HashVector second, OEMessage undoMessage)
    {
        Object removedObject = removeMessage(first, undoMessage);
        if (removedObject == null)
        {
            removedObject = removeMessage(second, undoMessage);
        }
        return removedObject != null;
    }

    /**
     * Remove busted messages.
     * Summary lists will need to recalculated if anything removed.
     *
     * @return OEMessage
     */
    public OEMessage cancelMessage(OEMessage message)
    {
        // A bust without a trade-type side field is ignored and comes back as it was.
        OEField actionF = message.findField(25);
        OEField sideF = message.findField(26);
        if (sideF instanceof OEFieldTradeType)
        {
            boolean removed = false;
            int side = ((OEFieldTradeType) sideF).getInteger();
            // The bust gets the same computed position and commission as the stored trades, so the
            // subtraction is in the same units. addComputables changes the message itself, so the
            // returned message carries these fields too.
            OEMessage cancelMessage = addComputables(message);
            switch (side)
            {
                case 2:
                case 5:
                    // sell trades
                    removed = removeMessage(sellListTemp, sellList, cancelMessage);
                    // The trade counters move only when a stored trade was actually reduced.
                    if (removed)
                    {
                        totalSells = incTradesExecuted(totalSells, actionF, message);
                    }
                    break;
                case 3:
                case 6:
                    //short trades
                    removed = removeMessage(shortListTemp, shortList, cancelMessage);
                    if (removed)
                    {
                        totalSells = incTradesExecuted(totalSells, actionF, message);
                    }
                    break;
                case 99:
                    break;
                default: // buy trades
                    removed = removeMessage(buyListTemp, buyList, cancelMessage);
                    if (removed)
                    {
                        totalBuys = incTradesExecuted(totalBuys, actionF, message);
                    }
                    break;
            }
            // Totals are taken off only for a matched trade, while the history row below is
            // reduced either way.
            if (removed)
            {
                subtractTotals(cancelMessage);
            }
            removeFromHistoryHash(historyHash, cancelMessage);
            // Outside a refresh, the lists are rebuilt right away, and changedKeys puts the busted
            // key into the roll. During a refresh, this is left to the next doLists.
            if (!refresh)
            {
                doLists("from cancelMessage");
            }
            notifyExecutionHistoryListeners(new HistoryEvent(true));
        }
        return message;
    }

    /**
     * Builds the history key in one of three forms. Done-away views use the client id alone. With
     * keySymbolSideDest set, the key is symbol, side, destination and type. Otherwise it is
     * symbol, exec broker, side, type and currency: ABC with broker X, side 1 and type 3 gives
     * ABCX13 followed by the currency. In the last two forms, buys and sells of one symbol become
     * separate rows.
     */
    private String getKey(OEMessage messageIn)
    {
        OEField field = messageIn.findField(19);
        String symbol = ((OEFieldString) field).getString();

        field = messageIn.findField(104); //execBrokerID
        String refID = "";
        String currency = CurrencyBundle.getCurrencyName("usd_key");
        if (field instanceof OEFieldString)
        {
            refID = ((OEFieldString) field).getString();
        }

        field = messageIn.findField(26);
        int side = ((OEFieldLong) field).getInteger();
        int securityType = 3;
        field = messageIn.findField(245); //securitytype
        if (field != null)
        {
            securityType = ((OEFieldLong) field).getInteger();
        }
        field = messageIn.findField(348); //currency
        if (field != null)
        {
            currency = ((OEFieldString) field).getString();
        }

        String key = "";
        if (doneAwayDataOnly)
        {
            String clientID = "";
            field = messageIn.findField(17); //clientID
            if (field != null)
            {
                clientID = ((OEFieldString) field).getDisplayString();
            }
            key = clientID;
        }
        else if (keySymbolSideDest)
        {
            String dest = "";
            field = messageIn.findField(42); //dest
            if (field != null)
            {
                dest = ((OEFieldString) field).getDisplayString();
            }
            key = symbol + String.valueOf(side) + dest + String.valueOf(securityType);
        }
        else
        {
            key = symbol + refID + String.valueOf(side) + String.valueOf(securityType) + currency;
        }

        return key;
    }

    /**
     * Reduces the matching history row by the bust; a missing row is only logged. Returns the key
     * either way.
     */
    private String removeFromHistoryHash(Hashtable<String, OEMessage> hash, OEMessage cancelMessage)
    {
        String key = getKey(cancelMessage);
        if (hash.containsKey(key))
        {
            OEMessage message = hash.get(key);
            subtractHistoryFields(message, cancelMessage);
        }
        else
        {
            StringOut.println("remove from history hash- bust message not found! " + cancelMessage);
        }
        return key;
    }

    /**
     * Stores the first message for a key as a deep copy and sums each later one into it.
     */
    private String addToHistoryHash(Hashtable<String, OEMessage> hash, OEMessage messageIn)
    {
        String key = getKey(messageIn);

        if (hash.containsKey(key))
        {
            OEMessage message = hash.get(key);
            addClosedPosFields(message, messageIn);
        }
        else
        {
            hash.put(key, messageIn.deepCopy());
        }
        return key;
    }

    /**
     * Only counted messages enter history; historyHashKeys gains each key once, in first-seen
     * order.
     */
    private void addMessageToHistory(OEMessage message)
    {
        if (isFiltered(message))
        {
            String key = addToHistoryHash(historyHash, message);
            if (!historyHashKeys.contains(key))
            {
                historyHashKeys.add(key);
            }
        }
    }

    /**
     * Hands the whole history table, together with its key list, to the history listeners.
     */
    private void writeHistory(Map<String, OEMessage> history)
    {
        notifyExecutionHistoryListeners(new ExecutionHistory(history, historyHashKeys));
    }

    /**
     * Decides whether a message counts toward totals, trade counters and history. With either
     * only-flag set every message counts; otherwise only messages the filter matches.
     */
    public boolean isFiltered(OEMessage message)
    {
        if (!doneAwayDataOnly && !overNightDataOnly)
        {
            return filteredMessage(message);
        }
        else
        {
            return true;
        }
    }

    /**
     * Gate for trade messages in writeMessage: over-night-only views admit none, and
     * done-away-only views admit only done-away trades.
     */
    protected boolean allow(OEMessage message)
    {
        boolean allowIt = true;
        if (overNightDataOnly)
        {
            allowIt = false;
        }
        if (allowIt && doneAwayDataOnly)
        {
            allowIt = message.isDoneAway();
        }
        return allowIt;
    }

    /**
     * Dispatches one incoming message by its id. The method is synchronized on the instance, as
     * doLists is, so the two never run at the same time.
     */
    public synchronized void writeMessage(OEMessage message)
    {
        int type = message.getID();
        switch (type)
        {
            case 16:
                if (allow(message))
                {
                    message.checkSum();
                    // addComputables returns the message itself, so message and historyMessage are
                    // one object from here on.
                    OEMessage historyMessage = addComputables(message);
                    historyMessage.checkSum();
                    // The history row is a deep copy or a sum, so later matching that changes
                    // positions in the lists does not reach it.
                    addMessageToHistory(historyMessage);

                    message.checkSum();
                    historyMessage.checkSum(); //should be the same.
                    OEField actionF = message.findField(25);
                    OEField sideF = message.findField(26);
                    // Lists are keyed by symbol, type and currency, while history used getKey.
                    String key = getMessageKey(historyMessage);
                    if (sideF instanceof OEFieldTradeType)
                    {
                        int side = ((OEFieldTradeType) sideF).getInteger();
                        switch (side)
                        {
                            case 2:
                            case 5:
                                // sell trades
                                totalSells = incTradesExecuted(totalSells, actionF, message);
                                sellListTemp.addElement(key, historyMessage);
                                break;
                            case 3:
                            case 6:
                                //short trades
                                totalSells = incTradesExecuted(totalSells, actionF, message);
                                shortListTemp.addElement(key, historyMessage);
                                break;
                            case 99:
                                break;
                            default: // buy trades
                                totalBuys = incTradesExecuted(totalBuys, actionF, message);
                                buyListTemp.addElement(key, historyMessage);
                                break;
                        }
                    }
                    // Totals are summed for every admitted trade, whatever its side.
                    sumTotals(historyMessage);
                }
                break;
            case 47:
                // End of a request. Totals take any counted fields the message carries, then
                // doLists runs while refresh is still set, so the rolls use the temp keys; refresh
                // ends only afterwards.
                sumTotals(message);
                doLists("from OEMessageInfo.OE_REQ_DONE");
                refresh = false;
                break;
            case 55:
                // Start of a request. refresh is set and every total, list and table is emptied,
                // so the request rebuilds everything from scratch. History listeners get the
                // message, and position listeners get a begin message with field 55 set to 1.
                refresh = true;
                totalSells = 0;
                totalBuys = 0;
                totalCommission = 0.0;
                totalMiscFee = 0.0;
                totalPosition = 0;
                totalOptionsContracts = 0;
                totalEquitiesPosition = 0;
                closedList.clear();
                buyList.clear(); //collectiion of buy trades.
                sellList.clear(); //collectiion of sell trades.
                shortList.clear(); //collectiion of short trades.
                buyCoverList.clear();
                shortToSellList.clear();
                buyListTemp.clear(); //buyList after an update.
                sellListTemp.clear(); //sellList after an update.
                shortListTemp.clear(); //shortList after an update.

                closedHash.clear();
                shortToSellHash.clear();
                coverHash.clear();
                historyHash.clear();
                historyHashKeys.clear();

                notifyExecutionHistoryListeners(new HistoryEvent(message));
                sendBeginMessage(16, new OEFieldLong(55, 1));

                break;
            case 75:
                setAccountInfo(message);
                break;
            case 89: //overnight position
            {
                // Overnight positions are skipped in done-away views. Otherwise they are computed
                // and marked as carried in place, then listed by side; they touch no totals, trade
                // counters or history.
                if (!doneAwayDataOnly)
                {
                    OEMessage historyMessage = addComputables(message);
                    addCarryPosition(historyMessage);
                    OEField sideF = message.findField(26);
                    String key = getMessageKey(historyMessage);
                    if (sideF instanceof OEFieldTradeType)
                    {
                        int side = ((OEFieldTradeType) sideF).getInteger();
                        switch (side)
                        {
                            case 2:
                            case 5:
                                sellListTemp.addElement(key, message);
                                break;
                            case 3:
                            case 6:
                                shortListTemp.addElement(key, message);
                                break;
                            case 99:
                                break;
                            default: // buy trades
                                buyListTemp.addElement(key, message);
                                break;
                        }
                    }
                }
            }
            break;
            default:
                break;
        }

        // Outside a refresh, every message ends with a history notice. New trades still wait in
        // the temp lists until doLists next runs.
        if (!refresh)
        {
            notifyExecutionHistoryListeners(new HistoryEvent(true));
        }

    }

    /**
     * True only when both messages carry string symbols that compare equal.
     */
    private boolean symbolsMatch(OEMessage messageA, OEMessage messageB)
    {
        boolean returnValue = false;
        OEField symbolA = messageA.findField(19);
        OEField symbolB = messageB.findField(19);
        if ((symbolA instanceof OEFieldString) && (symbolB instanceof OEFieldString))
        {
            if (((OEFieldString) symbolA).compareTo(symbolB) == 0)
            {
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * The position field, or 0 when it is missing.
     */
    private int getPosition(OEMessage message)
    {
        int position = 0;
        OEField field = message.findField(65284);
        if (field instanceof OEFieldLong)
        {
            position = ((OEFieldLong) field).getInteger();
        }
        return position;
    }

    /**
     * Reads a price or double field as a plain number; 0 when it is missing or of another type.
     */
    private double getBasePrice(int fieldID, OEMessage message)
    {
        double price = 0.0;
        OEField field = message.findField(fieldID);
        if (field instanceof OEFieldPrice)
        {
            price = ((OEFieldPrice) field).getBasePrice();
        }
        else if (field instanceof OEFieldDouble)
        {
            price = ((OEFieldDouble) field).getDouble();
        }
        return price;
    }

    private OEFieldPrice computeProfit(OEMessage message)
    {
        return computeProfit(message, false);
    }

    /**
     * Profit on pos units. For a long: (exit - entry) * pos, so entry 10, exit 12 and 100 units
     * give 200. With sellShort: (entry - exit) * pos. For a cover, the entry is the short's price,
     * so shorting at 12 and buying back at 10 gives 200.
     */
    private OEFieldPrice computeProfit(OEMessage message, boolean sellShort)
    {
        int pos = getPosition(message);
        double exitPrice = getBasePrice(62, message);
        double entryPrice = getBasePrice(65298, message);

        double earnings = exitPrice * pos;
        double purchaseAmount = entryPrice * pos;

        if (sellShort)
        {
            return new OEFieldPrice(65299, purchaseAmount - earnings, message);
        }
        else
        {
            return new OEFieldPrice(65299, earnings - purchaseAmount, message);
        }
    }

    /* Buys against existing short positions cover them;
        each covered part becomes a closed message in buyCoverList.
             */
    private int coverShort(OEMessage message, Vector<OEMessage> buyCoverList)
    {
        // The part of the buy still to be matched; each case below lowers it.
        int buyPos = getPosition(message);
        String key = getMessageKey(message);
        Enumeration<?> enumeration = shortList.elements(key);
        while (enumeration.hasMoreElements())
        {
            OEMessage shortMessage = (OEMessage) enumeration.nextElement();
            //verify symbol matches
            if (symbolsMatch(shortMessage, message))
            {
                // Only shorts earlier than the buy are covered, taken in the order the key's list
                // gives them.
                if (shortMessage.isBefore(message))
                {
                    int shortPos = getPosition(shortMessage);
                    // Shorts already at zero are skipped.
                    if (shortPos > 0)
                    {
                        // Three cases. Equal sizes close both. A bigger short is cut down and the
                        // buy is used up. A bigger buy closes the short and goes on with the rest.
                        // Example: short 100 and buy 300 close 100 and leave the buy at 200 for
                        // the next short.
                        if (shortPos == buyPos) //cover exactly covers the short position
                        { //build closed short messages
                            OEMessage closedMessage = message.copy();
                            closedMessage.replaceField(new OEFieldTradeType(99));
                            // The closed piece is a copy of the buy, so field 62 stays the buy's
                            // price while its entry becomes the short's price.
                            closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, shortMessage), closedMessage)); //set the entry price to the short/exit price

                            // Carry is set only when the short came from an overnight message.
                            closedMessage.replaceField(addOverNight(buyPos, shortMessage));

                            closedMessage.replaceField(computeProfit(closedMessage, true));
                            OEField temp = shortMessage.findField(110);
                            // Field 65314 takes the data of the short's field 110.
                            closedMessage.replaceField(new OEFieldDateTime(65314, temp.getData())); //added date time of original

                            buyCoverList.addElement(closedMessage);

                            // The short stays in shortList at zero, and the positive-position test
                            // skips it from then on.
                            shortMessage.replaceField(new OEFieldLong(65284, 0)); //reset short message position to zero
                            shortMessage.replaceField(subtractOverNight(buyPos, shortMessage));

                            buyPos = 0; //cover pos has been used to close a position so reset it.
                            break;
                        }
                        else if ((shortPos > buyPos) && (buyPos > 0)) //short position is bigger than cover position
                        { //build closed buy message
                            // Example: short 300 and buy 100 leave the short at 200 and close 100.
                            shortMessage.replaceField(new OEFieldLong(65284, shortPos - buyPos)); //remaining short pos
                            shortMessage.replaceField(subtractOverNight(buyPos, shortMessage)); //remaining carry

                            OEMessage closedMessage = message.copy();
                            closedMessage.replaceField(new OEFieldTradeType(99));
                            closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, shortMessage), closedMessage)); //set the entry price to the exit price of the short.
                            closedMessage.replaceField(addOverNight(buyPos, shortMessage));
                            closedMessage.replaceField(new OEFieldLong(65284, buyPos)); //replace buy message position with cover pos
                            OEField temp = shortMessage.findField(110);
                            closedMessage.replaceField(new OEFieldDateTime(65314, temp.getData())); //added date time of original
                            closedMessage.replaceField(computeProfit(closedMessage, true));
                            buyCoverList.addElement(closedMessage);

                            buyPos = 0; //cover pos has been used to close a position so reset it.
                            break;
                        }
                        else // cover quantity is bigger than the short position
                        { //shortPos < buyPos.
                            if (shortPos < buyPos)
                            { //match buy to short position and go on with the remainder.
                                buyPos = buyPos - shortPos;
                                OEMessage closedMessage = message.copy();
                                closedMessage.replaceField(new OEFieldTradeType(99));
                                closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, shortMessage), closedMessage)); //set the entry price to the exit price of the short

                                closedMessage.replaceField(addOverNight(shortPos, shortMessage));

                                closedMessage.replaceField(shortMessage.findField(65284)); //replace buy message position with short pos
                                closedMessage.replaceField(computeProfit(closedMessage, true));
                                // The buy goes on as the remainder, so its commission and misc fee
                                // are taken off this piece and stay on the buy.
                                closedMessage.deleteField(65309); //delete commission
                                closedMessage.deleteField(131); //delete misc

                                OEField temp = shortMessage.findField(110);
                                closedMessage.replaceField(new OEFieldDateTime(65314, temp.getData())); //added date time of original

                                buyCoverList.addElement(closedMessage);

                                shortMessage.replaceField(new OEFieldLong(65284, 0)); //reset short message position to zero
                                shortMessage.replaceField(subtractOverNight(shortPos, shortMessage));

                                // The buy itself is cut to what is left, so rolls and later
                                // matching see only the part not yet used.
                                message.replaceField(new OEFieldLong(65284, buyPos)); //reset buy message position to remainder
                            }
                        }
                    }
                }
            }
        }
        // 0 means the buy was fully used to cover shorts.
        return buyPos;
    }

    /**
     * Returns a carry field holding pos for an overnight message, else null.
     * @param pos int
     * @param buyMessage OEMessage
     * @return OEFieldLong
     */
    private OEFieldLong addOverNight(int pos, OEMessage buyMessage)
    {
        OEFieldLong returnField = null;
        // Carry applies only to overnight (89) messages.
        boolean isOverNight = buyMessage.getID() == 89;

        if (isOverNight)
        {
            returnField = new OEFieldLong(65319, pos);
        }
        return returnField;
    }

    /**
     * For an overnight message returns its carry reduced by pos if that is not negative, else null.
     * @param pos int
     * @param buyMessage OEMessage
     * @return OEFieldLong
     */
    private OEFieldLong subtractOverNight(int pos, OEMessage buyMessage)
    {
        OEFieldLong returnField = null;
        boolean isOverNight = buyMessage.getID() == 89;

        if (isOverNight)
        {
            OEField field = buyMessage.findField(65319);
            if (field instanceof OEFieldLong)
            {
                int overNight = ((OEFieldLong) field).getInteger();
                overNight -= pos;
                // Example: carry 100 less 40 gives 60; less 150 would go negative, so no field is
                // returned.
                if (overNight >= 0)
                {
                    returnField = new OEFieldLong(65319, overNight);
                }
            }
        }

        return returnField;
    }

    /**
     * Matches a short against earlier buys of the same key, as coverSell does, adding pieces to
     * the given vector (shortToSellList in doLists). When a buy is smaller than the short, the
     * piece also takes the buy's field 87 and is typed as a sell (2). Returns the part of the
     * short still unmatched.
     */
    private int coverSellShort(OEMessage message, Vector<OEMessage> closedList)
    {
        Vector<OEMessage> buysToDelete = new Vector<OEMessage>();

        int sellPos = getPosition(message);
        String key = getMessageKey(message);
        Enumeration<?> enumeration = buyList.elements(key);
        while (enumeration.hasMoreElements())
        {
            OEMessage buyMessage = (OEMessage) enumeration.nextElement();
            //verify symbol matches
            if (symbolsMatch(buyMessage, message))
            {
                if (buyMessage.isBefore(message))
                {
                    int buyPos = getPosition(buyMessage);
                    if (buyPos > 0)
                    {
                        if (buyPos == sellPos) //trade exactly sells the position
                        { //build closed trades
                            OEMessage closedMessage = message.copy();
                            closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, buyMessage), closedMessage)); //set the entry price to the exit price
                            closedMessage.replaceField(addOverNight(sellPos, buyMessage));
                            OEField temp = buyMessage.findField(110);
                            closedMessage.replaceField(new OEFieldDateTime(65314, temp.getData())); //added date time of original
                            closedMessage.replaceField(new OEFieldLong(65284, sellPos)); //replace sell pos with buy position
                            closedMessage.replaceField(computeProfit(closedMessage));
                            closedList.addElement(closedMessage);

                            buyMessage.replaceField(new OEFieldLong(65284, 0)); //reset buy message position to zero
                            buyMessage.replaceField(subtractOverNight(sellPos, buyMessage));

                            buysToDelete.addElement(buyMessage);

                            sellPos = 0; //sell pos has been used so reset it.
                            message.replaceField(new OEFieldLong(65284, sellPos)); //reset sell message position to remainder
                            break;
                        }
                        else if (buyPos > sellPos) //buy position is bigger than sell position
                        { //build closed buy trade
                            buyMessage.replaceField(new OEFieldLong(65284, buyPos - sellPos)); //remaining buy pos
                            buyMessage.replaceField(subtractOverNight(sellPos, buyMessage));

                            OEMessage closedMessage = message.copy();
                            closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, buyMessage), closedMessage)); //set the entry price to the exit price
                            closedMessage.replaceField(addOverNight(sellPos, buyMessage));

                            closedMessage.replaceField(new OEFieldLong(65284, sellPos)); //replace buy message position with sell pos
                            OEField temp = buyMessage.findField(110);
                            closedMessage.replaceField(new OEFieldDateTime(65314, temp.getData())); //added date time of original
                            closedMessage.replaceField(computeProfit(closedMessage));
                            closedList.addElement(closedMessage);

                            sellPos = 0; //sell pos has been used so reset it.
                            message.replaceField(new OEFieldLong(65284, sellPos)); //reset sell message position to remainder
                            break;
                        }
                        else //buy position pos < sell position
                        {
                            if (buyPos < sellPos)
                            { //match buy to sell position and go on with the remainder.
                                sellPos = sellPos - buyPos;
                                OEMessage closedMessage = message.copy();
                                closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, buyMessage), closedMessage)); //set the entry price to the exit price
                                closedMessage.replaceField(addOverNight(buyPos, buyMessage));

                                closedMessage.replaceField(buyMessage.findField(65284)); //replace buy message position with buy pos
                                closedMessage.replaceField(computeProfit(closedMessage));
                                closedMessage.deleteField(65309); //delete commission
                                closedMessage.deleteField(131); //delete misc

                                OEField temp = buyMessage.findField(110);
                                closedMessage.replaceField(new OEFieldDateTime(65314, temp.getData())); //added date time of original
                                closedMessage.replaceField(buyMessage.findField(87));
                                closedMessage.replaceField(new OEFieldTradeType(2));
                                closedList.addElement(closedMessage);

                                buyMessage.replaceField(new OEFieldLong(65284, 0)); //reset buy message position to zero
                                buyMessage.replaceField(subtractOverNight(buyPos, buyMessage));

                                buysToDelete.addElement(buyMessage);

                                message.replaceField(new OEFieldLong(65284, sellPos)); //reset sell message position to remainder
                            }
                        }
                    }
                }
            }
        }

        return sellPos;
    }

    /**
     * Closes a sell against earlier buys of its key in list order, cutting one closed piece into
     * closedList for each buy matched. Example: buys of 100 and 50 with a sell of 120. The first
     * buy is used up (piece 100, 20 left), then the second is cut to 30 (piece 20), returning 0. A
     * leftover means the sell outran the buys.
     */
    private int coverSell(OEMessage message, HashVector closedList)
    {
        Vector<OEMessage> buysToDelete = new Vector<OEMessage>();

        int sellPos = getPosition(message);
        String key = getMessageKey(message);
        Enumeration<?> enumeration = buyList.elements(getMessageKey(message));
        while (enumeration.hasMoreElements())
        {
            OEMessage buyMessage = (OEMessage) enumeration.nextElement();
            //verify symbol matches
            if (symbolsMatch(buyMessage, message))
            {
                //verify time of message
                if (buyMessage.isBefore(message))
                {
                    int buyPos = getPosition(buyMessage);
                    if (buyPos > 0)
                    {
                        // The piece's entry is the buy's price while its exit stays the sell's;
                        // carry is copied only from an overnight buy.
                        if (buyPos == sellPos) //trade exactly sells the position
                        { //build closed trades
                            OEMessage closedMessage = message.copy();
                            closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, buyMessage), closedMessage)); //set the entry price to the exit price

                            closedMessage.replaceField(addOverNight(sellPos, buyMessage));
                            OEField temp = buyMessage.findField(110);
                            closedMessage.replaceField(new OEFieldDateTime(65314, temp.getData())); //added date time of original

                            closedMessage.replaceField(new OEFieldLong(65284, sellPos)); //replace sell pos with buy position
                            closedMessage.replaceField(computeProfit(closedMessage));

                            closedList.addElement(key, closedMessage);

                            buyMessage.replaceField(new OEFieldLong(65284, 0)); //reset buy message position to zero
                            buyMessage.replaceField(subtractOverNight(sellPos, buyMessage));

                            buysToDelete.addElement(buyMessage);

                            // The sell message is set to what is left, 0 here, so later rolls and
                            // matching see only the part not yet matched.
                            sellPos = 0; //sell pos has been used so reset it.
                            message.replaceField(new OEFieldLong(65284, sellPos)); //reset sell message position to remainder
                            break;
                        }
                        else if (buyPos > sellPos) //buy position is bigger than sell position
                        { //build closed buy trade
                            // The buy's position is cut first and then the piece is built; the
                            // buy's price is unchanged by the cut.
                            buyMessage.replaceField(new OEFieldLong(65284, buyPos - sellPos)); //remaining buy pos
                            buyMessage.replaceField(subtractOverNight(sellPos, buyMessage));

                            OEMessage closedMessage = message.copy();
                            closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, buyMessage), closedMessage)); //set the entry price to the exit price
                            closedMessage.replaceField(addOverNight(sellPos, buyMessage));
                            closedMessage.replaceField(new OEFieldLong(65284, sellPos)); //replace buy message position with sell pos
                            OEField temp = buyMessage.findField(110);
                            closedMessage.replaceField(new OEFieldDateTime(65314, temp.getData())); //added date time of original
                            closedMessage.replaceField(computeProfit(closedMessage));

                            closedList.addElement(key, closedMessage);

                            sellPos = 0; //sell pos has been used so reset it.
                            message.replaceField(new OEFieldLong(65284, sellPos)); //reset sell message position to remainder
                            break;
                        }
                        else //buy position pos < sell position
                        {
                            if (buyPos < sellPos)
                            { //match buy to sell position and go on with the remainder.
                                sellPos = sellPos - buyPos;
                                OEMessage closedMessage = message.copy();
                                closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, buyMessage), closedMessage)); //set the entry price to the exit price

                                closedMessage.replaceField(addOverNight(buyPos, buyMessage));

                                closedMessage.replaceField(buyMessage.findField(65284)); //replace buy message position with buy pos
                                closedMessage.replaceField(computeProfit(closedMessage));
                                // The sell goes on with the rest, so its commission and misc fee
                                // stay on it and not on this piece.
                                closedMessage.deleteField(65309); //delete commission
                                closedMessage.deleteField(131); //delete misc

                                OEField temp = buyMessage.findField(110);
                                closedMessage.replaceField(new OEFieldDateTime(65314, temp.getData())); //added date time of original
                                closedList.addElement(key, closedMessage);

                                buyMessage.replaceField(new OEFieldLong(65284, 0)); //reset buy message position to zero
                                buyMessage.replaceField(subtractOverNight(buyPos, buyMessage));

                                buysToDelete.addElement(buyMessage);

                                message.replaceField(new OEFieldLong(65284, sellPos)); //reset sell message position to remainder
                            }
                        }
                    }
                }
            }
        }

        return sellPos;
    }

    /**
     * Runs coverShort for each new buy. Buys fully used are removed from both buy lists; partly
     * used ones stay with their reduced position.
     */
    private void doShorts()
    {
        //go through buy trade list. pass each message to coverShort().
        //if it returns 0 remove the buy trade.
        Vector<OEMessage> buysToRemove = new Vector<OEMessage>();

        Enumeration<?> enumeration = buyListTemp.elements();
        while (enumeration.hasMoreElements())
        {
            OEMessage message = (OEMessage) enumeration.nextElement();
            int remainder = coverShort(message, buyCoverList);
            if (remainder == 0)
            {
                buysToRemove.addElement(message);
            }
        }

        buyList.removeAll(buysToRemove);
        buyListTemp.removeAll(buysToRemove);
    }

    /**
     * Runs coverSellShort for each new short against earlier buys. A fully matched short is
     * removed from shortListTemp, while shortList keeps it at zero.
     */
    private void doClosedShorts()
    {
        //go through short trade list. pass each message to coverSellShort().
        //if it returns 0 remove the short trade.

        Vector<OEMessage> sellsToRemove = new Vector<OEMessage>();

        Enumeration<?> enumeration = shortListTemp.elements();
        while (enumeration.hasMoreElements())
        {
            OEMessage message = (OEMessage) enumeration.nextElement();
            int remainder = coverSellShort(message, shortToSellList);
            if (remainder == 0)
            {
                sellsToRemove.addElement(message);
            }
        }

        shortListTemp.removeAll(sellsToRemove);
    }

    /**
     * Runs coverSell for each new sell, and fully closed sells leave both sell lists. The result
     * is false if any sell has quantity left, which doLists takes as a sell beyond the position
     * held.
     */
    private boolean doClosed()
    {
        //go through sell trade list. pass each message to a coverSell() method.
        //if the cover sell returns 0 remove the sell trade.
        boolean retBool = true;

        Vector<OEMessage> sellsToRemove = new Vector<OEMessage>();

        Enumeration<?> enumeration = sellListTemp.elements();
        while (enumeration.hasMoreElements())
        {
            OEMessage message = (OEMessage) enumeration.nextElement();
            int remainder = coverSell(message, closedList);
            if (remainder == 0)
            {
                sellsToRemove.addElement(message);
            }
            else
            {
                retBool = false;
            }
        }

        sellList.removeAll(sellsToRemove);
        sellListTemp.removeAll(sellsToRemove);
        return retBool;
    }

    protected boolean isTreatSellsAsShort()
    {
        return treatSellAsShort;
    }

    /**
     * Marks the sell trades in the list as sell shorts when sells are treated as shorts.
     * @param list HashVector
     */
    protected void convertSellsToShort(HashVector list)
    {
        // Retypes sell (2) trades as shorts (3) in place, only when treatSellAsShort is set; the
        // catch skips entries that are not trade messages.
        if (isTreatSellsAsShort())
        {
            Enumeration<?> enumeration = list.elements();
            while (enumeration.hasMoreElements())
            {
                try
                {
                    OETradeMessage message = (OETradeMessage) enumeration.nextElement();
                    if (message.getTradeType() == 2)
                    {
                        OEFieldTradeType tradeType = message.getTType();
                        tradeType.setInteger(3);
                    }
                }
                catch (ClassCastException ex)
                {
                    //this shouldn't happen if the callers behave which they should.
                }
            }
        }
    }

    /**
     * Send an update to views listening.
     * Called at the end of a request and after a bust.
     * @param from String
     */
    @Override
    public synchronized void doLists(String from)
    {
        // History goes out first; it is built from history rows, which the matching below does not
        // change.
        writeHistory(historyHash);

        // Temp trades join the main lists but also stay in the temp lists, which mark what is new
        // for the matching steps.
        buyList.addAll(buyListTemp);
        sellList.addAll(sellListTemp);
        shortList.addAll(shortListTemp);

        printlists("1 before doShorts()");

        // New buys cover earlier shorts first, so a buy closes shorts before it is counted as
        // open.
        doShorts();

        printlists("3 before doClosed()");

        // If a sell outran the buys, the leftovers become shorts. Every remaining sell is retyped
        // if allowed and moved, with the temp sells, into the short lists. doShorts then runs
        // again so new buys can cover them. Example: holding 100 and selling 150 closes 100 and
        // leaves a short of 50.
        if (!doClosed())
        {
            convertSellsToShort(sellList);
            shortList.addAll(sellList);
            sellList.clear();
            shortListTemp.addAll(sellListTemp);
            sellListTemp.clear();
            doShorts();
        }

        printlists("2 before doClosedShorts()");

        // New shorts are then matched against earlier buys, with the pieces going to
        // shortToSellList.
        doClosedShorts();

        printlists("4 before selllist > 0");

        // Any sell still listed moves to the short lists the same way, but without retyping.
        if (sellList.size() > 0)
        {
            shortList.addAll(sellList);
            sellList.clear();
            shortListTemp.addAll(sellListTemp);
            sellListTemp.clear();
            doShorts();
        }

        printlists("5 before rolling lists");
        //rolln open, closewd, shorts, (and covers) at the same time.
        int refreshInt = 0;
        // The begin message tells listeners whether this batch is a refresh.
        if (refresh)
        {
            refreshInt = 1;
        }

        OEFilter filter = getFilter();
        // The whole batch, from begin to end plus the traded event, is built while holding the
        // filter. getFilter must not return null here, as synchronizing on null throws
        // NullPointerException.
        synchronized (filter)
        {
            sendBeginMessage(16, new OEFieldLong(55, refreshInt));
            // The closed tables keep their sums and take only this round's pieces, while open and
            // short rows are rebuilt from the full lists, so their results are not kept.
            shortToSellHash = OEHistoryDataX.this.rollClosedPositions(shortToSellHash, shortToSellList, filter);
            closedHash = OEHistoryDataX.this.rollClosedPositions(closedHash, closedList, filter);
            rollOpenPositions(filter);
            rollShortPositions(filter);
            coverHash = rollCoverPositions(coverHash, filter);
            sendEndMessage(16);
            notifyTraded();
        }

        printlists("6 after rolling lists");

        // The per-round lists are emptied; the main lists, the history and the closed tables carry
        // over to the next round.
        buyListTemp.clear(); //buyList after an update.
        sellListTemp.clear(); //sellList after an update.
        shortListTemp.clear(); //shortList after an update.
        closedList.clear();
        shortToSellList.clear();
        buyCoverList.clear();
        changedKeys.clear();
    }

    /**
     * The traded map is built only when at least one trade listener is registered.
     */
    protected void notifyTraded()
    {
        if (!tradeListeners.isEmpty())
        {
            Map<String, OEMessage> traded = getTraded(new Hashtable<String, OEMessage>(), historyHashKeys, historyHash);
            notifyTradeListeners(new TradeEvent(traded));
        }
    }

    /**
     * Collapses history rows into one 61718 message per symbol holding today's buy, sell and short
     * quantities; the map passed in is cleared and refilled. Example: rows for ABC buy 100 and ABC
     * sell 40 give one ABC message with a today buy of 100 and a today sell of 40.
     */
    protected Map<String, OEMessage> getTraded(Map<String, OEMessage> tradedHash, Vector<String> keyList, Map<String, OEMessage> theList)
    {
        tradedHash.clear();
        Enumeration<String> keyEnum = keyList.elements();
        while (keyEnum.hasMoreElements())
        {
            String key = keyEnum.nextElement();
            OEMessage historyMessage = theList.get(key);
            if (historyMessage != null)
            {
                String symbol = historyMessage.getSymbol();
                OEFieldLong positionF = historyMessage.getLong(65284);
                try
                {
                    // A row that is not a trade message throws here and is skipped.
                    int side = historyMessage.getTradeType(); // may not be a trade message.
                    if (tradedHash.containsKey(symbol))
                    {
                        OEMessage messageFound = tradedHash.get(symbol);
                        if (messageFound != null)
                        {
                            sumTodaysTrade(side, messageFound, positionF);
                        }
                    }
                    else
                    {
                        // The first row for a symbol creates the message, taking that row's symbol
                        // and security type.
                        OEMessage message = OEMessageFactory.createOEMessage(61718);
                        message.addField(historyMessage.findField(19));
                        message.addField(historyMessage.findField(245)); //security type;
                        addTodaysTrade(side, message, positionF);
                        tradedHash.put(symbol, message);
                    }
                }
                catch (Exception ex)
                {
                    if (OEDebug.debug > 1)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return tradedHash;
    }

    /**
     * Reports whether a refresh started by message 55 is still running.
     */
    @Override
    public boolean isRefreshing()
    {
        return refresh;
    }

    private void printlists(String text)
    {
        // Dumps every list, but only above debug level 2.
        if (OEDebug.debug > 2)
        {
            StringOut.println(text + "**********************************************************************************");
            printList("buy positions", buyList);
            printList("closed positions", closedList);
            printList("sell positions", sellList);
            printList("short positions", shortList);
            printList("buy cover positions", buyCoverList);
            printList("shorts to sell", shortToSellList);
            printList("buy temp", buyListTemp);
            printList("short temp", shortListTemp);
            printList("sell temp", sellListTemp);
        }
    }

    /**
     * HashVector is a Hashtable whose elements() override flattens every key's list, and the
     * filter vectors are Vectors, so both print their messages; any other object prints only the
     * title.
     */
    private void printList(String title, Object theList)
    {
        StringOut.println(title);
        Enumeration<?> enumeration = null;
        if (theList instanceof Hashtable)
        {
            enumeration = ((Hashtable) theList).elements();
        }
        else if (theList instanceof Vector)
        {
            enumeration = ((Vector) theList).elements();
        }

        if (enumeration != null)
        {
            while (enumeration.hasMoreElements())
            {
                OEMessage message = (OEMessage) enumeration.nextElement();

                StringOut.print("\tId = " + message.getID());
                StringOut.print(", symbol = " + OEUtil.getFieldDisplayString(message, 19));
                StringOut.print(", entry price = " + OEUtil.getFieldDisplayString(message, 65298));
                StringOut.print(", exit price = " + OEUtil.getFieldDisplayString(message, 62));
                StringOut.print(", position = " + OEUtil.getFieldDisplayString(message, 65284));
                StringOut.print(", trade long = " + OEUtil.getFieldDisplayString(message, 65385));
                StringOut.print(", trade short= " + OEUtil.getFieldDisplayString(message, 65386));
                StringOut.print(", carry = " + OEUtil.getFieldDisplayString(message, 65319));
                StringOut.print(", profit = " + OEUtil.getFieldDisplayString(message, 65299));
                StringOut.print(", commission = " + OEUtil.getFieldDisplayString(message, 65309));
                StringOut.print(", type = " + OEUtil.getFieldDisplayString(message, 26));
                StringOut.print(", atype = " + OEUtil.getFieldDisplayString(message, 17));
                StringOut.println("");
            }
        }
        StringOut.println("***********************************************************************************");
    }

    /**
     * Hashtable from key to a list of messages, where put appends to the key's list instead of
     * replacing it. elements() and size() are overridden to cover every message across all keys,
     * so size() counts messages, not keys. Both clear and refill one shared master list, which an
     * earlier enumeration from elements() still reads.
     */
    class HashVector extends Hashtable
    {
        /**
         * masterList is rebuilt by getMasterList; emptyList stands in for keys that are missing.
         */
        private OEFilterVector masterList = new OEFilterVector();
        private OEFilterVector emptyList = new OEFilterVector();

        /**
         * Enumerates one key's list; an unknown key gives an empty enumeration.
         */
        public Enumeration<?> elements(Object key)
        {
            return getList(key).elements();
        }

        public Enumeration<OEMessage> elements(Object key, OEFilter filter)
        {
            return getList(key).elements(filter);
        }

        public Enumeration<OEMessage> elements(Object key, String symbol)
        {
            return getList(key).elements(symbol);
        }

        /**
         * Same as put: the object is appended to the key's list.
         */
        public void addElement(Object key, Object obj)
        {
            put(key, obj);
        }

        @Override
        public synchronized Object put(Object key, Object obj)
        {
            if (obj instanceof OEMessage)
            {
                ( (OEMessage) obj).checkSum();
            }
            // A new key starts its own list. A first object for a key that is not an OEMessage
            // throws ClassCastException.
            if (super.containsKey(key))
            {
                Vector<Object> list = (Vector) super.get(key);
                list.addElement(obj);
            }
            else
            {
                OEFilterVector newList = new OEFilterVector();
                OEMessage message = (OEMessage) obj;
                newList.addElement(message);
                super.put(key, newList);
            }
            return obj;
        }

        /**
         * Missing keys and values that are not lists both map to the shared empty list.
         */
        private OEFilterVector getList(Object key)
        {
            Object obj = super.get(key);
            if (obj instanceof OEFilterVector)
            {
                return (OEFilterVector) obj;
            }
            else
            {
                return emptyList;
            }
        }

        /**
         * Clears masterList and refills it from every key's list, in the table's enumeration
         * order.
         */
        private OEFilterVector getMasterList()
        {
            //addall every time is slow
            Enumeration<?> enumeration = super.elements();
            masterList.clear();
            while (enumeration.hasMoreElements())
            {
                Object obj = enumeration.nextElement();
                if (obj instanceof OEFilterVector)
                {
                    masterList.addAll( (OEFilterVector) obj);
                }
            }
            return masterList;
        }

        @Override
        public synchronized Enumeration<OEMessage> elements()
        {
            return getMasterList().elements();
        }

        /**
         * Number of messages under one key, and 0 for unknown keys.
         */
        public int size(Object key)
        {
            int retSize = 0;

            if (super.containsKey(key))
            {
                OEFilterVector list = (OEFilterVector) super.get(key);
                retSize = list.size();
            }
            return retSize;
        }

        @Override
        public synchronized int size()
        {
            return getMasterList().size();
        }

        public void removeAll(Object key, Collection<?> c)
        {
            getList(key).remove(c);
        }

        /**
         * Removes the given messages from every key's list. Keys left with empty lists stay in the
         * table, so keys() still returns them.
         */
        public void removeAll(Collection<?> c)
        {
            Enumeration<?> enumeration = super.elements();
            while (enumeration.hasMoreElements())
            {
                Object obj = enumeration.nextElement();
                if (obj instanceof OEFilterVector)
                {
                    ((OEFilterVector) obj).removeAll(c);
                }
            }
        }

        /**
         * Indexes into masterList as it was last built by elements() or size().
         */
        public Object elementAt(int index)
        {
            return masterList.elementAt(index);
        }

        /**
         * Merges another table key by key: an existing list gets the other list's items appended,
         * and a new key gets a new list built from them. Returns true when the other table had any
         * keys.
         */
        public boolean addAll(HashVector hash)
        {
            Enumeration enumeration = hash.keys();
            boolean retBool = enumeration.hasMoreElements();
            while (enumeration.hasMoreElements())
            {
                String key = (String) enumeration.nextElement();
                Object itemsToAdd = hash.get(key);
                if (super.containsKey(key))
                {
                    Object obj = super.get(key);
                    if (obj instanceof OEFilterVector)
                    {
                        ((OEFilterVector) obj).addAll( (Collection) itemsToAdd);
                    }
                }
                else
                {
                    OEFilterVector newList = new OEFilterVector((Collection) itemsToAdd);
                    super.put(key, newList);
                }
            }

            return retBool;
        }
    }

    public Object[] getAllColumnFields()
    {
        return columnfieldIDs;
    }

    /**
     * PositionNotifier implementation
     */
    @Override
    public void addPositionListener(PositionListener listener)
    {
        positionListeners.add(listener);
    }

    @Override
    public void removePositionListener(PositionListener listener)
    {
        positionListeners.remove(listener);
    }

    /**
     * Calls each position listener in registration order on the caller's thread; rolled rows and
     * begin and end messages all pass through here.
     */
    @Override
    public void notifyPositionListeners(PositionEvent event)
    {
        for (PositionListener positionListener : positionListeners)
        {
            positionListener.dataUpdate(event);
        }
    }

    @Override
    public void addSummaryListener(SummaryListener listener)
    {
        summaryListeners.add(listener);
    }

    @Override
    public void removeSummaryListener(SummaryListener listener)
    {
        summaryListeners.remove(listener);
    }

    @Override
    public void notifySummaryListeners(SummaryEvent event)
    {
        for (SummaryListener summaryListener : summaryListeners)
        {
            summaryListener.dataUpdate(event);
        }
    }

    /**
     * Called from notifyTraded at the end of each roll.
     */
    @Override
    public void notifyTradeListeners(TradeEvent event)
    {
        for (TradeListener tradeListener : tradeListeners)
        {
            tradeListener.dataUpdate(event);
        }
    }

    /**
     * TradedNotifier implementation
     */
    @Override
    public void addTradedListener(TradeListener listener)
    {
        tradeListeners.add(listener);
    }

    @Override
    public void removeTradedListener(TradeListener listener)
    {
        tradeListeners.remove(listener);
    }

    public void addExecutionHistoryListener(HistoryListener listener)
    {
        executionHistoryListeners.add(listener);
    }

    public void removeExecutionHistoryListener(HistoryListener listener)
    {
        executionHistoryListeners.remove(listener);
    }

    /**
     * History listeners get refresh starts, per-message notices, bust notices and the full table
     * from writeHistory.
     */
    public void notifyExecutionHistoryListeners(HistoryEvent historyEvent)
    {
        for (HistoryListener historyListener : executionHistoryListeners)
        {
            historyListener.dataUpdate(historyEvent);
        }
    }

    /**
     * Drops every listener of every kind; the collected data stays in place.
     */
    public void dispose()
    {
        removeListeners();
    }

    protected void removeListeners()
    {
        removeTradeListeners(tradeListeners);
        removeSummaryListeners(summaryListeners);
        removePositionListeners(positionListeners);
        removeExecutionHistoryListeners(executionHistoryListeners);
    }

    /**
     * Removes only the TradeListener entries; the other removal helpers do the same for their own
     * type, so each call empties the list it is given.
     */
    protected void removeTradeListeners(ArrayList<?> listeners)
    {
        Iterator<?> iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            Object obj = iterator.next();
            if (obj instanceof TradeListener)
            {
                iterator.remove();
            }
        }
    }

    protected void removeSummaryListeners(ArrayList<?> listeners)
    {
        Iterator<?> iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            Object obj = iterator.next();
            if (obj instanceof SummaryListener)
            {
                iterator.remove();
            }
        }
    }

    protected void removePositionListeners(ArrayList<?> listeners)
    {
        Iterator<?> iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            Object obj = iterator.next();
            if (obj instanceof PositionListener)
            {
                iterator.remove();
            }
        }
    }

    protected void removeExecutionHistoryListeners(ArrayList<?> listeners)
    {
        Iterator<?> iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            Object obj = iterator.next();
            if (obj instanceof HistoryListener)
            {
                iterator.remove();
            }
        }
    }

    public boolean isOverNightDataOnly()
    {
        return overNightDataOnly;
    }

    public boolean isDoneAwayDataOnly()
    {
        return doneAwayDataOnly;
    }

    public boolean isKeySymbolSideDest()
    {
        return keySymbolSideDest;
    }

    /**
     * originalOrderID is only set and read here; no other method in this class reads it.
     */
    public boolean isOriginalOrderID()
    {
        return originalOrderID;
    }
}
