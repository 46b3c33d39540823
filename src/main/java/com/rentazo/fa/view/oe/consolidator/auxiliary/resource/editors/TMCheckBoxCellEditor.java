/*
 * Edits a true/false state stored on a SingleOrderAction node through a centered JCheckBox in a
 * table cell. getTableCellEditorComponent takes the node from the cell value and sets the box from
 * the node's attribute, which may hold a string, a boolean or an integer. A click writes the box
 * state back into that same attribute object through assignValue and then stops editing, so the
 * table receives the changed attribute from getCellEditorValue. A mouse release outside the box
 * cancels editing instead. selectedEntry links these steps and is cleared at the start of every
 * edit.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors;

import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TMCheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor {
    private final JCheckBox checkBox;
    /**
     * Node being edited, set in getTableCellEditorComponent; while null, clicks write nothing and
     * getCellEditorValue returns null.
     */
    private SingleOrderAction selectedEntry;
    private final TMField checkBoxFieldID;

    public TMCheckBoxCellEditor(final String fieldId) {
        super();
        // Resolved once; its getID() keys the node's attribute map in every read and write below,
        // and the cast throws ClassCastException if the lookup yields another field type.
        checkBoxFieldID = (TMField)FieldIDList.getFieldIDByStringID(fieldId, 7);
        checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(JCheckBox.CENTER);

        checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The write must come first: fireEditingStopped makes the table call
                // getCellEditorValue, which has to see the new state already stored.
                assignValue();
                fireEditingStopped();
            }


        });

        checkBox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(final MouseEvent e) {

                final Component source = e.getComponent();
                // getLocationOnScreen throws IllegalComponentStateException for a component that
                // is not showing, so hidden boxes are skipped.
                if (source.isShowing()) {
                    final Point buttonLocation = source.getLocationOnScreen();
                    final int height = source.getHeight();
                    final int width = source.getWidth();
                    final Point clickLocation = e.getLocationOnScreen();
                    // Both edges are inclusive, so a release exactly at the left edge plus the
                    // width still counts as inside.
                    if (((clickLocation.x >= buttonLocation.x) && (clickLocation.x <= buttonLocation.x + width)) &&
                        ((clickLocation.y >= buttonLocation.y) && (clickLocation.y <= buttonLocation.y + height))) {
                        // point is over button, let button handle itself
                    } else {
                        // we clicked outside the button.  Tell our editor to clean up
                        fireEditingCanceled();
                    }
                } // end if
            }
        });

    }

    public TMCheckBoxCellEditor() {
        // Falls back to a fixed field id.
        this("CONSOLIDATED_FIELD-61728");
    }


    @Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {

        // Cleared first so that a value which is not a SingleOrderActionValue leaves nothing to
        // write back.
        selectedEntry = null;
        if (value instanceof SingleOrderActionValue) {

            final SingleOrderActionValue entryFormat = (SingleOrderActionValue)value;
            if (entryFormat != null) {
                selectedEntry = entryFormat.getNode();
            }
            if (selectedEntry != null) {
                // A missing attribute, or one of another type, leaves the box showing whatever
                // state it had from the last edit.
                final Attribute fieldValue = (Attribute)selectedEntry.getAttributes().get(checkBoxFieldID.getID());
                if (fieldValue instanceof StringAttribute) {
                    final String strValue = ((StringAttribute)fieldValue).getString();
                    // Boolean.valueOf gives true only for "true" in any letter case; null or any
                    // other text gives false.
                    checkBox.setSelected(Boolean.valueOf(strValue));
                } else if (fieldValue instanceof BooleanAttribute) {
                    checkBox.setSelected(((BooleanAttribute)fieldValue).getBoolean());
                } else if (fieldValue instanceof IntegerAttribute) {
                    final int intValue = ((IntegerAttribute)fieldValue).getInteger();
                    // Only exactly 1 shows as checked; 0, 2 or -1 all show unchecked.
                    checkBox.setSelected(intValue == 1);
                }
            } // end if

        } // end if

        checkBox.setForeground(Color.green);
        return checkBox;
    }

    @Override
    public Object getCellEditorValue() {

        Attribute attribute = null;
        if (selectedEntry != null) {
            // Returns the attribute object itself, already updated in place by assignValue, or
            // null when no node was set.
            attribute = (Attribute)selectedEntry.getAttributes().get(checkBoxFieldID.getID());
        }
        return attribute;
    }

    private void assignValue() {

        if (selectedEntry != null) {

            final Attribute fieldValue = (Attribute)selectedEntry.getAttributes().get(checkBoxFieldID.getID());
            if (fieldValue instanceof StringAttribute) {
                ((StringAttribute)fieldValue).setString(String.valueOf(checkBox.isSelected()));

            } else if (fieldValue instanceof BooleanAttribute) {
                ((BooleanAttribute)fieldValue).setBoolean(checkBox.isSelected());

            } else if (fieldValue instanceof IntegerAttribute) {

                // Checked maps to 1 and unchecked to 0, matching the read rule that only 1 shows
                // as checked.
                int intValue = 0;
                if (checkBox.isSelected()) {
                    intValue = 1;
                }
                ((IntegerAttribute)fieldValue).setInteger(intValue);
            }
        } // end if

    } // end method

    @Override
	public boolean shouldSelectCell(final EventObject anEvent) {
        // Returning false asks the table not to change its row selection when editing starts from
        // this event.
        return false;
    } // end method

} // end class
