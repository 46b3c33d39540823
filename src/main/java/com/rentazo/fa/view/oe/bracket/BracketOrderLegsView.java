/*
 * Keeps a two-row table of bracket order legs and turns the rows into order messages ready to
 * send. init seeds the rows. setSymbolDataAll, setTradeTypeAll, updatePriceSize and udateAccount
 * then edit the row messages, either every row or only the selected cell. getOrderLegs completes
 * each row message with connection, symbol and pricing fields and derives its order type by
 * comparing the leg price with a live quote. The table model is the only state these methods
 * share, and addDefaultFields reads each row's symbol data without a null check, so
 * setSymbolDataAll has to run before getOrderLegs.
 */
package com.rentazo.fa.view.oe.bracket;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.BracketOrderLegFields;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This extension of OEAccountView lists the legs of a bracket order,
 * one table row per leg.
 *
 */
public class BracketOrderLegsView extends OEAccountView
{
    public static String BRACKET_ORDER_LEGS_VIEW_NAME = "Bracket Order Legs";

    // Table Columns
    private static OELogViewItem allColumnfieldIDs[] = BracketOrderLegFields.allColumnfieldIDs;
    /**
     * The full column set goes to the superclass constructor and is returned by
     * getAllColumnFields. columnfieldIDs is the set returned by getColumnFields, and its first
     * entry is the initial sort column.
     */
    private static OELogViewItem columnfieldIDs[] = BracketOrderLegFields.columnfieldIDs;

    public BracketOrderLegsView(String frameID)
    {
        super(null, frameID, allColumnfieldIDs);
        hideUserBanner();
    }

    @Override
    public void init()
    {
        // sort() later re-applies this ordering through the column model.
        setSortColumn(columnfieldIDs[0]);
        rowPopupMenu = null;
        // Seeds two placeholder legs of message type 16 with size 0, price 0.0 and trade type 0.
        // They differ only in field 682, which is 1 for the first row and 2 for the second.
        // Because the trade type is 0, getOrderType leaves these legs at order type 35 until
        // setTradeTypeAll sets a trade type of 1, 2 or 3.
        OEMessage message = OEMessageFactory.createOEMessage(16);
        message.addField(new OEFieldLong(22, 0));
        message.addField(new OEFieldDouble(61, 0.0));
        message.addField(new OEFieldTradeType(0));
        message.addField(new OEFieldLong(682, 1));
        // Each seeded message gets its own unique ID before it becomes a row.
        message.addUniqueID();
        // This goes through the overridden writeMessage, which only appends the row to the table
        // model.
        writeMessage(new MessageTableRowAdaptor(message));

        message = OEMessageFactory.createOEMessage(16);
        message.addField(new OEFieldLong(22, 0));
        message.addField(new OEFieldDouble(61, 0.0));
        message.addField(new OEFieldTradeType(0));
        message.addField(new OEFieldLong(682, 2));
        message.addUniqueID();
        writeMessage(new MessageTableRowAdaptor(message));
    }


    @Override
    public void deinit()
    {
        super.deinit();
    }

    public void setSymbolDataAll(SymbolData symbolData)
    {
        // Every row receives the same SymbolData instance, and addDefaultFields later reads
        // symbol, quote and tick data from it.
        List<MessageTableRowAdaptor> list = tableModel.getRowsCopy(null);
        for (MessageTableRowAdaptor rowAdaptor : list)
        {
            rowAdaptor.setSymbolData(symbolData);
        }
    }

    public void setTradeTypeAll(int tradeType)
    {
        List<MessageTableRowAdaptor> list = tableModel.getRowsCopy(null);
        for (MessageTableRowAdaptor rowAdaptor : list)
        {
            // getOrderType later reads this trade type back to choose which quote attribute to use
            // and which direction of comparison applies.
            rowAdaptor.getOrderMessage().replaceField(new OEFieldTradeType(tradeType));
        }
    }

    /**
     * Builds the list in row order. Each message from getOrderMessage is completed by
     * addDefaultFields before it is added, and an empty table yields an empty list.
     */
    public List<OEMessage> getOrderLegs()
    {
        List<OEMessage> legs = new ArrayList<OEMessage>();

        List<MessageTableRowAdaptor> list = tableModel.getRowsCopy(null);
        for (MessageTableRowAdaptor rowAdaptor : list)
        {
            OEMessage leg = rowAdaptor.getOrderMessage();
            addDefaultFields(leg, rowAdaptor.getSymbolData());
            legs.add(leg);
        }

        return legs;
    }

