/*
 * Applies one bulk edit from a modification model to a list of confirm rows. Mode 0 shifts share
 * counts and mode 1 shifts prices, either by a raw step or by a percent or basis-point step. The
 * step is taken from a base value captured on the first spinner run. Each row is changed in place
 * and checked through its own controller. Once every row passes, the spinner-reset flag is cleared
 * and the rows are merged back into the confirm panel. A validation exception stops the loop and
 * is shown as an error dialog instead.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.actions;

import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderModificationPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderModificationModel;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.OrderModificationException;
import com.rentazo.util.OEUtil;

import java.awt.Window;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Executes orders modification command
 *
 */
public class ModifyOrdersCommand {
    private List<OrderConfirmRow> orders;
    private OrderModificationModel model;
    private OrderConfirmPanel view;
    private OrderModificationPanel orderModificationPanel;

    public ModifyOrdersCommand(OrderModificationModel model,List<OrderConfirmRow> orders, OrderConfirmPanel view, OrderModificationPanel omc) {
        this.model = model;
        this.orders = orders;
        this.view = view;
        this.orderModificationPanel = omc;
    }

    /**
     * A failure leaves the rows already processed changed, skips the merge and keeps the
     * spinner-reset flag set, so the next run recaptures the base values.
     */
    public void execute(){
        try{
            updateValues();
        }catch(OrderModificationException e){
            Window w = view == null ? null : SwingUtilities.getWindowAncestor(view);
            JOptionPane.showMessageDialog(w, e.getMessage(),
                    "Modification Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void updateValues() throws OrderModificationException{
        List<OrderConfirmRow> merge = new ArrayList<OrderConfirmRow>();
        for (OrderConfirmRow order : orders) {
            updateOrderValues(order);
            merge.add(order);
        }
        // The flag is cleared only after every row has succeeded. Later spinner steps then reuse
        // the stored reset values, so each step is measured from that base rather than added to
        // the previous result.
        orderModificationPanel.setSpinnerReset(false);
        if(merge.size()>0 && view != null)
            view.merge(merge, false);
    }

    /**
     * Any mode other than 0 or 1 leaves the row untouched.
     */
    private void updateOrderValues(OrderConfirmRow order) throws OrderModificationException {
        // mode 0 modifies share counts, mode 1 modifies prices
        if (model.getMode() == 0) {
            updateShareCount(order);
        } else if (model.getMode() == 1) {
            updatePrice(order);
        }
    }

    /**
     * This method does not allow the share count to go below the number of
     * shares already executed.
     * 
     * @param orderData
     * @throws OrderModificationException 
     */
    private void updateShareCount(OrderConfirmRow orderData) throws OrderModificationException {
        //only update reset share value for spinner first run
        if(orderModificationPanel.isSpinnerReset())
            orderData.setResetShares(orderData.getEditedShares());
        BigDecimal baseShares = orderData.getResetShares();
        double step = model.getValue();
        double increment = step;
        // Percent mode truncates toward zero: 250 base shares with step 3 gives 7.5, kept as 7, so
        // the result is 257; step -3 gives 243.
        if (model.isModifyByPercent()) {
            double onePercent = baseShares.doubleValue() * 0.01D;
            double incr = step * onePercent;
            increment = (int) incr;

        }
        BigDecimal shareCount = baseShares.add(new BigDecimal(increment));
        // A row with leaves may not drop to or below its executed quantity, which is base minus
        // leaves. For base 1,000 and leaves 400, any result of 600 or less falls back to the
        // current edited shares.
        if (orderData.hasLeaves()) {
            BigDecimal leaves = orderData.getLeaves();
            BigDecimal executed = baseShares.subtract(leaves);
            if (shareCount.compareTo(executed) <= 0) {
                shareCount = orderData.getEditedShares();
            }
        }
        // Key 22 is the share-count key. The controller may throw, and a zero or negative count is
        // skipped without error.
        if (validate(orderData, 22, shareCount) && shareCount.compareTo(new BigDecimal(0)) >= 1) {
            orderData.setShares(shareCount);
        }
    }

    private void updatePrice(OrderConfirmRow order) throws OrderModificationException {
        //only update reset price value for spinner first run
        if(orderModificationPanel.isSpinnerReset())
            order.setResetPrice(order.getPrice());
        BigDecimal basePrice = order.getResetPrice();
        double step = model.getValue();
        BigDecimal singleIncrement = new BigDecimal(1);
        // In basis-point mode one step is 0.01% of the base price, so base 50.00 with step 20 adds
        // 0.10. Otherwise each step is one whole price unit.
        if (model.isModifyByBps()) {
            double bps = basePrice.doubleValue() * 0.0001D;
            singleIncrement = new BigDecimal(bps).abs();
        }
        BigDecimal increment = singleIncrement.multiply(new BigDecimal(step));
        BigDecimal newPrice = basePrice.add(increment);

        if (validate(order, 61, newPrice)) {
            boolean futureSpread = order.getSymbolData() != null ? order.getSymbolData().isFutureSpread() : false;
            // A price must stay above zero unless the symbol is a future spread. The result is
            // rounded by the symbol's tick rule for its side, or to two places half-up when there
            // is no symbol data, so 12.3456 becomes 12.35.
            if (newPrice.compareTo(new BigDecimal(0)) >= 1 || futureSpread) {
                if (order.getSymbolData() != null) {
                    newPrice = OEUtil.roundPriceUsingRule612AndTickIncrement(order.getSymbolData(),
                            TradeType.fromValue(Integer.valueOf(order.getSide())), newPrice);
                } else {
                    newPrice = newPrice.setScale(2,RoundingMode.HALF_UP);
                }
                order.setPrice(newPrice);
            }
        }
    }

    /**
     * Delegates to the row's own controller, which decides acceptance and may throw
     * OrderModificationException for execute to report.
     */
    private boolean validate(OrderConfirmRow order,int key, Object value) throws OrderModificationException {
        OrderConfirmController ctrl = order.getController();
        return ctrl.validateChange(order, key, value);
    }
}
