/*
 * Builds a rollup query from the orders under the selected table nodes and opens a
 * PriceRollupFrame to show the result. The query goes to the server with one of two codes, chosen
 * by whether the TradeManagerView defaults are in historical mode. actionPerformed creates the
 * frame before either query builder runs, because the builders give the frame a key-to-message map
 * and the message takes the frame's query ID. Each order is reduced to a key by
 * addQueryRollKeyInfo. Orders with the same key share one map entry, so the frame matches each
 * returned row to the first order message seen for its key.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.PriceRollupFrame;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class TMOrderRollupAction extends AbstractAction
{

    public static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private final TMTable table;
    /**
     * Replaced on every actionPerformed call; setRowReferenceMap writes into it, so both query
     * builders depend on it being assigned first.
     */
    private PriceRollupFrame priceRollup;

    /**
     * constructor
     */
    public TMOrderRollupAction(TMTable table)
    {
        this.table = table;
    }

    /**
     * constructor
     */
    public TMOrderRollupAction(TMTable table, String name)
    {
        this.table = table;
        putValue(Action.NAME, name);
    }

    /**
     * Requests the priceRollupOrder data from the server
     *
     * @param e -the ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
        OEMessage rollupQueryMessage;
        // A null table returns before a frame is created or anything is sent.
        if (table == null)
        {
            return;
        }
        View parentView = table.getParentView();
        // The frame is owned by the parent view's JFrame and uses the view's font; it must exist
        // before the builders run and before its query ID is read below.
        priceRollup = new PriceRollupFrame(parentView.getParentILFrame().getJFrame());
        priceRollup.setViewFont(parentView.getFont());

        // Read once, so the builder and the send code below always follow the same mode.
        boolean isHistoryRollup = isHistoricalRoll();
        if (isHistoryRollup)
        {
            rollupQueryMessage = createHistoryRollupQueryMessage();
        }
        else
        {
            rollupQueryMessage = createTodayRollupQueryMessage();
        }
        // The settings ID field and the connection ID as field 51 are replaced rather than added,
        // and the frame's query ID goes in field 24581.
        rollupQueryMessage.replaceField(OESettingsData.getIDNum());
        rollupQueryMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        rollupQueryMessage.setLong(24581, priceRollup.getQueryID());
        // Account fields are appended after the main order IDs and rollup keys.
        addAccountInfo(rollupQueryMessage, table);
        // Historical queries are sent with code 1017 and today's queries with code 1003.
        if (isHistoryRollup)
        {
            OEServerConnection.sendMessage(rollupQueryMessage, 1017);
        }
        else
        {
            OEServerConnection.sendMessage(rollupQueryMessage, 1003);
        }
    }

    /**
     * For each order of each selected node, the main order ID (field 253) and a rollup key are
     * collected. Unlike today's builder, the rollup type goes in field 25092, and the position
     * query key is added as field 24607.
     */
    private OEMessage createHistoryRollupQueryMessage()
    {
        List<OEFieldString> keys = Lists.newArrayList();
        HashMap<OEFieldString, OEMessage> rowMap = Maps.newHashMap();
        //rollupType is defaulted to the Symbol/Side rollup
        int rollupType = 24657;
        OEMessage queryMessage = OEMessageFactory.createOEMessage(new OEFieldLong(25092, rollupType));
        Iterable<TreeTableNode> nodes = table.getSelectedNodes();
        for (TreeTableNode node : nodes)
        {
            Iterable<OrderCalculatorProvider> orders = node.getOrders();
            for (OrderCalculatorProvider order : orders)
            {
                OEMessage message = order.getOrderMessage().toOEMessage();
                OEField mainOrderId = message.findField(253);
                // An order without field 253 is only logged; its key is still built and stored.
                if (mainOrderId != null)
                {
                    queryMessage.addField(mainOrderId);
                }
                else
                {
                    StringOut.println(getClass().getSimpleName() + ": szOE_MAIN_ORDERID field not found -- " + message.toString(2));
                }
                OEFieldString keyField = addQueryRollKeyInfo(message, rollupType, true);
                // The duplicate test uses the list's contains, so a key equal to an earlier one
                // adds nothing and rowMap keeps the earlier message for it.
                if (!keys.contains(keyField))
                {
                    keys.add(keyField);
                    rowMap.put(keyField, message);
                }
            }
        }
        // This is -1 when the table is not a TreeTMTable.
        queryMessage.setLong(24607, getPositionQueryKey(table));
        queryMessage.addAll(keys);
        setRowReferenceMap(rowMap);
        return queryMessage;
    }

    /**
     * This follows the same loop as the historical builder, but the rollup type goes in field
     * 24647 and no position query key is added.
     */
    private OEMessage createTodayRollupQueryMessage()
    {
        List<OEFieldString> keys = Lists.newArrayList();
        HashMap<OEFieldString, OEMessage> rowMap = Maps.newHashMap();
        //rollupType is defaulted to the Symbol/Side rollup
        int rollupType = 24657;
        OEMessage queryMessage = OEMessageFactory.createOEMessage(new OEFieldLong(24647, rollupType));
        Iterable<TreeTableNode> nodes = table.getSelectedNodes();
        for (TreeTableNode node : nodes)
        {
            Iterable<OrderCalculatorProvider> orders = node.getOrders();
            for (OrderCalculatorProvider order : orders)
            {
                OEMessage message = order.getOrderMessage().toOEMessage();
                OEField mainOrderId = message.findField(253);
                if (mainOrderId != null)
                {
                    queryMessage.addField(mainOrderId);
                }
                else
                {
                    StringOut.println(getClass().getSimpleName() + ": szOE_MAIN_ORDERID field not found -- " + message.toString(2));
                }
                OEFieldString keyField = addQueryRollKeyInfo(message, rollupType, false);
                if (!keys.contains(keyField))
                {
                    keys.add(keyField);
                    rowMap.put(keyField, message);
                }
            }
        }
        queryMessage.addAll(keys);
        setRowReferenceMap(rowMap);
        return queryMessage;
    }

    /**
     * Only a TreeTMTable can supply a position query key; any other table yields -1.
     */
    private int getPositionQueryKey(TMTable table)
    {
        if (table instanceof TreeTMTable)
        {
            return ((TreeTMTable) table).getPositionQueryKey();
        }
        return -1;
    }

    /**
     * This is true only when the parent view is a TradeManagerView whose defaults are non-null and
     * report a historical date; in every other case it is false.
     */
    public boolean isHistoricalRoll()
    {
        boolean isHistorical = false;
        View parentView = table.getParentView();
        if (parentView instanceof TradeManagerView)
        {
            TMProperties defaults = ((TradeManagerView) parentView).getDefaults();
            if (defaults != null)
            {
                isHistorical = defaults.isHistoricalDate();
            }
        }
        return isHistorical;
    }

    /**
     * Method called to set up hash map that is used to match rows in this table
     * to the returned rollup orders from the server.
     *
     * @param rowMap - the reference map set up in this class
     */
    private void setRowReferenceMap(HashMap<OEFieldString, OEMessage> rowMap)
    {
        // priceRollup must already be set by actionPerformed, or this call fails.
        priceRollup.setRowReferenceMap(rowMap);
    }

    /**
     * HashSets collapse fields that compare equal, so a repeated account adds one number field and
     * one name field. All names are appended to the message before all numbers.
     */
    private void addAccountInfo(OEMessage rollupQueryMessage, TMTable table)
    {
        HashSet<OEFieldString> accountNames = new HashSet<>();
        HashSet<OEFieldLong> accountNumbers = new HashSet<>();
        View parentView = table.getParentView();
        if (parentView instanceof TradeManagerView)
        {
            OEAccountCollection accounts = OEServerConnection.getAccountCollection();
            List<Integer> numbers = ((TradeManagerView) parentView).getSelectedAccountNumbers();
            // Every selected number is added even when the collection has no account for it; only
            // the name is skipped then.
            for (Integer number : numbers)
            {
                accountNumbers.add(new OEFieldLong(60, number));
                OEMessageAccount account = accounts.getAccount(number);
                // A failure while reading the name is printed and the loop goes on, and the number
                // added above stays in the set.
                try
                {
                    if (account != null)
                    {
                        accountNames.add(new OEFieldString(24, account.getAccountName()));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            rollupQueryMessage.addAll(accountNames);
            rollupQueryMessage.addAll(accountNumbers);
        }
        else
        {
            // Without a TradeManagerView, every account in the server connection's collection is
            // used, looked up again by its own number to get the name.
            OEAccountCollection accounts = OEServerConnection.getAccountCollection();
            for (OEMessageAccount oeAccount : accounts.getAccountList())
            {
                // Here the try also covers reading the number, so a failure there skips both the
                // number and the name of that account.
                try
                {
                    Integer number = oeAccount.getAccountNumber();
                    accountNumbers.add(new OEFieldLong(60, number));
                    OEMessageAccount account = accounts.getAccount(number);
                    if (account != null)
                    {
                        accountNames.add(new OEFieldString(24, account.getAccountName()));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            rollupQueryMessage.addAll(accountNames);
            rollupQueryMessage.addAll(accountNumbers);
        }
    }

    /**
     * The key is returned as a field 24654 string. Its parts are joined with ':' and depend on the
     * rollup type. Guava's Joiner throws NullPointerException if any part is null.
     */
    private OEFieldString addQueryRollKeyInfo(OEMessage rowMessage, int rollupType, boolean isHistRoll)
    {
        String keyStr = "";
        Joiner joiner = Joiner.on(':');

        switch (rollupType)
        {
            // Currency (348), exchange (29), symbol (19) and side (26) are joined. For example,
            // USD, exchange 7, symbol ABC and side 1 give "USD:7:ABC:1".
            case 24657:
                String currency = rowMessage.getString(348);
                com.rentazo.fa.data.oe.OEFieldExchange exchange = (com.rentazo.fa.data.oe.OEFieldExchange) rowMessage.findField(29);
                String symbol = rowMessage.getString(19);
                OEFieldTradeType side = (OEFieldTradeType) rowMessage.findField(26);
                // A missing side falls back to the TradeType.NONE value and a missing exchange to
                // 0, so such orders still get a key.
                int sideValue = (side == null) ? TradeType.NONE.getValue() : side.getInteger();
                int exchangeValue = (exchange == null) ? 0 : exchange.getInteger();
                keyStr = joiner.join(currency, exchangeValue, symbol, sideValue);
                break;
            // This adds the destination (field 42) as a fifth part after the side.
            case 24649:
                currency = rowMessage.getString(348);
                exchange = (com.rentazo.fa.data.oe.OEFieldExchange) rowMessage.findField(29);
                symbol = rowMessage.getString(19);
                side = (OEFieldTradeType) rowMessage.findField(26);
                String destination = rowMessage.getString(42);
                keyStr = joiner.join(currency, exchange.getInteger(), symbol, side.getInteger(), destination);
                break;
            // This adds field 104 as a fifth part after the side.
            case 24650:
                currency = rowMessage.getString(348);
                exchange = (com.rentazo.fa.data.oe.OEFieldExchange) rowMessage.findField(29);
                symbol = rowMessage.getString(19);
                side = (OEFieldTradeType) rowMessage.findField(26);
                String refID = rowMessage.getString(104);
                keyStr = joiner.join(currency, exchange.getInteger(), symbol, side.getInteger(), refID);
                break;
            // The key is just the main order ID string, field 253.
            case 24648:
                keyStr = rowMessage.getString(253);
                break;
        }

        return new OEFieldString(24654, keyStr);
    }
}
