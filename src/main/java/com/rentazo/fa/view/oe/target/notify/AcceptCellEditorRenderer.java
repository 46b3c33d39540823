/*
 * Draws and edits a table cell as an accept button whose label and enabled state come from the
 * cell's TargetNotifyMessage. The renderer and the editor both call isAcceptEnabled. It recomputes
 * the three pending flags from the value and returns whether accepting is allowed. The caller then
 * picks the label from those flags at once, so the flags only describe the value passed in most
 * recently. Clicking the live editor button stops editing, and the table then reads that button's
 * enabled state as the cell value.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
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

public class AcceptCellEditorRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener
{
    final static ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    final static ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
    private static final String ACCEPT = STRINGS.getResourceString("tm.notify.target.accept");
    private static final String ACCEPT_MOD = STRINGS.getResourceString("target.status.modify");
    private static final String ACCEPT_CANCEL = STRINGS.getResourceString("target.status.pending.cancel");
    private static final Icon ACCEPT_ICON = ViewDefaults.getGreenCheckSmall();

    /**
     * Separate buttons for painting and editing, so painting other rows while a cell is being
     * edited never changes the live button's text or enabled state.
     */
    private final JButton renderer = new JButton(ACCEPT, ACCEPT_ICON);
    private final JButton editor = new JButton(ACCEPT, ACCEPT_ICON);
    private boolean isPendMod = false;
    private boolean isPendCancel = false;
    private boolean isOETargetCancelRequest = false;

    /*
     * CTOR
     */
    public AcceptCellEditorRenderer()
    {
        super();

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
        final boolean isEnabled = isAcceptEnabled(value);

        editor.setEnabled(isEnabled);
        editor.setFont(table.getFont());

        // Pending modify takes precedence, so a value that is both pending modify and pending
        // cancel shows ACCEPT_MOD. With no flag set the plain label is shown, which also covers a
        // null or non-TargetNotifyMessage value.
        if (isPendMod)
        {
            editor.setText(ACCEPT_MOD);
        }
        else if (isPendCancel || isOETargetCancelRequest)
        {
            editor.setText(ACCEPT_CANCEL);
        }
        else
        {
            editor.setText(ACCEPT);
        }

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
        final boolean isEnabled = isAcceptEnabled(value);

        renderer.setEnabled(isEnabled);
        renderer.setFont(table.getFont());

        if (isPendMod)
        {
            renderer.setText(ACCEPT_MOD);
        }
        else if (isPendCancel || isOETargetCancelRequest)
        {
            renderer.setText(ACCEPT_CANCEL);
        }
        else
        {
            renderer.setText(ACCEPT);
        }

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
        // Boxed state of the editor button. A disabled JButton fires no action events, so an edit
        // ended by a click always reports true.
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
        // Any event, including a single mouse press, starts editing, so the first click lands on
        // the live editor button.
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
        // Returning false keeps the click on the button from also selecting the cell being edited.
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
        // Ends editing so the table fetches getCellEditorValue and passes it on to its model.
        fireEditingStopped();
    }

    /**
     * Updates the pending modify/cancel flags for the given value and tells whether accepting is possible.
     */
    private boolean isAcceptEnabled(Object value)
    {
        // All flags are reset first so nothing carries over from the value evaluated before. A
        // null or non-TargetNotifyMessage value leaves every flag false and the button disabled.
        boolean isEnabled = false;
        isPendMod = false;
        isPendCancel = false;
        isOETargetCancelRequest = false;

        if (value instanceof TargetNotifyMessage)
        {
            final TargetNotifyMessage targetNotifyEvent = (TargetNotifyMessage) value;
            final OrderMessage targetNotifyMessage = targetNotifyEvent.getMessage();
            isPendMod = TargetUtil.isTargetPendModify(targetNotifyMessage);
            isPendCancel = TargetUtil.isTargetPendCancel(targetNotifyMessage);

            final OEFieldLong cancelRequestField = targetNotifyMessage.getOEFieldLong(805);
            // True only when the message ID is 805 and field 805 is present with value 2. The null
            // check keeps a message lacking that field from throwing.
            isOETargetCancelRequest = targetNotifyMessage.getID() == 805 && cancelRequestField != null
                    && cancelRequestField.getDataAsInt() == 2;

            // Example: an accepted message with no pending flag gives false. The same message
            // pending modify gives true with the ACCEPT_MOD label. A message neither accepted nor
            // canceled gives true with ACCEPT.
            isEnabled = isPendMod || isPendCancel || isOETargetCancelRequest || (!targetNotifyEvent.isAccepted() && !targetNotifyEvent.isCanceled());
        }

        return isEnabled;
    }

}
