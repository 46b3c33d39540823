/*
 * Draws and edits a table cell as a clear button. The button is enabled only while the cell holds
 * a TargetNotifyMessage not yet marked removed. One instance serves as both renderer and editor,
 * with a separate button for each. Clicking the enabled editor button stops editing, and the table
 * then reads that button's enabled state as the cell value.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ClearCellEditorRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener
{
    final static ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    final static ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
    private static final String CLEAR = STRINGS.getResourceString("tm.target.clear");
    final static Icon CLEAR_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gcleardefault.svg", 14);

    /**
     * Two buttons, so painting other rows never alters the button the user is clicking.
     */
    private final JButton renderer = new JButton(CLEAR, CLEAR_ICON);
    private final JButton editor = new JButton(CLEAR, CLEAR_ICON);

    /*
     * CTOR
     */
    public ClearCellEditorRenderer()
    {
        super();

        editor.setText(CLEAR);
        editor.setIcon(CLEAR_ICON);
        editor.addActionListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // A null or any other value type leaves the button disabled.
        boolean enabled = false;

        if (value instanceof TargetNotifyMessage)
        {
            final TargetNotifyMessage event = (TargetNotifyMessage) value;
            enabled = !event.isRemoved();
        }

        editor.setEnabled(enabled);
        editor.setFont(table.getFont());

        return editor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {

        // Same rule as the editor, so a painted cell and its live editor always agree.
        boolean enabled = false;

        if (value instanceof TargetNotifyMessage)
        {
            final TargetNotifyMessage event = (TargetNotifyMessage) value;
            enabled = !event.isRemoved();
        }

        renderer.setEnabled(enabled);
        renderer.setFont(table.getFont());

        return renderer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableCellEditor#getCellEditorValue()
     */
    @Override
    public Object getCellEditorValue()
    {
        // True after a click, since a disabled JButton fires no action events. False only reaches
        // the model if the table stops editing some other way on a removed row.
        return editor.isEnabled();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.AbstractCellEditor#isCellEditable(java.util.EventObject)
     */
    @Override
    public boolean isCellEditable(EventObject e)
    {
        // Every event starts editing, so a single click reaches the button.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.AbstractCellEditor#shouldSelectCell(java.util.EventObject)
     */
    @Override
    public boolean shouldSelectCell(EventObject anEvent)
    {
        // Keeps the click from also selecting the cell being edited.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Lets the table take the value through getCellEditorValue and pass it to its model.
        fireEditingStopped();
    }
}
