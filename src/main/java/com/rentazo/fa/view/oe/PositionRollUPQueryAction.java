/*
 * Builds and sends a position rollup query for the rows selected in an account view, and opens the
 * PriceRollupFrame that shows the reply. actionPerformed creates the frame first, then picks
 * historical or intraday mode and a rollup type from the view. computeQueryRollMessage then
 * assembles the message: account fields, order IDs for the order-ID type, and one key field per
 * distinct selected row. The same keys map back to the row messages, which go to the frame so each
 * reply row can be joined with its source row. The message is stamped with identity, connection
 * and the frame's query ID before it is sent under one of two codes.
 */
package com.rentazo.fa.view.oe;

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
import com.rentazo.fa.data.oe.settings.OESettingsData;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;

public class PositionRollUPQueryAction extends AbstractAction
{
    private OEAccountView accountView;
    private long queryID;
    /**
     * Frame for the latest query; every actionPerformed replaces it with a new frame, so each
     * query gets its own window and query ID.
     */
    private PriceRollupFrame priceRollup;

    public PositionRollUPQueryAction(OEAccountView accountView, String name)
    {
        putValue(NAME, name);
        this.accountView = accountView;
    }

    public void actionPerformed(ActionEvent e)
    {
        // The frame must exist before computeQueryRollMessage runs, because that method stores the
        // row map in it through setRowReferenceMap; constructing it also subscribes for rollup
        // replies before the query goes out.
        priceRollup = new PriceRollupFrame(accountView.getParentILFrame().getJFrame());
        priceRollup.setViewFont(accountView.getFont());

        boolean isHistRoll = isHistoricalRoll(); // Historical rollup or intra-day rollup ?
        int rollupType = getRollupType(accountView, isHistRoll); // set the correct RollupType
        OEMessage rollupQueryMessage = computeQueryRollMessage(accountView, rollupType, isHistRoll);

        // Stamped after the message is built: the ID field from OESettingsData, field 51 with this
        // connection's ID, and 24581 with the frame's query ID, the same ID the frame's subscriber
        // was created with.
        rollupQueryMessage.replaceField(OESettingsData.getIDNum());
        rollupQueryMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        rollupQueryMessage.setLong(24581, priceRollup.getQueryID());

        // send the rollup query
        if (isHistRoll)
        {
            // The same historical flag that chose the message's root field also picks the send
            // code here: 1017 for historical, 1003 for intraday.
            OEServerConnection.sendMessage(rollupQueryMessage, 1017);
        }
        else
        {
            OEServerConnection.sendMessage(rollupQueryMessage, 1003);
        }
    }

    /**
     * The root field is 25092 in historical mode and 24647 in intraday mode, each carrying the
     * rollup type as its value. Historical mode requires accountView to be an OEHistoryView, or
     * the cast throws ClassCastException.
     */
    private OEMessage computeQueryRollMessage(OEAccountView accountView, int rollupType, boolean isHistRoll)
    {
        OEMessage rollupQueryMessage = null;
        OELogTableModel tableModel = accountView.getTableModel();
        ArrayList<OEFieldString> keys = new ArrayList<OEFieldString>();
        HashMap<OEFieldString, OEMessage> rowMap = new HashMap<OEFieldString, OEMessage>();

        if (isHistRoll)
        {
            // create the historical rollup query message with the correct RollupType
            rollupQueryMessage = OEMessageFactory.createOEMessage(new OEFieldLong(25092, rollupType));

            // add the position history query ack
            long posHistoryQueryAckValue = ((OEHistoryView) accountView).getPositionHistoryQueryAck();
            // The history view's ack value is boxed into a Long for setLong and stored as field
            // 24607.
            Long longPosHistoryQueryAck = posHistoryQueryAckValue;
            rollupQueryMessage.setLong(24607, longPosHistoryQueryAck);

        }
        else
        {
            // create the intraday rollup query message with the correct RollupType
            rollupQueryMessage = OEMessageFactory.createOEMessage(new OEFieldLong(24647, rollupType));
        }

        // Selection indices are read once and reused by both the order-ID pass and the key pass,
        // so both see the same rows.
        int[] selectedRows = accountView.getTableView().getSelectedRows();

        // always add account info to the query message
        addAccountInfo(rollupQueryMessage, accountView);

        // Only the order-ID rollup lists each selected row's field 253; unlike the keys below,
        // these are not deduplicated.
        if (rollupType == 24657)
        {
            addMessageIDInfo(rollupQueryMessage, selectedRows, tableModel);
        }

        // Each non-null row yields a key, and OEFieldString equality decides duplicates: rows
        // sharing a key add one key field, and the map keeps the first such row.
        for (int row : selectedRows)
        {
            OEMessage rowMessage = tableModel.getRowMessage(row);
            if (rowMessage != null)
            {
                OEFieldString keyField = addQueryRollKeyInfo(rowMessage, rollupType, isHistRoll);

                if (!keys.contains(keyField))
                {
                    keys.add(keyField);
                    rowMap.put(keyField, rowMessage);
                }
            }
        }

        // Key fields come after the account and order-ID fields, in first-seen selection order.
        rollupQueryMessage.addAll(keys);

        // Each reply row carries the same key in field 24654, which is how PriceRollupFrame finds
        // the source row in this map.
        setRowReferenceMap(rowMap);

        return rollupQueryMessage;
    }

