/*
 * Applies the grouping strategy chosen on the control panel. The strategy is stored on the order
 * controller first, then the enclosing confirm panel regroups its orders with it.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.actions;

import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderControlPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.group.ActionGroupStrategy;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class RegroupOrdersAction extends AbstractAction {
    private OrderControlPanel controlPanel;

    public RegroupOrdersAction(OrderControlPanel panel){
        this.controlPanel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ActionGroupStrategy strategy = controlPanel.getStrategy();
        // Regroup the orders according to the strategy
        controlPanel.getOrderController().setGroupingStrategy(strategy);
        OrderConfirmPanel panel = getConfirmPanel();
        panel.regroup(strategy);
    }

    private OrderConfirmPanel getConfirmPanel(){
        // The control panel must sit inside an OrderConfirmPanel, or this returns null.
        return (OrderConfirmPanel) SwingUtilities.getAncestorOfClass(OrderConfirmPanel.class, controlPanel);
    }
    
}