    private void addDefaultFields(OEMessage leg, SymbolData symbolData)
    {
        // Changes the leg from the type-16 row message to message type 23. It then stamps the leg
        // with the server connection ID and the settings ID number.
        leg.setType(23);
        leg.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        leg.replaceField(OESettingsData.getIDNum());
        leg.replaceField(new OEFieldLong(350, symbolData.getDisplayPriceBase()));
        leg.replaceField(new OEFieldLong(31, 0));

        // getOrderType reads the leg's trade type and price. When the result is 3, field 63 is
        // also filled from the leg's entry price.
        OEField orderType = getOrderType(symbolData, leg);
        leg.replaceField(orderType);
        if (orderType.getDataAsInt() == 3)
        {
            leg.replaceField(new OEFieldDouble(63, leg.findEntryPrice()));
        }

        leg.replaceField(new OEFieldAction(1));
        // The order ID combines the connection ID with the value getSequenceNumber returns at the
        // time of this call.
        leg.replaceField(new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber()));

        leg.replaceField(new OEFieldLong(1201, symbolData.getVolAve20()));
        // Attribute 116 is cast to PriceAD without a check, so it must hold a PriceAD. Its value
        // selects the tick increment stored in field 1202.
        double currentPrice = ((PriceAD) symbolData.getAttribute(116)).getDoubleValue();
        leg.replaceField(new OEFieldDouble(1202, symbolData.getTickIncrement(currentPrice)));
        leg.replaceField(new OEFieldString(19, symbolData.getRentazoSymbol()));
        leg.replaceField(new OEFieldLong(350, symbolData.getDisplayPriceBase()));

        SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
        // Field 882 is set only when the symbol has attribute 1589; otherwise any earlier value of
        // 882 stays on the leg.
        if (issuerAD != null)
        {
            leg.replaceField(new OEFieldString(882, issuerAD.toString()));
        }
        leg.replaceField(OEUtil.createFieldExchange(symbolData.getSubscribedSymbolString()));

        // Calculated fields;
        OEUtil.addCurrentPrice(leg, symbolData);
        OEUtil.addCurrency(leg, symbolData);
        OEUtil.addInstrumentType(leg, symbolData);
        OEUtil.addFuturesMaturityDay(leg, symbolData);


        // The security type defaults to 3. The futures-related test runs first, so a symbol that
        // is both futures-related and an option gets 1. Both non-default branches also add
        // contract size and tick value.
        int securityType = 3;
        if (SymbolDataUtil.isFuturesRelated(symbolData))
        {
            securityType = 1;
            OEUtil.addContractSize(leg, symbolData);
            OEUtil.addTickValue(leg, symbolData);
        }
        else if (symbolData.isOption())
        {
            securityType = 2;
            OEUtil.addContractSize(leg, symbolData);
            OEUtil.addTickValue(leg, symbolData);
        }
        // This runs for every security type, not only for futures and options.
        OEUtil.addCMEMultiplier(leg, symbolData);


