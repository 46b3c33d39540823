package com.rentazo.fa.view.autocomplete;

/**
 * Interface to take the selected item in a JCombobox and return the
 * corresponding desired string value. For example, if the JComboBox shows all
 * fields as username, this interface will take the selected item and return
 * a string of the selected users name
 */
public interface ItemStringCallbackInterface {

	
	/**
	 * Returns the name for the given item
	 * @param item
	 * @return the name of the item
	 */
	public String getItemName(Object item);
}
