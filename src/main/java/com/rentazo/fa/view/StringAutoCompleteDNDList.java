package com.rentazo.fa.view;

import com.rentazo.fa.view.autocomplete.AutoCompleteStringList;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.ListSelectionModel;

/**
 * Auto-complete string list with drag and drop support.
 */
@SuppressWarnings("serial")
public class StringAutoCompleteDNDList extends AutoCompleteStringList {

	private final DefaultListModel<String> model;

	/**
	 * @param inNames
	 *            strings to be placed in the list
	 */
	public StringAutoCompleteDNDList(String[] inNames) {
		super(inNames);

		// This cast requires the superclass to install a DefaultListModel of strings; any other
		// model throws ClassCastException here.
		model = (DefaultListModel<String>) getModel();

		init();
	}

	private void init() {
		setName("StringAutoCompleteDNDList");

		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		try {
			// If DNDTransferHandler throws ClassNotFoundException, the list keeps working but
			// without drag support.
			setTransferHandler(new DNDTransferHandler(null));
			setDragEnabled(true);
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Add an item to DnDList
	 */
	public void addElement(String str) {
		model.addElement(str);
	}

	/**
	 * Return the number of elements in DnDList
	 */
	public int elementCount() {
		return model.getSize();
	}

	/**
	 * Removed currently selected element
	 */
	public void removeElement() {
		// Only the first selected value is removed. With nothing selected the value is null, and
		// nothing is removed unless the model holds a null element.
		Object objToRemove = getSelectedValue();
		model.removeElement(objToRemove);
	}

	/**
	 * @return element at given place
	 */
	public String elementAt(int index) {
		return model.getElementAt(index);
	}

	/**
	 * Return elements as strings
	 * 
	 * @return elements as strings
	 */
	public Vector<String> getStrings() {
		// The result is a new Vector, so changing it does not change the list.
		Vector<String> returnList = new Vector<String>();
		int numOfElements = elementCount();
		for (int i = 0; i < numOfElements; i++) {
			String elementString = elementAt(i);
			returnList.addElement(elementString);
		}
		return returnList;
	}

	/**
	 * Return whole contents of the list - doesn't matter if items are selected
	 * or not
	 */
	public Object[] getAllValues() {
		List<Object> returnList = new Vector<Object>();
		int numOfElements = model.getSize();
		for (int i = 0; i < numOfElements; i++) {
			Object value = model.getElementAt(i);
			returnList.add(value);
		}
		return returnList.toArray();
	}

	/**
	 * Registers a double click listener bound to the given button.
	 * 
	 * @param button
	 *            the button handed to the double click listener
	 */
	public void setDoubleClickButton(JButton button) {
		DoubleClickMouseListener doubleClickListener = new DoubleClickMouseListener(
				button);

		addMouseListener(doubleClickListener);
	}

}
