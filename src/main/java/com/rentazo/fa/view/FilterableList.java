/*
 * Panel that wraps a FieldDNDList in a scroll pane and filters its entries by the text in a
 * separate text field, ignoring case. It keeps a master array of available fields, either FieldID
 * or MMFieldID, fixed by isMMFields at construction. updateFilter rebuilds the visible list from
 * that array, and a list-data listener refreshes the array whenever the list's model changes. The
 * doUpdate flag keeps the rebuild's own changes from overwriting the master array. The text field
 * is not wired here; the caller must register this panel as its key listener for typing to filter.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.view.mm.MMFieldID;
import com.rentazo.fa.view.qw.FieldDNDList;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class FilterableList extends JPanel implements KeyListener
{
	private FieldDNDList filteredList;
	private JTextField filterTextField;
	private FieldID[] availableFields;
	private MMFieldID[] availableMMFields;
	/**
	 * Set to false while updateFilter clears and refills the list. Without it, the model listener
	 * would replace the master array with the partly filtered list.
	 */
	private boolean doUpdate = true;
	private final boolean isMMFields;
	
	public FilterableList(FieldDNDList filteredList, JTextField filterTextField)
	{
		super();
		this.filteredList = filteredList;
		this.filterTextField = filterTextField;
		this.isMMFields = false;
		
		init();
	}
	
	public FilterableList(FieldDNDList filteredList, JTextField filterTextField, boolean isMMFields)
	{
		super();
		this.filteredList = filteredList;
		this.filterTextField = filterTextField;
		this.isMMFields = isMMFields;
		
		init();
	}
	
	private void init()
	{
		setLayout(new BorderLayout());
		
		JScrollPane scroll = new JScrollPane();
		scroll.setViewportView(filteredList);
		add(scroll, BorderLayout.CENTER);
		
	    // add a listener to update the list of available
	    // fields whenever the model changes
	    filteredList.getModel().addListDataListener(new ListDataListener() {
	    	public void contentsChanged(ListDataEvent e) {
	    		updateAvailableFields();
	    	}
	    	public void intervalAdded(ListDataEvent e) {
	    		updateAvailableFields();
	    	 }
	    	public void intervalRemoved(ListDataEvent e) {
	    		updateAvailableFields();
	         }
	    });
	}
	
	private void updateAvailableFields()
	{
		if (doUpdate)
		{
			if (isMMFields)
			{
				availableMMFields = filteredList.getMMFields();
			}
			else
			{
				availableFields = filteredList.getFields();
			}
		}
	}
	/**
	 * @return the filtered list
	 */
	public FieldDNDList getFilteredList()
	{
		return filteredList;
	}

	/**
	 * @return the availableFields
	 */
	public FieldID[] getAvailableFields()
	{
		return availableFields;
	}

	/**
	 * @param fields the availableFields to set
	 */
	public void setAvailableFields(FieldID[] fields)
	{
		// The first call stores the array exactly as given, unsorted and with any duplicates.
		// Later calls replace the contents with a sorted, de-duplicated copy of fields and drop
		// the previous entries; for example, {A,B} followed by {C,C} gives {C}.
		if (availableFields == null)
		{
			availableFields = fields;
		}
		else
		{
		    Set<FieldID> set = new HashSet<FieldID>();
		    set.addAll(Arrays.asList(fields));
		    availableFields = new FieldID[set.size()];
		    set.toArray(availableFields);
			Arrays.sort(availableFields);
		}
	}
	
	/**
	 * @param fieldsToRemove the fields to remove from availableFields
	 */
	public void removeAvailableFields(FieldID[] fieldsToRemove)
	{
	    // availableFields must already be set. For example, removing {B,D} from {A,B,C} gives
	    // {A,C}, sorted.
	    Set<FieldID> setToRemove = new HashSet<FieldID>();
	    setToRemove.addAll(Arrays.asList(fieldsToRemove));
	    
	    Set<FieldID> setAvailable = new HashSet<FieldID>();
	    setAvailable.addAll(Arrays.asList(availableFields));
	    setAvailable.removeAll(setToRemove);

	    availableFields = new FieldID[setAvailable.size()];
	    setAvailable.toArray(availableFields);
		Arrays.sort(availableFields);
	}
	
	/**
	 * @param fieldsToAdd the fields to add to availableFields
	 */
	public void addAvailableFields(FieldID[] fieldsToAdd)
	{
	    // Takes the union of the two arrays, sorted; for example, adding {B,C} to {A,B} gives
	    // {A,B,C}.
	    Set<FieldID> setToAdd = new HashSet<FieldID>();
	    setToAdd.addAll(Arrays.asList(fieldsToAdd));
	    
	    Set<FieldID> setAvailable = new HashSet<FieldID>();
	    setAvailable.addAll(Arrays.asList(availableFields));
	    setAvailable.addAll(setToAdd);

	    availableFields = new FieldID[setAvailable.size()];
	    setAvailable.toArray(availableFields);
		Arrays.sort(availableFields);
	}
	
	public void keyReleased(KeyEvent e)
	{
		updateFilter();
	}
	
	
	public void keyPressed(KeyEvent e)
	{
	}
	
	public void keyTyped(KeyEvent e)
	{
	}
	
	public void updateFilter()
	{
		// On the first filter, the master array is loaded from whatever the list holds at that
		// moment.
		if ((!isMMFields && availableFields == null) || (isMMFields && availableMMFields == null))
		{
			if (isMMFields)
			{
				availableMMFields = filteredList.getMMFields();
			}
			else
			{
				availableFields = filteredList.getFields();
			}
		}
		doUpdate = false;
		ListModel model = filteredList.getModel();
		// Only a DefaultListModel is cleared; with any other model, the old entries remain and the
		// matches are appended after them.
		if (model instanceof DefaultListModel)
			((DefaultListModel)filteredList.getModel()).clear();
		
		if (isMMFields)
		{
			Arrays.sort(availableMMFields);
			for (MMFieldID field : availableMMFields)
			{
				// Substring match ignoring case: the filter "bid" keeps "Bid Size" and "Last Bid".
				// An empty filter keeps every field, because indexOf("") is 0.
				if (field.toString().toLowerCase().indexOf(filterTextField.getText().toLowerCase()) >= 0)
				{
					filteredList.addElement(field, false);
				}
			}
		} 
		else
		{
			Arrays.sort(availableFields);
			for (FieldID field : availableFields)
			{
				if (field.toString().toLowerCase().indexOf(filterTextField.getText().toLowerCase()) >= 0)
				{
					filteredList.addElement(field, false);
				}
			}
		}
		// Turned back on only after the loop finishes, so an exception during the rebuild would
		// leave master-array updates off.
		doUpdate = true;
	}
	
	public void clearFilter()
	{
		// Emptying the text and re-filtering restores every field in the master array, in sorted
		// order.
		filterTextField.setText("");
		updateFilter();
	}
}