        leg.replaceField(new OEFieldLong(245, securityType));
        OEUtil.addInstrumentType(leg, symbolData);
        OEUtil.appendSymbology(symbolData, leg);

    }

    private OEField getOrderType(SymbolData symbolData, OEMessage leg)
    {
        // Falls back to order type 35 in three cases. The first is when field 26 is absent or is
        // not an OEFieldTradeType. The second is when field 61 is absent or is not an
        // OEFieldDouble. The third is when the trade type is none of 1, 2 or 3, which includes the
        // seeded value 0.
        OEField tradeTypeField = leg.findField(26);
        int oType = 35;
        if (tradeTypeField instanceof OEFieldTradeType)
        {
            int tradeType = ((OEFieldTradeType) tradeTypeField).getInteger();
            // Buy legs compare against price attribute 34, while sell and sell-short legs (2 and
            // 3) compare against attribute 35. The chosen attribute must be a PriceAD.
            int priceID = 34;
            if (tradeType == 2 || tradeType == 3)
            {
                priceID = 35;
            }
            double currentPrice = ((PriceAD) symbolData.getAttribute(priceID)).getDoubleValue();

            // The order type depends on the current price with respect to
            // the selected price of the leg.
            OEField priceField = leg.findField(61);
            if (priceField instanceof OEFieldDouble)
            {
                double price = ((OEFieldDouble) priceField).getDouble();
                // Example: a buy leg at 101.0 with attribute 34 at 100.0 gives 3, and at 99.0
                // gives 1. A sell leg at 99.0 with attribute 35 at 100.0 gives 3, and at 101.0
                // gives 1. Equal prices give 3 on both sides.
                if (tradeType == 2 || tradeType == 3)
                {
                    // Sell / sell short: at or below the current price is Stop, above is Limit
                    if (currentPrice >= price)
                    {
                        oType = 3;
                    }
                    else
                    {
                        oType = 1;
                    }
                }
                else if (tradeType == 1)
                {
                    // Buy: at or above the current price is Stop, below is Limit
                    if (currentPrice <= price)
                    {
                        oType = 3;
                    }
                    else
                    {
                        oType = 1;
                    }
                }
            }
        }

        return new OEFieldOrderType(oType);
    }


    /**
     * Returns the width of the table
     *
     * @return the width of the table
     */
    public int getTableWidth()
    {
        // Sums the widths from getColumnWidths; an empty list gives 0.
        List<Integer> widths = getColumnWidths();
        int totalWidth = 0;
        for (Integer width : widths)
        {
            totalWidth += width;
        }
        return totalWidth;
    }

    /**
     * Returns the height of the table containing 5 rows
     *
     * @return the height of the table
     */
    public int getTableHeight()
    {
        // Stores the current table header in the inherited header field before its height is read.
        header = tableView.getTableHeader();
        int headerHeight = header.getHeight();
        Insets insets = getInsets();
        int rowHeight = tableView.getRowHeight();
        // Example: with 16-pixel rows, a 20-pixel header and 2-pixel top and bottom insets, the
        // result is 80 + 20 + 4 + 8 = 112.
        return rowHeight * 5 + headerHeight + insets.top + insets.bottom + rowHeight / 2;
    }

    public void sort()
    {
        columnModel.reSortColumn();
    }

    @Override
    public void writeMessage(MessageTableRowAdaptor adaptor)
    {
        // Appends the adaptor as a new row; init seeds the legs through this method.
        tableModel.addRow(adaptor);
    }

    @Override
    public void doMouseDoubleClicked(MouseEvent e)
    {

    }

    @Override
    public String getViewName()
    {
        return BRACKET_ORDER_LEGS_VIEW_NAME;
    }

    @Override
    public String getViewID()
    {
        return "bracket.order.legs";
    }

    @Override
    public void trackExecution(int selectedRows[])
    {}

    @Override
    public void trackOrder(int selectedRow)
    {}

    public void clear()
    {
        if (null != tableModel)
        {
            // Removes every leg row, including the two seeded by init. Nothing in this class
            // re-creates them until init runs again.
            tableModel.clearTable();
        }
    }


    /**
     * Calls super (OEAccountView) then changes the resizing mode of the JTable (tableView)
     */
    @Override
    public JScrollPane createTable()
    {
        JScrollPane scrollPane = super.createTable();
        // AUTO_RESIZE_ALL_COLUMNS makes Swing spread any change in table width across all columns.
        tableView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        return scrollPane;
    }

    @Override
    protected boolean canTableCellEdit(OEAVTable table, int row,
                                       int column)
    {
        boolean canEdit = super.canTableCellEdit(table, row, column);
        table.getModel().getColumnName(column);
        TableColumnModel tcm = getColumnModel();
        // The view column is mapped to its model index so that a moved column still finds its own
        // header item. The item's isEditable value then replaces the superclass result entirely.
        TableColumn tc = tcm.getColumn(column);
        OELogViewItem headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());
        canEdit = headerItem.isEditable();
        return canEdit;
    }

    /**
     * Rows are keyed on the price field (61) and the trade type field (26).
     */
    private static final Object KEY_ID_PARTS[] = {61, 26};

    /**
     * The array of keys that form the table row's keyID
     *
     * @return the array of keys that form the table row's keyID
     */
    @Override
    protected Object[] getKeyIDParts()
    {
        return KEY_ID_PARTS;
    }

    /**
     * Gets the list of oeViewItems (which wrap a FieldID) for all the columns
     * in the table. This method is used by setupTableColumns and it is
     * overridden by extensions to this class
     *
     * @return An array of FieldIDs wrapped up in OEViewItems that will map 1 to 1
     *         with the table column number.
     */
    @Override
    public Object[] getAllColumnFields()
    {
        return allColumnfieldIDs;
    }

    /**
     * Gets the list of oeViewItems (which wrap a FieldID) for the columns
     * in the table. This method is used by setupTableColumns and it is
     * overridden by extensions to this class
     *
     * @return An array of FieldIDs wrapped up in OEViewItems that will map 1 to 1
     *         with the table column number.
     */
    @Override
    public OELogViewItem[] getColumnFields()
    {
        return columnfieldIDs;
    }

    @Override
    protected void handleRefresh()
    {
    }

    //
    // Updates the Price / Size of the leg whose cell is selected in the table,
    // or of all of the legs when the table has no selection or focus.
    //
    public void updatePriceSize(OEMessage message)
    {
        int col = tableView.getSelectedColumn();
        int row = tableView.getSelectedRow();

        // The update is limited to one row only when the table has focus and a cell is selected.
        // Even then, only a price spinner column or a size spinner column matched by display name
        // changes anything. In every other case, fields 61 and 22 from message are copied into all
        // rows, and a field missing from message is skipped.
        if (tableView.hasFocus() && (row >= 0 && col >= 0))
        {
            MessageTableRowAdaptor rowAdaptor = tableModel.getRow(row);
            if (rowAdaptor != null)
            {
                String colName = tableModel.getColumnName(col);
                if (colName.equals(BracketOrderLegFields.priceSpinnerx.getDisplayName()))
                {
                    OEField field = message.findField(61);
                    if (field != null)
                    {
                        rowAdaptor.getOrderMessage().replaceField(field);
                    }
                }
                else if (colName.equals(BracketOrderLegFields.sizeSpinnerx.getDisplayName()))
                {
                    OEField field = message.findField(22);
                    if (field != null)
                    {
                        rowAdaptor.getOrderMessage().replaceField(field);
                    }
                }
            }
        }
        else
        {
            List<MessageTableRowAdaptor> list = tableModel.getRowsCopy(null);
            for (MessageTableRowAdaptor rowAdaptor : list)
            {
                OEField field = message.findField(61);
                if (field != null)
                {
                    rowAdaptor.getOrderMessage().replaceField(field);
                }

                field = message.findField(22);
                if (field != null)
                {
                    rowAdaptor.getOrderMessage().replaceField(field);
                }
            }
        }
        tableView.repaint();
    }

    public void udateAccount(OEMessageAccount message)
    {
        // Each row is updated in its own try block, so an exception on one row is printed and the
        // remaining rows are still updated.
        List<MessageTableRowAdaptor> list = tableModel.getRowsCopy(null);
        for (MessageTableRowAdaptor rowAdaptor : list)
        {
            try
            {
                rowAdaptor.getOrderMessage().replaceField(new OEFieldString(24, message.getAccountName()));
                rowAdaptor.getOrderMessage().replaceField(new OEFieldLong(60, message.getAccountNumber()));

                // The type is resolved from each row's own symbol data, so legs on different
                // symbols can receive different account types.
                String accountType = getAccountType(rowAdaptor.getSymbolData(), message);
                rowAdaptor.getOrderMessage().replaceField(new OEFieldAccountType(accountType));
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
        }
        tableView.repaint();
    }

    /**
     * Returns the account type that is to be used.
     *
     * @return the default Account Type for this symbol.
     */
    private String getAccountType(SymbolData symbolData,
                                  OEMessageAccount message)
    {
        // Starts as cash. A null message, or an exception raised partway through, keeps whatever
        // value has been reached so far.
        boolean isMargin = false;
        boolean isCash = false;
        String accountType = OrderEntryStrings.LABEL_ATYPE_CASH;

        if (message != null)
        {
            try
            {
                isMargin = message.isTypeMargin();
                isCash = message.isTypeCash();
                // When the account is both margin and cash, the type comes from the
                // oe.default.accountType custom default. That default is resolved from cloned
                // global defaults and the default set for the row's subscribed symbol. Margin
                // alone gives margin, and cash alone or neither flag gives cash.
                if (isMargin && isCash)
                {
                    String subscribedString = symbolData.getSubscribedSymbolString();
                    OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
                    OrderDefaultSet defaultSet = globalDefaults.getOrderDefaultSet(subscribedString);
                    accountType = CustomDefaultsUtil.getStringProperty(getSymbolData(), globalDefaults, defaultSet, "oe.default.accountType");
                }
                if (isMargin && !isCash)
                {
                    accountType = OrderEntryStrings.LABEL_ATYPE_MARGIN;
                }
            }
            catch (Exception ex)
            {
            }
        }
        return accountType;
    }

    @Override
    protected void _calculateFields(OEMessage newOrder, SymbolData symbolData)
    {
        // Does nothing here; legs get their calculated fields in addDefaultFields instead.
        return;
    }

    @Override
    protected void _calculateFieldsDone()
    {
        return;
    }


}
