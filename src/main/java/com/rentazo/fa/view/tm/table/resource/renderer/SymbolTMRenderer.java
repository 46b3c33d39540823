/*
 * Renders a symbol column cell whose popup tooltip explains why the symbol is unusable and offers
 * a refresh button. Before the popup opens, doPopup calls setSymbolAndOrderBeforePopup, which
 * copies the first symbol of the cell's tree node into instance fields.
 * splitParametersForPopupTooltip later builds the popup content from those fields, so it relies on
 * that refresh having run. For an invalid symbol a related order message is also kept, and the
 * refresh button's listener resubscribes that order's symbol and closes the popup.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JButton;

public class SymbolTMRenderer extends AbstractToolTipTMRenderer {

    int buttonHeight = LAFSettings.getToolBarIconHeight();
    Icon refreshIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/grefresh.svg", buttonHeight);
    private OrderMessage order = null;
    /**
     * These fields persist between popups and are only overwritten when the cell's node yields a
     * SymbolData, so a cell without one keeps the previous cell's state.
     */
    private String subscribedSymbolString = "";
    private String displaySymbolString = "";
    private boolean isValid = false;
    private boolean isExpired = false;
    private int symbolErrorCode = -1;

    public SymbolTMRenderer(TMTable tm) {
        super(tm);
    }

    /**
     * Factory that builds a renderer for a given table through the constructor reference.
     */
    public static final Function<TMTable, SymbolTMRenderer> symbolRenderer = SymbolTMRenderer::new;

    protected void setSymbolAndOrderBeforePopup() {
        Object value = getCellValue();
        if (value instanceof ColumnValue) {
            try {
                TreeTableNode node = ((ColumnValue) value).getTreeTableNode();
                if (node != null) {
                    // Only the node's first SymbolData is used; with none, every field keeps its
                    // old value.
                    Optional<SymbolData> nodeSymbol = node.allSymbolData().stream().findFirst();
                    if (nodeSymbol.isPresent()) {
                        SymbolData sd = nodeSymbol.get();
                        if (sd != null) {
                            // Validity falls through three tests: the symbol's own flag, then a
                            // positive exchange number, then at least one synthetic on the node.
                            // Example: flag false, exchange 0 and one synthetic present gives
                            // valid.
                            boolean isValidSymbol = sd.isSymbolValid();
                            if(!isValidSymbol) {
                                isValidSymbol = sd.getExchangeInt() > 0;
                            }
                            if(!isValidSymbol) {
                                isValidSymbol = node.hasSynthetics() && node.syntheticStream().findFirst().isPresent();
                            }
                            isValid = isValidSymbol;
                            symbolErrorCode = sd.getErrorCode();
                            isExpired = sd.isExpired();
                            subscribedSymbolString = sd.getSubscribedSymbolString();
                            displaySymbolString = sd.getDisplaySymbolString();
                            // An order is needed only for an invalid symbol, so the refresh button
                            // can resubscribe. Synthetics take precedence over orders, and orders
                            // over targets. If none matches, no order is kept.
                            order = null;
                            if (!isValid) {
                                if (node.hasSynthetics()) {
                                    node.syntheticStream().findFirst().ifPresent(o -> order = o.getOrderMessage());
                                } else if (node.hasOrders()) {
                                    node.orderStream().findFirst().ifPresent(o -> order = o.getOrderMessage());
                                } else if (node.hasTargets()) {
                                    node.targetStream().findFirst().ifPresent(t -> order = t.getOrderMessage());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is printed and swallowed, so fields assigned before it keep their
                // new values while later ones stay stale.
                StringOut.printException(e);
            }
        }
    }

    @Override
    protected void doPopup() {
        // Must run first so the fields read by splitParametersForPopupTooltip describe this cell.
        setSymbolAndOrderBeforePopup();
        if(isValid && !isSymbolExpired) {
            // symbol is valid and not expired, no popup needed
            return;
        }
        super.doPopup();
    }

    @Override
    public List<String> getFieldList(Object cellValue) {
        // Ignores the cellValue argument and reads the current cell instead; the result is empty
        // or holds one entry, the calculator value's text.
        ArrayList<String> returnFields = new ArrayList<>();
        Object value = getCellValue();
        if (value instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) value;
            if (columnValue != null) {
                CalculatorValue calculatorValue = columnValue.getCalculatorValue();
                if (calculatorValue != null) {
                    returnFields.add(calculatorValue.toString());
                }
            }
        }
        return returnFields;
    }

    @Override
    public boolean isValidColumn(Object cellValue) {
        // Accepts only ColumnValue cells whose field ID is 19; any other value, null included, is
        // rejected.
        if (cellValue instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) cellValue;
            TMField field = columnValue.getField();
            return (field.getID() == 19);
        } else {
            return false;
        }
    }

    @Override
    public List<Object> splitParametersForPopupTooltip(String text) {
        // The list mixes a Swing button and strings, in order: refresh button, error text, expiry
        // note. A valid, unexpired symbol gives an empty list; an invalid, expired one gives three
        // entries.
        List<Object> symbolParameters = new ArrayList<>();
        if(!isValid) {
            JButton refreshButton = new JButton(this.displaySymbolString, this.refreshIcon);
            // Without a stored order the button is still shown but has no listener, so clicking it
            // does nothing.
            if (this.order != null) {
                refreshButton.addActionListener(new RefreshButtonActionListener(this.order));
            }
            symbolParameters.add(refreshButton);

            // an ERROR symbol with error code 0 means the symbol request timed out
            if (this.subscribedSymbolString.contains("ERROR") && this.symbolErrorCode == 0) {
                symbolParameters.add("Request timed out.");
            } else {
                // Otherwise the text is built from the error code and the subscribed symbol
                // string.
                symbolParameters.add(Util.getErrorMessage(symbolErrorCode, this.subscribedSymbolString, false));
            }
        }

        if (isExpired) {
            symbolParameters.add("Symbol expired.");
        }
        return symbolParameters;
    }

    /**
     * Captures the order when the button is built, so a later popup replacing the renderer's order
     * field does not change what this button resubscribes.
     */
    class RefreshButtonActionListener implements ActionListener {
        private OrderMessage orderToRefresh;

        RefreshButtonActionListener(OrderMessage order) {
            this.orderToRefresh = order;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Builds a subscription key from the captured order and resubscribes it, then closes
            // the popup.
            RequestSymbolKey requestSymbolKey = RequestSymbolKey.create(this.orderToRefresh);
            SubscribeSymbols.resubscribe(requestSymbolKey);
            maybeClosePopupAfterExit(null, true); // force close popup
        }
    }
}