    private void setRowReferenceMap(HashMap<OEFieldString, OEMessage> rowMap)
    {
        priceRollup.setRowReferenceMap(rowMap);
    }

    /**
     * Every account number (field 60) on the parent's account is looked up in the connection's
     * account collection. Only numbers found there are copied, each followed by that account's
     * field 24, so the fields go in pairs. If no account is known, nothing is added.
     */
    private void addAccountInfo(OEMessage rollupQueryMessage, OEAccountView accountView)
    {
        OEMessageAccount messageAccount = accountView.parent.getAccount();

        Vector<OEField> accountNumbers = messageAccount.findFieldsVector(60);
        OEAccountCollection accounts = OEServerConnection.getAccountCollection();

        for (OEField field : accountNumbers)
        {
            int anum = field.getDataAsInt();
            OEMessageAccount account = accounts.getAccount(anum);

            if (null != account)
            {
                rollupQueryMessage.addField(field);
                rollupQueryMessage.addField(account.findField(24));
            }
        }
    }

    private void addMessageIDInfo(OEMessage rollupQueryMessage, int[] selectedRows, OELogTableModel tableModel)
    {
        for (int row : selectedRows)
        {
            OEMessage rowMessage = tableModel.getRowMessage(row);

            if (null != rowMessage)
            {
                // add the order ID field
                rollupQueryMessage.addField(rowMessage.findField(253));
            }
        }

    }

    /**
     * Non-history views always get 24650. A history view keyed by symbol, side and destination
     * gets 24649 even if the order-ID option is also set; otherwise it gets 24657 when keyed by
     * original order ID.
     */
    private int getRollupType(OEAccountView accountView, boolean isHistorical)
    {
        int rollType = 24650; // default rollup query type

        if (accountView instanceof OEHistoryView)
        {
            boolean isOrderID = ((OEHistoryView) accountView).isOriginalOrderID();
            boolean isSymbolSideDest = ((OEHistoryView) accountView).isKeySymbolSideDest();

            if (isSymbolSideDest)
            {
                // use a different RollupType: 24649
                rollType = 24649;
            }
            else if (isOrderID)
            {
                rollType = 24657; // PoSQueryRollupOrderIDRq
            }
        }

        return rollType;
    }

    public boolean isHistoricalRoll()
    {
        return accountView.isShowingHistoricalDate();
    }

    /**
     * Builds the colon-joined key for one row, writing exchange and side as integers. Under 24650,
     * currency USD, exchange 3, symbol ABC, side 1 and field 104 R7 give USD:3:ABC:1:R7. 24649
     * ends with field 42 instead, 24657 stops after the side, and 24648 uses field 253 alone.
     */
    private OEFieldString addQueryRollKeyInfo(OEMessage rowMessage, int rollupType, boolean isHistRoll)
    {
        String keyStr = "";
        String sep = ":";

        switch (rollupType)
        {
            case 24648: // PosQueryRollupMessageIDRq
                keyStr = rowMessage.getString(253);
                break;
            case 24649: // PosQueryRollupSymSideDestRq
            {
                String currency = rowMessage.getString(348);
                OEFieldExchange exchange = (OEFieldExchange) rowMessage.findField(29);
                String symbol = rowMessage.getString(19);
                OEFieldTradeType side = (OEFieldTradeType) rowMessage.findField(26);
                String destination = rowMessage.getString(42);

                keyStr = currency + sep + exchange.getInteger() + sep + symbol + sep + side.getInteger() + sep
                        + destination;
            }
                break;
            case 24650: // PosQueryRollupSymbolSideRq
            {
                String currency = rowMessage.getString(348);
                OEFieldExchange exchange = (OEFieldExchange) rowMessage.findField(29);
                String symbol = rowMessage.getString(19);
                OEFieldTradeType side = (OEFieldTradeType) rowMessage.findField(26);
                String refID = rowMessage.getString(104);

                keyStr = currency + sep + exchange.getInteger() + sep + symbol + sep + side.getInteger() + sep + refID;
            }
                break;
            case 24657: // PoSQueryRollupOrderIDRq
            {
                String currency = rowMessage.getString(348);
                OEFieldExchange exchange = (OEFieldExchange) rowMessage.findField(29);
                String symbol = rowMessage.getString(19);
                OEFieldTradeType side = (OEFieldTradeType) rowMessage.findField(26);
                keyStr = currency + sep + exchange.getInteger() + sep + symbol + sep + side.getInteger();
            }
                break;
        }

        return new OEFieldString(24654, keyStr);
    }

    private void showError()
    {
    }

}
