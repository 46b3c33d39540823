/*
 * Holds the working orders and positions shown on a chart, grouped by account number and then by
 * order id, and hands them to chart studies and listeners. The constructor makes the pending and
 * position data listeners, giving them this collection, and issueNewQueries submits queries to the
 * data collections with those listeners. The add and remove methods then take order messages into
 * or out of the per-account maps. Each per-account map carries a change listener that keeps
 * dateTimeList in step with the stored message times, and every registered study is attached to
 * each map as well. Stored times also widen the lower and upper bounds, and position messages can
 * set the buy and sell average price properties.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEPendingMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.pending.server.PendingDataCollection;
import com.rentazo.fa.data.oe.pending.server.PendingQuery;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.view.chartfx.studies.FXStudy;
import com.rentazo.util.StringOut;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

public class FXOrderCollection
{
    /**
     * For flag to allow extra printing in dev mode
     */
    private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");
    /**
     * Earliest and latest stored message time. They start inverted (MAX and MIN), so the first
     * updateBounds call sets both.
     */
    private Instant lowerBound = Instant.MAX;
    private Instant upperBound = Instant.MIN;
    /* Top Level - Account Number
     *           - Order ID -> OEPendingMessage
     * A list of working orders by account number.
     * All data is retrieved from the server through subscription model.
     * Supports listener attachment as well for studies */
    private ObservableMap<Integer, ObservableMap<String, OEPendingMessage>> pendingByAccountNum = FXCollections.observableHashMap();
    /**
     * Same account-to-order-id layout as pendingByAccountNum, holding position messages.
     */
    private ObservableMap<Integer, ObservableMap<String, OEPositionMessage>> positionByAccountNum = FXCollections.observableHashMap();
    /**
     * Average prices set by addAveragePosMessage. NaN means none is known, and clearQueriesAndData
     * resets both to NaN.
     */
    private DoubleProperty buyAvgPxProperty = new SimpleDoubleProperty(Double.NaN);
    private DoubleProperty sellAvgPxProperty = new SimpleDoubleProperty(Double.NaN);
    /**
     * Holds one time per stored order or position message, kept by the two map change listeners,
     * so equal times appear once per message.
     */
    private ObservableList<Instant> dateTimeList = FXCollections.observableArrayList();
    private PositionMapChangeListener positionMapChangeListener = new PositionMapChangeListener();
    private PendingMapChangeListener pendingMapChangeListener = new PendingMapChangeListener();
    private FXChartPendingDataListener pendingListener;
    private FXChartPositionDataListener positionListener;
    /**
     * Accounts set by setAccountNumbers and read by setSymbols to build queries.
     */
    private List<Integer> accounts = new CopyOnWriteArrayList<>();
    /**
     * Studies registered through either the pending or the position add method share this one
     * list. Each new per-account map of either kind gets every study in it as a listener.
     */
    private List<FXStudy> studyListeners = new CopyOnWriteArrayList<>();

    public FXOrderCollection()
    {
        pendingListener = new FXChartPendingDataListener(this);
        positionListener = new FXChartPositionDataListener(this);
    }

    public ObservableList<Instant> getDateTimeList()
    {
        return dateTimeList;
    }

    public void addBuyAvgPriceListener(ChangeListener<? super Number> listener)
    {
        // Calls the listener once with the current value as both old and new, so it starts in step
        // before any change arrives.
        listener.changed(buyAvgPxProperty, buyAvgPxProperty.get(), buyAvgPxProperty.get());
        buyAvgPxProperty.addListener(listener);
    }

    public void removeBuyAvgPriceListener(ChangeListener<? super Number> listener)
    {
        buyAvgPxProperty.removeListener(listener);
    }

    public void addSellAvgPriceListener(ChangeListener<? super Number> listener)
    {
        listener.changed(sellAvgPxProperty, sellAvgPxProperty.get(), sellAvgPxProperty.get());
        sellAvgPxProperty.addListener(listener);
    }

    public void removeSellAvgPriceListener(ChangeListener<? super Number> listener)
    {
        sellAvgPxProperty.removeListener(listener);
    }

    public void addPendingStudyListener(OrderDataStudyListener listener)
    {
        // The listener must also be an FXStudy, or this cast throws. Maps for accounts first seen
        // later get the study from this list in addPendingMessage.
        studyListeners.add((FXStudy) listener);

        for (ObservableMap<String, OEPendingMessage> pendingAcctMap : pendingByAccountNum.values())
        {
            // The study is populated from each account's current orders before it starts
            // listening, so it sees both existing and later entries.
            listener.populatePendingFromSource(pendingAcctMap.values());
            pendingAcctMap.addListener(listener);
        }
    }

    public void removePendingStudyListener(OrderDataStudyListener listener)
    {
        if (DEBUG)
        {
            StringOut.println("removed pending data study listener");
        }

        for (ObservableMap<String, OEPendingMessage> pendingAcctMap : pendingByAccountNum.values())
        {
            pendingAcctMap.removeListener(listener);
        }

        // The study leaves the shared list only after it is detached from every map; clear then
        // empties the study's own state.
        studyListeners.remove(listener);
        ((FXStudy) listener).clear();
    }

    public void addPositionStudyListener(OrderDataStudyListener listener)
    {
        studyListeners.add((FXStudy) listener);

        for (ObservableMap<String, OEPositionMessage> positionAcctMap : positionByAccountNum.values())
        {
            listener.populatePositionFromSource(positionAcctMap.values());
            positionAcctMap.addListener(listener);
        }
    }

    public void removePositionStudyListener(OrderDataStudyListener listener)
    {
        if (DEBUG)
        {
            StringOut.println("removed position data study listener");
        }

        for (ObservableMap<String, OEPositionMessage> positionAcctMap : positionByAccountNum.values())
        {
            positionAcctMap.removeListener(listener);
        }

        studyListeners.remove(listener);
        ((FXStudy) listener).clear();
    }

    /**
     * Sets the buy or the sell average price from the message's price field with tag 24601, chosen
     * by trade type. With no such field, or with a trade type that is neither buy nor sell,
     * nothing changes.
     */
    public void addAveragePosMessage(OEPositionMessage message)
    {

        int tradeType = message.getTradeType();
        OEFieldPrice priceField = message.getPrice(24601);
        if (priceField != null)
        {
            if (OEFieldTradeType.isBuyType(tradeType))
            {
                buyAvgPxProperty.set(priceField.getDouble());
            }
            else if (OEFieldTradeType.isSellType(tradeType))
            {
                sellAvgPxProperty.set(priceField.getDouble());
            }
        }

    }

    /**
     * Adds message to the internal map by account number
     */
    public void addPositionMessage(OEPositionMessage message)
    {
        // Only a message with exactly one account number is stored; zero or several are logged and
        // dropped.
        List<Integer> accountNumbers = findAccountNumber(message);
        if(accountNumbers.size() == 1)
        {
            Integer accountNumber = accountNumbers.get(0);

            ObservableMap<String, OEPositionMessage> positionsByOrderId = positionByAccountNum.get(accountNumber);

            // First message for this account: create its map and attach the date-time listener and
            // every registered study, so that later puts reach them.
            if (positionsByOrderId == null)
            {
                positionsByOrderId = FXCollections.observableHashMap();
                positionsByOrderId.addListener(positionMapChangeListener);
                this.positionByAccountNum.put(accountNumber, positionsByOrderId);

                for (FXStudy listener : studyListeners)
                {
                    positionsByOrderId.addListener((OrderDataStudyListener) listener);
                }
            }

            // Field 253 supplies the order id used as the map key; a message with the same id
            // replaces the earlier entry.
            String mainOrderId = message.getString(253);
            
            if(mainOrderId != null && !mainOrderId.isEmpty())
            {
                if (DEBUG)
                {
                    StringOut.println("Added order "+mainOrderId);
                }

                // The put fires the map's listeners: the date-time listener records the message
                // time and the attached studies see the change.
                positionsByOrderId.put(mainOrderId, (OEPositionMessage) message.copy());
                updateBounds(message);
            }
            else
            {
                StringOut.println("JFX chart received an order for account #"+accountNumber+", but can't find the main order id");
            }

        }
        else
        {
            StringOut.println("Warning: Expected to find 1 account number in order message.  Instead found "+accountNumbers.size());
        }
    }

    /**
     * Mirrors addPositionMessage for working orders, stored in pendingByAccountNum.
     */
    public void addPendingMessage(OEMessage message)
    {
        List<Integer> accountNumbers = findAccountNumber(message);
        if(accountNumbers.size() == 1)
        {
            Integer accountNumber = accountNumbers.get(0);

            ObservableMap<String, OEPendingMessage> pendingByOrderId = pendingByAccountNum.get(accountNumber);

            if (pendingByOrderId == null)
            {
                pendingByOrderId = FXCollections.observableHashMap();
                pendingByOrderId.addListener(pendingMapChangeListener);
                this.pendingByAccountNum.put(accountNumber, pendingByOrderId);

                for (FXStudy listener : studyListeners)
                {
                    pendingByOrderId.addListener((OrderDataStudyListener) listener);
                }
            }

            String mainOrderId = message.getString(253);

            if (mainOrderId != null && !mainOrderId.isEmpty())
            {
                if (DEBUG)
                {
                    StringOut.println("Added order "+mainOrderId);
                }

                pendingByOrderId.put(mainOrderId, (OEPendingMessage) message.copy());
                updateBounds(message);
            }
            else
            {
                StringOut.println("JFX chart received an order for account #"+accountNumber+", but can't find the main order id");
            }

        }
        else
        {
            StringOut.println("Warning: Expected to find 1 account number in order message.  Instead found "+accountNumbers.size());
        }
    }

    /**
     * Looks up the stored position for the message's single account and order id and puts it back
     * under the same key, through the map's change path so that its listeners can react. Nothing
     * happens, and nothing is logged, when the account count is not one, the account has no map or
     * the id is missing; replace also does nothing for an unknown id.
     */
    public void firePositionListener(OEMessage message)
    {
        List<Integer> accountNumbers = findAccountNumber(message);
        if(accountNumbers.size() == 1)
        {
            Integer accountNumber = accountNumbers.get(0);

            ObservableMap<String, OEPositionMessage> positionsByOrderId = positionByAccountNum.get(accountNumber);

            if (positionsByOrderId != null)
            {
                String mainOrderId = message.getString(253);

                if (mainOrderId != null && !mainOrderId.isEmpty())
                {
                    OEPositionMessage positionMessage = positionsByOrderId.get(mainOrderId);
                    positionsByOrderId.replace(mainOrderId, positionMessage);
                }
            }
        }
    }

    /**
     * Widens the bounds to include the message time. Example: from the initial MAX and MIN, a
     * message at 10:00 sets both bounds to 10:00, and a later one at 09:00 moves only the lower
     * bound to 09:00. Removals never shrink the bounds; only clearQueriesAndData resets them.
     */
    private void updateBounds(OEMessage message)
    {
        Instant dateTime = message.getDateTime().getCal().toInstant();

        if (dateTime.isBefore(lowerBound))
        {
            lowerBound = dateTime;
        }

        if (dateTime.isAfter(upperBound))
        {
            upperBound = dateTime;
        }
    }

    public Instant getUpperBound()
    {
        return upperBound;
    }

    public Instant getLowerBound()
    {
        return lowerBound;
    }

    /**
     * Removes the order id from every account's map, not only from the message's own account. It
     * then calls firePositionListener with the same message, which runs even when the id is
     * missing.
     */
    public void removePendingOrder(OEMessage message)
    {
        String mainOrderId = message.getString(253);

        if(mainOrderId != null && !mainOrderId.isEmpty())
        {
            for(Integer accountId : pendingByAccountNum.keySet())
            {
                ObservableMap<String, OEPendingMessage> ordersByOrderId = pendingByAccountNum.get(accountId);
                ordersByOrderId.remove(mainOrderId);
            }
        }

        if (DEBUG)
        {
            StringOut.println("Order Collection: pending order remove is firing the position listener");
        }

        firePositionListener(message);
    }

    /**
     * Removes the order id from every account's position map in the same way, without firing
     * anything further.
     */
    public void removePosition(OEMessage message)
    {
        String mainOrderId = message.getString(253);

        if(mainOrderId != null && !mainOrderId.isEmpty())
        {
            for(Integer accountId : positionByAccountNum.keySet())
            {
                ObservableMap<String, OEPositionMessage> ordersByOrderId = positionByAccountNum.get(accountId);
                ordersByOrderId.remove(mainOrderId);
            }
        }

    }

    /**
     * Removes outstanding queries and clears all order data, but does not reset the GUI
     */
    private void clearQueriesAndData()
    {
        if (DEBUG)
        {
            StringOut.println("FXOrder collection is clearing data and removing pending/position queries");
        }

        if (DEBUG)
        {
            StringOut.println("accounts size: "+getAccountNumbers().size() +" FXOC id: "+hashCode());
        }

        // Both data listeners are detached from the data collections before any data is cleared.
        PendingDataCollection.getInstance().removeListener(pendingListener);
        PositionDataCollection.getInstance().removeListeners(Collections.singletonList(positionListener));

        // The bounds reset at once on the calling thread, while the properties and maps are
        // cleared later on the JavaFX thread.
        lowerBound = Instant.MAX;
        upperBound = Instant.MIN;

        Platform.runLater(() -> {
            buyAvgPxProperty.setValue(Double.NaN);
            sellAvgPxProperty.setValue(Double.NaN);

            // Inner maps are cleared before the outer map is emptied, so their change listeners
            // fire for each entry, removing the times from dateTimeList and informing the attached
            // studies.
            pendingByAccountNum.values().stream().forEach(m -> m.clear());
            pendingByAccountNum.clear();
            positionByAccountNum.values().stream().forEach(m -> m.clear());
            positionByAccountNum.clear();
        });
    }

    /**
     * Detaches both data listeners, every study and the two internal change listeners from all
     * maps, and disposes each study. The stored orders, positions and bounds are left in place.
     */
    public void dispose()
    {
        PendingDataCollection.getInstance().removeListener(pendingListener);
        PositionDataCollection.getInstance().removeListeners(Collections.singletonList(positionListener));

        for(FXStudy listener : studyListeners)
        {
            pendingByAccountNum.values().forEach(a -> a.removeListener((OrderDataStudyListener) listener));
            positionByAccountNum.values().forEach(a -> a.removeListener((OrderDataStudyListener) listener));
            listener.dispose();
        }

        pendingByAccountNum.values().forEach(a -> a.removeListener(pendingMapChangeListener));
        positionByAccountNum.values().forEach(a -> a.removeListener(positionMapChangeListener));

        studyListeners.clear();
    }

    /**
     * Collects every field with tag 60 that is an OEFieldLong as an account number. Fields of
     * other types are skipped, so the result can be empty or hold several entries.
     */
    private List<Integer> findAccountNumber(OEMessage message)
    {
        List<Integer> acctNumbers = new ArrayList<>();

        List<OEField> accountIdFields = message.findFieldsList(60);
        for(OEField field : accountIdFields)
        {
            if(field instanceof OEFieldLong)
            {
                OEFieldLong longField = (OEFieldLong)field;
                Integer accountNumber = longField.getInteger();
                acctNumbers.add(accountNumber);
            }
        }

        return acctNumbers;
    }

    /**
     * Replaces the stored accounts. Returns false when the given list is empty, since addAll then
     * changes nothing.
     */
    public boolean setAccountNumbers(List<Integer> accountNumbers)
    {
        System.out.println("setAccountNumbers #1 FXOC "+hashCode()+" [size "+accountNumbers.size()+"]");
        accounts.clear();
        System.out.println("setAccountNumbers #2 FXOC "+hashCode()+" [size "+accountNumbers.size()+"]");
        return accounts.addAll(accountNumbers);
    }

    private List<Integer> getAccountNumbers()
    {
        return accounts;
    }

    /**
     * Queries use the accounts from setAccountNumbers, so that must be called first; with no
     * accounts this does nothing.
     */
    public void setSymbols(List<String> symbols)
    {
        System.out.println("setSymbols:  acct#:"+getAccountNumbers().size());
        issueNewQueries(symbols, getAccountNumbers());
    }

    /**
     * With no accounts it returns before clearing anything, so the old data and queries stay. With
     * accounts but no symbols, it clears the old data and queries and issues none.
     */
    public void issueNewQueries(List<String> symbols, List<Integer> accountNumbers)
    {
        if(accountNumbers == null || accountNumbers.isEmpty())
        {
            return;
        }
        System.out.println("issueNewQueries #1 acct#:"+accountNumbers.size());

        clearQueriesAndData();
        System.out.println("issueNewQueries #2 acct#:"+accountNumbers.size());

        if(symbols == null || symbols.isEmpty())
        {
            return;
        }
        System.out.println("issueNewQueries #4 acct#:"+accountNumbers.size());
        // Request pending orders
        submitNewPendingQuery(symbols, accountNumbers);

        // Request positions
        submitNewPositionQuery(symbols, accountNumbers);
    }

    private void submitNewPendingQuery(List<String> symbols, List<Integer> accountNumbers)
    {
        System.out.println("submitNewPendingQuery"+" symbols:"+symbols.size()+" inAcct#:"+accountNumbers.size()+" acct#:"+getAccountNumbers().size());
        PendingDataCollection dataCollection = PendingDataCollection.getInstance();

        if (accountNumbers == null || accountNumbers.isEmpty())
        {
            StringOut.println("Warning: Did not find any account numbers to create pending query with [FXOC "+hashCode()+"]");
            return;
        }

        // The query type comes from the pending listener, the same one passed below as the
        // receiver of results.
        PendingQuery query = PendingQuery.newQuery(accountNumbers, null, null,
                null, symbols, pendingListener.getQueryType());

        // A null query is reported with a stack trace, and nothing is submitted.
        if (query == null)
        {
            StringOut.stackTrace("Order Analyze FX View Malformed Query");
            return;
        }

        dataCollection.submitQuery(query, pendingListener);
    }

    private void submitNewPositionQuery(List<String> symbols, List<Integer> accountNumbers)
    {
        System.out.println("submitNewPositionQuery"+" symbols:"+symbols.size()+" inAcct#:"+accountNumbers.size()+" acct#:"+getAccountNumbers().size());
        PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();
        // Builds the position query message for the given accounts and symbols with the position
        // listener's query type.
        OEMessage posMessage = OEMessageFactory.createPositionQueryMessageANumber(accountNumbers, null, null,
                symbols, null, positionListener.getQueryType(), -1, false);
        PositionQuery query = new PositionQuery(posMessage, positionListener.getQueryType());

        // Three modifier flags are added before the query is submitted with the position listener.
        query.addModifier(2048L);
        query.addModifier(16384L);
        query.addModifier(536870912L);

        positionDataCollection.submitQuery(query, positionListener);
    }

    /**
     * Keeps dateTimeList in step with one account's position map. A replaced entry is both an add
     * and a remove, so the new time is added and the old one is removed.
     */
    class PositionMapChangeListener implements MapChangeListener<String,OEPositionMessage>
    {
        @Override
        public void onChanged(Change<? extends String, ? extends OEPositionMessage> change)
        {
            // A change that is both an add and a remove is handled as both here.
            if(change.wasAdded())
            {
                Instant dateTime = change.getValueAdded().getDateTime().getCal().toInstant();
                dateTimeList.add(dateTime);
            }

            if(change.wasRemoved())
            {
                Instant dateTime = change.getValueRemoved().getDateTime().getCal().toInstant();
                // List.remove drops only the first equal time, so another message with the same
                // time keeps its entry.
                dateTimeList.remove(dateTime);
            }

        }
    }

    /**
     * Does the same bookkeeping for the working-order maps.
     */
    class PendingMapChangeListener implements MapChangeListener<String,OEPendingMessage>
    {
        @Override
        public void onChanged(Change<? extends String, ? extends OEPendingMessage> change)
        {
            if(change.wasAdded())
            {
                Instant dateTime = change.getValueAdded().getDateTime().getCal().toInstant();
                dateTimeList.add(dateTime);
            }

            if(change.wasRemoved())
            {
                Instant dateTime = change.getValueRemoved().getDateTime().getCal().toInstant();
                dateTimeList.remove(dateTime);
            }

        }
    }
}
