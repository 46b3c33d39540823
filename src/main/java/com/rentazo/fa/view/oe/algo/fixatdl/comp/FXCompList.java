/*
 * Presents a layout control's list items in a scrolling JList with single or multiple selection.
 * It converts between the selection and a string value made of space-separated enum IDs.
 * initComponent lazily fills the model from the control's items, sizes the visible rows, wraps the
 * list in a scroll pane and applies the init value; getFieldComponent returns the scroll pane, not
 * the list. setControlValue and getControlValue both map list indices to items, so the model order
 * must match getListItems. initActions adds a selection listener that reruns state rules once a
 * selection settles, and it needs initComponent to have created the list first.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlListT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ListItemT;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FXCompList extends FXComponent {
    private ControlListT control = null;
    private JList component = null;
    private JScrollPane componentScrollPane = null;
    private Object lastNonNullValue = null;
    
    /**
     * Set at construction. It fixes the selection mode and whether setControlValue splits its
     * input on whitespace.
     */
    private boolean multiselect = false; 

    public FXCompList(ControlListT control, boolean multiselect) {
        super(control);
        this.control = control;
        this.multiselect = multiselect; 
    }

    public void dispose() {
    	super.dispose();
        control = null;
        component = null;
        componentScrollPane = null;
        lastNonNullValue = null;
    }

    public boolean isMultiSelect() { return multiselect; }
    public List<ListItemT> getListItems() { return control.getListItems(); }
    
    public String getInitValue() { return control.getInitValue(); }

    protected void setFieldComponentEnabled(boolean enable) {
        component.setEnabled(enable);
    }

    public JComponent getFieldComponent() {
        initComponent();
        return componentScrollPane;
    }

    public void initComponent() {
        if (this.component == null) {
            DefaultListModel<ListItemT> model = new DefaultListModel<>();
            List<ListItemT> list = getListItems();
            for (ListItemT item : list) {
                model.addElement(item);
            }
            
            this.component = new JList(model);
            this.component.setCellRenderer(new DefaultListCellRenderer() {
            	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            			boolean cellHasFocus) 
            	{
            		// Icons pass through unchanged. Any other value is rendered as its toString
            		// with one space on each side, and null stays null.
            		if (!(value instanceof Icon)) {
            			// include padding on the ends
            			String str = null;
            			if (value != null) {
            				str = " " + value.toString() + " ";
            			}
            			value = str;
            		}
            		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            	}
            });
            
            // Visible rows grow in steps: 20 or more items show 10 rows, 5 to 19 items show 5, and
            // fewer show all of them. For example, 12 items give 5 rows with a scroll bar, and 3
            // items give 3 rows.
            int count = model.size();
            if (count >= 20) {
            	this.component.setVisibleRowCount(10);
            } else if (count >= 5) {
            	this.component.setVisibleRowCount(5);
            } else {
            	this.component.setVisibleRowCount(count);
            }
            
            componentScrollPane = new JScrollPane(this.component);
            
            if (multiselect) {
                this.component.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            }  else {
                this.component.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            }      
            
            
            applyBaseSettings(this.component);
            setEnabled(true);
           
            initComponentValue();
        }
    }

    private void initComponentValue() {
        Object value = super.getInitComponentValue(getInitValue());
        setControlValue(value);
    }

    public void setControlValue(Object controlValue) {
    	controlValue = checkNullValueString(controlValue);
    	// Before a null value clears the selection, the current selection's value is saved as the
    	// last non-null value, so it survives the clear.
    	if (controlValue == null) {
            Object currentValue = getControlValue();
            if (currentValue != null) {
            	lastNonNullValue = currentValue;
            }
    	}

        // The selection is cleared first, so a value that matches no enum ID leaves nothing
        // selected.
        component.clearSelection();

        String stringValue = FXAlgoUtil.toStringValue(controlValue);
        if(stringValue == null) {
            return;
        }
        
        List<String> enumIDList = new ArrayList<>();
        // In multi-select mode the value is split on single whitespace characters, so "A B"
        // selects the items with enum IDs A and B. In single mode the whole string must equal one
        // enum ID.
        if (multiselect) {
        	enumIDList.addAll(Arrays.asList(stringValue.split("\\s")));
        } else {
        	enumIDList.add(stringValue);
        }

        int firstSelectedIndex = -1;
        List<ListItemT> listItems = getListItems();
        // Items are matched by enum ID in list order, and the first match's index is kept so it
        // can be scrolled into view.
        for (int i = 0; i < listItems.size(); i++) {
            ListItemT item = listItems.get(i);
            String enumID = item.getEnumID();
            boolean select = enumIDList.contains(enumID);
            if (select) {
                component.addSelectionInterval(i, i);
                if (firstSelectedIndex == -1) {
                    firstSelectedIndex = i;
                }
            }
        }
        
        // Only a value that selected at least one item updates lastNonNullValue and scrolls the
        // list.
        if (firstSelectedIndex != -1) {
            component.ensureIndexIsVisible(firstSelectedIndex);
            
            Object currentValue = getControlValue();
            if (currentValue != null) {
            	lastNonNullValue = currentValue;
            }
        }

    }

    public Object getControlValue() {
    	// Builds the value from the selected indices, skipping items with a null or empty enum ID.
    	// With items A and C selected the result is "A C". An empty result is returned as null
    	// rather than an empty string, which setControlValue relies on when saving the last
    	// non-null value.
    	StringBuffer buffer = new StringBuffer();

    	int count = 0;
    	int[] selected = component.getSelectedIndices();
    	for (int x = 0; x < selected.length; x++) {
    		int index = selected[x];
    		ListItemT item = (ListItemT) component.getModel().getElementAt(index);
    		String enumID = item.getEnumID();
    		if (enumID != null && enumID.length() > 0) {
    			count++;
    			if (count > 1) {
    				buffer.append(" ");  // space delimit the enums for multi select
    			}
    			buffer.append(enumID);
    		}
    	}
    	if (buffer.length() > 0) {
    		return buffer.toString();
    	} else {
    		return null;
    	}
    } 
    
    public String toDisplayValue() {

    	// Same walk as getControlValue, but it joins each item's UI text with a comma and space,
    	// for example "Alpha, Gamma". It returns null when nothing displayable is selected.
    	StringBuffer buffer = new StringBuffer();

    	int count = 0;
    	int[] selected = component.getSelectedIndices();
    	for (int x = 0; x < selected.length; x++) {
    		int index = selected[x];
    		ListItemT item = (ListItemT) component.getModel().getElementAt(index);
    		String displayValue = item.getUiRep();
    		if (displayValue != null && displayValue.length() > 0) {
    			count++;
    			if (count > 1) {
    				buffer.append(", ");
    			}
    			buffer.append(displayValue);
    		}
    	}
    	if (buffer.length() > 0) {
    		return buffer.toString();
    	} else {
    		return null;
    	}
    }

	public Object getLastNotNullControlValue() {
		return lastNonNullValue;
	}
	
	public void initActions() {
		component.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Events fired while the selection is still being adjusted are skipped, so state
				// rules run once per finished change.
				if(e.getValueIsAdjusting()) {
					return;
				}
				updateStateRules();
			}
		});
	}
}
