package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.OrderMessage;

import java.util.List;

import javax.swing.JComponent;

/**
 * Supplies the selected order messages and the component that related popups are parented to.
 */
public interface OEMessageCollector {

	// returns all the order message currently selected,
	// if any
	public List<OrderMessage> getSelectedOEMessageList();
	
	// returns the parent component for the message list, 
	// this is needed when displaying related errors / messages
	// which make a window pop up
	public JComponent getOEMessageListParent();
}
