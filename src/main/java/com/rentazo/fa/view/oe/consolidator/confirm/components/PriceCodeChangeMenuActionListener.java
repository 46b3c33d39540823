/*
 * Applies a price-code choice from a table popup menu to the orders of an OrderDetailTableModel.
 * actionPerformed walks from the clicked JMenuItem to its NPopupMenu and then to the JTable that
 * opened it, either directly or through the table's header. It then hands the selected row, or
 * every row, to updateOrderTypePrice along with the item's action command. That method sets field
 * 27 of the row's forwarding message to PriceCodeProcessor's code for the command and, for most
 * commands, writes a penny-rounded market value or the target price from field 65531 into field
 * 61.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.components;

import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.tm.common.PriceCodeProcessor;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Listener for the price code popup menu items.
 */
public class PriceCodeChangeMenuActionListener implements ActionListener {
    /**
     * The listener holds no fields, so one instance can be shared by any number of menu items.
     */
    public PriceCodeChangeMenuActionListener() {
    }

    /**
     * when a menu item is clicked, update the selected row, or all rows if no row is selected
     */
    public void actionPerformed(ActionEvent e) {
        // An event is ignored without changes if its source is not a JMenuItem inside an
        // NPopupMenu, or if the menu was not opened over a table whose model is an
        // OrderDetailTableModel.
        Object obj = e.getSource();
        if (obj instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) obj;
            Object parentObj = item.getParent();
            if (parentObj instanceof NPopupMenu) {
                NPopupMenu menu = (NPopupMenu) parentObj;
                Object invoker = menu.getInvoker();
                JTable table = null;
                if (invoker instanceof JTable) {
                    table = (JTable) invoker;
                } else if (invoker instanceof JTableHeader) {
                    table = ((JTableHeader) invoker).getTable();
                }
                if ((table != null) && (table.getModel() instanceof OrderDetailTableModel)) {
                    OrderDetailTableModel model = (OrderDetailTableModel) table.getModel();
                    String actionCommand = e.getActionCommand();
                    // getSelectedRow returns -1 when nothing is selected, which sends control to
                    // the all-rows branch below.
                    int selected = table.getSelectedRow();
                    int column = table.getSelectedColumn();
                    int rowCount = table.getRowCount();
                    if (selected >= 0 && selected < rowCount) {
                        List<OrderConfirmRow> rows = model.getRows();
                        // The view row index is used directly as the index into the model's row
                        // list.
                        OrderConfirmRow order = rows.get(selected);
                        updateOrderTypePrice(order, actionCommand);

                    } else { // no valid row selected: update all rows
                        // Rows are updated one at a time in list order, and a row for which no
                        // symbol data can be found is left as it was.
                        for (OrderConfirmRow order : model.getRows()) {
                            if (column ==5) { // with column 5 selected, only rows with order type code 1 are updated
                                OEFieldLong oTypeField = (OEFieldLong) order.getForwardingMessage().getField(27);
                                if (oTypeField.getInteger() != 1) {
                                    continue;
                                }
                            }
                            updateOrderTypePrice(order, actionCommand);
                        }
                    }
                    // Redraws the table once all targeted rows have had their fields changed in
                    // place.
                    table.repaint();
                }
            }
        }
    }

    /**
     * Example: for STATIC_ASK_ITEM with a value of 10.236 read into askVal, the row gets the
     * command's type code and price 10.24. A command that matches no branch changes nothing, and
     * nothing changes when no SymbolData can be found.
     */
    private void updateOrderTypePrice(OrderConfirmRow order, String actionCommand) {
        OEFieldLong oTypeField = (OEFieldLong) order.getForwardingMessage().getField(27);
        // oType is looked up once and reused by every branch that sets the type; the target-price
        // branches that reject the price write 0 instead.
        int oType = PriceCodeProcessor.getOTypeCode(actionCommand);
        OEFieldDouble dField = (OEFieldDouble) order.getForwardingMessage().getField(65531);
        // Stays 0 when field 65531 is absent, which makes both target-price commands below treat
        // the row as having no usable target.
        double targetPrice = 0; //used if Target Price is selected
        if (dField != null) {
            targetPrice = dField.getDouble();
        }
        SymbolData symbolData = order.getForwardingMessage().getSymbolData();
        if (symbolData == null) {
            // With no symbol data on the message, field 19's string becomes a SymbologyInfo with
            // id type "T", and its subscribed string is looked up in the master user's portfolio.
            OEFieldString symbolAttribute = (OEFieldString) order.getForwardingMessage().getField(19);
            SymbologyInfo symInfo = new SymbologyInfo(symbolAttribute.getString());
            symInfo.setIdType("T");
            symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symInfo.getSubscribedString());
        }

        // only process symbolData if it's not null
        if (symbolData != null) {
            // Each value is read by casting the attribute to the shown type, so these attributes
            // must be present and of those types.
            double bidVal = ((PriceAD) symbolData.getAttribute(35)).getDoubleValue();
            double askVal = ((PriceAD) symbolData.getAttribute(34)).getDoubleValue();
            double lastVal = ((PriceAD) symbolData.getAttribute(116)).getDoubleValue();
            double midVal = ((MidAD) symbolData.getAttribute(3851)).getDoubleValue();
            // A zero from attribute 3851 is replaced by the plain average of bidVal and askVal;
            // for example, 10 and 11 give 10.5.
            if (midVal == 0) {
                midVal = (bidVal + askVal) / 2;
            }
            // Rounding comes after the fallback, so the averaged mid is computed from unrounded
            // inputs.
            bidVal = roundToNearestPenny(bidVal);
            askVal = roundToNearestPenny(askVal);
            lastVal = roundToNearestPenny(lastVal);
            midVal = roundToNearestPenny(midVal);

            OEFieldDouble priceField = (OEFieldDouble) order.getForwardingMessage().getField(61);
            // This command sets only the type and leaves the existing value in field 61.
            if (actionCommand.equals(PriceCodes.MKT_ITEM)) {
                oTypeField.setInteger(oType);
            } else if (actionCommand.equals(PriceCodes.STATIC_BID_ITEM) || actionCommand.equals(PriceCodes.LOC_BID_ITEM)) {
                oTypeField.setInteger(oType);
                priceField.setDouble(bidVal);
            } else if (actionCommand.equals(PriceCodes.STATIC_ASK_ITEM) || actionCommand.equals(PriceCodes.LOC_ASK_ITEM)) {
                oTypeField.setInteger(oType);
                priceField.setDouble(askVal);
            } else if (actionCommand.equals(PriceCodes.STATIC_LAST_ITEM) || actionCommand.equals(PriceCodes.LOC_LAST_ITEM)) {
                oTypeField.setInteger(oType);
                priceField.setDouble(lastVal);
            } else if (actionCommand.equals(PriceCodes.STATIC_MID_ITEM) || actionCommand.equals(PriceCodes.LOC_MID_ITEM)) {
                oTypeField.setInteger(oType);
                priceField.setDouble(midVal);
            } else if (actionCommand.equals(PriceCodes.STATIC_TARGET_PRICE_ITEM)) {
                if ((SymbolDataUtil.isFuturesRelated(symbolData)) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
                    // futures spreads and multi-leg symbols accept any non-zero target price, including negative ones
                    if (targetPrice > 0 || targetPrice < 0) {
                        oTypeField.setInteger(oType);
                        priceField.setDouble(targetPrice);
                    } else {
                        // A zero target for these symbols resets the type to 0 and keeps the old
                        // price.
                        oTypeField.setInteger(0);
                    }
                }
                else if (targetPrice > 0) {  //this is called when the static target price menu item is selected
                    oTypeField.setInteger(oType);
                    priceField.setDouble(targetPrice);
                } else {
                    oTypeField.setInteger(0);
                }

            } else if (actionCommand.equals(PriceCodes.LOC_TARGET_PRICE_ITEM)) {
                // Unlike the static case, a non-positive target here leaves both fields untouched.
                if (targetPrice > 0) { //called when the LOC: targetPrice menu item is selected
                    oTypeField.setInteger(oType);
                    priceField.setDouble(targetPrice);
                }
            } else if (actionCommand.equals(PriceCodes.MOO_ITEM)) {
                // MOO_ITEM and MOC_ITEM both fill the price with the rounded last value.
                oTypeField.setInteger(oType);
                priceField.setDouble(lastVal);
            } else if (actionCommand.equals(PriceCodes.MOC_ITEM)) {
                oTypeField.setInteger(oType);
                priceField.setDouble(lastVal);
            }
        }

    }

    /**
     * Multiplies by 100, rounds with Math.round (halves go toward positive infinity) and divides
     * back. For example, 10.236 becomes 1023.6, then 1024, then 10.24, while -0.125 becomes -12.5,
     * then -12, then -0.12.
     */
    private double roundToNearestPenny(double inVal) {
        long valLong = Math.round(inVal * 100);
        return (valLong / 100.0);
    }
}
