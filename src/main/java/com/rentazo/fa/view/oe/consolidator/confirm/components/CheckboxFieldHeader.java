/*
 * Defines a table column that holds a centred checkbox, with the fixed name Exclude and the id -1
 * by default. The column is editable, reports Boolean as its class and has no popup menu. One
 * checkbox is kept for rendering and a separate one is given to the cell editor, so editing never
 * changes the component that draws the other cells.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.components;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.tm.field.TMFieldHeader;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class CheckboxFieldHeader extends TMFieldHeader
{
    public static final String HEADER_NAME = "Exclude";
    public static final int ID = -1;
    /**
     * A single checkbox, reused for every cell this header renders, so the renderer sets its
     * selected state again on each call.
     */
    private final JCheckBox renderer = createCheckbox();

    public CheckboxFieldHeader()
    {
        this(ID, HEADER_NAME);
    }

    public CheckboxFieldHeader(int id, String name)
    {
        super(TMField.createField(id, name));
        // A new checkbox is created for the editor instead of reusing the renderer field, which
        // keeps edit state and render state apart.
        setCellEditor(new DefaultCellEditor(createCheckbox()));
    }

    private JCheckBox createCheckbox()
    {
        JCheckBox cb = new JCheckBox();
        cb.setHorizontalAlignment(SwingConstants.CENTER);
        return cb;
    }

    public Class getColumnClass()
    {
        return Boolean.class;
    }

    public NPopupMenu getPopupMenu()
    {
        return null;
    }

    public boolean isEditable()
    {
        return true;
    }

    public TableCellRenderer getRenderer()
    {
        // Each call returns a new renderer object, but all of them draw with the same shared
        // checkbox.
        return new TableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                JCheckBox cb = renderer;
                if (value instanceof Boolean)
                {
                    cb.setSelected((Boolean) value);
                }
                else if (value instanceof OEFieldLong)
                {
                    // A numeric field counts as checked only when its value is above zero, so 1
                    // shows checked while 0 or -3 show unchecked.
                    cb.setSelected(((OEFieldLong) value).getLongInteger() > 0);
                }
                else
                {
                    // Null and any other value type render unchecked rather than keeping the state
                    // of the last cell drawn.
                    cb.setSelected(false);
                }
                return cb;
            }
        };
    }
}
