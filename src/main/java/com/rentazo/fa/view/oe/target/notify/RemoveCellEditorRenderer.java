/*
 * Both renders and edits a table cell as a reject button, which is enabled only for
 * TargetNotifyMessage values that can still be removed. Clicking the enabled editor button stops
 * editing. The table then receives the button's enabled state as the cell's edited value.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.data.oe.target.TargetUtil;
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

public class RemoveCellEditorRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener
{

    static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
    private static final String REJECT = STRINGS.getResourceString("tm.target.reject");
    static final Icon REJECT_ICON = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/redx.svg", Integer.valueOf(14));

    /**
     * Separate buttons keep renderer updates for other cells from changing the live editor button.
     */
    private final JButton renderer;
    private final JButton editor;

    public RemoveCellEditorRenderer()
    {
        editor = new JButton(REJECT, REJECT_ICON);
        editor.setIcon(REJECT_ICON);
        editor.setText(REJECT);
        renderer = new JButton(REJECT, REJECT_ICON);
        renderer.setIcon(REJECT_ICON);
        renderer.setText(REJECT);
        // Only the editor listens; the renderer button is only painted.
        editor.addActionListener(this);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {

        boolean enabled = false;

        // Any value that is not a TargetNotifyMessage, including null, leaves the button disabled.
        if (value instanceof TargetNotifyMessage)
        {
            TargetNotifyMessage event = (TargetNotifyMessage) value;
            enabled = isRemovable(event);
        }

        editor.setEnabled(enabled);
        editor.setFont(table.getFont());
        return editor;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {

        boolean enabled = false;

        if (value instanceof TargetNotifyMessage)
        {
            TargetNotifyMessage event = (TargetNotifyMessage) value;
            enabled = isRemovable(event);
        }

        renderer.setEnabled(enabled);
        renderer.setFont(table.getFont());
        return renderer;
    }

    /**
     * Removable means not already removed and either a cancel/replace request or a target pending
     * modify or pending cancel.
     */
    private boolean isRemovable(TargetNotifyMessage event)
    {
        return !event.isRemoved() &&
                (event.isCancelReplaceRequest() || TargetUtil.isTargetPendModify(event.getMessage()) || TargetUtil.isTargetPendCancel(event.getMessage()));
    }

    @Override
    public Object getCellEditorValue()
    {
        // When editing stops, JTable passes this Boolean to setValueAt for the cell.
        return editor.isEnabled();
    }

    @Override
    public boolean isCellEditable(EventObject e)
    {
        // Any event starts editing, so the first click reaches the button.
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent)
    {
        // Returning false means clicking the button does not change the row selection.
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Ends the edit as soon as the button is pressed, which commits getCellEditorValue to the
        // table.
        fireEditingStopped();
    }
}
