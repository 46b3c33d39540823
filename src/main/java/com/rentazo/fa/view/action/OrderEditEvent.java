/*
 * Action event that also carries a selected index and an OrderLegInfo, besides the usual source,
 * id and command; both extras can be replaced through setters.
 */
package com.rentazo.fa.view.action;

import java.awt.event.ActionEvent;

public class OrderEditEvent extends ActionEvent {

    protected int selectedIndex;
    protected OrderLegInfo orderLegInfo;

	public OrderEditEvent(Object source, int id, String command, int selectedIndex, OrderLegInfo oli) {
		super(source, id, command);
        this.selectedIndex = selectedIndex;
        orderLegInfo = oli;
	}
	
	/**
	 * Leaves selectedIndex at 0 and orderLegInfo null until the setters are called.
	 */
	public OrderEditEvent(Object source, int id, String command) {
		super(source, id, command);
	}

    public OrderLegInfo getOrderLegInfo() {
        return orderLegInfo;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOrderLegInfo(OrderLegInfo orderLegInfo) {
        this.orderLegInfo = orderLegInfo;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
