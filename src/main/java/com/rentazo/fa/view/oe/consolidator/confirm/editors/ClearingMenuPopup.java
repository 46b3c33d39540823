/*
 * Shows a popup menu of clearing brokers for the order table row under the mouse. show first
 * rebuilds the options from the account on that row's forwarding message and the exchange of its
 * symbol, then records the click point and calls the superclass, which makes the menu visible
 * through setVisible. setVisible looks the row up again at the recorded point and lets the menu
 * appear only when a row is found and its destination is not in the field 829 list. Hiding is
 * never blocked. The point must be stored before super.show runs, because setVisible reads it
 * during that call.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;

import java.awt.Component;
import java.awt.Point;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableModel;

public class ClearingMenuPopup extends MenuEditorPopup {

    // Invoker-relative point passed to the last call of show.
    private int showX;
    /**
     * Both stay 0 until the first call to show.
     */
    private int showY;

    public ClearingMenuPopup(String[] options) {
        super(options);
    }

    @Override
    public void setVisible(boolean visible) {
        if (!visible) {
            super.setVisible(false);
            return;
        }
        // The invoker-relative point given to show is used as the point for finding the row.
        Object invoker = getInvoker();
        // No row at the point, or a table of another kind, means the menu is never shown.
        OrderConfirmMessage target = getTarget(invoker, showX, showY);
        if (target != null) {
            boolean canEdit = false;
            // Destination is read from field 42 of the forwarding message, and this is the value
            // checked against the restricted list.
            String dest = target.getFieldString(42).toString();
            canEdit = !defaultBrokerRequiredByDestination(dest);
            if (canEdit) {
                super.setVisible(visible);
            }
        }
    }

    @Override
    public void show(Component invoker, int x, int y) {
        // When no account or no brokers are found, setOptions is not called, so the menu keeps its
        // earlier options (those from the constructor or a previous show).
        initMenu(invoker, x, y);
        showX = x;
        showY = y;
        super.show(invoker, x, y);
    }

    /**
     * Returns the forwarding message of the row at the invoker-relative point. It returns null
     * when the invoker is not an EnhancedJTable, its model is not an OrderDetailTableModel, the
     * point lies outside every row (rowAtPoint gives -1), or the row has no message.
     */
    private OrderConfirmMessage getTarget(Object invoker, int x, int y) {
        if (invoker instanceof EnhancedJTable) {
            EnhancedJTable table = (EnhancedJTable) invoker;
            TableModel tableModel = table.getModel();
            if (tableModel instanceof OrderDetailTableModel) {
                OrderDetailTableModel model = (OrderDetailTableModel) tableModel;
                int row = table.rowAtPoint(new Point(x, y));
                if (row >= 0) {
                    List<OrderConfirmRow> items = model.getRows();
                    OrderConfirmRow data = items.get(row);
                    if (data != null) {
                        OrderConfirmMessage target = data.getForwardingMessage();
                        if (target != null) {
                            return target;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void initMenu(Component invoker, int x, int y) {
        OrderConfirmMessage target = getTarget(invoker, x, y);
        if (target != null) {
            // Account id is taken from field 60 of the message.
            OEFieldLong accountField = (OEFieldLong) target.getFieldList(60);
            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            OEMessageAccount account = accountCollection.getAccount(accountField.getInteger());
            if (account != null) {
                String symbolStr = target.getFieldList(19).toString();
                // Stays 0 when the symbol text (field 19) is empty. A 0 from ExchangeUtil means no
                // exchange could be read from the text, which triggers the portfolio lookup.
                int exchangeCode = 0;
                if (symbolStr.length() != 0) {
                    exchangeCode = ExchangeUtil.getExchangeCode(symbolStr);
                    if (exchangeCode == 0) {
                        // Resolve the exchange through the portfolio's symbol lookup
                        ExchangeSymbolListener exchangeSymbolListener = new ExchangeSymbolListener();
                        // The listener is registered only to get the SymbolData back and is
                        // removed right after, whether or not a SymbolData was returned.
                        SymbolData sd = UserData.getMasterUser().getPortfolio()
                                .addSymbolChangedListener(new SymbologyInfo(symbolStr), exchangeSymbolListener);
                        if (sd != null) {
                            exchangeCode = sd.getExchangeInt();
                        }
                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, exchangeSymbolListener);
                    }
                }

                // Brokers for the resolved exchange code, which may still be 0. They are sorted in
                // natural String order before they replace the options.
                List<String> clearingBrokers = account.getPrimeBrokerList(exchangeCode);
                if (clearingBrokers.size() > 0) {
                    Collections.sort(clearingBrokers);
                    setOptions(clearingBrokers.toArray(new String[clearingBrokers.size()]));
                }
            }
        }
    }

    /**
     * Does nothing on symbol changes. It serves only as the handle that initMenu registers and
     * removes, and reports 1 as its change type mask.
     */
    class ExchangeSymbolListener implements NSymbolChangedListener {

        @Override
        public int getChangeTypeMask() {
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        }
    }

    // True when the destination appears among the restricted destinations (field 829)
    private boolean defaultBrokerRequiredByDestination(String destination) {

        // Starts false, so when no destinations are loaded the destination is never treated as
        // restricted.
        boolean defaultBrokerRequired = false;

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            Iterator<OEField> iterator = destinations.findFieldsIterator(829);
            while (iterator.hasNext()) {
                OEField restrictedDestField = iterator.next();
                String restrictedDest = restrictedDestField.getDataAsString();
                if (destination.equals(restrictedDest)) {
                    defaultBrokerRequired = true;
                    break;
                }
            }
        }

        return defaultBrokerRequired;
    }
}
