/*
 * Checkbox cell editor that accepts several kinds of boolean-carrying cell value and hands back a
 * value of the same kind when editing ends. Starting an edit records the incoming value and sets
 * the box from it. Reading the editor value converts the box state back: field and attribute
 * objects are changed in place, and plain Boolean or String values are replaced. Cancelling
 * restores the box to the state it had when editing began.
 */
package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.Component;
import java.awt.Insets;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class CheckBoxOETableCellEditorExecTrack extends DefaultCellEditor  {
    private final JCheckBox checkBox;
    /**
     * True only while initSelectedValue sets the box; during that time stopCellEditing refuses, so
     * nothing can end the edit mid-initialisation.
     */
    boolean ignoreChanges = false;
    private Object originalInValue = null;
    /**
     * Box state captured at edit start and restored on cancel.
     */
    private boolean originalSelected = false;

    public CheckBoxOETableCellEditorExecTrack() {
        super(new JCheckBox());
        checkBox = (JCheckBox) super.getComponent();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setVerticalAlignment(SwingConstants.CENTER);
        NSwingUtils.setMargin(checkBox, new Insets(0, 0, 0, 0));
    }

    /**
     * Unrecognised types, including null, leave the box unchecked. A String checks the box only
     * when it parses as "true", ignoring case.
     */
    private void initSelectedValue(Object inValue) {
        ignoreChanges = true;
        try {
            boolean selected = false;
            if (inValue instanceof OEFieldBoolean) {
                OEFieldBoolean fieldBoolean = (OEFieldBoolean) inValue;
                selected = fieldBoolean.getBoolean();
            } else if (inValue instanceof BooleanAttribute) {
                BooleanAttribute booleanAttribute = (BooleanAttribute) inValue;
                selected = booleanAttribute.getBoolean();
            } else if (inValue instanceof Boolean) {
                selected = (Boolean) inValue;
            } else if (inValue instanceof String) {
                String text = (String) inValue;
                selected = Boolean.parseBoolean(text);
            }

            originalInValue = inValue;
            originalSelected = selected;
            checkBox.setSelected(selected);
        } finally {
            ignoreChanges = false;
        }
    }

    /**
     * Field and attribute values come back as the same object given at edit start, with its
     * boolean updated. A Boolean FALSE whose box was ticked returns TRUE, the String "false"
     * returns "true", and any other original, including null, is returned unchanged.
     */
    public Object getSelectedValue() {
        boolean selected = checkBox.isSelected();
        Object value = originalInValue;
        if (originalInValue instanceof OEFieldBoolean) {
            OEFieldBoolean fieldBoolean = (OEFieldBoolean) originalInValue;
            fieldBoolean.setBoolean(selected);
        } else if (originalInValue instanceof BooleanAttribute) {
            BooleanAttribute booleanAttribute = (BooleanAttribute) originalInValue;
            booleanAttribute.setBoolean(selected);
        } else if (originalInValue instanceof Boolean) {
            value = selected;
        } else if (originalInValue instanceof String) {
            value = Boolean.toString(selected);
        }
        return value;
    }

    public Object getCellEditorValue() {
        return getSelectedValue();
    }

    /**
     * Returns false, keeping the editor open, only while initSelectedValue is running.
     */
    public boolean stopCellEditing() {
        if (ignoreChanges) {
            return false;
        } else {
            return super.stopCellEditing();
        }
    }

    public boolean isCellEditable(EventObject anEvent) {
        return super.isCellEditable(anEvent);
    }

    /**
     * Skips the base class's own value setting, so the box is set only by initSelectedValue.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        originalInValue = value;
        initSelectedValue(value);
        return checkBox;
    }

    /**
     * Overrides the Swing base's cancel hook, so the box is reset before listeners learn of the
     * cancel.
     */
    protected void fireEditingCanceled() {
        checkBox.setSelected(originalSelected);
        super.fireEditingCanceled();
    }
}
