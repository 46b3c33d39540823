/*
 * Provides a list parameter field backed by a combo box whose entries are the control's ListItemT
 * objects. The value passed in and out is an enum ID: setControlValue selects the first item with
 * a matching ID, or, when editable, shows the raw string. getControlValue returns the selected
 * item's enum ID, or the text the user typed when editable. toDisplayValue returns the item's UI
 * text instead of its ID. The combo is built lazily by getFieldComponent, so initActions and the
 * value methods need it to exist first.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlComboBoxT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ListItemT;
import com.rentazo.fa.view.common.ui.NJComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class FXCompComboBox extends FXComponent implements ActionListener {
    private ControlComboBoxT control;
    private JComboBox component = null;
    private Object lastNonNullValue = null;
    protected boolean editable = false;


    public FXCompComboBox(ControlComboBoxT control, boolean editable) {
        super(control);
        this.control = control;
        this.editable = editable;
    }

    public boolean isEditableComboBox() {
        return editable;
    }


    public void dispose() {
        if (component != null) {
            component.removeActionListener(this);
        }
        super.dispose();
        this.control = null;
        this.component = null;
    }


    public List<ListItemT> getListItems() {
        return this.control.getListItems();
    }

    public String getInitValue() {
        return this.control.getInitValue();
    }


    public JComponent getFieldComponent() {
        initComponent();
        return this.component;
    }


    public void initComponent() {
        if (this.component == null) {
            // Copies the list items into the model and clears the selection, so the field stays
            // empty until initComponentValue sets it.
            this.component = new NJComboBox(new DefaultComboBoxModel(new Vector<ListItemT>(getListItems())));
            this.component.setEditable(editable);
            this.component.setSelectedIndex(-1);
            applyBaseSettings(component);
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

        // Captures the current value before a null clears the selection, so
        // getLastNotNullControlValue still returns it.
        if (controlValue == null) {
            Object currentValue = getControlValue();
            if (currentValue != null) {
                this.lastNonNullValue = currentValue;
            }
        }
        // The selection is cleared first, so a value that matches no item leaves a non-editable
        // combo empty.
        this.component.setSelectedIndex(-1);
        String value = FXAlgoUtil.toStringValue(controlValue);
        if (value == null) {
            return;
        }
        boolean found = false;
        List<ListItemT> list = getListItems();

        // The first item whose enum ID equals the value is selected. A later item with the same ID
        // is never chosen.
        for (ListItemT item : list) {
            if (value.equals(item.getEnumID())) {
                found = true;
                this.component.setSelectedItem(item);
                break;
            }
        }
        // Only an editable combo accepts a value outside the list, and it shows it as free text.
        if (!found && editable) {
            this.component.setSelectedItem(value);
        }

        Object currentValue = getControlValue();
        if (currentValue != null) {
            this.lastNonNullValue = currentValue;
        }
    }


    public Object getControlValue() {
        String value = null;
        // In editable mode the value is, in order: the selected item's enum ID, a selected String,
        // or the trimmed editor text. Text that is only whitespace counts as null.
        if (editable) {
            // first try the easy way:
            Object item = this.component.getSelectedItem();
            if (item instanceof ListItemT) {
                // normal case: the value in the list
                value = ((ListItemT) item).getEnumID();
            } else if (item instanceof String) {
                // straight string value
                value = (String) item;
            } else {
                // the combobox is editable and the user typed the value into the editor:
                ComboBoxEditor editor = this.component.getEditor();
                Component comp = editor.getEditorComponent();

                if (comp instanceof JTextComponent) {
                    value = ((JTextComponent) comp).getText();
                    if (value != null) {
                        value = value.trim();
                        if (value.length() == 0) {
                            value = null;
                        }
                    }
                }
            }
        } else { // not editable
            // In a non-editable combo only a selected list item gives a value. Anything else
            // returns null.
            Object item = this.component.getSelectedItem();
            if (item instanceof ListItemT) {
                value = ((ListItemT) item).getEnumID();
            }
        }
        return value;
    }

    public String toDisplayValue() {
        Object value = getControlValue();
        Object item = component.getSelectedItem();

        // A list item displays its UI text, while free text displays as entered.
        if (item instanceof ListItemT) {
            value = ((ListItemT) item).getUiRep();
        }

        return FXAlgoUtil.toStringValue(value);
    }


    public Object getLastNotNullControlValue() {
        return this.lastNonNullValue;
    }


    /**
     * Requires initComponent to have run, because component is still null before then.
     */
    public void initActions() {
        this.component.addActionListener(this);
    }


    public void actionPerformed(ActionEvent e) {
        updateStateRules();
    }

    /**
     * Reports the list data type.
     */
    public AGInputParameter.DataType getAGInputParameterDataType() {
        return AGInputParameter.DataType.LIST;
    }


}
