/*
 * Makes an order message's action match the order type of the confirm row the message was created
 * from. The source message comes from the decorator parameter
 * "OEMessageDecorator.CREATION_SOURCE". The controller's model turns it into a key, which is
 * looked up in that model's orders-by-key map. When no row is found, the message is left as it is.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.strategy;

import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageDecorator;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;

/** Uses dynamically selected order type */
public class SynchronizeMessageType extends OEMessageDecorator {
	private OrderConfirmController controller;

	public SynchronizeMessageType(OrderConfirmController controller) {
		this.controller = controller;
	}

	@Override
	public void decorate(OEMessage message) {
		OrderConfirmRow order = getOrderData(message);
		if (order != null) {
			Integer type = order.getOrderType();
			// A row without its own order type falls back to the controller's current mode.
			if (type == null)
				type = controller.getMode();
			message.replaceField(new OEFieldAction(type.intValue()));
		}
	}

	private OrderConfirmMessage getSourceAction(OEMessage message) {
		Object obj = getParameter("OEMessageDecorator.CREATION_SOURCE");
		return obj instanceof OrderConfirmMessage ? (OrderConfirmMessage) obj : null;
	}

	private OrderConfirmRow getOrderData(OEMessage message) {
		OrderConfirmModel model = controller.getModel();
		OrderConfirmMessage target = getSourceAction(message);
		String key = model.getOrderKey(target);
		return key == null ? null : model.getOrdersByKey().get(key);
	}
}
