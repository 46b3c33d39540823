package com.rentazo.allocationBunching.view;

/**
 * interface for hooking up listeners who will get called when an allocate
 * panel's selected order is changed
 */
public interface AllocateViewSelectionListener {
	/**
	 * called when an allocate panel's selected order is changed
	 * 
	 * @param newSelection the new selected order
	 */
	public void selectionChanged(Object newSelection);
}
