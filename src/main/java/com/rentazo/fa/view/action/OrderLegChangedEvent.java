package com.rentazo.fa.view.action;

import java.awt.event.ActionEvent;

/**
 * The OrderLegChangeEvent is generated when an order leg (OrderLegInfo) is modified and 
 * components listening to this event need to update based on the change in the order leg 
 * parameters.  For example, when a user selects a different broker, the destination panel in 
 * another component needs to be updated to display the new broker.
 */
public class OrderLegChangedEvent extends ActionEvent
{
	/**
	 * Null means all legs were deleted. Listeners must clear their display rather than dereference
	 * it.
	 */
	protected OrderLegInfo orderLegInfo;
	protected int selectedIndex;

	public static final int ROW_SELECTED = 4001;
	public static final int ROW_UNSELECTED = 4002;

	/**
	 * Has the same id value as ROW_SELECTED.
	 */
	public static final int ACTION_PERFORMED = 4001;


	public OrderLegChangedEvent(Object source, int id, int selectedIndex, OrderLegInfo orderLegInfo)
	{
		// The action command is always "OrderLegChanged". Use the id to tell the kinds apart.
		super(source, id, "OrderLegChanged");
		this.orderLegInfo = orderLegInfo;
		this.selectedIndex = selectedIndex;
	}
	
    public OrderLegInfo getOrderLegInfo() 
    {
       	return orderLegInfo;
    }
    
    public int getSelectedIndex() 
    {
       	return selectedIndex;
    }
}
